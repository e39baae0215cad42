/*
 * One class serves five reports, told apart by the name in its arguments: template picks the
 * request URL and row turns each reply object into that report's lines. Show checks the spinner
 * position and starts getReportTask with the did and the from and to dates. The task fills the
 * placeholders, fetches the reply in the background, then rebuilds rows and sets a new list
 * adapter. rows is shared between the task and ReportAdapter and is only changed on the main
 * thread, in onCreateView and onPostExecute. Any parse failure empties the list and shows the
 * no-data message.
 */
package com.milefen.transtrack.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.milefen.transtrack.R;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.adapter.CustomAdapter;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.util.Apputils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stoppage, history, speed monitor, POI history and input history reports: a vehicle from
 * Apputils.alldevicelist (loaded by the reports menu), a from and a to date, and Show, which lists
 * one row per object of the server's reply for that vehicle and range.
 */
public class FragmentVehicleReport extends BaseFragment {

    /**
     * Each name is the argument value, a switch label in template and row, and the toolbar title,
     * so changing one changes all three uses.
     */
    public static final String STOPPAGE = "Stoppage Report", HISTORY = "History Report",
            SPEED_MONITOR = "Speed Monitor Report", POI_HISTORY = "POI History Report", INPUT_HISTORY = "Input History Report";

    private Context contfrgreport;
    private View rootView;
    private String report;
    private Spinner spindevice;
    private EditText edFromDate, edToDate;
    private ListView lvReport;
    /**
     * Each entry holds one row's lines: four for stoppage and history, three for the other
     * reports.
     */
    private final List<String[]> rows = new ArrayList<String[]>();

    /** A report screen for one of the report names above, which is also its title. */
    public static FragmentVehicleReport newInstance(String reportName) {
        FragmentVehicleReport f = new FragmentVehicleReport();
        Bundle b = new Bundle();
        b.putString("report", reportName);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vehiclereport, container, false);
        contfrgreport = HomeActivity.contMain;
        // Relies on newInstance; a fragment made with the plain constructor has no arguments, and
        // getArguments returns null here.
        report = getArguments().getString("report");
        // Back returns to the reports menu.
        Apputils.pagepos = 50;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText(report);

        spindevice = (Spinner) rootView.findViewById(R.id.spindevice);
        edFromDate = (EditText) rootView.findViewById(R.id.edFromDate);
        edToDate = (EditText) rootView.findViewById(R.id.edToDate);
        lvReport = (ListView) rootView.findViewById(R.id.lvReport);
        Button btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);

        spindevice.setAdapter(new CustomAdapter(contfrgreport, R.layout.spinnersimple, Apputils.alldevicelist));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        edFromDate.setText(today);
        edToDate.setText(today);
        // HomeActivity keeps these screens in static fields, so clearing makes a reused instance
        // start with an empty list.
        rows.clear();
        lvReport.setAdapter(new ReportAdapter());

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = spindevice.getSelectedItemPosition();
                if (position < 0) {
                    Toast.makeText(contfrgreport, "Please select vehicle", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The did is read from alldevicelist at the spinner's position, so the spinner and
                // the list have to stay in the same order.
                new getReportTask().execute(String.valueOf(Apputils.alldevicelist.get(position).getDid()),
                        edFromDate.getText().toString().trim(), edToDate.getText().toString().trim());
            }
        });
        return rootView;
    }

    /**
     * Any name other than the first four, including INPUT_HISTORY, gets the input history
     * template.
     */
    private String template() {
        switch (report) {
            case STOPPAGE: return Apputils.stopage_details;
            case HISTORY: return Apputils.history_details;
            case SPEED_MONITOR: return Apputils.speedmonitor_details;
            case POI_HISTORY: return Apputils.poihistory_details;
            default: return Apputils.inputhistory_details;
        }
    }

    /** One reply object as the row's texts. */
    private String[] row(JSONObject jo) throws JSONException {
        switch (report) {
            case STOPPAGE:
                // stoptime is in milliseconds and shown as hours:minutes; for example, 5400000
                // gives 5400000 / 3600000 = 1 and 5400000 / 60000 % 60 = 30, so "1:30". A
                // non-numeric value throws NumberFormatException, which onPostExecute also
                // catches.
                long ms = Long.parseLong(jo.getString("stoptime"));
                return new String[] {"From " + jo.getString("startdate"), "To " + jo.getString("enddate"),
                        String.format("%d:%02d", ms / 3600000, ms / 60000 % 60), jo.getString("location")};
            case HISTORY:
                return new String[] {jo.getString("ddate"), jo.getString("speed") + " km/h",
                        "Ignition " + (jo.getString("ignition").equals("true") ? "ON" : "OFF"), jo.getString("location")};
            case SPEED_MONITOR:
                return new String[] {jo.getString("ddate"), jo.getString("speed") + " km/h, limit " + jo.getString("limit") + " km/h",
                        jo.getString("location")};
            case POI_HISTORY:
                return new String[] {jo.getString("poiname"), "Arrival " + jo.getString("arrival"), "Departure " + jo.getString("departure")};
            default:
                // INPUT_HISTORY and any other name land here.
                return new String[] {jo.getString("inputname"), jo.getString("status"), jo.getString("ddate")};
        }
    }

    /** Asks for the report of a did, a from and a to date, and lists the reply. */
    public class getReportTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Apputils.showDialog(contfrgreport);
        }

        @Override
        protected String doInBackground(String... params) {
            String str = "";
            try {
                String parameter = template();
                // URLEncoder escapes any "$" or "\" in the values, so replaceAll inserts them as
                // given; yyyy-MM-dd dates pass through unchanged.
                parameter = parameter.replaceAll("<dd>", URLEncoder.encode(params[0]));
                parameter = parameter.replaceAll("<sdt>", URLEncoder.encode(params[1]));
                parameter = parameter.replaceAll("<edt>", URLEncoder.encode(params[2]));
                System.out.println(parameter);
                str = CustomHttpClient.executeHttpGet(parameter);
            } catch (Exception e) {
                // On failure the empty string fails to parse below, which leads to the no-data
                // message.
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Apputils.dismissDialog();
            rows.clear();
            try {
                // A non-array reply, a missing field or a bad stoptime in any one object drops the
                // whole result.
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    rows.add(row(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                rows.clear();
            }
            if (rows.isEmpty()) {
                Toast.makeText(contfrgreport, "Data Not Available", Toast.LENGTH_LONG).show();
            }
            // A new adapter rebinds the list to the refreshed rows, and an empty rows list clears
            // rows that were shown before.
            lvReport.setAdapter(new ReportAdapter());
        }
    }

    /** One row a reply object: up to four lines, the unused ones hidden. */
    public class ReportAdapter extends BaseAdapter {
        /**
         * The ids of row_vehiclereport's four TextViews, in display order; texts[i] goes to
         * lines[i].
         */
        private final int[] lines = {R.id.txtReportLine1, R.id.txtReportLine2, R.id.txtReportLine3, R.id.txtReportLine4};

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so no visibility
            // state carries over from another row.
            View itemView = LayoutInflater.from(contfrgreport).inflate(R.layout.row_vehiclereport, parent, false);
            String[] texts = rows.get(position);
            for (int i = 0; i < lines.length; i++) {
                TextView line = (TextView) itemView.findViewById(lines[i]);
                // Example: a POI history row has three texts, so the fourth line gets "" and GONE,
                // while stoppage and history rows use all four lines.
                line.setText(i < texts.length ? texts[i] : "");
                line.setVisibility(i < texts.length ? View.VISIBLE : View.GONE);
            }
            return itemView;
        }
    }
}
