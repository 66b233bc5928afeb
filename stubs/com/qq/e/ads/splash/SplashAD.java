// Stand-in for com.qq.e.ads.splash.SplashAD (Tencent GDT ad SDK). The ad service is not rebuilt:
// every request answers "no ad" through onNoAD, posted to the main looper so it comes after the
// constructor returns.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    public SplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId,
                    String posId, final SplashADListener listener, int fetchDelay) {
        // Every argument but the listener is ignored, where the library uses the app and position
        // ids to fetch the ad.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(5004, "no ad"));
            }
        });
    }
}
