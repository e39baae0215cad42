/*
 * Shows the manager's vehicle counts by status and a count of locally stored alerts. onCreateView
 * binds the views, then warns when offline but still starts up to three background GETs. The first
 * fills the running, stop, ideal, dead and total fields; the second fills
 * Apputils.selectedReports, but only while that list is empty; the third fills
 * Apputils.smsmsglist. The request URLs are built from Apputils templates with the "managerid"
 * preference put in place of <mid>. Tapping a count swaps content_frame to a fragment held
 * statically in HomeActivity, unless that count is still the text "0".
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.milefen.transtrack.CircleLayout;
import com.milefen.transtrack.R;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.model.ModelClassSMSMsgList;
import com.milefen.transtrack.sqlite.GcmMessageDataSource;
import com.milefen.transtrack.util.Apputils;
import com.milefen.transtrack.util.NetworkCheck;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDashboard extends BaseFragment{

    private View rootView;
    GcmMessageDataSource gcmMessageDataSource;
    /**
     * Taken from HomeActivity.contMain and used for preferences and toasts. It is also cast to
     * FragmentActivity for the fragment transactions.
     */
    private Context contfrggrech;
    private CircleLayout mCircleLayout;
    private ImageView ivCircle;
    private TextView txtRunning,txtIdle,txtTotal,txtInactive,txtStop,tv_alert;
    /**
     * Counts are kept as the strings the server returns. The click handlers compare them with "0"
     * as text.
     */
    private String running = "0";
    private String stop = "0";
    private String ideal = "0";
    private String dead = "0";
    private String total = "0";
    /**
     * Loaded before the status task starts because that task's onPreExecute applies it.
     */
    private Animation anim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard, container, false);
        contfrggrech = HomeActivity.contMain;

        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Dashboard");
        Apputils.pagepos = 1;

        mCircleLayout = (CircleLayout) rootView.findViewById(R.id.cl_container);
        ivCircle = (ImageView) rootView.findViewById(R.id.imgCircle);
        txtTotal = (TextView) rootView.findViewById(R.id.txtTotal);
        txtRunning = (TextView) rootView.findViewById(R.id.txtRunning);
        txtIdle = (TextView) rootView.findViewById(R.id.txtIdle);
        txtInactive = (TextView) rootView.findViewById(R.id.txtInactive);
        txtStop = (TextView) rootView.findViewById(R.id.txtStop);
        tv_alert = (TextView) rootView.findViewById(R.id.tv_alert);
        gcmMessageDataSource = new GcmMessageDataSource(getActivity());
        // The source is opened for the single getAlert query, whose list size becomes the alert
        // badge text, and closed right after.
        gcmMessageDataSource.open();

        String alert = String.valueOf(gcmMessageDataSource.getAlert("1000").size());
        gcmMessageDataSource.close();

        tv_alert.setText(alert);
        tv_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the content with the shared static fragment instance. The back-stack
                // entry is named by that fragment's toString().
                final FragmentTransaction ft = ((FragmentActivity)contfrggrech).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, HomeActivity.fragmentAlert);
                ft.addToBackStack(String.valueOf(HomeActivity.fragmentAlert));
                ft.commit();
            }
        });

        ConnectivityManager cm = (ConnectivityManager) contfrggrech.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // The online branch is empty: when offline, only the dialog is shown and the requests
        // below are still started.
        if (netInfo != null && netInfo.isConnectedOrConnecting()){
        } else {
            NetworkCheck.onCreateDialog(contfrggrech);
        }

        // execute() runs onPreExecute synchronously on this thread, so anim must already be loaded
        // here.
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dashboard_loading);
        AsyncTaskRunner runner = new AsyncTaskRunner();
        runner.execute("");

        System.out.println(Apputils.selectedReports.toString());
        // selectedReports is static, so report names are fetched only while it is empty, and stay
        // across later dashboard visits.
        if(Apputils.selectedReports.size()<=0)
        {
            AsyncTaskReport runnerRpt = new AsyncTaskReport();
            runnerRpt.execute("");
        }

        AsyncTaskSMS runnersms = new AsyncTaskSMS();
        runnersms.execute("");

        txtTotal.setOnClickListener(new  View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Also blocks taps while the status request is running, since doInBackground
                // resets every count to "0" first.
                if(total.equals("0"))
                {
                    Toast.makeText(contfrggrech, "NO data available.", Toast.LENGTH_SHORT).show();
                    return;
                }
                final FragmentTransaction ft = ((FragmentActivity)contfrggrech).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, HomeActivity.fragmenttotal);
                ft.addToBackStack(String.valueOf(HomeActivity.fragmenttotal));
                ft.commit();
            }
        });

        txtRunning.setOnClickListener(new  View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(running.equals("0"))
                {
                    Toast.makeText(contfrggrech, "NO data available.", Toast.LENGTH_SHORT).show();
                    return;
                }
                final FragmentTransaction ft = ((FragmentActivity)contfrggrech).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, HomeActivity.fragmentrunning);
                ft.addToBackStack(String.valueOf(HomeActivity.fragmentrunning));
                ft.commit();
            }
        });

        txtIdle.setOnClickListener(new  View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(ideal.equals("0"))
                {
                    Toast.makeText(contfrggrech, "NO data available.", Toast.LENGTH_SHORT).show();
                    return;
                }
                final FragmentTransaction ft = ((FragmentActivity)contfrggrech).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, HomeActivity.fragmentidel);
                ft.addToBackStack(String.valueOf(HomeActivity.fragmentidel));
                ft.commit();
            }
        });

        txtInactive.setOnClickListener(new  View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(dead.equals("0"))
                {
                    Toast.makeText(contfrggrech, "NO data available.", Toast.LENGTH_SHORT).show();
                    return;
                }
                final FragmentTransaction ft = ((FragmentActivity)contfrggrech).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, HomeActivity.fragmentinactive);
                ft.addToBackStack(String.valueOf(HomeActivity.fragmentinactive));
                ft.commit();
            }
        });

        txtStop.setOnClickListener(new  View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if(stop.equals("0"))
                {
                    Toast.makeText(contfrggrech, "NO data available.", Toast.LENGTH_SHORT).show();
                    return;
                }
                final FragmentTransaction ft = ((FragmentActivity)contfrggrech).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, HomeActivity.fragmentstop);
                ft.addToBackStack(String.valueOf(HomeActivity.fragmentstop));
                ft.commit();
            }
        });

        return rootView;
    }



    /**
     * Fetches the status counts while animating ivCircle, then writes them into the five count
     * views.
     */
    private class AsyncTaskRunner extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The animation starts on the UI thread here and is cleared at the start of
            // onPostExecute, whatever the outcome.
            ivCircle.setAnimation(anim);
            anim.setFillAfter(true);
            anim.startNow();
        }

        @Override
        protected String doInBackground(String... params)
        {

            // Stays "" if the request throws, which onPostExecute reports as a connection failure.
            String grptext = "";
            running = "0";
            stop = "0";
            ideal = "0";
            dead = "0";
            total = "0";

            try
            {
                String mid = PreferenceManager.getDefaultSharedPreferences(contfrggrech).getString("managerid", "");
                String parameter = new String(Apputils.vehiclelist_status);
                // The id is encoded first, so the replacement holds no '$' or '\' that replaceAll
                // would treat as group syntax.
                parameter = parameter.replaceAll("<mid>", URLEncoder.encode(mid));
                System.out.println(parameter);
                grptext = CustomHttpClient.executeHttpGet(parameter);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return grptext;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            ivCircle.clearAnimation();
            try
            {

                // Each array element overwrites all five counts, so the last one wins. With
                // elements running "3" then "5", "5" is shown. If "" or other non-JSON text fails
                // to parse, the empty catch leaves the "0" values set in doInBackground.
                JSONArray jarray = new JSONArray(result);
                System.out.println("JArray===>"+jarray);
                for (int i = 0; i < jarray.length(); i++)
                {
                    JSONObject jo = jarray.getJSONObject(i);

                    running = jo.getString("running");
                    stop = jo.getString("stop");
                    ideal = jo.getString("ideal");
                    dead = jo.getString("dead");
                    total = jo.getString("total");

                    System.out.println("Moving Cars: "+ running);
                    System.out.println("Stopped Cars: "+ stop);
                    System.out.println("Idle Cars: "+ ideal);
                    System.out.println("Dead Cars: "+ dead);
                    System.out.println("total Cars: "+ total);

                }
            }
            catch (Exception e)
            {

            }
            // Only an empty result gives the toast. A non-empty body that is not JSON just shows
            // zeros.
            if(result.equalsIgnoreCase(""))
            {
                Toast.makeText(contfrggrech, "Sorry Unable to connect", Toast.LENGTH_LONG).show();
            }

            // Each label is the count, a line break, then the status word, for example
            // "4\nRunning".
            txtRunning.setText(running + "\nRunning");
            txtStop.setText(stop +"\nStop");
            txtIdle.setText(ideal +"\nIdle");
            txtInactive.setText(dead + "\nInActive");
            txtTotal.setText(total + "\nTotal");

            System.out.println("onPostExecute============");
        }
    }

    /**
     * Loads the names of reports available to the manager into the static
     * Apputils.selectedReports.
     */
    private class AsyncTaskReport extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            String grptext = "";
            try
            {
                String mid = PreferenceManager.getDefaultSharedPreferences(contfrggrech).getString("managerid", "");
                String parameter = new String(Apputils.report_name);
                parameter = parameter.replaceAll("<mid>", URLEncoder.encode(mid));
                System.out.println(parameter);
                grptext = CustomHttpClient.executeHttpGet(parameter);
                System.out.println(grptext);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return grptext;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                JSONArray jarray = new JSONArray(result);
                System.out.println("JArray===>"+jarray);
                // The list is cleared only when the new array has entries. An empty array or a
                // parse failure keeps the old names. A missing "reportname" part way through
                // leaves the names read so far.
                if(jarray.length()>0)
                {
                    Apputils.selectedReports.clear();
                }
                for (int i = 0; i < jarray.length(); i++)
                {
                    JSONObject jo = jarray.getJSONObject(i);
                    // Names are trimmed before they are stored.
                    String rptname = jo.getString("reportname").trim();
                    Apputils.selectedReports.add(rptname);
                }
                System.out.println(Apputils.selectedReports.toString());
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * Loads SMS command entries into the static Apputils.smsmsglist, one ModelClassSMSMsgList per
     * array element.
     */
    private class AsyncTaskSMS extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            String grptext = "";
            try
            {
                String mid = PreferenceManager.getDefaultSharedPreferences(contfrggrech).getString("managerid", "");
                String parameter = new String(Apputils.smsmsg_list);
                parameter = parameter.replaceAll("<mid>", URLEncoder.encode(mid));
                System.out.println(parameter);
                grptext = CustomHttpClient.executeHttpGet(parameter);
                System.out.println(grptext);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return grptext;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                // Cleared before parsing and again in the catch, so the list ends holding every
                // entry or none. If the second element lacks "simno", getString throws and the
                // list is left empty.
                Apputils.smsmsglist.clear();
                JSONArray jarray = new JSONArray(result);
                System.out.println("JArray===>"+jarray);
                for (int i = 0; i < jarray.length(); i++)
                {
                    JSONObject jo = jarray.getJSONObject(i);
                    ModelClassSMSMsgList mcs = new ModelClassSMSMsgList();

                    // All five keys are required and each value is trimmed.
                    String scommandname = jo.getString("commandname").trim();
                    String sdevicename = jo.getString("devicename").trim();
                    String ssmscommand = jo.getString("smscommand").trim();
                    String ssimno = jo.getString("simno").trim();
                    String sdid = jo.getString("did").trim();

                    mcs.setCommandname(scommandname);
                    mcs.setDevicename(sdevicename);
                    mcs.setSmscommand(ssmscommand);
                    mcs.setSimno(ssimno);
                    mcs.setDid(sdid);

                    Apputils.smsmsglist.add(mcs);
                }
                System.out.println(Apputils.selectedReports.toString());
            }
            catch (Exception e)
            {
                Apputils.smsmsglist.clear();
            }
        }
    }

}
