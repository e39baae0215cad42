/*
 * Shows a list of vehicles with "running" icons. onCreateView inflates the layout, warns when
 * there is no network and starts getDashboardDetailTask, which fetches a JSON array for the stored
 * manager id and binds it to a DashboardDetaiAdapter. The search box stays hidden until that task
 * finishes; after that, each keystroke filters rows by device name through the adapter's
 * RecordFilter. Tapping a row stores the device id and a "run" status in default shared
 * preferences and swaps in the single-vehicle tracking fragment. Each row can also share a maps
 * link or fetch a fresh address through getDashboardAddress, which uses the same loading
 * animation, dialog and progress bar as the list task.
 */
package com.milefen.transtrack.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.milefen.transtrack.R;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.model.ModelClassDeviceList;
import com.milefen.transtrack.util.Apputils;
import com.milefen.transtrack.util.CustomProgressDialog;
import com.milefen.transtrack.util.NetworkCheck;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are set in onCreateView and read by both inner AsyncTasks and the adapter, so
 * neither task may run before the view is inflated.
 */
public class FragmentRunning extends BaseFragment {

    private EditText edDD;
    private ListView lvDD;
    private ProgressBar pb_status;
    private CustomProgressDialog pdDetail;

    private View rootView;
    /**
     * Reused across loads: onPostExecute clears and refills this same list, and the adapter holds
     * it as both its visible list and its full list.
     */
    private List<ModelClassDeviceList> deviceList = new ArrayList<>();
    private DashboardDetaiAdapter adapter;
    /**
     * The activity captured in onCreateView. It serves as the Context for preferences, the dialog
     * and the adapter, and is cast to FragmentActivity for the transaction on item click.
     */
    private Context contfrggrech;
    /**
     * Loaded once in onCreateView and started on imgAnimation by both tasks.
     */
    private Animation anim;
    private ImageView imgAnimation;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard_detail, container, false);
        contfrggrech = getActivity();
        Apputils.pagepos = 2;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Status");

        pdDetail = new CustomProgressDialog(contfrggrech);

        //Animation
        imgAnimation = rootView.findViewById(R.id.imgAnimation);



        edDD = rootView.findViewById(R.id.edDD);
        lvDD = rootView.findViewById(R.id.lvDashboardDetail);
        lvDD.setTextFilterEnabled(true);
        // Hidden until a load finishes; onPostExecute makes it visible again.
        edDD.setVisibility(View.GONE);
        pb_status = rootView.findViewById(R.id.pb_status);

        //get Dashboard Detail
        ConnectivityManager cm = (ConnectivityManager) contfrggrech.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // This only shows a dialog and the fetch below still starts. If the request fails,
        // doInBackground returns an empty string, which fails to parse and leaves an empty list.
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            NetworkCheck.onCreateDialog(contfrggrech);
        }
        // Loaded before execute() because onPreExecute runs at once on this thread and starts the
        // animation.
        anim = AnimationUtils.loadAnimation(contfrggrech, R.anim.dashboard_loading);
        new getDashboardDetailTask().execute();

        edDD.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing to filter until the list has arrived
                if (adapter != null) adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        //List view item click listener
        lvDD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View view, int position,
                                    long id) {
                Apputils.pageposfromback = 10;
                // Reads from the ListView's current adapter, so the position maps into the
                // filtered list rather than into deviceList.
                ModelClassDeviceList vmpMessage = (ModelClassDeviceList) (lvDD.getAdapter().getItem(position));
                System.out.println(vmpMessage.getDname().trim());
                String vehicleID = vmpMessage.getDid().trim();
                SharedPreferences sharedPrefs22 = PreferenceManager
                        .getDefaultSharedPreferences(contfrggrech);
                // commit() writes synchronously, so both values are stored before the fragment
                // transaction below runs.
                SharedPreferences.Editor editor22 = sharedPrefs22.edit();
                editor22.putString("didpref", vehicleID);
                editor22.putString("statuspref", "run");
                editor22.commit();
                // Clearing the box fires the TextWatcher, which filters with an empty query and so
                // restores the full list.
                edDD.setText("");

                FragmentTransaction ft = ((FragmentActivity) contfrggrech).getSupportFragmentManager().beginTransaction();
                // Reuses the fragment instance held statically by HomeActivity instead of creating
                // a new one.
                ft.replace(R.id.content_frame, HomeActivity.fragmenttrackingsingle);
                ft.commit();

            }
        });

        return rootView;
    }

    //AsyncTask
    public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Stays empty if the request throws, so the JSON parse in onPostExecute fails and an
            // empty list is shown.
            String grptext = "";
            try {
                String mid = PreferenceManager.getDefaultSharedPreferences(contfrggrech)
                        .getString("managerid", "");
                // Copies the template and fills the <mid> placeholder with the URL-encoded manager
                // id; an unset id becomes an empty string. URL encoding turns any $ or \ into
                // percent escapes, so replaceAll does not read them as group references.
                String parameter = new String(Apputils.moving_car_list);
                parameter = parameter.replaceAll("<mid>", URLEncoder.encode(mid));
                System.out.println(parameter);

                grptext = CustomHttpClient.executeHttpGet(parameter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return grptext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the request starts; onPostExecute clears it.
            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(anim);
            anim.setFillAfter(true);
            anim.startNow();
            anim.start();

            // Any exception while showing the dialog is printed and ignored, so the request still
            // goes ahead.
            try {
                pb_status.setVisibility(View.VISIBLE);
                pdDetail.setCancelable(false);
                pdDetail.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // clearAnimation is needed because setFillAfter(true) keeps the last frame applied.
            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);

            try {
                pdDetail.dismiss();
                pb_status.setVisibility(View.INVISIBLE);
                edDD.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Cleared before parsing so that a reload does not append to the previous rows.
            deviceList.clear();
            try {
                // Expects a top-level array in which each object carries every key below. A
                // missing key or a wrong type throws, which stops the loop but keeps the rows
                // already added.
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    ModelClassDeviceList pstMessage = new ModelClassDeviceList();

                    pstMessage.setLocation(jo.getString("location"));
                    pstMessage.setSpeed(jo.getString("speed"));
                    pstMessage.setDdate(jo.getString("ddate"));
                    pstMessage.setDname(jo.getString("dname"));
                    pstMessage.setAc(jo.getString("ac"));
                    pstMessage.setIgnition(jo.getString("ignition"));
                    pstMessage.setPower(jo.getString("power"));
                    pstMessage.setDid(jo.getString("did"));
                    pstMessage.setLatlang(jo.getString("latlang"));
                    pstMessage.setType(jo.getString("type"));
                    pstMessage.setLastmove(jo.getString("lastmove"));
                    // This key is capitalised, unlike the others.
                    pstMessage.setBattery(jo.getString("Battery"));
                    pstMessage.setHoldtime(jo.getString("holdtime"));
                    // getBoolean also accepts the strings "true" and "false", so gps may arrive in
                    // either form.
                    pstMessage.setGps(jo.getBoolean("gps"));
                    deviceList.add(pstMessage);
                }
                // The same list is passed as both the visible list and the full list. Filtering
                // later replaces only the visible reference, so deviceList itself is never
                // shortened.
                adapter = new DashboardDetaiAdapter(contfrggrech, deviceList, deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();

                // On a parse failure the adapter is still rebuilt with whatever rows were parsed,
                // possibly none, so the list and the filter keep working.
                adapter = new DashboardDetaiAdapter(contfrggrech, deviceList, deviceList);
                lvDD.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }


        }
    }


    /**
     * The adapter keeps two lists. dashboardDetailItems is what the ListView shows and is replaced
     * by each filter result. dashboardDetailItems22 stays the full set that filtering searches.
     */
    public class DashboardDetaiAdapter extends BaseAdapter {
        Context context;
        List<ModelClassDeviceList> dashboardDetailItems, dashboardDetailItems22;
        LayoutInflater inflater;
        private Filter fRecords;

        public DashboardDetaiAdapter(Context context, List<ModelClassDeviceList> dashboardDetailItems, List<ModelClassDeviceList> dashboardDetailItems22) {
            this.context = context;
            this.dashboardDetailItems = dashboardDetailItems;
            this.dashboardDetailItems22 = dashboardDetailItems22;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Counts the visible list, so after a filter the ListView shows only the matching
            // rows.
            return dashboardDetailItems.size();
        }

        @Override
        public Object getItem(int position) {
            return dashboardDetailItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids shift when a filter drops rows.
            return position;
        }

        public Filter getFilter() {
            // Created once on first use and reused for every keystroke.
            if (fRecords == null)
                fRecords = new RecordFilter();
            return fRecords;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call instead of reusing convertView, so listeners
            // and images are always set on a new view.
            convertView = inflater.inflate(R.layout.lay_vehicle_detail, null);
            ImageView imgVehicle = (ImageView) convertView.findViewById(R.id.imgVehicle);
            TextView txtV_No = (TextView) convertView.findViewById(R.id.txtV_No);
            TextView txtLocation = (TextView) convertView.findViewById(R.id.txtLocation);
            ImageView imgGPS = (ImageView) convertView.findViewById(R.id.imgGPS);
            ImageView imgPWR = (ImageView) convertView.findViewById(R.id.imgPWR);
            ImageView imgAC = (ImageView) convertView.findViewById(R.id.imgAC);
            ImageView imgIGN = (ImageView) convertView.findViewById(R.id.imgIGN);
            ImageView iv_address = (ImageView) convertView.findViewById(R.id.iv_address);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            ImageView imgSHARE = convertView.findViewById(R.id.imgSHARE);
            // Declared final so the click listeners below capture this row's device.
            final ModelClassDeviceList vmpMessage = this.dashboardDetailItems.get(position);

            String type = vmpMessage.getType().toLowerCase();
            // The string flags are lower-cased and matched with contains. A value holding "true"
            // shows green, one holding "false" shows red, and anything else, such as an empty
            // string, shows gray. Each getter must return non-null here.
            String pwr = vmpMessage.getPower().toLowerCase();
            String ign = vmpMessage.getIgnition().toLowerCase();
            String ac = vmpMessage.getAc().toLowerCase();
            // gps is a primitive boolean, so the GPS icon is only ever green or red.
            boolean gpst = vmpMessage.isGps();

            txtV_No.setText("" + vmpMessage.getDname());
            txtLocation.setText("" + vmpMessage.getLocation());

            imgSHARE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a plain-text message containing a Google Maps directions link whose
                    // destination is the trimmed latlang value, then opens the system chooser
                    // through the fragment's startActivity.
                    String shareBody =  "***TTS LiveTrack***\n\nVehicle: "+vmpMessage.getDname()+
                            " current location is: \n\nhttps://www.google.com/maps/dir/?api=1&destination=" + vmpMessage.getLatlang().trim() + "&travelmode=walking&dir_action=navigate";

                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share"));
                }
            });

            iv_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fills <did> in the address URL template with this row's device id. replace
                    // is literal, unlike the regex replaceAll used for the list request.
                    String getAddressUrl = Apputils.getAddressUrl.replace("<did>", vmpMessage.getDid());
                    try {
                        // Passes this row's location text, spinner and button, so the task updates
                        // only this row.
                        new getDashboardAddress(txtLocation, progressBar, iv_address).execute(getAddressUrl);
                    } catch (Exception e) {

                    }
                }
            });

            //set gps image
            if (gpst) {
                imgGPS.setImageResource(R.mipmap.gps_green);
            } else if (!gpst) {
                imgGPS.setImageResource(R.mipmap.gps_red);
            } else {
                imgGPS.setImageResource(R.mipmap.gps_gray);
            }

            //set ac image
            if (ac.contains("true")) {
                imgAC.setImageResource(R.mipmap.ac_green);
            } else if (ac.contains("false")) {
                imgAC.setImageResource(R.mipmap.ac_red);
            } else {
                imgAC.setImageResource(R.mipmap.ac_gray);
            }

            //set power image
            if (pwr.contains("true")) {
                imgPWR.setImageResource(R.mipmap.pwr_green);
            } else if (pwr.contains("false")) {
                imgPWR.setImageResource(R.mipmap.pwr_red);
            } else {
                imgPWR.setImageResource(R.mipmap.pwr_gray);
            }
            //set ignition image
            if (ign.contains("true")) {
                imgIGN.setImageResource(R.mipmap.ing_green);
            } else if (ign.contains("false")) {
                imgIGN.setImageResource(R.mipmap.ing_red);
            } else {
                imgIGN.setImageResource(R.mipmap.ing_gray);
            }

            // The first matching substring wins, so the order of the checks matters. For example,
            // a type of "tripper bus" resolves at the tripper branch, because tripper is checked
            // before bus. Unknown types fall back to the car icon.
            if (type.contains("car")) {
                imgVehicle.setImageResource(R.drawable.car_running);
            } else if (type.contains("truck")) {
                imgVehicle.setImageResource(R.drawable.truck_running);
            } else if (type.contains("bike")) {
                imgVehicle.setImageResource(R.drawable.bike_running);
            } else if (type.contains("tripper")) {
                imgVehicle.setImageResource(R.drawable.trailor_running);
            } else if (type.contains("tempo")) {
                imgVehicle.setImageResource(R.drawable.tempo_running);
            } else if (type.contains("personal")) {
                imgVehicle.setImageResource(R.drawable.personal_tracker_running);
            } else if (type.contains("van")) {
                imgVehicle.setImageResource(R.drawable.car_running);
            } else if (type.contains("tractor")) {
                imgVehicle.setImageResource(R.drawable.car_running);
            } else if (type.contains("bus")) {
                imgVehicle.setImageResource(R.drawable.bus_running);
            } else if (type.contains("android")) {
                imgVehicle.setImageResource(R.drawable.car_running);
            } else if (type.contains("jcb")) {
                imgVehicle.setImageResource(R.drawable.construction_vehicle_running);
            } else if (type.contains("jeep")) {
                imgVehicle.setImageResource(R.drawable.car_running);
            } else {
                imgVehicle.setImageResource(R.drawable.car_running);
            }


            return convertView;
        }

        /**
         * Class used for the client Search/Filter functionality.
         * <p/>
         * See {@link Filter#performFiltering} to know more.
         */
        private class RecordFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // NOTE: this function is *always* called from a background
                // thread.

                FilterResults results = new FilterResults();
                System.out.println("filter text====" + constraint);
                if (constraint != null && constraint.length() != 0) {

                    List<ModelClassDeviceList> fRecords = new ArrayList<ModelClassDeviceList>();
                    // Searches the full list, not the visible one, so widening the query brings
                    // rows back. The match is a case-insensitive substring test on dname; for
                    // example, the query "ab" becomes "AB" and matches "MH12 AB 1234".
                    for (ModelClassDeviceList s : dashboardDetailItems22) {
                        if (s.getDname().toUpperCase()
                                .contains(constraint.toString().toUpperCase())) {
                            fRecords.add(s);
                        }
                    }

                    results.values = fRecords;
                    results.count = fRecords.size();


                } else {
                    System.out.println("---------No need for filter--------");
                    // A null or empty query publishes the full list itself, not a copy.
                    List<ModelClassDeviceList> fRecords = dashboardDetailItems22;
                    results.values = fRecords;
                    results.count = fRecords.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                //for filter publish
                if (results.count == 0) {
                    System.out.println("if results.count == 0");
                    // Runs on the UI thread and replaces the visible list reference; an empty
                    // result makes the ListView show no rows.
                    dashboardDetailItems = (List<ModelClassDeviceList>) results.values;
                    notifyDataSetChanged();
                } else {
                    System.out.println("else results.count == 0");
                    dashboardDetailItems = (List<ModelClassDeviceList>) results.values;
                    notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Fetches the address for one row and writes it into that row's TextView. It also drives the
     * same screen-wide animation, dialog and progress bar as the list task, and re-shows the
     * search box when done.
     */
    public class getDashboardAddress extends AsyncTask<String, Integer, String> {
        private TextView tvaddrs;
        ProgressBar progressBar;
        ImageView iv_address;

        public getDashboardAddress(TextView passedData, ProgressBar progressBar, ImageView iv_address) {
            this.tvaddrs = passedData;
            this.progressBar = progressBar;
            this.iv_address = iv_address;
        }

        @Override
        protected String doInBackground(String... params) {
            String grptext = "";
            try {
                // params[0] is the filled address URL; any failure returns an empty string.
                grptext = CustomHttpClient.executeHttpGet(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return grptext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Swaps the row's address button for its spinner while the request runs; onPostExecute
            // swaps them back.
            iv_address.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(anim);
            anim.setFillAfter(true);
            anim.startNow();
            anim.start();

            try {
                pb_status.setVisibility(View.VISIBLE);
                pdDetail.setCancelable(false);
                pdDetail.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            iv_address.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);

            try {
                pdDetail.dismiss();
                pb_status.setVisibility(View.INVISIBLE);
                edDD.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Expects a JSON array, and each element's location overwrites the text, so the last
            // element wins. An empty or unparsable response leaves the previous location in place.
            try {
                String locad = "";
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    locad = jo.getString("location");
                    tvaddrs.setText(locad);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }
}
