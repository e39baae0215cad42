/*
 * onResume asks the map fragment for its map, and onMapReady reads the vehicle's did from the
 * preferences and starts getHistoryTask. The task fetches today's positions off the main thread,
 * parses them into points and labels, draws the route and the marker, and starts a Timer. Each
 * tick posts nextStep to the UI thread, which advances step and moves the marker until the last
 * point, and then cancels the timer. points, labels, step, marker and timer are shared between the
 * task and nextStep; a new result resets them and cancels any earlier timer, and onDestroyView
 * stops the ticks.
 */
package com.milefen.transtrack.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.milefen.transtrack.R;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.util.Apputils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Playback of the vehicle stored as "didpref": today's positions drawn as one polyline, and a
 * marker that steps along them one position a tick, with that position's time and speed below.
 */
public class FragmentPlayback extends BaseFragment implements OnMapReadyCallback {

    /**
     * Delay before the first move and between moves; for example, 100 points take 99 moves, about
     * 24.75 seconds.
     */
    private static final long TICK_MS = 250;

    private Context appContext;
    private View rootView;
    private TextView txtPlaybackInfo;
    private GoogleMap googleMap1;
    private Marker marker;
    /**
     * labels.get(i) is the time-and-speed text for points.get(i); the two lists are filled
     * together and always have the same length.
     */
    private final List<LatLng> points = new ArrayList<LatLng>();
    private final List<String> labels = new ArrayList<String>();
    /**
     * Index in points of the position the marker is currently on.
     */
    private int step;
    /**
     * Null whenever no playback is running; nextStep treats null as a signal to stop.
     */
    private Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playback, container, false);
        appContext = HomeActivity.contMain;
        // Back returns to live tracking of the same vehicle.
        Apputils.pagepos = 27;
        ((HomeActivity) getActivity()).textViewToolBarTitle.setText("Playback");
        txtPlaybackInfo = (TextView) rootView.findViewById(R.id.txtPlaybackInfo);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapPlayback)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap1 = googleMap;
        // Empty when no vehicle has been stored; the request is still sent with that value.
        String did = PreferenceManager.getDefaultSharedPreferences(appContext).getString("didpref", "");
        new getHistoryTask().execute(did);
    }

    /** Asks for today's positions of a did and starts the playback. */
    public class getHistoryTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Apputils.showDialog(appContext);
        }

        @Override
        protected String doInBackground(String... params) {
            String str = "";
            try {
                // The same date fills both the start and the end placeholder, so only today's
                // positions are requested.
                String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
                String parameter = Apputils.history_details;
                // Each placeholder is replaced by its URL-encoded value; URLEncoder escapes "$"
                // and "\", so replaceAll inserts the values literally.
                parameter = parameter.replaceAll("<dd>", URLEncoder.encode(params[0]));
                parameter = parameter.replaceAll("<sdt>", URLEncoder.encode(today));
                parameter = parameter.replaceAll("<edt>", URLEncoder.encode(today));
                System.out.println(parameter);
                str = CustomHttpClient.executeHttpGet(parameter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Apputils.dismissDialog();
            points.clear();
            labels.clear();
            try {
                // Expects an array of objects with latlang as "lat,lng", ddate and speed; an empty
                // or non-array reply throws and is caught below.
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    String[] latlang = jo.getString("latlang").split(",");
                    points.add(new LatLng(Double.parseDouble(latlang[0]), Double.parseDouble(latlang[1])));
                    labels.add(jo.getString("ddate") + "  " + jo.getString("speed") + " km/h");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // One bad entry discards every position, so playback never runs on a partial
                // route.
                points.clear();
                labels.clear();
            }
            // Removes the previous route and marker before either drawing the new one or reporting
            // no data.
            googleMap1.clear();
            if (points.isEmpty()) {
                Toast.makeText(appContext, "Data Not Available", Toast.LENGTH_LONG).show();
                return;
            }
            googleMap1.addPolyline(new PolylineOptions().add(points.toArray(new LatLng[0])).width(5).color(Color.RED));
            marker = googleMap1.addMarker(new MarkerOptions().position(points.get(0)).icon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.car_running))));
            googleMap1.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), 14));
            step = 0;
            txtPlaybackInfo.setText(labels.get(0));
            // Cancels a timer left from an earlier result before the reference is replaced, so two
            // timers never drive the marker.
            stopTimer();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((Activity) appContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nextStep();
                        }
                    });
                }
            }, TICK_MS, TICK_MS);
        }
    }

    /** Moves the marker to the next position; the last one stops the timer. */
    private void nextStep() {
        // Example with 3 points: the first two ticks move step from 0 to 1 and then 2, and the
        // third sees 2 + 1 ≥ 3 and stops. A tick already queued when the timer is cancelled sees
        // timer null and does nothing.
        if (timer == null || step + 1 >= points.size()) {
            stopTimer();
            return;
        }
        step++;
        marker.setPosition(points.get(step));
        txtPlaybackInfo.setText(labels.get(step));
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks once the view is gone, so nextStep no longer touches the released marker
        // and text view.
        stopTimer();
    }
}
