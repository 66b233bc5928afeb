/*
 * Shows short toasts through the application context, so no activity reference is needed or kept.
 */
package com.alreren.yeshiw.utils;

import android.widget.Toast;

import com.alreren.yeshiw.MyApplication;

public class ToastUtil {

    /**
     * Shows a short toast; every caller is on the main thread.
     */
    public static void show(final String message) {
        Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
