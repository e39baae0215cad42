/*
 * Tests the app's Firebase messaging service by calling onMessageReceived on a service that
 * Robolectric sets up, then checking what each push leaves behind. It checks posted notifications,
 * their channels and the activity they open, the dashboard alert badge and the alert list, and the
 * inbox activity. In the inbox it covers the 30-day cutoff, clear-all confirmation and
 * re-registration against the stub server. data builds a payload in the server's form, and push
 * delivers it. notifications, channelOf and opens read back what the NotificationManager holds.
 * Every test but the malformed-push one signs in first.
 */
package com.milefen.transtrack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.milefen.transtrack.activity.FCMmessageActivity;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.service.MyFirebaseMessagingService;
import com.milefen.transtrack.sqlite.GcmMessageDataSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

public class PushMessagesTest extends AppTestBase {

    /** notificationData as the server sends it: a JSON array in one string value. */
    private static final String VEHICLE = "[{\"latlong\":\"18.52043,73.85674\",\"icon\":\"images/car.png\","
            + "\"dname\":\"MH12AB1234\",\"speed\":\"82\",\"hightlight\":\"Overspeed\",\"address\":\"Shivaji Nagar, Pune\",\"did\":\"101\"}]";

    /** A data push as the server builds it: title and message URL-encoded, epoch-ms timestamp. */
    private static Map<String, String> data(String type, String title, String message, String timestamp, String notificationData) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("title", title);
        data.put("message", message);
        data.put("timestamp", timestamp);
        data.put("notificationtype", type);
        // A null leaves the key out entirely, which is how a dynamic push lacking its vehicle data
        // is built.
        if (notificationData != null) data.put("notificationData", notificationData);
        return data;
    }

    /** Delivers the push to the app's messaging service, as the platform does. */
    private static void push(Map<String, String> data, String notificationBody) {
        // A null data map with a body stands for a notification-only push.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("123456789", data, notificationBody));
    }

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The channel, made by the app, that a notification is posted on, as Android 8 and later require. */
    private static NotificationChannel channelOf(Notification n) {
        Context app = RuntimeEnvironment.getApplication();
        // findFirst().get() throws NoSuchElementException if the notification's channel was never
        // created, which fails the test.
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels()
                .stream().filter(c -> c.getId().equals(n.getChannelId())).findFirst().get();
    }

    /** The activity a notification opens when tapped. */
    private static String opens(Notification n) {
        // Reads the explicit component of the intent saved in the notification's PendingIntent.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private static FCMmessageActivity openInbox(HomeActivity home) {
        // Menu item 9 only starts an intent; the inbox activity is built from that intent and set
        // up, which runs it through create, start and resume.
        home.onOptionsItemSelected(new RoboMenuItem(9));
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(FCMmessageActivity.class, next).setup().get();
    }

    private static String reRegister(FCMmessageActivity inbox) {
        // Reset, so the wait sees only the toast from this click and not an older one.
        ShadowToast.reset();
        inbox.findViewById(R.id.buttonrereg).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void dynamicPushIsAnAlertOnTheDashboardAndInTheAlertList() {
        HomeActivity home = signIn(false, "demo", "demo123", "9876543210");
        // The title and message are URL-encoded as the server sends them: "Speed%3A+82+km%2Fh"
        // should show as "Speed: 82 km/h".
        push(data("dynamic", "Overspeed+alert", "Speed%3A+82+km%2Fh", String.valueOf(System.currentTimeMillis()), VEHICLE), null);

        assertEquals(1, notifications().size());
        // A dynamic push is an alert and opens the home screen.
        assertEquals(HomeActivity.class.getName(), opens(notifications().get(0)));

        // Menu item 1 shows the dashboard, whose badge counts the alerts.
        home.onOptionsItemSelected(new RoboMenuItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        TextView badge = home.findViewById(R.id.tv_alert);
        assertEquals("1", badge.getText().toString());

        badge.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = home.findViewById(R.id.msg);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The decoded title followed by the vehicle's hightlight value in brackets.
        assertEquals("Overspeed alert(Overspeed)", text(row, R.id.titleTxt));
        assertEquals("MH12AB1234", text(row, R.id.devicetitleTxt));
        assertEquals("Speed: 82 km/h", text(row, R.id.msgTxt));
        assertEquals("Shivaji Nagar, Pune", text(row, R.id.addressTxt));
    }

    @Test
    public void otherPushesAreInboxMessagesNewestFirstWithSoundAndVibrationFromSettings() {
        HomeActivity home = signIn(false, "demo", "demo123", "9876543210");
        // A non-dynamic type, here with an empty vehicle array, goes to the inbox.
        push(data("static", "Monthly+report", "Your+report+is+ready", String.valueOf(System.currentTimeMillis()), "[]"), null);
        assertEquals(FCMmessageActivity.class.getName(), opens(notifications().get(0)));

        push(null, "Service due tomorrow");
        NotificationChannel loud = channelOf(notifications().get(0));
        assertEquals(FCMmessageActivity.class.getName(), opens(notifications().get(0)));
        // With no settings stored, the channel has sound and a 500/1000 ms vibration pattern.
        assertNotNull(loud.getSound());
        assertArrayEquals(new long[]{500, 1000}, loud.getVibrationPattern());

        // Stored as the strings "false", the form the settings screen uses.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("sound", "false").putString("vibrate", "false").commit();
        push(null, "Insurance expires soon");
        // Only the newest notification's channel is read, and it carries neither sound nor
        // vibration.
        NotificationChannel quiet = channelOf(notifications().get(0));
        assertNull(quiet.getSound());
        assertNull(quiet.getVibrationPattern());

        ListView list = openInbox(home).findViewById(R.id.msg);
        // Both notification-only pushes and the static one are in the inbox, newest first.
        assertEquals(3, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Insurance expires soon", text(newest, R.id.msgTxt));
        // Stored dates are shown as yyyy-MM-dd HH:mm:ss.
        assertTrue(text(newest, R.id.dateTxt).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        View oldest = list.getAdapter().getView(2, null, list);
        assertEquals("Monthly report", text(oldest, R.id.titleTxt));
        assertEquals("Your report is ready", text(oldest, R.id.msgTxt));
        assertTrue(text(oldest, R.id.dateTxt).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void malformedPushesStoreAndPostNothing() {
        // Dynamic type, but notificationData is left out.
        push(data("dynamic", "Overspeed+alert", "Speed+82", String.valueOf(System.currentTimeMillis()), null), null);
        // The timestamp is not a number of milliseconds.
        push(data("static", "Monthly+report", "Ready", "yesterday", VEHICLE), null);

        assertTrue(notifications().isEmpty());
        GcmMessageDataSource store = new GcmMessageDataSource(RuntimeEnvironment.getApplication());
        store.open();
        // Neither the message table nor the alert table got a row.
        assertTrue(store.get("1000").isEmpty());
        assertTrue(store.getAlert("1000").isEmpty());
    }

    @Test
    public void inboxDropsMessagesOlderThan30DaysAndClearsAllAfterConfirmation() {
        HomeActivity home = signIn(false, "demo", "demo123", "9876543210");
        Calendar old = Calendar.getInstance();
        // One day past the 30-day limit.
        old.add(Calendar.DATE, -31);
        GcmMessageDataSource store = new GcmMessageDataSource(home);
        store.open();
        // Locale.US keeps the digits ASCII in the same yyyy-MM-dd HH:mm:ss form the inbox stores.
        store.save(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(old.getTime()), "Old news", "123456789", "Old");
        push(null, "Service due tomorrow");

        FCMmessageActivity inbox = openInbox(home);
        ListView list = inbox.findViewById(R.id.msg);
        // Only the new push is listed; the 31-day-old row is left out.
        assertEquals(1, list.getAdapter().getCount());

        inbox.findViewById(R.id.buttonclearall).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling keeps every message.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        inbox.findViewById(R.id.buttonclearall).performClick();
        // Confirming clears the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        // The stored rows are gone too, not just the list.
        assertTrue(store.get("1000").isEmpty());
    }

    @Test
    public void reRegisterShowsTheServersAnswer() throws Exception {
        HomeActivity home = signIn(false, "demo", "demo123", "9876543210");
        awaitRequests(); // the token sign-in sent has reached the server
        FCMmessageActivity inbox = openInbox(home);
        // The stub still holds the registration from sign-in, so it answers that it is already
        // registered.
        assertEquals("Already Registered..!!", reRegister(inbox));

        // an unreachable server is a failure, not a registration
        server.stop();
        // With no server, the app's network error string is shown.
        assertEquals(home.getString(R.string.network_error), reRegister(inbox));

        // a server that has lost the registration stores it again
        server = StubServer.start(0);
        // The old port is closed, so the default HTTP proxy port is pointed at the new stub.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        assertEquals("User register successfully..!!", reRegister(inbox));
    }
}
