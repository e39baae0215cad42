/*
 * Loads the vehicle list for the manager id saved in default SharedPreferences and shows each
 * device's live status in a list. onCreateView builds the views and starts getDashboardDetailTask.
 * The task fetches JSON over HTTP in the background, parses it into deviceList, and installs a
 * DashboardDetaiAdapter, which chooses each row's icons from the power, ignition, AC, GPS, speed
 * and date fields. Until that adapter exists, the search box stays hidden and any typed text is
 * ignored; once it exists, typing filters rows by name. Tapping a row stores the device id and a
 * derived status in preferences, then swaps in the single-vehicle tracking fragment.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTotal extends BaseFragment {
	private View rootView;
	/**
	 * Filled only by onPostExecute and handed to the adapter as both its displayed list and its
	 * filter source, so the adapter and the fragment share this one list object.
	 */
	private List<ModelClassDeviceList> deviceList = new ArrayList<ModelClassDeviceList>();
	private CustomProgressDialog pdDetail;
	private Context contfrggrech;
	private ListView lvDD;
	private EditText edDD;
	/**
	 * Stays null until the first response has been handled in onPostExecute; the text watcher and
	 * the click handler both rely on that.
	 */
	private DashboardDetaiAdapter adapter;
	private ImageView imgAnimation;
	private Animation anim;
	private ProgressBar pb_status;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dashboard_detail, container,
				false);
		// Kept so the background task, the adapter and the click handlers all use the same
		// activity context.
		contfrggrech=getActivity();
		Apputils.pagepos=2;
		((HomeActivity) getActivity()).textViewToolBarTitle.setText("Status"); 
		pdDetail = new CustomProgressDialog(contfrggrech);

		imgAnimation = (ImageView) rootView.findViewById(R.id.imgAnimation);
		edDD = (EditText) rootView.findViewById(R.id.edDD);
		lvDD = (ListView) rootView.findViewById(R.id.lvDashboardDetail);
		lvDD.setTextFilterEnabled(true);
		// Shown again only in onPostExecute, so no filtering can be requested before the list
		// exists.
		edDD.setVisibility(View.GONE);
		pb_status = (ProgressBar) rootView.findViewById(R.id.pb_status);

		ConnectivityManager cm = (ConnectivityManager) contfrggrech.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network, or one that is not connecting, a dialog is shown, but the fetch
		// below still starts and will then most likely come back with an empty result.
		if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
			NetworkCheck.onCreateDialog(contfrggrech);	}

		anim = AnimationUtils.loadAnimation(contfrggrech, R.anim.dashboard_loading);
	
		// Starts the load from onCreateView, so each time the view is recreated the list is
		// fetched again.
		new getDashboardDetailTask().execute();

		edDD.addTextChangedListener(new TextWatcher() {            

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// nothing to filter until the list has arrived
				if (adapter != null) adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) { }
		});

		lvDD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Apputils.pageposfromback=14;

				// Reads through the adapter's current list, so after filtering the position
				// matches the row the user sees and not the full list.
				ModelClassDeviceList vmpMessage = (ModelClassDeviceList) lvDD.getAdapter().getItem(position);
				System.out.println(vmpMessage.getDname().trim());
				String vehicleID=vmpMessage.getDid().trim();
				String statuscar="nodata";
				// Status: powered and moving = run, powered with ignition on = idle, otherwise stop / nodata
				try {
				// If a getter here yields null, toLowerCase throws, the outer catch swallows it,
				// and statuscar stays "nodata".
				String dspd=vmpMessage.getSpeed();
				String ignition=vmpMessage.getIgnition().toLowerCase();
				String power=vmpMessage.getPower().toLowerCase();
				// Example: power "True", speed "0" and ignition "true" give idle; the same row
				// with speed "12.5" gives run; an unparsable speed counts as 0.
				double spd=0;
				try {
					spd=Double.parseDouble(dspd);	 
				} catch (Exception e) { }
				if(power.equalsIgnoreCase("true")){
					if (spd>0) {statuscar="run";	}	else {
						if (ignition.contains("true")) {statuscar="idle";	}else{	statuscar="stop";	}		}
				}else{statuscar="nodata";	}

				} catch (Exception e) { }
				// commit writes synchronously, so both values are saved before the fragment
				// transaction below runs.
				SharedPreferences   sharedPrefs22 = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
				SharedPreferences.Editor editor22 = sharedPrefs22.edit();
				editor22.putString("didpref",vehicleID);
				editor22.putString("statuspref",statuscar);
				editor22.commit();

				// Clearing the search text makes the watcher run an empty filter, which puts the
				// full list back in the adapter before this fragment is replaced.
				edDD.setText("");	
				FragmentTransaction ft = ((FragmentActivity) contfrggrech).getSupportFragmentManager().beginTransaction();
				// Puts the shared fragment instance held statically on HomeActivity in place of
				// this one, without adding to the back stack.
				ft.replace(R.id.content_frame, HomeActivity.fragmenttrackingsingle);
				ft.commit();
			}
		});

		return rootView;
	}

	/**
	 * Two lists: dashboardDetailItems is what is displayed and changes with each filter result,
	 * while dashboardDetailItems22 stays the source every filter pass searches.
	 */
	public class DashboardDetaiAdapter extends BaseAdapter{

		Context context;
		LayoutInflater inflater;
		List<ModelClassDeviceList> dashboardDetailItems;
		List<ModelClassDeviceList> dashboardDetailItems22;
		private Filter   fRecords;

		public DashboardDetaiAdapter(Context contfrggrech, List<ModelClassDeviceList> deviceList, List<ModelClassDeviceList> deviceList2) {
			context=contfrggrech;
			dashboardDetailItems=deviceList;
			dashboardDetailItems22=deviceList2;
			inflater =(LayoutInflater) contfrggrech.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			// Counts the currently displayed, possibly filtered, list rather than the full source.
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
		 * Creates the filter once and reuses it, so every keystroke goes through the same
		 * RecordFilter instance.
		 */
		public Filter getFilter() 
		{
			if (fRecords == null) 
				fRecords = new RecordFilter(); 
			return fRecords; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;
			// Inflates a new row on every call and ignores convertView, so rows are never
			// recycled.
			rowView = inflater.inflate(R.layout.lay_vehicle_detail, null);
			ImageView imgVehicle =(ImageView) rowView.findViewById(R.id.imgVehicle);
			TextView txtV_No=(TextView) rowView.findViewById(R.id.txtV_No);
			TextView txtLocation =(TextView)  rowView.findViewById(R.id.txtLocation);

			ImageView imgGPS=(ImageView) rowView.findViewById(R.id.imgGPS);
			ImageView imgPWR=(ImageView) rowView.findViewById(R.id.imgPWR);
			ImageView imgAC=(ImageView) rowView.findViewById(R.id.imgAC);
			ImageView imgIGN=(ImageView) rowView.findViewById(R.id.imgIGN);
			ImageView imgSHARE=(ImageView) rowView.findViewById(R.id.imgSHARE);

			ModelClassDeviceList vmpMessage = dashboardDetailItems.get(position);

			String type=vmpMessage.getType().toLowerCase(); 
			String power=vmpMessage.getPower().toLowerCase(); 
			String ignition=vmpMessage.getIgnition().toLowerCase(); 
			String ac=vmpMessage.getAc().toLowerCase(); 
			String ddate=vmpMessage.getDdate(); 
			String dspd=vmpMessage.getSpeed(); 
			// Declared final along with the local vmpMessage so the click listeners below can read
			// them after getView returns.
			final boolean gpst=vmpMessage.isGps(); 

			txtV_No.setText(""+vmpMessage.getDname());
			txtLocation.setText(""+vmpMessage.getLocation());
			// Builds a plain-text message with a map directions link whose destination is the
			// device's latlang, and offers it through the system share chooser.
			imgSHARE.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String  url ="***TTS LiveTrack***\n\n" +
							"Vehicle: " +  vmpMessage.getDname() + " " +
							"current location is: \n\n" +
							"https://www.google.com/maps/dir/?api=1&destination=" +
							vmpMessage.getLatlang().trim() +  "&travelmode=walking&dir_action=navigate";  
							Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, url);
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent, "Share")); 
				}
			});


			txtLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Expects latlang as "lat,lng"; both parts are parsed as doubles, and the row
					// text is replaced with the address Apputils resolves for that point.
					String[] separated = vmpMessage.getLatlang().split(",");
					String lat = separated[0];
					String lang = separated[1];
					txtLocation.setText(""+Apputils.getCompleteAddressString(
							getActivity(), Double.parseDouble(lat), Double.parseDouble(lang)));
				}
			});

			// gps is a primitive boolean, so only the green or red icon is ever chosen here.
			if(gpst) {
				imgGPS.setImageResource(R.mipmap.gps_green);}
			else if(!gpst) {
				imgGPS.setImageResource(R.mipmap.gps_red);	}
			else {
				imgGPS.setImageResource(R.mipmap.gps_gray);	}

			// Matching is by substring on the lower-cased text, so "true" gives green, "false"
			// gives red, and anything else, including an empty string, gives gray; power and
			// ignition below work the same way.
			if (ac.contains("true")) { 
				imgAC.setImageResource(R.mipmap.ac_green); 
			}	else if (ac.contains("false")) {	
				imgAC.setImageResource(R.mipmap.ac_red);
			}	else{
				imgAC.setImageResource(R.mipmap.ac_gray);	}

			if (power.contains("true")) { 
				imgPWR.setImageResource(R.mipmap.pwr_green); 
			}	else if (power.contains("false")) {	
				imgPWR.setImageResource(R.mipmap.pwr_red);
			}	else{
				imgPWR.setImageResource(R.mipmap.pwr_gray);	}

			if (ignition.contains("true")) { 
				imgIGN.setImageResource(R.mipmap.ing_green); 
			}	else if (ignition.contains("false")) {	
				imgIGN.setImageResource(R.mipmap.ing_red);
			}	else{
				imgIGN.setImageResource(R.mipmap.ing_gray);	}

			// A row counts as current only when the first 10 characters of ddate equal today's
			// date as yyyy-MM-dd; for example, "2020-05-01 10:15:00" matches only on that day, and
			// any shorter ddate falls through to the no-data icons.
			if(ddate.length()>=10) {
				String newddt=ddate.substring(0, 10).trim();
				Calendar c = Calendar.getInstance();
				// Today's date comes from the device's default time zone, so around midnight a
				// server timestamp in another zone may fail to match.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				String formattedDate = df.format(c.getTime());
				if(formattedDate.equalsIgnoreCase(newddt)) {

					double spd=0;
					try {
						// An unparsable or missing speed leaves spd at 0, which sends the row to
						// the idle or stop icons.
						spd=Double.parseDouble(dspd);	} catch (Exception e) {	}
					if (spd>0) {

						// The first type substring that matches wins, so "cargo truck" shows the
						// car image because "car" is tested before "truck"; any type that matches
						// nothing also falls back to the car image.
						if(type.contains("car")) 
							imgVehicle.setImageResource(R.drawable.car_running);
						else if(type.contains("truck")) 
							imgVehicle.setImageResource(R.drawable.truck_running);
						else if(type.contains("bike")) 
							imgVehicle.setImageResource(R.drawable.bike_running);
						else if(type.contains("tripper")) 
							imgVehicle.setImageResource(R.drawable.trailor_running);
						else if(type.contains("tempo")) 
							imgVehicle.setImageResource(R.drawable.tempo_running);
						else if(type.contains("personal"))
							imgVehicle.setImageResource(R.drawable.personal_tracker_running);
						else if(type.contains("van"))
							imgVehicle.setImageResource(R.drawable.car_running);
						else if(type.contains("tractor"))
							imgVehicle.setImageResource(R.drawable.car_running);
						else if(type.contains("bus"))
							imgVehicle.setImageResource(R.drawable.bus_running);
						else if(type.contains("android"))
							imgVehicle.setImageResource(R.drawable.car_running);
						else if(type.contains("jcb"))
							imgVehicle.setImageResource(R.drawable.construction_vehicle_running);
						else if(type.contains("jeep"))
							imgVehicle.setImageResource(R.drawable.car_running);
						else 
							imgVehicle.setImageResource(R.drawable.car_running);

					} else {
						
						// Not moving but with ignition on gives the idle icons; with ignition off
						// or unknown, the stop icons are used.
						if (ignition.contains("true")) { 
							if(type.contains("car")) 
								imgVehicle.setImageResource(R.drawable.car_idle);
							else if(type.contains("truck")) 
								imgVehicle.setImageResource(R.drawable.truck_idle);
							else if(type.contains("bike")) 
								imgVehicle.setImageResource(R.drawable.bike_idle);
							else if(type.contains("tripper")) 
								imgVehicle.setImageResource(R.drawable.trailor_idle);
							else if(type.contains("tempo")) 
								imgVehicle.setImageResource(R.drawable.tempo_idle);
							else if(type.contains("personal"))
								imgVehicle.setImageResource(R.drawable.personal_tracker_idle);
							else if(type.contains("van"))
								imgVehicle.setImageResource(R.drawable.car_idle);
							else if(type.contains("tractor"))
								imgVehicle.setImageResource(R.drawable.car_idle);
							else if(type.contains("bus"))
								imgVehicle.setImageResource(R.drawable.bus_idle);
							else if(type.contains("android"))
								imgVehicle.setImageResource(R.drawable.car_idle);
							else if(type.contains("jcb"))
								imgVehicle.setImageResource(R.drawable.construction_vehicle_idle);
							else if(type.contains("jeep"))
								imgVehicle.setImageResource(R.drawable.car_idle);
							else 
								imgVehicle.setImageResource(R.drawable.car_idle);
						}	else {	
							if(type.contains("car")) 
								imgVehicle.setImageResource(R.drawable.car_stop);
							else if(type.contains("truck")) 
								imgVehicle.setImageResource(R.drawable.truck_stop);
							else if(type.contains("bike")) 
								imgVehicle.setImageResource(R.drawable.bike_stop);
							else if(type.contains("tripper")) 
								imgVehicle.setImageResource(R.drawable.trailor_stop);
							else if(type.contains("tempo")) 
								imgVehicle.setImageResource(R.drawable.tempo_stop);
							else if(type.contains("personal"))
								imgVehicle.setImageResource(R.drawable.personal_tracker_stop);
							else if(type.contains("van"))
								imgVehicle.setImageResource(R.drawable.car_stop);
							else if(type.contains("tractor"))
								imgVehicle.setImageResource(R.drawable.car_stop);
							else if(type.contains("bus"))
								imgVehicle.setImageResource(R.drawable.bus_stop);
							else if(type.contains("android"))
								imgVehicle.setImageResource(R.drawable.car_stop);
							else if(type.contains("jcb"))
								imgVehicle.setImageResource(R.drawable.construction_vehicle_stop);
							else if(type.contains("jeep"))
								imgVehicle.setImageResource(R.drawable.car_stop);
							else 
								imgVehicle.setImageResource(R.drawable.car_stop);

						}	}
				}else {	
					// A date that is not today gives the no-data icons, whatever the speed or
					// ignition says.
					if(type.contains("car")) 
						imgVehicle.setImageResource(R.drawable.car_nodata);
					else if(type.contains("truck")) 
						imgVehicle.setImageResource(R.drawable.truck_nodata);
					else if(type.contains("bike")) 
						imgVehicle.setImageResource(R.drawable.bike_nodata);
					else if(type.contains("tripper")) 
						imgVehicle.setImageResource(R.drawable.trailor_nodata);
					else if(type.contains("tempo")) 
						imgVehicle.setImageResource(R.drawable.tempo_nodata);
					else if(type.contains("personal"))
						imgVehicle.setImageResource(R.drawable.personal_tracker_nodata);
					else if(type.contains("van"))
						imgVehicle.setImageResource(R.drawable.car_nodata);
					else if(type.contains("tractor"))
						imgVehicle.setImageResource(R.drawable.car_nodata);
					else if(type.contains("bus"))
						imgVehicle.setImageResource(R.drawable.bus_nodata);
					else if(type.contains("android"))
						imgVehicle.setImageResource(R.drawable.car_nodata);
					else if(type.contains("jcb"))
						imgVehicle.setImageResource(R.drawable.construction_vehicle_nodata);
					else if(type.contains("jeep"))
						imgVehicle.setImageResource(R.drawable.car_nodata);
					else 
						imgVehicle.setImageResource(R.drawable.car_nodata);
				}	}else {	
					// The same type-to-icon mapping as the branch above, used when ddate is
					// shorter than 10 characters.
					if(type.contains("car")) 
						imgVehicle.setImageResource(R.drawable.car_nodata);
					else if(type.contains("truck")) 
						imgVehicle.setImageResource(R.drawable.truck_nodata);
					else if(type.contains("bike")) 
						imgVehicle.setImageResource(R.drawable.bike_nodata);
					else if(type.contains("tripper")) 
						imgVehicle.setImageResource(R.drawable.trailor_nodata);
					else if(type.contains("tempo")) 
						imgVehicle.setImageResource(R.drawable.tempo_nodata);
					else if(type.contains("personal"))
						imgVehicle.setImageResource(R.drawable.personal_tracker_nodata);
					else if(type.contains("van"))
						imgVehicle.setImageResource(R.drawable.car_nodata);
					else if(type.contains("tractor"))
						imgVehicle.setImageResource(R.drawable.car_nodata);
					else if(type.contains("bus"))
						imgVehicle.setImageResource(R.drawable.bus_nodata);
					else if(type.contains("android"))
						imgVehicle.setImageResource(R.drawable.car_nodata);
					else if(type.contains("jcb"))
						imgVehicle.setImageResource(R.drawable.construction_vehicle_nodata);
					else if(type.contains("jeep"))
						imgVehicle.setImageResource(R.drawable.car_nodata);
					else 
						imgVehicle.setImageResource(R.drawable.car_nodata);
				}

			return rowView;
		}	

		/**
		 * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
		 * only publishResults touches the adapter's displayed list.
		 */
		private class RecordFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();
				System.out.println("filter text===="+constraint);

				// An empty query returns the source list itself rather than a copy, which restores
				// every row.
				if (constraint == null || constraint.length() == 0) {
					System.out.println("---------No need for filter--------");
					List<ModelClassDeviceList> fRecords = dashboardDetailItems22;
					results.values = fRecords;
					results.count = fRecords.size();

				} else {
					// We perform filtering operation
					List<ModelClassDeviceList> fRecords = new ArrayList<ModelClassDeviceList>();
					// Case-insensitive substring match on device name; for example, "ab" matches
					// "MH12AB1234".
					for (ModelClassDeviceList s : dashboardDetailItems22) {
						if (s.getDname().toUpperCase().contains(constraint.toString().toUpperCase()))
							fRecords.add(s);
					}
					results.values = fRecords;
					results.count = fRecords.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,	FilterResults results) {
				// Now we have to inform the adapter about the new
				// list filtered
				if (results.count == 0) {
					System.out.println("if results.count == 0");	
					// Both branches do the same thing: the displayed list becomes the filter
					// result, even when that result is empty, and the view is refreshed.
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
	 * Runs the fetch off the main thread; onPreExecute and onPostExecute run on the UI thread and
	 * own all view changes.
	 */
	public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {


		@Override
		protected String doInBackground(String... params) {
			String grptext="";
			try {

				SharedPreferences sharedPrefs1 = PreferenceManager
						.getDefaultSharedPreferences(contfrggrech);
				// With no stored manager id, an empty string is sent in the request.
				String mid = sharedPrefs1.getString("managerid", "");

				String parameter = new String(Apputils.device_list);
				// The id is URL-encoded before substitution, so it holds no '$' or '\', which
				// replaceAll would otherwise treat as special in the replacement text.
				parameter = parameter.replaceAll("<mid>", URLEncoder
						.encode(mid));

				System.out.println(parameter);

				grptext = CustomHttpClient.executeHttpGet(parameter);
			} catch (Exception e) {
				// Any failure in the request leaves grptext empty; onPostExecute then fails to
				// parse it and shows an empty list.
				e.printStackTrace();
			}
			return grptext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the loading animation, the progress bar and a dialog that cannot be cancelled;
			// all three are cleared in onPostExecute.
			imgAnimation.setVisibility(View.VISIBLE);
			imgAnimation.setAnimation(anim);            
			anim.setFillAfter(true);
			anim.startNow();
			anim.start();

			try{
				pb_status.setVisibility(View.VISIBLE);
				pdDetail.setCancelable(false);
				pdDetail.show();
			}catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			imgAnimation.clearAnimation();
			imgAnimation.setVisibility(View.GONE);

			try{
				pdDetail.dismiss();
				pb_status.setVisibility(View.INVISIBLE);
				edDD.setVisibility(View.VISIBLE);
			}catch (Exception e) {
				e.printStackTrace();
			}
			// The list is emptied before parsing so a reload does not keep old entries; because
			// the adapter shares this list, its rows change too.
			deviceList.clear();	

			try {
				// Entries are added one at a time, so if a later element is missing a key,
				// getString throws JSONException and only the entries before it are kept.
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
					// This key is read with a capital B, unlike every other field.
					pstMessage.setBattery(jo.getString("Battery"));
					
					pstMessage.setHoldtime(jo.getString("holdtime"));
					// gps is read as a boolean, unlike the other status fields, which are kept as
					// strings and tested by substring in getView.
					pstMessage.setGps(jo.getBoolean("gps"));
					
					deviceList.add(pstMessage);
				}

				// The same list is passed as both the displayed list and the filter source; a
				// filter pass then swaps the displayed list for a new one without changing the
				// source.
				adapter = new DashboardDetaiAdapter(contfrggrech, deviceList,deviceList);
				lvDD.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();				
				// On a parse failure an adapter is still installed over whatever was parsed, so
				// the list shows those rows, or none, and the search box can be used.
				adapter = new DashboardDetaiAdapter(contfrggrech, deviceList,deviceList);
				lvDD.setAdapter(adapter);	adapter.notifyDataSetChanged();	}
		}
	}


}
