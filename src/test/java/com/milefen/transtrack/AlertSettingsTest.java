/*
 * Drives the alert-settings and advanced-settings screens of the stub's demo account through the
 * base class's sign-in, menu and tab helpers. Each test signs in, opens a menu screen, and pages
 * to tabs only once their lists have rows. It reads the switches, spinners and fields, changes
 * them, and waits for the confirming toast. Results are checked three ways: by binding rows again,
 * by reopening the screen so values come back from the server, and by leaving while requests are
 * still running and then draining the AsyncTask pool.
 */
package com.milefen.transtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.fragment.FragmentAdvancedSettings;
import com.milefen.transtrack.fragment.FragmentAlertSetting;
import com.milefen.transtrack.fragment.FragmentDeviceAdSetting;
import com.milefen.transtrack.fragment.FragmentDeviceSetting;
import com.milefen.transtrack.fragment.FragmentDeviceWiseAlertSetting;
import com.milefen.transtrack.fragment.FragmentManagerAdSetting;
import com.milefen.transtrack.fragment.FragmentSetting;
import com.milefen.transtrack.util.Apputils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Alert settings (menu 7: the manager's master switch and three tabs) and advanced settings
 * (menu 8: manager and device thresholds) against the server.
 */
@Config(qualifiers = "h2000dp") // tall enough to draw every device's row
public class AlertSettingsTest extends AppTestBase {

    /**
     * Casts whatever withText finds, so it yields null when no view shows the text, which the
     * device-wise checks rely on; a matching view that is not a Switch would throw instead.
     */
    private static Switch switchIn(View root, String text) {
        return (Switch) withText(root, text);
    }

    /** Flips a switch and waits for the server's "saved" answer. */
    private static void flip(Switch s) {
        // The toast count is taken before the change, so a "saved" toast left by an earlier flip,
        // already the latest text, cannot end the wait; only a newer toast with that text counts.
        int shown = ShadowToast.shownToastCount();
        // setChecked fires the switch's change listener, the same path the load takes, so no click
        // is needed to send the change.
        s.setChecked(!s.isChecked());
        waitFor(() -> ShadowToast.shownToastCount() > shown
                && "Alert Successfully Saved.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Binds a tab's rows again, as scrolling does, and lets any request that starts finish. */
    private static void rebind(View tab) {
        // rv_category is the list id that the base class's tab helper also waits on.
        RecyclerView list = tab.findViewById(R.id.rv_category);
        // Every visible row is bound again, so a binding that reapplied the loaded value or fired
        // a listener would show up in the asserts that follow.
        list.getAdapter().notifyDataSetChanged();
        // Gives the looper 100 ms so the relayout and any posted work run; awaitRequests then
        // waits until every AsyncTask submitted so far has completed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        awaitRequests();
    }

    /** The row of the device-wise tab for a device, holding its own alert switches. */
    private static View deviceRow(View tab, String dname) {
        // The device-wise tab draws a device with its alert switches only when that device's
        // alerts are on, so the name switch is asserted checked, and its parent is the row
        // searched next.
        Switch device = switchIn(tab, dname);
        assertTrue(device.isChecked());
        return (View) device.getParent();
    }

    @Test
    public void eachSwitchLoadsTheServerStateAndSendsItsOwnChange() {
        // Signs in as the demo manager, not a sub-user, with the stub's known mobile number.
        HomeActivity home = signIn(false, "demo", "demo123", "9876543210");
        Fragment screen = openMenu(home, 7);
        assertTrue(screen instanceof FragmentSetting);
        Switch master = screen.getView().findViewById(R.id.overspeed_switch);
        waitFor(master::isChecked); // demo's manager alerts are on ("false")
        // setting it from the load fires its listener, which sends "on" again
        waitFor(() -> "Alert Successfully Saved.".equals(ShadowToast.getTextOfLatestToast()));

        // Each tab call pages the ViewPager and waits for rows, so these asserts read loaded
        // server state.
        View managerTab = tab(screen, 0, FragmentAlertSetting.class);
        assertTrue(switchIn(managerTab, "Overspeed").isChecked());
        assertFalse(switchIn(managerTab, "Power Cut").isChecked());
        View deviceTab = tab(screen, 1, FragmentDeviceSetting.class);
        assertTrue(switchIn(deviceTab, "MH14GH3456").isChecked());
        assertFalse(switchIn(deviceTab, "MH12EF9012").isChecked());
        View wiseTab = tab(screen, 2, FragmentDeviceWiseAlertSetting.class);
        // MH12EF9012 is off on the device tab, so the device-wise tab draws no switch for it and
        // switchIn gives null.
        assertEquals(null, switchIn(wiseTab, "MH12EF9012")); // its device alerts are off
        View car = deviceRow(wiseTab, "MH12AB1234");
        assertFalse(switchIn(car, "Power Cut").isChecked());
        assertTrue(switchIn(car, "Overspeed").isChecked());

        // One flip per kind of switch, each waiting for its own saved toast: the master goes on to
        // off, manager Power Cut off to on, MH14GH3456 on to off, and MH12AB1234's Power Cut off
        // to on.
        flip(master);
        flip(switchIn(managerTab, "Power Cut"));
        flip(switchIn(deviceTab, "MH14GH3456"));
        flip(switchIn(car, "Power Cut"));
        // the rows bound again, as scrolling does, show the switches as left and send nothing
        for (View tab : new View[] {managerTab, deviceTab, wiseTab}) {
            rebind(tab);
        }
        assertTrue(switchIn(managerTab, "Power Cut").isChecked());
        assertFalse(switchIn(deviceTab, "MH14GH3456").isChecked());
        assertTrue(switchIn(deviceRow(wiseTab, "MH12AB1234"), "Power Cut").isChecked());

        // A fresh screen reloads from the server, proving each flip was stored against its own
        // setting while the neighbouring settings (Ignition On/Off, MH12CD5678) kept their values.
        screen = openMenu(home, 7);
        Switch reloaded = screen.getView().findViewById(R.id.overspeed_switch);
        managerTab = tab(screen, 0, FragmentAlertSetting.class);
        assertFalse(reloaded.isChecked());
        assertTrue(switchIn(managerTab, "Power Cut").isChecked());
        assertTrue(switchIn(managerTab, "Ignition On/Off").isChecked());
        deviceTab = tab(screen, 1, FragmentDeviceSetting.class);
        assertFalse(switchIn(deviceTab, "MH14GH3456").isChecked());
        assertTrue(switchIn(deviceTab, "MH12CD5678").isChecked());
        wiseTab = tab(screen, 2, FragmentDeviceWiseAlertSetting.class);
        // MH14GH3456 was switched off on the device tab, so the device-wise tab now leaves it out.
        assertEquals(null, switchIn(wiseTab, "MH14GH3456"));
        assertTrue(switchIn(deviceRow(wiseTab, "MH12AB1234"), "Power Cut").isChecked());
        // the device drawn last keeps its own
        assertFalse(switchIn(deviceRow(wiseTab, "MH14JK7890"), "Power Cut").isChecked());

        // the user leaves while changes are still being saved, and they are kept
        switchIn(managerTab, "Power Cut").setChecked(false);
        // Plain setChecked calls with no toast wait, so the requests can still be running when
        // menu 1 replaces the screen.
        switchIn(deviceTab, "MH14GH3456").setChecked(true);
        switchIn(deviceRow(wiseTab, "MH12AB1234"), "Power Cut").setChecked(false);
        // Opening menu 1 removes this screen; awaitRequests then lets each pending save finish
        // before menu 7 is opened again.
        openMenu(home, 1);
        awaitRequests();
        screen = openMenu(home, 7);
        // The reopened screen must show all three values set just before leaving.
        assertFalse(switchIn(tab(screen, 0, FragmentAlertSetting.class), "Power Cut").isChecked());
        assertTrue(switchIn(tab(screen, 1, FragmentDeviceSetting.class), "MH14GH3456").isChecked());
        assertFalse(switchIn(deviceRow(tab(screen, 2, FragmentDeviceWiseAlertSetting.class), "MH12AB1234"), "Power Cut").isChecked());
    }

    /**
     * Reads the current text of the view with the given id inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void advancedThresholdsLoadSaveAndReset() {
        HomeActivity home = signIn(false, "demo", "demo123", "9876543210");
        Fragment screen = openMenu(home, 8);
        assertTrue(screen instanceof FragmentAdvancedSettings);

        // Overspeed is a four-choice spinner in km/h, while Idle Time is a free text field with
        // its own unit view, tv_unit1.
        View manager = tab(screen, 0, FragmentManagerAdSetting.class);
        View speed = row(manager, "Overspeed");
        assertEquals("km/h", text(speed, R.id.tv_unit));
        assertEquals(4, choice(speed).getCount());
        assertEquals("80", choice(speed).getSelectedItem()); // demo's own value, not the default 60
        View idle = row(manager, "Idle Time");
        assertEquals("min", text(idle, R.id.tv_unit1));
        assertEquals("15", text(idle, R.id.et_defaultvalue));

        ((TextView) idle.findViewById(R.id.et_defaultvalue)).setText("25");
        // tap resets the toast record first, so only a toast that follows this click can end its
        // wait.
        tap(idle.findViewById(R.id.btnSubmit), "Alert Successfully Saved.");
        // The row is looked up again inside the wait, because the list may be rebuilt after the
        // save.
        waitFor(() -> "25".equals(text(row(manager, "Idle Time"), R.id.et_defaultvalue)));
        // Reset restores 60 and 15; a second reset answers with a different toast, which tap tells
        // apart from the success text.
        tap(withText(manager, "Reset Default Setting"), "Reset Default Setting Successfully");
        waitFor(() -> "60".equals(choice(row(manager, "Overspeed")).getSelectedItem())
                && "15".equals(text(row(manager, "Idle Time"), R.id.et_defaultvalue)));
        tap(withText(manager, "Reset Default Setting"), "Already Reset Default Setting");

        View devices = tab(screen, 1, FragmentDeviceAdSetting.class);
        View stoppage = row(device(devices, "MH12CD5678"), "Stoppage Time");
        assertEquals("min", text(stoppage, R.id.tv_unit));
        assertEquals("30", choice(stoppage).getSelectedItem());
        // Selecting position 3 should store 60; idling runs any work the selection posts before
        // Submit is tapped.
        choice(stoppage).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        tap(stoppage.findViewById(R.id.btnSubmit), "Alert Successfully Saved.");
        waitFor(() -> "60".equals(choice(row(device(devices, "MH12CD5678"), "Stoppage Time")).getSelectedItem()));
        // MH12AB1234 still shows 20, so the save changed only MH12CD5678; the device reset then
        // also brings MH12CD5678 to 20.
        assertEquals("20", choice(row(device(devices, "MH12AB1234"), "Stoppage Time")).getSelectedItem());
        tap(withText(device(devices, "MH12CD5678"), "Reset Default Setting"), "Reset Default Setting Successfully");
        waitFor(() -> "20".equals(choice(row(device(devices, "MH12CD5678"), "Stoppage Time")).getSelectedItem()));

        // the user leaves while a save and a reset are still on their way
        row(device(devices, "MH12CD5678"), "Stoppage Time").findViewById(R.id.btnSubmit).performClick();
        withText(manager, "Reset Default Setting").performClick();
        openMenu(home, 1);
        awaitRequests();
    }

    @Test
    public void aStoredValueOutsideTheOptionsShowsTheFirstOption() throws Exception {
        // Writes 70 and 25 straight to the server's setting URLs by filling their placeholders, so
        // neither value comes from the app's own choices.
        HomeActivity home = signIn(false, "demo", "demo123", "9876543210");
        // values stored by another of the account's clients
        CustomHttpClient.executeHttpGet(Apputils.ad_managerlevelsettung_url.replace("<mid>", "1")
                .replace("<settingalertId>", "1").replace("<alertvalue>", "70"));
        CustomHttpClient.executeHttpGet(Apputils.ad_devicelevelsetting_url.replace("<did>", "102")
                .replace("<settingalertId>", "3").replace("<alertvalue>", "25"));
        Fragment screen = openMenu(home, 8);
        // 70 is not among Overspeed's options, so the spinner shows its first item, 40; for
        // stoppage, 25 likewise shows 10.
        assertEquals("40", choice(row(tab(screen, 0, FragmentManagerAdSetting.class), "Overspeed")).getSelectedItem());
        View devices = tab(screen, 1, FragmentDeviceAdSetting.class);
        assertEquals("10", choice(row(device(devices, "MH12CD5678"), "Stoppage Time")).getSelectedItem());
    }

    /** A device's row of the advanced device tab, opened as a tap on it does. */
    private static View device(View devices, String dname) {
        // The name label sits in a header whose parent is the whole device row; l1 is clicked only
        // while l2 is hidden, so repeated calls never click an already open row.
        View row = (View) row(devices, dname).getParent();
        if (row.findViewById(R.id.l2).getVisibility() != View.VISIBLE) {
            row.findViewById(R.id.l1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return row;
    }
}
