/*
 * Shows the device selected by did on a Google map, refreshes its record from the server on a
 * timer, and draws its movement as a red trail with an animated marker. onCreateView reads did, a
 * comma-separated latlong, dname and address from the arguments. It also wires the map-type
 * spinner, the SMS command dialog and the playback button, and fetches the command list into the
 * shared Apputils.smsmsglist when that list is empty. onResume asks for the map, and onMapReady
 * centers it on the argument position, places a start marker and starts a Timer that runs
 * getRefreshDetailTask. That task rebuilds deviceList, starts getKMDetailTask for ttlkm and calls
 * reloadMap1, which extends polyList, redraws the trail and, while the tooltip panel is open,
 * refills it and starts getStopTimeTask. Tapping a marker opens the same panel for the deviceList
 * entry whose index is the marker title, and tapping the map closes it.
 */
package com.milefen.transtrack.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.google.android.gms.maps.CameraUpdate;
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
 * Implements the map-ready, map-click and marker-click callbacks itself, so this instance is what
 * gets passed to getMapAsync, setOnMapClickListener and setOnMarkerClickListener.
 */
public class FragmentTrackingSingleAlert extends BaseFragment implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    /**
     * Context for every toast, dialog, inflater and preference read here, copied from
     * HomeActivity.contMain in onCreateView. It is static so that the static iconByAngle can read
     * preferences through it, and it holds whatever context was stored last.
     */
    private static Context contfrggrech;
    private View rootView;
    private FrameLayout flMapContainer;
    /**
     * Null until onMapReady delivers the map, and set back to null at the start of each
     * initilizeMap; the spinner listener checks it before use.
     */
    private GoogleMap googleMap1;
    private ImageView imgTooltipAnimation, ttPlayback, ttImmobi;
    private TextView ttSpeed, ttBaterrys, txtStoptimes, txtHoldtimes, tt_v_number, tt_time;
    private TextView ttDuration, ttDistance, ttLocation, ttPWRimg, ttGPSimg, ttACimg, ttIGNimg;
    private RelativeLayout relativeTolltip;
    private Animation anim, animOpenTolltip, animCloseTooltip;
    private Spinner spinnerMap;
    private List<String> listMapType = new ArrayList<>();
    /**
     * Latest records returned for did, replaced on each getRefreshDetailTask result. A marker's
     * title is its index in this list, and onMarkerClick reads that index back.
     */
    private List<ModelClassDeviceList> deviceList = new ArrayList<ModelClassDeviceList>();
    /**
     * did selects the device in every request. lat and lang are the two halves of latlong and only
     * place the start marker and camera in onMapReady. dname and address form that marker's title.
     */
    private String did, latlong, lat, lang, dname, address;
    /**
     * Replaced in onMapReady and cancelled in onDestroy.
     */
    MyTimerTask myTimerTask;
    Timer timer;

    /**
     * Today's total km as text. getKMDetailTask writes it, and reloadMap1 and onMarkerClick copy
     * it into ttDistance. It is reset to "0" on create, on map ready and on destroy.
     */
    private String ttlkm = "0";
    // entries are "lat*lng#date"
    List<String> polyList = new ArrayList<>();

    /**
     * Builds or reuses the view, parses the arguments and wires every control. The map is not
     * requested here but from onResume, so googleMap1 is normally still null while this runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When this instance was shown before, its old rootView is detached from its previous
        // parent so that it can be returned again if the inflation below fails.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
                System.out.println("parent not nulllllllllllllllll");
            }
            System.out.println("rootview not null--------------");
        }
        // A layout holding a map fragment can throw InflateException on a repeat visit; rootView
        // then keeps the view from the earlier visit.
        try {
            rootView = inflater.inflate(R.layout.live_tracking_single,
                    container, false);
        } catch (InflateException e) {
            /*
             * map is already there, just return view as it is
			 */
            e.printStackTrace();
        }

        contfrggrech = HomeActivity.contMain;
        Apputils.pagepos = 4;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Track");

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            did = bundle.getString("did");
            latlong = bundle.getString("latlong");
            // latlong must contain a comma: the text before it becomes lat and the text after it
            // becomes lang, so "10.12345,20.54321" gives "10.12345" and "20.54321". Without a
            // comma parts[1] throws. Both values stay strings until onMapReady parses them.
            String[] parts = latlong.split(",");
            lat = parts[0];
            lang = parts[1];

            dname = bundle.getString("dname");
            address = bundle.getString("address");
        }


        // Replaces the calling thread's StrictMode policy with one that permits everything, so no
        // disk or network access on that thread is flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Only a warning: with no active network, or one that is neither connected nor connecting,
        // NetworkCheck shows its dialog and setup continues.
        ConnectivityManager cm = (ConnectivityManager) contfrggrech.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {

            NetworkCheck.onCreateDialog(contfrggrech);
        }


        flMapContainer = (FrameLayout) rootView.findViewById(R.id.map_container1);

        spinnerMap = (Spinner) rootView.findViewById(R.id.spinnerMapType);
        // Cleared first because listMapType is a field and onCreateView can run again on the same
        // instance. The order Map, Satellite, Hybrid, Terrain fixes the positions 0 to 3 that the
        // listener maps to map types.
        listMapType.clear();
        listMapType.add("Map");
        listMapType.add("Satellite");
        listMapType.add("Hybrid");
        listMapType.add("Terrain");
        ArrayAdapter<String> adapterMaptype = new ArrayAdapter<String>(contfrggrech,
                android.R.layout.simple_spinner_item, listMapType);
        adapterMaptype
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMap.setAdapter(adapterMaptype);
        // Only has an effect on a reused instance whose map from an earlier visit is still set.
        if (googleMap1 != null) // checking map is empty or not
            googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        spinnerMap.setVisibility(View.VISIBLE);
        // Position 0 gives the normal map, 1 satellite, 2 hybrid and 3 terrain, and any other
        // position falls back to normal. A selection made while googleMap1 is null is not applied
        // later, because onMapReady does not read the spinner.
        spinnerMap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                if (position == 0) {
                    if (googleMap1 != null) // checking map is empty or not
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else if (position == 1) {
                    if (googleMap1 != null) // checking map is empty or not
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else if (position == 2) {
                    if (googleMap1 != null) // checking map is empty or not
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else if (position == 3) {
                    if (googleMap1 != null) // checking map is empty or not
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                } else {
                    if (googleMap1 != null) // checking map is empty or not
                        googleMap1.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // The tooltip views are looked up once here; reloadMap1 and onMarkerClick fill them.
        imgTooltipAnimation = (ImageView) rootView.findViewById(R.id.imgTooltipAnimation);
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

        // animOpenTolltip plays when the tooltip panel becomes visible, and animCloseTooltip plays
        // when onMapClick hides it.
        anim = AnimationUtils.loadAnimation(contfrggrech, R.anim.dashboard_loading);
        animOpenTolltip = AnimationUtils.loadAnimation(contfrggrech, R.anim.tool_tip_open);
        animCloseTooltip = AnimationUtils.loadAnimation(contfrggrech, R.anim.tool_tip_close);

        //calling all button click event
        ttImmobi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Apputils.smsmsglist is the shared command list that AsyncTaskSMS fills. While it
                // is still empty, for example because that request has not returned yet, only a
                // toast appears.
                if (Apputils.smsmsglist.size() <= 0) {
                    Toast.makeText(contfrggrech, "IMMOBILIZE data not available.", Toast.LENGTH_SHORT).show();
                } else {

                    // The dialog is built before the list is filtered but is shown only when this
                    // device has commands. FLAG_DIM_BEHIND dims the screen under it, and the
                    // MATCH_PARENT layout makes it fill the window.
                    final Dialog viewDialog112 = new Dialog(contfrggrech);
                    viewDialog112.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                            WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    viewDialog112.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater mInflater112 = (LayoutInflater) contfrggrech.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mView112 = mInflater112.inflate(R.layout.immobidialog, null);
                    viewDialog112.setContentView(mView112);
                    viewDialog112.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);

                    TextView textdevicenm = (TextView) mView112.findViewById(R.id.textdevicenm);
                    GridView gridView1recharge = (GridView) mView112.findViewById(R.id.gridView1recharge);
                    Button btnrptcancel = (Button) mView112.findViewById(R.id.btnrptcancel);

                    List<ModelClassSMSMsgList> smsmsglist = new ArrayList<>();
                    String devnm = "";
                    // Only commands whose did matches this screen's did, ignoring case, are
                    // listed. devnm ends up as the device name of the last match.
                    for (int i = 0; i < Apputils.smsmsglist.size(); i++) {
                        ModelClassSMSMsgList mcsm = Apputils.smsmsglist.get(i);
                        String sdid = mcsm.getDid();
                        if (sdid.equalsIgnoreCase(did)) {
                            smsmsglist.add(mcsm);
                            devnm = mcsm.getDevicename();
                        }
                    }

                    // A vehicle without commands gets the same toast and no dialog.
                    if (smsmsglist.size() <= 0) {
                        Toast.makeText(contfrggrech, "IMMOBILIZE data not available.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    viewDialog112.show();

                    textdevicenm.setText("" + devnm);
                    // The adapter gets the filtered list, so a grid position is also an index into
                    // smsmsglist, which onItemClick relies on.
                    MenuArrayAdapter maa = new MenuArrayAdapter(contfrggrech, smsmsglist);
                    gridView1recharge.setAdapter(maa);
                    maa.notifyDataSetChanged();

                    // Each command row carries its own SIM number and SMS text; the device name
                    // and command name are used only in the confirmation question.
                    gridView1recharge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ModelClassSMSMsgList gridmcs = smsmsglist.get(position);
                            String commnm = gridmcs.getCommandname();
                            String devnmm = gridmcs.getDevicename();
                            String smsno = gridmcs.getSimno();
                            String smsfmt = gridmcs.getSmscommand();

                            // A SIM number of nine characters or fewer is refused, so a
                            // ten-character number passes. The length is counted on the trimmed
                            // text that AsyncTaskSMS stored.
                            if (smsno.length() <= 9) {
                                Toast.makeText(contfrggrech, "Admin Mobile No is not available for this device to IMMOBILIZE.", Toast.LENGTH_SHORT).show();
                            } else {
                                // The command dialog closes before the confirmation opens, so only
                                // one of them is on screen.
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

            }
        });

        //playback fragment
        ttPlayback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen's did is stored as "didpref", and commit() stores it synchronously
                // before the transaction starts. The playback screen is the shared
                // HomeActivity.fragmentplayback instance.
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contfrggrech);

                SharedPreferences.Editor editor22 = sharedPrefs.edit();
                editor22.putString("didpref", did);
                editor22.commit();

                // The cast needs contfrggrech to be a FragmentActivity. replace puts the shared
                // playback fragment into content_frame, and commit only schedules the transaction.
                FragmentTransaction ft = ((FragmentActivity) contfrggrech)
                        .getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, HomeActivity.fragmentplayback);
                ft.commit();


            }
        });

        // Starts the distance text at zero until a getKMDetailTask result arrives.
        ttlkm = "0";

        System.out.println(Apputils.smsmsglist.toString());
        // The list is fetched only while the shared list is empty. A failed or empty response
        // therefore leads to another fetch on the next visit, and a tap on the immobilize button
        // before the result arrives finds the list empty.
        if (Apputils.smsmsglist.size() <= 0) {
            AsyncTaskSMS runnersms = new AsyncTaskSMS();
            runnersms.execute(new String[]{""});
        }

        return rootView;
    }

    /**
     * Sends message as one text to mobileNumber. No sent or delivery PendingIntent is passed, so
     * no result comes back, and the success toast only means that sendTextMessage did not throw.
     * Any exception, such as the SecurityException thrown without SMS permission, is caught and
     * shown as an error toast.
     */
    private void sendSMS(String mobileNumber, String message) {
        System.out.println(mobileNumber + "=" + message);
        try {

            SmsManager sms = SmsManager.getDefault();
            sms.sendTextMessage(mobileNumber, null, message, null, null);
            Toast.makeText(contfrggrech, "SMS sent successfully.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            System.out.println("error to send sms----------");
            e.printStackTrace();
            Toast.makeText(contfrggrech, "Error to send SMS.", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Asks for confirmation before sending smsfmt to smsno; commnm and devnmm appear only in the
     * question text.
     */
    private void getInfoDialog(String devnmm, String commnm, String smsno, String smsfmt) {
        String fnlmsg = "Are you sure want to send SMS of " + commnm + " for device " + devnmm + " ?";

        final Dialog dialog2 = new Dialog(contfrggrech);
        dialog2.getWindow();

        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setContentView(R.layout.customdialog);
        // A width of MATCH_PARENT and a height of WRAP_CONTENT make the confirmation a full-width
        // strip sized by its text. The scrolling movement method lets a long question scroll
        // inside the text view.
        dialog2.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        TextView textmsg = (TextView) dialog2.findViewById(R.id.textViewmsg1);
        textmsg.setText(fnlmsg);
        textmsg.setMovementMethod(new ScrollingMovementMethod());
        // Not cancelable, so back and outside taps do nothing and only the two buttons close it.
        dialog2.setCancelable(false);
        Button btnsmssend = (Button) dialog2.findViewById(R.id.btnsmssend);
        btnsmssend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before sending, so the dialog is gone even if the send fails. sendSMS
                // already catches its own exceptions and shows its own toast.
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
     * Redraws the map from deviceList and the accumulated polyList after each refresh. Records
     * with a usable latlang get a marker and add one trail point. The older trail segments are
     * drawn directly, the newest is animated, and the tooltip panel is refilled if it is open.
     * With an empty deviceList nothing on the map changes.
     */
    private void reloadMap1() {
        System.out.println("reloadMap Method==" + Apputils.selectedDevList.size());
        if (deviceList.size() > 0) {

            // clear removes every marker and polyline, including the start marker from onMapReady
            // and the lines left by earlier animations, so the whole trail is redrawn from
            // polyList on each pass.
            googleMap1.clear();
            List<Marker> markerList = new ArrayList<>();

            for (int k = 0; k < deviceList.size(); k++) {
                ModelClassDeviceList mcd = deviceList.get(k);

                String Latitude = "", Longitute = "";
                // latlang is split at its last comma, so "10.12345,20.54321" gives Latitude
                // "10.12345" and Longitute "20.54321". Without a comma both stay empty and the
                // record is skipped.
                String LatLong = mcd.getLatlang().trim();
                if (LatLong.contains(",")) {
                    Latitude = LatLong.substring(0, LatLong.lastIndexOf(",")).trim();
                    Longitute = LatLong.substring(LatLong.lastIndexOf(",") + 1, LatLong.length()).trim();
                }

                // Each part must be longer than four characters: "12.5" or "0.0" is skipped, while
                // "12.51" passes. A part that passes but is not a number makes parseDouble throw
                // out of reloadMap1.
                if (Latitude.length() > 4 && Longitute.length() > 4) {
                    Double lati = Double.parseDouble(Latitude);
                    Double longi = Double.parseDouble(Longitute);

                    LatLng markerPosition = new LatLng(lati, longi);

                    // Falls back to "car" when getType throws, for example on a null type.
                    String typcar = "car";
                    try {
                        typcar = mcd.getType().toLowerCase().trim();
                    } catch (Exception e) {
                    }
                    // The icon depends on the stored statuspref and on this lowercased type, as
                    // iconByAngle describes.
                    Bitmap drawable = iconByAngle(contfrggrech, typcar);
                    View marker = ((LayoutInflater) contfrggrech.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout, null);
                    ImageView imgmark = (ImageView) marker.findViewById(R.id.mark_car);
                    TextView numTxt = (TextView) marker.findViewById(R.id.num_txt);
                    imgmark.setImageBitmap(drawable);
                    numTxt.setText(mcd.getDname());
                    // With an earlier trail point, the later of two timestamps wins. The date
                    // after the last entry's # is compared with this record's ddate. If the record
                    // is newer, the marker goes to the record's position and a new entry is
                    // appended. Otherwise the marker stays at the last trail point and that entry
                    // is appended again, so the trail never steps back to an older fix.
                    if (polyList.size() > 0) {
                        // The last entry is split by its last * and last #: the text before the *
                        // is latitude, the text between them is longitude, and the text after the
                        // # is the date.
                        String latln11 = polyList.get(polyList.size() - 1);
                        String dt2 = mcd.getDdate().trim();
                        String latitude11 = latln11.substring(0, latln11.lastIndexOf("*")).trim();
                        String longitude11 = latln11.substring(latln11.lastIndexOf("*") + 1, latln11.lastIndexOf("#")).trim();
                        String dt1 = latln11.substring(latln11.lastIndexOf("#") + 1, latln11.length()).trim();

                        double latd11 = Double.parseDouble(latitude11);
                        double longd11 = Double.parseDouble(longitude11);
                        LatLng posf11 = new LatLng(latd11, longd11);

                        // A new formatter is made for each record. Both dates are parsed in the
                        // device's default time zone, so they compare consistently.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            // Every occurrence of ".0" is removed before parsing, which drops a
                            // trailing fraction of a second. A parse failure is caught below, and
                            // then this record gets no marker and no trail entry.
                            Date oldDate111 = dateFormat.parse(dt1.replace(".0", ""));
                            Date oldDate222 = dateFormat.parse(dt2.replace(".0", ""));
                            if (oldDate111.before(oldDate222)) {
                                // The title k is the record's index in deviceList; onMarkerClick
                                // parses it back to find the record.
                                Marker mar = googleMap1.addMarker(new MarkerOptions().position(markerPosition).title(k + "").flat(true).anchor(0.8f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(drawable)));
                                // Set again for each marker, always to this instance.
                                googleMap1.setOnMarkerClickListener(FragmentTrackingSingleAlert.this);
                                markerList.add(mar);
                                // The entry is built from the parsed doubles, so the position text
                                // is Double's form of the numbers, followed by # and the raw
                                // ddate.
                                polyList.add(lati + "*" + longi + "#" + mcd.getDdate());
                            } else {
                                Marker mar = googleMap1.addMarker(new MarkerOptions().position(posf11).title(k + "").flat(true).anchor(0.8f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(drawable)));
                                googleMap1.setOnMarkerClickListener(FragmentTrackingSingleAlert.this);
                                markerList.add(mar);
                                polyList.add(latln11);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        // With no trail yet, the marker goes to the record's position and this
                        // point starts the trail.
                        Marker mar = googleMap1.addMarker(new MarkerOptions().position(markerPosition).title(k + "").flat(true).anchor(0.8f, 0.5f).icon((BitmapDescriptorFactory.fromBitmap(drawable))));

                        googleMap1.setOnMarkerClickListener(FragmentTrackingSingleAlert.this);
                        markerList.add(mar);
                        polyList.add(lati + "*" + longi + "#" + mcd.getDdate());
                    }
                }
            }
            // Draws segments between consecutive points for i from 1 up to size - 2, so the
            // segment ending at the newest point is not drawn here. With four entries, segments
            // 0-1 and 1-2 are drawn, and 2-3 is left for animateMarker below. With fewer than
            // three entries no segment is drawn in this loop.
            for (int i = 0; i < polyList.size(); i++) {
                if (i > 0 && i < polyList.size() - 1) {
                    String latln11 = polyList.get(i);
                    String latln22 = polyList.get(i - 1);

                    String latitude11 = latln11.substring(0, latln11.lastIndexOf("*")).trim();
                    String longitude11 = latln11.substring(latln11.lastIndexOf("*") + 1, latln11.lastIndexOf("#")).trim();
                    double latd11 = Double.parseDouble(latitude11);
                    double longd11 = Double.parseDouble(longitude11);
                    LatLng posf11 = new LatLng(latd11, longd11);

                    String latitude2 = latln22.substring(0, latln22.lastIndexOf("*")).trim();
                    String longitude2 = latln22.substring(latln22.lastIndexOf("*") + 1, latln22.lastIndexOf("#")).trim();
                    double latd2 = Double.parseDouble(latitude2);
                    double longd2 = Double.parseDouble(longitude2);
                    LatLng posf22 = new LatLng(latd2, longd2);

                    googleMap1.addPolyline(new PolylineOptions().add(posf22, posf11).width(5).color(Color.RED).geodesic(true));
                }
            }
            // The camera and animation steps run only when this pass added at least one marker.
            if (markerList.size() > 0) {
                setAllMarkerInOneView22(markerList);
                // Needs two trail points: the second-last is where the animation starts and the
                // last is where it ends.
                if (polyList.size() > 1) {
                    String latln11 = polyList.get(polyList.size() - 1);
                    String latln22 = polyList.get(polyList.size() - 2);

                    String latitude2 = latln22.substring(0, latln22.lastIndexOf("*")).trim();
                    String longitude2 = latln22.substring(latln22.lastIndexOf("*") + 1, latln22.lastIndexOf("#")).trim();
                    double latd2 = Double.parseDouble(latitude2);
                    double longd2 = Double.parseDouble(longitude2);
                    LatLng posf22 = new LatLng(latd2, longd2);

                    String latitude11 = latln11.substring(0, latln11.lastIndexOf("*")).trim();
                    String longitude11 = latln11.substring(latln11.lastIndexOf("*") + 1, latln11.lastIndexOf("#")).trim();
                    double latd11 = Double.parseDouble(latitude11);
                    double longd11 = Double.parseDouble(longitude11);
                    LatLng posf11 = new LatLng(latd11, longd11);

                    // distanceTo returns metres. When the last entry was a repeat, the two points
                    // are equal, the distance is 0 and no animation starts. Only a move of more
                    // than 5 metres animates, and each animation lasts 20 seconds.
                    Location startPoint = new Location("locationA");
                    startPoint.setLatitude(latd11);
                    startPoint.setLongitude(longd11);

                    Location endPoint = new Location("locationA");
                    endPoint.setLatitude(latd2);
                    endPoint.setLongitude(longd2);

                    double distance = startPoint.distanceTo(endPoint);
                    System.out.println("distance=====" + distance);
                    if (distance > 5) {

                        // Animates the first marker of this pass from the second-last to the last
                        // point, drawing the newest segment as it moves, and leaves the marker
                        // visible at the end.
                        animateMarker(markerList.get(0), posf22, posf11, false);
                    }
                }
            }

            // The panel is refilled only while it is already open, so after a marker tap. With
            // several records, the values of the last one stay on screen.
            if (deviceList.size() > 0 && relativeTolltip.getVisibility() == View.VISIBLE) {
                for (int i = 0; i < deviceList.size(); i++) {

                    try {
                        ModelClassDeviceList pstMessage = deviceList.get(i);
                        String powerLower = pstMessage.getPower().toLowerCase();
                        String ignitionLower = pstMessage.getIgnition().toLowerCase();
                        String acLower = pstMessage.getAc().toLowerCase();
                        boolean gpst = pstMessage.isGps();

                        if (gpst) {
                            ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_green, 0, 0);
                        } else if (!gpst) {
                            ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_red, 0, 0);
                        } else {
                            ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_gray, 0, 0);
                        }

                        // ac, power and ignition arrive as strings and are lowercased first. Text
                        // containing "true" gives green, text containing "false" gives red, and
                        // anything else gives gray, so "TRUE" also counts as true.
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

                        // The battery text is matched exactly: "0.0" shows 0%, "1.0" 15%, "2.0"
                        // 30%, "3.0" 40%, "4.0" 55%, "5.0" 70% and "6.0" 98%. Any other value,
                        // including "6" without the decimal, shows 50%.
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

                        // holdtime is read as milliseconds; a value that is not a whole number
                        // shows "0.0".
                        String holdtt = getTime(pstMessage.getHoldtime().trim());
                        txtHoldtimes.setText("" + holdtt);
                        // Stop time shows "0.0" until getStopTimeTask returns the day's stoppage
                        // total.
                        txtStoptimes.setText("0.0");

                        // Today's date from the device clock, in yyyy-MM-dd form, selects the day
                        // whose stoppage is fetched. A new request starts on every refresh while
                        // the panel is open.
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
            }
        }

    }


    /**
     * Returns the initial great-circle bearing from latLng1 to latLng2 in degrees, clockwise from
     * north, in the range 0 to under 360. Degrees are turned into radians with PI set to 3.14159.
     * atan2 gives a value from -180 to 180, and (brng + 360) % 360 moves it into range, so -90
     * becomes 270 and 45 stays 45. Going east along the equator gives y = sin(dLon), x = 0 and a
     * bearing of 90. For two equal points y and x are both 0, and atan2 returns 0.
     */
    private static double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {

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
        brng = (brng + 360) % 360;

        return brng;
    }

    /**
     * Moves the marker in a straight line over 20000 ms, in frames posted about every 16 ms on a
     * Handler of the calling thread. That thread must have a Looper; here it is the main thread,
     * via onPostExecute. At t = 0 the position is fromPosition and at t = 1 it is toPosition; at
     * 5000 ms, t = 0.25 and the marker is a quarter of the way. Every frame adds another polyline
     * from fromPosition to the current position. When the run ends, hideOnFinish decides whether
     * the marker is hidden.
     */
    private void animateMarker(final Marker marker, final LatLng fromPosition, final LatLng toPosition, final boolean hideOnFinish) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t grows from 0 with elapsed time, and the run ends on the first frame where t
                // reaches 1.
                float t = interpolator.getInterpolation((float) elapsed / 20000);
                double lng = t * toPosition.longitude + (1 - t)
                        * fromPosition.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * fromPosition.latitude;

                // The bearing is measured from the fixed start to the current point, so the marker
                // turns to face its direction of travel. On the first frame the two points
                // coincide and the rotation is 0.
                float brng = (float) bearingBetweenLocations(fromPosition,
                        new LatLng(lat, lng));

                System.out.println("brng=" + brng);
                marker.setPosition(new LatLng(lat, lng));
                marker.setRotation(brng);
                googleMap1.addPolyline(new PolylineOptions().add(fromPosition, new LatLng(lat, lng)).width(5).color(Color.RED).geodesic(true));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                } else {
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
     * Picks a marker bitmap from two inputs: the statuspref preference and typeLower. statuspref
     * is compared ignoring case with run, stop and idle, and any other value, including the
     * "nodata" default, uses the nodata images. The context argument supplies the resources, while
     * the preference is read through contfrggrech. A null, empty or "null" type gives
     * car_rotate_nodata in every state.
     */
    private static Bitmap iconByAngle(final Context context, String typeLower) {
        Bitmap drw;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
        String sttt = settings.getString("statuspref", "nodata");

        if (sttt.equalsIgnoreCase("run")) {

            if (typeLower == null || typeLower.equalsIgnoreCase("") || typeLower.length() <= 0 || typeLower.equalsIgnoreCase("null")) {
                drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            } else {
                // Types are tested with contains in this order, and the first match wins. Because
                // "car" is checked first, "cargo van" gets the car image, while "minibus" gets the
                // bus image. "android" maps to the car image, and an unmatched type gets
                // car_rotate_nodata.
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

            }

        } else if (sttt.equalsIgnoreCase("stop")) {
            if (typeLower == null || typeLower.equalsIgnoreCase("") || typeLower.length() <= 0 || typeLower.equalsIgnoreCase("null")) {
                drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            } else {
                // Same order and fallbacks as the run branch, using the stop images.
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
            }

        } else if (sttt.equalsIgnoreCase("idle")) {
            if (typeLower == null || typeLower.equalsIgnoreCase("") || typeLower.length() <= 0 || typeLower.equalsIgnoreCase("null")) {

                drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            } else {
                // Same order and fallbacks as the run branch, using the idle images.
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
            }
        } else {
            if (typeLower == null || typeLower.equalsIgnoreCase("") || typeLower.length() <= 0 || typeLower.equalsIgnoreCase("null")) {
                drw = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_rotate_nodata);
            } else {
                // Same order as the other branches, with a nodata image for every type.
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

            }
        }

        return drw;
    }

    /**
     * Only a single marker moves the camera: the camera centers on it at the current zoom,
     * animated over 2000 ms. With two or more markers the camera stays where it is.
     */
    private void setAllMarkerInOneView22(List<Marker> markerList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < markerList.size(); i++) {

            builder.include(markerList.get(i).getPosition());
        }

        float zoom = googleMap1.getCameraPosition().zoom;
        if (markerList.size() == 1) {
            LatLng markerPosition = (markerList.get(0)).getPosition();
            googleMap1.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(markerPosition, zoom), 2000,
                    null);
        }
    }

    /**
     * The map is requested on every resume, so onMapReady runs again each time and restarts the
     * trail and the timer.
     */
    @Override
    public void onResume() {
        super.onResume();
        initilizeMap();
    }

    /**
     * googleMap1 is cleared first, so nothing uses an old map until the callback arrives. map1 is
     * looked up in the child fragment manager; if it is missing, the NullPointerException is
     * caught and googleMap1 stays null.
     */
    private void initilizeMap() {
        try {
            googleMap1 = null;
            SupportMapFragment myMAPF = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map1);
            myMAPF.getMapAsync(FragmentTrackingSingleAlert.this);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each time the map is delivered: it configures the map, resets the trail, places the
     * start marker from the arguments and restarts the refresh timer.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap1 = googleMap;
        googleMap1.setIndoorEnabled(true);
        // The Maps API throws SecurityException here without location permission, and the rest of
        // onMapReady then does not run.
        googleMap1.setMyLocationEnabled(true);
        googleMap1.getUiSettings().setZoomControlsEnabled(true);
        // The settings screen stores the traffic layer as the string "true" or "false".
        googleMap1.setTrafficEnabled(PreferenceManager.getDefaultSharedPreferences(contfrggrech).getString("traffic_layer", "false").equalsIgnoreCase("true"));

        System.out.println("map initialize=====");
        String typcar = "car";
        // The start marker always uses the car type, while its image set still follows statuspref.
        Bitmap drawable = iconByAngle(contfrggrech, typcar);
        // The trail and distance start over on each map delivery, so the first refresh afterwards
        // begins a new polyline.
        polyList.clear();
        ttlkm = "0";

        // lat and lang are parsed here; when they were never set from the arguments, parseDouble
        // throws.
        CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(lat), Double.parseDouble(lang)));
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

        googleMap1.moveCamera(center);
        // moveCamera centers the map at once, and animateCamera then zooms to level 15 around that
        // center.
        googleMap1.animateCamera(zoom);

        // The title is not a number, so tapping this marker finds no deviceList entry in
        // onMarkerClick. showInfoWindow opens its title right away.
        googleMap1.addMarker(new MarkerOptions()
                .position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lang)))
                .title(dname + " " + address)
                .icon(BitmapDescriptorFactory.fromBitmap(drawable))).showInfoWindow();
        // Map taps reach onMapClick, which closes the tooltip panel.
        googleMap1.setOnMapClickListener(this);

        // One refresh schedule per fragment, as on the tracking screen: the first refresh comes
        // after 10 s and then repeats every 20 s, until onDestroy cancels it.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // TimerTask.run executes on the Timer's own thread; MyTimerTask only starts an AsyncTask
        // from there.
        myTimerTask = new MyTimerTask();
        timer.schedule(myTimerTask, 10000, 20000);

        //for Reload fragment
        googleMap1.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
            @Override
            public void onInfoWindowClose(Marker marker) {
                // Closing an info window swaps this screen for FragmentTrackingSingleAlert1,
                // passing only did. Replacing this fragment leads to onDestroy, which cancels this
                // instance's timer.
                FragmentTrackingSingleAlert1 fragment = new FragmentTrackingSingleAlert1();
                Bundle bundle = new Bundle();
                bundle.putString("did", did);
                fragment.setArguments(bundle);
                FragmentTransaction ft = ((FragmentActivity) contfrggrech)
                        .getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.commit();
            }
        });
    }


    /**
     * Closes the tooltip panel and brings the spinner back; a tap while the panel is closed does
     * nothing.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        System.out.println("onmap click runnnnnnnnnnnnn");
        if (relativeTolltip.getVisibility() == View.VISIBLE) {
            spinnerMap.setVisibility(View.VISIBLE);
            relativeTolltip.setVisibility(View.GONE);
            relativeTolltip.startAnimation(animCloseTooltip);
        }
    }

    /**
     * Fills the tooltip panel with the record at the index stored in the marker title, in the same
     * way reloadMap1 does, and opens the panel if it is closed. A title that is not an integer,
     * such as the start marker's, or an index past the end of deviceList is caught, and nothing
     * changes. Returning false keeps the map's default action of centering on the marker and
     * showing its info window.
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

                if (gpst) {
                    ttGPSimg.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.gps_green, 0, 0);
                } else if (!gpst) {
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
                txtStoptimes.setText("0.0");

                Calendar cc = Calendar.getInstance();
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDateloc = dateFormat.format(cc.getTime());
                // Each tap starts a new stoppage request for today's date.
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


    // converts a duration in milliseconds to "hours:minutes"
    public String getTime(String time) {
        // Whole days are dropped and neither part is padded: 5400000 gives "1:30", 3660000 gives
        // "1:1", and 90000000 (25 hours) gives "1:0". Text that is not a whole number, including
        // an empty string or "12.0", leaves the default "0.0".
        String tt = "0.0";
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

        }
        return tt;
    }

    /**
     * Cancels the refresh timer so that no new getRefreshDetailTask starts for this instance, and
     * resets the trail and distance; tasks that are already running still deliver their results.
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
     * Looks up map1 through the activity's fragment manager, not the child manager that
     * initilizeMap uses, and removes it when found. Any exception, such as one from a null
     * activity, is ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.map1);
            if (f != null)
                getActivity().getSupportFragmentManager().beginTransaction().remove(f).commit();
        } catch (Exception e) {
        }
    }

    /**
     * Each tick starts a new refresh task. execute runs AsyncTasks one at a time on the serial
     * executor, so refreshes finish in the order they started.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            getRefreshDetailTask task = new getRefreshDetailTask();
            task.execute();
        }
    }

    /**
     * Takes did and a date as its two arguments and fetches that day's stoppage for the device.
     * Only the first ten characters of the date are used, as both start and end.
     */
    public class getStopTimeTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... sdt) {
            String grptext = "";
            try {
                String sttdate1 = sdt[1].trim();
                sttdate1 = sttdate1.substring(0, 10);
                String enddate1 = sttdate1;

                // The template has <dd>, <sdt> and <edt> placeholders, which are replaced with
                // URL-encoded values. replaceAll treats the replacement literally except for $ and
                // backslash, and URLEncoder output contains neither.
                String parameter = new String(Apputils.stopage_time_did);
                parameter = parameter.replaceAll("<dd>", URLEncoder.encode(sdt[0].trim()));
                parameter = parameter.replaceAll("<sdt>", URLEncoder.encode(sttdate1));
                parameter = parameter.replaceAll("<edt>", URLEncoder.encode(enddate1));
                System.out.println(parameter);
                // A failed request leaves grptext empty, and onPostExecute then fails to parse it.
                grptext = CustomHttpClient.executeHttpGet(parameter);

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

                // Each object's TotalStoppageTime overwrites the text, so the last one stays. An
                // empty or non-array response throws JSONException and the text keeps "0.0".
                JSONArray array = new JSONArray(result);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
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
     * Reloads the record for this screen's device, rebuilds deviceList, starts the km fetch and
     * redraws the map.
     */
    public class getRefreshDetailTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... sdt) {
            String grptext = "";
            try {

                // The same template replacement, with only <dd> set to the encoded did.
                String parameter = new String(Apputils.single_did_list);
                parameter = parameter.replaceAll("<dd>", URLEncoder.encode(did));
                System.out.println(parameter);
                grptext = CustomHttpClient.executeHttpGet(parameter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return grptext;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("on post map not nulllllllllllll");
            // deviceList is emptied before parsing. If parsing throws, the objects parsed before
            // the failure remain and reloadMap1 is skipped for this tick; the next tick tries
            // again.
            deviceList.clear();
            String kmdt = "";
            try {

                JSONArray jarray = new JSONArray(result);
                // Each object needs every key read below, with gps as a boolean; a single missing
                // key throws.
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jo = jarray.getJSONObject(i);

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

                    // kmdt keeps the last record's ddate; getKMDetailTask uses its first ten
                    // characters as the day.
                    kmdt = jo.getString("ddate");
                    deviceList.add(pstMessage);
                }
                System.out.println("device list=-=" + deviceList.size());

                //for todays km
                new getKMDetailTask().execute(new String[]{kmdt});

                // Runs on the main thread inside onPostExecute, which the map calls and the
                // Handler in animateMarker need.
                reloadMap1();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches today's total km for this screen's device, for the date part of its argument. ttlkm is reset to
     * "0" first, and the last object's todaytotalkm wins. It only updates ttlkm; the screen shows
     * the value on the next reloadMap1 or marker tap.
     */
    public class getKMDetailTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... sdt) {
            String grptext = "";
            try {
                // An empty kmdt, left by an empty record array, makes substring throw. The catch
                // leaves grptext empty, and ttlkm then ends as "0".
                String sttdate1 = sdt[0].trim();
                String enddate1 = sttdate1.substring(0, 10);

                String parameter = new String(Apputils.totalkm_list);
                parameter = parameter.replaceAll("<dd>", URLEncoder.encode(did));
                parameter = parameter.replaceAll("<sdt>", URLEncoder.encode(enddate1));
                parameter = parameter.replaceAll("<edt>", URLEncoder.encode(enddate1));
                System.out.println(parameter);
                grptext = CustomHttpClient.executeHttpGet(parameter);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return grptext;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            System.out.println("on post map not nulllllllllllll");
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
     * Loads the command list for the manager id stored under "managerid" into the shared
     * Apputils.smsmsglist, which the immobilize button then filters by did.
     */
    private class AsyncTaskSMS extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String grptext = "";
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contfrggrech);
                String mid = prefs.getString("managerid", "");

                String parameter = new String(Apputils.smsmsg_list);
                parameter = parameter.replaceAll("<mid>", URLEncoder.encode(mid));
                System.out.println(parameter);

                grptext = CustomHttpClient.executeHttpGet(parameter);
                System.out.println(grptext);

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            return grptext;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // Cleared before parsing and again on any failure, so the shared list holds either
                // the whole parsed response or nothing. Each object needs all five keys; one
                // missing key throws and empties the list, and the next onCreateView fetches
                // again.
                Apputils.smsmsglist.clear();
                JSONArray jarray = new JSONArray(result);
                System.out.println("JArray===>" + jarray);

                for (int i = 0; i < jarray.length(); i++) {

                    JSONObject jo = jarray.getJSONObject(i);

                    ModelClassSMSMsgList mcs = new ModelClassSMSMsgList();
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


}
