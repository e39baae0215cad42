/*
 * Shows one vehicle's latest fix on a Google map, keeps it refreshed from the server, and offers a
 * status tooltip, a jump to playback and SMS immobilize commands. onCreateView wires the views and
 * reads the vehicle id; each onResume asks for the map, and onMapReady starts
 * getDashboardDetailTask, whose parsed rows fill deviceList and go to reloadMap for the first
 * marker. reloadMap starts a Timer whose MyTimerTask runs getRefreshDetailTask every 20 s, and
 * each result goes through reloadMap1, which extends polyList, draws the red trail and glides the
 * marker with animateMarker. Both fetches also start getKMDetailTask to refresh ttlkm, and filling
 * the tooltip starts getStopTimeTask. The SMS command list lives in the shared Apputils.smsmsglist
 * and is fetched by AsyncTaskSMS only while that list is empty.
 */
package com.milefen.transtrack.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.milefen.transtrack.R;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.adapter.MenuArrayAdapter;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.model.ModelClassDeviceList;
import com.milefen.transtrack.model.ModelClassSMSMsgList;
import com.milefen.transtrack.util.Apputils;
import com.milefen.transtrack.util.NetworkCheck;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map-click, marker-click and map-ready listener: onMapReady registers it for map
 * clicks, and reloadMap and reloadMap1 register it for marker clicks each time they add a marker.
 */
public class FragmentTrackingSingleAlert1 extends BaseFragment implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    /**
     * A new view is inflated on every onCreateView; keeping the field lets the next call find the
     * previous view and detach it from its old parent first.
     */
    private View rootView;

    private Spinner spinnerMap;
    private FrameLayout flMapContainer;

    /**
     * Null until onMapReady delivers the map, and set back to null at the start of each
     * initilizeMap, so code that can run before the callback (the map-type spinner) checks it
     * first.
     */
    private GoogleMap googleMap1;

    /**
     * Four labels whose positions 0 to 3 are the indexes the spinner listener maps to map types;
     * it is cleared before refilling so a recreated view does not show them twice.
     */
    private List<String> listMapType = new ArrayList<String>();
    /**
     * Rows parsed from the latest single-device response; a marker's title is the index of its row
     * here, which onMarkerClick parses back to find the data for the tooltip.
     */
    private List<ModelClassDeviceList> deviceList = new ArrayList<>();
    private RelativeLayout relativeTolltip;
    private TextView tt_v_number, ttSpeed, ttBaterrys, txtStoptimes, txtHoldtimes, tt_time, ttDuration, ttDistance, ttLocation;
    private ImageView ttPlayback, ttImmobi;
    private TextView ttPWRimg, ttGPSimg, ttACimg, ttIGNimg;
    private Animation anim, animOpenTolltip, animCloseTooltip;
    private ImageView imgTooltipAnimation;
    /**
     * Vehicle id for this screen; it replaces the <dd> placeholder in the dashboard, refresh and
     * km URLs and selects which SMS commands the immobilize dialog offers.
     */
    private String did;
    /**
     * Today's distance as returned in "todaytotalkm"; getKMDetailTask resets it to "0" before
     * parsing each reply, and the tooltip copies whatever value it holds at that moment.
     */
    private String ttlkm = "0";

    /**
     * Trail of fixes, each stored as latitude, "*", longitude, "#", then the row's ddate; e.g.
     * 12.5 and 77.25 give "12.5*77.25#" followed by the date. Readers split on the last "*" and
     * the last "#". It is emptied only in onMapReady and onDestroy, so it grows by one entry per
     * accepted row on each refresh.
     */
    List<String> polyList = new ArrayList<>();

    private String TAG = FragmentTrackingSingleAlert1.class.getSimpleName();
    /**
     * Static and taken from HomeActivity.contMain; it is cast to FragmentActivity for the playback
     * transaction and to Activity in createDrawableFromView, so it must hold the host activity.
     */
    private static Context appContext;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Detaches the view from a previous creation from its old parent; a fresh view is inflated
        // just below in any case.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);

                System.out.println("parent not nulllllllllllllllll");
            }
            System.out.println("rootview not null--------------");
        }
        try {
            // If inflation throws InflateException the stack trace is printed and rootView keeps
            // its earlier value, which is null on the first creation.
            rootView = inflater.inflate(R.layout.live_tracking_single, container, false);

        } catch (InflateException e) {
            e.printStackTrace();
        }
        appContext = HomeActivity.contMain;
        Apputils.pagepos = 26;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Tracking");
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // An argument bundle, when present, decides the vehicle even if a "didpref" value is
            // stored.
            did = bundle.getString("did");
            Log.e(TAG, "did: " + did);
        } else {
            // The status lists open the shared instance without arguments, after storing the
            // vehicle as "didpref".
            did = PreferenceManager.getDefaultSharedPreferences(appContext).getString("didpref", "");
        }

        // Lifts all StrictMode checks for the calling thread, the main thread here, so network or
        // disk work on it raises no StrictMode violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network, or one that is neither connected nor connecting, a dialog is
        // shown, but setup carries on and the later requests simply fail.
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            NetworkCheck.onCreateDialog(appContext);
        }

        flMapContainer = (FrameLayout) rootView.findViewById(R.id.map_container1);
        spinnerMap = (Spinner) rootView.findViewById(R.id.spinnerMapType);


        listMapType.clear();

        listMapType.add("Map");

        listMapType.add("Satellite");

        listMapType.add("Hybrid");

        listMapType.add("Terrain");


        ArrayAdapter<String> adapter = new ArrayAdapter<>(appContext, android.R.layout.simple_spinner_item, listMapType);

        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        spinnerMap.setAdapter(adapter);
        // On a first creation the map is not ready yet, so this only takes effect when googleMap1
        // survives from an earlier ready callback.
        if (googleMap1 != null)
            googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        spinnerMap.setVisibility(View.VISIBLE);
        spinnerMap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                // Position follows listMapType: 0 Map to NORMAL, 1 Satellite, 2 Hybrid, 3 Terrain,
                // anything else NORMAL. Every branch checks googleMap1 because a selection can
                // arrive before onMapReady.
                if (position == 0) {

                    if (googleMap1 != null)
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                } else if (position == 1) {

                    if (googleMap1 != null)
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                } else if (position == 2) {

                    if (googleMap1 != null)
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                } else if (position == 3) {

                    if (googleMap1 != null)
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                } else {
                    if (googleMap1 != null)
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });


        // Loading indicator shown by getDashboardDetailTask from its pre-execute step until its
        // result arrives.
        imgTooltipAnimation = (ImageView) rootView.findViewById(R.id.imgTooltipAnimation);


        // Tooltip panel; its visibility decides whether a refresh in reloadMap1 rewrites it, and
        // map taps hide it again.
        relativeTolltip = (RelativeLayout) rootView.findViewById(R.id.rLoyoutTolltip);

        ttPlayback = (ImageView) rootView.findViewById(R.id.ttPlayback);
        ttImmobi = (ImageView) rootView.findViewById(R.id.ttImmobi);
        ttSpeed = (TextView) rootView.findViewById(R.id.ttSpeed);
        ttBaterrys = (TextView) rootView.findViewById(R.id.ttBaterrys);
        txtStoptimes = (TextView) rootView.findViewById(R.id.txtStoptimes);
        txtHoldtimes = (TextView) rootView.findViewById(R.id.txtHoldtimes);
        tt_v_number = (TextView) rootView.findViewById(R.id.tt_v_number);

        tt_time = (TextView) rootView.findViewById(R.id.tt_time);
        ttDuration = (TextView) rootView.findViewById(R.id.ttDuration);
        ttDistance = (TextView) rootView.findViewById(R.id.ttDistance);
        ttLocation = (TextView) rootView.findViewById(R.id.ttLocation);

        ttPWRimg = (TextView) rootView.findViewById(R.id.ttPWR);
        ttGPSimg = (TextView) rootView.findViewById(R.id.ttGPS);
        ttACimg = (TextView) rootView.findViewById(R.id.ttAC);
        ttIGNimg = (TextView) rootView.findViewById(R.id.ttIGN);


        // anim drives the loading indicator; the other two play when the tooltip opens from a
        // marker tap or a refresh and when a map tap closes it.
        anim = AnimationUtils.loadAnimation(appContext, R.anim.dashboard_loading);
        animOpenTolltip = AnimationUtils.loadAnimation(appContext, R.anim.tool_tip_open);
        animCloseTooltip = AnimationUtils.loadAnimation(appContext, R.anim.tool_tip_close);
        ttImmobi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The command list arrives asynchronously from AsyncTaskSMS, started at the end of
                // this method, so a tap before that reply lands gets this toast.
                if (Apputils.smsmsglist.size() <= 0) {
                    Toast.makeText(appContext, "IMMOBILIZE data not available.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is built before the list is filtered but shown only once at least one
                // command matches this vehicle.
                final Dialog viewDialog112 = new Dialog(appContext);
                viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);

                final LayoutInflater factory112 = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView112 = factory112.inflate(R.layout.immobidialog, null);
                viewDialog112.setContentView(dialogView112);
                // Fills the whole window; FLAG_DIM_BEHIND dims whatever is behind it.
                viewDialog112.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                final TextView textdevicenm = (TextView) dialogView112.findViewById(R.id.textdevicenm);
                final GridView gridView1recharge = (GridView) dialogView112.findViewById(R.id.gridView1recharge);
                Button btnrptcancel = (Button) dialogView112.findViewById(R.id.btnrptcancel);

                // Ends up as the device name of the last matching command, shown as the dialog
                // heading.
                String devnm = "";
                final List<ModelClassSMSMsgList> smsmsglist2 = new ArrayList<ModelClassSMSMsgList>();

                for (int i = 0; i < Apputils.smsmsglist.size(); i++) {

                    ModelClassSMSMsgList mcsm = Apputils.smsmsglist.get(i);
                    String sdid = mcsm.getDid();

                    // Only the commands of this screen's vehicle.
                    if (sdid.equalsIgnoreCase(did)) {
                        smsmsglist2.add(mcsm);
                        devnm = mcsm.getDevicename();
                    }
                }

                // A vehicle without commands gets the same toast and no dialog.
                if (smsmsglist2.size() <= 0) {
                    Toast.makeText(appContext, "IMMOBILIZE data not available.", Toast.LENGTH_SHORT).show();
                    return;
                }
                viewDialog112.show();

                textdevicenm.setText("" + devnm);
                // The grid shows only the filtered commands, so a grid position indexes
                // smsmsglist2 directly.
                final MenuArrayAdapter maa = new MenuArrayAdapter(appContext, smsmsglist2);

                gridView1recharge.setAdapter(maa);
                maa.notifyDataSetChanged();

                gridView1recharge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                        ModelClassSMSMsgList gridmcs = smsmsglist2.get(position);

                        String commnm = gridmcs.getCommandname();
                        String devnmm = gridmcs.getDevicename();
                        String smsno = gridmcs.getSimno();
                        String smsfmt = gridmcs.getSmscommand();
                        // Numbers of nine characters or fewer are refused with a toast and the
                        // picker stays open; e.g. a five-digit number is rejected while a
                        // ten-character one moves on to the confirmation.
                        if (smsno.length() <= 9) {
                            Toast.makeText(appContext, "Admin Mobile No is not available for this device to IMMOBILIZE.", Toast.LENGTH_SHORT).show();
                        } else {
                            // The picker closes before the confirmation dialog opens, so
                            // cancelling there returns to the map, not to the picker.
                            viewDialog112.dismiss();
                            getInfoDialog(devnmm, commnm, smsno, smsfmt);
                        }
                    }
                });

                btnrptcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewDialog112.dismiss();
                    }
                });
            }
        });

        ttPlayback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores the id as "didpref" so the playback screen, and this screen when reopened
                // without arguments, read the same vehicle; commit writes synchronously, before
                // the transaction runs.
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                SharedPreferences.Editor editor22 = sharedPrefs.edit();
                editor22.putString("didpref", did);
                editor22.commit();

                // Replaces content_frame with the single shared playback fragment kept in
                // HomeActivity.
                FragmentTransaction ft = ((FragmentActivity) appContext).getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, HomeActivity.fragmentplayback);
                ft.commit();


            }
        });


        ttlkm = "0";
        System.out.println(Apputils.smsmsglist.toString());
        // Because the command list is shared through Apputils, only the first instance to find it
        // empty fetches it; later instances reuse it until something clears it.
        if (Apputils.smsmsglist.size() <= 0) {
            AsyncTaskSMS runnersms = new AsyncTaskSMS();
            runnersms.execute("");
        }


        return rootView;

    }

    /**
     * Returns the initial great-circle bearing from latLng1 to latLng2 in degrees within 0 to 360,
     * where 0 is north and 90 east. E.g. from (0,0) to (0,1): y = sin(dLon) > 0 and x = 0, so
     * atan2 gives pi/2, which is 90. Two identical points give atan2(0,0) = 0.
     */
    private static double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {

        // Degrees become radians with this constant, while the result comes back through
        // Math.toDegrees.
        double PI = 3.14159;
        double lat1 = latLng1.latitude * PI / 180;
        double long1 = latLng1.longitude * PI / 180;
        double lat2 = latLng2.latitude * PI / 180;
        double long2 = latLng2.longitude * PI / 180;

        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        // atan2 returns -180 to 180 after conversion; adding 360 and taking the remainder moves
        // negative values up, e.g. -90 becomes 270 and 45 stays 45.
        brng = (brng + 360) % 360;
        return brng;
    }

    /**
     * Sends the text in one message through the default SmsManager with no sent or delivery
     * intents, so the success toast means only that the call did not throw.
     */
    private void sendSMS(String mobileNumber, String message) {

        System.out.println(mobileNumber + "=" + message);
        try {
            SmsManager sms = SmsManager.getDefault();
            sms.sendTextMessage(mobileNumber, null, message, null, null);
            Toast.makeText(appContext, "SMS sent successfully.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            System.out.println("error to send sms----------");
            e.printStackTrace();
            Toast.makeText(appContext, "Error to send SMS.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation before sending smsfmt to smsno. The dialog is not cancelable, so only
     * the send and cancel buttons close it; send dismisses first, then calls sendSMS.
     */
    private void getInfoDialog(final String devnmm, final String commnm, final String smsno, final String smsfmt) {

        final Dialog dialog2;
        String fnlmsg = "Are you sure want to send SMS of " + commnm + " for device " + devnmm + " ?";
        dialog2 = new Dialog(appContext);
        dialog2.getWindow();
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setContentView(R.layout.customdialog);
        dialog2.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
        textmsg.setText(fnlmsg);
        textmsg.setMovementMethod(new ScrollingMovementMethod());
        dialog2.setCancelable(false);
        Button btnsmssend = (Button) dialog2.findViewById(R.id.btnsmssend);

        btnsmssend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog2.dismiss();


                try {
                    sendSMS(smsno, smsfmt);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        Button btnsmscancel = (Button) dialog2.findViewById(R.id.btnsmscancel);
        btnsmscancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
        dialog2.show();
    }

    /**
     * First draw after getDashboardDetailTask: clears the map, adds one marker per row with a
     * usable position, appends each to polyList, centres on the first marker and starts the
     * refresh timer. With an empty deviceList nothing happens and no timer is started.
     */
    private void reloadMap() {
        System.out.println("reloadMap Method==" + Apputils.selectedDevList.size());
        if (deviceList.size() > 0) {
            googleMap1.clear();
            String Latitude, Longitute;
            List<Marker> markerList = new ArrayList<Marker>();
            for (int k = 0; k < deviceList.size(); k++) {
                ModelClassDeviceList mcd = deviceList.get(k);
                Latitude = "";
                Longitute = "";

                String LatLong = mcd.getLatlang().trim();
                // Splits on the last comma, e.g. "12.971, 77.594" gives "12.971" and "77.594";
                // without a comma both parts stay empty and the row is skipped.
                if (LatLong.contains(",")) {
                    Latitude = LatLong.substring(0, LatLong.lastIndexOf(",")).trim();
                    Longitute = LatLong.substring((LatLong.lastIndexOf(",") + 1), LatLong.length()).trim();
                }


                // Both parts must be longer than four characters: "12.97" passes, "12.9" or an
                // empty part does not.
                if (Latitude.length() > 4 && Longitute.length() > 4) {
                    Double lati = Double.parseDouble(Latitude);
                    Double longi = Double.parseDouble(Longitute);
                    LatLng markerPosition = new LatLng(lati, longi);

                    String typcar = "car";

                    // A null type throws inside the try and leaves the default "car".
                    try {
                        typcar = mcd.getType().toLowerCase().trim();
                    } catch (Exception e) {


                    }

                    // This is the first trail entry that reloadMap1 compares later fixes against.
                    polyList.add(lati + "*" + longi + "#" + mcd.getDdate());

                    // The marker icon is this bitmap; which icon depends on the stored
                    // "statuspref" and the vehicle type.
                    Bitmap drawable = iconByAngle(appContext, typcar);

                    LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View marker = inflater.inflate(R.layout.custom_marker_layout, null);
                    ImageView imgmark = (ImageView) marker.findViewById(R.id.mark_car);
                    TextView numTxt = (TextView) marker.findViewById(R.id.num_txt);
                    imgmark.setImageBitmap(drawable);
                    numTxt.setText(mcd.getDname());

                    // Title "k" is the row index in deviceList that onMarkerClick reads back; flat
                    // markers rotate with the map, which animateMarker relies on when it sets the
                    // rotation.
                    Marker mar = googleMap1.addMarker(new MarkerOptions().position(markerPosition)
                            .title("" + k).flat(true).anchor(0.8f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(drawable)));

                    googleMap1.setOnMarkerClickListener(this);


                    markerList.add(mar);
                }
            }

            // Centres on the first marker only, at zoom 17.
            if (markerList.size() > 0) {
                setAllMarkerInOneView(markerList);

            }
            // Cancelling the previous timer keeps one refresh loop running when the dashboard is
            // loaded again after a resume.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();

            myTimerTask = new MyTimerTask();
            // First refresh after 10 s, then every 20 s, which matches the 20 s glide in
            // animateMarker.
            timer.schedule(myTimerTask, 10000, 20000);
        }
    }


    /**
     * Renders a view to a bitmap: measures it against the full screen size from appContext's
     * display metrics (not from the context argument), lays it out at that size and draws it onto
     * an ARGB_8888 bitmap of its measured size.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) appContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Refresh path: like reloadMap, but each valid row is compared with the last trail entry, red
     * segments are drawn between trail points, the marker glides over the newest step, and a
     * visible tooltip is rewritten. It does not touch the timer.
     */
    private void reloadMap1() {
        System.out.println("reloadMap Method==" + Apputils.selectedDevList.size());
        if (deviceList.size() > 0) {
            googleMap1.clear();
            String Latitude, Longitute;

            List<Marker> markerList = new ArrayList<Marker>();
            for (int k = 0; k < deviceList.size(); k++) {
                ModelClassDeviceList mcd = deviceList.get(k);
                Latitude = "";
                Longitute = "";

                String LatLong = mcd.getLatlang().trim();
                if (LatLong.contains(",")) {
                    Latitude = LatLong.substring(0, LatLong.lastIndexOf(",")).trim();
                    Longitute = LatLong.substring((LatLong.lastIndexOf(",") + 1), LatLong.length()).trim();
                }


                if (Latitude.length() > 4 && Longitute.length() > 4) {

                    Double lati = Double.parseDouble(Latitude);
                    Double longi = Double.parseDouble(Longitute);
                    LatLng markerPosition = new LatLng(lati, longi);

                    String typcar = "car";

                    try {
                        typcar = mcd.getType().toLowerCase().trim();
                    } catch (Exception e) {


                    }

                    Bitmap drawable = iconByAngle(appContext, typcar);

                    LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View marker = inflater.inflate(R.layout.custom_marker_layout, null);
                    ImageView imgmark = (ImageView) marker.findViewById(R.id.mark_car);
                    TextView numTxt = (TextView) marker.findViewById(R.id.num_txt);
                    imgmark.setImageBitmap(drawable);
                    numTxt.setText(mcd.getDname());


                    // polyList normally holds the entry reloadMap added; when it is empty, after
                    // onMapReady cleared it and no fix was accepted, the row is placed directly.
                    if (polyList.size() > 0) {
                        String latln2 = polyList.get(polyList.size() - 1);
                        
                        String dt2 = mcd.getDdate().trim();

                        // Splits the previous entry, e.g. "12.5*77.25#" plus a date gives "12.5",
                        // "77.25" and the date after the last "#".
                        String latitude2 = latln2.substring(0, latln2.lastIndexOf("*")).trim();
                        String longitude2 = latln2.substring(latln2.lastIndexOf("*") + 1, latln2.lastIndexOf("#")).trim();
                        String dt1 = latln2.substring(latln2.lastIndexOf("#") + 1, latln2.length()).trim();


                        double latd2 = Double.parseDouble(latitude2);
                        double longd2 = Double.parseDouble(longitude2);
                        LatLng posf22 = new LatLng(latd2, longd2);

                        // The server's timestamps are 24-hour, so "HH" keeps their order.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        try {
                            // replace removes every ".0" in the text, which strips a
                            // fractional-second suffix so the pattern can parse the timestamp.
                            Date oldDate111 = dateFormat.parse(dt1.replace(".0", ""));
                            Date oldDate222 = dateFormat.parse(dt2.replace(".0", ""));
                            // Only a strictly newer fix moves the marker; an equal or older one
                            // keeps the marker at the previous point and re-appends the previous
                            // entry, so the trail grows by one entry on every refresh either way.
                            if (oldDate111.before(oldDate222) == true) {

                                Marker mar = googleMap1.addMarker(new MarkerOptions().position(markerPosition)
                                        .title("" + k).flat(true).anchor(0.8f, 0.5f)
                                        .icon(BitmapDescriptorFactory.fromBitmap(drawable)));

                                googleMap1.setOnMarkerClickListener(this);

                                markerList.add(mar);
                                polyList.add(lati+"*"+longi+"#"+mcd.getDdate());

                            } else {
                                Marker mar = googleMap1.addMarker(new MarkerOptions().position(posf22)
                                        .title("" + k).flat(true).anchor(0.8f, 0.5f)
                                        .icon(BitmapDescriptorFactory.fromBitmap(drawable)));

                                googleMap1.setOnMarkerClickListener(this);

                                markerList.add(mar);
                                polyList.add(latln2);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } else {
                        Marker mar = googleMap1.addMarker(new MarkerOptions().position(markerPosition)
                                .title("" + k).flat(true).anchor(0.8f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromBitmap(drawable)));

                        googleMap1.setOnMarkerClickListener(this);

                        markerList.add(mar);
                        polyList.add(lati+"*"+longi+"#"+mcd.getDdate());
                    }

                }
            }


            // Draws segments from entry i-1 to entry i for i from 1 to size-2, leaving the newest
            // step for animateMarker. E.g. with four entries it draws 0 to 1 and 1 to 2 and skips
            // 2 to 3; with two or fewer it draws none. clear() above wiped the map, so the whole
            // trail is redrawn every refresh.
            for (int i = 0; i < polyList.size(); i++) {
                if (i > 0 && i < polyList.size() - 1) {

                    String latln1 = polyList.get(i);

                    String latln2 = polyList.get(i - 1);

                    String latitude2 = latln2.substring(0, latln2.lastIndexOf("*")).trim();
                    String longitude2 = latln2.substring(latln2.lastIndexOf("*") + 1, latln2.lastIndexOf("#")).trim();

                    double latd2 = Double.parseDouble(latitude2);
                    double longd2 = Double.parseDouble(longitude2);

                    LatLng posf22 = new LatLng(latd2, longd2);


                    String latitude1 = latln1.substring(0, latln1.lastIndexOf("*")).trim();
                    String longitude1 = latln1.substring(latln1.lastIndexOf("*") + 1, latln1.lastIndexOf("#")).trim();


                    double latd1 = Double.parseDouble(latitude1);
                    double longd1 = Double.parseDouble(longitude1);

                    LatLng posf11 = new LatLng(latd1, longd1);

                    googleMap1.addPolyline(new PolylineOptions().add(posf22, posf11).width(5).color(Color.RED).geodesic(true));


                }
            }

            if (markerList.size() > 0) {
                // Keeps the user's current zoom and only pans when exactly one marker was added.
                setAllMarkerInOneView22(markerList);

                // The newest step runs from the second-last entry (posf22) to the last (posf11).
                if (polyList.size() > 1) {
                    String latln1 = polyList.get(polyList.size() - 1);

                    String latln2 = polyList.get(polyList.size() - 2);

                    String latitude2 = latln2.substring(0, latln2.lastIndexOf("*")).trim();
                    String longitude2 = latln2.substring(latln2.lastIndexOf("*") + 1, latln2.lastIndexOf("#")).trim();

                    double latd2 = Double.parseDouble(latitude2);
                    double longd2 = Double.parseDouble(longitude2);

                    LatLng posf22 = new LatLng(latd2, longd2);


                    String latitude1 = latln1.substring(0, latln1.lastIndexOf("*")).trim();
                    String longitude1 = latln1.substring(latln1.lastIndexOf("*") + 1, latln1.lastIndexOf("#")).trim();


                    double latd1 = Double.parseDouble(latitude1);
                    double longd1 = Double.parseDouble(longitude1);

                    LatLng posf11 = new LatLng(latd1, longd1);

                    // Both Location objects carry the same provider label; only their coordinates
                    // affect distanceTo.
                    Location startPoint=new Location("locationA");
                    startPoint.setLatitude(latd1);
                    startPoint.setLongitude(longd1);

                    Location endPoint=new Location("locationA");
                    endPoint.setLatitude(latd2);
                    endPoint.setLongitude(longd2);

                    // Metres between the two fixes; a re-appended entry gives 0, so a vehicle
                    // without a newer fix does not glide.
                    double distance=startPoint.distanceTo(endPoint);
                    System.out.println("distance====="+distance);
                    if(distance>5.0){

                        // Always moves the first marker, which is this screen's only marker when
                        // the response has one row.
                        animateMarker(markerList.get(0), posf22, posf11, false);
                    }


                }

            }

            // The tooltip is refreshed only while it is already open; with several rows each
            // overwrites it in turn and the last one stays on screen.
            if (deviceList.size() > 0 && relativeTolltip.getVisibility() == View.VISIBLE) {


                for (int i = 0; i < deviceList.size(); i++) {
                    // Both try blocks print the error and let the loop continue with the next row.
                    try {

                        ModelClassDeviceList pstMessage = deviceList.get(i);

                        String powerLower = pstMessage.getPower().toLowerCase();
                        String ignitionLower = pstMessage.getIgnition().toLowerCase();
                        String acLower = pstMessage.getAc().toLowerCase();
                        boolean gpst = pstMessage.isGps();
                        try {

                            if (gpst == true) {
                                ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_green, 0, 0);
                            } else if (gpst == false) {
                                ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_red, 0, 0);
                            } else {
                                ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_gray, 0, 0);
                            }

                            // Matching is by substring of the lowercased text, so "TRUE" gives
                            // green, "False" red, and anything with neither word gray.
                            if (acLower.contains("true")) {
                                ttACimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_green, 0, 0);
                            } else if (acLower.contains("false")) {
                                ttACimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_red, 0, 0);
                            } else {
                                ttACimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_gray, 0, 0);
                            }


                            if (powerLower.contains("true")) {
                                ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwr_green, 0, 0);
                            } else if (powerLower.contains("false")) {
                                ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwr_red, 0, 0);
                            } else {
                                ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwr_gray, 0, 0);
                            }

                            if (ignitionLower.contains("true")) {
                                ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_green, 0, 0);
                            } else if (ignitionLower.contains("false")) {
                                ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_red, 0, 0);
                            } else {
                                ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_gray, 0, 0);
                            }


                            ttSpeed.setText("" + pstMessage.getSpeed());

                            String bat = pstMessage.getBattery().trim();
                            // Maps level strings to percentages by exact text: "0.0" 0%, "1.0"
                            // 15%, "2.0" 30%, "3.0" 40%, "4.0" 55%, "5.0" 70%, "6.0" 98%. Any
                            // other text, including "3" without ".0" or "7.0", shows 50%.
                            if (bat.equalsIgnoreCase("0.0")) {

                                ttBaterrys.setText("0%");
                            } else if (bat.equalsIgnoreCase("1.0")) {

                                ttBaterrys.setText("15%");
                            } else if (bat.equalsIgnoreCase("2.0")) {

                                ttBaterrys.setText("30%");
                            } else if (bat.equalsIgnoreCase("3.0")) {

                                ttBaterrys.setText("40%");
                            } else if (bat.equalsIgnoreCase("4.0")) {

                                ttBaterrys.setText("55%");
                            } else if (bat.equalsIgnoreCase("5.0")) {

                                ttBaterrys.setText("70%");
                            } else if (bat.equalsIgnoreCase("6.0")) {
                                ttBaterrys.setText("98%");
                            } else {
                                ttBaterrys.setText("50%");
                            }


                            // holdtime is read as milliseconds and shown as hours:minutes by
                            // getTime.
                            String holdtt = getTime(pstMessage.getHoldtime().trim());
                            txtHoldtimes.setText("" + holdtt);

                            // "0.0" stays until getStopTimeTask returns today's stoppage total for
                            // this row's device.
                            txtStoptimes.setText("0.0");
                            Calendar cc = Calendar.getInstance();

                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                            String formattedDateloc = dateFormat.format(cc.getTime());
                            getStopTimeTask task = new getStopTimeTask();
                            task.execute(new String[]{pstMessage.getDid().trim(), formattedDateloc});
                            tt_v_number.setText("" + pstMessage.getDname());

                            tt_time.setText("" + pstMessage.getDdate());
                            ttDuration.setText("" + pstMessage.getType());
                            // ttlkm comes from the km request started alongside this refresh; if
                            // that reply has not arrived yet, the earlier value is shown.
                            ttDistance.setText("" + ttlkm);
                            ttLocation.setText("" + pstMessage.getLocation());

                            // The map-type spinner is hidden while the tooltip is open; onMapClick
                            // shows it again.
                            spinnerMap.setVisibility(View.GONE);
                            if (relativeTolltip.getVisibility() == View.GONE) {
                                relativeTolltip.setVisibility(View.VISIBLE);
                                relativeTolltip.startAnimation(animOpenTolltip);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();


                    }


                }

            }


        }
    }

    /**
     * Glides the marker from fromPosition (the earlier fix) to toPosition (the latest fix) over
     * 20000 ms, the same length as the refresh timer's period, so one glide roughly fills the gap
     * until the next refresh. Frames run every 16 ms, about 1250 frames per glide, and each frame
     * draws one more segment of the red trail.
     */
    private void animateMarker(final Marker marker, final LatLng fromPosition, final LatLng toPosition, final boolean hideOnFinish) {
        // The Handler binds to the calling thread's looper; reloadMap1 runs from onPostExecute, so
        // every frame runs on the main thread.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();

        final float durationInMs = 20000;

        handler.post(new Runnable() {


            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // The interpolator is linear, so t is just elapsed/20000; e.g. 5000 ms gives t =
                // 0.25, a quarter of the way. A late last frame can give t slightly above 1,
                // placing the marker just past toPosition.
                float t = interpolator.getInterpolation((float) elapsed / durationInMs);


                // Interpolates latitude and longitude degrees linearly, not along the great
                // circle.
                double lng = t * toPosition.longitude + (1 - t) * fromPosition.longitude;
                double lat = t * toPosition.latitude + (1 - t) * fromPosition.latitude;


                // Bearing from the start to the current point; when the two coincide the result is
                // 0, pointing the marker north.
                float brng = (float) bearingBetweenLocations(fromPosition, new LatLng(lat, lng));
                System.out.println("brng=" + brng);
                marker.setPosition(new LatLng(lat, lng));
                marker.setRotation(brng);

                // Each frame adds another polyline from fromPosition to the current point; earlier
                // ones remain until googleMap1.clear() at the next refresh.
                googleMap1.addPolyline(new PolylineOptions().add(fromPosition, new LatLng(lat, lng)).width(5).color(Color.RED).geodesic(true));

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // reloadMap1 passes false, so the marker stays visible when the glide ends.
                    if (hideOnFinish) {
                        marker.setVisible(false);
                    } else {

                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Picks an icon from the app-wide "statuspref" preference (run, stop, idle, otherwise the
     * no-data set) and the first keyword the type contains, checked in a fixed order. E.g.
     * "caravan" matches "car" before "van" and "minibus" matches "bus"; "android" uses the car
     * icon. A null, empty or "null" type, or one with no keyword, gets car_rotate_nodata.
     */
    private static Bitmap iconByAngle(Context context, String typeLower) {

        // The status comes from the shared preference, not from the row, so every marker drawn in
        // one pass uses the same status set.
        String sttt = PreferenceManager.getDefaultSharedPreferences(appContext).getString("statuspref", "nodata");

        Bitmap drw;

        if (sttt.equalsIgnoreCase("run")) {
            if (typeLower != null && !typeLower.equalsIgnoreCase("") && typeLower.length() > 0 && !typeLower.equalsIgnoreCase("null")) {

                if (typeLower.contains("car")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_run);
                } else if (typeLower.contains("truck")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.truck_rotate_run);
                } else if (typeLower.contains("bike")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.bike_rotate_run);
                } else if (typeLower.contains("tripper")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.trip_rotate_run);
                } else if (typeLower.contains("tempo")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.tempo_rotate_run);
                } else if (typeLower.contains("personal")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.personal_play_run);
                } else if (typeLower.contains("van")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.van_rotate_run);
                } else if (typeLower.contains("tractor")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.tractor_rotate_run);
                } else if (typeLower.contains("bus")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.bus_rotate_run);
                } else if (typeLower.contains("android")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_run);
                } else if (typeLower.contains("jcb")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.jcb_rotate_run);
                } else if (typeLower.contains("jeep")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.jeep_rotate_run);
                } else {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
                }

            } else {
                drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            }

        } else if (sttt.equalsIgnoreCase("stop")) {
            if (typeLower != null && !typeLower.equalsIgnoreCase("") && typeLower.length() > 0 && !typeLower.equalsIgnoreCase("null")) {

                if (typeLower.contains("car")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_stop);
                } else if (typeLower.contains("truck")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.truck_rotate_stop);
                } else if (typeLower.contains("bike")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.bike_rotate_stop);
                } else if (typeLower.contains("tripper")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.trip_rotate_stop);
                } else if (typeLower.contains("tempo")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.tempo_rotate_stop);
                } else if (typeLower.contains("personal")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.personal_play_stop);
                } else if (typeLower.contains("van")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.van_rotate_stop);
                } else if (typeLower.contains("tractor")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.tractor_rotate_stop);
                } else if (typeLower.contains("bus")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.bus_rotate_stop);
                } else if (typeLower.contains("android")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_stop);
                } else if (typeLower.contains("jcb")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.jcb_rotate_stop);
                } else if (typeLower.contains("jeep")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.jeep_rotate_stop);
                } else {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
                }

            } else {
                drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            }

        } else if (sttt.equalsIgnoreCase("idle")) {
            if (typeLower != null && !typeLower.equalsIgnoreCase("") && typeLower.length() > 0 && !typeLower.equalsIgnoreCase("null")) {
                if (typeLower.contains("car")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_idle);
                } else if (typeLower.contains("truck")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.truck_rotate_idle);
                } else if (typeLower.contains("bike")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.bike_rotate_idle);
                } else if (typeLower.contains("tripper")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.trip_rotate_idle);
                } else if (typeLower.contains("tempo")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.tempo_rotate_idle);
                } else if (typeLower.contains("personal")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.personal_play_idle);
                } else if (typeLower.contains("van")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.van_rotate_idle);
                } else if (typeLower.contains("tractor")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.tractor_rotate_idle);
                } else if (typeLower.contains("bus")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.bus_rotate_idle);
                } else if (typeLower.contains("android")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_idle);
                } else if (typeLower.contains("jcb")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.jcb_rotate_idle);
                } else if (typeLower.contains("jeep")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.jeep_rotate_idle);
                } else {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
                }

            } else {
                drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            }

        } else {

            if (typeLower != null && !typeLower.equalsIgnoreCase("") && typeLower.length() > 0 && !typeLower.equalsIgnoreCase("null")) {
                if (typeLower.contains("car")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
                } else if (typeLower.contains("truck")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.truck_rotate_nodata);
                } else if (typeLower.contains("bike")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.bike_rotate_nodata);
                } else if (typeLower.contains("tripper")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.trip_rotate_nodata);
                } else if (typeLower.contains("tempo")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.tempo_rotate_nodata);
                } else if (typeLower.contains("personal")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.personal_play_nodata);
                } else if (typeLower.contains("van")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.van_rotate_nodata);
                } else if (typeLower.contains("tractor")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.tractor_rotate_nodata);
                } else if (typeLower.contains("bus")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.bus_rotate_nodata);
                } else if (typeLower.contains("android")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
                } else if (typeLower.contains("jcb")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.jcb_rotate_nodata);
                } else if (typeLower.contains("jeep")) {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.jeep_rotate_nodata);
                } else {
                    drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
                }

            } else {
                drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            }
        }
        return drw;
    }


    /**
     * With exactly one marker, pans there over 2000 ms at the current zoom; with more markers the
     * camera stays where it is.
     */
    private void setAllMarkerInOneView22(List<Marker> markerList) {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (int i = 0; i < markerList.size(); i++) {
            b.include(markerList.get(i).getPosition());
        }

        float zoom = googleMap1.getCameraPosition().zoom;
        if (markerList.size() == 1) {
            LatLng markerPosition = markerList.get(0).getPosition();
            googleMap1.animateCamera(CameraUpdateFactory.newLatLngZoom(markerPosition, zoom), 2000, null);


        }


    }

    /**
     * Centres on the first marker at zoom 17 over 2000 ms; an empty list does nothing and
     * exceptions are only printed.
     */
    private void setAllMarkerInOneView(List<Marker> markerList) {

        try {
            if (markerList.size() > 0) {
                LatLng markerPosition = markerList.get(0).getPosition();
                googleMap1.animateCamera(CameraUpdateFactory.newLatLngZoom(markerPosition, 17), 2000, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Every resume requests the map again, and its ready callback clears the trail and fetches
     * fresh data.
     */
    @Override
    public void onResume() {
        super.onResume();
        initilizeMap();
    }

    private void initilizeMap() {
        try {
            //Note: We are using getChildFragmentManager() to call fragment inside fragment

            googleMap1 = null;
            // The map fragment is looked up in the child fragment manager; if it is missing, the
            // resulting exception is printed and no ready callback arrives.
            SupportMapFragment myMAPF = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map1);
            myMAPF.getMapAsync(FragmentTrackingSingleAlert1.this);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // setMyLocationEnabled needs location permission to have been granted; the maps library
        // throws a SecurityException otherwise.
        googleMap1 = googleMap;
        googleMap.setIndoorEnabled(true);
        googleMap1.setMyLocationEnabled(true);
        googleMap1.getUiSettings().setZoomControlsEnabled(true);
        // The settings screen stores the traffic layer as the string "true" or "false".
        googleMap1.setTrafficEnabled(PreferenceManager.getDefaultSharedPreferences(appContext).getString("traffic_layer", "false").equalsIgnoreCase("true"));


        System.out.println("map initialize=====");
        // The trail and distance restart on every map load, so the first refresh after a resume
        // compares against the fix that the following reloadMap stores.
        polyList.clear();
        ttlkm = "0";
        googleMap1.setOnMapClickListener(this);

        getDashboardDetailTask task = new getDashboardDetailTask();
        task.execute(new String[]{});
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map closes an open tooltip and brings back the map-type spinner; with the
        // tooltip closed it does nothing.
        System.out.println("onmap click runnnnnnnnnnnnn");
        if (relativeTolltip.getVisibility() == View.VISIBLE) {
            spinnerMap.setVisibility(View.VISIBLE);
            relativeTolltip.setVisibility(View.GONE);
            relativeTolltip.startAnimation(animCloseTooltip);


        }
    }

    /**
     * Fills and opens the tooltip for the tapped marker. The title is parsed as a row index; a
     * non-numeric title or an index beyond deviceList throws and is only printed. Returning false
     * also lets the map run its default marker handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        System.out.println("oninfo window clickkkkkkkkkkkkkk");

        String title = marker.getTitle().trim();
        if (deviceList.size() > 0) {
            try {
                int i = Integer.parseInt(title);

                ModelClassDeviceList pstMessage = deviceList.get(i);

                String powerLower = pstMessage.getPower().toLowerCase();
                String ignitionLower = pstMessage.getIgnition().toLowerCase();
                String acLower = pstMessage.getAc().toLowerCase();
                boolean gpst = pstMessage.isGps();


                if (gpst == true) {
                    ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_green, 0, 0);
                } else if (gpst == false) {
                    ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_red, 0, 0);
                } else {
                    ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_gray, 0, 0);
                }

                if (acLower.contains("true")) {
                    ttACimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_green, 0, 0);
                } else if (acLower.contains("false")) {
                    ttACimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_red, 0, 0);
                } else {
                    ttACimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ac_gray, 0, 0);
                }


                if (powerLower.contains("true")) {
                    ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwr_green, 0, 0);
                } else if (powerLower.contains("false")) {
                    ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwr_red, 0, 0);
                } else {
                    ttPWRimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwr_gray, 0, 0);
                }

                if (ignitionLower.contains("true")) {
                    ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_green, 0, 0);
                } else if (ignitionLower.contains("false")) {
                    ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_red, 0, 0);
                } else {
                    ttIGNimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ing_gray, 0, 0);
                }


                ttSpeed.setText("" + pstMessage.getSpeed());

                String bat = pstMessage.getBattery().trim();
                if (bat.equalsIgnoreCase("0.0")) {

                    ttBaterrys.setText("0%");
                } else if (bat.equalsIgnoreCase("1.0")) {

                    ttBaterrys.setText("15%");
                } else if (bat.equalsIgnoreCase("2.0")) {

                    ttBaterrys.setText("30%");
                } else if (bat.equalsIgnoreCase("3.0")) {

                    ttBaterrys.setText("40%");
                } else if (bat.equalsIgnoreCase("4.0")) {

                    ttBaterrys.setText("55%");
                } else if (bat.equalsIgnoreCase("5.0")) {

                    ttBaterrys.setText("70%");
                } else if (bat.equalsIgnoreCase("6.0")) {
                    ttBaterrys.setText("98%");
                } else {
                    ttBaterrys.setText("50%");
                }


                String holdtt = getTime(pstMessage.getHoldtime().trim());
                txtHoldtimes.setText("" + holdtt);

                // As in reloadMap1, the stop time shows "0.0" until getStopTimeTask delivers
                // today's total for this device.
                txtStoptimes.setText("0.0");
                Calendar cc = Calendar.getInstance();

                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                String formattedDateloc = dateFormat.format(cc.getTime());


                getStopTimeTask task = new getStopTimeTask();
                task.execute(new String[]{pstMessage.getDid().trim(), formattedDateloc});

                tt_v_number.setText("" + pstMessage.getDname());

                tt_time.setText("" + pstMessage.getDdate());
                ttDuration.setText("" + pstMessage.getType());
                ttDistance.setText("" + ttlkm);
                ttLocation.setText("" + pstMessage.getLocation());

                spinnerMap.setVisibility(View.GONE);
                if (relativeTolltip.getVisibility() == View.GONE) {
                    relativeTolltip.setVisibility(View.VISIBLE);
                    relativeTolltip.startAnimation(animOpenTolltip);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        return false;
    }

    /**
     * Runs on the Timer's own thread and starts a new refresh task on each tick, since an
     * AsyncTask instance can execute only once.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            getRefreshDetailTask task = new getRefreshDetailTask();
            task.execute(new String[]{});
        }
    }

    /**
     * Converts milliseconds to "hours:minutes" without zero padding; whole days are dropped and
     * seconds are not shown. E.g. 3,725,000 ms gives 1 h 2 min, so "1:2"; 90,000,000 ms is one day
     * plus one hour, so "1:0". Text that Long.parseLong rejects, such as "" or "12.5", gives
     * "0.0".
     */
    public String getTime(String time) {
        String tt;
        try {
            long different = Long.parseLong(time);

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

            tt = elapsedHours + ":" + elapsedMinutes;
        } catch (Exception e) {
            tt = "0.0";
        }
        return tt;
    }


    /**
     * Fetches the immobilize command list for the manager id in the "managerid" preference and
     * replaces Apputils.smsmsglist with the parsed entries.
     */
    private class AsyncTaskSMS extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String grptext = "";
            try {


                String mid = PreferenceManager.getDefaultSharedPreferences(appContext).getString("managerid", "");


                String parameer = new String(Apputils.smsmsg_list);

                // URLEncoder output never holds "$" or "\", so replaceAll inserts it literally in
                // place of the <mid> placeholder.
                String fnlurl = parameer.replaceAll("<mid>", URLEncoder.encode(mid));

                System.out.println(fnlurl);
                // Any exception leaves an empty string, which JSONArray cannot parse, so
                // onPostExecute ends with an empty list.
                grptext = CustomHttpClient.executeHttpGet(fnlurl);
                System.out.println(grptext);
            } catch (InterruptedException e) {
                e.printStackTrace();
                grptext = "";
            } catch (Exception e) {
                e.printStackTrace();
                grptext = "";
            }
            return grptext;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);


            try {
                // The shared list is cleared before parsing, so a successful reply replaces the
                // old entries rather than adding to them.
                Apputils.smsmsglist.clear();

                JSONArray jarray = new JSONArray(result);
                System.out.println("JArray===>" + jarray);

                for (int i = 0; i < jarray.length(); i++) {


                    JSONObject jo = jarray.getJSONObject(i);

                    ModelClassSMSMsgList mcs = new ModelClassSMSMsgList();

                    // All five keys are read with getString, so one entry missing a key throws and
                    // the catch below empties the whole list, not just that entry.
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
            } catch (Exception e) {

                Apputils.smsmsglist.clear();
            }
        }
    }

    /**
     * Loads total stoppage time for one device and day: params[0] is the device id and params[1] a
     * date whose first ten characters, yyyy-MM-dd here, are used as both start and end.
     */
    public class getStopTimeTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {

            String grptext = "";

            try {
                String formattedDate = params[1].trim();
                // A date shorter than ten characters throws here; the request is skipped and the
                // empty reply then fails JSON parsing.
                String finalDate = formattedDate.substring(0, 10);


                String parameer = new String(Apputils.stopage_time_did);

                parameer = parameer.replaceAll("<dd>", URLEncoder.encode(params[0].trim()));
                parameer = parameer.replaceAll("<sdt>", URLEncoder.encode(finalDate));
                parameer = parameer.replaceAll("<edt>", URLEncoder.encode(finalDate));
                System.out.println(parameer);
                grptext = CustomHttpClient.executeHttpGet(parameer);


            } catch (Exception e) {
                e.printStackTrace();

            }


            return grptext;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            System.out.println("on post map not nulllllllllllll");

            try {

                JSONArray array = new JSONArray(result);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);

                    // Each entry overwrites the text, so the last one in the array is displayed.
                    String ttltime = jo.getString("TotalStoppageTime");



                    if (txtStoptimes != null) {
                        try {
                            String holdtt = getTime(ttltime.trim());
                            txtStoptimes.setText("" + holdtt);
                        } catch (Exception e) {

                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * First load of the vehicle: shows the loading indicator, fetches the single-device rows for
     * did, rebuilds deviceList, starts the km request and draws through reloadMap, which also
     * starts the timer.
     */
    public class getDashboardDetailTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {

            String grptext = "";

            try {

                PreferenceManager.getDefaultSharedPreferences(appContext);


                String parameer = new String(Apputils.single_did_list);

                parameer = parameer.replaceAll("<dd>", URLEncoder.encode(did));

                System.out.println(parameer);
                grptext = CustomHttpClient.executeHttpGet(parameer);


            } catch (Exception e) {
                e.printStackTrace();

            }


            return grptext;

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            try {
                imgTooltipAnimation.setVisibility(View.VISIBLE);
                // The loading animation holds its final frame (fill-after) and starts immediately;
                // onPostExecute clears it and hides the view.
                imgTooltipAnimation.setAnimation(anim);
                anim.setFillAfter(true);
                anim.startNow();
                anim.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                imgTooltipAnimation.clearAnimation();
                imgTooltipAnimation.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("on post map not nulllllllllllll");
            // deviceList is emptied first; if a row then fails to parse, the rows already parsed
            // stay and neither the km request nor reloadMap runs, so no timer is started.
            deviceList.clear();
            try {

                JSONArray array = new JSONArray(result);
                String kmdt = "";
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
                    // getBoolean accepts a JSON boolean or the strings "true" and "false";
                    // anything else throws.
                    pstMessage.setGps(jo.getBoolean("gps"));
                    // Ends as the last row's ddate; with an empty array it stays "", and the km
                    // request then fails its substring and leaves ttlkm at "0".
                    kmdt = jo.getString("ddate");

                    deviceList.add(pstMessage);

                }
                System.out.println("device list=-=" + deviceList.size());

                getKMDetailTask task = new getKMDetailTask();
                task.execute(new String[]{kmdt});

                // reloadMap runs before the km reply arrives, so the distance shown until then is
                // the one ttlkm held before.
                reloadMap();


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Same request and parsing as getDashboardDetailTask, without the loading indicator, and drawn
     * with reloadMap1 so the trail grows and the timer keeps running unchanged.
     */
    public class getRefreshDetailTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {

            String grptext = "";

            try {

                PreferenceManager.getDefaultSharedPreferences(appContext);


                String parameer = new String(Apputils.single_did_list);

                parameer = parameer.replaceAll("<dd>", URLEncoder.encode(did));

                System.out.println(parameer);
                grptext = CustomHttpClient.executeHttpGet(parameer);


            } catch (Exception e) {
                e.printStackTrace();

            }


            return grptext;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            System.out.println("on post map not nulllllllllllll");
            deviceList.clear();
            try {

                JSONArray array = new JSONArray(result);
                String kmdt = "";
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
                    pstMessage.setGps(jo.getBoolean("gps"));
                    kmdt = jo.getString("ddate");
                    deviceList.add(pstMessage);

                }
                System.out.println("device list=-=" + deviceList.size());

                getKMDetailTask task = new getKMDetailTask();
                task.execute(new String[]{kmdt});

                // A parse failure here skips this redraw, and the timer still fires the next
                // refresh.
                reloadMap1();


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Loads today's distance for did: params[0] is a ddate whose first ten characters serve as
     * both start and end date, and the "todaytotalkm" of the last array entry becomes ttlkm.
     */
    public class getKMDetailTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {

            String grptext = "";

            try {
                String formattedDate = params[0].trim();

                String finalDate = formattedDate.substring(0, 10);

                PreferenceManager.getDefaultSharedPreferences(appContext);


                String parameer = new String(Apputils.totalkm_list);

                parameer = parameer.replaceAll("<dd>", URLEncoder.encode(did));
                parameer = parameer.replaceAll("<sdt>", URLEncoder.encode(finalDate));
                parameer = parameer.replaceAll("<edt>", URLEncoder.encode(finalDate));
                System.out.println(parameer);
                grptext = CustomHttpClient.executeHttpGet(parameer);


            } catch (Exception e) {
                e.printStackTrace();

            }


            return grptext;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            System.out.println("on post map not nulllllllllllll");
            // Reset before parsing, so a failed or empty reply leaves "0" rather than the previous
            // figure.
            ttlkm = "0";

            try {

                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);

                    ttlkm = jo.getString("todaytotalkm");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Cancelling the timer stops further refresh tasks after the fragment is destroyed;
     * exceptions, such as a tooltip view never found, are swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            polyList.clear();
            ttlkm = "0";
            relativeTolltip.setVisibility(View.GONE);

            if (timer != null) {
                timer.cancel();
                timer = null;
            }

        } catch (Exception e) {

        }

    }

    /**
     * Removes whatever fragment the activity's own manager holds under R.id.map1; any failure is
     * ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            Fragment f = this.getActivity().getSupportFragmentManager().findFragmentById(R.id.map1);
            if (f != null)
                this.getActivity().getSupportFragmentManager().beginTransaction().remove(f).commit();

        } catch (Exception e) {

        }
    }

    /**
     * Created in reloadMap, which cancels any previous one first, and cancelled and nulled in
     * onDestroy; reloadMap1 never touches it.
     */
    MyTimerTask myTimerTask;
    Timer timer;
}
