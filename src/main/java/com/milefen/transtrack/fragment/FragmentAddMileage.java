/*
 * Lets the user pick a vehicle and a mileage from 0 to 100 and sends both to the server.
 * onCreateView inflates the layout and calls initComponent, which fills the vehicle spinner from
 * the shared Apputils.alldevicelist cache. When that cache is empty, initComponent starts
 * AsyncTaskDevice to download the device list for the stored manager id and refill it. The submit
 * button puts the chosen mileage and device id into Apputils.setMilage_url and runs
 * getDashboardDetailTask, which restarts HomeActivity when the reply reports success. The device
 * spinner's positions index alldevicelist directly, so the adapter and that list must stay the
 * same object.
 */
package com.milefen.transtrack.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.milefen.transtrack.R;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.adapter.CustomAdapter;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.model.ModelClassDeviceNameAll;
import com.milefen.transtrack.model.ModelClassPoiHistory;
import com.milefen.transtrack.util.Apputils;
import com.milefen.transtrack.util.CustomProgressDialog;
import com.milefen.transtrack.util.NetworkCheck;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddMileage extends BaseFragment {
    private Spinner spinpoi, spindevice;
    private Button btnSubmit;
    /**
     * Context taken from HomeActivity.contMain; it is used for the dialogs, toasts, adapters and
     * preferences throughout this fragment.
     */
    private Context contfrggrech;
    private View rootView;
    private CustomProgressDialog pdDetail;
    private ImageView imgAnimation;
    private ProgressBar pb_status;
    protected ListView lvVehiclerpt;
    private List<ModelClassPoiHistory> deviceList = new ArrayList<ModelClassPoiHistory>();
    /**
     * Holds the strings "0" to "100" that back the mileage spinner.
     */
    private List<String> poiList = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_mileage, container,
                false);
        // This must be set before initComponent, because AsyncTaskDevice builds its ProgressDialog
        // from this context when it is constructed.
        contfrggrech = HomeActivity.contMain;
        // Stores this screen's page number (7) in shared static state; FragmentAdvancedSettings
        // writes 2 there.
        Apputils.pagepos = 7;
        initComponent();


        return rootView;
    }

    /**
     * Binds the views, fills both spinners and installs the submit handler that validates the
     * selection and starts the upload.
     */
    private void initComponent() {
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Add Mileage");
        pdDetail = new CustomProgressDialog(contfrggrech);
        btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
        spinpoi = (Spinner) rootView.findViewById(R.id.spinpoi);
        spindevice = (Spinner) rootView.findViewById(R.id.spindevice);
        pb_status = (ProgressBar) rootView.findViewById(R.id.pb_status);
        ConnectivityManager connMgr = (ConnectivityManager) contfrggrech.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no active network only a dialog is shown; setup continues, and any requests made
        // will fail and come back empty.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            NetworkCheck.onCreateDialog(contfrggrech);
        }
        // Downloads devices only when the shared cache is empty, so the list is fetched once and
        // reused on later visits.
        if (Apputils.alldevicelist.size() <= 0) {
            AsyncTaskDevice runnerdevice = new AsyncTaskDevice();
            runnerdevice.execute("");
        } else {
            // The adapter wraps the cached list itself, so a spinner position is also an index
            // into Apputils.alldevicelist.
            CustomAdapter adapter = new CustomAdapter(contfrggrech, R.layout.spinnersimple, Apputils.alldevicelist);
            spindevice.setAdapter(adapter);

        }

        //Populate Spinners
        poiList.clear();
        // The bound is inclusive, giving 101 entries, so spinner position n shows mileage n.
        for (int i = 0; i <= 100; i++)
            poiList.add(String.valueOf(i));
        ArrayAdapter<String> adapterpoi = new ArrayAdapter<String>(contfrggrech, R.layout.spinnersimple, poiList);
        adapterpoi.setDropDownViewResource(R.layout.spinnerwhite);
        spinpoi.setAdapter(adapterpoi);
        // Replaces the calling thread's StrictMode policy with one that allows every operation, so
        // StrictMode flags nothing on it afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mileage = spinpoi.getSelectedItem().toString();
                int did;
                int position = spindevice.getSelectedItemPosition();
                // The position is invalid when the device spinner has no items, for example after
                // a failed device download cleared the cache.
                if (position == AdapterView.INVALID_POSITION) {
                    Toast.makeText(contfrggrech, "Please select vehicle", Toast.LENGTH_SHORT).show();
                    return;
                }
                did = Apputils.alldevicelist.get(position).getDid();
                //Check All Fields
                if (TextUtils.isEmpty(mileage))
                    Toast.makeText(contfrggrech, "Please select mileage", Toast.LENGTH_SHORT).show();
                else if (TextUtils.isEmpty(String.valueOf(did)))
                    Toast.makeText(contfrggrech, "Please select vehicle", Toast.LENGTH_SHORT).show();
                else {
                    // Example: mileage "25" and did 1042 turn <milage> into 25 and <did> into
                    // 1042. Because URLEncoder turns "$" and "\" into percent escapes, replaceAll
                    // inserts the encoded values literally.
                    String parameter = new String(Apputils.setMilage_url);
                    parameter = parameter.replaceAll("<milage>", URLEncoder.encode(mileage));
                    parameter = parameter.replaceAll("<did>", URLEncoder.encode(String.valueOf(did)));
                    System.out.println(parameter);
                    new getDashboardDetailTask().execute(parameter);
                }
            }
        });
    }

    /**
     * Sends the prepared mileage URL off the UI thread, shows loading indicators while it runs,
     * and reacts to the JSON reply.
     */
    public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Any request failure returns "", which the JSONArray parse in onPostExecute rejects,
            // so only the indicators are hidden.
            String grptext = "";
            try {
                String parameter = params[0].toString();
                grptext = CustomHttpClient.executeHttpGet(parameter);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return grptext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imgAnimation = (ImageView) rootView
                    .findViewById(R.id.imgAnimation);
            Animation animation = AnimationUtils
                    .loadAnimation(contfrggrech,
                            R.anim.dashboard_loading);
            imgAnimation.setVisibility(View.VISIBLE);
            imgAnimation.setAnimation(animation);
            // fillAfter keeps the animation's final frame until clearAnimation runs in
            // onPostExecute.
            animation.setFillAfter(true);
            animation.startNow();
            animation.start();
            // Show and Hide Progress bars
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
            imgAnimation.clearAnimation();
            imgAnimation.setVisibility(View.GONE);
            try {
                pdDetail.dismiss();
                pb_status.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The reply must be an array whose first object has a "success" string; any value
                // other than "true" (case ignored) leaves the user on this screen without a
                // message.
                JSONArray JARRAY = new JSONArray(result);
                JSONObject jobj = JARRAY.getJSONObject(0);
                String success = jobj.getString("success");
                if (success.equalsIgnoreCase("true")) {
                    Toast.makeText(contfrggrech, "Mileage set successfully", Toast.LENGTH_SHORT).show();
                    // Opens a fresh HomeActivity and finishes the current one, so Back does not
                    // return to this form.
                    startActivity(new Intent(getActivity(), HomeActivity.class));
                    getActivity().finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the manager's devices, rebuilds Apputils.alldevicelist and rebinds the device
     * spinner; its dialog is created from contfrggrech when the task is constructed.
     */
    private class AsyncTaskDevice extends AsyncTask<String, Void, String> {
        final ProgressDialog progressDialog = new ProgressDialog(
                contfrggrech, R.style.MyTheme);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Getting Devices.");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String grptext = "";
            try {
                SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(contfrggrech);
                // An absent manager id gives "", which is still substituted into the URL.
                String mid = pref.getString("managerid", "");
                String parameter = new String(Apputils.getdevice_name_all);
                parameter = parameter.replaceAll("<mid>", URLEncoder.encode(mid));
                System.out.println(parameter);
                grptext = CustomHttpClient.executeHttpGet(parameter);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays "" after any exception, which sends onPostExecute into its catch branch.
            return grptext;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONArray jarray;
            try {
                jarray = new JSONArray(result);
                System.out.println("JArray===>" + jarray);
                // The cache is cleared only for a non-empty reply, so an empty array leaves it as
                // it was.
                if (jarray.length() > 0) Apputils.alldevicelist.clear();
                for (int i = 0; i < jarray.length(); i++) {
                    ModelClassDeviceNameAll mcdn = new ModelClassDeviceNameAll();
                    JSONObject jo = jarray.getJSONObject(i);
                    // Each element needs "dname" and "did"; a missing key throws, and the catch
                    // below discards every device added so far.
                    String dvname = jo.getString("dname").trim();
                    int dvid = jo.getInt("did");
                    mcdn.setTick(false);
                    mcdn.setDname(dvname);
                    mcdn.setDid(dvid);
                    Apputils.alldevicelist.add(mcdn);
                }
                // Rebinding after the loop keeps spinner positions aligned with the refilled list.
                CustomAdapter adapter = new CustomAdapter(contfrggrech, R.layout.spinnersimple, Apputils.alldevicelist);
                spindevice.setAdapter(adapter);
                progressDialog.dismiss();
            } catch (Exception e) {
                // On any failure the cache is emptied and the spinner gets no adapter, so
                // submitting shows "Please select vehicle".
                Apputils.alldevicelist.clear();
                progressDialog.dismiss();
            }
        }
    }
}
