/*
 * Shows an alert titled No Connection with the network_error string as its text; its OK button has
 * no listener, so a tap only closes it.
 */
package com.milefen.transtrack.util;

import android.app.AlertDialog;
import android.content.Context;

import com.milefen.transtrack.R;

/** The dialog shown when there is no network connection. */
public class NetworkCheck {

    public static void onCreateDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No Connection")
                .setMessage(context.getString(R.string.network_error))
                .setPositiveButton("OK", null)
                .show();
    }
}
