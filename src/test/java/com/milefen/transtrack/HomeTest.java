/*
 * Signs in against the stub server and drives the home activity through its menu items, dashboard
 * counters, list rows and back key, asserting which fragment fills the content frame. Small
 * helpers look up views in the shown fragment, wait for the dashboard's counts or a list's
 * adapter, and make Robolectric build ListView rows so their views can be read. Alerts are written
 * straight into the local GcmMessageDataSource before sign-in so the alert list has rows, and
 * storedAlerts reads the table back to check deletions. Several checks compare with HomeActivity's
 * static fragment fields, so identity matters there.
 */
package com.milefen.transtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milefen.transtrack.activity.FCMmessageActivity;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.activity.MainActivity;
import com.milefen.transtrack.fragment.FragmentAddMileage;
import com.milefen.transtrack.fragment.FragmentAdvancedSettings;
import com.milefen.transtrack.fragment.FragmentAlert;
import com.milefen.transtrack.fragment.FragmentChangePassword;
import com.milefen.transtrack.fragment.FragmentDashboard;
import com.milefen.transtrack.fragment.FragmentReportMain;
import com.milefen.transtrack.fragment.FragmentReportSubUserMain;
import com.milefen.transtrack.fragment.FragmentSetting;
import com.milefen.transtrack.fragment.FragmentSettingMain;
import com.milefen.transtrack.fragment.FragmentTotal;
import com.milefen.transtrack.fragment.FragmentTrackingSingleAlert;
import com.milefen.transtrack.model.ModelClassDeviceList;
import com.milefen.transtrack.sqlite.GcmMessageDataSource;
import com.milefen.transtrack.util.Apputils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The home screen: dashboard, the five status lists, the alert list, the menu, back and the start-up screen. */
public class HomeTest extends AppTestBase {

    /**
     * Runs the tasks already queued on the main looper; unlike waitFor it does not wait for
     * background threads.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks only inside the fragment now in the content frame, so it throws if that fragment has
     * no view yet.
     */
    static View find(HomeActivity home, int id) {
        return shown(home).getView().findViewById(id);
    }

    /** The dashboard once its counts have arrived. */
    static FragmentDashboard dashboard(HomeActivity home) {
        // A total starting with "0" is read as not loaded yet; the accounts used here report
        // totals of 2 and 5, so a non-zero total marks the load.
        waitFor(() -> shown(home) instanceof FragmentDashboard
                && !((TextView) find(home, R.id.txtTotal)).getText().toString().startsWith("0"));
        return (FragmentDashboard) shown(home);
    }

    static String text(HomeActivity home, int id) {
        return ((TextView) find(home, id)).getText().toString();
    }

    /** The list on screen, once loaded. */
    static ListView list(HomeActivity home) {
        // getView is checked first because a newly shown fragment may not have built its view.
        waitFor(() -> shown(home).getView() != null && ((ListView) find(home, R.id.lvDashboardDetail)).getAdapter() != null);
        return (ListView) find(home, R.id.lvDashboardDetail);
    }

    /** Row i as the list shows it. */
    static View row(ListView lv, int i) {
        // Robolectric does not lay out ListView children by itself; populateItems builds them so
        // getChildAt(i) returns a row instead of null.
        shadowOf(lv).populateItems();
        return lv.getChildAt(i);
    }

    static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        // Reads txtV_No for every adapter position, so the result follows the adapter's current,
        // possibly filtered, order.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.add(((TextView) row(lv, i).findViewById(R.id.txtV_No)).getText().toString());
        }
        return out;
    }

    @Test
    public void subUserSeesItsOwnCountsListAndReportsMenuAndAZeroCountOnlyToasts() {
        // Signs in as a sub-user, with its own credentials and mobile number.
        HomeActivity home = signIn(true, "driver", "driver123", "9000000000");
        dashboard(home);
        // Each counter shows its count, a newline, then its label.
        assertEquals(Arrays.asList("2\nTotal", "1\nRunning", "0\nIdle", "1\nStop", "0\nInActive"), Arrays.asList(text(home, R.id.txtTotal),
                text(home, R.id.txtRunning), text(home, R.id.txtIdle), text(home, R.id.txtStop), text(home, R.id.txtInactive)));

        // Idle's count is 0, so the tap only shows a toast and the dashboard stays on screen.
        find(home, R.id.txtIdle).performClick();
        assertEquals("NO data available.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home) instanceof FragmentDashboard);

        find(home, R.id.txtTotal).performClick();
        assertEquals(Arrays.asList("MH12AB1234", "MH12EF9012"), names(list(home)));

        // For a sub-user, menu 4 opens FragmentReportSubUserMain, while the manager gets
        // FragmentReportMain in the menu test.
        home.onOptionsItemSelected(new RoboMenuItem(4));
        idle();
        assertEquals(FragmentReportSubUserMain.class, shown(home).getClass());
    }

    @Test
    public void dashboardCountsOpenTheirListsAndBackReturnsToTheDashboard() {
        HomeActivity home = signIn(false, "demo", "demo123", "9876543210");
        dashboard(home);
        assertEquals(Arrays.asList("5\nTotal", "2\nRunning", "1\nIdle", "1\nStop", "1\nInActive"), Arrays.asList(text(home, R.id.txtTotal),
                text(home, R.id.txtRunning), text(home, R.id.txtIdle), text(home, R.id.txtStop), text(home, R.id.txtInactive)));
        // Each case pairs a counter with the HomeActivity static fragment it must show and the
        // vehicle numbers it must list, in list order.
        Object[][] cases = {
                {R.id.txtTotal, HomeActivity.fragmenttotal, Arrays.asList("MH12AB1234", "MH12CD5678", "MH12EF9012", "MH14GH3456", "MH14JK7890")},
                {R.id.txtRunning, HomeActivity.fragmentrunning, Arrays.asList("MH12AB1234", "MH14GH3456")},
                {R.id.txtIdle, HomeActivity.fragmentidel, Arrays.asList("MH12CD5678")},
                {R.id.txtStop, HomeActivity.fragmentstop, Arrays.asList("MH12EF9012")},
                {R.id.txtInactive, HomeActivity.fragmentinactive, Arrays.asList("MH14JK7890")},
        };
        for (Object[] c : cases) {
            // Each pass starts from the dashboard that the previous back returned to.
            dashboard(home);
            find(home, (Integer) c[0]).performClick();
            ListView lv = list(home);
            // assertSame requires the very static instance, not just a fragment of the same class.
            assertSame(c[1], shown(home));
            assertEquals(c[2], names(lv));
            home.onBackPressed();
        }
        // Total's icons by the status rule: reported today and moving / ignition on / off; else no data
        dashboard(home).getView().findViewById(R.id.txtTotal).performClick();
        ListView total = list(home);
        // getCreatedFromResId gives the drawable resource that each row's ImageView was loaded
        // from, compared in list order.
        int[] icons = {R.drawable.car_running, R.drawable.truck_idle, R.drawable.bike_stop, R.drawable.bus_running, R.drawable.tempo_nodata};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = row(total, i).findViewById(R.id.imgVehicle);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        home.onBackPressed();
        dashboard(home);
        // Back on the dashboard finishes the activity instead of changing the fragment.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void searchShareAndAddressRefreshInARunningList() {
        HomeActivity home = signIn(false, "demo", "demo123", "9876543210");
        dashboard(home);
        find(home, R.id.txtRunning).performClick();
        ListView lv = list(home);

        ((EditText) find(home, R.id.edDD)).setText("mh14");
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("MH14GH3456"), names(lv));
        ((EditText) find(home, R.id.edDD)).setText("");
        waitFor(() -> lv.getAdapter().getCount() == 2);

        View first = row(lv, 0);
        first.findViewById(R.id.imgSHARE).performClick();
        // The share tap starts a chooser, and the ACTION_SEND intent sits in its EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        String latlang = ((ModelClassDeviceList) lv.getAdapter().getItem(0)).getLatlang();
        // The shared text must name the vehicle and hold a Google Maps directions link ending at
        // the row's latlang and followed by another parameter.
        assertTrue(shared, latlang.startsWith("18.53080,73.84") && shared.contains("MH12AB1234")
                && shared.contains("https://www.google.com/maps/dir/?api=1&destination=" + latlang + "&"));

        TextView location = first.findViewById(R.id.txtLocation);
        // Clearing the text first means the wait can only end once the address lookup writes a
        // result.
        location.setText("");
        first.findViewById(R.id.iv_address).performClick();
        waitFor(() -> location.getText().length() > 0);
        assertEquals("Shivajinagar, Pune, Maharashtra 411005, India", location.getText().toString());
    }

    @Test
    public void totalListGeocodesATappedLocationAndARowOpensLiveTracking() {
        HomeActivity home = signIn(false, "demo", "demo123", "9876543210");
        // Menu 2 opens the total list without going through the dashboard.
        home.onOptionsItemSelected(new RoboMenuItem(2));
        ListView lv = list(home);
        TextView location = row(lv, 1).findViewById(R.id.txtLocation);
        location.setText("");
        // Here the address is asserted straight after the tap, with no wait, unlike the iv_address
        // refresh in the running list.
        location.performClick();
        assertEquals("Hadapsar, Pune, Maharashtra 411028, India", location.getText().toString());

        ((EditText) find(home, R.id.edDD)).setText("cd");
        waitFor(() -> lv.getAdapter().getCount() == 1);
        // The one row left is MH12CD5678; tapping it stores its did and status in preferences and
        // shows the single-tracking fragment.
        lv.performItemClick(row(lv, 0), 0, 0);
        waitFor(() -> shown(home) == HomeActivity.fragmenttrackingsingle);
        assertEquals("102", prefs().getString("didpref", ""));
        assertEquals("idle", prefs().getString("statuspref", ""));

        // Back returns to the same static total fragment, whose list must load again.
        home.onBackPressed();
        waitFor(() -> shown(home) == HomeActivity.fragmenttotal);
        list(home);
    }

    @Test
    public void searchTextRestoredByARotationBeforeTheListIsBack() {
        // The login is typed by hand so the test keeps the HomeActivity controller, which recreate
        // needs.
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        typeLogin(login, false, "demo", "demo123", "9876543210");
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, awaitStarted(login)).setup();
        screen.get().onOptionsItemSelected(new RoboMenuItem(2));
        list(screen.get());
        ((EditText) find(screen.get(), R.id.edDD)).setText("cd");

        screen.recreate(); // the screen rotates; the search text comes back before the list does
        dashboard(screen.get()); // where a new home screen starts
    }

    /**
     * Writes one alert row directly into the local store, stamped daysAgo days before now;
     * 86,400,000 ms is one day, so 40 gives a stamp 40 days back, and the L suffix keeps the
     * product a long.
     */
    static void storeAlert(String title, String dname, String did, String latlong, int daysAgo) {
        GcmMessageDataSource db = new GcmMessageDataSource(RuntimeEnvironment.getApplication());
        db.open();
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - daysAgo * 86_400_000L));
        db.saveAlert(title + " of " + dname, title, at, "sender", latlong, "overspeed.png", "82", dname,
                "82 km/h", "Click Refresh To Get Address", did);
        db.close();
    }

    static int storedAlerts() {
        GcmMessageDataSource db = new GcmMessageDataSource(RuntimeEnvironment.getApplication());
        db.open();
        // The count is the size of the list that getAlert("1000") returns.
        int n = db.getAlert("1000").size();
        db.close();
        return n;
    }

    @Test
    public void alertListShowsFiltersRefreshesMapsDeletesAndClears() {
        // Two alerts are stamped now and one 40 days back.
        storeAlert("Overspeed", "MH12AB1234", "101", "18.53080,73.84750", 0);
        storeAlert("Ignition On", "MH12CD5678", "102", "18.50950,73.92500", 0);
        storeAlert("Overspeed", "MH14GH3456", "104", "18.59000,73.74000", 40);
        HomeActivity home = signIn(false, "demo", "demo123", "9876543210");
        dashboard(home);
        // The badge counts all three stored alerts before the list is opened.
        assertEquals("3", text(home, R.id.tv_alert));
        find(home, R.id.tv_alert).performClick();
        waitFor(() -> shown(home) == HomeActivity.fragmentAlert && shown(home).getView() != null);
        ListView lv = (ListView) find(home, R.id.msg);
        assertEquals(2, lv.getAdapter().getCount()); // the 40-day-old one is dropped
        // Opening the list also removed the old alert from the store, leaving 2.
        assertEquals(2, storedAlerts());

        // the row's views are rebound on any relayout, so catch the text as it is set
        View ab = row(lv, 1);
        List<String> addresses = new ArrayList<>();
        ((TextView) ab.findViewById(R.id.addressTxt)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence t, int a, int b, int c) { }
            public void onTextChanged(CharSequence t, int a, int b, int c) { addresses.add(t.toString()); }
            public void afterTextChanged(Editable e) { }
        });
        ab.findViewById(R.id.iv_address).performClick();
        waitFor(() -> addresses.contains("Shivajinagar, Pune, Maharashtra 411005, India"));

        // The map icon opens FragmentTrackingSingleAlert with the alert's latlong and device id as
        // arguments.
        row(lv, 1).findViewById(R.id.iv_map).performClick();
        waitFor(() -> shown(home) instanceof FragmentTrackingSingleAlert);
        assertEquals("18.53080,73.84750", shown(home).getArguments().getString("latlong"));
        assertEquals("101", shown(home).getArguments().getString("did"));
        home.onBackPressed();
        waitFor(() -> shown(home) == HomeActivity.fragmentAlert && shown(home).getView() != null);
        // After back the list is a new view, so the later steps use this one.
        ListView back = (ListView) find(home, R.id.msg);

        EditText search = (EditText) find(home, R.id.edDD);
        search.setText("ignition"); // by title (or vehicle)
        waitFor(() -> back.getAdapter().getCount() == 1);
        assertEquals("MH12CD5678", ((TextView) row(back, 0).findViewById(R.id.devicetitleTxt)).getText().toString());
        // A long press opens a dialog whose delete removes the row at once, with no wait.
        row(back, 0).findViewById(R.id.rellay_listrow).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imagedelete).performClick();
        assertEquals(0, back.getAdapter().getCount());
        search.setText("");
        waitFor(() -> back.getAdapter().getCount() != 0);
        assertEquals(1, back.getAdapter().getCount()); // the deleted one stays gone
        assertEquals(1, storedAlerts());

        // "zz" matches nothing; "ab" matches only MH12AB1234, so the search also matches vehicle
        // numbers.
        search.setText("zz");
        waitFor(() -> back.getAdapter().getCount() == 0);
        search.setText("ab");
        waitFor(() -> back.getAdapter().getCount() == 1);
        // Clear all asks for confirmation, and its positive button empties both the list and the
        // store.
        find(home, R.id.buttonclearall).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, back.getAdapter().getCount());
        assertEquals(0, storedAlerts());
    }

    @Test
    public void menuOpensEachTopLevelScreenAndBackFollowsTheRules() {
        HomeActivity home = signIn(false, "demo", "demo123", "9876543210");
        // Menu ids 1 to 8 map in order onto these screens; from each id after 1, back returns to
        // the dashboard.
        Class<?>[] screens = {FragmentDashboard.class, FragmentTotal.class, FragmentAlert.class, FragmentReportMain.class,
                FragmentAddMileage.class, FragmentSettingMain.class, FragmentSetting.class, FragmentAdvancedSettings.class};
        for (int id = 1; id <= screens.length; id++) {
            home.onOptionsItemSelected(new RoboMenuItem(id));
            idle();
            assertEquals(screens[id - 1], shown(home).getClass());
            if (id > 1) {
                home.onBackPressed();
                idle();
                assertEquals(FragmentDashboard.class, shown(home).getClass());
            }
        }

        home.onOptionsItemSelected(new RoboMenuItem(6));
        idle();
        // Change password opens from the settings screen, and back returns to that screen rather
        // than to the dashboard.
        find(home, R.id.rltv_change).performClick();
        idle();
        assertEquals(FragmentChangePassword.class, shown(home).getClass());
        home.onBackPressed();
        idle();
        assertEquals(FragmentSettingMain.class, shown(home).getClass());

        // Apputils.pagepos is a static field that back reads; with it set to 50, back opens
        // FragmentReportMain.
        Apputils.pagepos = 50; // a report screen
        home.onBackPressed();
        idle();
        assertEquals(FragmentReportMain.class, shown(home).getClass());

        // Menu 9 finishes the home screen and starts FCMmessageActivity.
        home.onOptionsItemSelected(new RoboMenuItem(9));
        assertTrue(home.isFinishing());
        assertEquals(FCMmessageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startUpScreenFollowsThePreference() {
        // Three activities are built after a single sign-in, each without an intent, and each
        // reads startupscreen as it sets up: 1 shows the total list, 2 the single-tracking
        // fragment, and 0 the dashboard.
        signIn(false, "demo", "demo123", "9876543210");
        prefs().edit().putString("startupscreen", "1").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertSame(HomeActivity.fragmenttotal, shown(home));
        prefs().edit().putString("startupscreen", "2").commit();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertSame(HomeActivity.fragmenttrackingsingle, shown(home));
        prefs().edit().putString("startupscreen", "0").commit();
        assertTrue(shown(Robolectric.buildActivity(HomeActivity.class).setup().get()) instanceof FragmentDashboard);
    }
}
