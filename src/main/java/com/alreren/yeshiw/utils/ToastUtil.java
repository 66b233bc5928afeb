package com.alreren.yeshiw.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alreren.yeshiw.MyApplication;

public class ToastUtil {

    /**
     * Shows a short toast; from another thread it is posted to the main thread.
     */
    public static void show(final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
