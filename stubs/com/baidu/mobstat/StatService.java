// Stand-in for com.baidu.mobstat.StatService (Baidu mobile statistics SDK): only the test device id,
// which here is the Android ID.
package com.baidu.mobstat;

import android.content.Context;
import android.provider.Settings;

public class StatService {

    public static String getTestDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
