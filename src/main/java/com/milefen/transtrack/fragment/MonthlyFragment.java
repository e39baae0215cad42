/*
 * Shows distance per device from the first day of the current month up to today, for the manager
 * id saved in the default shared preferences. onCreateView reads the id, binds the views and
 * starts the background task. The task builds the Apputils.distance_status URL from that id and
 * the two dates, fetches it with CustomHttpClient, and in onPostExecute turns every key and value
 * pair of the returned JSON objects into one DistanceReportModel row. Those rows go to a
 * DistanceReportAdapter in the RecyclerView.
 */
package com.milefen.transtrack.fragment;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milefen.transtrack.R;
import com.milefen.transtrack.adapter.DistanceReportAdapter;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.model.DistanceReportModel;
import com.milefen.transtrack.util.Apputils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthlyFragment extends Fragment {
    private View view;
    private RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Static, so all instances share it, and each newInstance call overwrites it; the same text
     * also goes into the arguments under "msg".
     */
    static String response;
    static String TAG="WeekFragment";
    DistanceReportAdapter distanceReportAdapter;
    private ArrayList<DistanceReportModel> distanceReportModelArrayList;
    /**
     * Set from preferences in onCreateView before the task starts; an empty default means an empty
     * id goes into the URL.
     */
    private String mid="";

    public MonthlyFragment() {
        // Required empty public constructor
    }

    public static MonthlyFragment newInstance(String text) {
        Log.e(TAG,"text   "+text);
        response=text;
        MonthlyFragment f = new MonthlyFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_today, container, false);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mid=sharedPrefs.getString("managerid", "");

        // Must run before the task starts, because onPreExecute uses progressBar right away.
        initComponent();

        TodayAsyncTask asyncTask = new TodayAsyncTask();
        // The thread pool executor lets this fetch run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return view;
    }

    private void initComponent() {
        recyclerView = view.findViewById(R.id.latest_recycler_view);
        progressBar = view.findViewById(R.id.progressBar);
    }


    private class TodayAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty if the fetch throws; parsing it then fails and the screen ends with an
            // empty list.
            String str = "";

            try {

                Date now = Calendar.getInstance().getTime();

                SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
                // Only the two-digit month is compared, which is enough here because stepping back
                // at most 30 days can never reach the same month of an earlier year.
                SimpleDateFormat curFormatermonth = new SimpleDateFormat("MM");

                String today = curFormater.format(now);
                String month = curFormatermonth.format(now);
               String monthStart = "";

                // walk back day by day to find the first day of the current month
                for (int i=0;i<31;i++) {

                final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                final DateFormat dateFormat2 = new SimpleDateFormat("MM");


                final Calendar cal = Calendar.getInstance();
                // Steps back i days from today and keeps the last date still in this month. On the
                // 10th, i=10 reaches the previous month and breaks, leaving the 1st; on the 31st,
                // i=30 reaches the 1st.
                cal.add(Calendar.DATE, -i);

                String temp = dateFormat.format(cal.getTime());
                String date2 = dateFormat2.format(cal.getTime());

                if(month.trim().equalsIgnoreCase(date2.trim())) {
                    monthStart=temp;
                }else {
                 break;
                }
                }

                // replace is literal, and the values go in without URL encoding.
                String url = Apputils.distance_status.replace("<mid>", mid).replace("<stDate>",monthStart).replace("<endDate>",today);

                Log.e(TAG, "url   " + url);

                str = CustomHttpClient.executeHttpGet(url);

            }  catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            try {
                // A new list on every run, so an adapter from an earlier run keeps its own rows.
                distanceReportModelArrayList = new ArrayList<>();
                distanceReportModelArrayList.clear();

                JSONArray jsonArray=new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject mainJSONObj = jsonArray.getJSONObject(i);

                    // Each key becomes one row: an element {"A":"12","B":"3"} gives rows A with 12
                    // and B with 3, and rows from later array elements are appended after them.
                    for (Iterator<String> iter = mainJSONObj.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        // getString turns a numeric value into its text, so distances sent as
                        // numbers are stored as strings too.
                        String value = mainJSONObj.getString(key);
                        Log.e(TAG,"key  "+key);
                        Log.e(TAG,"value  "+value);
                        DistanceReportModel distanceReportModel=new DistanceReportModel();
                        distanceReportModel.setDevicename(key);
                        distanceReportModel.setDevicekm(value);
                        distanceReportModelArrayList.add(distanceReportModel);
                    }

                    }


            } catch (Exception e) {
                // Rows parsed before the failure stay in the list and are still shown below.
                Log.e(TAG,"Exception: " + e);
            }

            // Runs even after a parse failure; the list is created before parsing starts, so the
            // adapter always gets a non-null list, possibly empty.
            distanceReportAdapter = new DistanceReportAdapter(distanceReportModelArrayList, getActivity());
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(distanceReportAdapter);


        }

    }
}
