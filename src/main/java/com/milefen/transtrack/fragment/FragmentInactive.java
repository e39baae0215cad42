/*
 * Shows a searchable list of tracked devices fetched from a server, and lets the user look up a
 * device's address, share its location, or open the device in a single-tracking screen.
 * onCreateView wires the views and starts getDashboardDetailTask, which downloads JSON using the
 * stored manager id, fills deviceList and installs a DashboardDetaiAdapter; only then is the
 * search box made visible. Typing in the search box drives the adapter's RecordFilter, which
 * narrows the shown rows by device name. Both AsyncTasks share the fragment's loading animation,
 * progress bar and progress dialog, showing them before their request and hiding them after it.
 */
package com.milefen.transtrack.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.milefen.transtrack.R;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.model.ModelClassDeviceList;
import com.milefen.transtrack.util.Apputils;
import com.milefen.transtrack.util.CustomProgressDialog;
import com.milefen.transtrack.util.NetworkCheck;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInactive extends BaseFragment {
	/**
	 * Activity captured in onCreateView; the tasks use it for preferences, the inflater and the
	 * adapter, so they rely on onCreateView having run first.
	 */
	private Context contfrggrech;
	private ListView lvDD;
	private View rootView;
	private DashboardDetaiAdapter adapter;
	/**
	 * Backing list for the adapter; it is cleared and refilled in place on each load, so the
	 * adapter built from it sees the same object.
	 */
	private List<ModelClassDeviceList> deviceList = new ArrayList<ModelClassDeviceList>();
	private EditText edDD;
	private Animation anim;
	private ImageView imgAnimation;
	private ProgressBar pb_status;
	/**
	 * One dialog shared by both tasks, so a list load and an address lookup show and dismiss the
	 * same instance.
	 */
	private CustomProgressDialog pdDetail;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public FragmentInactive() {
	}

	/**
	 * Holds two list references: dashboardDetailItems is what the ListView shows,
	 * dashboardDetailItems22 is the full set the filter searches. They start as the same list and
	 * diverge only once a filter result is published.
	 */
	public class DashboardDetaiAdapter extends BaseAdapter {
		Context context;
		List<ModelClassDeviceList> dashboardDetailItems;
		List<ModelClassDeviceList> dashboardDetailItems22;
		LayoutInflater inflater;

		public DashboardDetaiAdapter(Context context,
				List<ModelClassDeviceList> dashboardDetailItems,
				List<ModelClassDeviceList> dashboardDetailItems22) {
			this.context = context;
			this.dashboardDetailItems = dashboardDetailItems;
			this.dashboardDetailItems22 = dashboardDetailItems22;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Counts the currently shown list, so after filtering the ListView sees only the
			// matches.
			return dashboardDetailItems.size();
		}

		@Override
		public Object getItem(int position) {
			return dashboardDetailItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the row position, so it changes when the filter changes which rows
			// are shown.
			return position;
		}

		// Filter Class
		private Filter fRecords;

		/**
		 * The filter is created lazily on first use and reused afterwards.
		 */
		public Filter getFilter() {
			if (fRecords == null) {
				fRecords = new RecordFilter();
			}

			return fRecords;
		}

		private class RecordFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();
				System.out.println("filter text====" + constraint);
				// A null or empty constraint returns the full list itself, which is how clearing
				// the search box restores every row.
				if (constraint != null && constraint.length() != 0) {
					List<ModelClassDeviceList> fRecords = new ArrayList<ModelClassDeviceList>();
					for (ModelClassDeviceList s : dashboardDetailItems22) {
						// Case-insensitive substring match on the device name, e.g. typing "ab"
						// matches "Cab 12" because "CAB 12" contains "AB".
						if (s.getDname().toUpperCase()
								.contains(constraint.toString().toUpperCase())) {
							fRecords.add(s);
						}
					}
					results.values = fRecords;
					results.count = fRecords.size();
				} else {
					System.out.println("---------No need for filter--------");
					List<ModelClassDeviceList> fRecords = dashboardDetailItems22;
					results.values = fRecords;
					results.count = fRecords.size();
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the UI thread; the shown list is replaced by the result list, including
				// an empty list when nothing matched, and the view is told to redraw.
				if (results.count == 0) {
					System.out.println("if results.count == 0");
					dashboardDetailItems = (List<ModelClassDeviceList>) results.values;
					notifyDataSetChanged();
				} else {
					System.out.println("else results.count == 0");
					dashboardDetailItems = (List<ModelClassDeviceList>) results.values;
					notifyDataSetChanged();
				}
			}

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each row is inflated fresh from the layout.
			View rowView = inflater.inflate(R.layout.lay_vehicle_detail, null);

			ImageView imgVehicle = (ImageView) rowView
					.findViewById(R.id.imgVehicle);
			TextView txtV_No = (TextView) rowView.findViewById(R.id.txtV_No);
			TextView txtLocation = (TextView) rowView
					.findViewById(R.id.txtLocation);
			ImageView imgGPS = (ImageView) rowView.findViewById(R.id.imgGPS);
			ImageView imgPWR = (ImageView) rowView.findViewById(R.id.imgPWR);
			ImageView imgAC = (ImageView) rowView.findViewById(R.id.imgAC);
			ImageView imgIGN = (ImageView) rowView.findViewById(R.id.imgIGN);

			ImageView iv_address = (ImageView) rowView
					.findViewById(R.id.iv_address);
			ProgressBar progressBar = (ProgressBar) rowView
					.findViewById(R.id.progressBar);
			ImageView imgSHARE = (ImageView) rowView
					.findViewById(R.id.imgSHARE);

			// Reads from the shown list, so position refers to the filtered rows.
			final ModelClassDeviceList vmpMessage = dashboardDetailItems
					.get(position);
			// The string fields are lower-cased first so the contains checks below match
			// regardless of the case the server sends.
			String type = vmpMessage.getType().toLowerCase();
			String power = vmpMessage.getPower().toLowerCase();
			String Ignitio = vmpMessage.getIgnition().toLowerCase();
			String AC = vmpMessage.getAc().toLowerCase();
			boolean gpst = (vmpMessage.isGps());

			txtV_No.setText("" + vmpMessage.getDname());
			txtLocation.setText("" + vmpMessage.getLocation());

			imgSHARE.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The shared text carries a Google Maps directions link whose destination is
					// the device's trimmed lat/long string.
					String sharetext = "***TTS LiveTrack***\n\n" + "Vehicle: "
							+ vmpMessage.getDname()
							+ " current location is: \n\n"
							+ "https://www.google.com/maps/dir/?api=1&destination="
							+ vmpMessage.getLatlang().trim()
							+ "&travelmode=walking&dir_action=navigate";
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, sharetext);
					startActivity(Intent.createChooser(sharingIntent, "Share"));
				}
			});

			iv_address.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Substitutes this device's id into the address URL template, and passes this
					// row's own views so the result lands in the right row.
					String getAddressUrl = Apputils.getAddressUrl.replace(
							"<did>", vmpMessage.getDid());
					try {
						new getDashboardAddress(txtLocation, progressBar,
								iv_address).execute(getAddressUrl);
					} catch (Exception e) {

					}
				}
			});

			if (gpst == true) {
				imgGPS.setImageResource(R.mipmap.gps_green);
			} else if (gpst == false) {
				imgGPS.setImageResource(R.mipmap.gps_red);
			} else {
				imgGPS.setImageResource(R.mipmap.gps_gray);
			}

			// Each status icon uses the same rule: green if the value contains "true", red if it
			// contains "false", otherwise gray; e.g. "TRUE" lower-cases to "true" and shows green.
			if (AC.contains("true")) {
				imgAC.setImageResource(R.mipmap.ac_green);
			} else if (AC.contains("false")) {
				imgAC.setImageResource(R.mipmap.ac_red);
			} else {
				imgAC.setImageResource(R.mipmap.ac_gray);
			}

			if (power.contains("true")) {
				imgPWR.setImageResource(R.mipmap.pwr_green);
			} else if (power.contains("false")) {
				imgPWR.setImageResource(R.mipmap.pwr_red);
			} else {
				imgPWR.setImageResource(R.mipmap.pwr_gray);
			}

			if (Ignitio.contains("true")) {
				imgIGN.setImageResource(R.mipmap.ing_green);
			} else if (Ignitio.contains("false")) {
				imgIGN.setImageResource(R.mipmap.ing_red);
			} else {
				imgIGN.setImageResource(R.mipmap.ing_gray);
			}

			// Checks run in order and the first match wins, e.g. a type of "minibus" has no
			// earlier match and gets the bus image; unmatched types fall back to the car image.
			if (type.contains("car")) {
				imgVehicle.setImageResource(R.drawable.car_nodata);
			} else if (type.contains("truck")) {
				imgVehicle.setImageResource(R.drawable.truck_nodata);
			} else if (type.contains("bike")) {
				imgVehicle.setImageResource(R.drawable.bike_nodata);
			} else if (type.contains("tripper")) {
				imgVehicle.setImageResource(R.drawable.trailor_nodata);
			} else if (type.contains("tempo")) {
				imgVehicle.setImageResource(R.drawable.tempo_nodata);
			} else if (type.contains("personal")) {
				imgVehicle.setImageResource(R.drawable.personal_tracker_nodata);
			} else if (type.contains("van")) {
				imgVehicle.setImageResource(R.drawable.car_nodata);
			} else if (type.contains("tractor")) {
				imgVehicle.setImageResource(R.drawable.car_nodata);
			} else if (type.contains("bus")) {
				imgVehicle.setImageResource(R.drawable.bus_nodata);
			} else if (type.contains("android")) {
				imgVehicle.setImageResource(R.drawable.car_nodata);
			} else if (type.contains("jcb")) {
				imgVehicle
						.setImageResource(R.drawable.construction_vehicle_nodata);
			} else if (type.contains("jeep")) {
				imgVehicle.setImageResource(R.drawable.car_nodata);
			} else {
				imgVehicle.setImageResource(R.drawable.car_nodata);
			}

			return rowView;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dashboard_detail, container, false);

		contfrggrech = getActivity();
		// Stores the value 2 in the shared static page position on Apputils.
		Apputils.pagepos = 2;
		((HomeActivity) getActivity()).textViewToolBarTitle.setText("Status");
		pdDetail = new CustomProgressDialog(contfrggrech);

		imgAnimation = (ImageView) rootView.findViewById(R.id.imgAnimation);
		edDD = (EditText) rootView.findViewById(R.id.edDD);
		lvDD = (ListView) rootView.findViewById(R.id.lvDashboardDetail);
		lvDD.setTextFilterEnabled(true);
		// Hidden until the device list has loaded; getDashboardDetailTask.onPostExecute makes it
		// visible.
		edDD.setVisibility(View.GONE);
		pb_status = (ProgressBar) rootView.findViewById(R.id.pb_status);

		ConnectivityManager conMgr = (ConnectivityManager) contfrggrech
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		// With no active connection a dialog is shown, but the load below is still started.
		if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
			NetworkCheck.onCreateDialog(contfrggrech);
		}

		anim = AnimationUtils
				.loadAnimation(contfrggrech, R.anim.dashboard_loading);

		new getDashboardDetailTask().execute();

		edDD.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// nothing to filter until the list has arrived
				if (adapter != null) adapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});

		lvDD.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				Apputils.pageposfromback = 13;

				// ********************Saved Data****************************
				ModelClassDeviceList vmpMessage = (ModelClassDeviceList) lvDD
						.getAdapter().getItem(position);
				System.out.println(vmpMessage.getDname().trim());
				String vehicleID = vmpMessage.getDid().trim();
				SharedPreferences sharedPrefs22 = PreferenceManager
						.getDefaultSharedPreferences(contfrggrech);
				SharedPreferences.Editor editor22 = sharedPrefs22.edit();
				editor22.putString("didpref", vehicleID);
				editor22.putString("statuspref", "nodata");
				// commit writes synchronously, so the chosen device id and the status value are
				// stored before the fragment switch below.
				editor22.commit();
				// Clearing the search text runs the filter with an empty constraint, restoring the
				// full list.
				edDD.setText("");

				FragmentTransaction ft = ((FragmentActivity) contfrggrech)
						.getSupportFragmentManager().beginTransaction();
				// Swaps in the single-tracking fragment held as a static on HomeActivity.
				ft.replace(R.id.content_frame, HomeActivity.fragmenttrackingsingle);
				ft.commit();
			}
		});

		return rootView;
	}

	public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String grptext = "";
			try {
				SharedPreferences sharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(contfrggrech);
				// Defaults to an empty manager id when none is stored.
				String mid = sharedPrefs.getString("managerid", "");

				String parameter = new String(Apputils.dead_car_list);
				// replaceAll treats its arguments as a regex and a replacement pattern;
				// URL-encoding the id also turns characters such as '$' and '\' into percent
				// escapes, so they cannot be misread in the replacement.
				parameter = parameter.replaceAll("<mid>",
						URLEncoder.encode(mid));
				System.out.println(parameter);

				grptext = CustomHttpClient.executeHttpGet(parameter);

			} catch (Exception e) {
				e.printStackTrace();

			}
			// Returns an empty string when the request throws; onPostExecute then fails to parse
			// it and ends with an empty list.
			return grptext;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			imgAnimation.setVisibility(View.VISIBLE);
			imgAnimation.setAnimation(anim);
			anim.setFillAfter(true);
			anim.startNow();
			anim.start();
			try {
				pb_status.setVisibility(View.VISIBLE);
				pdDetail.setCancelable(false);
				// Non-cancelable, so it stays up until onPostExecute dismisses it.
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
				edDD.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Clearing before parsing means a failed response leaves the list empty rather than
			// showing the previous results.
			deviceList.clear();
			try {
				// Every key is read with a getter that throws on a missing key; a failure partway
				// keeps the objects already added, and the catch block below still installs an
				// adapter over them.
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);

					ModelClassDeviceList pstMessage = new ModelClassDeviceList();

					pstMessage.setLocation(jo.getString("location"));
					pstMessage.setSpeed(jo.getString("speed"));
					pstMessage.setDdate(jo.getString("ddate"));
					pstMessage.setDname(jo.getString("dname"));
					pstMessage.setAc(jo.getString("ac"));
					pstMessage.setIgnition(jo.getString("ignition"));
					pstMessage.setPower(jo.getString("power"));
					pstMessage.setDid(jo.getString("did"));
					pstMessage.setLatlang(jo.getString("latlang"));
					pstMessage.setType(jo.getString("type"));
					pstMessage.setLastmove(jo.getString("lastmove"));
					pstMessage.setBattery(jo.getString("Battery"));
					pstMessage.setHoldtime(jo.getString("holdtime"));
					// getBoolean accepts a JSON boolean or the strings "true"/"false".
					pstMessage.setGps(jo.getBoolean("gps"));
					deviceList.add(pstMessage);
				}
				// The same list is passed as both the shown and the full list, so the search
				// starts from every device.
				adapter = new DashboardDetaiAdapter(contfrggrech, deviceList,
						deviceList);
				lvDD.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
				adapter = new DashboardDetaiAdapter(contfrggrech, deviceList,
						deviceList);
				lvDD.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

		}
	}

	public class getDashboardAddress extends AsyncTask<String, Integer, String> {
		private TextView tvaddrs;
		ProgressBar progressBar;
		ImageView iv_address;

		/**
		 * Holds the views of the single row whose address was requested.
		 */
		public getDashboardAddress(TextView passedData,
				ProgressBar progressBar, ImageView iv_address) {
			tvaddrs = passedData;
			this.progressBar = progressBar;
			this.iv_address = iv_address;
		}

		@Override
		protected String doInBackground(String... params) {
			String grptext = "";
			try {
				grptext = CustomHttpClient.executeHttpGet(params[0]);
			} catch (Exception e) {
				e.printStackTrace();

			}
			return grptext;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Swaps the row's address icon for its spinner while the lookup runs, in addition to
			// the fragment-wide loading indicators.
			iv_address.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			imgAnimation.setVisibility(View.VISIBLE);
			imgAnimation.setAnimation(anim);
			anim.setFillAfter(true);
			anim.startNow();
			anim.start();
			try {
				pb_status.setVisibility(View.VISIBLE);
				pdDetail.setCancelable(false);
				pdDetail.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * after completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Indicators are restored before parsing, so they reset even when the response cannot
			// be parsed.
			iv_address.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			imgAnimation.clearAnimation();
			imgAnimation.setVisibility(View.GONE);
			try {
				pdDetail.dismiss();
				pb_status.setVisibility(View.INVISIBLE);
				edDD.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				JSONArray array = new JSONArray(result);
				// Each element overwrites the row's text, so the last element's location is what
				// remains; an empty array or a parse failure leaves the old text in place.
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					String locad = jo.getString("location");
					tvaddrs.setText(locad);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
