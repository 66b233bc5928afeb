/*
 * One shared wrapper over the private preferences file "reader_prefs", fetched from the
 * application context on every call. Writes use apply, which updates memory at once and saves to
 * disk in the background, so a read straight after a put already sees the new value.
 */
package app.reader.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alreren.yeshiw.MyApplication;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class PrefsUtil {

    private static volatile PrefsUtil instance;

    private SharedPreferences prefs() {
        // Not held in a field, so the application context only has to exist when a setting is
        // first used.
        return MyApplication.getContext().getSharedPreferences("reader_prefs", Context.MODE_PRIVATE);
    }

    public static PrefsUtil getInstance() {
        if (instance == null) {
            synchronized (PrefsUtil.class) {
                if (instance == null) {
                    instance = new PrefsUtil();
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
