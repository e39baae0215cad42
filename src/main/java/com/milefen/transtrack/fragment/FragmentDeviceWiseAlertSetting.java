/*
 * Shows each device whose devicealert flag is "false" as a row with a device switch and a nested
 * list of switches, one per alert type, and sends each alert-type flip to the server. onCreateView
 * starts AlertlistAsyncTask, which puts the stored managerid into Apputils.all_DeviceAlert_Url and
 * fetches the JSON array. It keeps only the "false" devices, with their devicealertarry entries,
 * and installs AlertAdapter. Each AlertAdapter row builds an AlertAdapterChild holding that row's
 * device id. A child switch flip starts InnerAlertOnOffAsyncTask with alert id, device id and
 * "on"/"off", which fills devicewise_onoff_url and shows a toast on a positive numeric reply. The
 * device switch itself only shows or hides the nested list.
 */
package com.milefen.transtrack.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milefen.transtrack.R;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.model.ModelAlerttype;
import com.milefen.transtrack.model.ModelClassDeviceWiseAlert;
import com.milefen.transtrack.util.Apputils;
import com.milefen.transtrack.util.NetworkCheck;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDeviceWiseAlertSetting extends BaseFragment {

    private String TAG = "FragmentDeviceWiseAlertSetting";
    private View rootView;
    /**
     * Holds only devices whose devicealert is "false" in any letter case; each list response
     * rebuilds it, and it is passed as the adapter's list.
     */
    private ArrayList<ModelClassDeviceWiseAlert> AlertSettings;
    private AlertAdapter alertAdapter;
    private RecyclerView rv_categoryList;
    /**
     * Static and shared across instances. The child switch listener sets inner_status and hands
     * that value to InnerAlertOnOffAsyncTask.
     */
    private static String inner_status = "";

    /**
     * Puts msg in the arguments under "msg" and returns the fragment.
     */
    public static FragmentDeviceWiseAlertSetting newInstance(String msg) {
        Bundle args = new Bundle();
        args.putString("msg", msg);
        FragmentDeviceWiseAlertSetting fragment = new FragmentDeviceWiseAlertSetting();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.fragmentalertsetting, container, false);
        initComponent(rootView);
        // The RecyclerView gets its adapter only in the task's onPostExecute, so it is empty until
        // the reply arrives.
        AlertlistAsyncTask alertlistAsyncTask = new AlertlistAsyncTask();
        alertlistAsyncTask.execute();
        return rootView;
    }

    private void initComponent(View rootView) {
        rv_categoryList = rootView.findViewById(R.id.rv_category);
    }

    /**
     * Outer list: one row per device, holding a device switch, the lay_search1 panel and the
     * nested rv_category_child list of alert types.
     */
    public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.CustomViewHolder1> {
        private List<ModelClassDeviceWiseAlert> categoryList;
        private Context mContext;

        public AlertAdapter(FragmentActivity mContext, List<ModelClassDeviceWiseAlert> categoryList) {
            this.mContext = mContext;
            this.categoryList = categoryList;
        }

        @Override
        public CustomViewHolder1 onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_alertsetting1, null);
            CustomViewHolder1 viewHolder = new CustomViewHolder1(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder1 holder, final int i) {
            final ModelClassDeviceWiseAlert model = categoryList.get(i);
            String alertstatus = model.getDevicealert().toString();
            holder.alert_switch.setText(model.getDname());
            // devicealert "true" gives an unchecked switch and anything else a checked one; since
            // AlertlistAsyncTask keeps only "false" devices, every row starts checked.
            if (alertstatus.equalsIgnoreCase("true")) {
                holder.alert_switch.setChecked(false);
            } else {
                holder.alert_switch.setChecked(true);
            }
            holder.alert_switch.setText(model.getDname());

            // The panel follows the same flag: "false" shows it, so each row starts expanded,
            // matching its checked switch.
            if(alertstatus.equalsIgnoreCase("false")){
                holder.linearLayout.setVisibility(View.VISIBLE);
            }else{
                holder.linearLayout.setVisibility(View.GONE);
            }

            // Only shows or hides the panel; it sends no request and leaves devicealert as it was,
            // so a later bind shows the row checked and expanded again.
            holder.alert_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.linearLayout.setVisibility(View.VISIBLE);
                    }else{
                        holder.linearLayout.setVisibility(View.GONE);
                    }
                }
            });

            // These are the devicealert entries parsed for this device in AlertlistAsyncTask.
            List<ModelAlerttype> modelAlerttypes = model.getArrayList();
            Log.e(TAG,"modelAlerttypes : "+modelAlerttypes);
            // Only devices with at least one alert type get a child adapter, and a new one is
            // built on each bind.
            if (modelAlerttypes.size() > 0) {
                // The child adapter gets this row's device id, so its switches act on this device.
                AlertAdapterChild alertAdapterChild = new AlertAdapterChild(getActivity(), modelAlerttypes, String.valueOf(model.getDid()));
                holder.listView.setLayoutManager(new LinearLayoutManager(getActivity()));
                holder.listView.setAdapter(alertAdapterChild);
                rv_categoryList.scrollToPosition(AlertSettings.size());
            }
        }

        @Override
        public int getItemCount() {
            return (null != categoryList ? categoryList.size() : 0);
        }

        public class CustomViewHolder1 extends RecyclerView.ViewHolder {

            private Switch alert_switch;
            private LinearLayout linearLayout;
            private RecyclerView listView;

            public CustomViewHolder1(View view) {
                super(view);
                alert_switch = (Switch) view.findViewById(R.id.switch1);
                // lay_search1 is the panel the device switch shows and hides.
                linearLayout = view.findViewById(R.id.lay_search1);
                listView = view.findViewById(R.id.rv_category_child);
            }

        }
    }

    /**
     * Fetches the devices with their per-alert-type flags; parsing and adapter setup run on the
     * main thread in onPostExecute.
     */
    private class AlertlistAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Left as "" when the request throws, and onPostExecute then fails to parse it.
         */
        String grptext = "";

        @Override
        protected String doInBackground(String... params) {
            try {
                String mid = PreferenceManager.getDefaultSharedPreferences(
                        getActivity()).getString("managerid", "");
                final String parameter;
                parameter = new String(Apputils.all_DeviceAlert_Url);
                // URLEncoder escapes "$" and "\", so replaceAll cannot read the encoded id as a
                // group reference; a space becomes "+".
                String parms = parameter.replaceAll("<mid>",
                        URLEncoder.encode(mid));
                grptext = CustomHttpClient.executeHttpGet(parms);
                // Logged only after the call returns, so the URL of a request that throws is not
                // logged.
                Log.e(TAG, "DeviceList AsyncTask URL==>" + parms);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, "Exception==>" + ex);
            }
            return grptext;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e(TAG, "result==>" + result);
            try {

                AlertSettings = new ArrayList<ModelClassDeviceWiseAlert>();
                AlertSettings.clear();
                // An empty reply throws here; the catch is empty, and the adapter below is still
                // set, with an empty list.
                JSONArray jarray = new JSONArray(result);

                for (int i = 0; i < jarray.length(); i++) {
                    ModelClassDeviceWiseAlert bmo = new ModelClassDeviceWiseAlert();
                    JSONObject jo = jarray.getJSONObject(i);

                    String at = jo.getString("devicealert");
                    Log.e(TAG,"at  "+at);
                    // Devices with any other flag, for example "true", are dropped together with
                    // their alert types and never shown.
                    if(at.equalsIgnoreCase("false")) {

                        bmo.setDid(jo.getInt("did"));
                        bmo.setDname(jo.getString("dname"));
                        bmo.setDevicealert(jo.getString("devicealert"));

                        List<ModelAlerttype> listcat2 = new ArrayList<ModelAlerttype>();
                        // Key as spelled in the reply; a missing key or a non-array value throws
                        // and ends parsing, leaving only the devices added before this one.
                        JSONArray jsonArray = jo.getJSONArray("devicealertarry");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject object = jsonArray.getJSONObject(j);
                            ModelAlerttype beanMyOrderItems = new ModelAlerttype();

                            beanMyOrderItems.setAlerttype(object.getString("alerttype"));
                            // ison is stored as given; the child adapter trims it before comparing
                            // it with "true".
                            beanMyOrderItems.setIson(object.getString("ison"));
                            beanMyOrderItems.setAlertid(object.getString("alertid"));
                            Log.e(TAG, "," + "alerttype: " + object.getString("alerttype"));

                            listcat2.add(beanMyOrderItems);

                        }
                        bmo.setArrayList(listcat2);
                        AlertSettings.add(bmo);
                    }

                }
            } catch (Exception e) {

            }
            // Outside the try, so the adapter is installed even after a parse failure, showing
            // whatever devices were added before it.
            alertAdapter = new AlertAdapter(getActivity(), AlertSettings);
            rv_categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_categoryList.setAdapter(alertAdapter);
            rv_categoryList.scrollToPosition(AlertSettings.size());
        }
    }

    /**
     * Nested list for one device: a switch per alert type, with did1 fixed at construction so
     * every flip in this list names that device.
     */
    public class AlertAdapterChild extends RecyclerView.Adapter<AlertAdapterChild.CustomViewHolder1> {
        private List<ModelAlerttype> categoryList;
        private Context mContext;
        private String did1;

        public AlertAdapterChild(FragmentActivity mContext, List<ModelAlerttype> categoryList, String did1) {
            this.mContext = mContext;
            this.categoryList = categoryList;
            this.did1 = did1;
        }

        @Override
        public CustomViewHolder1 onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_alertsetting, null);
            CustomViewHolder1 viewHolder = new CustomViewHolder1(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder1 holder, int i) {
            final ModelAlerttype model = categoryList.get(i);

            final String inner_alertytype = model.getAlerttype();
            Log.e(TAG, "inner_alertytype: " + inner_alertytype);

            // Trimmed so that " true" still reads as true.
            String inner_ison = model.getIson().trim();
            final String alerttype = model.getAlerttype().toString();
            Log.e(TAG, "atype: " + alerttype);
            holder.alert_switch.setText(model.getAlerttype());
            // A recycled holder still carries the listener of the row it showed before.
            holder.alert_switch.setOnCheckedChangeListener(null);
            // Example: ison "true" gives an unchecked switch and "false" a checked one. The
            // inner_status set here is replaced in the listener before any request, so what is
            // sent follows isChecked.
            if (inner_ison.equalsIgnoreCase("true")) {
                inner_status = "on";
                // No listener is attached yet, so setting the initial state sends no request.
                holder.alert_switch.setChecked(false);
            } else {
                inner_status = "off";
                holder.alert_switch.setChecked(true);
            }

            holder.alert_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // i was captured at bind time, so this is the model the row was bound from;
                    // its alert id goes into the request.
                    final ModelAlerttype model = categoryList.get(i);
                    String alertId = model.getAlertid().toString();
                    // kept in the row's model, so a later bind shows the switch as the user left it
                    model.setIson(isChecked ? "false" : "true");

                    // Checked sends "on" and unchecked sends "off"; otherwise both branches take
                    // the same steps.
                    if (isChecked) {
                        inner_status = "on";
                        ConnectivityManager cm =
                                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        // Empty branch: without a network, NetworkCheck's dialog is shown and the
                        // request below still starts.
                        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

                        } else {
                            NetworkCheck.onCreateDialog(getContext());
                        }
                        // Order must match doInBackground: params[0] alert id, params[1] device
                        // id, params[2] status.
                        String[] arr = {alertId, did1, inner_status};
                        InnerAlertOnOffAsyncTask alertOnOffAsyncTask = new InnerAlertOnOffAsyncTask();
                        alertOnOffAsyncTask.execute(arr);
                    } else {
                        inner_status = "off";
                        ConnectivityManager cm =
                                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

                        } else {
                            NetworkCheck.onCreateDialog(getContext());
                        }
                        String[] arr = {alertId, did1, inner_status};
                        InnerAlertOnOffAsyncTask alertOnOffAsyncTask = new InnerAlertOnOffAsyncTask();
                        alertOnOffAsyncTask.execute(arr);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return (null != categoryList ? categoryList.size() : 0);
        }

        public class CustomViewHolder1 extends RecyclerView.ViewHolder {

            private Switch alert_switch;

            public CustomViewHolder1(View view) {
                super(view);
                alert_switch = (Switch) view.findViewById(R.id.switch1);
            }

        }
    }

    /**
     * One request per child switch flip; a fresh task is made each time, since an AsyncTask can be
     * executed only once.
     */
    private class InnerAlertOnOffAsyncTask extends AsyncTask<String, Void, String> {
        String grptext = "";
        private Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background call and closed first thing in onPostExecute, whatever
            // the reply.
            Apputils.showDialog(getActivity());
            // kept for doInBackground, which may run after the user has left the screen
            context = getActivity();
        }

        @Override
        protected String doInBackground(String... params) {
            String alertId = params[0];
            String did = params[1];
            String inner_status = params[2];
            try {
                String mid = PreferenceManager.getDefaultSharedPreferences(
                        context).getString("managerid", "");
                // inner_status is the value the switch had when it was flipped.
                String url = Apputils.devicewise_onoff_url.replace("<did>", did).replace("<alertId>", alertId).replace("<on,off>", inner_status);
                Log.e(TAG, "URL: " + url);

                // On an exception grptext keeps "" and onPostExecute receives that.
                grptext = CustomHttpClient.executeHttpGet(url);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return grptext;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Apputils.dismissDialog();
            Log.e(TAG, "result 123 " + result);
            // An empty or non-numeric response (e.g. no network) is not a success
            if (result == null) {
                return;
            }
            try {
                // trim accepts replies like "1\n"; "0", a negative number or non-numeric text
                // shows no toast, nor does a screen that has been left.
                if (Integer.parseInt(result.trim()) > 0 && getActivity() != null) {
                    Toast.makeText(getActivity(), "Alert Successfully Saved.", Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
