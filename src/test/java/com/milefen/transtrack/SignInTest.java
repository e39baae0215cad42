/*
 * Runs the login activity through Robolectric and checks, for each sign-in path, what lands in
 * shared preferences and whether HomeActivity is started. Each test launches a fresh MainActivity
 * and either types credentials or preloads them. It then waits on a toast, a dialog or the next
 * started activity. setDeviceId switches the device so that an OTP is asked for, and the expected
 * code is read back through server.otpFor. The last test feeds denial codes straight to
 * onRequestPermissionsResult and answers the dialogs that follow.
 */
package com.milefen.transtrack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.activity.MainActivity;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.util.Apputils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume, so a sign-in from stored
     * credentials or a permission request begins inside this call.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void userOnKnownDeviceSignsInAndOpensHome() {
        MainActivity login = launch();
        typeLogin(login, false, "demo", "demo123", "9876543210");
        Intent next = awaitStarted(login);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Sign-in stores the manager id from the reply ("1" for demo) along with the typed
        // username, password and mobile number.
        assertEquals("1", prefs().getString("managerid", ""));
        assertEquals("demo", prefs().getString("username", ""));
        assertEquals("demo123", prefs().getString("password", ""));
        assertEquals("9876543210", prefs().getString("mobileno", ""));
        // SelectUSer holds the login kind: getandrojsonforttsforfcm for an ordinary user, and
        // getandrojsonforsubusertts for a sub-user, as the sub-user test shows.
        assertEquals("getandrojsonforttsforfcm", prefs().getString("SelectUSer", ""));
    }

    @Test
    public void newDeviceSignsInWithTheRightOtpOnly() {
        setDeviceId("new-phone");
        MainActivity login = launch();
        typeLogin(login, false, "demo", "demo123", "9876543210");
        // The OTP dialog follows the sign-in reply, so the wait checks both that a dialog exists
        // and that it holds the otp_view field.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.otp_view) != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("OTP Sent"));
        String otp = server.otpFor("demo");

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picks a code that differs from the real one: 2222 when the OTP is 1111, otherwise 1111.
        String wrong = otp.equals("1111") ? "2222" : "1111";
        ((EditText) dialog.findViewById(R.id.otp_view)).setText(wrong);
        dialog.findViewById(R.id.btnotpsend).performClick();
        waitFor(() -> "Please enter valid Username/Password.".equals(ShadowToast.getTextOfLatestToast()));
        // peekNextStartedActivity leaves the queue as it is; null means the wrong code started
        // nothing.
        assertNull(shadowOf(login).peekNextStartedActivity());

        // A refused OTP ends that attempt, so the login is typed again to get a fresh dialog.
        typeLogin(login, false, "demo", "demo123", "9876543210");
        // Requiring a dialog other than the first keeps the test from typing into the one already
        // refused.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(R.id.otp_view) != null);
        Dialog second = ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.otp_view)).setText(server.otpFor("demo"));
        second.findViewById(R.id.btnotpsend).performClick();
        assertEquals(HomeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        assertEquals("1", prefs().getString("managerid", ""));
    }

    @Test
    public void subUserSignsInThroughTheSubUserLogin() {
        MainActivity login = launch();
        typeLogin(login, true, "driver", "driver123", "9000000000");
        assertEquals(HomeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        // A sub-user gets its own manager id, 1001, distinct from demo's 1.
        assertEquals("1001", prefs().getString("managerid", ""));
        assertEquals("getandrojsonforsubusertts", prefs().getString("SelectUSer", ""));
    }

    private static void assertRefused(String user, String password, String mobile, String toast) {
        MainActivity login = launch();
        // assertRefused runs several times in one test, so toasts are cleared first; otherwise the
        // previous case's toast could match.
        ShadowToast.reset();
        typeLogin(login, false, user, password, mobile);
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Idling after the toast runs any work still queued, so a late activity start would be
        // caught by the next check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void formChecksAndServerRefusalsKeepTheUserOut() {
        // The first three cases fail the form checks (empty user, empty password, a five-digit
        // mobile number); the last two are refused in the reply.
        assertRefused("", "demo123", "9876543210", "Invalid User Name.");
        assertRefused("demo", "", "9876543210", "Invalid Password.");
        assertRefused("demo", "demo123", "98765", "Invalid Mobile No.");
        assertRefused("demo", "wrong", "9876543210", "Please enter valid Username/Password.");
        assertRefused("olduser", "old123", "9123456780", "Right now your Account is Deactivate.");
    }

    @Test
    public void storedCredentialsSignInAgainOnStart() {
        prefs().edit().putString("username", "demo").putString("password", "demo123")
                .putString("mobileno", "9876543210").putString("SelectUSer", "getandrojsonforttsforfcm").commit();
        // Apputils.selectuser is static and can keep a value from an earlier test in the same JVM,
        // so it is emptied before launch.
        Apputils.selectuser = "";
        MainActivity login = launch();
        assertEquals(HomeActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        assertEquals("1", prefs().getString("managerid", ""));

        // on a new phone the stored sign-in asks for the OTP, which then signs in
        setDeviceId("new-phone");
        MainActivity again = launch();
        sendOtp("demo");
        assertEquals(HomeActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
    }

    @Test
    public void signInSendsTheFcmTokenWhichTheServerStores() throws Exception {
        MainActivity login = launch();
        // The token is read from the ah_firebase preferences under regId and must already be
        // non-empty once the activity is set up.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", 0).getString("regId", "");
        assertTrue(token.length() > 0);
        typeLogin(login, false, "demo", "demo123", "9876543210");
        awaitStarted(login);
        // Builds the token-registration URL by filling its placeholders with demo's credentials,
        // the token and KNOWN_DEVICE.
        String again = Apputils.FCM_Url.replace("<username>", "demo").replace("<password>", "demo123")
                .replace("<key>", token).replace("<imei>", KNOWN_DEVICE);
        waitFor(() -> {
            try {
                // Calling the same URL answers "1" once the token is stored; trim drops
                // surrounding whitespace from the reply.
                return CustomHttpClient.executeHttpGet(again).trim().equals("1");
            } catch (Exception e) {
                // executeHttpGet throws a checked exception, which the lambda cannot throw, so it
                // is wrapped in an AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aDeniedPermissionIsAskedAgainOnlyWhenTheUserAgrees() {
        String fine = Manifest.permission.ACCESS_FINE_LOCATION;
        // With fine location denied, launching requests exactly that one permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(fine);
        MainActivity login = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertArrayEquals(new String[]{fine}, request.requestedPermissions);

        // With a rationale allowed, a denial shows an explanation dialog instead of ending the
        // activity.
        shadowOf(login.getPackageManager()).setShouldShowRequestPermissionRationale(fine, true);
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog askAgain = (AlertDialog) ShadowDialog.getLatestDialog();
        askAgain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Agreeing issues a new request, so the last request is a different object from the first.
        assertTrue(shadowOf(login).getLastRequestedPermission() != request);
        assertFalse(login.isFinishing());

        request = shadowOf(login).getLastRequestedPermission();
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining on the second denial finishes the activity.
        assertTrue(login.isFinishing());
    }
}
