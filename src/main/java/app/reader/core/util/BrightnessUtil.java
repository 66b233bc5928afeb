/*
 * Reads the system brightness settings and sets a brightness override on one activity's window
 * through its layout attributes. The override affects only that window, not the system setting.
 * setDefaultBrightness removes it again.
 */
package app.reader.core.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness: the system setting, and the reader window's own level.
 */
public class BrightnessUtil {

    public static boolean isAutoBrightness(Context context) {
        // A missing mode setting counts as manual, so this returns false.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    // 0..255
    public static int getScreenBrightness(Context context) {
        // Falls back to 128 when the setting cannot be read.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    // brightness 0..255 for this window only
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Window brightness is a fraction: 128 becomes about 0.502, and 255 becomes 1.0.
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
    }

    // the window follows the system again
    public static void setDefaultBrightness(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE is negative, meaning no override, so the system level applies
        // again.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(lp);
    }
}
