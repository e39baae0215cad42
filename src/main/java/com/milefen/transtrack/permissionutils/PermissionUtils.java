/*
 * Checks one PermissionEnum against the current process's own pid and uid; true only when the
 * result is PERMISSION_GRANTED.
 */
package com.milefen.transtrack.permissionutils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionUtils {

    public static boolean isGranted(Context context, PermissionEnum permission) {
        return context.checkPermission(permission.getPermission(), Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
