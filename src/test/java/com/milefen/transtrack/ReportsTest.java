/*
 * Tests the reports menu and its screens against the stub server. They check which report rows a
 * user and a sub-user see and which screens those rows open. They also check the travel report's
 * daily rows, the distance report's four period tabs and the add-mileage form. reports signs in
 * and waits for the menu, tap clicks a view of the shown fragment and waits for the next screen,
 * and tabRows binds each row of a tab's RecyclerView to read its text. expectedKm sums trip
 * distances from stubs/server/stubserver/data.json, so expected rows follow that file, not fixed
 * numbers.
 */
package com.milefen.transtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.fragment.FragmentDistanceReport;
import com.milefen.transtrack.fragment.FragmentReportMain;
import com.milefen.transtrack.fragment.FragmentTravelReport;
import com.milefen.transtrack.fragment.FragmentTravelReportDetails;
import com.milefen.transtrack.fragment.MonthlyFragment;
import com.milefen.transtrack.fragment.TodayFragment;
import com.milefen.transtrack.fragment.WeekFragment;
import com.milefen.transtrack.fragment.YesterdayFragment;
import com.milefen.transtrack.util.Apputils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The reports menu, the travel report, distance by period and add mileage, against the stub. */
public class ReportsTest extends AppTestBase {

    /** Signs in and opens menu item 4, Reports. */
    private HomeActivity reports(boolean subUser, String user, String password) {
        // Only the user and password change between tests; the last sign-in argument is the same
        // everywhere.
        HomeActivity home = signIn(subUser, user, password, "9876543210");
        home.onOptionsItemSelected(new RoboMenuItem(4));
        // The menu is ready only when the shown fragment has a view holding the fleet summary row.
        waitFor(() -> shown(home) != null && shown(home).getView() != null
                && shown(home).getView().findViewById(R.id.reportlinlayfleetsummary) != null);
        return home;
    }

    /** Taps a row (or button) of the screen shown and waits until another screen replaces it. */
    private static Fragment tap(HomeActivity home, int id) {
        Fragment before = shown(home);
        before.getView().findViewById(id).performClick();
        // Compared by identity, so a tap that leaves the same screen keeps waiting; the new screen
        // must also have its view.
        waitFor(() -> shown(home) != before && shown(home).getView() != null);
        return shown(home);
    }

    private static boolean visible(HomeActivity home, int id) {
        // Throws NullPointerException if the shown screen has no view with that id.
        return shown(home).getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Selects a tab of the distance report and returns its rows as "name km". */
    private static List<String> tabRows(Fragment host, int tab, Class<? extends Fragment> page) {
        ((TabLayout) host.getView().findViewById(R.id.tabs)).getTabAt(tab).select();
        // One-slot array, so the lambda can hand the list back.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            // Tabs are child fragments; the last one of the requested class that has a view is
            // read.
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.latest_recycler_view);
                }
            }
            // The adapter is set only after the tab's data arrives.
            return list[0] != null && list[0].getAdapter() != null;
        });
        RecyclerView.Adapter adapter = list[0].getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder of view type 0 is made and bound for each row, so rows are read without
            // scrolling.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list[0], 0);
            adapter.bindViewHolder(holder, i);
            // The km text sits in the txtLocation view.
            rows.add(text(holder.itemView, R.id.txtV_No) + " " + text(holder.itemView, R.id.txtLocation));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** "name km" of each device, its km summed over its trips between these days ago, from data.json. */
    private static List<String> expectedKm(List<Integer> dids, int fromDaysAgo, int toDaysAgo) throws Exception {
        // The path is relative to the test's working directory.
        JSONArray devices = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/stubserver/data.json"))))
                .getJSONArray("devices");
        List<String> rows = new ArrayList<>();
        for (int did : dids) {
            for (int i = 0; i < devices.length(); i++) {
                JSONObject d = devices.getJSONObject(i);
                // Rows come out in the order of dids, and a did not in the file adds no row.
                if (d.getInt("did") != did) continue;
                double km = 0;
                JSONArray trips = d.getJSONArray("trips");
                for (int t = 0; t < trips.length(); t++) {
                    int ago = trips.getJSONObject(t).getInt("daysAgo");
                    // fromDaysAgo is the older bound and both bounds count: (6, 0) adds trips 0 to
                    // 6 days ago.
                    if (ago <= fromDaysAgo && ago >= toDaysAgo) km += trips.getJSONObject(t).getDouble("km");
                }
                // Rounded to one decimal, then "##.##" drops trailing zeros. For example, 120.34
                // becomes 120.3km and 18.0 becomes 18km, with no space before km.
                rows.add(d.getString("dname") + " " + new DecimalFormat("##.##").format(Math.round(km * 10) / 10.0) + "km");
            }
        }
        return rows;
    }

    @Test
    public void userReportsMenuShowsTheAccountsRowsAndOpensTheirScreens() {
        HomeActivity home = reports(false, "demo", "demo123");
        // The rows are shown or hidden after the account loads, so visibility is awaited.
        waitFor(() -> visible(home, R.id.reportlinlaytravel));
        for (int id : new int[] {R.id.reportlinlayfleetsummary, R.id.reportlinlaystoppage, R.id.reportlinlayhistory,
                R.id.reportlinlayspeedmonitor, R.id.reportlinlaypoi, R.id.reportlinlayinput, R.id.reportlinlaydisttravel}) {
            assertTrue(visible(home, id));
        }

        // The fleet summary row opens the instance held in HomeActivity's static field.
        assertSame(HomeActivity.fragmentfleetsummary, tap(home, R.id.reportlinlayfleetsummary));
        assertTrue(HomeActivity.fragmentfleetsummary instanceof FragmentDistanceReport);
        home.onBackPressed();
        // Back must bring the menu itself up again, view and all, before the next row is tapped.
        waitFor(() -> shown(home) instanceof FragmentReportMain && shown(home).getView() != null);
        assertSame(HomeActivity.fragmentspeeddistance, tap(home, R.id.reportlinlaydisttravel));
        assertTrue(HomeActivity.fragmentspeeddistance instanceof FragmentDistanceReport);
        home.onBackPressed();
        waitFor(() -> shown(home) instanceof FragmentReportMain && shown(home).getView() != null);
        assertTrue(tap(home, R.id.reportlinlaytravel) instanceof FragmentTravelReport);
    }

    @Test
    public void subUserSeesItsAccountsReportsOfItsOwnVehicles() throws Exception {
        HomeActivity home = reports(true, "driver", "driver123");
        // The sub-user has two vehicles.
        waitFor(() -> visible(home, R.id.reportlinlaytravel) && Apputils.alldevicelist.size() == 2);
        assertTrue(visible(home, R.id.reportlinlayfleetsummary) && visible(home, R.id.reportlinlayhistory));
        // Stoppage and speed monitor are hidden for the sub-user.
        assertTrue(!visible(home, R.id.reportlinlaystoppage) && !visible(home, R.id.reportlinlayspeedmonitor));
        Fragment host = tap(home, R.id.reportlinlayfleetsummary);
        // Today's tab lists only 101 and 103, summed from the data file.
        assertEquals(expectedKm(Arrays.asList(101, 103), 0, 0), tabRows(host, 0, TodayFragment.class));

        home.onBackPressed();
        waitFor(() -> shown(home) != host && shown(home).getView() != null);
        View form = tap(home, R.id.reportlinlaytravel).getView();
        ((Spinner) form.findViewById(R.id.spindevice)).setSelection(1); // MH12EF9012: trips 2 and 0 days ago
        ((EditText) form.findViewById(R.id.edFromDate)).setText(LocalDate.now().minusDays(6).toString());
        ListView list = tap(home, R.id.btnSubmit).getView().findViewById(R.id.lvDashboardDetail);
        waitFor(() -> list.getAdapter() != null);
        // One row for each of the two trip days.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("MH12EF9012", text(list.getAdapter().getView(0, null, list), R.id.txtV_No));
    }

    @Test
    public void travelReportListsOneRowADayAndSaysWhenThereIsNoData() {
        HomeActivity home = reports(false, "demo", "demo123");
        // The spinner positions below need all five vehicles loaded.
        waitFor(() -> visible(home, R.id.reportlinlaytravel) && Apputils.alldevicelist.size() == 5);
        View form = tap(home, R.id.reportlinlaytravel).getView();
        ((Spinner) form.findViewById(R.id.spindevice)).setSelection(0); // MH12AB1234
        ((EditText) form.findViewById(R.id.edFromDate)).setText(LocalDate.now().minusDays(6).toString());
        ListView list = tap(home, R.id.btnSubmit).getView().findViewById(R.id.lvDashboardDetail);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        assertEquals(4, rows.getCount()); // trips 5, 2, 1 and 0 days ago, oldest first
        // Position 2, the day before yesterday's trip and after the 5-day one, is yesterday.
        View yesterday = rows.getView(2, null, list);
        assertEquals(LocalDate.now().minusDays(1).toString(), text(yesterday, R.id.txtdate));
        assertEquals("MH12AB1234", text(yesterday, R.id.txtV_No));
        // Running, idle and stop time are h:mm and add up to the whole day: 3:30 + 0:35 + 19:55 =
        // 24:00.
        assertEquals("3:30", text(yesterday, R.id.tv_runningValue));
        assertEquals("0:35", text(yesterday, R.id.tv_idleValue));
        assertEquals("19:55", text(yesterday, R.id.tv_stopValue));
        assertEquals("120.3 km", text(yesterday, R.id.tv_distanceValue));
        // 120.3 km over 3:30 of running is 34.37, shown as 34.4.
        assertEquals("34.4 km/h", text(yesterday, R.id.tv_averageValue));
        assertEquals("88.0 km/h", text(yesterday, R.id.tv_maximumValue));

        home.onBackPressed(); // back to the form; MH14JK7890 has no trip today
        waitFor(() -> shown(home) instanceof FragmentTravelReport && shown(home).getView() != null);
        form = shown(home).getView();
        ((Spinner) form.findViewById(R.id.spindevice)).setSelection(4);
        ((EditText) form.findViewById(R.id.edFromDate)).setText(LocalDate.now().toString());
        ListView empty = tap(home, R.id.btnSubmit).getView().findViewById(R.id.lvDashboardDetail);
        waitFor(() -> empty.getAdapter() != null);
        // An empty list is still set, and a toast says so.
        assertEquals(0, empty.getAdapter().getCount());
        assertEquals("Data Not Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void distanceTabsListEveryVehicleOnItsOwnRowForThePeriod() throws Exception {
        HomeActivity home = reports(false, "demo", "demo123");
        Fragment host = tap(home, R.id.reportlinlayfleetsummary);
        List<Integer> all = Arrays.asList(101, 102, 103, 104, 105);
        // Days already gone this month. On the 4th this is 3, so both week and month cover 3 to 0
        // days ago; on the 20th the week covers 6 to 0 and the month 19 to 0.
        int daysIntoMonth = LocalDate.now().getDayOfMonth() - 1;
        assertEquals(expectedKm(all, 0, 0), tabRows(host, 0, TodayFragment.class));
        assertEquals(expectedKm(all, 1, 1), tabRows(host, 1, YesterdayFragment.class));
        assertEquals(expectedKm(all, Math.min(6, daysIntoMonth), 0), tabRows(host, 2, WeekFragment.class));
        assertEquals(expectedKm(all, daysIntoMonth, 0), tabRows(host, 3, MonthlyFragment.class));
        // the month tab's request (logged last, under its tag) starts on the 1st, whatever the day
        String url = "";
        // The month tab logs under the WeekFragment tag, and the last message starting with "url"
        // is kept.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WeekFragment")) {
            if (item.msg.startsWith("url")) url = item.msg;
        }
        // The URL is passed as the failure message.
        assertTrue(url, url.endsWith("sdt=" + LocalDate.now().withDayOfMonth(1) + "&edt=" + LocalDate.now()));
    }

    @Test
    public void addMileageStoresTheValueOnTheServer() {
        HomeActivity home = signIn(false, "demo", "demo123", "9876543210");
        // Menu item 5 is the add-mileage form, ready once its spinner holds all five vehicles.
        home.onOptionsItemSelected(new RoboMenuItem(5));
        waitFor(() -> shown(home) != null && shown(home).getView() != null
                && ((Spinner) shown(home).getView().findViewById(R.id.spindevice)).getCount() == 5);
        View form = shown(home).getView();
        ((Spinner) form.findViewById(R.id.spindevice)).setSelection(1); // MH12CD5678, did 102
        ((Spinner) form.findViewById(R.id.spinpoi)).setSelection(30);
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "Mileage set successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("30", server.mileageOf(102));
        // Another vehicle keeps the value it had.
        assertEquals("15", server.mileageOf(101));
        // After success the home activity is started again.
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addMileageWithNoVehiclesLoadedAsksForOne() {
        HomeActivity home = signIn(false, "demo", "demo123", "9876543210");
        // With the server stopped, the form cannot load the vehicles again.
        server.stop();
        Apputils.alldevicelist.clear();
        home.onOptionsItemSelected(new RoboMenuItem(5));
        // Waits until the form is up and its latest dialog has closed.
        waitFor(() -> shown(home) != null && shown(home).getView() != null && !ShadowDialog.getLatestDialog().isShowing());
        View form = shown(home).getView();
        assertEquals(0, ((Spinner) form.findViewById(R.id.spindevice)).getCount());
        form.findViewById(R.id.btnSubmit).performClick();
        // Submitting with an empty vehicle spinner only shows this toast.
        assertEquals("Please select vehicle", ShadowToast.getTextOfLatestToast());
    }
}
