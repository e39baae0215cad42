/*
 * Loads the device alert settings of the manager whose id is kept in default shared preferences
 * and shows them as a list of collapsible device rows, each holding a nested list of that device's
 * alerts. AlertlistAsyncTask fetches and parses the JSON, then installs an AlertAdapter, which
 * builds one DeviceAlertAdapter per device row. An alert row's save button builds a URL into the
 * shared sendalertsetting_Url field and starts AlertOnOffAsyncTask, which reads that field, so the
 * field must be set before the task runs. A device row's button starts ResetAsyncTask with that
 * device's id. A numeric reply above zero from either task reloads the whole list.
 */
package com.milefen.transtrack.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milefen.transtrack.R;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.model.ModelAdDeviceSettings;
import com.milefen.transtrack.util.Apputils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the screen state shared by the inner adapters and tasks; the inner classes are non-static
 * so they can reach these fields and getActivity().
 */
public class FragmentDeviceAdSetting extends BaseFragment {
    private String TAG = "FragmentDeviceAdSetting";
    private static String status = "";
    private View rootView;
    private RecyclerView rv_categoryList;
    private Button btn_reset_setting;
    /**
     * sendalertsetting_Url is written by an alert row's save click and read by
     * AlertOnOffAsyncTask's background work; did is overwritten on every device row bind and reset
     * click.
     */
    private String sendalertsetting_Url, did;
    /**
     * Starts empty and is filled in onCreateView before the first load, so the load URL carries
     * the stored manager id.
     */
    private String mid = "";
    private String id = "";
    /**
     * Replaced by a fresh list at the start of every parse, while an adapter already on screen
     * keeps its own reference to the older list.
     */
    private ArrayList<ModelAdDeviceSettings> AlertSettings;
    private AlertAdapter alertAdapter;

    /**
     * Stores msg in the fragment arguments under the key "msg".
     */
    public static FragmentDeviceAdSetting newInstance(String msg) {
        FragmentDeviceAdSetting fragment = new FragmentDeviceAdSetting();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentaddevicetsetting, container, false);
        // Must run before the load task starts, because the task's onPostExecute sets the adapter
        // on rv_categoryList.
        initComponent(rootView);

        // we get the manager id using shared preference
        mid = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("managerid", "");

        // The list appears only when this task's onPostExecute installs an adapter; until then the
        // RecyclerView is empty.
        new AlertlistAsyncTask().execute();
        return rootView;
    }

    private void initComponent(View rootView) {
        rv_categoryList = rootView.findViewById(R.id.rv_category);
    }

    /**
     * One row per device, with a header that toggles a panel holding the nested alert list and a
     * reset button.
     */
    public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.CustomViewHolder1> {
        private List<ModelAdDeviceSettings> categoryListA;
        private DeviceAlertAdapter alertAdapter11;
        Animation animFadein, animFadein1;

        private Context mContext;

        public AlertAdapter(FragmentActivity mContext, List<ModelAdDeviceSettings> l1) {
            this.mContext = mContext;
            this.categoryListA = l1;
        }

        @Override
        public CustomViewHolder1 onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_deviceadsetting, null, false);
            CustomViewHolder1 viewHolder = new CustomViewHolder1(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder1 viewHolder1, int i) {

            animFadein = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_in_down);
            animFadein1 = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_out_down);

            // Each bind starts the row collapsed, so a recycled holder never shows another
            // device's expanded panel; as a result, expansion is lost when a row scrolls off and
            // back.
            viewHolder1.linearLayout2.setVisibility(View.GONE);
            viewHolder1.ivimg.setBackgroundResource(R.drawable.down_arror);

            final ModelAdDeviceSettings model = categoryListA.get(i);
            viewHolder1.tv_vehicalno.setText(model.getDname());

            viewHolder1.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isShown is true only when the panel and all its ancestors are visible, which
                    // inside a shown row means the panel is expanded.
                    if (viewHolder1.linearLayout2.isShown()) {
                        viewHolder1.linearLayout2.setVisibility(View.GONE);
                        viewHolder1.ivimg.setBackgroundResource(R.drawable.down_arror);
                    } else {
                        viewHolder1.linearLayout2.setVisibility(View.VISIBLE);
                        viewHolder1.ivimg.setBackgroundResource(R.drawable.up_arrow);

                    }
                }
            });

            // The fragment-wide did keeps only the id of the device bound last, so the id is also
            // passed into the nested adapter, which keeps its own copy for saves.
            did = model.getDid().toString();
            Log.e(TAG, "did: " + did);

            // A new nested adapter is made on every bind and bound to this device's alert list.
            alertAdapter11 = new DeviceAlertAdapter(getActivity(), model.getModelAlertAdSettingArrayList(), did);
            viewHolder1.rv_alert.setLayoutManager(new LinearLayoutManager(getActivity()));
            viewHolder1.rv_alert.setAdapter(alertAdapter11);
            viewHolder1.rv_alert.scrollToPosition(model.getModelAlertAdSettingArrayList().size());

            viewHolder1.btn_default.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // reset the device of this row, not the one bound last
                    did = model.getDid().toString();
                    // The device id travels as the task's first parameter and becomes urls[0] in
                    // doInBackground.
                    new ResetAsyncTask().execute(did);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows instead of failing.
            return (null != categoryListA ? categoryListA.size() : 0);
        }

        public class CustomViewHolder1 extends RecyclerView.ViewHolder {
            private ImageView ivimg;
            private RecyclerView rv_alert;
            private RelativeLayout linearLayout;
            private LinearLayout linearLayout2;
            private TextView tv_vehicalno;
            Button btn_default;

            public CustomViewHolder1(View view) {
                super(view);
                tv_vehicalno = view.findViewById(R.id.tv_vehicalno);
                rv_alert = view.findViewById(R.id.myrecyle);
                linearLayout = view.findViewById(R.id.l1);
                linearLayout2 = view.findViewById(R.id.l2);
                ivimg = view.findViewById(R.id.ivimg);
                btn_default = view.findViewById(R.id.btnSubmit);
            }
        }
    }

    /**
     * Fetches the settings off the main thread and parses them and installs the adapter on the
     * main thread; it is started on first display and again after each successful save or reset.
     */
    private class AlertlistAsyncTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            String grptext = "";
            try {
                // The "<mid>" placeholder is replaced by the manager id. Any failure is only
                // printed, so the task returns an empty string.
                grptext = CustomHttpClient.executeHttpGet(Apputils.managerAdvanceSetting_Url.replace("<mid>", mid));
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

                AlertSettings = new ArrayList<>();
                // An empty or non-JSON reply throws here, which lands in the catch below, so the
                // adapter is not replaced and the screen keeps its previous rows.
                JSONArray jsonArray = new JSONArray(result);
                // The reply must be an array whose first object has a "devicealert" array, each
                // entry holding did, dname and an "alerts" array. getString throws on a missing
                // key, which aborts the whole parse and leaves the list unchanged.
                jsonArray = jsonArray.getJSONObject(0).getJSONArray("devicealert");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                    ModelAdDeviceSettings modelAdDeviceSettings = new ModelAdDeviceSettings();
                    modelAdDeviceSettings.setDid(jsonObject1.getString("did"));
                    modelAdDeviceSettings.setDname(jsonObject1.getString("dname"));
                    // Each alert object must carry Alerttype, displaytype, unit, defalutvalues,
                    // value and settingalertid as strings.
                    ArrayList<ModelAlertAdSetting> inneralertlist = new ArrayList<ModelAlertAdSetting>();
                    JSONArray jsonArray1 = jsonObject1.getJSONArray("alerts");
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                        ModelAlertAdSetting modelAlertAdSetting = new ModelAlertAdSetting();
                        modelAlertAdSetting.setAlerttype(jsonObject2.getString("Alerttype"));
                        Log.e(TAG, "Alert type: " + jsonObject2.getString("Alerttype"));
                        modelAlertAdSetting.setDisplaytype(jsonObject2.getString("displaytype"));
                        modelAlertAdSetting.setUnit(jsonObject2.getString("unit"));
                        modelAlertAdSetting.setDefalutvalues(jsonObject2.getString("defalutvalues"));
                        modelAlertAdSetting.setValues(jsonObject2.getString("value"));
                        modelAlertAdSetting.setSettingalertid(jsonObject2.getString("settingalertid"));
                        inneralertlist.add(modelAlertAdSetting);
                    }
                    modelAdDeviceSettings.setModelAlertAdSettingArrayList(inneralertlist);
                    AlertSettings.add(modelAdDeviceSettings);
                }

                Log.e(TAG, "tooooooooooooo type: " + AlertSettings.toString());

                // Each reload builds a new adapter, so rows lose their expanded state and any
                // unsaved edits.
                alertAdapter = new AlertAdapter(getActivity(), AlertSettings);
                rv_categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
                rv_categoryList.setAdapter(alertAdapter);
                rv_categoryList.scrollToPosition(AlertSettings.size());
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }
        }
    }

    /**
     * Shows one row per alert of a single device; did1 is fixed when the adapter is built, so each
     * save targets the device that owns the list.
     */
    public class DeviceAlertAdapter extends RecyclerView.Adapter<DeviceAlertAdapter.MyViewHolder> {
        private List<ModelAlertAdSetting> categoryList1;
        private Context mContext;
        private String did1;

        public DeviceAlertAdapter(FragmentActivity mContext, List<ModelAlertAdSetting> categorylist, String did1) {
            this.mContext = mContext;
            this.categoryList1 = categorylist;
            this.did1 = did1;

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_alertadsetting, null, false);
            MyViewHolder viewHolder = new MyViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder customViewHolder, final int i) {
            // holds the value sent when this alert is saved
            final String[] alrtvalue = new String[1];
            // The model is read by bound position i, and the save click reads it again by the same
            // i.
            ModelAlertAdSetting model = categoryList1.get(i);
            // set the data in items
            String alerttype = model.getAlerttype().toString();
            String defaultvalue = model.getDefalutvalues().toString();
            String value = model.getValues().toString();
            String unit = model.getUnit().toString();
            String displaytype = model.getDisplaytype().toString();
            customViewHolder.tv_alert_type.setText(alerttype);
            // A displaytype of "select", in any letter case, shows the choice spinner; any other
            // value shows the free-text field.
            if (displaytype.equalsIgnoreCase("select")) {
                customViewHolder.rltv2.setVisibility(View.VISIBLE);
                customViewHolder.rltv1.setVisibility(View.GONE);
                if (unit != null) {
                    customViewHolder.tv_unit.setText(unit);
                }

                ArrayList<String> arrayList = new ArrayList<>();
                // The choices come from defalutvalues split on commas without trimming. For
                // example, "5,10,15" gives three options, while "5, 10" gives "5" and " 10". An
                // empty string still yields one empty option, so the spinner always has an item.
                String[] parts = defaultvalue.split("\\,");
                for (int j = 0; j < parts.length; j++) {
                    Log.e(TAG, "type: " + parts[j]);
                    arrayList.add(parts[j]);
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arrayList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                customViewHolder.spinner_type.setAdapter(dataAdapter);
                dataAdapter.notifyDataSetChanged();
                if (value.equals(null)) {

                } else {
                    // getPosition compares with equals. With options "5","10","15" and a value of
                    // "10", it returns 1 and that option is selected.
                    int spinnerPosition = dataAdapter.getPosition(value);
                    // such a value leaves the first option selected
                    if (spinnerPosition >= 0) {
                        customViewHolder.spinner_type.setSelection(spinnerPosition);
                    }
                }

                // The value to send starts as the option now shown, so saving without touching the
                // spinner sends that option.
                alrtvalue[0] = customViewHolder.spinner_type.getSelectedItem().toString();

            } else {
                customViewHolder.rltv1.setVisibility(View.VISIBLE);
                customViewHolder.rltv2.setVisibility(View.GONE);
                if (value != null) {
                    Log.e(TAG, "Myvalue: " + value);
                    customViewHolder.et_defaultvalue.setText(value);
                }
                if (unit != null) {
                    customViewHolder.tv_unit1.setText(unit);
                }

                // In the text branch, the value to send starts as the field's current text, which
                // was just set to the stored value.
                alrtvalue[0] = customViewHolder.et_defaultvalue.getText().toString();

            }

            // Registered in both branches; when the spinner is hidden it receives no user picks.
            // Each pick replaces the pending value with the chosen option's text.
            customViewHolder.spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    alrtvalue[0] = customViewHolder.spinner_type.getItemAtPosition(position).toString();


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // All three callbacks copy the whole field text. Because afterTextChanged runs last,
            // alrtvalue[0] ends holding the text after the edit.
            customViewHolder.et_defaultvalue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    alrtvalue[0] = customViewHolder.et_defaultvalue.getText().toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    alrtvalue[0] = customViewHolder.et_defaultvalue.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    alrtvalue[0] = customViewHolder.et_defaultvalue.getText().toString();
                }
            });

            customViewHolder.btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The setting id comes from the same list position as the bound row, and did1
                    // comes from the adapter.
                    ModelAlertAdSetting model = categoryList1.get(i);
                    String id = model.getSettingalertid().toString();

                    Log.e(TAG, "did1: " + did1);

                    // Fills the three placeholders of the save URL template. URLEncoder turns
                    // spaces into "+" and escapes reserved characters, so "10 km" is sent as
                    // "10+km". The result is kept in the fragment field that AlertOnOffAsyncTask
                    // reads.
                    sendalertsetting_Url = Apputils.ad_devicelevelsetting_url
                            .replace("<did>", did1)
                            .replace("<settingalertId>", id)
                            .replace("<alertvalue>", URLEncoder.encode(alrtvalue[0]));

                    Log.e(TAG, "saveurls " + sendalertsetting_Url);
                    // Takes no parameters; the URL was stored in sendalertsetting_Url just before
                    // this call.
                    new AlertOnOffAsyncTask().execute();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows.
            return (null != categoryList1 ? categoryList1.size() : 0);
        }

        /**
         * rltv1 groups the text field and tv_unit1, and rltv2 groups the spinner and tv_unit; bind
         * shows exactly one of the two groups.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_alert_type, tv_unit, tv_unit1;
            EditText et_defaultvalue;
            Button btn_save;
            Spinner spinner_type;
            private RelativeLayout rltv1, rltv2;

            public MyViewHolder(View view) {
                super(view);
                tv_alert_type = view.findViewById(R.id.tv_alerttype);
                tv_unit = view.findViewById(R.id.tv_unit);
                tv_unit1 = view.findViewById(R.id.tv_unit1);
                et_defaultvalue = view.findViewById(R.id.et_defaultvalue);
                btn_save = view.findViewById(R.id.btnSubmit);
                rltv1 = view.findViewById(R.id.rltv1);
                rltv2 = view.findViewById(R.id.rltv2);
                spinner_type = view.findViewById(R.id.spinner_type);

            }
        }
    }

    /**
     * Resets one device to its default settings; the device id must be passed to execute.
     */
    private class ResetAsyncTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog shown here is closed in onPostExecute whatever the result.
            Apputils.showDialog(getActivity());
        }

        @Override
        protected String doInBackground(String... urls) {
            String grptext = "";
            try {
                // The "<did>" placeholder is replaced by the id passed to execute. Errors are only
                // printed and give an empty result.
                grptext = CustomHttpClient.executeHttpGet(Apputils.ad_devicelevelReset_url.replace("<did>", urls[0]));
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
            // The dialog is dismissed before the activity check, so it closes even when the screen
            // has been left.
            Apputils.dismissDialog();
            // nothing to show once the screen has been left
            if (getActivity() == null) {
                return;
            }
            int count = 0;
            try {
                // The server answers with a count. A non-numeric response leaves count at 0 and is
                // shown as "already reset"; an empty one, from a failed request, as the network
                // error.
                count = Integer.parseInt(result.trim());
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid response: " + result);
            }
            // For example, a reply of "3\n" trims to 3, so the list reloads and success is shown;
            // a reply of "0" shows the already-reset message.
            if (count > 0) {
                new AlertlistAsyncTask().execute();
                Toast.makeText(getActivity(), "Reset Default Setting Successfully", Toast.LENGTH_SHORT).show();
            } else if (result.trim().length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Already Reset Default Setting", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Sends one alert value using the URL prepared in sendalertsetting_Url by the save click.
     */
    private class AlertOnOffAsyncTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            Apputils.showDialog(getActivity());
        }

        @Override
        protected String doInBackground(String... urls) {
            String grptext = "";
            try {
                // Reads the shared field when the background work runs.
                grptext = CustomHttpClient.executeHttpGet(sendalertsetting_Url);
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
            Apputils.dismissDialog();
            // nothing to show once the screen has been left
            if (getActivity() == null) {
                return;
            }
            // Unlike the reset task, this one does not separate an empty reply from a non-numeric
            // one. For example, "1" reloads the list and reports success, while "", "0" or "error"
            // all report that the alert was not saved.
            int count = 0;
            try {
                count = Integer.parseInt(result.trim());
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid response: " + result);
            }
            if (count > 0) {
                new AlertlistAsyncTask().execute();
                Toast.makeText(getActivity(), "Alert Successfully Saved.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Alert not Saved, Please try again.", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
