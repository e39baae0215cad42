/*
 * Holds shared constants for the app's push messaging: server endpoint templates, preference keys
 * and the broadcast action used to reach the UI. It also fetches and stores the Firebase Cloud
 * Messaging token, sends in-app broadcasts that carry message data, checks network connectivity
 * and reads the device's Settings.Secure.ANDROID_ID value. Every member is static and the class is
 * final.
 */
package com.milefen.transtrack.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public final class CommonUtilities {

	/**
	 * Base URL of the server.
	 **/
	static final String SERVER_URL = "http://tracking.example/gcm/";

	/**
	 * Sender id registered for cloud messaging.
	 */
	static final String SENDER_ID = "YOUR_SENDER_ID";

	static final String EXTRA_MESSAGE = "message";

	/**
	 * Ends with an open clientName parameter, so a caller appends the client name to complete the
	 * request.
	 */
	public static final String SHAREIT_URL = "http://tracking.example/gcm/androidDisplayMessage/get.do?clientName=";

	static final String DOWNLOAD_IMAGE_URL = "http://tracking.example/gcm/upload/<cli>/";
	/**
	 * Public and mutable, so any class can change it; it starts as an empty string.
	 */
	public static String maxRecords = "";

	/**
	 * The angle-bracket tokens are literal text in this string and are not filled in by this
	 * class.
	 */
	static final String FEEDBACK_URL = "http://tracking.example/gcm/sendFeedbackAdminAction/sendFeedbackAdmin.do?message=<msg>&clientName=<clname>&phNo=<ph>";

	public static final String NOTI_MSG_PREFERENCE = "noti_msg";

	public static final String MAX_RECORD_PREFERENCE = "max_record";

	final static String Inviteapplink = "http://tracking.example/gcm/ApkUrlAction/getApkUrl.do?clientName=";

	final static String Invitesendlink = "http://tracking.example/gcm/SendHttpMsgAction/SendHttpMsg.do?message=<msg>&clientName=<cli>&phNo=<ph>";

	public static final String MESSAGES_URL = "http://tracking.example/gcm/androidMessages2/getAndroid2.do?";

	/**
	 * Fetches the FCM registration token and stores it in the
	 * "ah_firebase" preferences under "regId".
	 * 
	 * @param context
	 *            application's context.
	 */
	public static void generateToken(final Context context) {

		// getToken runs asynchronously, so this method returns before the token is stored; the
		// listener runs later on the main thread.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						// On failure nothing is written, so any regId stored earlier stays in
						// place.
						if (!task.isSuccessful()) {
							return;
						}

						// Get new FCM registration token
						String token = task.getResult();

						SharedPreferences pref = context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("regId", token);
						// commit writes synchronously, so the token is on disk before onComplete
						// returns.
						editor.commit();
					}
				});

	}

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		System.out.println("display message===" + message);
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		// setPackage limits delivery to receivers inside this app's own package, so other apps
		// listening for DISPLAY_MESSAGE_ACTION do not get the message.
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param receivedIntent
	 *            intent whose extras are forwarded.
	 */
	static void displayMessage(Context context, Intent receivedIntent) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.setPackage(context.getPackageName());
		// Copies every extra from the incoming intent but not its action or data, so receivers see
		// the same extra keys the sender used.
		intent.putExtras(receivedIntent);
		context.sendBroadcast(intent);
	}

	static final String DISPLAY_MESSAGE_ACTION = "com.milefen.bonrix.DISPLAY_MESSAGE";

	public static boolean checkInternet(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean is_Internet = true;
		// getActiveNetworkInfo returns null when no network is active, which the first check
		// handles; the result is true only if all three conditions hold.
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected())
			is_Internet = true;
		else
			is_Internet = false;
		return is_Internet;
	}

	public static String getiIMEI(Context context) {
		// Returns the Settings.Secure.ANDROID_ID string, which on recent Android releases can
		// differ per app signing key.
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

}
