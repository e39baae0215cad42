/*
 * Builds the reports menu. onCreateView inflates nine report rows, shows the fleet summary row and
 * each other row whose exact name is in the shared Apputils.selectedReports list, and wires each
 * row to swap a fragment instance held by HomeActivity into content_frame. When that list is
 * empty, AsyncTaskReport fetches the names for the stored manager id, fills the list and then
 * applies the same visibility rules. AsyncTaskDevice likewise fills Apputils.alldevicelist, but
 * only while it is empty. Both lists are static, so later visits reuse them without a request.
 */
package com.milefen.transtrack.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.milefen.transtrack.R;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.model.ModelClassDeviceNameAll;
import com.milefen.transtrack.util.Apputils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentReportMain extends BaseFragment {

    /**
     * Context of the container the view is inflated into. It is set in onCreateView and used by
     * both tasks to read preferences. Every click handler casts it to FragmentActivity, so it must
     * be an activity context.
     */
    private Context contfrgreport;
    private View rootView;
    private LinearLayout reportlinlaytravel, reportlinlaystoppage, reportlinlayfleetsummary, reportlinlayhistory, reportlinlayspeedmonitor, reportlinlaypoi, reportlinlayinput, reportlinlaytrip, reportlinlaydisttravel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.report_name_item, container, false);
        contfrgreport = container.getContext();

        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Reports");
        Apputils.pagepos = 2;

        reportlinlaytravel = (LinearLayout) rootView.findViewById(R.id.reportlinlaytravel);
        reportlinlaystoppage = (LinearLayout) rootView.findViewById(R.id.reportlinlaystoppage);
        reportlinlayfleetsummary = (LinearLayout) rootView.findViewById(R.id.reportlinlayfleetsummary);
        reportlinlayhistory = (LinearLayout) rootView.findViewById(R.id.reportlinlayhistory);
        reportlinlayspeedmonitor = (LinearLayout) rootView.findViewById(R.id.reportlinlayspeedmonitor);
        reportlinlaypoi = (LinearLayout) rootView.findViewById(R.id.reportlinlaypoi);
        reportlinlayinput = (LinearLayout) rootView.findViewById(R.id.reportlinlayinput);
        reportlinlaytrip = (LinearLayout) rootView.findViewById(R.id.reportlinlaytrip);
        reportlinlaydisttravel = (LinearLayout) rootView.findViewById(R.id.reportlinlaydisttravel);

        System.out.println(Apputils.selectedReports.toString());
        // An empty cache means the names have not been fetched yet, or the last fetch stored none.
        // In that case AsyncTaskReport fetches them and sets the visibility itself when it
        // finishes. The task must be created after contfrgreport is assigned above, because its
        // ProgressDialog is built from that context in a field initializer.
        if (Apputils.selectedReports.size() <= 0) {
            AsyncTaskReport runnerRpt = new AsyncTaskReport();
            runnerRpt.execute("");
        } else {
            // Fleet summary does not depend on the names. Each other check is an exact,
            // case-sensitive String.equals match, so "Trip report" would not reveal the trip row.
            // Rows with no match keep the visibility the layout gives them.
            reportlinlayfleetsummary.setVisibility(View.VISIBLE);
            if (Apputils.selectedReports.contains("Travel Distance By LatLang")) {
                reportlinlaytravel.setVisibility(View.VISIBLE);
            }
            if (Apputils.selectedReports.contains("Stoppage Report")) {
                reportlinlaystoppage.setVisibility(View.VISIBLE);
            }
            if (Apputils.selectedReports.contains("History Report")) {
                reportlinlayhistory.setVisibility(View.VISIBLE);
            }
            if (Apputils.selectedReports.contains("Speed Monitor Report")) {
                reportlinlayspeedmonitor.setVisibility(View.VISIBLE);
            }
            if (Apputils.selectedReports.contains("POI History Report")) {
                reportlinlaypoi.setVisibility(View.VISIBLE);
            }
            if (Apputils.selectedReports.contains("Input History Report")) {
                reportlinlayinput.setVisibility(View.VISIBLE);
            }
            if (Apputils.selectedReports.contains("Trip Report")) {
                reportlinlaytrip.setVisibility(View.VISIBLE);
            }
            if (Apputils.selectedReports.contains("Speedwise Distance Travelled Report")) {
                reportlinlaydisttravel.setVisibility(View.VISIBLE);
            }
        }

        // The devices are fetched only while the shared list is empty. AsyncTaskDevice empties the
        // list again on any parse failure, so a failed fetch is retried on the next visit.
        if (Apputils.alldevicelist.size() <= 0) {
            AsyncTaskDevice runnerdevice = new AsyncTaskDevice();
            runnerdevice.execute("");
        }

        reportlinlayinput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each handler replaces whatever occupies content_frame with a fragment instance
                // held statically by HomeActivity, so every click reuses the same instance. The
                // transaction is not added to the back stack.
                FragmentTransaction ft = ((FragmentActivity) contfrgreport).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, HomeActivity.fragmentinputhistory);
                ft.commit();
            }
        });

        reportlinlaypoi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((FragmentActivity) contfrgreport).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, HomeActivity.fragmentpoihistory);
                ft.commit();
            }
        });

        reportlinlaytravel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((FragmentActivity) contfrgreport).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, HomeActivity.fragmenttravelreport);
                ft.commit();
            }
        });

        reportlinlaystoppage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((FragmentActivity) contfrgreport).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, HomeActivity.fragmentstopagereportnew);
                ft.commit();
            }
        });

        reportlinlaydisttravel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((FragmentActivity) contfrgreport).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, HomeActivity.fragmentspeeddistance);
                ft.commit();
            }
        });

        reportlinlayfleetsummary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((FragmentActivity) contfrgreport).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, HomeActivity.fragmentfleetsummary);
                ft.commit();
            }
        });

        reportlinlayspeedmonitor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((FragmentActivity) contfrgreport).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, HomeActivity.fragmentspeedmonitor);
                ft.commit();
            }
        });

        reportlinlayhistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((FragmentActivity) contfrgreport).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, HomeActivity.fragmenthistory);
                ft.commit();
            }
        });

        return rootView;
    }

    /**
     * Fetches the report names allowed for the stored manager id and applies them to the rows. The
     * request runs off the main thread, and the views are touched only in onPostExecute.
     */
    private class AsyncTaskReport extends AsyncTask<String, Void, String> {
        /**
         * Built when the task object is created, so contfrgreport must already be set. It is shown
         * in onPreExecute and dismissed on both the success and error paths of onPostExecute.
         */
        final ProgressDialog progressDialog = new ProgressDialog(contfrgreport, R.style.MyTheme);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("Getting Reports.");
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... urls) {

            String responseText = "";
           {
               try
               {
                    // An absent "managerid" preference gives "", which leaves the template with an
                    // empty id.
                    String mid = PreferenceManager.getDefaultSharedPreferences(contfrgreport).getString("managerid", "");
                    String urlParameters = new String(Apputils.report_name);
                    // replaceAll treats '$' and '\' in the replacement as special. URL-encoding
                    // turns them into %24 and %5C, so the id goes in literally; for example, "12
                    // A" becomes "12+A".
                    urlParameters = urlParameters.replaceAll("<mid>", URLEncoder.encode(mid));
                    System.out.println(urlParameters);

                    // Any exception is printed and swallowed, so the method returns "" on failure.
                    // onPostExecute then fails to parse that and ends in its catch.
                    responseText = CustomHttpClient.executeHttpGet(urlParameters);

                   System.out.println(responseText);
               } catch (InterruptedException e) {
                    e.printStackTrace();

               } catch (Exception e) {
                    e.printStackTrace();

               }

           }

            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Expects an array of objects, each with a "reportname" string. For example,
                // [{"reportname":" Stoppage Report "},{"reportname":"Trip Report"}] stores
                // "Stoppage Report" and "Trip Report" after trimming, which reveals the stoppage
                // and trip rows.
                JSONArray jarray = new JSONArray(result);
                System.out.println("JArray===>" + jarray);
                // The cache is cleared only for a non-empty array, so "[]" keeps whatever was
                // stored. If a later element lacks "reportname", getString throws after the clear.
                // That leaves only the names read so far and skips the visibility updates below.
                // Because the list is then non-empty, the next visit uses those names without
                // fetching.
                if (jarray.length() > 0) {
                    Apputils.selectedReports.clear();
                }

                for (int i = 0; i < jarray.length(); i++) {

                    String rptname = jarray.getJSONObject(i).getString("reportname").trim();

                    // A duplicate name is added twice; contains() is unaffected.
                    Apputils.selectedReports.add(rptname);
                }
                System.out.println(Apputils.selectedReports.toString());
                // Dismissed before the rows change. On the error path, the catch below dismisses
                // it instead.
                progressDialog.dismiss();

                reportlinlayfleetsummary.setVisibility(View.VISIBLE);
                if (Apputils.selectedReports.contains("Travel Distance By LatLang")) {
                    reportlinlaytravel.setVisibility(View.VISIBLE);
                }
                if (Apputils.selectedReports.contains("Stoppage Report")) {
                    reportlinlaystoppage.setVisibility(View.VISIBLE);
                }
                if (Apputils.selectedReports.contains("History Report")) {
                    reportlinlayhistory.setVisibility(View.VISIBLE);
                }
                if (Apputils.selectedReports.contains("Speed Monitor Report")) {
                    reportlinlayspeedmonitor.setVisibility(View.VISIBLE);
                }
                if (Apputils.selectedReports.contains("POI History Report")) {
                    reportlinlaypoi.setVisibility(View.VISIBLE);
                }
                if (Apputils.selectedReports.contains("Input History Report")) {
                    reportlinlayinput.setVisibility(View.VISIBLE);
                }
                if (Apputils.selectedReports.contains("Trip Report")) {
                    reportlinlaytrip.setVisibility(View.VISIBLE);
                }
                if (Apputils.selectedReports.contains("Speedwise Distance Travelled Report")) {
                    reportlinlaydisttravel.setVisibility(View.VISIBLE);
                }


            } catch (Exception e) {
                // an unparsable or empty response must not leave the dialog open
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Loads every device for the manager id into the static Apputils.alldevicelist. It shows no
     * dialog and changes no views.
     */
    private class AsyncTaskDevice extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            String responseText = "";
           {
               try {
                    String mid = PreferenceManager.getDefaultSharedPreferences(contfrgreport).getString("managerid", "");

                    // Same placeholder substitution and URL-encoding as AsyncTaskReport, applied
                    // to the device-list template.
                    String urlParameters = new String(Apputils.getdevice_name_all);
                    urlParameters = urlParameters.replaceAll("<mid>", URLEncoder.encode(mid));
                    System.out.println(urlParameters);

                    // A failed request is printed and leaves "", which onPostExecute cannot parse.
                    responseText = CustomHttpClient.executeHttpGet(urlParameters);
               } catch (InterruptedException e) {
                    e.printStackTrace();
               } catch (Exception e) {
                    e.printStackTrace();
               }

           }

            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONArray jarray = new JSONArray(result);
                System.out.println("JArray===>" + jarray);
                // As with the report names, "[]" leaves the existing list untouched.
                if (jarray.length() > 0) {
                    Apputils.alldevicelist.clear();
                }
                for (int i = 0; i < jarray.length(); i++) {
                    // Each element needs a "dname" string and a "did" integer, and entries start
                    // unticked. For example, {"dname":" Van 3 ","did":17} becomes name "Van 3", id
                    // 17, tick false.
                    ModelClassDeviceNameAll mcdn = new ModelClassDeviceNameAll();
                    JSONObject jo = jarray.getJSONObject(i);

                    String dvname = jo.getString("dname").trim();
                    int dvid = jo.getInt("did");

                    mcdn.setTick(false);
                    mcdn.setDname(dvname);
                    mcdn.setDid(dvid);

                    Apputils.alldevicelist.add(mcdn);
                }
            } catch (Exception e) {
                // Any parse error, including the "" from a failed request, empties the whole list.
                // That also drops entries added before the bad element, and it keeps the size
                // check in onCreateView true so the next visit fetches again.
                Apputils.alldevicelist.clear();
            }
        }

    }
}
