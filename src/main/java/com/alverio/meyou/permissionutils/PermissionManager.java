package com.alverio.meyou.permissionutils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for run-time permissions:
 * PermissionManager.with(activity).permission(...).askagain(true).askagainCallback(...).ask();
 * and, from the activity's onRequestPermissionsResult, PermissionManager.handleResult(...).
 * The answer reaches the activity's onRequestPermissionsResult as usual. After a denial with
 * askagain on, the callback decides: ask again, or give up.
 */
public class PermissionManager {

    private static final int REQUEST_CODE = 4041;

    /** The request waiting for its result. */
    private static PermissionManager pending;

    private final Activity activity;
    private final List<PermissionEnum> permissions = new ArrayList<>();
    private boolean askagain;
    private AskagainCallback askagainCallback;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager with(Activity activity) {
        return new PermissionManager(activity);
    }

    public PermissionManager permission(PermissionEnum... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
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

    /**
     * Requests the permissions not granted yet. When none is missing, the activity hears at once
     * that all are granted.
     */
    public void ask() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (PermissionEnum permission : permissions) {
            if (!PermissionUtils.isGranted(activity, permission) && !missing.contains(permission.getPermission())) {
                missing.add(permission.getPermission());
            }
        }
        pending = this;
        if (missing.isEmpty()) {
            String[] names = new String[permissions.size()];
            int[] results = new int[permissions.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = permissions.get(i).getPermission();
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
            activity.onRequestPermissionsResult(REQUEST_CODE, names, results);
            return;
        }
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Handles the result of ask(). On a denial (or a cancelled request) with askagain on, asks
     * the callback: result(true) requests the missing permissions again, result(false) gives up.
     */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        final PermissionManager manager = pending;
        if (requestCode != REQUEST_CODE || manager == null) {
            return;
        }
        boolean denied = grantResults == null || grantResults.length == 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    denied = true;
                }
            }
        }
        if (!denied || !manager.askagain || manager.askagainCallback == null) {
            pending = null;
            return;
        }
        manager.askagainCallback.showRequestPermission(new AskagainCallback.UserResponse() {
            @Override
            public void result(boolean askAgain) {
                if (askAgain) {
                    manager.ask();
                } else if (pending == manager) {
                    pending = null;
                }
            }
        });
    }
}
