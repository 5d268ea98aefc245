package com.alverio.meyou.permissionutils;

/**
 * Asked by PermissionManager after a denial when askagain is on.
 */
public interface AskagainCallback {

    /**
     * Let the user decide, then answer through response.
     */
    void showRequestPermission(UserResponse response);

    interface UserResponse {
        /**
         * true: request the missing permissions again; false: give up.
         */
        void result(boolean askAgain);
    }
}
