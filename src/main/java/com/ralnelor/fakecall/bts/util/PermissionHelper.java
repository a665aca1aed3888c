/*
 * Checks camera and calendar-read permissions and reports the result through a callback, asking
 * the activity for them when any is missing.
 */
package com.ralnelor.fakecall.bts.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionHelper {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_CALENDAR};
    private final Context context;
    private final PermissionCallback callback;
    private final Activity activity;

    public PermissionHelper(Context context, PermissionCallback callback, Activity activity) {
        this.context = context;
        this.callback = callback;
        this.activity = activity;
    }

    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

    public void requestAppPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = true;
            // Stops at the first permission not held; one missing permission is enough to request
            // the whole array.
            for (String perm : PERMISSIONS) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context,perm) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (!granted) {
                // After a request neither callback runs here. The answer comes to the activity's
                // onRequestPermissionsResult with request code 1. Without an activity, onDenied is
                // called at once.
                if (activity != null)
                    activity.requestPermissions(PERMISSIONS, 1);
                else
                    callback.onDenied();
            } else {
                callback.onGranted();
            }
        } else {
            // Below API 23 permissions are granted at install time, so success is reported
            // directly.
            callback.onGranted();
        }
    }
}
