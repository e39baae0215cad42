/*
 * Lists the devices returned for the stored managerid, each as a switch, and sends each switch
 * flip to the server. onCreateView starts AlertlistAsyncTask, which puts managerid into
 * Apputils.all_DeviceAlert_Url, fetches a JSON array off the main thread, then builds
 * ModelClassDeviceNameAll rows and installs AlertAdapter. A switch shows checked when devicealert
 * is not "true". Flipping a switch writes the inverse back into the row's model, sets the shared
 * did and status fields, and starts AlertOnOffAsyncTask with {did, status}. That task fills
 * change_device_alert_setting, wraps the call in Apputils.showDialog and dismissDialog, and shows
 * a toast when the reply parses to a positive integer.
 */
package com.milefen.transtrack.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milefen.transtrack.R;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.model.ModelClassDeviceNameAll;
import com.milefen.transtrack.util.Apputils;
import com.milefen.transtrack.util.NetworkCheck;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDeviceSetting extends BaseFragment {

    private String TAG = "FragmentDeviceSetting";
    private View rootView;
    /**
     * Filled by AlertlistAsyncTask.onPostExecute and handed to AlertAdapter, which keeps this same
     * list, so the switch listeners change these model objects in place.
     */
    private ArrayList<ModelClassDeviceNameAll> AlertSettings;
    private AlertAdapter alertAdapter;
    private RecyclerView rv_categoryList;
    /**
     * Static, so it is shared by every instance and row. The adapter sets it just before each
     * request and hands it to AlertOnOffAsyncTask as a parameter.
     */
    static String status = "";
    /**
     * Device id of the row flipped most recently; the switch listener writes it and copies it into
     * the request parameters at once.
     */
    private String did;

    /**
     * Puts msg in the arguments bundle under the key "msg" and returns the new fragment.
     */
    public static FragmentDeviceSetting newInstance(String msg) {
        Bundle args = new Bundle();
        args.putString("msg", msg);
        FragmentDeviceSetting fragment = new FragmentDeviceSetting();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragmentalertsetting, container, false);
        initComponent(rootView);
        // A list request starts on every onCreateView, so the RecyclerView has no adapter and
        // shows nothing until that task's onPostExecute runs.
        AlertlistAsyncTask alertlistAsyncTask = new AlertlistAsyncTask();
        alertlistAsyncTask.execute();
        return rootView;
    }

    private void initComponent(View rootView) {
        rv_categoryList = rootView.findViewById(R.id.rv_category);
    }

    /**
     * One row per device, each a Switch labelled with the device name; the checked state is the
     * inverse of the devicealert field.
     */
    public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.CustomViewHolder1> {
        private List<ModelClassDeviceNameAll> categoryList;
        private Context mContext;

        public AlertAdapter(FragmentActivity mContext, List<ModelClassDeviceNameAll> categoryList) {
            this.mContext = mContext;
            this.categoryList = categoryList;
        }

        @Override
        public CustomViewHolder1 onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_alertsetting, null);
            CustomViewHolder1 viewHolder = new CustomViewHolder1(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder1 holder, final int i) {
            final ModelClassDeviceNameAll model = categoryList.get(i);
            String alertstatus = model.getDevicealert().toString();
            holder.alert_switch.setText(model.getDname());
            // A recycled holder still carries the listener of the row it showed before.
            holder.alert_switch.setOnCheckedChangeListener(null);
            // Example: devicealert "true" gives status "off" and an unchecked switch; "false"
            // gives "on" and a checked one. The listener sets status again before each request, so
            // what is sent follows isChecked.
            if (alertstatus.equalsIgnoreCase("true")) {
               status="off";
                // No listener is attached at this point, so setting the initial state starts no
                // request.
                holder.alert_switch.setChecked(false);
            } else {
                status="on";
                holder.alert_switch.setChecked(true);
            }
            holder.alert_switch.setText(model.getDname());
            holder.alert_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // i is the position captured at bind time, so this is the same model object
                    // the row was bound from.
                    final ModelClassDeviceNameAll model = categoryList.get(i);
                    did = String.valueOf(model.getDid());
                    // kept in the row's model, so a later bind shows the switch as the user left it
                    model.setDevicealert(isChecked ? "false" : "true");
                    // Checked sends "on" and unchecked sends "off"; the two branches differ only
                    // in that value.
                    if (isChecked) {
                        status="on";
                        ConnectivityManager cm =
                                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        // The branch is empty: when no network is found, NetworkCheck's dialog is
                        // shown and the request below is started either way.
                        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

                        } else {
                            NetworkCheck.onCreateDialog(getContext());
                        }
                        // Order matters: doInBackground reads params[0] as the device id and
                        // params[1] as the status.
                        String[] arr = {did, status};
                        AlertOnOffAsyncTask alertOnOffAsyncTask = new AlertOnOffAsyncTask();
                        alertOnOffAsyncTask.execute(arr);
                    } else{
                        status="off";
                        ConnectivityManager cm =
                                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

                        } else {
                            NetworkCheck.onCreateDialog(getContext());
                        }
                        String[] arr = {did, status};
                        AlertOnOffAsyncTask alertOnOffAsyncTask = new AlertOnOffAsyncTask();
                        alertOnOffAsyncTask.execute(arr);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows instead of throwing.
            return (null != categoryList ? categoryList.size() : 0);
        }

        public class CustomViewHolder1 extends RecyclerView.ViewHolder {

            private  Switch alert_switch;

            public CustomViewHolder1(View view) {
                super(view);
                alert_switch = (Switch) view.findViewById(R.id.switch1);
            }

        }
    }

    /**
     * Loads the manager's devices with their alert flag; doInBackground makes the HTTP call off
     * the main thread, and onPostExecute parses the reply and installs the adapter on it.
     */
    private class AlertlistAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Stays "" when the request throws, and that "" is what onPostExecute receives.
         */
        String grptext = "";

        @Override
        protected String doInBackground(String... params) {
            try {
                // An id that was never stored comes back as "", which still goes into the URL.
                String mid = PreferenceManager.getDefaultSharedPreferences(
                        getActivity()).getString("managerid", "");
                final String parameter;
                parameter = new String(Apputils.all_DeviceAlert_Url);
                // URLEncoder turns a space into "+" and escapes "$" and "\", so the encoded id
                // holds no character that replaceAll treats specially in a replacement.
                String parms = parameter.replaceAll("<mid>",
                        URLEncoder.encode(mid));
                grptext = CustomHttpClient.executeHttpGet(parms);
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

            try {
                AlertSettings = new ArrayList<ModelClassDeviceNameAll>();
                // An empty or malformed reply throws here; the catch below swallows it and the
                // list stays blank.
                JSONArray jarray = new JSONArray(result);
                for (int im = 0; im < jarray.length(); im++) {
                    JSONObject jsonObject = jarray.getJSONObject(im);
                    ModelClassDeviceNameAll modelClassDeviceNameAll = new ModelClassDeviceNameAll();
                    // getString and getInt throw on a missing key, which ends the whole parse;
                    // rows read before it are not shown either, since the adapter is installed
                    // only after the loop.
                    modelClassDeviceNameAll.setDevicealert(jsonObject.getString("devicealert"));
                    modelClassDeviceNameAll.setDname(jsonObject.getString("dname"));
                    modelClassDeviceNameAll.setDid(jsonObject.getInt("did"));
                    AlertSettings.add(modelClassDeviceNameAll);
                }
                // The adapter gets this same list object, so its rows are the parsed devices in
                // reply order.
                alertAdapter = new AlertAdapter(getActivity(), AlertSettings);
                rv_categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
                rv_categoryList.setAdapter(alertAdapter);
                rv_categoryList.scrollToPosition(AlertSettings.size());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends one device's on/off change; a fresh task is created for each flip because an AsyncTask
     * can be executed only once.
     */
    private class AlertOnOffAsyncTask extends AsyncTask<String, Void, String> {
        String grptext = "";
        private Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the request; onPostExecute closes it.
            Apputils.showDialog(getActivity());
            // kept for doInBackground, which may run after the user has left the screen
            context = getActivity();
        }

        @Override
        protected String doInBackground(String... params) {
            // params must be {device id, "on" or "off"}, as the switch listener builds them.
            String did = params[0];
            String status = params[1];
            try {
                String mid = PreferenceManager.getDefaultSharedPreferences(
                        context).getString("managerid", "");
                // replace is literal, so the placeholders "<did>" and "<on,off>" need no escaping;
                // status is the "on" or "off" of the toggle that started this task.
                String url = Apputils.change_device_alert_setting.replace("<did>",did).replace("<on,off>", status);
                // If the call throws, grptext keeps "" and that is passed to onPostExecute.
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
            // Closed before any check of the result, so the dialog goes away on failure too.
            Apputils.dismissDialog();
            // An empty or non-numeric response (e.g. no network) is not a success
            if (result == null) {
                return;
            }
            try {
                // trim lets a reply such as " 1\n" count; "0" or a negative number shows nothing,
                // nor does a screen that has been left.
                if (Integer.parseInt(result.trim()) > 0 && getActivity() != null) {
                    Toast.makeText(getActivity(), "Alert Successfully Saved.", Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
