/*
 * Robolectric tests of live vehicle tracking against the stub server. Each test signs in and, in
 * most, taps a row of the Vehicle Status list to open its map. The tests then check the vehicle's
 * marker, its tooltip, the map type and traffic settings, the SMS immobilise commands, the alert
 * map and the playback screen. openStatusList and track lead to mapOnScreen, which waits for the
 * map and its first marker; tapImmobilise and tapCommand then drive the command dialogs. The field
 * home is shared by each test and its helpers, so view only works once signIn has set it. Every
 * test starts with the shared command list empty, and leaveTracking puts the time zone back and
 * removes the tracking screen.
 */
package com.milefen.transtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.fragment.FragmentTrackingSingleAlert1;
import com.milefen.transtrack.model.ModelClassDeviceList;
import com.milefen.transtrack.sqlite.GcmMessageDataSource;
import com.milefen.transtrack.util.Apputils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class LiveTrackingTest extends AppTestBase {
    /**
     * Set by signIn in each test and read by every view lookup; it stays null only if a test fails
     * before signing in, which leaveTracking checks.
     */
    private HomeActivity home;
    /**
     * Taken when the test instance is made, before any test changes the default zone, so
     * leaveTracking can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void freshCommandList() {
        Apputils.smsmsglist.clear(); // a new app process: the shared command list is loaded again
    }

    @After
    public void leaveTracking() {
        // Only the noon test changes the default zone, but restoring it every time keeps later
        // tests on the real clock.
        TimeZone.setDefault(zone);
        if (home != null) { // the tracking screen's refresh Timer stops when the screen goes
            // Swapping in an empty Fragment removes the tracking screen; commitNow, not commit,
            // makes the swap happen before the next test starts.
            home.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Fragment()).commitNow();
        }
    }

    /**
     * Generic, so the type of the caller's variable picks the view class without a cast; a wrong
     * type fails with ClassCastException at the assignment.
     */
    private <T extends View> T view(int id) {
        return home.findViewById(id);
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock, so delayed posts
        // such as the 20 s marker glide stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On Vehicle Status, taps the vehicle's row and returns the tracking map once its marker is on it. */
    private GoogleMap track(String dname) {
        ListView list = view(R.id.lvDashboardDetail);
        // The rows come from the server, so the adapter may be missing or empty for a while after
        // the list screen opens.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // No break: every row with that name is clicked, and a name that is not listed clicks
        // nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ModelClassDeviceList) list.getAdapter().getItem(i)).getDname().equals(dname)) {
                shadowOf(list).performItemClick(i);
            }
        }
        // The row click posts the fragment change; it must run before mapOnScreen looks for the
        // map fragment.
        idle();
        return mapOnScreen();
    }

    private GoogleMap mapOnScreen() {
        return mapOnScreen(R.id.map1);
    }

    /** The map of the screen shown, once a marker is on it. */
    private GoogleMap mapOnScreen(int mapId) {
        // One-slot array, because a lambda can only capture effectively final locals and the map
        // arrives in a callback.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) shown(home).getChildFragmentManager().findFragmentById(mapId)).getMapAsync(m -> map[0] = m);
        // One wait covers both the async map callback and the first marker that the screen draws
        // after its data arrives.
        waitFor(() -> !map[0].getMarkers().isEmpty());
        return map[0];
    }

    private void openStatusList() {
        // Menu item 2 is the Vehicle Status list that track reads.
        home = signIn(false, "demo", "demo123", "9876543210");
        home.onOptionsItemSelected(new RoboMenuItem(2));
        idle();
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void statusRowTracksTheVehicleAndTheTimerMovesItAcrossNoon() {
        openStatusList();
        // The phone's (and server's) clock reads 11:59:52, so the timer's refresh comes after 12:00.
        int offset = (int) Duration.between(LocalTime.now(ZoneOffset.UTC), LocalTime.of(11, 59, 52)).getSeconds();
        // SimpleTimeZone takes milliseconds, hence the factor of 1000; an offset of 10792 s gets
        // the id "+02:59:52", and local time then reads 11:59:52.
        TimeZone.setDefault(new SimpleTimeZone(offset * 1000, ZoneOffset.ofTotalSeconds(offset).getId()));
        GoogleMap map = track("MH12AB1234");
        // Only the tracked vehicle's marker is drawn, not the whole fleet.
        assertEquals(1, map.getMarkers().size());
        LatLng first = map.getMarkers().get(0).getPosition();
        assertEquals(18.5308, first.latitude, 1e-4);
        // Zoom is compared exactly because the screen sets a fixed level.
        assertEquals(17f, map.getCameraPosition().zoom, 0);

        // 9 s is just short of the 10 s refresh, so the following wait only has to catch the
        // refresh itself drawing the first stretch of trail.
        long tick = System.currentTimeMillis() + 9000; // the Timer's first refresh is 10 s after the load
        waitFor(() -> System.currentTimeMillis() > tick);
        waitFor(() -> !map.getPolylines().isEmpty());
        // One second past the glide, so the animation has moved the marker to its new position
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)); // the marker glides for 20 s
        Marker marker = map.getMarkers().get(0);
        assertTrue(marker.getPosition().longitude > first.longitude); // heading east
        List<Polyline> trail = map.getPolylines();
        // The trail's first segment starts at the first position, and its last segment's end
        // point, index 1, is where the glide left the marker.
        assertEquals(first, trail.get(0).getPoints().get(0));
        assertEquals(marker.getPosition(), trail.get(trail.size() - 1).getPoints().get(1));
    }

    @Test
    public void markerTapShowsTheVehicleFromTheServerAndMapTapClosesIt() {
        openStatusList();
        GoogleMap map = track("MH12CD5678");
        View tooltip = view(R.id.rLoyoutTolltip);
        // The tooltip stays hidden until a marker is tapped.
        assertEquals(View.GONE, tooltip.getVisibility());
        map.performMarkerClick(map.getMarkers().get(0));
        assertEquals(View.VISIBLE, tooltip.getVisibility());
        // The map type spinner hides while the tooltip is shown, and comes back when the tooltip
        // closes.
        assertEquals(View.GONE, view(R.id.spinnerMapType).getVisibility());
        TextView stop = view(R.id.txtStoptimes);
        // The stop time fills in after a server reply, so it is awaited; 200 minutes shows as
        // h:mm, 3:20.
        waitFor(() -> text(stop).equals("3:20")); // 200 min stopped today
        assertEquals("MH12CD5678", text(view(R.id.tt_v_number)));
        assertEquals("0", text(view(R.id.ttSpeed)));
        assertEquals("98%", text(view(R.id.ttBaterrys)));
        // 25 minutes of hold time, in the same h:mm form.
        assertEquals("0:25", text(view(R.id.txtHoldtimes)));

        // Any point off the marker closes the tooltip.
        map.performMapClick(new LatLng(18.5, 73.9));
        assertEquals(View.GONE, tooltip.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.spinnerMapType).getVisibility());
        map.performMarkerClick(map.getMarkers().get(0)); // today's km has arrived by now
        assertEquals("18.2", text(view(R.id.ttDistance)));
    }

    @Test
    public void mapTypeSpinnerAndTrafficSettingApplyToTheMap() {
        home = signIn(false, "demo", "demo123", "9876543210");
        // Menu item 6 is the settings screen with the map setting row.
        home.onOptionsItemSelected(new RoboMenuItem(6));
        idle();
        view(R.id.rltv_mapsetting).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ((CheckBox) settings.findViewById(R.id.checkbox_traffic_layer)).setChecked(true);
        // Submit stores the traffic choice before the vehicle is tracked, so the map must read it
        // when it opens.
        settings.findViewById(R.id.btn_submit).performClick();
        home.onOptionsItemSelected(new RoboMenuItem(2));
        idle();
        GoogleMap map = track("MH12AB1234");
        assertTrue(map.isTrafficEnabled());

        Spinner spinner = view(R.id.spinnerMapType);
        // Expected type for spinner positions 1, 2, 3 and 0 in turn, so position 0 is normal, 1
        // satellite, 2 hybrid and 3 terrain.
        int[] types = {GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_NORMAL};
        for (int i = 0; i < types.length; i++) {
            // Starting at 1 makes every call a real change: the spinner starts at 0, and setting
            // the position already selected does not notify the listener.
            spinner.setSelection((i + 1) % 4);
            // The selection listener runs from a posted task, so the map type only changes after
            // this.
            idle();
            assertEquals(types[i], map.getMapType());
        }
    }

    /** Taps the marker, then the tooltip's immobilise icon. */
    private void tapImmobilise(GoogleMap map) {
        map.performMarkerClick(map.getMarkers().get(0));
        view(R.id.ttImmobi).performClick();
        idle();
    }

    private static void tapCommand(Dialog dialog, int position) {
        GridView grid = dialog.findViewById(R.id.gridView1recharge);
        // Clicks the cell view the adapter builds, passing the position as the id as well.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    @Test
    public void immobiliseTextsTheCommandToTheVehiclesSimOnly() {
        openStatusList();
        tapImmobilise(track("MH12AB1234"));
        Dialog commands = ShadowDialog.getLatestDialog();
        // The command dialog is titled with the device name.
        assertEquals("MH12AB1234", text(commands.findViewById(R.id.textdevicenm)));
        GridView grid = commands.findViewById(R.id.gridView1recharge);
        // Two commands for this vehicle: position 0 is the one tapped, which the confirm dialog
        // names Immobilize, and position 1 is Mobilize.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Mobilize", text((TextView) grid.getAdapter().getView(1, null, grid)));
        tapCommand(commands, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to send SMS of Immobilize for device MH12AB1234 ?", text(confirm.findViewById(R.id.textViewmsg1)));
        // Confirming sends the SMS at once; the shadow SmsManager records it instead of sending
        // it.
        confirm.findViewById(R.id.btnsmssend).performClick();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertEquals("9822012345", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("STOP123456", sms.getLastSentTextMessageParams().getText());
        assertEquals("SMS sent successfully.", ShadowToast.getTextOfLatestToast());
        // Cleared so that the later assertNull shows the bus sent nothing.
        sms.clearLastSentTextMessageParams();

        home.onBackPressed(); // back to the list; the bus's SIM number has 8 digits
        idle();
        tapImmobilise(track("MH14GH3456"));
        tapCommand(ShadowDialog.getLatestDialog(), 0);
        // With no usable number, the command shows this toast instead of a confirm dialog, and no
        // SMS goes out.
        assertEquals("Admin Mobile No is not available for this device to IMMOBILIZE.", ShadowToast.getTextOfLatestToast());
        assertNull(sms.getLastSentTextMessageParams());

        home.onBackPressed(); // the tempo has no commands
        idle();
        // The newest dialog is kept so that the check below can show no new one opened.
        Dialog before = ShadowDialog.getLatestDialog();
        tapImmobilise(track("MH14JK7890"));
        assertEquals("IMMOBILIZE data not available.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog()); // no command dialog
    }

    /** Opens the map of an alert on MH12CD5678 (did 102) from the alert list, after MH12AB1234 was tracked. */
    private GoogleMap alertMap() {
        home = signIn(false, "demo", "demo123", "9876543210");
        // didpref points at 101, so the alert map has to track 102 from the alert and not from
        // this stored value.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("didpref", "101") // last tracked from a list
                .putString("traffic_layer", "true").commit(); // as the settings screen stores it
        GcmMessageDataSource alerts = new GcmMessageDataSource(home); // as the push service stores an alert
        alerts.open();
        // The timestamp uses the default locale and zone, and the alert is marked with did 102.
        alerts.saveAlert("Overspeed 72 km/h", "Overspeed", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "server",
                "18.5095,73.925", "icons/overspeed.png", "72", "MH12CD5678", "72 km/h", "Hadapsar", "102");
        // Menu item 3 is the alert list; row 0 is the alert just saved.
        home.onOptionsItemSelected(new RoboMenuItem(3));
        idle();
        ListView list = view(R.id.msg);
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_map).performClick();
        idle();
        return mapOnScreen();
    }

    @Test
    public void alertMapShowsWhereItHappenedAndClosingItTracksThatVehicle() {
        GoogleMap map = alertMap();
        Marker alert = map.getMarkers().get(0);
        // The marker sits at the alert's "lat,long" string, parsed.
        assertEquals(new LatLng(18.5095, 73.925), alert.getPosition());
        // The title joins the device name and the address with a space.
        assertEquals("MH12CD5678 Hadapsar", alert.getTitle());
        assertTrue(alert.isInfoWindowShown());
        assertTrue(map.isTrafficEnabled());

        // The map tap closes the info window, and closing it moves on to live tracking of that
        // vehicle.
        map.performMapClick(new LatLng(18.6, 73.9)); // closes the info window
        idle();
        assertTrue(shown(home) instanceof FragmentTrackingSingleAlert1);
        GoogleMap live = mapOnScreen();
        tapImmobilise(live);
        // The tooltip and the command dialog name 102, not the 101 stored in didpref.
        assertEquals("MH12CD5678", text(view(R.id.tt_v_number)));
        Dialog commands = ShadowDialog.getLatestDialog();
        assertEquals("MH12CD5678", text(commands.findViewById(R.id.textdevicenm)));
        tapCommand(commands, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnsmssend).performClick();
        // The SMS goes to 102's own SIM number.
        assertEquals("9822023456", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void alertMapRefreshesItsOwnVehicleThenTracksIt() {
        GoogleMap map = alertMap();
        long tick = System.currentTimeMillis() + 9000; // the Timer's first refresh is 10 s after the map is ready
        waitFor(() -> System.currentTimeMillis() > tick);
        // the refresh redraws the map, which closes the info window and so moves on to tracking
        waitFor(() -> shown(home) instanceof FragmentTrackingSingleAlert1);
        // The map kept from the alert screen now shows the refreshed marker, titled "0" and no
        // longer with the alert's title.
        assertEquals("0", map.getMarkers().get(0).getTitle());
        assertEquals(new LatLng(18.5095, 73.925), map.getMarkers().get(0).getPosition()); // MH12CD5678 is idle there
        // The tracking screen gets its did from arguments, "102", and not from didpref's "101".
        assertEquals("102", shown(home).getArguments().getString("did"));
    }

    @Test
    public void playbackStepsTheMarkerAlongTodaysRouteAndBackTracksTheVehicleAgain() {
        openStatusList();
        GoogleMap live = track("MH12AB1234");
        live.performMarkerClick(live.getMarkers().get(0));
        // The playback icon sits in the tooltip opened by the marker tap.
        view(R.id.ttPlayback).performClick();
        idle();
        assertEquals("Playback", text(view(R.id.textViewToolBarTitle)));
        GoogleMap map = mapOnScreen(R.id.mapPlayback);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        // 415 / 5 = 83 points, one for each of minutes 0, 5, … 410.
        assertEquals(83, route.size()); // today's trip lasts 415 minutes, a position every 5
        Marker marker = map.getMarkers().get(0);
        assertEquals(route.get(0), marker.getPosition());
        TextView label = view(R.id.txtPlaybackInfo);
        // The label shows the date, a space, the time, two spaces and the speed; LocalDate prints
        // as yyyy-MM-dd.
        assertEquals(LocalDate.now() + " 00:00:00  0 km/h", text(label));
        waitFor(() -> text(label).contains(" 01:")); // stopped until 02:30, then driving east
        // The marker leaves its first point only once driving starts.
        waitFor(() -> !marker.getPosition().equals(route.get(0)));
        // substring(11) drops "yyyy-MM-dd ". Splitting "02:35:00  42 km/h" on colons and spaces
        // gives 02, 35, 00, 42, km/h, so at[3] is the speed.
        String[] at = text(label).substring(11).split("[: ]+"); // time and speed shown
        // The minute of day over 5 gives the route index of the step shown; for 02:35 that is 155
        // / 5 = 31.
        assertEquals(route.get((Integer.parseInt(at[0]) * 60 + Integer.parseInt(at[1])) / 5), marker.getPosition());
        assertTrue(Integer.parseInt(at[3]) > 0);

        // Back from playback returns to live tracking of the same vehicle, not to the list.
        home.onBackPressed();
        idle();
        live = mapOnScreen(); // live tracking of MH12AB1234 again
        live.performMarkerClick(live.getMarkers().get(0));
        assertEquals("MH12AB1234", text(view(R.id.tt_v_number)));
        home.onBackPressed(); // to the list; MH14JK7890 has no trip today
        idle();
        live = track("MH14JK7890");
        live.performMarkerClick(live.getMarkers().get(0));
        view(R.id.ttPlayback).performClick();
        // The toast comes after a server reply, so it is awaited rather than read at once.
        waitFor(() -> "Data Not Available".equals(ShadowToast.getTextOfLatestToast()));
    }
}
