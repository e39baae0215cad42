/*
 * Signs in as demo and checks five reports reached from the reports menu, reading each result list
 * back from its views. open signs in and calls openRow, which waits for the reports screen and
 * five loaded vehicles before clicking a row. show fills vehicle, from and to, clicks Submit and
 * turns each list row into its visible lines joined by " | ". home is set by open and reused by
 * later openRow and show calls, so open must come first. The speed test changes the overspeed
 * limit in the manager settings and reopens the report to see the new limit.
 */
package com.milefen.transtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.fragment.FragmentManagerAdSetting;
import com.milefen.transtrack.fragment.FragmentReportMain;
import com.milefen.transtrack.fragment.FragmentVehicleReport;
import com.milefen.transtrack.util.Apputils;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stoppage, history, speed monitor, POI history and input history reports, opened from the
 * reports menu, for MH12AB1234 over the last three days (its trips: today max 72 km/h, yesterday
 * 88, two days ago 76).
 */
public class VehicleReportsTest extends AppTestBase {
    /**
     * ISO dates (yyyy-MM-dd) from two days ago up to today. The index 0, 1 or 2 matches the
     * maximum speeds 76, 88 and 72 used below.
     */
    private static final String[] DAYS = {LocalDate.now().minusDays(2).toString(),
            LocalDate.now().minusDays(1).toString(), LocalDate.now().toString()};
    private HomeActivity home;

    /** Signs in as demo, opens Reports and taps a row; the report's screen is shown. */
    private void open(int row, String title) {
        home = signIn(false, "demo", "demo123", "9876543210");
        openRow(row, title);
    }

    private void openRow(int row, String title) {
        // Menu item id 4 opens the reports screen.
        home.onOptionsItemSelected(new RoboMenuItem(4));
        // The wait also requires five vehicles in Apputils.alldevicelist, since show picks
        // vehicles by spinner position, 0 and 4 here.
        waitFor(() -> shown(home).getView() != null && shown(home).getView().findViewById(row).getVisibility() == View.VISIBLE
                && Apputils.alldevicelist.size() == 5);
        shown(home).getView().findViewById(row).performClick();
        waitFor(() -> shown(home) instanceof FragmentVehicleReport && shown(home).getView() != null);
        // The toolbar title confirms which report the row opened.
        assertEquals(title, home.textViewToolBarTitle.getText().toString());
    }

    /** Picks a vehicle and a range, taps Show and returns the rows, each its lines joined by " | ". */
    private List<String> show(int vehicle, String from, String to) {
        View form = shown(home).getView();
        ((Spinner) form.findViewById(R.id.spindevice)).setSelection(vehicle);
        ((EditText) form.findViewById(R.id.edFromDate)).setText(from);
        ((EditText) form.findViewById(R.id.edToDate)).setText(to);
        // Toasts are reset so a toast such as Data Not Available can only come from this submit.
        ShadowToast.reset();
        ListView list = form.findViewById(R.id.lvReport);
        // The current adapter is kept to detect the reply. An empty reply also sets a new adapter,
        // so the wait ends even when there are no rows.
        ListAdapter before = list.getAdapter();
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> list.getAdapter() != before); // each reply sets a new adapter
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : new int[] {R.id.txtReportLine1, R.id.txtReportLine2, R.id.txtReportLine3, R.id.txtReportLine4}) {
                TextView line = row.findViewById(id);
                // Hidden lines are skipped and the separator goes only between visible ones, so a
                // row with two visible lines becomes "a | b".
                if (line.getVisibility() == View.VISIBLE) text.append(text.length() > 0 ? " | " : "").append(line.getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    private List<String> lastThreeDays() {
        // Vehicle position 0 over the three DAYS, with both end dates included.
        return show(0, DAYS[0], DAYS[2]);
    }

    @Test
    public void historyListsPositionsWithinEachDaysTopSpeedAndSaysWhenThereAreNone() {
        open(R.id.reportlinlayhistory, "History Report");
        List<String> rows = lastThreeDays();
        // The first row is midnight two days ago at 0 km/h with ignition off.
        assertTrue(rows.get(0), rows.get(0).startsWith(DAYS[0] + " 00:00:00 | 0 km/h | Ignition OFF | Shivajinagar"));
        int[] max = {76, 88, 72};
        int[] top = new int[3];
        boolean on = false;
        for (String row : rows) {
            String[] parts = row.split(" \\| ");
            // The first ten characters are the date, and its index in DAYS picks the day's
            // maximum: a row dated yesterday gives index 1 and limit 88.
            int day = Arrays.asList(DAYS).indexOf(parts[0].substring(0, 10));
            int speed = Integer.parseInt(parts[1].replace(" km/h", ""));
            assertTrue(row, speed <= max[day]);
            top[day] = Math.max(top[day], speed);
            on |= parts[2].equals("Ignition ON");
        }
        // Each day must also go above 60 (above 80 yesterday), and some row must show ignition on,
        // so the list covers driving and not only stops.
        assertTrue(on && top[0] > 60 && top[1] > 80 && top[2] > 60);

        assertEquals(0, show(4, DAYS[2], DAYS[2]).size()); // MH14JK7890: no trip today
        assertEquals("Data Not Available", ShadowToast.getTextOfLatestToast());
        // Back returns to the reports menu.
        home.onBackPressed();
        waitFor(() -> shown(home) instanceof FragmentReportMain);
    }

    @Test
    public void stoppageListsEachStopWithItsLength() {
        open(R.id.reportlinlaystoppage, "Stoppage Report");
        List<String> rows = lastThreeDays();
        // from midnight two days ago, stopped for half of that day's 1265 stop minutes
        assertEquals("From " + DAYS[0] + " 00:00:00 | To " + DAYS[0] + " 10:30:00 | 10:30 | Shivajinagar, Pune, Maharashtra 411005, India",
                rows.get(0));
        // Each of the three days must have at least one stop.
        for (String day : DAYS) {
            assertTrue(day, rows.stream().anyMatch(row -> row.startsWith("From " + day)));
        }
    }

    @Test
    public void speedMonitorFollowsTheOverspeedLimitSetInAdvancedSettings() {
        open(R.id.reportlinlayspeedmonitor, "Speed Monitor Report");
        List<String> over80 = lastThreeDays(); // demo's limit is 80: only yesterday, up to 88
        assertTrue(!over80.isEmpty());
        for (String row : over80) {
            // Each row names the limit in force, so all must say 80 and fall on yesterday.
            assertTrue(row, row.startsWith(DAYS[1]) && row.contains(", limit 80 km/h"));
        }

        // Tab 0 of the screen opened by menu item 8 holds the FragmentManagerAdSetting rows.
        View manager = tab(openMenu(home, 8), 0, FragmentManagerAdSetting.class);
        choice(row(manager, "Overspeed")).setSelection(1); // 60
        // Saving waits until the spinner really reports 60.
        waitFor(() -> "60".equals(choice(row(manager, "Overspeed")).getSelectedItem()));
        tap(row(manager, "Overspeed").findViewById(R.id.btnSubmit), "Alert Successfully Saved.");
        // openRow reuses the signed-in home, so the report is fetched again under the new limit.
        openRow(R.id.reportlinlayspeedmonitor, "Speed Monitor Report");
        List<String> over60 = lastThreeDays();
        // A lower limit catches more readings: every day now has rows over 60, such as today's 72
        // and 76 two days ago.
        assertTrue(over60.size() > over80.size());
        for (String day : DAYS) {
            assertTrue(day, over60.stream().anyMatch(row -> row.startsWith(day) && row.contains(", limit 60 km/h")));
        }
    }

    @Test
    public void poiHistoryListsEachVisitWithArrivalAndDeparture() {
        open(R.id.reportlinlaypoi, "POI History Report");
        List<String> rows = lastThreeDays();
        // The first visit arrives at midnight two days ago at the Shivajinagar address.
        assertTrue(rows.get(0), rows.get(0).startsWith("Shivajinagar, Pune, Maharashtra 411005, India | Arrival " + DAYS[0] + " 00:00:00 | Departure "));
        assertTrue(rows.stream().anyMatch(row -> row.startsWith("Koregaon Park")));
    }

    @Test
    public void inputHistoryListsIgnitionOnAndOffPairs() {
        open(R.id.reportlinlayinput, "Input History Report");
        List<String> rows = lastThreeDays();
        // Six rows, an ON and an OFF for each day in date order. Row i is ON when i is even and is
        // dated DAYS[i / 2]; row 3, for example, is OFF yesterday.
        assertEquals(6, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            assertTrue(rows.get(i), rows.get(i).startsWith("Ignition | " + (i % 2 == 0 ? "ON | " : "OFF | ") + DAYS[i / 2]));
        }
    }
}
