/*
 * Shows one device's travel report for a date range, one list row per entry the server returns. On
 * each resume a background task reads the device id and the from and to dates from the default
 * shared preferences and fills them into the Apputils.travel_details URL template. It fetches the
 * JSON with CustomHttpClient and turns each array element into a ModelClassReport in deviceList.
 * The inner adapter then draws that list into the ListView. onCreateView must run first, because
 * it sets up the views, the progress dialog and the animation that the task's onPreExecute and
 * onPostExecute use.
 */
package com.milefen.transtrack.fragment;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.milefen.transtrack.R;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.model.ModelClassReport;
import com.milefen.transtrack.util.Apputils;
import com.milefen.transtrack.util.CustomProgressDialog;
import com.milefen.transtrack.util.NetworkCheck;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTravelReportDetails extends BaseFragment {

	private View rootView;

	/**
	 * Taken from HomeActivity.contMain rather than getActivity(); used for the preferences, the
	 * progress dialog, the toasts and the adapter.
	 */
	private Context  contfrggrech;
	/**
	 * One decimal place with at least one integer digit, so 12.34 becomes "12.3" and .7 becomes
	 * "0.7"; shared by every row the adapter formats.
	 */
	private static NumberFormat formatter = new DecimalFormat("#0.0");

	private ListView lvDD;
	private DashboardDetaiAdapter adapter;
	private ProgressBar pb_status;
	private ImageView imgAnimation;
	private Animation anim;

	private CustomProgressDialog pdDetail;

	/**
	 * The one list the task fills and the adapter reads; the adapter keeps this same reference, so
	 * clearing it also empties what the adapter shows.
	 */
	private List<ModelClassReport> deviceList = new ArrayList<ModelClassReport>();
	public FragmentTravelReportDetails() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.travelreport_summary, container, false);
		contfrggrech=HomeActivity.contMain;
		Apputils.pagepos=60;
		((HomeActivity)getActivity()).textViewToolBarTitle.setText("Travel Details");
		

		pdDetail = new CustomProgressDialog(contfrggrech);
		imgAnimation=(ImageView)rootView.findViewById(R.id.imgAnimation);
		
		lvDD = (ListView) rootView.findViewById(R.id.lvDashboardDetail);
		// The connectivity check only shows a dialog when offline; the fetch is still started in
		// onResume, and a failed fetch ends in an empty list.
		lvDD.setTextFilterEnabled(true);
		pb_status = (ProgressBar) rootView.findViewById(R.id.pb_status);

		ConnectivityManager cm = (ConnectivityManager) contfrggrech.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {

		} else {

			NetworkCheck.onCreateDialog(contfrggrech);
		}
		// Loaded here because onPreExecute attaches it to imgAnimation each time the task runs.
		anim= AnimationUtils.loadAnimation(contfrggrech, R.anim.dashboard_loading);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh task on every resume, because an AsyncTask instance can execute only once;
		// returning to this screen refetches the report.
		new getDashboardDetailTask().execute();
	}
	public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Stays empty if anything throws; onPostExecute then fails to parse it as a JSONArray
			// and falls into its JSONException branch.
			String str = "";
			try {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
				// A missing key gives an empty string, which is still substituted into the URL.
				String did=sharedPrefs.getString("didpref", "");
				String dtfrom=sharedPrefs.getString("frmdtpref", "");
				String dtto=sharedPrefs.getString("todtpref", "");

				String parameter=new String(Apputils.travel_details);
				// replaceAll reads its first argument as a regex, but these tokens hold no
				// metacharacters. URLEncoder output never contains '$' or '\', so the replacement
				// is taken literally.
				parameter = parameter.replaceAll("<sdt>", URLEncoder.encode(dtfrom));
				parameter = parameter.replaceAll("<edt>",URLEncoder.encode(dtto));
				parameter = parameter.replaceAll("<dd>",URLEncoder.encode(did));
				System.out.println(parameter);
				str = CustomHttpClient.executeHttpGet(parameter);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			imgAnimation.setVisibility(View.VISIBLE);
			imgAnimation.setAnimation(anim);
			anim.setFillAfter(true);
			// startNow and start both begin the animation at once; setFillAfter keeps its last
			// frame until onPostExecute clears it.
			anim.startNow();
			anim.start();

			// Showing the dialog can throw if the context is no longer valid, so it is guarded to
			// let the fetch go on.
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
				pb_status.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared before parsing so a second run on resume does not append duplicates to the
			// previous rows.
			deviceList.clear();
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					ModelClassReport pstMessage = new ModelClassReport();
					// The three durations arrive as millisecond counts and are stored as
					// "hours:minutes" text from getTime.
					String stoptt=getTime(jo.getString("TotalStoppageTime"));
					String runtt=getTime(jo.getString("TotalDriveTime"));
					String idlett=getTime(jo.getString("Totalidealtime"));
					
					
					pstMessage.setStoppageTime(stoptt);
					pstMessage.setDriveTime(runtt);
					pstMessage.setIdealtime(idlett);
					pstMessage.setDevicename(jo.getString("devicename"));
					pstMessage.setAvgSpeed(jo.getString("AvgSpeed"));
					pstMessage.setMaxSpeed(jo.getString("MaxSpeed"));
					// The record's "date" value is kept in the deviceid slot; the adapter reads it
					// back from there into txtdate.
					pstMessage.setDeviceid(jo.getString("date"));
					pstMessage.setTotalDistance(jo.getString("TotalDistance"));
					deviceList.add(pstMessage);
				}
				// An empty array still gets an adapter below, so the list is emptied and the toast
				// tells the user why.
				if (deviceList.size() > 0) {

				} else {
					Toast.makeText(contfrggrech, "Data Not Available", Toast.LENGTH_LONG).show();
				}
				adapter = new DashboardDetaiAdapter(contfrggrech, deviceList);
				lvDD.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
				adapter = new DashboardDetaiAdapter(contfrggrech, deviceList);
				lvDD.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Turns a millisecond count string into "H:M" text from the hour and minute parts left after
	 * dividing by the unit sizes.
	 */
	public String getTime(String time) {
		String tt="";
		try {
			long difference=Long.parseLong(time);
			// in milliseconds
			long different = difference;

			long secondsInMilli = 1000;
			long minutesInMilli = secondsInMilli * 60;
			long hoursInMilli = minutesInMilli * 60;
			long daysInMilli = hoursInMilli * 24;

			long elapsedDays = different / daysInMilli;
			different = different % daysInMilli;

			long elapsedHours = different / hoursInMilli;
			different = different % hoursInMilli;

			long elapsedMinutes = different / minutesInMilli;
			different = different % minutesInMilli;

			long elapsedSeconds = different / secondsInMilli;
 			// Parts are not zero-padded: 5400000 gives "1:30", 3660000 gives "1:1".
 			tt=elapsedHours + ":" + elapsedMinutes;
		}catch (Exception e){
			// Any text that Long.parseLong rejects, such as an empty or decimal value, is shown as
			// "0.0".
			tt="0.0";
		}
		return tt;
	}

	/**
	 * Binds one ModelClassReport per row; the list and item ids are the plain positions.
	 */
	public class DashboardDetaiAdapter extends BaseAdapter {
		Context context;

		LayoutInflater inflater;

		List<ModelClassReport> dashboardDetailItems;

		public DashboardDetaiAdapter(Context context, List<ModelClassReport> deviceList) {
			this.context = context;
			// Stores the list reference itself, so later changes to deviceList show up after
			// notifyDataSetChanged.
			this.dashboardDetailItems = deviceList;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return dashboardDetailItems.size();
		}

		@Override
		public Object getItem(int position) {
			return dashboardDetailItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and never reuses convertView.
			View itemView = inflater.inflate(R.layout.travelreport_detail, null);
			ImageView imgVehicle = (ImageView) itemView.findViewById(R.id.imgVehicle);
			TextView txtdate = (TextView) itemView.findViewById(R.id.txtdate);
			TextView txtV_No = (TextView) itemView.findViewById(R.id.txtV_No);
			TextView tv_runningValue = (TextView) itemView.findViewById(R.id.tv_runningValue);
			TextView tv_idleValue = (TextView) itemView.findViewById(R.id.tv_idleValue);
			TextView tv_stopValue = (TextView) itemView.findViewById(R.id.tv_stopValue);
			TextView tv_distanceValue = (TextView) itemView.findViewById(R.id.tv_distanceValue);
			TextView tv_averageValue = (TextView) itemView.findViewById(R.id.tv_averageValue);
			TextView tv_maximumValue = (TextView) itemView.findViewById(R.id.tv_maximumValue);

			ModelClassReport vmpMessage = dashboardDetailItems.get(position);

			// The vehicle type comes from preferences, not from the row, so every row shows the
			// same icon.
			SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
			String dtyp = defaultSharedPreferences.getString("dtyppref", "");

			dtyp =dtyp.toLowerCase();

			txtdate.setText(""+vmpMessage.getDeviceid());
			txtV_No.setText(""+vmpMessage.getDevicename());
			
			
			tv_runningValue.setText(""+ vmpMessage.getDriveTime());
			tv_idleValue.setText(""+vmpMessage.getIdealtime());
			tv_stopValue.setText(""+vmpMessage.getStoppageTime());
			
			// The three numeric fields must parse as doubles; a value such as "12.34" shows as
			// "12.3 km", and a non-numeric one makes Double.parseDouble throw out of getView.
			tv_distanceValue.setText(""+formatter.format(Double.parseDouble(vmpMessage.getTotalDistance())) + " km");
			tv_averageValue.setText(""+ formatter.format(Double.parseDouble(vmpMessage.getAvgSpeed())) + " km/h");
			tv_maximumValue.setText(""+formatter.format(Double.parseDouble(vmpMessage.getMaxSpeed())) + " km/h");

			// Substring tests run in order and the first match wins, so "school bus" gets
			// bus_idle; any type that matches none falls through to car_idle.
			if (dtyp.contains("car")) {
				imgVehicle.setImageResource(R.drawable.car_idle);
			}else if (dtyp.contains("truck")) {
				imgVehicle.setImageResource(R.drawable.truck_idle);
			}else if (dtyp.contains("bike")) {
				imgVehicle.setImageResource(R.drawable.bike_idle);
			}else if (dtyp.contains("tripper")) {
				imgVehicle.setImageResource(R.drawable.trailor_idle);
			}else if (dtyp.contains("tempo")) {
				imgVehicle.setImageResource(R.drawable.tempo_idle);
			}else if (dtyp.contains("personal")) {
				imgVehicle.setImageResource(R.drawable.personal_tracker_idle);
			}else if (dtyp.contains("van")) {
				imgVehicle.setImageResource(R.drawable.car_idle);
			}else if (dtyp.contains("tractor")) {
				imgVehicle.setImageResource(R.drawable.car_idle);
			}else if (dtyp.contains("bus")) {
				imgVehicle.setImageResource(R.drawable.bus_idle);
			}else if (dtyp.contains("android")) {
				imgVehicle.setImageResource(R.drawable.car_idle);
			}else if (dtyp.contains("jcb")) {
				imgVehicle.setImageResource(R.drawable.construction_vehicle_idle);
			}else if (dtyp.contains("jeep")) {
				imgVehicle.setImageResource(R.drawable.car_idle);
			}else{
				imgVehicle.setImageResource(R.drawable.car_idle);
			}

			return itemView;
		}
	}

}
