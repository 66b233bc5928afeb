/*
 * Checks connectivity through the application context and turns a missing connection into a
 * checked IOException.
 */
package com.alreren.yeshiw.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alreren.yeshiw.MyApplication;

import java.io.IOException;

public class NetworkUtil {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when there is no active network at all, or when one exists but is not connected.
        return info != null && info.isConnected();
    }

    /**
     * Called before every request: fails it when there is no network.
     */
    public static void beforeRequest() throws IOException {
        if (!isNetworkAvailable()) {
            // As an IOException, the offline case surfaces like any other I/O failure of a
            // request.
            throw new IOException("当前网络不可用");
        }
    }
}
