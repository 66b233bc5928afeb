/*
 * Keeps the application context in a static field for code without its own Context, and starts
 * DownloadService each time the process is created.
 */
package com.alreren.yeshiw;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alreren.yeshiw.service.DownloadService;

public class MyApplication extends Application {

    // 频道: "0" 全部, set by ChooseSexActivity
    public static String channel = "0";

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext() returns null until this runs.
        context = getApplicationContext();
        startService(new Intent(this, DownloadService.class));
    }
}
