/*
 * Splash screen that shows a splash ad and then opens MainActivity. On API 23+ it first requests
 * phone-state, storage and location permissions when any are missing, and fetches the ad after the
 * answer whether or not they were granted; otherwise it fetches at once. The ad callbacks and the
 * lifecycle share the resumed flag: jumpToMain leaves only while the activity is in the
 * foreground, and otherwise sets the flag so the next onResume makes the jump. When no ad loads,
 * onNoAD waits out the rest of splashDuration from startTime before opening MainActivity.
 */
package com.alreren.yeshiw.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreren.yeshiw.utils.PermissionHelper;
import com.alreren.yeshiw.utils.ToastUtil;

import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.alreren.yeshiw.R;

public class SplashActivity extends AppCompatActivity implements SplashADListener{

    public ViewGroup splashContainer;
    public TextView skipView;
    public ImageView splashImage;

    public static final String[] PERMISSIONS = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public PermissionHelper permissionHelper;
    /**
     * 标志位：是否可以跳转到主页面
     */
    public boolean resumed = false;
    /**
     * 记录拉取广告的时间
     */
    public long startTime = 0;
    /**
     * 用于无广告时延时跳转
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 开屏最短展示时间(毫秒)
     */
    public int splashDuration = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splashContainer = findViewById(R.id.splash_container);
        skipView = findViewById(R.id.skip_view);
        splashImage = findViewById(R.id.iv_splash);

        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true).init();

        // Below API 23 the ad is fetched at once, with no permission request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper == null) {
                permissionHelper = new PermissionHelper(this);
            }
            //缺少权限时先申请，否则直接拉取广告
            if (permissionHelper.lacksPermissions(PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            } else {
                fetchAd(this, splashContainer, skipView, "YOUR_GDT_APP_ID", "YOUR_SPLASH_POS_ID", this, 0);
            }
        } else {
            fetchAd(this, splashContainer, skipView, "YOUR_GDT_APP_ID", "YOUR_SPLASH_POS_ID", this, 0);
        }
    }

    /**
     * 拉取广告
     */
    public final void fetchAd(Activity activity, ViewGroup container, View skipContainer,
                               String appId, String posId, SplashADListener adListener,
                         int fetchDelay) {
        startTime = System.currentTimeMillis();
        // 创建开屏页
        new SplashAD(activity, container, skipContainer, appId, posId, adListener, fetchDelay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a jump still pending from onNoAD, so MainActivity is not started after this screen
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        ImmersionBar.with(this).destroy();
    }

    /**
     * 监听返回键和home键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so back cannot leave the splash early.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // 不可以back和home
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Both branches fetch the ad; a denial only adds the toast. Only the first result
                // is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchAd(this, splashContainer, skipView, "YOUR_GDT_APP_ID", "YOUR_SPLASH_POS_ID", this, 0);
                } else {
                    ToastUtil.show("请开启手机相关权限");
                    fetchAd(this, splashContainer, skipView, "YOUR_GDT_APP_ID", "YOUR_SPLASH_POS_ID", this, 0);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause clears the flag, so it is true here only if jumpToMain ran while paused. This
        // call completes that delayed jump.
        if (resumed) {
            jumpToMain();
        }
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bar settings are applied again on every focus change.
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true).init();
    }

    // 跳转到主页面
    public final void jumpToMain() {
        // Example: the ad is dismissed while the app is in the background. The flag is false, so
        // it is set to true, and the next onResume calls this method again, which then opens
        // MainActivity.
        if (resumed) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            resumed = true;
        }
    }

    @Override
    public void onADPresent() {
        // Hides the placeholder image once the ad is on screen.
        splashImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // Example: 3400 ms gives round(3.4) = 3, shown as "点击跳过 3".
        skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onADDismissed() {
        // Dismissal goes through jumpToMain so the switch waits until the activity is in the
        // foreground.
        jumpToMain();
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i("info", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s",
                adError.getErrorCode(),
                adError.getErrorMsg()));
        // Example: with splashDuration 2000, a failure after 500 ms waits 1500 ms more, and a
        // failure after 2500 ms waits 0.
        long alreadyDelayMills = System.currentTimeMillis() - startTime;//计算已经过去了多少毫秒
        long shouldDelayMills = alreadyDelayMills > splashDuration ? 0 : splashDuration - alreadyDelayMills;//计算还需要延时多少毫秒
        // This path starts MainActivity directly without checking resumed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, shouldDelayMills);//跳转至主页面
    }

    @Override
    public void onADExposure() {

    }
}
