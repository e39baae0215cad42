/*
 * Shows a manager's alert settings in a list, saves one setting at a time to the server, and
 * resets all of them to their defaults, refreshing the list after each change that succeeds.
 * onCreateView reads the manager id from default shared preferences and starts AlertlistAsyncTask,
 * which parses the JSON reply into ModelAlertAdSetting objects and sets a new AlertAdapter on the
 * RecyclerView. A row's save button builds a URL into the shared sendalertsetting_Url field before
 * starting AlertOnOffAsyncTask, which reads that field in the background. The reset button starts
 * ResetAsyncTask. Both write tasks read the server's reply as a count and reload the list only
 * when it is positive.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milefen.transtrack.R;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.util.Apputils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All three background tasks read the manager id held here, so it must be loaded before any of
 * them runs.
 */
public class FragmentManagerAdSetting extends BaseFragment {
    private String TAG = FragmentManagerAdSetting.class.getSimpleName();
    private View rootView;
    private RecyclerView rv_categoryList;
    /**
     * mid holds the manager id substituted for <mid> in every request URL, and stays empty when no
     * "managerid" preference is stored.
     */
    private String mid = "", id = "";
    private AlertAdapter alertAdapter;
    /**
     * Written by a row's save click and read by AlertOnOffAsyncTask.doInBackground, so it must be
     * set before that task is executed.
     */
    private String sendalertsetting_Url;
    private Button btn_reset_setting;
    /**
     * Rebuilt from scratch on every load, so the adapter always shows the latest server reply
     * rather than edits made in place.
     */
    private ArrayList<ModelAlertAdSetting> AlertSettings;
    private static String status = "";

    public FragmentManagerAdSetting() {
    }

    /**
     * Puts the given text in the arguments bundle under the key "msg".
     */
    public static FragmentManagerAdSetting newInstance(String text) {
        FragmentManagerAdSetting f = new FragmentManagerAdSetting();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentadmanalertsetting, container, false);
        // initComponent must run before addComponent, which attaches the click listener to the
        // button that initComponent looks up.
        initComponent(rootView);
        addComponent();

        // Read before the list task starts, because that task substitutes it into the request URL.
        mid = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("managerid", "");
        new AlertlistAsyncTask().execute();
        return rootView;
    }

    /**
     * Looks up the settings list and the reset button, which addComponent needs.
     */
    private void initComponent(View rootView) {
        rv_categoryList = (RecyclerView) rootView.findViewById(R.id.rv_category);
        btn_reset_setting = (Button) rootView.findViewById(R.id.btnSubmit);
    }

    private void addComponent() {
        btn_reset_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ResetAsyncTask().execute();
            }
        });
    }

    /**
     * Binds each setting to a row that shows either a spinner or a text field, depending on the
     * setting's display type, plus a save button that sends that row's current value.
     */
    public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.CustomViewHolder1> {

        private List<ModelAlertAdSetting> categoryList;
        private Context mContext;

        public AlertAdapter(FragmentActivity context, List<ModelAlertAdSetting> categoryList) {
            this.categoryList = categoryList;
            this.mContext = context;
        }

        @Override
        public CustomViewHolder1 onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_alertadsetting, null, false);
            CustomViewHolder1 viewHolder = new CustomViewHolder1(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder1 holder, int i) {
            // A one-element array so the anonymous listeners below can update the value that the
            // save click sends.
            final String[] alrtvalue = new String[1];

            ModelAlertAdSetting model = categoryList.get(i);
            String alerttype = model.getAlerttype().toString();
            Log.e(TAG, "alerttype: " + alerttype);
            String defaultvalue = model.getDefalutvalues().toString();
            String value = model.getValues().toString();
            String unit = model.getUnit().toString();
            String displaytype = model.getDisplaytype().toString();


            holder.tv_alert_type.setText(alerttype);
            // Rows whose display type is "select", compared without regard to case, show a spinner
            // in rltv2. Every other type shows the free-text field in rltv1.
            if (displaytype.equalsIgnoreCase("select")) {
                holder.rltv2.setVisibility(View.VISIBLE);
                holder.rltv1.setVisibility(View.GONE);
                if (unit != null) {
                    holder.tv_unit.setText(unit);
                }

                ArrayList<String> arrayList = new ArrayList<String>();
                // The options come from the comma-separated default values. For example, "5,10,15"
                // gives the options 5, 10 and 15, and split drops any empty strings at the end.
                String[] arrSplit = defaultvalue.split("\\,");
                for (int i1 = 0; i1 < arrSplit.length; i1++) {
                    Log.e(TAG, "type: " + arrSplit[i1]);
                    arrayList.add(arrSplit[i1]);
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, arrayList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.spinner_type.setAdapter(dataAdapter);
                dataAdapter.notifyDataSetChanged();

                if (!value.equals(null)) {
                    // For the options 5, 10 and 15, a stored value of "10" gives position 1.
                    int spinnerPosition = dataAdapter.getPosition(value);
                    // a stored value that is not among the options leaves the first one selected
                    if (spinnerPosition >= 0) {
                        holder.spinner_type.setSelection(spinnerPosition);
                    }
                }
                // Takes the selection as it stands after binding, so pressing save without
                // touching the spinner sends the stored or first option.
                alrtvalue[0] = holder.spinner_type.getSelectedItem().toString();

            } else {
                holder.rltv1.setVisibility(View.VISIBLE);
                holder.rltv2.setVisibility(View.GONE);

                if (value != null) {
                    holder.et_defaultvalue.setText(value);
                }
                if (unit != null) {
                    holder.tv_unit1.setText(unit);
                }

                // Starts from the text just set, so pressing save without editing sends the stored
                // value.
                alrtvalue[0] = holder.et_defaultvalue.getText().toString();

            }

            // Keeps the value to be sent in step with the user's choice after binding.
            holder.spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    alrtvalue[0] = holder.spinner_type.getItemAtPosition(position).toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Each callback reads the whole field again, so the value to send is the current text
            // whichever callback fires last.
            holder.et_defaultvalue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    alrtvalue[0] = holder.et_defaultvalue.getText().toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    alrtvalue[0] = holder.et_defaultvalue.getText().toString();

                }

                @Override
                public void afterTextChanged(Editable s) {
                    alrtvalue[0] = holder.et_defaultvalue.getText().toString();
                }
            });

            holder.btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time to find the setting id for this row.
                    ModelAlertAdSetting model = categoryList.get(i);
                    String id = model.getSettingalertid().toString();
                    // Fills the three placeholders. The value is URL-encoded so that spaces and
                    // symbols survive in the query string.
                    sendalertsetting_Url = Apputils.ad_managerlevelsettung_url.replace("<mid>", mid)
                            .replace("<settingalertId>", id)
                            .replace("<alertvalue>", URLEncoder.encode(alrtvalue[0]));

                    Log.e(TAG, "sendalertsetting_Url " + sendalertsetting_Url);

                    new AlertOnOffAsyncTask().execute();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Returns zero when no list has been loaded.
            return (categoryList != null ? categoryList.size() : 0);
        }

        /**
         * Holds the views of one row. The layout contains both the spinner group and the text
         * group, and binding hides one of them.
         */
        public class CustomViewHolder1 extends RecyclerView.ViewHolder {
            private TextView tv_alert_type, tv_unit, tv_unit1;
            private EditText et_defaultvalue;
            private Spinner spinner_type;
            private Button btn_save;
            private RelativeLayout rltv1, rltv2;

            public CustomViewHolder1(View view) {
                super(view);

                tv_alert_type = (TextView) view.findViewById(R.id.tv_alerttype);
                tv_unit = (TextView) view.findViewById(R.id.tv_unit);
                tv_unit1 = (TextView) view.findViewById(R.id.tv_unit1);
                et_defaultvalue = (EditText) view.findViewById(R.id.et_defaultvalue);
                btn_save = (Button) view.findViewById(R.id.btnSubmit);
                rltv1 = (RelativeLayout) view.findViewById(R.id.rltv1);
                rltv2 = (RelativeLayout) view.findViewById(R.id.rltv2);
                spinner_type = view.findViewById(R.id.spinner_type);

            }
        }

    }

    /**
     * Fetches the manager's settings and replaces the list's adapter. After a successful save or
     * reset it runs again to show the server's new state.
     */
    private class AlertlistAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens the progress dialog before the request, and onPostExecute dismisses it.
            Apputils.showDialog(getActivity());
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays empty if the request throws, because the assignment below never completes.
            String grptext = "";
            try {
                grptext = CustomHttpClient.executeHttpGet(Apputils.managerAdvanceSetting_Url.replace("<mid>", mid));
                Log.e(TAG, "AlertlistAsyncTask response==>" + Apputils.managerAdvanceSetting_Url.replace("<mid>", mid));
            } catch (InterruptedException e) {
                grptext = "";
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return grptext;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Apputils.dismissDialog();
            try {
                AlertSettings = new ArrayList<>();
                // The reply must be a JSON array whose first object holds the "maangeralert"
                // array. An empty or malformed reply throws here and is only logged, so the list
                // that is already shown stays unchanged.
                JSONArray jsonArray = new JSONArray(response).getJSONObject(0).getJSONArray("maangeralert");
                Log.e(TAG, "jsonArray: " + jsonArray);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Every field is read as a string, and a missing key throws, so the rest of
                    // the reply is skipped and the adapter is not replaced.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ModelAlertAdSetting modelAlertAdSetting = new ModelAlertAdSetting();
                    modelAlertAdSetting.setAlerttype(jsonObject.getString("Alerttype"));
                    Log.e(TAG, "Alert type: " + jsonObject.getString("Alerttype"));
                    modelAlertAdSetting.setDisplaytype(jsonObject.getString("displaytype"));
                    modelAlertAdSetting.setUnit(jsonObject.getString("unit"));
                    modelAlertAdSetting.setDefalutvalues(jsonObject.getString("defalutvalues"));
                    modelAlertAdSetting.setValues(jsonObject.getString("value"));
                    modelAlertAdSetting.setSettingalertid(jsonObject.getString("settingalertid"));
                    AlertSettings.add(modelAlertAdSetting);
                }

                // A new adapter and layout manager are set on each load rather than updating the
                // old adapter.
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
     * Asks the server to restore this manager's default settings and reports the outcome from the
     * count it returns.
     */
    private class ResetAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Apputils.showDialog(getActivity());
        }

        @Override
        protected String doInBackground(String... strings) {
            String grptext = "";
            try {
                // On any exception, grptext keeps its empty starting value, which onPostExecute
                // treats as a network error.
                grptext = CustomHttpClient.executeHttpGet(Apputils.ad_managerlevelReset_url.replace("<mid>", mid));
            } catch (InterruptedException e) {
                grptext = "";
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return grptext;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Apputils.dismissDialog();
            // nothing to show once the screen has been left
            if (getActivity() == null) {
                return;
            }
            // a failed request yields an empty or non-numeric response
            int count;
            try {
                // A reply of " 2 " trims to 2 and triggers a reload, while "abc" falls back to 0
                // and reports an existing reset.
                count = Integer.parseInt(response.trim());
            } catch (NumberFormatException e) {
                count = 0;
            }
            // A positive count means the server reset something, and the list is reloaded. Zero
            // skips the reload and shows the "Already Reset" message. A failed request, with its
            // empty response, shows the network error instead.
            if (count > 0) {
                new AlertlistAsyncTask().execute();
                Toast.makeText(getActivity(), "Reset Default Setting Successfully", Toast.LENGTH_SHORT).show();
            } else if (response.trim().length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(getActivity(), "Already Reset Default Setting", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the single setting whose URL a row's save click stored in sendalertsetting_Url.
     */
    private class AlertOnOffAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Apputils.showDialog(getActivity());
        }

        @Override
        protected String doInBackground(String... strings) {
            String grptext = "";
            try {
                // Reads the shared field, so the URL used is the one from the most recent save
                // click.
                grptext = CustomHttpClient.executeHttpGet(sendalertsetting_Url);
            } catch (InterruptedException e) {
                grptext = "";
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return grptext;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Apputils.dismissDialog();
            // nothing to show once the screen has been left
            if (getActivity() == null) {
                return;
            }
            // a failed request yields an empty or non-numeric response
            int count;
            try {
                count = Integer.parseInt(response.trim());
            } catch (NumberFormatException e) {
                count = 0;
            }
            // A reply of "1" reloads the list to show the saved value. A zero, an empty reply or
            // text that is not a number all show the "not saved" message.
            if (count > 0) {
                new AlertlistAsyncTask().execute();
                Toast.makeText(getActivity(), "Alert Successfully Saved.", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(getActivity(), "Alert not Saved, Please try again.", Toast.LENGTH_SHORT).show();
            }


        }
    }

}
