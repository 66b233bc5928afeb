/*
 * Checks MainActivity's tab switching and back key handling, reusing BookSelfFragmentTest's seeded
 * start and long press. Tab checks look at which child of the fragment container is visible and
 * which drawable resource each tab icon was built from. The main looper is idled after each tab
 * click so the fragment transaction has run before anything is checked.
 */
package com.alreren.yeshiw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alreren.yeshiw.R;
import com.alreren.yeshiw.TestSupport;
import com.alreren.yeshiw.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
        // Grants the permissions MainActivity asks for, so the start runs with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS);
    }

    /** Each tab shows its fragment, hides the others and checks only its own icon. */
    @Test
    public void tabsShowShelfStoreAndCategory() throws Exception {
        MainActivity main = BookSelfFragmentTest.startSeeded();
        // After a seeded start only the shelf fragment is in view.
        assertShown(main, 0);

        main.storeTabIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, 1);
        assertIcons(main, R.drawable.tabbar_shujia_default, R.drawable.tabbar_shucheng_checked, R.drawable.tabbar_fenlei_default);

        main.categoryTabIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, 2);
        assertIcons(main, R.drawable.tabbar_shujia_default, R.drawable.tabbar_shucheng_default, R.drawable.tabbar_fenlei_checked);

        main.shelfTabIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, 0);
        assertIcons(main, R.drawable.tabbar_shujia_checked, R.drawable.tabbar_shucheng_default, R.drawable.tabbar_fenlei_default);
    }

    /** Back first leaves shelf edit mode; then one press only toasts and a second within 3 s finishes. */
    @Test
    public void backLeavesEditModeThenTwicePressedFinishes() throws Exception {
        MainActivity main = BookSelfFragmentTest.startSeeded();
        BookSelfFragmentTest.longPress(main.shelfFragment.gridView, 0);
        assertTrue(main.shelfFragment.isEditMode());

        // The first back only leaves edit mode: no toast, and the activity keeps running.
        back(main);
        assertFalse(main.shelfFragment.isEditMode());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The next back only shows the exit hint.
        back(main);
        assertEquals("再按下返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // A third press right after the hint finishes the activity.
        back(main);
        assertTrue(main.isFinishing());
    }

    static void back(MainActivity main) {
        // onKeyDown must return true, meaning the key was handled, on every press, including the
        // one that finishes.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /** Fragments' views sit in the container in the order first shown: shelf, store, category. */
    static void assertShown(MainActivity main, int index) {
        ViewGroup container = main.findViewById(R.id.fl_container);
        // Fails if the fragment at that index has not been added to the container yet.
        assertTrue(index < container.getChildCount());
        for (int i = 0; i < container.getChildCount(); i++) {
            // Exactly the child at index is visible; every other child must be hidden.
            assertEquals(i == index, container.getChildAt(i).getVisibility() == View.VISIBLE);
        }
    }

    static void assertIcons(MainActivity main, int shelf, int store, int category) {
        assertEquals(shelf, iconId(main.shelfTabIcon));
        assertEquals(store, iconId(main.storeTabIcon));
        assertEquals(category, iconId(main.categoryTabIcon));
    }

    static int iconId(ImageView icon) {
        // Returns the resource id the icon's current drawable was created from, via the
        // Robolectric drawable shadow.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
