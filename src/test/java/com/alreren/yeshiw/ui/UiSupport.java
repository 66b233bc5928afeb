/*
 * Shared helpers for the store, category and search tests: starting MainActivity on a fresh app,
 * opening its tabs, finding the single visible child of a container, reading row texts,
 * synthesising drags, and two scripted offline and online paging runs for list screens. block
 * reads the book server's data file so assertions compare against the titles that server holds.
 * The paging helpers switch the network through TestSupport.network and spot a reported failure by
 * a rise in ShadowToast's count. pullDownOfflineThenTapARow leaves the network off for its caller
 * to restore.
 */
package com.alreren.yeshiw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alreren.yeshiw.R;
import com.alreren.yeshiw.TestSupport;
import com.alreren.yeshiw.ui.activity.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the store, category and search tests share: the main screen, shown views, the server's data. */
final class UiSupport {

    /** A fresh app's MainActivity, its permissions granted as a user would, on a touch screen. */
    static MainActivity startMain() {
        TestSupport.freshApp();
        // Touch mode is set before the activity is built, so its views start as on a touch screen.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The permissions are granted before the activity is built, so MainActivity never asks for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a tab of the main screen and returns its page once shown instead of the shelf. */
    static View openTab(MainActivity main, int tabId) throws Exception {
        View container = main.findViewById(R.id.fl_container);
        View shelf = shown(container);
        main.findViewById(tabId).performClick();
        // The shelf shows first, so any other visible child means the tab's page has replaced it.
        TestSupport.waitUntil(() -> shown(container) != shelf);
        return shown(container);
    }

    /** The one visible child: the fragment a container shows, or the state a RefreshLayout shows. */
    static View shown(View parent) {
        // Returns null when no child is visible and fails the test when two are, so callers can
        // wait for a state by comparing the result.
        ViewGroup group = (ViewGroup) parent;
        View found = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                if (found != null) {
                    throw new AssertionError("two children shown");
                }
                found = group.getChildAt(i);
            }
        }
        return found;
    }

    /** The texts of view {@code id} in a list's or grid's rows as laid out. */
    static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, not the adapter's full count, and a row without a
            // TextView of that id throws.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** A finger dragging the view's content from {@code fromY} to {@code toY}. */
    static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        // Down, move and up over 100 ms at x 100; fromY above toY pulls the content up, the
        // reverse pulls it down.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * Offline, a pull down refreshes the list; a tap on its second row, still drawn, follows at
     * once. The list must empty and the tap open nothing.
     */
    static void pullDownOfflineThenTapARow(Activity activity, ListView list) throws Exception {
        // The toast count before the drag lets the wait see a new toast.
        int toasts = ShadowToast.shownToastCount();
        TestSupport.network(null);
        list.setSelection(0);
        // The list must be at its top, or a drag down would only scroll it.
        TestSupport.waitUntil(() -> !list.canScrollVertically(-1));
        drag(activity.findViewById(R.id.refreshLayout), 100, 300);
        // Tapped right after the drag, 10 px inside row 1, while that row is still on screen.
        ReadActivityTest.tap(list, 100, list.getChildAt(1).getTop() + 10);
        // The rows must clear and a failure toast appear.
        TestSupport.waitUntil(() -> list.getChildCount() == 0 && ShadowToast.shownToastCount() > toasts);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A list of more than one page: offline, a drag up at its end fails; online again, the next drag
     * up adds the page that failed, so the list holds {@code total} books. Then a pull down offline
     * (with {@link #pullDownOfflineThenTapARow}) and one online fill it again with the first page.
     */
    static void failedLoadsAreRetriedOnline(Activity activity, ListView list, int total) throws Exception {
        View refresh = activity.findViewById(R.id.refreshLayout);
        // The first page holds 10 books.
        TestSupport.waitUntil(() -> list.getCount() == 10);
        list.setSelection(9);
        // The list must be at its end for a drag up to ask for more.
        TestSupport.waitUntil(() -> !list.canScrollVertically(1));
        int toasts = ShadowToast.shownToastCount();
        NetworkInfo online = TestSupport.network(null);
        drag(refresh, 300, 100);
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        // An offline load more reports no network.
        assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
        TestSupport.network(online);
        drag(refresh, 300, 100);
        // Back online, one drag up adds the page that failed, bringing the count to total.
        TestSupport.waitUntil(() -> list.getCount() == total);

        pullDownOfflineThenTapARow(activity, list);
        TestSupport.network(online);
        // Online, a pull down refills the list with the first page of 10.
        drag(refresh, 100, 300);
        TestSupport.waitUntil(() -> list.getCount() == 10);
    }

    /** The titles of a block's books in the book server's data file. */
    static List<String> block(String id) throws Exception {
        JsonObject data;
        // The path is relative to the working directory, and the file is read again on every call.
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get("stubs/bookserver/books.json")), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        List<String> titles = new ArrayList<>();
        // Titles follow the block's own order of ids; an id with no book adds nothing, and a
        // repeated book entry adds its title twice.
        for (JsonElement bookId : data.getAsJsonObject("blocks").getAsJsonArray(id)) {
            for (JsonElement book : data.getAsJsonArray("books")) {
                if (book.getAsJsonObject().get("id").equals(bookId)) {
                    titles.add(book.getAsJsonObject().get("title").getAsString());
                }
            }
        }
        return titles;
    }
}
