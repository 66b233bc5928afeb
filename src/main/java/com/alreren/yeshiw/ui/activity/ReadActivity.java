/*
 * Hosts a paginated book reader: it takes a book record from the launching intent, lets PageView
 * create a ReadController that draws pages, and feeds that controller chapter lists and chapter
 * text. A shelf book's chapter list is read from local storage first, and the network is used
 * otherwise, when that list is empty, or when the book is flagged for update. Chapter text is
 * fetched in ordered batches whenever the controller asks, stripped of markup and saved through
 * BookDataManager. Around the page it manages a top and bottom menu, a reversible side chapter
 * list, typeface and brightness dialogs, night mode, battery and clock updates, brightness
 * tracking and a wake lock. The order in onCreate matters: initReader builds the controller,
 * dialogs and adapter before bindListeners attaches to them and before loadBookChapters starts a
 * load.
 */
package com.alreren.yeshiw.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.reader.core.data.BookDataManager;
import app.net.ApiObserver;
import app.net.BookRequests;
import app.net.ObserverCallback;
import app.net.RetrofitClient;
import app.ui.adapter.ChapterListAdapter;
import app.reader.core.ui.dialog.BrightnessDialog;
import app.reader.core.ui.dialog.TypefaceDialog;
import app.reader.core.util.AppConfig;
import app.reader.core.util.BrightnessUtil;
import app.reader.core.util.FormatUtil;
import app.reader.core.widget.page.ChapterItem;
import app.reader.core.widget.page.ReadController;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.alreren.yeshiw.R;
import com.alreren.yeshiw.model.bean.BookChapterBean;
import com.alreren.yeshiw.model.bean.ChapterContentBean;
import com.alreren.yeshiw.model.bean.CollBookBean;
import com.alreren.yeshiw.utils.ToastUtil;
import com.alreren.yeshiw.widgets.page.PageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in public fields that the listener classes created in bindListeners read and write;
 * readController is set from initReader until onDestroy, and the handlers call it without a null
 * check.
 */
public class ReadActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult; a result under it carries the chapter index to
     * jump to in its "position" extra.
     */
    private static final int REQUEST_CATEGORY = 111;
    // 信息
    public CollBookBean collBook;
    public String bookId;
    /**
     * True when the book is on the shelf; it decides where chapters load from, whether progress is
     * saved on pause and whether exitReader offers the shelf prompt.
     */
    public boolean isCollected = false;
    public boolean isNightMode = false;
    /**
     * Chapter index from the launching intent, defaulting to -1; onChaptersLoaded jumps there once
     * the chapter list arrives.
     */
    public int position; // 列表下标
    public int pageIndex;
    /**
     * When true, chapterItems holds the chapters in reverse, so list row i stands for controller
     * chapter size - 1 - i; with 10 chapters, row 2 is chapter 7.
     */
    public boolean isReverseOrder = false;
    /**
     * The same list object is handed to chapterAdapter in initReader, so it is only changed in
     * place (clear, addAll, reverse) and never reassigned.
     */
    public ArrayList<ChapterItem> chapterItems = new ArrayList<>();
    public ReadController readController;
    /**
     * Created in initReader, acquired in onResume and released in onPause, so it is held only
     * while the reader is in front.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Subscription of the latest chapter-content batch, kept so loadChapterContent can cancel the
     * previous batch before starting a new one.
     */
    public Disposable disposable;
    // 视图
    public View statusBarView;
    public LinearLayout topLayout;
    public ImageView backButton;
    public TextView titleView;
    public ImageView detailButton;
    public ImageView shareButton;
    public LinearLayout bottomLayout;
    public TextView catalogButton;
    public TextView typefaceButton;
    public TextView brightnessButton;
    public TextView nightModeButton;
    public DrawerLayout drawerLayout;
    public ImageView sortButton;
    public ListView chapterList;
    // 侧边栏目录
    public ChapterListAdapter chapterAdapter;
    /**
     * Full-screen overlay tinted with getBackgroundColor when eye protection is on.
     */
    public FrameLayout eyeProtectLayout;
    public PageView pageView;
    public TypefaceDialog typefaceDialog;
    public BrightnessDialog brightnessDialog;
    // 动画
    public Animation topInAnim, topOutAnim;
    public Animation bottomInAnim, bottomOutAnim;

    /**
     * Requested together, under request code 123, when the share button finds that writing to
     * external storage is not granted.
     */
    public String[] permissions = new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.WRITE_APN_SETTINGS
    };

    /**
     * Maps an eye-protection strength to a translucent warm overlay colour. Strength is clamped to
     * 10..80 and scaled to p = strength / 80; red, green and blue fall and alpha rises with p. For
     * 35: p = 0.4375, giving argb(78, 116, 105, 33) after truncation; at 80 the colour is
     * argb(180, 10, 10, 0).
     */
    static public int getBackgroundColor(int strength) {
        if (strength < 10) {
            strength = 10;
        } else if (strength > 80) {
            strength = 80;
        }
        float realProgress = (float) strength / 80;
        int r = (int) (200 - realProgress * 190);
        int g = (int) (180 - realProgress * 170);
        int b = (int) (60 - realProgress * 60);
        int a = (int) (realProgress * 180);
        return Color.argb(a, r, g, b);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is handled, and its intent is read without a null check, so a
        // RESULT_OK reply for REQUEST_CATEGORY must carry data.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CATEGORY:
                    // A reply without the extra jumps to chapter 0.
                    int pos = data.getIntExtra("position", 0);
                    readController.jumpToChapter(pos);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Each press undoes one layer in this order: the open menu, the typeface dialog, the
        // brightness dialog, the chapter drawer; only when none is open does it go on to
        // exitReader.
        if (topLayout.getVisibility() == View.VISIBLE) {
            toggleMenu(true);
            return;
        } else if (typefaceDialog.isShowing()) {
            typefaceDialog.dismiss();
            return;
        } else if (brightnessDialog.isShowing()) {
            brightnessDialog.dismiss();
            return;
        } else if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        exitReader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);

        Intent intent = getIntent();
        // The book record is required: its id and title are read from it straight away.
        collBook = intent.getParcelableExtra("extra_coll_book");
        isCollected = intent.getBooleanExtra("extra_is_collected", false);
        position = intent.getIntExtra("position", -1);
        // Night mode starts from the saved setting; the toggle button later flips only this field
        // and the controller's mode.
        isNightMode = AppConfig.getInstance().isNightMode();
        bookId = collBook.getId();

        pageView = this.findViewById(R.id.pageView);
        statusBarView = this.findViewById(R.id.statusBarView);
        topLayout = this.findViewById(R.id.layout_top);
        backButton = this.findViewById(R.id.iv_back);
        titleView = this.findViewById(R.id.tv_title);
        detailButton = this.findViewById(R.id.iv_detail);
        shareButton = this.findViewById(R.id.iv_share);
        bottomLayout = this.findViewById(R.id.layout_bottom);
        catalogButton = this.findViewById(R.id.tv_catalog);
        typefaceButton = this.findViewById(R.id.tv_typeface);
        brightnessButton = this.findViewById(R.id.tv_brightness);
        nightModeButton = this.findViewById(R.id.tv_night_mode);
        drawerLayout = this.findViewById(R.id.dl_reader);
        sortButton = this.findViewById(R.id.iv_sort);
        chapterList = this.findViewById(R.id.lv_category);
        eyeProtectLayout = this.findViewById(R.id.fl_protect_eye);
        titleView.setText(collBook.getTitle());

        // The reader starts full screen; toggleMenu brings the status bar back while the menu is
        // open.
        hideStatusBar();

        // With eye protection on, a fixed strength of 35 tints the overlay; otherwise the overlay
        // has no background.
        if (AppConfig.getInstance().isEyeProtect()) {
            int backgroundColor = getBackgroundColor(35);
            eyeProtectLayout.setBackgroundColor(backgroundColor);
        } else {
            eyeProtectLayout.setBackground(null);
        }

        // initReader must run first because bindListeners attaches to the controller, dialogs and
        // adapter it creates, and loadBookChapters needs those listeners in place to receive the
        // chapter list.
        initReader();
        bindListeners();
        loadBookChapters();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initReader. Pending handler messages are dropped before
        // the controller is released, since both message kinds call into it.
        unregisterReceiver(batteryReceiver);
        handler.removeMessages(1);
        handler.removeMessages(2);
        // 释放资源
        readController.release();
        readController = null;

        // Frees the ImmersionBar state set up by showStatusBar and hideStatusBar.
        ImmersionBar.with(this).destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys turn pages only when the setting is on, and the controller's return value
        // decides whether the key is consumed; otherwise the key falls through to normal volume
        // handling.
        boolean isPageByVolume = AppConfig.getInstance().isVolumeKeyPage();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (isPageByVolume) {
                    return readController.nextPage();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (isPageByVolume) {
                    return readController.prevPage();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the acquire in onResume. Progress is saved only for books on the shelf.
        wakeLock.release();
        if (isCollected) {
            readController.saveProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The brightness observer is active only while the activity is visible; onStop removes it.
        registerBrightnessObserver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBrightnessObserver();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus can bring the status bar back; it is hidden again only when neither the
        // menu nor a dialog is meant to show it.
        if (topLayout.getVisibility() == View.GONE && !typefaceDialog.isShowing() && !brightnessDialog.isShowing()) {
            hideStatusBar();
        }
    }

    public final void bindListeners() {
        readController.setReadListener(new ReadController.ReadListener() {
            @Override
            public void onChaptersLoaded(List<ChapterItem> chapterItems) {
                // Titles are reformatted for display before they reach the adapter.
                for (ChapterItem item : chapterItems) {
                    item.setTitle(FormatUtil.formatText(item.getTitle(), pageView.getContext()));
                }
                // Replaced in place because chapterAdapter holds this same list.
                ReadActivity.this.chapterItems.clear();
                ReadActivity.this.chapterItems.addAll(chapterItems);
                chapterAdapter.notifyDataSetChanged();
                // Without the extra (-1) the saved page stays open.
                if (position >= 0) {
                    readController.jumpToChapter(position);
                }
            }

            @Override
            public void onChapterSelected(int position) {
                if (isReverseOrder) {
                    // Converts the controller's chapter index to its row in the reversed list;
                    // with 20 chapters, chapter 0 is row 19.
                    chapterAdapter.setSelectedPosition(chapterItems.size() - position - 1);
                } else {
                    chapterAdapter.setSelectedPosition(position);
                }
            }

            @Override
            public void onPageIndexChanged(int pageIndex) {
                ReadActivity.this.pageIndex = pageIndex;
            }

            @Override
            public void onPageScrolled(int pageIndex) {

            }

            @Override
            public void onLoadContent(List<ChapterItem> chapterItems) {
                // The controller names the chapters it needs; their text is fetched as one ordered
                // batch, and message 1 scrolls the side list to the current chapter.
                loadChapterContent(bookId, chapterItems);
                handler.sendEmptyMessage(1);
            }
        });

        pageView.setTouchListener(new PageView.TouchListener() {
            @Override
            public boolean onTouch() {
                // Returns false when the touch was spent closing the menu or a dialog, and true
                // when nothing was open.
                return !handleBackKey();
            }

            @Override
            public void onCenterClick() {
                // A centre tap opens the menu if it is closed, or closes it and hides the status
                // bar if it is open.
                toggleMenu(true);
            }

            @Override
            public void onTurnBack() {

            }

            @Override
            public void onTurnForward() {

            }

            @Override
            public void cancel() {

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitReader();
            }
        });

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReadActivity.this, BookDetailActivity2.class);
                intent.putExtra("bookId", bookId);
                startActivity(intent);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the storage-write permission is checked; if it is missing, the whole
                // permissions array is requested with code 123. Nothing else runs on this click.
                int permissionState = ContextCompat.checkSelfPermission(ReadActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ReadActivity.this, permissions, 123);
                }
            }
        });

        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index is mapped back to the controller's order when the list is
                // reversed.
                drawerLayout.closeDrawer(Gravity.START);
                if (isReverseOrder) {
                    readController.jumpToChapter(chapterItems.size() - position - 1);
                } else {
                    readController.jumpToChapter(position);
                }
            }
        });

        // 目录列表、效果更新
        catalogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the list to the current chapter only once chapters exist.
                if (chapterAdapter.getCount() > 0) {
                    handler.sendEmptyMessage(1);
                }
                // The drawer is locked closed in initReader, so it opens only through this call;
                // the menu is closed first.
                toggleMenu(true);
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        typefaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false keeps the status bar while the dialog is up; the dialog's dismiss
                // listener hides it afterwards.
                toggleMenu(false);
                typefaceDialog.show();
            }
        });

        brightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(false);
                brightnessDialog.show();
            }
        });

        nightModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNightMode = !isNightMode;
                readController.setNightMode(isNightMode);
                updateNightModeUi();
            }
        });


        // Both dialogs return the reader to full screen when they close, which completes the
        // toggleMenu(false) calls made when they open.
        typefaceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideStatusBar();
            }
        });

        brightnessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideStatusBar();
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the order flag and its icon, reverses the shared list in place, then marks
                // the current chapter at its new row.
                if (isReverseOrder) {
                    isReverseOrder = false;
                    sortButton.setImageResource(R.drawable.ico_mulu_xia);
                } else {
                    isReverseOrder = true;
                    sortButton.setImageResource(R.drawable.ico_mulu_shang);
                }
                Collections.reverse(chapterItems);
                if (isReverseOrder) {
                    // For a 10-chapter book at chapter 3, the highlighted row becomes 6 after
                    // reversing.
                    chapterAdapter.setSelectedPosition(chapterItems.size() - readController.getCurrentPosition() - 1);
                } else {
                    chapterAdapter.setSelectedPosition(readController.getCurrentPosition());
                }
            }
        });

    }

    public final void initAnimations() {
        // Runs once; later calls find topInAnim set and reuse the loaded animations.
        if (topInAnim != null) {
            return;
        }
        topInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
        topOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
        bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
        bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);

        // Only the closing animations are shortened to 200 ms; the opening ones keep the durations
        // set in their resources.
        topOutAnim.setDuration(200);
        bottomOutAnim.setDuration(200);
    }

    @SuppressLint("InvalidWakeLockTag")
    public final void initReader() {
        final int sdk = Build.VERSION.SDK_INT;
        // On API levels 11 through 17 the page view is drawn in software.
        if (sdk < Build.VERSION_CODES.JELLY_BEAN_MR2 && sdk >= Build.VERSION_CODES.HONEYCOMB) {
            pageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // 创建阅读控制器
        readController = pageView.createReadController(collBook);
        // 设置侧滑不可用
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setFocusableInTouchMode(false);

        // 初始化Dialog
        typefaceDialog = new TypefaceDialog(this, readController);
        // Like the typeface dialog, this one receives the controller, so both must be built after
        // it.
        brightnessDialog = new BrightnessDialog(this, readController);

        // 列表适配器
        chapterAdapter = new ChapterListAdapter(ReadActivity.this, chapterItems);
        chapterList.setAdapter(chapterAdapter);
        chapterList.setFastScrollEnabled(true);

        updateNightModeUi();

        //注册电池更新广播
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as
        // soon as it is registered; ACTION_TIME_TICK arrives once a minute.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(batteryReceiver, intentFilter);
        // Window brightness starts either following the system or at the saved manual value.
        if (AppConfig.getInstance().isAutoBrightness()) {
            BrightnessUtil.setDefaultBrightness(this);
        } else {
            BrightnessUtil.setBrightness(ReadActivity.this, AppConfig.getInstance().getBrightness());
        }

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A screen-dim lock keeps the display on but lets it dim; it is not held until onResume.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "keep bright");
    }

    public final void loadBookChapters() {
        // Shelf books read their stored chapter list on an I/O thread first; other books go
        // straight to the network.
        if (isCollected) {
            // 获取目录
            addDisposable(Observable.create(new ObservableOnSubscribe<List<BookChapterBean>>() {
                @Override
                public void subscribe(ObservableEmitter<List<BookChapterBean>> e) throws Exception {
                    // Emits a single list without calling onComplete.
                    e.onNext(BookDataManager.getInstance().getBookChapters(bookId));
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<List<BookChapterBean>>() {
                        @Override
                        public void onNext(List<BookChapterBean> bookChapters) {
                            // 设置目录
                            if (bookChapters.size() > 0) {
                                readController.getBook().setBookChapters(bookChapters);
                                readController.refreshChapters();

                                if (collBook.getIsUpdate() && !collBook.getIsLocal()) {
                                    // 从网络中获取目录
                                    loadChapters(bookId);
                                }
                            } else {
                                loadChapters(bookId);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    }));
        } else {
            // 从网络中获取目录
            loadChapters(bookId);
        }
    }

    // 广播监听
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The battery level extra, 0 if absent, goes straight to the controller; a time tick
            // refreshes the clock shown on the page.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra("level", 0);
                readController.setBatteryLevel(level);
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                readController.updateTime();
            }
        }
    };

    // 消息
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 scrolls the chapter list to the current chapter, mapped for reverse order
            // and posted to the list's queue; message 2 redraws the current page after its text
            // arrives.
            switch (msg.what) {
                case 1:
                    chapterList.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isReverseOrder) {
                                chapterList.setSelection(chapterItems.size() - readController.getCurrentPosition() - 1);
                            } else {
                                chapterList.setSelection(readController.getCurrentPosition());
                            }
                        }
                    });
                    break;
                case 2: {
                    readController.refreshPage();
                }
                break;
                default:
                    break;
            }
        }
    };

    //亮度调节监听
    public final Uri BRIGHTNESS_MODE_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    /**
     * These three URIs are watched by brightnessObserver; the adjustment key is given as a plain
     * setting name rather than a Settings.System constant.
     */
    public final Uri BRIGHTNESS_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    public final Uri BRIGHTNESS_ADJ_URI = Settings.System.getUriFor("screen_auto_brightness_adj");
    /**
     * Mirrors system brightness changes into this window while the brightness dialog follows the
     * system.
     */
    public ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // The one-argument form passes a null URI, which matches none of the branches below,
            // so such calls change nothing.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            // Self-originated changes, and any change while the dialog uses its own level, are
            // ignored.
            if (selfChange || !brightnessDialog.isFollowSystem()) {
                return;
            }

            // In manual mode a new system level is copied to the window; in auto mode an
            // adjustment change resets the window to follow the system.
            if (BRIGHTNESS_MODE_URI.equals(uri)) {

            } else if (BRIGHTNESS_URI.equals(uri) && !BrightnessUtil.isAutoBrightness(ReadActivity.this)) {
                // It's in manual mode & listen to Brightness.
                BrightnessUtil.setBrightness(ReadActivity.this, BrightnessUtil.getScreenBrightness(ReadActivity.this));
            } else if (BRIGHTNESS_ADJ_URI.equals(uri) && BrightnessUtil.isAutoBrightness(ReadActivity.this)) {
                // It's in auto mode & listen to Brightness Adj.
                BrightnessUtil.setDefaultBrightness(ReadActivity.this);
            }
        }
    };

    /**
     * Guards against registering the observer twice across repeated onStart calls.
     */
    public boolean observerRegistered = false;

    public final void registerBrightnessObserver() {
        try {
            if ((brightnessObserver != null) && !observerRegistered) {
                final ContentResolver cr = this.getContentResolver();
                // Unregistering first keeps the three registrations below from stacking on an
                // earlier one.
                cr.unregisterContentObserver(brightnessObserver);
                cr.registerContentObserver(BRIGHTNESS_MODE_URI,
                        false, brightnessObserver);
                cr.registerContentObserver(BRIGHTNESS_URI,
                        false, brightnessObserver);
                cr.registerContentObserver(BRIGHTNESS_ADJ_URI,
                        false, brightnessObserver);
                observerRegistered = true;
            }
        } catch (Throwable e) {

        }
    }

    public final void unregisterBrightnessObserver() {
        try {
            if ((brightnessObserver != null) && observerRegistered) {
                final ContentResolver cr = this.getContentResolver();
                cr.unregisterContentObserver(brightnessObserver);
                observerRegistered = false;
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Shows the status bar over statusBarView with dark icons; it is called whenever the menu
     * opens.
     */
    public final void showStatusBar() {
        statusBarView.setVisibility(View.VISIBLE);
        ImmersionBar.with(this)
                .statusBarView(statusBarView)
                .statusBarColor(R.color.transparent)
                .hideBar(BarHide.FLAG_SHOW_BAR)
                .statusBarDarkFont(true)
                .init();
    }

    public final void updateNightModeUi() {
        // The label and icon name the mode the button switches to: in night mode it offers day,
        // and the reverse.
        if (isNightMode) {
            nightModeButton.setText("日间");
            Drawable drawableTop = ContextCompat.getDrawable(this, R.drawable.ic_read_menu_morning);
            nightModeButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
        } else {
            nightModeButton.setText("夜间");
            Drawable drawableTop = ContextCompat.getDrawable(this, R.drawable.ic_read_menu_night);
            nightModeButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
        }

    }

    /**
     * Hides the status bar and detaches statusBarView; it is called at start, when focus returns
     * and when the menu or a dialog closes.
     */
    public final void hideStatusBar() {
        statusBarView.setVisibility(View.GONE);
        ImmersionBar.with(this)
                .statusBarView(null)
                .statusBarColor(R.color.transparent)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .statusBarDarkFont(true)
                .init();
    }

    /**
     * Reports the current chapter index and whether the book is now on the shelf. It calls
     * super.onBackPressed rather than this class's override, which would lead back into
     * exitReader.
     */
    public final void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("position", readController.getCurrentPosition());
        intent.putExtra("isCollected", isCollected);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Closes the menu or one dialog, in that order, and reports whether it did; unlike
     * onBackPressed it ignores the drawer and never exits. The status bar is hidden first in every
     * case.
     */
    public final boolean handleBackKey() {
        hideStatusBar();
        if (topLayout.getVisibility() == View.VISIBLE) {
            toggleMenu(true);
            return true;
        } else if (typefaceDialog.isShowing()) {
            typefaceDialog.dismiss();
            return true;
        } else if (brightnessDialog.isShowing()) {
            brightnessDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * The chapter ids from the response are prefixed with idPrefix. With bookId "12" and chapter id
     * "5" the stored id is "12_5". The book is saved only if it is flagged for update and on the
     * shelf. A JSON error or a failure shows its message.
     */
    public void loadChapters(final String idPrefix) {
        // The request sends a fixed string, the book id and the book's flag, and reports through
        // the ObserverCallback below.
        BookRequests.loadChapterList("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", collBook.getId(), collBook.getFlag(), new ApiObserver(new ObserverCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The data field holds the chapter array, which Gson turns into beans.
                    String data = jsonObject.getString("data");
                    List<BookChapterBean> bookChapterBeanList = new Gson().fromJson(data, new TypeToken<List<BookChapterBean>>() {
                    }.getType());
                    for (BookChapterBean bookChapterBean : bookChapterBeanList) {
                        bookChapterBean.setId(idPrefix + "_" + bookChapterBean.getId());
                    }

                    readController.getBook().setBookChapters(bookChapterBeanList);

                    //刷新章节列表
                    readController.refreshChapters();

                    if (collBook.getIsUpdate() && isCollected) {
                        BookDataManager.getInstance().saveCollBook(readController.getBook());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(e.getMessage());
                }

            }

            @Override
            public void onSubscribe(Disposable d) {
                // The request's subscription goes to addDisposable, as loadBookChapters does with
                // its own.
                addDisposable(d);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(msg);
            }
        }));
    }

    /**
     * Builds one request per chapter and runs them strictly in order. Each text that arrives is
     * saved, and an error shows on the page only when the first requested chapter cannot be loaded
     * while the controller is in load state 1.
     */
    public void loadChapterContent(String bookId, List<ChapterItem> chapterItems) {
        int size = chapterItems.size();
        // Cancels the previous batch, so only the latest set of chapters keeps downloading.
        if (disposable != null) {
            disposable.dispose();
        }
        List<Observable<ChapterContentBean>> requests = new ArrayList<>(size);
        // Titles are queued in the same order as the requests so each one can be matched to its
        // result.
        Deque<String> titleList = new ArrayDeque<>(chapterItems.size());
        for (int i = 0; i < size; i++) {
            final ChapterItem chapterItem = chapterItems.get(i);
            // The URL sent is the chapter URL with its first occurrence of bookId + "_" removed.
            // The bookId itself goes as a separate argument.
            Observable<ChapterContentBean> request = RetrofitClient.getInstance().getApiService().getChapterContent("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", chapterItem.getUrl().replaceFirst(bookId + "_", ""), bookId, chapterItem.getChapterId()).map(new Function<ResponseBody, ChapterContentBean>() {
                @Override
                public ChapterContentBean apply(ResponseBody responseBody) throws Exception {
                    // The whole reply body is read as text and parsed as a JSON object with code
                    // and data fields.
                    String result = responseBody.string();
                    JSONObject object = new JSONObject(result);
                    // A non-zero code yields a bean with no body, which onNext treats as missing
                    // text.
                    if (object.getInt("code") == 0) {
                        // Turn paragraph markup into line breaks first, then strip any remaining
                        // tags. For example "<p>a</p><p>b</p>" becomes "a\nb". The "&#34;" entity
                        // becomes a double quote.
                        String out = object.getString("data").replace("</p><p>", "\n").replace("<p>", "").replace("</p>", "").replace("&#34;", "\"").replace("<br/>", "\n");
                        // Any tag left after the replacements is removed, whatever its letter
                        // case.
                        Pattern p = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(out);
                        String body = m.replaceAll("");

                        ChapterContentBean chapterContentBean = new ChapterContentBean();
                        chapterContentBean.setTitle(chapterItem.getTitle());
                        chapterContentBean.setBody(body);
                        return chapterContentBean;
                    }
                    // No body: this chapter is skipped and the batch goes on.
                    return new ChapterContentBean();
                }
            });
            requests.add(request);
            titleList.add(chapterItem.getTitle());
        }

        // concat subscribes to the requests one after another and emits in request order. That is
        // what lets titleList.poll() pair each result with its chapter title. A chapter the server
        // has no text for comes back without a body; only an error ends the whole batch.
        Observable.concat(requests).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChapterContentBean>() {

                    // Holds the title of the chapter whose result comes next. It is set to the
                    // first title when the observer is built and advanced after each onNext, so on
                    // an error it names the chapter that failed.
                    private String title = titleList.poll();

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is both handed to addDisposable and kept in disposable
                        // so that the next call can cancel this batch.
                        ReadActivity.this.addDisposable(d);
                        disposable = d;
                    }

                    @Override
                    public void onNext(ChapterContentBean result) {
                        if (result.getBody() != null) { // 内容不为null
                            // 更新内容
                            BookDataManager.getInstance().saveChapter(bookId, title, result.getBody());
                            // 如果该章节正在加载
                            if (readController.getLoadState() == 1) {
                                // Message 2 redraws the page so a chapter that was waiting shows
                                // its text.
                                handler.sendEmptyMessage(2);
                            }
                            // 目录
                            chapterAdapter.notifyDataSetChanged();
                        } else if (chapterItems.get(0).getTitle().equals(title) && readController.getLoadState() == 1) {
                            readController.showLoadError();
                        }

                        // 获取下个Title
                        title = titleList.poll();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the batch; it is shown only if it hit the first chapter of
                        // the batch while the controller is still in load state 1.
                        if (chapterItems.get(0).getTitle().equals(title) && readController.getLoadState() == 1) {
                            readController.showLoadError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public final void toggleMenu(boolean hideStatusBar) {
        // Animations are loaded on first use.
        initAnimations();
        if (topLayout.getVisibility() == View.VISIBLE) {

            // 关闭
            topLayout.startAnimation(topOutAnim);
            bottomLayout.startAnimation(bottomOutAnim);

            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);

            // The caller decides whether the status bar goes too; the dialog buttons pass false
            // and hide it only when their dialog closes.
            if (hideStatusBar) {
                hideStatusBar();
            }

        } else {
            // 开启
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);

            topLayout.startAnimation(topInAnim);
            bottomLayout.startAnimation(bottomInAnim);
            // 如果以上隐藏了，则这里显示出来
            showStatusBar();
        }
    }

    public final void exitReader() {
        // The shelf prompt appears only for a non-local book that is not yet on the shelf and has
        // at least one chapter; every other case returns at once.
        if (collBook.getIsLocal() || isCollected || collBook.getBookChapters() == null || collBook.getBookChapters().isEmpty()) {
            finishWithResult();
        } else { // 提示添加到书架
            new AlertDialog.Builder(this).setTitle("加入书架").setMessage("喜欢本书就加入书架吧").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { // 放入书架
                    // Marking the book collected before finishing makes finishWithResult report it
                    // as now on the shelf.
                    isCollected = true;
                    collBook.setLastRead(FormatUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss")); // 最后阅读时间
                    BookDataManager.getInstance().saveCollBook(collBook);

                    finishWithResult();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining still finishes, with isCollected left false.
                    finishWithResult();
                }
            }).create().show();
        }
    }
}
