// Stand-in for android.support.v4.app.ActivityCompat (Android support library v4): hands on to the framework.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Calls the API 23 framework method directly; the library answers through
        // onRequestPermissionsResult itself on older versions.
        activity.requestPermissions(permissions, requestCode);
    }
}
