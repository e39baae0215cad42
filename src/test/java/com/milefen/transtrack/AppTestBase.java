package com.milefen.transtrack;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;


import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs each test against a fresh stubs/server, reached through the JVM's proxy setting as the
 * app's host names stay as they are, on a device whose ANDROID_ID is one the stub data knows.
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
}
