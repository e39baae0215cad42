/*
 * Turns Firebase Cloud Messaging pushes into rows in the local message store and into status-bar
 * notifications. onMessageReceived first caches the context, sender and the sound and vibration
 * preferences in fields. A notification payload is saved as a plain message and shown through
 * sendNotification. A data payload is parsed as JSON and passed to handleDataMessage, which copies
 * its values into the public static fields. It then saves and shows the data as an alert when
 * notificationtype is "dynamic", and as a plain message otherwise. The sending methods read
 * context, so they work only after onMessageReceived has set it.
 */
package com.milefen.transtrack.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.milefen.transtrack.R;
import com.milefen.transtrack.activity.FCMmessageActivity;
import com.milefen.transtrack.activity.HomeActivity;
import com.milefen.transtrack.sqlite.GcmMessageDataSource;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService  {

    private static final String TAG = "MyFirebaseMessagingService";
    private int uniqueId;
    /**
     * Set to the service itself at the start of each onMessageReceived; until then it is null and
     * every sending method would fail.
     */
    Context context;
    /**
     * Sender id of the latest message, stored with data-payload rows.
     */
    String senderId;

    /**
     * Opened lazily on first save and kept open for the service's lifetime; onDestroy closes it.
     */
    GcmMessageDataSource gcmMessageDataSource;
    /**
     * Public statics filled by handleDataMessage from the latest data payload, so other classes
     * can read them; each new payload overwrites them.
     */
    public static String message;
    public static String title;
    public static String timestamp;
    public static String notificationtype;
    public static String latlong;
    public static String icon;
    public static String speed;
    public static String dname;
    public static String highlight;
    public static String address;
    public static String did;

    /**
     * Default notification ringtone, or null when the "sound" preference is off; only
     * sendNotification uses it.
     */
    Uri sound1;
    /**
     * Vibration pattern, or null when the "vibrate" preference is off; only sendNotification uses
     * it.
     */
    long vibrate1[];
    private int width = 500;
    /**
     * Base channel id; sendNotification adds suffixes to it, and the other two senders use it as
     * is.
     */
    String CHANNEL_ID = "Event";
    CharSequence name = "Event Notifications" ; // The user-visible name of the channel.
    /**
     * High importance lets the channel make sound and show heads-up notifications.
     */
    int importance = NotificationManager.IMPORTANCE_HIGH;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage1) {
        // The senders below use this field rather than their own this, so it must be set before
        // any of them runs.
        context = this;
        Log.e(TAG, "From: " + remoteMessage1.getFrom());
        Log.e(TAG, "Message " + remoteMessage1);
        Log.e(TAG, "Message get data" + remoteMessage1.getData().toString());

        senderId = remoteMessage1.getFrom();
        SharedPreferences perf = PreferenceManager.getDefaultSharedPreferences(context);
        // Preferences are stored as strings; a missing key counts as "true", and any value other
        // than "true" in any case turns the feature off.
        String sound = perf.getString("sound", "true");

        String vibrate = perf.getString("vibrate", "true");

        if (sound.equalsIgnoreCase("true")) {
            sound1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            sound1 = null;
        }

        if (vibrate.equalsIgnoreCase("true")) {
            // Android reads the pattern as delay then on-time, so the device waits 500 ms and
            // vibrates for 1000 ms.
            vibrate1 = new long[]{500, 1000};

        } else {
            vibrate1 = null;
        }

        if (remoteMessage1 == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage1.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage1.getNotification().getBody());
            String remoteMsg = remoteMessage1.getNotification().getBody();
            // Stored time is the local time of receipt, not a time sent by the server.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.US);
            String strTimestamp = dateFormat.format(new Date());

            if (gcmMessageDataSource == null) {
                gcmMessageDataSource = new GcmMessageDataSource(context);
                gcmMessageDataSource.open();
            }
            // Notification payloads carry no sender or title here, so "-" and a fixed title fill
            // those columns.
            gcmMessageDataSource.save(strTimestamp, remoteMsg, "-", "Gps Demo Live Track");
            sendNotification(context.getString(R.string.app_name), remoteMsg);
        }

        // Check if message contains a data payload.
        if (remoteMessage1.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage1.getData().toString());
            try {
                // Any parse or handling failure is only logged, so the data payload is dropped
                // without a retry.
                JSONObject json = new JSONObject(remoteMessage1.getData().toString());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gcmMessageDataSource != null) {
            gcmMessageDataSource.close();
        }
    }

    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());
        try {

            // Title and message arrive URL-encoded, so "Low%20fuel+alert" decodes to "Low fuel
            // alert".
            title = (URLDecoder.decode(json.getString("title"), "UTF-8"));
            message = URLDecoder.decode(json.getString("message"), "UTF-8");
            timestamp = json.getString("timestamp");
            notificationtype = json.getString("notificationtype");

            // A missing notificationData key throws JSONException, caught at the end of the
            // method, so nothing is saved or shown.
            JSONArray jsonArray = json.getJSONArray("notificationData");

            // An empty array leaves the seven vehicle fields holding the previous payload's
            // values, and those stale values are what saveAlert then stores.
            if (jsonArray.length() != 0) {

                // Only the first element is read; any further entries are ignored.
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                latlong = jsonObject.getString("latlong");
                icon = jsonObject.getString("icon");
                dname = jsonObject.getString("dname");
                speed = jsonObject.getString("speed");
                // The payload key is spelled "hightlight", and the code reads that exact key.
                highlight = jsonObject.getString("hightlight");
                address = jsonObject.getString("address");
                did = jsonObject.getString("did");
            }

            // timestamp must be epoch milliseconds as digits; any other text throws
            // NumberFormatException here, before any save, and the final catch logs it.
            Date newDateTimeZone3 = new Date(Long.parseLong(timestamp));

            try {
                    Log.e(TAG, "is in try block");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.US);
                    String strTimestamp = dateFormat.format(new Date());

                    if (gcmMessageDataSource == null) {
                        gcmMessageDataSource = new GcmMessageDataSource(context);
                        gcmMessageDataSource.open();
                    }

                    // The match ignores case, so "Dynamic" and "DYNAMIC" also count as alerts;
                    // every other value, including empty, is a plain message.
                    if (notificationtype.equalsIgnoreCase("dynamic")) {

                        gcmMessageDataSource.saveAlert(message, title, strTimestamp, senderId, latlong, icon, speed, dname, highlight, address, did);
                        // The parsed server time goes to the alert sender, while the row saved
                        // above uses the receipt time.
                        sendNotificationWithTimeStampAlert(title, message, newDateTimeZone3, icon);
                        Log.e(TAG, "save GCM Alert in database from service--");
                    } else {
                        gcmMessageDataSource.save(strTimestamp, message, senderId, title);
                        sendNotificationWithTimeStamp(title, message, "date");
                        Log.e(TAG, "save GCM msg in database from service--");
                    }


            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error : " + e);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }


    /**
     * Shows a notification-payload message that opens FCMmessageActivity, honouring the user's
     * sound and vibration preferences. The suppression covers the deprecated
     * NotificationCompat.Builder(Context) constructor.
     */
    @SuppressWarnings("deprecation")
    public void sendNotification(String title, String message) {

        Intent intent = new Intent(context,
                FCMmessageActivity.class);
        // If the activity is already in the task, the activities above it are cleared so it comes
        // to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contentIntent;
        // From Android 12, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there; older versions use a one-shot intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        NotificationCompat.InboxStyle bigText = new NotificationCompat.InboxStyle();

        bigText.addLine(message);

        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentText(message)
                .setSound(sound1)
                .setVibrate(vibrate1)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher));

        Log.e("Push", "Push received..");

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 on, the channel carries the sound and vibration, and a channel's settings
            // stay as first made, so each combination of the two preferences has its own channel.
            String channelId = CHANNEL_ID + " sound " + (sound1 != null) + " vibrate " + (vibrate1 != null);
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setSound(sound1, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channel.setVibrationPattern(vibrate1);
            notificationManager.createNotificationChannel(channel);
            noBuilder.setChannelId(channelId);
        }
        // Every sender here uses id 100, so each new notification replaces whichever one is
        // showing.
        notificationManager.notify(100, noBuilder.build());
    }

    /**
     * Shows a non-dynamic data message that opens FCMmessageActivity with extra KEY="Alert". It
     * always uses the default ringtone and ignores the sound and vibration preferences. The
     * strTimestamp parameter is not read.
     */
    @SuppressWarnings("deprecation")
    public void sendNotificationWithTimeStamp(String title, String message,
                                              String strTimestamp) {


        // Android 8 and later need a channel, so this branch builds the platform notification and
        // creates the channel; the else branch serves older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Intent intent11 = new Intent(context,
                    FCMmessageActivity.class);
            intent11.putExtra("KEY", "Alert");
            intent11.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                intent = PendingIntent.getActivity(context, 0, intent11,
                        PendingIntent.FLAG_IMMUTABLE);
            } else {
                intent = PendingIntent.getActivity(context, 0, intent11,
                        PendingIntent.FLAG_ONE_SHOT);
            }

            NotificationCompat.InboxStyle bigText = new NotificationCompat.InboxStyle();

            bigText.addLine(message);

            Uri sounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // On Android 8 and later the channel's sound governs, so the sound set on the builder
            // is not what decides playback.
            Notification.Builder noBuilder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSound(sounduri)
                    .setSmallIcon(R.drawable.ic_notication)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setChannelId(CHANNEL_ID)
                    .setAutoCancel(true)
                    .setContentIntent(intent);


            Notification notification = noBuilder.build();

            Log.e("Push", "Push received..");

            // Created with default settings; recreating an existing "Event" channel leaves the
            // user's changes to its sound and vibration in place.
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, name, importance);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
            notificationManager.notify(100, notification);

        } else {
            // Before Android 8 no channel exists, so the builder's default sound plays directly
            // and no vibration pattern is set.
            Intent intent1 = new Intent(context,
                    FCMmessageActivity.class);
            intent1.putExtra("KEY", "Alert");
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent1,
                    PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.InboxStyle bigText = new NotificationCompat.InboxStyle();

            bigText.addLine(message);

            Uri sounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentText(message)
                    .setSound(sounduri)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.ic_launcher));


            Log.e("Push", "Push received..");

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(100, noBuilder.build());
        }

    }

    /**
     * Shows a "dynamic" alert that opens HomeActivity with extra KEY="YOUR VAL". It always uses
     * the default ringtone. The Date and icon parameters are not read in the body.
     */
    @SuppressWarnings("deprecation")
    public void sendNotificationWithTimeStampAlert(String title, String message,
                                                   Date strTimestamp, String icon) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent11 = new Intent(context,
                    HomeActivity.class);
            intent11.putExtra("KEY", "YOUR VAL");
            intent11.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                intent = PendingIntent.getActivity(context, 0, intent11,
                        PendingIntent.FLAG_IMMUTABLE);
            } else {
                intent = PendingIntent.getActivity(context, 0, intent11,
                        PendingIntent.FLAG_ONE_SHOT);
            }

            NotificationCompat.InboxStyle bigText = new NotificationCompat.InboxStyle();

            bigText.addLine(message);

            Uri sounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Notification.Builder noBuilder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSound(sounduri)
                    .setSmallIcon(R.drawable.ic_notication)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setChannelId(CHANNEL_ID)
                    .setAutoCancel(true)
                    .setContentIntent(intent);


            Notification notification = noBuilder.build();

            Log.e("Push", "Push received..");

            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, name, importance);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
            notificationManager.notify(100, notification);

        } else {

            Intent intent = new Intent(context,
                    HomeActivity.class);
            intent.putExtra("KEY", "YOUR VAL");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Here this is the same object as context once onMessageReceived has run.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.InboxStyle bigText = new NotificationCompat.InboxStyle();

            bigText.addLine(message);

            Uri sounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentText(message)
                    .setSound(sounduri)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.ic_launcher));


            Log.e("Push", "Push received..");

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Same id 100 as the other senders, so an alert replaces a plain message that is still
            // showing, and the reverse.
            notificationManager.notify(100, noBuilder.build());
        }

    }
}
