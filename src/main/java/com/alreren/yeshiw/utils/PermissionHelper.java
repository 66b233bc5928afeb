/*
 * Checks runtime permissions against the activity the helper was built with.
 */
package com.alreren.yeshiw.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionHelper {

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * True when any of the permissions is not granted.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            // Returns at the first permission that is not granted; with no arguments the loop is
            // skipped and the result is false.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
