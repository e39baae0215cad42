/*
 * Shows the settings screen, with a master alert switch above three tabbed pages, and keeps that
 * switch in step with a per-manager alert flag on the server. On creation it reads the manager id
 * from default shared preferences and checks connectivity. It then starts CheckAlertlistAsyncTask
 * to load the flag and attaches the pager adapter. Toggling the switch stores "on" or "off" in the
 * static status field and starts AlertlistAsyncTask, which builds its request URL from that field
 * and the manager id. Both tasks show the shared progress dialog before running and dismiss it
 * when the reply arrives.
 */
package com.milefen.transtrack.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.milefen.transtrack.R;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.util.Apputils;
import com.milefen.transtrack.util.NetworkCheck;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentSetting extends BaseFragment {
    private View rootView;
    private SectionPagerAdapter sectionPagerAdapter;
    private ViewPager pager;
    private TabLayout tabLayout;
    private Switch s_main;
    /**
     * Static, so every instance of this fragment shares it. The switch listener writes it just
     * before AlertlistAsyncTask starts, and that task reads it on its background thread.
     */
    static String status = "";
    /**
     * Last flag read from the server. It starts as "" and, being static, keeps its previous value
     * across instances when a later reply holds no entries.
     */
    static String manageralert = "";
    private String mid;
    private String TAG = FragmentSetting.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.setting, container, false);
        Apputils.pagepos=2;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Empty when no manager id is stored; that empty value is then substituted into both URLs
        // as it is.
        mid = sharedPreferences.getString("managerid", "");

        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Settings");
        initComponent(rootView);
        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // This only shows a dialog. The load below still starts without a network and then fails
        // inside the task.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            NetworkCheck.onCreateDialog(getContext());
        }
        // Its result is applied on the main thread after this method has returned, so the switch
        // is set only after the view is in place.
        new CheckAlertlistAsyncTask().execute();
        sectionPagerAdapter = new SectionPagerAdapter(getChildFragmentManager());
        pager.setAdapter(sectionPagerAdapter);
        tabLayout.setupWithViewPager(pager);

        s_main.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // The two branches differ only in the status value. Each change of the switch,
                // whether made by the user or by setChecked in CheckAlertlistAsyncTask, sends one
                // request.
                if (b == true) {
                    status = "on";
                    ConnectivityManager connMgr = (ConnectivityManager)
                            getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                        NetworkCheck.onCreateDialog(getContext());
                    }
                    new AlertlistAsyncTask().execute();


                } else {

                    status = "off";
                    ConnectivityManager connMgr = (ConnectivityManager)
                            getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                        NetworkCheck.onCreateDialog(getContext());
                    }
                    new AlertlistAsyncTask().execute();

                }

            }
        });
        return rootView;
    }

    private void initComponent(View rootView) {
        s_main = (Switch) rootView.findViewById(R.id.overspeed_switch);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

    }

    /**
     * Fixed three-page adapter. getCount keeps the pager to positions 0 to 2, so the null returns
     * below are reached only if that count and the switch cases fall out of step.
     */
    @SuppressLint("RestrictedApi")
    public class SectionPagerAdapter extends FragmentPagerAdapter {
        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position

            switch (position) {
                case 0:

                    return "Alert Setting";

                case 1:
                    return "Device Setting";

                case 2:
                    return "DeviceWise Setting";

            }
            return null;
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:

                    return FragmentAlertSetting.newInstance("0");

                case 1:
                    return FragmentDeviceSetting.newInstance("1");

                case 2:
                    return FragmentDeviceWiseAlertSetting.newInstance("2");

            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    private class AlertlistAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Apputils.showDialog(getActivity());

        }

        @Override
        protected String doInBackground(String... strings) {
            String grptext = "";

            try {
                // Replaces the placeholders "<mid>" and "<on,off>" in the URL template with the
                // manager id and the current status, for example "on" after the switch was turned
                // on.
                grptext = CustomHttpClient.executeHttpGet(Apputils.change_manager_alert_setting.replace("<mid>", mid).replace("<on,off>", status));

            } catch (InterruptedException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // On any exception the empty string comes back, which onPostExecute treats as a
            // non-numeric reply.
            return grptext;
        }

        @SuppressLint("RestrictedApi")
        @Override
        protected void onPostExecute(String grptext) {
            super.onPostExecute(grptext);
            Apputils.dismissDialog();

            try {
                // Success is a reply that parses as an integer above zero, for example " 1 " after
                // trimming. Zero, negatives and text show nothing.
                if (Integer.parseInt(grptext.trim()) > 0) {

                    Toast.makeText(getActivity(), "Alert Successfully Saved.", Toast.LENGTH_SHORT).show();

                }
            } catch (NumberFormatException e) {
                // no numeric result, e.g. after a failed request
            }




        }


    }

    private class CheckAlertlistAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Apputils.showDialog(getActivity());

        }

        @Override
        protected String doInBackground(String... strings) {
            String grptext = "";

            try {
                // Only the manager id is substituted here. The reply is read as a JSON array of
                // objects that each carry a manageralert field.
                grptext = CustomHttpClient.executeHttpGet(Apputils.all_Alert_Url.replace("<mid>", mid));

            } catch (InterruptedException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return grptext;
        }

        @SuppressLint("RestrictedApi")
        @Override
        protected void onPostExecute(String grptext) {
            super.onPostExecute(grptext);
            Apputils.dismissDialog();
            try {
                // A reply that is not a JSON array, such as the empty string from a failed
                // request, throws and is silently ignored, so the switch stays as it was.
                JSONArray jarray = new JSONArray(grptext);
                // Each entry overwrites manageralert, so the last object in the array decides the
                // switch. An empty array keeps the previous value.
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject object = jarray.getJSONObject(i);
                    manageralert = object.getString("manageralert");
                }
                // The mapping is inverted: a flag of "false", in any case, turns the switch on,
                // and any other value, including "", turns it off. A change of state here fires
                // the switch listener and so starts AlertlistAsyncTask.
                if (manageralert.equalsIgnoreCase("false")) {



                    s_main.setChecked(true);


                } else {
                    s_main.setChecked(false);

                }

            } catch (Exception e) {
            }
        }
    }
}
