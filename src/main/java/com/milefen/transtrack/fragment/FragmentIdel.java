/*
 * Shows a searchable list of vehicles fetched from a server for the stored manager id, marks each
 * row with status icons, and lets the user open a tracking view for one vehicle. onCreateView
 * builds the views, starts getDashboardDetailTask, and wires up the search box and row clicks. The
 * task parses the JSON reply into deviceList and installs a DashboardDetaiAdapter over it. Typing
 * in the search box runs the adapter's RecordFilter, which swaps the rows shown while keeping the
 * full list. Each row can share a maps link or start getDashboardAddress to reload its location
 * text, and both tasks share the fragment's loading animation, progress dialog and status bar.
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

public class FragmentIdel extends BaseFragment {
	private View rootView;
	private EditText edDD;
	private ListView lvDD;
	/**
	 * Reused across loads: each load clears and refills this same object, and it is passed to the
	 * adapter as both the shown and the full list.
	 */
	private List<ModelClassDeviceList> deviceList = new ArrayList<ModelClassDeviceList>();
	private DashboardDetaiAdapter adapter;
	/**
	 * The hosting activity, used as the Context everywhere and cast to FragmentActivity for the
	 * fragment transaction.
	 */
	private Context contfrggrech;
	private CustomProgressDialog pdDetail;
	private ProgressBar pb_status;
	private ImageView imgAnimation;
	/**
	 * Loaded once in onCreateView and started on imgAnimation by both tasks.
	 */
	private Animation anim;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dashboard_detail, container,false);

		contfrggrech = getActivity();
		// Apputils.pagepos is a static shared across the app; this fragment sets it to 2 each time
		// its view is created.
		Apputils.pagepos = 2;
		((HomeActivity) getActivity()).textViewToolBarTitle.setText("Status");
		pdDetail = new CustomProgressDialog(contfrggrech);
		imgAnimation = (ImageView) rootView.findViewById(R.id.imgAnimation);
		edDD = (EditText) rootView.findViewById(R.id.edDD);
		lvDD = (ListView) rootView.findViewById(R.id.lvDashboardDetail);
		lvDD.setTextFilterEnabled(true);
		// The search box stays hidden until the first load finishes, when onPostExecute makes it
		// visible.
		edDD.setVisibility(View.GONE);
		pb_status = (ProgressBar) rootView.findViewById(R.id.pb_status);
		ConnectivityManager cm = (ConnectivityManager) contfrggrech.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Only shows a dialog; the load below still runs, and if the request fails it ends with an
		// empty list.
		if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
			NetworkCheck.onCreateDialog(contfrggrech);
		}
		// Must be loaded before execute(), because AsyncTask.execute calls onPreExecute at once on
		// this thread and that starts anim.
		anim = AnimationUtils.loadAnimation(contfrggrech, R.anim.dashboard_loading);
		new getDashboardDetailTask().execute();

		edDD.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// nothing to filter until the list has arrived
				if (adapter != null) adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		lvDD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Apputils.pageposfromback = 12;
				// The item comes from the adapter's shown list, which may be filtered, so position
				// matches the tapped row even while a search is active.
				ModelClassDeviceList vmpMessage = (ModelClassDeviceList) lvDD.getAdapter().getItem(position);
				System.out.println(vmpMessage.getDname().trim());
				String vehicleID = vmpMessage.getDid().trim();
				SharedPreferences sharedPrefs22 = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
				SharedPreferences.Editor editor22 = sharedPrefs22.edit();
				// Stores the chosen device id and the status "idle" under fixed keys; commit
				// writes synchronously, so both are saved before the fragment swap below.
				editor22.putString("didpref", vehicleID);
				editor22.putString("statuspref", "idle");
				editor22.commit();

				// Clearing the text fires onTextChanged with an empty string, so the filter
				// restores the full list.
				edDD.setText("");
				FragmentTransaction ft = ((FragmentActivity) contfrggrech).getSupportFragmentManager().beginTransaction();
				// Replaces the content with the single static fragment instance held by
				// HomeActivity rather than a new one.
				ft.replace(R.id.content_frame, HomeActivity.fragmenttrackingsingle);
				ft.commit();
			}
		});

		return rootView;
	}

	/**
	 * doInBackground runs the HTTP GET off the main thread, while onPreExecute and onPostExecute
	 * run on the main thread to show and hide the loading UI and to build the adapter.
	 */
	public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Stays "" if any step throws, which the JSON parse later rejects, leaving an empty
			// list.
			String grptext = "";
			try {
				String mid = PreferenceManager.getDefaultSharedPreferences(contfrggrech).getString("managerid", "");
				String parameter = new String(Apputils.ideal_car_list);
				// Fills the <mid> placeholder of the URL template with the URL-encoded manager id,
				// or with an empty string if none is stored; the encoded text holds no '$' or '\',
				// so replaceAll inserts it literally.
				parameter = parameter.replaceAll("<mid>", URLEncoder.encode(mid));
				System.out.println(parameter);
				grptext = CustomHttpClient.executeHttpGet(parameter);
			} catch (Exception e) {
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
			// Errors showing the dialog or progress bar are printed and ignored, so the load still
			// goes on.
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
				// Reveals the search box hidden in onCreateView.
				edDD.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared before parsing so a reload replaces the previous entries instead of
			// appending; the adapter holds this same list object.
			deviceList.clear();
			try {
				// getString and getBoolean throw if a key is missing, so the first bad element
				// ends the loop and keeps the entries parsed before it; for example, three objects
				// where the second lacks "gps" give a one-row list.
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
					// This key is capitalised, unlike the others, and JSON keys are
					// case-sensitive.
					pstMessage.setBattery(jo.getString("Battery"));
					pstMessage.setHoldtime(jo.getString("holdtime"));
					// getBoolean accepts a JSON boolean or the strings "true" and "false" in any
					// case; anything else throws JSONException.
					pstMessage.setGps(jo.getBoolean("gps"));
					deviceList.add(pstMessage);
				}
				// The same list is passed as both the shown and the full list; filtering later
				// points the shown list elsewhere, while the full list stays deviceList.
				adapter = new DashboardDetaiAdapter(contfrggrech, deviceList, deviceList);
				lvDD.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();

				// On a parse error it still installs an adapter over whatever was added, so the
				// ListView shows the partial or empty list.
				adapter = new DashboardDetaiAdapter(contfrggrech, deviceList, deviceList);
				lvDD.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * getCount, getItem and getView read the shown list, while the filter searches the full list
	 * and replaces the shown one with its result.
	 */
	public class DashboardDetaiAdapter extends BaseAdapter {
		Context context;
		// items currently shown
		List<ModelClassDeviceList> dashboardDetailItems;
		// full list the filter searches in
		List<ModelClassDeviceList> dashboardDetailItems22;
		LayoutInflater inflater;
		private Filter fRecords;

		public DashboardDetaiAdapter(Context contfrggrech, List<ModelClassDeviceList> deviceList22,List<ModelClassDeviceList> deviceList222) {
			this.context = contfrggrech;
			this.dashboardDetailItems = deviceList22;
			this.dashboardDetailItems22 = deviceList222;
			inflater = (LayoutInflater) contfrggrech.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		/**
		 * Created on first use and reused, so repeated typing goes through the same Filter
		 * instance.
		 */
		public Filter getFilter() {
			if (fRecords == null) {
				fRecords = new RecordFilter();
			}
			return fRecords;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View itemView = inflater.inflate(R.layout.lay_vehicle_detail, null);
			ImageView imgVehicle = (ImageView) itemView.findViewById(R.id.imgVehicle);
			TextView txtV_No = (TextView) itemView.findViewById(R.id.txtV_No);
			final TextView txtLocation = (TextView) itemView.findViewById(R.id.txtLocation);
			ImageView imgGPS = (ImageView) itemView.findViewById(R.id.imgGPS);
			ImageView imgPWR = (ImageView) itemView.findViewById(R.id.imgPWR);
			ImageView imgAC = (ImageView) itemView.findViewById(R.id.imgAC);
			ImageView imgIGN = (ImageView) itemView.findViewById(R.id.imgIGN);
			final ImageView iv_address = (ImageView) itemView.findViewById(R.id.iv_address);
			final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
			ImageView imgSHARE = (ImageView) itemView.findViewById(R.id.imgSHARE);

			// Reads the shown list so the rows match getCount after filtering.
			final ModelClassDeviceList vmpMessage = dashboardDetailItems.get(position);
			// Lowercased so the checks below ignore case; a JSON null comes back from getString as
			// the text "null" and so matches none of the words.
			String typeLower = vmpMessage.getType().toLowerCase();
			String powerLower = vmpMessage.getPower().toLowerCase();
			String ignitionLower = vmpMessage.getIgnition().toLowerCase();
			String acLower = vmpMessage.getAc().toLowerCase();
			boolean gpst = vmpMessage.isGps();

			txtV_No.setText("" + vmpMessage.getDname());
			txtLocation.setText("" + vmpMessage.getLocation());
			imgSHARE.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds share text with a maps directions link to the trimmed latlang as
					// destination and sends it as plain text through a chooser; startActivity here
					// is the fragment's own method.
					String url = "***TTS LiveTrack***\n\nVehicle: "+vmpMessage.getDname()+" current location is: \n\n"+"https://www.google.com/maps/dir/?api=1&destination="+vmpMessage.getLatlang().trim()+"&travelmode=walking&dir_action=navigate";
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, url);
					startActivity(Intent.createChooser(intent, "Share"));
				}
			});

			iv_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// String.replace swaps the literal <did> marker for the device id as it is,
					// without URL encoding.
					String getAddressUrl = Apputils.getAddressUrl.replace("<did>", vmpMessage.getDid());
					try {
						// Passes this row's views so the task updates only this row's location
						// text and spinner.
						new getDashboardAddress(txtLocation,progressBar,iv_address).execute(getAddressUrl);
					} catch (Exception ex) {
					}

				}
			});

			// Green when the gps flag is true, red otherwise.
			if (gpst) {
				imgGPS.setImageResource(R.mipmap.gps_green);
			} else if (gpst == false) {
				imgGPS.setImageResource(R.mipmap.gps_red);
			} else {
				imgGPS.setImageResource(R.mipmap.gps_gray);
			}

			// A substring test on the lowercased text: "TRUE" gives green, "False" gives red, and
			// text holding neither word, such as "1" or "null", gives gray. Power and ignition
			// below use the same rule.
			if (acLower.contains("true")) {
				imgAC.setImageResource(R.mipmap.ac_green);
			} else if (acLower.contains("false")) {
				imgAC.setImageResource(R.mipmap.ac_red);
			} else {
				imgAC.setImageResource(R.mipmap.ac_gray);
			}

			if (powerLower.contains("true")) {
				imgPWR.setImageResource(R.mipmap.pwr_green);
			} else if (powerLower.contains("false")) {
				imgPWR.setImageResource(R.mipmap.pwr_red);
			} else {
				imgPWR.setImageResource(R.mipmap.pwr_gray);
			}

			if (ignitionLower.contains("true")) {
				imgIGN.setImageResource(R.mipmap.ing_green);
			} else if (ignitionLower.contains("false")) {
				imgIGN.setImageResource(R.mipmap.ing_red);
			} else {
				imgIGN.setImageResource(R.mipmap.ing_gray);
			}

			// The first match wins in this order, so "tripper truck" contains "truck" and gets the
			// truck image before "tripper" is checked; types with no listed word fall back to
			// car_idle.
			if (typeLower.contains("car")) {
				imgVehicle.setImageResource(R.drawable.car_idle);
			} else if (typeLower.contains("truck")) {
				imgVehicle.setImageResource(R.drawable.truck_idle);
			} else if (typeLower.contains("bike")) {
				imgVehicle.setImageResource(R.drawable.bike_idle);
			} else if (typeLower.contains("tripper")) {
				imgVehicle.setImageResource(R.drawable.trailor_idle);
			} else if (typeLower.contains("tempo")) {
				imgVehicle.setImageResource(R.drawable.tempo_idle);
			} else if (typeLower.contains("personal")) {
				imgVehicle.setImageResource(R.drawable.personal_tracker_idle);
			} else if (typeLower.contains("van")) {
				imgVehicle.setImageResource(R.drawable.car_idle);
			} else if (typeLower.contains("tractor")) {
				imgVehicle.setImageResource(R.drawable.car_idle);
			} else if (typeLower.contains("bus")) {
				imgVehicle.setImageResource(R.drawable.bus_idle);
			} else if (typeLower.contains("android")) {
				imgVehicle.setImageResource(R.drawable.car_idle);
			} else if (typeLower.contains("jcb")) {
				imgVehicle.setImageResource(R.drawable.construction_vehicle_idle);
			} else if (typeLower.contains("jeep")) {
				imgVehicle.setImageResource(R.drawable.car_idle);
			} else {
				imgVehicle.setImageResource(R.drawable.car_idle);
			}

			return itemView;
		}

		/**
		 * Per android.widget.Filter, performFiltering runs on a worker thread and publishResults
		 * runs on the main thread.
		 */
		private class RecordFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				List<ModelClassDeviceList> fRecords;
				System.out.println("filter text====" + constraint);
				// For non-empty text it keeps, in full-list order, the items whose dname contains
				// that text ignoring case; for example, "mh12" matches "MH12AB1234".
				if (constraint != null && constraint.length() != 0) {
					fRecords = new ArrayList<ModelClassDeviceList>();
					for (ModelClassDeviceList s : dashboardDetailItems22) {
						if (s.getDname().toUpperCase().contains(constraint.toString().toUpperCase())) {
							fRecords.add(s);
						}
					}
					results.values = fRecords;
					results.count = fRecords.size();
				} else {
					System.out.println("---------No need for filter--------");
					// Empty or null text returns the full list object itself, so the shown and
					// full lists become the same object again.
					fRecords = dashboardDetailItems22;
					results.values = fRecords;
					results.count = fRecords.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				if (results.count == 0) {
					System.out.println("if results.count == 0");
					// Points the shown list at the result and redraws; zero matches give an empty
					// list and an empty ListView.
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
	
	/**
	 * Fetches a fresh location for one row from the URL passed to execute and writes it into that
	 * row's TextView, showing the row's spinner and the shared loading UI in the meantime.
	 */
	public class getDashboardAddress extends AsyncTask<String, Integer, String> {
		private TextView tvaddrs;
		ProgressBar progressBar;
		ImageView iv_address;

		public getDashboardAddress(TextView passedData,ProgressBar progressBar,ImageView iv_address)
		{
			this.tvaddrs = passedData;
			this.progressBar = progressBar;
			this.iv_address = iv_address;
		}

		@Override
		protected String doInBackground(String... params) {
			String grptext = "";
			try {

				// Only params[0] is used; on failure the result stays "".
				grptext = CustomHttpClient.executeHttpGet(params[0]);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return grptext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the row's address button during the request so it can't be tapped again until
			// onPostExecute shows it.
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
			imgAnimation.clearAnimation();
			imgAnimation.setVisibility(View.GONE);
			iv_address.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			try {
				pdDetail.dismiss();
				pb_status.setVisibility(View.INVISIBLE);
				// Also shows the search box, as the list task does.
				edDD.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// An empty or non-array reply throws JSONException and leaves the old location
				// text in place.
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					String locad = jo.getString("location");
					// Each element overwrites the text, so when there are several elements the
					// last one's location remains.
					tvaddrs.setText(locad);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
