/*
 * Loads a list of vehicles for the stored manager id and shows each one as a row with its name,
 * location and status icons. The user can filter the rows by name, share a vehicle's location,
 * refresh a row's address, or tap a row to open single-vehicle tracking. onCreateView wires the
 * views and starts getDashboardDetailTask. That task's onPostExecute parses the JSON into
 * deviceList and installs a new DashboardDetaiAdapter. The text watcher then drives that adapter's
 * filter. Both tasks share the fragment's progress dialog, progress bar and loading animation, so
 * those must exist before any task is executed.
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

public class FragmentStop extends BaseFragment {

	/**
	 * The same list object is passed as both the shown list and the full list of each adapter. It
	 * is cleared and refilled on every fetch.
	 */
	private List<ModelClassDeviceList> deviceList = new ArrayList<ModelClassDeviceList>();
	/**
	 * Stays null until the first fetch finishes. The text watcher and filtering depend on that
	 * check.
	 */
	private DashboardDetaiAdapter adapter;
	private Context contfrggrech;
	private ListView lvDD;
	private EditText edDD;
	private ProgressBar pb_status;

	private CustomProgressDialog pdDetail;

	private View rootView;
	private Animation anim;
	ImageView imgAnimation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dashboard_detail, container, false);
		contfrggrech = getActivity();
		Apputils.pagepos = 2;

		((HomeActivity) getActivity()).textViewToolBarTitle.setText("Status");
		pdDetail = new CustomProgressDialog(contfrggrech);
		imgAnimation = (ImageView) rootView.findViewById(R.id.imgAnimation);
		edDD = (EditText) rootView.findViewById(R.id.edDD);
		lvDD = (ListView) rootView.findViewById(R.id.lvDashboardDetail);
		lvDD.setTextFilterEnabled(true);
		edDD.setVisibility(View.GONE);
		pb_status = (ProgressBar) rootView.findViewById(R.id.pb_status);
		// Without a connection this only shows a dialog; the fetch at the end of setup still runs.
		ConnectivityManager cm = (ConnectivityManager) contfrggrech
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
			NetworkCheck.onCreateDialog(contfrggrech);
		}

		// Must be loaded before execute() below, because AsyncTask runs onPreExecute synchronously
		// on the calling thread and that method uses anim, imgAnimation and pdDetail.
		anim = AnimationUtils.loadAnimation(contfrggrech,
				R.anim.dashboard_loading);
		new getDashboardDetailTask().execute();
		edDD.addTextChangedListener(new TextWatcher() {

			// Filtering runs asynchronously; the shown rows change only when
			// RecordFilter.publishResults runs.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// nothing to filter until the list has arrived
				if (adapter != null) adapter.getFilter().filter(s);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		lvDD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View vieq, int position,long id) {
				Apputils.pageposfromback = 11;
				// Reads through the adapter, so the position maps to the currently filtered list
				// rather than to deviceList.
				ModelClassDeviceList vmpMessage = (ModelClassDeviceList) lvDD.getAdapter().getItem(position);
				System.out.println(vmpMessage.getDname().trim());
				String vehicleID = vmpMessage.getDid().trim();
				// The vehicle id and a status of stop are saved under didpref and statuspref.
				// commit() writes synchronously, so the values are stored before the tracking
				// fragment replaces this one.
				SharedPreferences sharedPrefs22 = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
				SharedPreferences.Editor editor22 = sharedPrefs22.edit();
				editor22.putString("didpref",vehicleID);
				editor22.putString("statuspref","stop");
				editor22.commit();
				// Clearing the text fires onTextChanged with an empty constraint, which resets the
				// adapter to the full list.
				edDD.setText("");
				FragmentTransaction ft = ((FragmentActivity) contfrggrech).getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, HomeActivity.fragmenttrackingsingle);
				ft.commit();
			}
		});

		return rootView;
	}



	/**
	 * Fetches the vehicle list on a worker thread and rebuilds the adapter on the main thread.
	 */
	public class getDashboardDetailTask extends
	AsyncTask<String, Integer, String> {


		@Override
		protected String doInBackground(String... params) {
			String grptext = "";
			try{
				// An unset manager id yields an empty string, which is still substituted into the
				// URL.
				String mid = PreferenceManager.getDefaultSharedPreferences(contfrggrech).getString("managerid", "");
				String parameter = new  String(Apputils.stop_car_list);
				// The pattern contains no regex metacharacters, so every literal <mid> in the
				// template is replaced.
				parameter = parameter.replaceAll("<mid>",URLEncoder.encode(mid));

				System.out.println(parameter);

				// On any exception grptext stays empty. Parsing then fails in onPostExecute and an
				// empty list is shown.
				grptext = CustomHttpClient.executeHttpGet(parameter);

			}
			catch (Exception e) {
				e.printStackTrace();
			}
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

			// The list is cleared before parsing. If a record fails partway through, the records
			// added before it remain.
			deviceList.clear();
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);

					ModelClassDeviceList pstMessage = new ModelClassDeviceList();

					// getString and getBoolean throw JSONException when a key is missing, which
					// ends the loop for all later records. The battery key is capitalised as
					// Battery.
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
					pstMessage.setGps(jo.getBoolean("gps"));

					deviceList.add(pstMessage);
				}

				// A fresh adapter per fetch also brings a fresh, lazily created filter.
				adapter = new DashboardDetaiAdapter(contfrggrech,
						deviceList, deviceList);
				lvDD.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
				// Reached for an empty or non-array response. For example, an empty string fails
				// at new JSONArray, leaving the list empty and producing an empty adapter.
				adapter = new DashboardDetaiAdapter(contfrggrech,
						deviceList, deviceList);
				lvDD.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

		}
	}


	/**
	 * Fetches an address for one row and writes it into that row's location text. It toggles the
	 * row's own progress bar and icon as well as the fragment-wide indicators.
	 */
	public class getDashboardAddress extends
	AsyncTask<String, Integer, String> {

		private TextView tvaddrs;
		ProgressBar progressBar;
		ImageView iv_address;

		public getDashboardAddress(TextView passedData,ProgressBar progressBar,ImageView iv_address){
			this.tvaddrs = passedData;
			this.progressBar =progressBar;
			this.iv_address = iv_address;
		}
		@Override
		protected String doInBackground(String... params) {
			String grptext = "";
			try {
				// The URL must be passed as the first execute argument.
				grptext = CustomHttpClient.executeHttpGet(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return grptext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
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

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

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

				// Each element overwrites the text, so the location of the last element is shown.
				// An empty array leaves the text unchanged.
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					String locad = jo.getString("location");
					tvaddrs.setText(locad);
				}
			}

			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

/*===================================================DashboardDetaiAdapter===============================================================================*/
	public class DashboardDetaiAdapter extends BaseAdapter {

		Context context;
		private Filter fRecords;
		// dashboardDetailItems is the shown list, dashboardDetailItems22 the full list the filter searches
		List<ModelClassDeviceList> dashboardDetailItems, dashboardDetailItems22;
		LayoutInflater inflater;

		public DashboardDetaiAdapter(Context context,
				List<ModelClassDeviceList> dashboardDetailItems,List<ModelClassDeviceList> dashboardDetailItems22) {
			this.context = context;
			this.dashboardDetailItems = dashboardDetailItems;
			this.dashboardDetailItems22 = dashboardDetailItems22;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// Row ids are just positions, so they change when the filter changes the list.
			return position;
		}


		/**
		 * Created once per adapter and reused for every keystroke.
		 */
		public Filter getFilter() {
			if (fRecords == null) {
				fRecords = new RecordFilter();
			}
			return fRecords;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and its listeners are bound to that row's own
			// views and item.
			View rowView = inflater.inflate(R.layout.lay_vehicle_detail, null);
			ImageView imgVehicle = (ImageView) rowView
					.findViewById(R.id.imgVehicle);
			TextView txtV_No = (TextView) rowView.findViewById(R.id.txtV_No); 
			TextView txtLocation = (TextView) rowView
					.findViewById(R.id.txtLocation);
			ImageView imgGPS = (ImageView) rowView
					.findViewById(R.id.imgGPS);
			ImageView imgPWR = (ImageView) rowView
					.findViewById(R.id.imgPWR);
			ImageView imgAC = (ImageView) rowView
					.findViewById(R.id.imgAC);
			ImageView imgIGN = (ImageView) rowView
					.findViewById(R.id.imgIGN);
			ImageView iv_address = (ImageView) rowView
					.findViewById(R.id.iv_address);
			ProgressBar progressBar=(ProgressBar) rowView.findViewById(R.id.progressBar);
			ImageView imgSHARE = (ImageView) rowView
					.findViewById(R.id.imgSHARE);

			// Reads from the shown list, which the filter may have replaced with a subset.
			final ModelClassDeviceList vmpMessage = dashboardDetailItems
					.get(position);

			// These strings come from getString in the parser, so rows built here never hold null
			// values.
			String typeLower = vmpMessage.getType().toLowerCase();
			String powerLower = vmpMessage.getPower().toLowerCase();
			String ignitionLower = vmpMessage.getIgnition().toLowerCase();
			String acLower = vmpMessage.getAc().toLowerCase();
			boolean gpst =vmpMessage.isGps();

			txtV_No.setText(""+vmpMessage.getDname());
			txtLocation.setText(""+vmpMessage.getLocation());


			imgSHARE.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The trimmed latlang value becomes the destination of a Google Maps
					// directions link inside plain share text.
					String url ="***TTS LiveTrack***\n\nVehicle: "+vmpMessage.getDname()+" current location is: \n\nhttps://www.google.com/maps/dir/?api=1&destination="+vmpMessage.getLatlang().trim()+"&travelmode=walking&dir_action=navigate";
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, url);
					startActivity(Intent.createChooser(intent, "Share"));
				}
			});
			
			iv_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// String.replace is literal, replacing every <did> in the address URL template
					// with this row's device id.
					String getAddressUrl = Apputils.getAddressUrl.replace("<did>",vmpMessage.getDid());
					try{
						// This row's location view, spinner and icon are passed so the result
						// lands in the row that was tapped.
						new getDashboardAddress(txtLocation,progressBar,iv_address).execute(getAddressUrl);
					}
					catch (Exception e){

					}
				}
			});
			
			// gps is a primitive boolean: true shows the green icon and false the red one.
			if(gpst == true){
				imgGPS.setImageResource(R.mipmap.gps_green);
			}
			else if(gpst == false){
				imgGPS.setImageResource(R.mipmap.gps_red);
			}
			else{
				imgGPS.setImageResource(R.mipmap.gps_gray);
			}

			// Each flag is matched by substring after lowercasing. For example, TRUE becomes true
			// and shows green, while an empty string or 1 matches neither and shows gray.
			if(acLower.contains("true")){
				imgAC.setImageResource(R.mipmap.ac_green);
			}
			else if(acLower.contains("false")){
				imgAC.setImageResource(R.mipmap.ac_red);
			}
			else{
				imgAC.setImageResource(R.mipmap.ac_gray);
			}

			if(powerLower.contains("true")){
				imgPWR.setImageResource(R.mipmap.pwr_green);
			}
			else if(powerLower.contains("false")){
				imgPWR.setImageResource(R.mipmap.pwr_red);
			}
			else{
				imgPWR.setImageResource(R.mipmap.pwr_gray);
			}

			if (ignitionLower.contains("true")) {
				imgIGN.setImageResource(R.mipmap.ing_green);
			} 
			else if (ignitionLower.contains("false")) {
				imgIGN.setImageResource(R.mipmap.ing_red);
			}
			else{
				imgIGN.setImageResource(R.mipmap.ing_gray);
			}

			// Types are tested in this order and the first substring match wins. For example,
			// tripper truck contains truck, so it gets the truck icon before the tripper test is
			// reached. Types that match nothing use the car icon.
			if (typeLower.contains("car")) {
				imgVehicle.setImageResource(R.drawable.car_stop);
			} else if (typeLower.contains("truck")) {
				imgVehicle.setImageResource(R.drawable.truck_stop);
			} else if (typeLower.contains("bike")) {
				imgVehicle.setImageResource(R.drawable.bike_stop);
			} else if (typeLower.contains("tripper")) {
				imgVehicle.setImageResource(R.drawable.trailor_stop);
			} else if (typeLower.contains("tempo")) {
				imgVehicle.setImageResource(R.drawable.tempo_stop);
			} else if (typeLower.contains("personal")) {
				imgVehicle.setImageResource(R.drawable.personal_tracker_stop);
			} else if(typeLower.contains("van")) {
				imgVehicle.setImageResource(R.drawable.car_stop);
			} else if(typeLower.contains("tractor")) {
				imgVehicle.setImageResource(R.drawable.car_stop);
			} else if(typeLower.contains("bus")) {
				imgVehicle.setImageResource(R.drawable.bus_stop);
			} else if(typeLower.contains("android")) {
				imgVehicle.setImageResource(R.drawable.car_stop);
			} else if(typeLower.contains("jcb")) {
				imgVehicle.setImageResource(R.drawable.construction_vehicle_stop);
			} else if(typeLower.contains("jeep")) {
				imgVehicle.setImageResource(R.drawable.car_stop);
			}

			else {
				imgVehicle.setImageResource(R.drawable.car_stop);
			}

			return rowView;
		}
		/**
		 * performFiltering runs on a worker thread against the full list, and publishResults swaps
		 * the shown list on the main thread.
		 */
		private class RecordFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();

				System.out.println("filter text====" + constraint);
				// A null or empty constraint returns the full list object itself instead of a
				// copy.
				if (constraint != null && constraint.length() != 0) {

					List<ModelClassDeviceList> fRecords = new ArrayList<ModelClassDeviceList>();

					for (ModelClassDeviceList s : dashboardDetailItems22) {
						// The match is a case-insensitive substring of the name. For example, ab
						// matches Cab 12.
						if(s.getDname().toUpperCase().contains(constraint.toString().toUpperCase())) {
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

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// Both branches point the shown list at the result and refresh, so getCount,
				// getItem and getView read the filtered list from then on.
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

	}
}
