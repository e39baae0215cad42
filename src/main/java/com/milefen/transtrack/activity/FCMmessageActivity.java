/*
 * Shows the stored push messages in a list and lets the user clear them or send the device's push
 * registration to the server. On create, messages older than olderDeleteDays are removed through
 * the shared GcmMessageDataSource, and the rest are copied into the static notificationListmsg. A
 * LazyAdapter over that same list feeds the ListView, so clearing the list and notifying the
 * adapter empties the screen. The re-register button runs SendNToken in the background, which
 * builds the request from saved credentials, the stored regId and a device identifier, then
 * reports the reply in a toast.
 */
package com.milefen.transtrack.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.milefen.transtrack.R;
import com.milefen.transtrack.adapter.LazyAdapter;
import com.milefen.transtrack.api.CustomHttpClient;
import com.milefen.transtrack.model.FcmMessage;
import com.milefen.transtrack.sqlite.GcmMessageDataSource;
import com.milefen.transtrack.util.Apputils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class FCMmessageActivity extends AppCompatActivity {


    public static LazyAdapter adaptermsg;
    /**
     * Static, so the list outlives a single activity instance; onCreate clears it before
     * refilling, otherwise a second launch would append the same messages again.
     */
    static LinkedList<FcmMessage> notificationListmsg = new LinkedList<FcmMessage>();
    public static GcmMessageDataSource gcmMessageDataSource;
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private Button buttonrereg,buttonclearall;
    /**
     * Age limit in days for stored messages; onCreate subtracts it from the current calendar date
     * to form the delete cutoff.
     */
    private int olderDeleteDays = 30;
    /**
     * Push token read from the "ah_firebase" preferences; it stays "" when none has been saved,
     * and it fills the <key> placeholder of the request.
     */
    String regId = "";

    static ListView listmsg;
    static AsyncTask<Void, Void, Void> mRegisterTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gcmlist);
        SharedPreferences shrd = getSharedPreferences("ah_firebase", MODE_PRIVATE);

        regId = shrd.getString("regId", "");

        listmsg = (ListView) findViewById(R.id.msg);
        buttonrereg = (Button) findViewById(R.id.buttonrereg);
        buttonclearall=(Button) findViewById(R.id.buttonclearall);

        // erase all old dead messages before loading the new ones
        gcmMessageDataSource = new GcmMessageDataSource(FCMmessageActivity.this);
        gcmMessageDataSource.open();
        // Calendar.add rolls month and year as needed, so 30 days back from the 10th of a month
        // lands in the previous month at the same time of day, then formatted as yyyy-MM-dd
        // HH:mm:ss with US digits.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -olderDeleteDays);
        gcmMessageDataSource.delete(simpleDateFormat.format(c.getTime()));

        List<FcmMessage> gMessagesList = gcmMessageDataSource.get("1000");

        notificationListmsg.clear();

        notificationListmsg.addAll(gMessagesList);
        // The adapter wraps notificationListmsg itself rather than gMessagesList, which lets
        // clearInbox empty the shown list by clearing that one object.
        final LazyAdapter adapter = new LazyAdapter(FCMmessageActivity.this, notificationListmsg, "M");
        adaptermsg = adapter;

        listmsg.setAdapter(adapter);
        adaptermsg.notifyDataSetChanged();

        buttonclearall.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                clearInbox();
            }
        });

        onNewIntent(getIntent());
        buttonrereg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                generateToken();
            }
        });
    }

    private void generateToken() {
        // The check passes for "", so the request can still go out before any token is saved, with
        // an empty <key>.
        if (regId != null) {

            try {
                SendNToken sendToken = new SendNToken();
                // The thread pool executor lets this task run alongside other AsyncTasks instead
                // of waiting in the default serial queue; a new task object is made per click,
                // since an AsyncTask can run only once.
                sendToken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                Log.e(TAG, "semd E: " + e);
                e.printStackTrace();
            }

        }
    }

    private void clearInbox() {
        AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
        alert1.setTitle("Clear Message!!!");
        alert1.setMessage("Are you sure want to clear all Messages?.");

        alert1.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Rows are deleted from the database first, then from the in-memory list,
                        // so storage and screen agree after Yes; Cancel changes neither.
                        gcmMessageDataSource.deleteall();

                        notificationListmsg.clear();
                        adaptermsg.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }
        );
        alert1.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }
        );
        alert1.show();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: the activity finishes and opens HomeActivity with a slide
        // animation, and returning true stops the default back handling from also running.
        if (keyCode == event.KEYCODE_BACK) {
            finish();
            Intent inte = new Intent(this, HomeActivity.class);
            startActivity(inte);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return true;
        } else if (keyCode == event.KEYCODE_HOME) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private class SendNToken extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String grptext = "";
            String imei = "";

            try {

                // Above Android 9, ANDROID_ID is used because getDeviceId is not available to
                // ordinary apps from Android 10, and also when there is no device id. Either value
                // is sent as <imei>.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    TelephonyManager mTelephonyMgr = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                    imei = mTelephonyMgr.getDeviceId();
                }
                if (imei == null) {
                    imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                }

                final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                } else {
                    // AssertionError is an Error, not an Exception, so neither catch below handles
                    // it and it leaves doInBackground uncaught.
                    throw new AssertionError();
                }
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(FCMmessageActivity.this);
                String userName = (sharedPrefs.getString("username", ""));
                String pin = (sharedPrefs.getString("password", ""));

                // Username and password are URL-encoded with the platform default charset before
                // replacing their placeholders in Apputils.FCM_Url, while regId and imei are
                // inserted unchanged.
                grptext = CustomHttpClient.executeHttpGet(Apputils.FCM_Url.replace("<username>", URLEncoder.encode(userName)).replace("<password>", URLEncoder.encode(pin)).replace("<key>", regId).replace("<imei>", imei));

            } catch (InterruptedException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();

            }
            return grptext;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e(TAG, "result  " + result);

            // Only a reply of "1" counts as already registered, ignoring case and surrounding
            // whitespace. The empty value returned after an exception shows the network error;
            // every other reply takes the success branch.
            if (result.trim().equalsIgnoreCase("1")) {
                Toast.makeText(FCMmessageActivity.this, "Already Registered..!!", Toast.LENGTH_SHORT).show();

            } else if (result.trim().length() == 0) {
                Toast.makeText(FCMmessageActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(FCMmessageActivity.this, "User register successfully..!!", Toast.LENGTH_SHORT).show();

            }
        }
    }
    /**
     * Log tag holding the simple class name "FCMmessageActivity"; as an instance field it is set
     * when the activity object is constructed, before onCreate runs.
     */
    private String TAG = FCMmessageActivity.class.getSimpleName();
}
