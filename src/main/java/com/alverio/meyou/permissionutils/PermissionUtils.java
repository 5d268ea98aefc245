package com.alverio.meyou.permissionutils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

    /**
     * Whether the app holds the permission (always true below API 23, where permissions are
     * granted at install).
     */
    public static boolean isGranted(Context context, PermissionEnum permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission.getPermission()) == PackageManager.PERMISSION_GRANTED;
    }
}
