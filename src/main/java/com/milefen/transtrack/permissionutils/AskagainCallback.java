/*
 * PermissionManager hands a UserResponse; result(true) re-requests denied permissions, false
 * delivers.
 */
package com.milefen.transtrack.permissionutils;

public interface AskagainCallback {
    void showRequestPermission(UserResponse response);

    interface UserResponse {
        void result(boolean askagain);
    }
}
