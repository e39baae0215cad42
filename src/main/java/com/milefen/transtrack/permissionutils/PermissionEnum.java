/*
 * Maps each supported runtime permission to its Manifest permission string, and back again.
 */
package com.milefen.transtrack.permissionutils;

import android.Manifest;

public enum PermissionEnum {
    ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
    POST_NOTIFICATIONS(Manifest.permission.POST_NOTIFICATIONS);

    private final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }

    /**
     * Finds the constant by a linear scan over the four values; an unknown string, or null,
     * returns null, which PermissionManager.onResult skips.
     */
    public static PermissionEnum fromPermission(String permission) {
        for (PermissionEnum permissionEnum : values()) {
            if (permissionEnum.permission.equals(permission)) {
                return permissionEnum;
            }
        }
        return null;
    }
}
