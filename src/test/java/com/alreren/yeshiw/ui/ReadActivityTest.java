/*
 * Drives ReadActivity through whole reading sessions: opening a book that is not yet collected,
 * paging, the top menu, the chapter drawer, the shelf prompt on back, reopening from the shelf,
 * and the typeface, brightness and night-mode dialogs. Loading finishes asynchronously, so each
 * step that changes chapter waits on the ReadController's load state, position and pages before
 * asserting. Assertions read the activity's and controller's fields directly. Order matters: a
 * centre tap must show the menu before its buttons are clicked.
 */
package com.alreren.yeshiw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alreren.yeshiw.R;
import com.alreren.yeshiw.TestSupport;
import com.alreren.yeshiw.model.bean.CollBookBean;
import com.alreren.yeshiw.ui.activity.ReadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.reader.core.data.BookDataManager;
import app.reader.core.utils.BookCache;
import app.reader.core.widget.page.ReadController;

/** The reader, from a book not on the shelf to the shelf and back. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    @Before
    public void setUp() {
        // Every test resets the app first, since the shelving test counts what the database holds
        // for book 101 afterwards.
        TestSupport.freshApp();
    }

    /** Book 101 as BookDetailActivity passes it: the server's fields, no chapters. */
    static CollBookBean book() {
        // Only id, title, author and flag are set and the chapter list stays empty, so the six
        // chapters counted later come from the reader's own loading.
        CollBookBean book = new CollBookBean();
        book.setId("101");
        book.setTitle("星河剑主");
        book.setAuthor("云中鹤");
        book.setFlag("1");
        return book;
    }

    /** Starts the reader and waits until chapter {@code chapter} is paged. */
    static ActivityController<ReadActivity> open(Intent intent, int chapter) throws Exception {
        // setup() takes the activity through create, start and resume, so loading has begun before
        // the wait.
        ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        ReadController rc = controller.get().readController;
        // All three conditions are needed: the position can already name the chapter while its
        // pages are still empty.
        TestSupport.waitUntil(() -> rc.getLoadState() == 0 && rc.getCurrentPosition() == chapter && !rc.pages.isEmpty());
        return controller;
    }

    static void tap(View view, float x, float y) {
        // Down and up at the same point 10 ms apart, with no movement, so the view sees a tap
        // rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void centreTap(ReadActivity reader) {
        // The middle of the page is where a tap shows the reader's menu, as the topLayout checks
        // below rely on.
        tap(reader.pageView, reader.pageView.getWidth() / 2f, reader.pageView.getHeight() / 2f);
    }

    @Test
    public void readsPagesMenusCatalogueThenShelvesTheBookAndResumesThere() throws Exception {
        // Position 1 is the second chapter, so open waits for index 1 and the first page must
        // begin with chapter two's heading.
        Intent intent = new Intent().putExtra("extra_coll_book", book()).putExtra("position", 1);
        ActivityController<ReadActivity> controller = open(intent, 1);
        ReadActivity reader = controller.get();
        ReadController rc = reader.readController;
        assertEquals("星河剑主", ((TextView) reader.findViewById(R.id.tv_title)).getText().toString());
        String page = String.join("", rc.pages.get(0));
        assertTrue(page, page.startsWith("第二章 断剑有灵\u3000\u3000回到家中，陆青川把断剑藏在床板下。"));

        // Chapter times 100 plus page gives one number that grows in reading order, e.g. chapter 1
        // page 3 is 103, so the check passes whether the key turned a page or moved into chapter 2
        // (200 or more).
        int at = rc.getCurrentPosition() * 100 + rc.pageIndex;
        assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertTrue(rc.getCurrentPosition() * 100 + rc.pageIndex > at);

        centreTap(reader);
        assertEquals(View.VISIBLE, reader.topLayout.getVisibility());
        // While the menu shows, back only hides it; it neither leaves nor asks about the shelf.
        reader.onBackPressed();
        assertEquals(View.GONE, reader.topLayout.getVisibility());

        centreTap(reader);
        reader.catalogButton.performClick();
        // Opening the catalogue hides the top menu and opens the drawer on all six chapters.
        assertEquals(View.GONE, reader.topLayout.getVisibility());
        assertEquals(6, reader.chapterList.getCount());
        assertTrue(reader.drawerLayout.isDrawerOpen(Gravity.START));
        reader.sortButton.performClick();
        assertEquals("第六章 星落如雨", reader.chapterItems.get(0).getTitle());
        // After sorting, row 1 is the fifth chapter, so the reader must move to index 4.
        reader.chapterList.performItemClick(null, 1, 1);
        TestSupport.waitUntil(() -> rc.getLoadState() == 0 && rc.getCurrentPosition() == 4 && !rc.pages.isEmpty());

        // Back on a book not collected now asks whether to add it to the shelf.
        reader.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("加入书架", shadowOf(ask).getTitle().toString());
        // Accepting finishes the reader with RESULT_OK, isCollected set, and the six chapters
        // stored under 101.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(reader::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertTrue(shadowOf(reader).getResultIntent().getBooleanExtra("isCollected", false));
        assertEquals(6, BookDataManager.getInstance().getBookChapters("101").size());
        // The first reader is taken through its full teardown before the shelved copy is opened.
        controller.pause().stop().destroy();

        // opened again from the shelf: chapters from the database, at the saved chapter
        CollBookBean shelved = BookDataManager.getInstance().getCollBook("101");
        // With extra_is_collected and no position, the reader resumes at index 4, the chapter last
        // read before shelving.
        ReadActivity again = open(new Intent().putExtra("extra_coll_book", shelved).putExtra("extra_is_collected", true), 4).get();
        assertEquals("第五章 外门风波", again.chapterItems.get(again.readController.getCurrentPosition()).getTitle());
        // 第一章 picked in the detail's catalogue opens there, not at the saved chapter
        open(new Intent().putExtra("extra_coll_book", shelved).putExtra("extra_is_collected", true).putExtra("position", 0), 0);
    }

    @Test
    public void typefaceBrightnessAndNightModeChangeTheReader() throws Exception {
        // No position extra, so the reader opens at chapter 0.
        ReadActivity reader = open(new Intent().putExtra("extra_coll_book", book()), 0).get();
        ReadController rc = reader.readController;

        centreTap(reader);
        reader.typefaceButton.performClick();
        assertTrue(reader.typefaceDialog.isShowing());
        int size = rc.textSize;
        reader.typefaceDialog.findViewById(R.id.tv_size_plus).performClick();
        // One tap on plus raises the size by exactly 1, and the size label shows the new value.
        assertEquals(size + 1, rc.textSize);
        assertEquals(String.valueOf(size + 1), ((TextView) reader.typefaceDialog.findViewById(R.id.tv_size)).getText().toString());
        GridView styles = reader.typefaceDialog.findViewById(R.id.gv_style);
        // Style cell 2 sets the page background to STYLE_COLORS[2]'s colour.
        styles.performItemClick(null, 2, 2);
        assertEquals(reader.getResources().getColor(ReadController.STYLE_COLORS[2]), rc.bgColor);
        reader.onBackPressed();
        assertFalse(reader.typefaceDialog.isShowing());

        centreTap(reader);
        reader.brightnessButton.performClick();
        SeekBar level = reader.brightnessDialog.findViewById(R.id.sb_brightness);
        float before = reader.getWindow().getAttributes().screenBrightness;
        // One DPAD_RIGHT moves the bar a step; the window brightness must equal progress over 255,
        // e.g. progress 128 gives about 0.502, within 0.001.
        level.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(level.getProgress() / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(reader.getWindow().getAttributes().screenBrightness > before);
        reader.onBackPressed();
        assertFalse(reader.brightnessDialog.isShowing());

        centreTap(reader);
        // The label names the mode a click switches to, so it flips after the click while the
        // background takes the night colour.
        assertEquals("夜间", reader.nightModeButton.getText().toString());
        reader.nightModeButton.performClick();
        assertEquals("日间", reader.nightModeButton.getText().toString());
        assertEquals(reader.getResources().getColor(R.color.read_bg_night), rc.bgColor);
    }

    /** The server has no chapter 9 of book 106: the reader shows the load error and still fetches the next chapters. */
    @Test
    public void aChapterTheServerLacksDoesNotStopTheNextOnes() throws Exception {
        // Three chapters, the first given id 106_9, which the server does not have.
        CollBookBean book = TestSupport.book("106", "大漠孤烟录", "第一章 出关", "第二章 沙暴", "第三章 箱中之物");
        book.getBookChapters().get(0).setId("106_9");
        BookDataManager.getInstance().saveCollBook(book);
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, new Intent().putExtra("extra_coll_book", book).putExtra("extra_is_collected", true)).setup().get();
        // The third chapter reaching the cache shows fetching went on past the missing first one.
        TestSupport.waitUntil(() -> BookCache.isCached("106", "第三章 箱中之物"));
        // Load state 2 is what the reader is left in for the chapter it could not load.
        assertEquals(2, reader.readController.getLoadState());
    }
}
