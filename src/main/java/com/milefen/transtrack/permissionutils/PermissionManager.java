/*
 * Checks a set of runtime permissions, requests the missing ones and sorts the answer into four
 * lists for a FullCallback. A caller chains with(), permissions(), askagain(), askagainCallback()
 * and callback(), then calls ask(). The activity's onRequestPermissionsResult must forward to the
 * static handleResult, which reaches the waiting manager through pending. Permissions denied with
 * rationale can be requested again through an AskagainCallback before the lists are delivered.
 */
package com.milefen.transtrack.permissionutils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class PermissionManager {

    /**
     * handleResult ignores any other request code, so the activity's other permission requests
     * need a different one.
     */
    private static final int REQUEST_CODE = 1001;

    // The manager waiting for onRequestPermissionsResult, read by the static handleResult.
    private static PermissionManager pending;

    private final Activity activity;
    private ArrayList<PermissionEnum> permissions = new ArrayList<>();
    private boolean askagain;
    private AskagainCallback askagainCallback;
    private FullCallback fullCallback;
    /**
     * Permanent denials from the previous round, reported again after a narrower re-request leaves
     * them out.
     */
    private ArrayList<PermissionEnum> deniedForeverBefore = new ArrayList<>();

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager with(Activity activity) {
        return new PermissionManager(activity);
    }

    public PermissionManager permissions(ArrayList<PermissionEnum> permissions) {
        this.permissions = new ArrayList<>(permissions);
        return this;
    }

    public PermissionManager askagain(boolean askagain) {
        this.askagain = askagain;
        return this;
    }

    public PermissionManager askagainCallback(AskagainCallback askagainCallback) {
        this.askagainCallback = askagainCallback;
        return this;
    }

    public PermissionManager callback(FullCallback fullCallback) {
        this.fullCallback = fullCallback;
        return this;
    }

    public void ask() {
        // Reset so that an earlier ask on the same manager carries nothing into this one.
        deniedForeverBefore = new ArrayList<>();
        ArrayList<PermissionEnum> granted = new ArrayList<>();
        ArrayList<PermissionEnum> notGranted = new ArrayList<>();
        for (PermissionEnum permission : permissions) {
            if (PermissionUtils.isGranted(activity, permission)) {
                granted.add(permission);
            } else {
                notGranted.add(permission);
            }
        }
        // With nothing missing, no system dialog appears and the callback gets the granted list
        // plus three empty lists.
        if (notGranted.isEmpty()) {
            if (pending == this) {
                pending = null;
            }
            if (fullCallback != null) {
                fullCallback.result(granted, new ArrayList<PermissionEnum>(),
                        new ArrayList<PermissionEnum>(), new ArrayList<PermissionEnum>());
            }
            return;
        }
        request(notGranted);
    }

    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        pending.onResult(permissions, grantResults);
    }

    private void request(ArrayList<PermissionEnum> toAsk) {
        String[] names = new String[toAsk.size()];
        for (int i = 0; i < toAsk.size(); i++) {
            names[i] = toAsk.get(i).getPermission();
        }
        // Set before requesting, as handleResult finds the manager only through this field;
        // another manager requesting before the answer arrives takes it over.
        pending = this;
        activity.requestPermissions(names, REQUEST_CODE);
    }

    private void onResult(String[] permissionNames, int[] grantResults) {
        final ArrayList<PermissionEnum> granted = new ArrayList<>();
        final ArrayList<PermissionEnum> denied = new ArrayList<>();
        final ArrayList<PermissionEnum> deniedForever = new ArrayList<>();
        final ArrayList<PermissionEnum> asked = new ArrayList<>();

        for (int i = 0; i < permissionNames.length; i++) {
            PermissionEnum permission = PermissionEnum.fromPermission(permissionNames[i]);
            if (permission == null) {
                continue;
            }
            asked.add(permission);
            // A missing grant entry counts as refused; a refusal that may still show a rationale
            // goes to denied, otherwise to deniedForever. Example: [ACCESS_FINE_LOCATION,
            // ACCESS_COARSE_LOCATION] with [GRANTED, DENIED] and a rationale for coarse gives
            // granted [ACCESS_FINE_LOCATION] and denied [ACCESS_COARSE_LOCATION].
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else if (activity.shouldShowRequestPermissionRationale(permissionNames[i])) {
                denied.add(permission);
            } else {
                deniedForever.add(permission);
            }
        }

        // Permissions left out of this request keep the state they had before it.
        for (PermissionEnum permission : permissions) {
            if (asked.contains(permission)) {
                continue;
            }
            // Example: fine location granted before asking and READ_PHONE_STATE denied forever in
            // round one; a re-ask of coarse alone still reports fine as granted and
            // READ_PHONE_STATE as denied forever, while asked holds only coarse.
            if (PermissionUtils.isGranted(activity, permission)) {
                granted.add(permission);
            } else if (deniedForeverBefore.contains(permission)) {
                deniedForever.add(permission);
            }
        }

        // Offered only with a rationale denial, askagain on and a callback set; true records
        // deniedForever and re-requests just the denied ones, repeating until the user declines or
        // none are denied.
        if (!denied.isEmpty() && askagain && askagainCallback != null) {
            askagainCallback.showRequestPermission(new AskagainCallback.UserResponse() {
                @Override
                public void result(boolean askagain) {
                    if (askagain) {
                        deniedForeverBefore = deniedForever;
                        request(denied);
                    } else {
                        deliver(granted, denied, deniedForever, asked);
                    }
                }
            });
        } else {
            deliver(granted, denied, deniedForever, asked);
        }
    }

    private void deliver(ArrayList<PermissionEnum> granted, ArrayList<PermissionEnum> denied,
                         ArrayList<PermissionEnum> deniedForever, ArrayList<PermissionEnum> asked) {
        // Cleared only if it still points here, since another manager may have taken it; without a
        // FullCallback the lists are dropped.
        if (pending == this) {
            pending = null;
        }
        if (fullCallback != null) {
            fullCallback.result(granted, denied, deniedForever, asked);
        }
    }
}
