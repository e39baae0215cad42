package com.milefen.transtrack;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServer;

/**
 * Runs each test against a fresh stubs/server, reached through the JVM's proxy settings (HTTPS
 * trusting the stub's certificate) as the app's host names stay as they are, on a device whose
 * ANDROID_ID is one the stub data knows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String KNOWN_DEVICE = "known-device-imei";

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tlsPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(StubServer.clientContext().getSocketFactory());
        setDeviceId(KNOWN_DEVICE);
        // the permissions the sign-in screen asks for, as the user allows them
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void setDeviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, id);
    }

    /** Runs the main looper until the condition holds, while the app's threads talk to the stub. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Types into the login form and taps Login, as a user would. */
    protected static void typeLogin(MainActivity login, boolean subUser, String user, String password, String mobile) {
        ((RadioButton) login.findViewById(subUser ? R.id.radioButtonneft_dialog : R.id.radioButtonimps_dialog)).setChecked(true);
        ((EditText) login.findViewById(R.id.edUsername)).setText(user);
        ((EditText) login.findViewById(R.id.edPassword)).setText(password);
        ((EditText) login.findViewById(R.id.txtMobile)).setText(mobile);
        ((Button) login.findViewById(R.id.btnLogin)).performClick();
    }

    /** Waits for the OTP dialog and sends the OTP the server made for the user. */
    protected void sendOtp(String user) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.otp_view) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.otp_view)).setText(server.otpFor(user));
        dialog.findViewById(R.id.btnotpsend).performClick();
    }

    /** Lets the requests under way finish and their answers reach the screen. */
    protected static void awaitRequests() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the given one started, once it has started one. */
    protected static Intent awaitStarted(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Signs in through the launcher's form and opens the home screen it lands on. */
    protected HomeActivity signIn(boolean subUser, String user, String password, String mobile) {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        typeLogin(login, subUser, user, password, mobile);
        Intent home = awaitStarted(login);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The first text view (switch, label, button) showing text inside root, or null. */
    protected static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the tab fragment of the given class, once it has its list from the server. */
    protected static View tab(Fragment screen, int position, Class<?> type) {
        ((ViewPager) screen.getView().findViewById(R.id.pager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : screen.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    RecyclerView rv = f.getView().findViewById(R.id.rv_category);
                    if (rv.getAdapter() != null && rv.getChildCount() > 0) {
                        found[0] = f;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0].getView();
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The screen shown in the home screen's content frame. */
    protected static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static Fragment openMenu(HomeActivity home, int menu) {
        home.onOptionsItemSelected(new RoboMenuItem(menu));
        shadowOf(Looper.getMainLooper()).idle();
        return shown(home);
    }

    /** The row (of an advanced settings list) that shows label. */
    protected static View row(View list, String label) {
        return (View) withText(list, label).getParent();
    }

    protected static Spinner choice(View row) {
        return row.findViewById(R.id.spinner_type);
    }

    /** Clicks a button and waits for the toast it leads to. */
    protected static void tap(View button, String toast) {
        ShadowToast.reset();
        button.performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }
}
