/*
 * Loads the manager's alert types from the server into a list of on/off switches and sends each
 * change back. onCreateView reads the manager id from default preferences and starts
 * AlertlistAsyncTask. That task parses the first object's "alertsetting" array into
 * ModelAlertSetting items and builds AlertAdapter. A switch change stores the new status in the
 * row's model and starts AlertOnOffAsyncTask with the alert id and "on" or "off". The mapping is
 * inverted: a stored status of "true" shows the switch unchecked, and a checked switch sends "on"
 * and stores "false".
 */
package com.milefen.transtrack.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milefen.transtrack.R;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.model.ModelAlertSetting;
import com.milefen.transtrack.util.Apputils;
import com.milefen.transtrack.util.NetworkCheck;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAlertSetting extends BaseFragment {
    /**
     * The given text is stored in the arguments under the key "msg".
     */
    public static FragmentAlertSetting newInstance(String text) {
        FragmentAlertSetting f = new FragmentAlertSetting();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);

        return f;
    }

    private View rootView;
    private String TAG = "FragmentAlertSetting";
    /**
     * The manager id is filled in onCreateView before the list task starts, with "" when no
     * preference exists.
     */
    private String mid = "";
    /**
     * Static and shared by every row. It is set on bind and on each toggle; each toggle hands its
     * own value to AlertOnOffAsyncTask.
     */
    private static String status = "";
    private RecyclerView rv_categoryList;
    private ArrayList<ModelAlertSetting> AlertSettings;
    private AlertAdapter alertAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragmentalertsetting, container,
                false);

        initComponent(rootView);

        // Read before the list task is started, because doInBackground substitutes it into the
        // request URL.
        mid = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("managerid", "");

        AlertlistAsyncTask alertlistAsyncTask=new AlertlistAsyncTask();
        alertlistAsyncTask.execute();
        return rootView;
    }

    private void initComponent(View rootView) {
        rv_categoryList = (RecyclerView) rootView
                .findViewById(R.id.rv_category);

    }


    /**
     * Binds each ModelAlertSetting to a row_alertsetting switch labelled with its alert type.
     */
    public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.CustomViewHolder1> {
        private List<ModelAlertSetting> categoryList;
        private Context mContext;

        public AlertAdapter(FragmentActivity mContext, List<ModelAlertSetting> categoryList) {
            this.mContext = mContext;
            this.categoryList = categoryList;
        }

        @Override
        public CustomViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_alertsetting, null);
            CustomViewHolder1 viewHolder = new CustomViewHolder1(view);
            return viewHolder;
        }

        //in above method, the item which will be drawn/shown in list is inflated.
        //in this method, binding the data to the actual view (textviews, imageviews,etc)
        @Override
        public void onBindViewHolder(CustomViewHolder1 holder,final int position) {
            final ModelAlertSetting model = categoryList.get(position);
            String alertstatus=model.getAlertstatus().toString();

            holder.alert_switch.setText(model.getAlerttype());
            // A recycled holder still carries the listener of the row it showed before.
            holder.alert_switch.setOnCheckedChangeListener(null);
            // Inverted mapping: "true" in any letter case leaves the switch unchecked, and every
            // other value checks it.
            if(alertstatus.equalsIgnoreCase("true")){
                status="on";
                holder.alert_switch.setChecked(false);
            }else{
                status="off";
                holder.alert_switch.setChecked(true);

            }


            // Attached only after setChecked, so setting the switch during bind sends no request.
            holder.alert_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Re-reads the model by the position captured at bind time.
                    ModelAlertSetting model = categoryList.get(position);
                    final String alertId=model.getAlertId().toString();
                    // kept in the row's model, so a later bind shows the switch as the user left it
                    model.setAlertstatus(isChecked ? "false" : "true");
                    if (isChecked){
                        status="on";
                        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        // Without a network only the dialog is shown; the request below is still
                        // sent.
                        if( null != netInfo && netInfo.isConnectedOrConnecting()) {

                        } else {
                            NetworkCheck.onCreateDialog(getContext());
                        }
                        // The alert id and the status travel as the task's parameters, read back
                        // as params[0] and params[1].
                        String[] arr=new String[]{alertId, status};
                        AlertOnOffAsyncTask alertOnOffAsyncTask=new AlertOnOffAsyncTask();
                        alertOnOffAsyncTask.execute(arr);

                    }else{
                        status="off";
                        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        if( null != netInfo && netInfo.isConnectedOrConnecting()) {

                        } else {
                            NetworkCheck.onCreateDialog(getContext());
                        }
                        String[] arr=new String[]{alertId, status};
                        AlertOnOffAsyncTask alertOnOffAsyncTask=new AlertOnOffAsyncTask();
                        alertOnOffAsyncTask.execute(arr);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows.
            return (null != categoryList ? categoryList.size() : 0);
        }

        public class CustomViewHolder1 extends RecyclerView.ViewHolder {
            private Switch alert_switch;

            public CustomViewHolder1(View view) {
                super(view);
                alert_switch=(Switch)view.findViewById(R.id.switch1);
            }
        }

    }


    /**
     * Fetches every alert setting for the manager and fills the RecyclerView.
     */
    private class AlertlistAsyncTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            String grptext = "";
            try {
                // The "<mid>" placeholder is replaced by the manager id; any failure leaves the
                // empty reply "".
                grptext = CustomHttpClient.executeHttpGet(Apputils.all_Alert_Url.replace("<mid>", mid));
                Log.e(TAG, "AlertlistAsyncTask response==>" + grptext);

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return grptext;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // A fresh list on each load, so earlier results are never mixed in.
                AlertSettings=new ArrayList<>();
                JSONArray jarray = new JSONArray(result);
                // Only the first array element's "alertsetting" array is read; the reply is
                // expected to look like [{"alertsetting":[...]}], each entry having alertId,
                // Alerttype and alertstatus.
                JSONArray jsonArray = jarray.getJSONObject(0).getJSONArray("alertsetting");
                System.out.println("JArray===>"+jarray);
                int size = jarray.length();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    ModelAlertSetting modelAlertSetting=new ModelAlertSetting();
                    modelAlertSetting.setAlertId(jo.getString("alertId"));
                    modelAlertSetting.setAlerttype(jo.getString("Alerttype"));
                    modelAlertSetting.setAlertstatus(jo.getString("alertstatus"));
                    AlertSettings.add(modelAlertSetting);
                }
                // The adapter is set only after every entry parses. Any exception, such as an
                // empty or malformed reply, is swallowed, and the list stays unset.
                alertAdapter=new AlertAdapter(getActivity(),AlertSettings);
                rv_categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
                rv_categoryList.setAdapter(alertAdapter);
                rv_categoryList.scrollToPosition(AlertSettings.size());
            } catch (Exception e) {

            }

        }

    }

    /**
     * Sends one alert's new on/off state to the server and confirms with a toast.
     */
    private class AlertOnOffAsyncTask extends AsyncTask<String, Void, String> {
        private Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A progress dialog shows for the length of the request and is dismissed in
            // onPostExecute.
            Apputils.showDialog(getActivity());
            // kept for doInBackground, which may run after the user has left the screen
            context = getActivity();
        }

        @Override
        protected String doInBackground(String... params) {
            String grptext = "";
            String alertId = params[0];
            String status = params[1];
            try {
                String mid= "";
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                mid = sharedPref.getString("managerid", "");

                // Three placeholders are filled, e.g. mid "12", alertId "7" and status "on"
                // replace "<mid>", "<alertId>" and "<on,off>".
                grptext = CustomHttpClient.executeHttpGet(Apputils.change_alertList_setting
                        .replace("<mid>",mid)
                        .replace("<alertId>",alertId)
                        .replace("<on,off>",status));

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return grptext;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing, so the dialog closes even when the reply is not a number.
            Apputils.dismissDialog();
            try {
                // Only a positive integer reply shows the toast, and only while the screen is still
                // attached. An empty or non-numeric reply
                // throws NumberFormatException, which is caught, and nothing is shown.
                if (Integer.parseInt(result.trim()) > 0 && getActivity() != null) {
                    Toast.makeText(getActivity(), "Alert Successfully Saved.", Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

    }
}
