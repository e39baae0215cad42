/*
 * Drives the Settings screen of a signed-in HomeActivity through Robolectric. It checks that each
 * choice lands in shared preferences and is shown again when the same dialog is reopened. open and
 * submit wrap the common path: select menu item 6, idle the main looper so the fragment change
 * runs, click a settings entry, idle again and take the latest dialog. submit then clicks Submit
 * and requires the dialog to close. The change-password test reuses one fragment for several
 * submits, so each attempt's toast or field error replaces the previous one, and its later steps
 * depend on the password stored by the earlier ones.
 */
package com.milefen.transtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;

import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.activity.MainActivity;
import com.milefen.transtrack.fragment.FragmentChangePassword;
import com.milefen.transtrack.fragment.FragmentSettingMain;
import com.milefen.transtrack.fragment.FragmentTotal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings menu: start-up screen, traffic layer, sound/vibrate and change password. */
public class SettingsTest extends AppTestBase {

    /** Opens Settings from the menu and taps one of its entries; answers the dialog it opened. */
    private static Dialog open(HomeActivity home, int entry) {
        // The RoboMenuItem carries only the id 6, which the next assertion shows brings up
        // FragmentSettingMain.
        home.onOptionsItemSelected(new RoboMenuItem(6));
        // Idling the main Looper runs the queued fragment change; without it shown(home) would
        // still be the previous screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof FragmentSettingMain);
        // entry is a view id inside the settings layout, such as R.id.rltv_startup. Clicking it
        // either shows a dialog or, for R.id.rltv_change, replaces the fragment.
        shown(home).getView().findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Answers whatever dialog was shown last, so for an entry that opens no dialog the result
        // is an older dialog and must not be used.
        return ShadowDialog.getLatestDialog();
    }

    private static void submit(Dialog dialog) {
        dialog.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A closed dialog is the sign that the choice was accepted; a dialog still showing fails
        // the test here.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startupTrafficSoundAndVibrateAreStoredAndShownAgain() {
        // false selects the ordinary rather than sub-user login, the same flag typeLogin takes in
        // the sign-in tests.
        HomeActivity home = signIn(false, "demo", "demo123", "9876543210");

        Dialog startup = open(home, R.id.rltv_startup);
        ((RadioButton) startup.findViewById(R.id.rb_vehicalstatus)).setChecked(true);
        submit(startup);
        // The stored value is the string "1", not the radio button id.
        assertEquals("1", prefs().getString("startupscreen", ""));
        assertEquals("StartUp screen Successfully set as a Vehical Status", ShadowToast.getTextOfLatestToast());
        // the next home screen opens on it
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A newly built HomeActivity opens on FragmentTotal, so the stored start-up choice is read
        // on the next start.
        assertTrue(shown(next) instanceof FragmentTotal);
        // Reopening the dialog on the first activity shows that the radio state is read back from
        // preferences.
        assertTrue(((RadioButton) open(home, R.id.rltv_startup).findViewById(R.id.rb_vehicalstatus)).isChecked());

        Dialog map = open(home, R.id.rltv_mapsetting);
        CheckBox traffic = map.findViewById(R.id.checkbox_traffic_layer);
        // The box starts unchecked, so checking it is a real change that the stored "true" then
        // proves.
        assertFalse(traffic.isChecked());
        traffic.setChecked(true);
        submit(map);
        assertEquals("true", prefs().getString("traffic_layer", ""));
        assertTrue(((CheckBox) open(home, R.id.rltv_mapsetting).findViewById(R.id.checkbox_traffic_layer)).isChecked());

        // nothing stored yet: both show on, as the push service plays them
        Dialog sound = open(home, R.id.rltv_sound);
        // Both switches start checked with no keys stored. Only sound is turned off, so vibrate
        // must still be saved as "true".
        assertTrue(((Switch) sound.findViewById(R.id.switch_sound)).isChecked());
        assertTrue(((Switch) sound.findViewById(R.id.switch_vibrate)).isChecked());
        ((Switch) sound.findViewById(R.id.switch_sound)).setChecked(false);
        submit(sound);
        assertEquals("false", prefs().getString("sound", ""));
        assertEquals("true", prefs().getString("vibrate", ""));
        // The reopened dialog must show the mixed state, sound off and vibrate on, so each switch
        // keeps its own value.
        Dialog again = open(home, R.id.rltv_sound);
        assertFalse(((Switch) again.findViewById(R.id.switch_sound)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switch_vibrate)).isChecked());
    }

    /**
     * The change entry swaps the fragment instead of opening a dialog, so the dialog that open
     * returns is ignored.
     */
    private static FragmentChangePassword openChangePassword(HomeActivity home) {
        open(home, R.id.rltv_change);
        assertTrue(shown(home) instanceof FragmentChangePassword);
        return (FragmentChangePassword) shown(home);
    }

    /** Fills the three fields and taps Submit; answers the view. */
    private static View change(FragmentChangePassword screen, String old, String pw, String confirm) {
        // Takes the fragment's current view on each call, so repeated calls on one screen type
        // into the same three fields.
        View v = screen.getView();
        ((EditText) v.findViewById(R.id.et_oldpwd)).setText(old);
        ((EditText) v.findViewById(R.id.et_newpwd)).setText(pw);
        ((EditText) v.findViewById(R.id.et_confirmpwd)).setText(confirm);
        v.findViewById(R.id.btn_submit).performClick();
        // Idling lets the work posted by the Submit click run before the caller reads errors or
        // toasts.
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    /**
     * getError is null for a field with no error, so callers use toString only where an error is
     * expected.
     */
    private static CharSequence error(View v, int id) {
        return ((EditText) v.findViewById(id)).getError();
    }

    @Test
    public void changePasswordChecksItsFieldsAndStoresTheNewOne() {
        HomeActivity home = signIn(false, "demo", "demo123", "9876543210");
        FragmentChangePassword screen = openChangePassword(home);

        // Fields are checked in order old, new, confirm. Each case fills one more field than the
        // last, and the error moves to the first empty one.
        assertEquals("Valid Old Password", error(change(screen, "", "", ""), R.id.et_oldpwd).toString());
        assertEquals("Valid New Password", error(change(screen, "demo123", "", ""), R.id.et_newpwd).toString());
        assertEquals("Valid Confirm Password", error(change(screen, "demo123", "new456", ""), R.id.et_confirmpwd).toString());
        // When new and confirm differ, the result is a toast, not a field error.
        change(screen, "demo123", "new456", "new789");
        assertEquals("Password not match, Please try again", ShadowToast.getTextOfLatestToast());
        // The old password is compared with the signed-in one, demo123, so "wrong" is refused even
        // though new and confirm agree.
        change(screen, "wrong", "new456", "new456");
        assertEquals("Old password wrong, Please try again", ShadowToast.getTextOfLatestToast());

        change(screen, "demo123", "new456", "new456");
        // The success toast text begins with a space, and the condition compares the full string.
        waitFor(() -> " Your password Reset Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new456", prefs().getString("password", ""));
        // A successful change starts a new HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the next start signs in again with the stored (new) password
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh MainActivity signs in from stored credentials without typing, so reaching
        // HomeActivity proves new456 was what got stored.
        Intent next = awaitStarted(login);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // a password with symbols signs in again on a new phone, through the OTP
        screen = openChangePassword(Robolectric.buildActivity(HomeActivity.class, next).setup().get());
        // The Java literal holds a single backslash, so the password is the eight characters n, $,
        // w, \, 4, &, 6 and #.
        change(screen, "new456", "n$w\\4&6#", "n$w\\4&6#");
        waitFor(() -> "n$w\\4&6#".equals(prefs().getString("password", "")));
        // A different device id makes the stored sign-in ask for an OTP, which sendOtp answers for
        // demo.
        setDeviceId("new-phone");
        MainActivity phone = Robolectric.buildActivity(MainActivity.class).setup().get();
        sendOtp("demo");
        Intent signedIn = awaitStarted(phone);
        assertEquals(HomeActivity.class.getName(), signedIn.getComponent().getClassName());

        // a change the user leaves the screen during is still kept
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, signedIn).setup().get();
        change(openChangePassword(again), "n$w\\4&6#", "new789", "new789");
        // Opening menu item 1 leaves the screen straight after Submit; the wait that follows shows
        // the new password is still saved.
        openMenu(again, 1);
        waitFor(() -> "new789".equals(prefs().getString("password", "")));
    }
}
