/*
 * Shows today's distance per device. onCreateView reads the manager id from default shared
 * preferences. It then starts an AsyncTask that fetches the distance_status URL on a worker
 * thread, with today as both start and end date. Back on the main thread, the task turns the JSON
 * reply into DistanceReportModel rows for the RecyclerView. The inner task reads view, mid,
 * recyclerView and progressBar, so onCreateView sets them before starting it.
 */
package com.milefen.transtrack.fragment;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodayFragment extends Fragment {

    static String response;
    ProgressBar progressBar;
    static String TAG = "OrderDetails";
    private View view;
    private ArrayList<DistanceReportModel> distanceReportModelArrayList;
    private RecyclerView recyclerView;
    DistanceReportAdapter distanceReportAdapter;
    private String mid="";

    public TodayFragment() {
    }

    /**
     * Sets the static response, which every instance shares, and the "msg" argument, which the
     * framework restores when it re-creates the fragment.
     */
    public static TodayFragment newInstance(String text) {
        Log.e(TAG,"text   "+text);
        TodayFragment f = new TodayFragment();
        response =text;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_today, container, false);
        // Falls back to an empty string when no "managerid" is stored, and that empty id still
        // goes into the URL.
        mid = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("managerid", "");

        initComponent();

        TodayAsyncTask be = new TodayAsyncTask();
        // The thread pool keeps this fetch from waiting behind other AsyncTasks on the default
        // serial executor.
        be.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return view;
    }

    private void initComponent() {

        recyclerView = (RecyclerView) view.findViewById(R.id.latest_recycler_view);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
    }

    private class TodayAsyncTask extends AsyncTask<String , Void ,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {

            // Stays empty if the request throws, so onPostExecute fails to parse it and shows an
            // empty list.
            String grptext ="";
            try
            {

                Date c = Calendar.getInstance().getTime();
                SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
                // Formatted in the device's default time zone; the one day serves as both start
                // and end, so only today is queried.
                String stDate = curFormater.format(c);
                String url =Apputils.distance_status.replace("<mid>",mid).replace("<stDate>",stDate).replace("<endDate>",stDate);
                Log.e(TAG,"url   "+url);
                grptext = CustomHttpClient.executeHttpGet(url);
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

            progressBar.setVisibility(View.GONE);

            try {
                // Created before parsing so the adapter always gets a non-null list; rows added
                // before a parse failure are kept.
                distanceReportModelArrayList = new ArrayList<DistanceReportModel>();
                distanceReportModelArrayList.clear();
                // Each array element is an object whose keys are device names and whose values are
                // distances, and each key becomes one row: [{"A":"12.5","B":"3"}] yields rows
                // A/12.5 and B/3.
                JSONArray jsonArray = new JSONArray(result);
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject mainJSONObj = jsonArray.getJSONObject(i);
                    Iterator<String> iter=mainJSONObj.keys();
                    String key = "";
                    String value = "";
                    while(iter.hasNext()) {
                        key = iter.next();
                        value = mainJSONObj.getString(key);
                        Log.e(TAG,"key  "+key);
                        Log.e(TAG,"value  "+value);
                        DistanceReportModel distanceReportModel = new DistanceReportModel();
                        distanceReportModel.setDevicename(key);
                        distanceReportModel.setDevicekm(value);
                        distanceReportModelArrayList.add(distanceReportModel);
                    }
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "Exception: " + e);
            }

            // Sits outside the try, so every result replaces the adapter, with an empty list after
            // an error.
            distanceReportAdapter = new DistanceReportAdapter(distanceReportModelArrayList,getActivity() );
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(distanceReportAdapter);

        }
    }


}
