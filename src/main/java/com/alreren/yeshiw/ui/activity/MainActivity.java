/*
 * Hosts three fragments in one container and switches between them with three tab icons. showTab
 * hides every fragment that already exists, then adds the chosen one on first use or shows it
 * afterwards, and records it in currentFragment. onAttachFragment fills the same fields with
 * fragments the FragmentManager attaches on its own, so showTab shows those instead of adding
 * duplicates. onCreate also requests storage and location permissions on API 23+ and loads all
 * categories while the "isRecommend" preference is false. Back leaves shelf edit mode first;
 * otherwise a second press within 3 seconds exits.
 */
package com.alreren.yeshiw.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.net.BookRequests;
import app.reader.core.util.PrefsUtil;
import com.alreren.yeshiw.utils.PermissionHelper;
import com.alreren.yeshiw.utils.ToastUtil;

import com.baidu.mobstat.StatService;
import com.alreren.yeshiw.R;
import com.alreren.yeshiw.ui.fragment.BookSelfFragment;
import com.alreren.yeshiw.ui.fragment.BookStoreFragment;
import com.alreren.yeshiw.ui.fragment.CategoryFragment;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    /**
     * 书架
     */
    public BookSelfFragment shelfFragment;
    /**
     * 书城
     */
    public BookStoreFragment storeFragment;
    /**
     * 分类
     */
    public CategoryFragment categoryFragment;
    /**
     * fragment 管理器
     */
    public FragmentManager fragmentManager;
    /**
     * 当前 Fragment
     */
    public Fragment currentFragment;

    /**
     * tab 图标
     */
    public ImageView shelfTabIcon;
    public ImageView storeTabIcon;
    public ImageView categoryTabIcon;

    /**
     * With 0 the first back press always shows the toast, because the current time minus 0 is far
     * above 3000.
     */
    public long lastBackPressTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        shelfTabIcon = findViewById(R.id.iv_shujia);
        storeTabIcon = findViewById(R.id.iv_shucheng);
        categoryTabIcon = findViewById(R.id.iv_fenlei);

        fragmentManager = getSupportFragmentManager();
        // The shelf tab is shown at start; the icons change only in onClick.
        showTab(0);

        shelfTabIcon.setOnClickListener(this);
        storeTabIcon.setOnClickListener(this);
        categoryTabIcon.setOnClickListener(this);

        // Runtime permissions start at M (API 23).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Created lazily; the same helper is kept for later checks.
            if (permissionHelper == null) {
                permissionHelper = new PermissionHelper(this);
            }
            //缺少权限时申请
            if (permissionHelper.lacksPermissions(PERMISSIONS)) {
                // Request code 1 is the case handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            }
        }

        // 尚未推荐过时才请求
        boolean isRecommended = PrefsUtil.getInstance().getBoolean("isRecommend", false);
        // A missing key reads as false, so the categories are loaded on every start until
        // something stores true under "isRecommend".
        if (!isRecommended) {
            BookRequests.loadAllCategories();
        }

        Log.d("BaiduMobStat", "Test DeviceId : " + StatService.getTestDeviceId(this));
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The null checks keep the first instance of each type and ignore later ones.
        if (shelfFragment == null && fragment instanceof BookSelfFragment) {
            shelfFragment = (BookSelfFragment) fragment;
        } else if (storeFragment == null && fragment instanceof BookStoreFragment) {
            storeFragment = (BookStoreFragment) fragment;
        } else if (categoryFragment == null && fragment instanceof CategoryFragment) {
            categoryFragment = (CategoryFragment) fragment;
        }
    }

    @Override
    public void onClick(View view) {
        // All three icons are reset before the tapped one is set to checked. A click from any
        // other view leaves all icons unchecked and changes no tab.
        shelfTabIcon.setImageResource(R.drawable.tabbar_shujia_default);
        storeTabIcon.setImageResource(R.drawable.tabbar_shucheng_default);
        categoryTabIcon.setImageResource(R.drawable.tabbar_fenlei_default);
        switch (view.getId()) {
            case R.id.iv_shujia:
                shelfTabIcon.setImageResource(R.drawable.tabbar_shujia_checked);
                showTab(0);
                break;
            case R.id.iv_shucheng:
                storeTabIcon.setImageResource(R.drawable.tabbar_shucheng_checked);
                showTab(1);
                break;
            case R.id.iv_fenlei:
                categoryTabIcon.setImageResource(R.drawable.tabbar_fenlei_checked);
                showTab(2);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the shelf is in edit mode, back only leaves edit mode and never counts toward
            // exiting.
            if (currentFragment instanceof BookSelfFragment
                    && ((BookSelfFragment) currentFragment).isEditMode()) {
                ((BookSelfFragment) currentFragment).exitEditMode();
            } else {
                // Example: a press at 10000 ms shows the toast and stores 10000. A press at 12000
                // ms is 2000 ms later, under 3000, so the activity finishes. A press at 13500 ms
                // instead would be 3500 ms later and show the toast again.
                if (System.currentTimeMillis() - lastBackPressTime >= 3000) {
                    Toast.makeText(this, "再按下返回键退出程序", Toast.LENGTH_LONG).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
            // Returning true consumes back, so the default handling never finishes the activity
            // here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示 tab
     */
    public final void showTab(int tabIndex) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding first means only the chosen fragment is visible once the transaction commits.
        hideFragments(transaction);
        switch (tabIndex) {
            case 0:
                if (shelfFragment == null) {
                    shelfFragment = new BookSelfFragment();
                    transaction.add(R.id.fl_container, shelfFragment);
                } else {
                    transaction.show(shelfFragment);
                }
                currentFragment = shelfFragment;
                break;
            case 1:
                if (storeFragment == null) {
                    storeFragment = new BookStoreFragment();
                    transaction.add(R.id.fl_container, storeFragment);
                } else {
                    transaction.show(storeFragment);
                }
                currentFragment = storeFragment;
                break;
            case 2:
                if (categoryFragment == null) {
                    categoryFragment = new CategoryFragment();
                    transaction.add(R.id.fl_container, categoryFragment);
                } else {
                    transaction.show(categoryFragment);
                }
                currentFragment = categoryFragment;
                break;
            // An index outside 0 to 2 commits a transaction that only hides, and currentFragment
            // keeps its old value.
            default:
                break;
        }

        transaction.commit();
    }

    /**
     * 隐藏　Fragment
     */
    public final void hideFragments(FragmentTransaction transaction) {
        if (shelfFragment != null) {
            transaction.hide(shelfFragment);
        }
        if (storeFragment != null) {
            transaction.hide(storeFragment);
        }
        if (categoryFragment != null) {
            transaction.hide(categoryFragment);
        }
    }

    /**
     * The same array is used for the missing-permission check and for the request.
     */
    public static final String[] PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    public PermissionHelper permissionHelper;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE, so a denial of
                // only the later permissions shows no toast.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.show("请开启手机相关权限");
                }
                break;
        }
    }
}
