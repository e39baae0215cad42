/*
 * Shows the alerts kept in the local message store as a searchable list with per-row actions.
 * onCreateView opens GcmMessageDataSource, deletes alerts older than olderDeleteDays, and refills
 * the static notificationListmsg. It hands that list to LazyAdapterAlert both as the shown list
 * and as the full list its filter searches. Typing in edDD filters rows by device name or title. A
 * long press can delete one row, and the clear button empties the store. The address icon starts
 * getDashboardAddress, which writes the fetched location into the row's TextView only if that row
 * still shows the same alert. The static adaptermsg, gcmMessageDataSource and notificationListmsg
 * are shared by the adapter, clearInbox and the delete handler.
 */
package com.milefen.transtrack.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.milefen.transtrack.R;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.model.FcmAlert;
import com.milefen.transtrack.sqlite.GcmMessageDataSource;
import com.milefen.transtrack.util.Apputils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAlert extends BaseFragment {

    static ListView listmsg;

    public static LinearLayout linearLayout;
    public static LazyAdapterAlert adaptermsg;
    public static GcmMessageDataSource gcmMessageDataSource;

    /**
     * Static, so it outlives the view; onCreateView clears and refills it so it holds only the
     * latest load.
     */
    static LinkedList<FcmAlert> notificationListmsg = new LinkedList<FcmAlert>();

    static AsyncTask<Void, Void, Void> mRegisterTask;
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Age limit in days; alerts whose time is before now minus this many days are deleted on each
     * onCreateView.
     */
    private int olderDeleteDays = 30;
    private String TAG = "FragmentAlert";

    private View rootView;
    private Button buttonclearall;
    private EditText edDD;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragmentalert, container,
                false);

        Apputils.pagepos = 25;

        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Alert");


        listmsg = (ListView) rootView.findViewById(R.id.msg);
        linearLayout = (LinearLayout) rootView.findViewById(R.id.line);
        buttonclearall = (Button) rootView.findViewById(R.id.buttonclearall);
        edDD = (EditText) rootView.findViewById(R.id.edDD);

        gcmMessageDataSource = new GcmMessageDataSource(getActivity());
        gcmMessageDataSource.open();

        // The cutoff is the current time minus 30 days, formatted as yyyy-MM-dd HH:mm:ss, and is
        // the form deleteAlert receives.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -olderDeleteDays);
        gcmMessageDataSource.deleteAlert(simpleDateFormat.format(c.getTime()));

        List<FcmAlert> gMessagesList = gcmMessageDataSource.getAlert("1000");
        // Without this clear, each return to the screen would append the stored alerts again to
        // the static list and show duplicates.
        notificationListmsg.clear();
        Log.e(TAG, "gMessagesList   " + gMessagesList);
        notificationListmsg.addAll(gMessagesList);
        // The same list goes in as both the shown data and the full list for searching, so they
        // are one object until a filter replaces data. "M" makes the long-press dialog show the
        // delete option.
        adaptermsg = new LazyAdapterAlert(getActivity(), notificationListmsg, notificationListmsg, "M");
        listmsg.setAdapter(adaptermsg);
        adaptermsg.notifyDataSetChanged();

        buttonclearall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearInbox();
            }
        });

        edDD.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // When user changed the Text

                adaptermsg.getFilter().filter(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        return rootView;
    }

    /**
     * Binds FcmAlert items to list_rownew rows, with expand/collapse, address refresh, map, delete
     * and search. data is what is shown; dashboardDetailItems22 is what the filter searches.
     */
    public class LazyAdapterAlert extends BaseAdapter {

        private Context activity;
        private List<FcmAlert> data;
        private Filter fRecords;
        private LayoutInflater inflater = null;
        private String adaptview = "";
        private String TAG = "LazyAdapterAlert";
        List<FcmAlert> dashboardDetailItems22;

        public LazyAdapterAlert(Context contfrggcminbox, List<FcmAlert> d, List<FcmAlert> d1, String adap) {
            activity = contfrggcminbox;
            data = d;
            dashboardDetailItems22 = d1;
            adaptview = adap;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The count follows data, which the filter swaps for its result list.
         */
        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position itself, not the alert; code needing the alert must index data.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            // A recycled row is reused, and every text, tag and listener below is set again, so
            // nothing from the row's previous alert remains.
            if (convertView == null)
                vi = inflater.inflate(R.layout.list_rownew, null);

            RelativeLayout rellay_listrow = (RelativeLayout) vi.findViewById(R.id.rellay_listrow);

            TextView titleTV = (TextView) vi.findViewById(R.id.titleTxt);
            TextView dnameTV = (TextView) vi.findViewById(R.id.devicetitleTxt);
            TextView dateTimeTV = (TextView) vi.findViewById(R.id.datetitleTxt);
            final TextView seemoreTV = (TextView) vi.findViewById(R.id.seemoreTxt);
            final TextView msgTV = (TextView) vi.findViewById(R.id.msgTxt);
            final TextView addressTxt = (TextView) vi.findViewById(R.id.addressTxt);
            ImageView iv_address = (ImageView) vi.findViewById(R.id.iv_address);
            ImageView imageView1 = (ImageView) vi.findViewById(R.id.imageView1);
            final ImageView iv_map = (ImageView) vi.findViewById(R.id.iv_map);

            final FcmAlert gcmMessage = data.get(position);

            // Alternating backgrounds: odd positions such as 3 get list_selectortwo, even
            // positions such as 0 or 2 get list_selector.
            if (position % 2 == 1) {
                rellay_listrow.setBackgroundResource(R.drawable.list_selectortwo);
            } else {
                rellay_listrow.setBackgroundResource(R.drawable.list_selector);
            }

            // The highlight is appended in parentheses, e.g. title "Overspeed" and highlight "80"
            // give "Overspeed(80)".
            titleTV.setText(gcmMessage.getTitle() + "(" + gcmMessage.getHilight() + ")");
            dnameTV.setText(gcmMessage.getDname());
            dateTimeTV.setText(gcmMessage.getDateTime());
            // The icon value is appended to a fixed base URL; the info drawable shows while the
            // image loads.
            Glide.with(activity).load("http://tracking.example/" + gcmMessage.getIcon()).placeholder(R.drawable.info).into(imageView1);
            // The message starts collapsed on each bind, so a recycled row does not keep another
            // alert's expanded state.
            msgTV.setVisibility(View.GONE);
            seemoreTV.setText("See more");
            msgTV.setText(gcmMessage.getMessage());
            addressTxt.setText(gcmMessage.getAddress());
            // marks which alert the row shows now, for an address lookup that ends after recycling
            addressTxt.setTag(gcmMessage);

            iv_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The lookup runs only while the text is still the refresh prompt (trimmed,
                    // any case), so an address already shown is not fetched again.
                    if (addressTxt.getText().toString().trim().equalsIgnoreCase("Click Refresh To Get Address")) {
                        // The "<did>" placeholder in the shared URL template is replaced by this
                        // alert's device id.
                        String getAddressUrl = Apputils.getAddressUrl.replace("<did>", gcmMessage.getDid());
                        try {
                            getDashboardAddress getDashboardAddress = new getDashboardAddress(addressTxt);
                            getDashboardAddress.execute(getAddressUrl);
                        } catch (Exception e) {

                        }
                    }
                }
            });

            Log.e(TAG, "did  " + gcmMessage.getDid());

            seemoreTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles on the message's current visibility and keeps the label in step:
                    // hidden gives "See less" and shows it, shown gives "See more" and hides it.
                    if (msgTV.isShown()) {
                        seemoreTV.setText("See more");
                        msgTV.setVisibility(View.GONE);
                    } else {
                        seemoreTV.setText("See less");
                        msgTV.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Opens the single-alert tracking screen with this alert's device id, coordinates,
            // name and address, replacing content_frame. The transaction is not added to the back
            // stack.
            iv_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTrackingSingleAlert fragment = new FragmentTrackingSingleAlert();
                    Bundle bundle = new Bundle();
                    bundle.putString("did", gcmMessage.getDid());
                    bundle.putString("latlong", gcmMessage.getLatlong());
                    bundle.putString("dname", gcmMessage.getDname());
                    bundle.putString("address", gcmMessage.getAddress());
                    fragment.setArguments(bundle);

                    FragmentTransaction ft = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.commit();
                }
            });


            // A long press opens a dimmed, untitled dialog; returning false leaves the long press
            // unconsumed.
            rellay_listrow.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final Dialog viewDialog = new Dialog(activity);

                    viewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v1 = mInflater.inflate(R.layout.deletesharedialogalert, null);
                    viewDialog.setContentView(v1);
                    viewDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    viewDialog.show();

                    ImageView imagedelete = (ImageView) v1.findViewById(R.id.imagedelete);
                    TextView textViewdelete = (TextView) v1.findViewById(R.id.textViewdelete);
                    ImageView imageWhatsapp = (ImageView) v1.findViewById(R.id.imagewhatsapp);
                    ImageView imageWhatsappImg = (ImageView) v1.findViewById(R.id.imagewhatsappimg);
                    ImageView imageWhatsappAll = (ImageView) v1.findViewById(R.id.imagewhatsappall);

                    // "M" shows the delete option, "H" and "N" hide it, and any other value leaves
                    // the layout's own visibility.
                    if (adaptview.equalsIgnoreCase("M")) {
                        textViewdelete.setVisibility(View.VISIBLE);
                        imagedelete.setVisibility(View.VISIBLE);
                    } else if (adaptview.equalsIgnoreCase("H")) {
                        textViewdelete.setVisibility(View.GONE);
                        imagedelete.setVisibility(View.GONE);
                    } else if (adaptview.equalsIgnoreCase("N")) {
                        textViewdelete.setVisibility(View.GONE);
                        imagedelete.setVisibility(View.GONE);
                    }

                    imagedelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row is removed from the database by alert id, from the shown
                            // list by position and from the full list the filter searches.
                            int id = gcmMessage.getId();
                            gcmMessageDataSource.deletemsgalert(id);
                            // Uses the position captured when this row was bound, so it removes
                            // from whatever list data points to at click time.
                            data.remove(position);
                            dashboardDetailItems22.remove(gcmMessage);
                            // Refreshes through the static adapter rather than this, which is the
                            // same object when this adapter was built in onCreateView.
                            adaptermsg.notifyDataSetChanged();
                            viewDialog.dismiss();
                        }
                    });

                    return false;
                }
            });
            return vi;
        }

        /**
         * One RecordFilter is created on first use and reused for every later search.
         */
        public Filter getFilter() {
            if (fRecords == null)
                fRecords = new RecordFilter();
            return fRecords;
        }

        private class RecordFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                System.out.println("filter text====" + constraint);
                // If there is a search value, keep only the matching items
                if (constraint != null && constraint.length() != 0) {

                    // Create a array to store the feedItem
                    List<FcmAlert> fRecords = new ArrayList<>();

                    // A case-insensitive substring match on device name or title, e.g. "bus"
                    // matches the device name "City BUS 4".
                    for (final FcmAlert s : dashboardDetailItems22) {
                        // search for string match
                        // if match add it to the list
                        if (s.getDname().toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                s.getTitle().toUpperCase().contains(constraint.toString().toUpperCase())) {
                            fRecords.add(s);
                        }
                    }
                    // put the final array into results and return
                    results.values = fRecords;
                    results.count = fRecords.size();
                } else
                // If there is no search value then display the complete feed
                {
                    System.out.println("---------No need for filter--------");
                    // Add the complete feed
                    List<FcmAlert> fRecords = dashboardDetailItems22;
                    // put the final array into results and return
                    results.values = fRecords;
                    results.count = fRecords.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // Both branches do the same thing: data is replaced and the list refreshed, so
                // zero matches shows an empty list.
                if (results.count == 0)
                {
                    System.out.println("if results.count == 0");
                    data = (List<FcmAlert>) results.values;
                    notifyDataSetChanged();

                } else {
                    System.out.println("else results.count == 0");

                    data = (List<FcmAlert>) results.values;
                    notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Asks for confirmation before wiping every stored alert; Cancel only closes the dialog.
     */
    private void clearInbox() {

        AlertDialog.Builder alert = new AlertDialog.Builder(
                getActivity());
        alert.setTitle("Clear Message!!!");
        alert.setMessage("Are you sure want to clear all Messages?.");

        alert.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        gcmMessageDataSource.deleteallAlert();
                        notificationListmsg.clear();
                        // After a search, data may point to a separate filtered list, so it is set
                        // back to the now-empty shared list before refreshing.
                        adaptermsg.data = notificationListmsg;
                        adaptermsg.notifyDataSetChanged();
                        dialog.dismiss();

                    }

                });
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                    }
                });

        alert.show();
    }

    /**
     * Fetches a device address in the background and, on the UI thread, writes the "location" from
     * the JSON reply into the given TextView.
     */
    public class getDashboardAddress extends AsyncTask<String, Integer, String> {

        private TextView tvaddrs;
        private Object alert;

        public getDashboardAddress(TextView passedData) {
            tvaddrs = passedData;
            // The row's tag at creation time is kept so onPostExecute can compare it by identity
            // with the row's tag on arrival.
            alert = passedData.getTag();
        }

        @Override
        protected String doInBackground(String... params) {

            String grptext = "";

            try {
                // On any failure the empty string is returned; new JSONArray("") then throws a
                // JSONException, which is caught, and the text stays unchanged.
                grptext = CustomHttpClient.executeHttpGet(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return grptext;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            try {

                // The reply is expected to be a JSON array of objects, each with a "location"
                // string.
                JSONArray jarray = new JSONArray(result);

                // Each element overwrites the text, so the last object's "location" is what
                // remains. A row recycled for another alert meanwhile is left as it is.
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jsonObject = jarray.getJSONObject(i);
                    String locad = jsonObject.getString("location");

                    if (tvaddrs.getTag() == alert) tvaddrs.setText(locad);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

}
