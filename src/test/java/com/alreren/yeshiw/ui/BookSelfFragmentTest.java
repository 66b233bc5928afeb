/*
 * Robolectric tests drive the bookshelf fragment inside MainActivity: first-run seeding, later
 * starts that read the database and flag updated books, taps that open the reader or the detail
 * page, and deletion in edit mode. Each test starts from TestSupport.freshApp, and five of the six
 * go through startSeeded, which returns only once the shelf has reloaded its four books from the
 * database and laid out four grid cells. The static helpers idle the main looper before reading a
 * grid cell, so assertions see views the adapter has already bound. ids and position reduce book
 * lists to their ids so orders can be compared as plain strings.
 */
package com.alreren.yeshiw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.alreren.yeshiw.R;
import com.alreren.yeshiw.TestSupport;
import com.alreren.yeshiw.model.bean.BookChapterBean;
import com.alreren.yeshiw.model.bean.CollBookBean;
import com.alreren.yeshiw.ui.activity.BookDetailActivity;
import com.alreren.yeshiw.ui.activity.MainActivity;
import com.alreren.yeshiw.ui.activity.ReadActivity;
import com.alreren.yeshiw.ui.fragment.BookSelfFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.net.RetrofitClient;
import app.reader.core.data.BookDataManager;

@RunWith(RobolectricTestRunner.class)
public class BookSelfFragmentTest {

    @Before
    public void setUp() {
        // Resets the app before every test, so the next MainActivity start counts as a first run
        // and seeds the shelf.
        TestSupport.freshApp();
        // Grants MainActivity.PERMISSIONS to the application up front, so the activity starts with
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS);
    }

    /** The first start seeds block 53 with flags and chapters; a later start shows the database. */
    @Test
    public void firstRunSeedsThenLaterStartReadsDatabaseAndMarksUpdates() throws Exception {
        // The same order, 101, 104, 107, 109, must hold both in the fragment's list and in the
        // database, which shows the seed was stored and not only shown.
        BookSelfFragment shelf = startSeeded().shelfFragment;
        assertEquals(Arrays.asList("101", "104", "107", "109"), ids(shelf.books));
        BookDataManager data = BookDataManager.getInstance();
        assertEquals(Arrays.asList("101", "104", "107", "109"), ids(data.getAllBooks()));
        // Book 107 is the one seeded with flag "1"; the other seeded flags are not checked here.
        assertEquals("1", data.getCollBook("107").getFlag());
        // Seeded chapters are stored under ids of the form bookId_n, so the first chapter of 101
        // is "101_1".
        List<BookChapterBean> chapters = data.getBookChapters("101");
        assertEquals(6, chapters.size());
        assertEquals("101_1", chapters.get(0).getId());
        assertEquals("第一章 山村少年", chapters.get(0).getTitle());

        // After this the database holds 101, 104, 107, 112 and 999, which are the five books the
        // second start must show.
        data.removeBook(data.getCollBook("109"));
        CollBookBean stale = new CollBookBean(); // stored when 112 had one chapter
        stale.setId("112");
        stale.setLast_chapter_name("第一章 新同桌");
        data.saveCollBook(stale);
        data.saveCollBook(TestSupport.book("999", "下架的书")); // the server answers its detail with an error code
        // A second MainActivity in the same application is a later start, so it reads the database
        // instead of seeding again.
        final BookSelfFragment later = Robolectric.buildActivity(MainActivity.class).setup().get().shelfFragment;
        // Waits for all five books, and for 112, stored with an old last chapter name, to come
        // back with getIsUpdate set.
        TestSupport.waitUntil(() -> later.books.size() == 5 && position(later, "112") >= 0
                && later.books.get(position(later, "112")).getIsUpdate());
        // 999 stays on the shelf even though the server rejects its detail request.
        assertTrue(ids(later.books).containsAll(Arrays.asList("101", "104", "107", "112", "999")));
        // The update flag is drawn as iv_update in the cell; 101 has no update, so its icon is
        // GONE.
        assertEquals(View.VISIBLE, cell(later.gridView, position(later, "112")).findViewById(R.id.iv_update).getVisibility());
        assertEquals(View.GONE, cell(later.gridView, position(later, "101")).findViewById(R.id.iv_update).getVisibility());
    }

    /** Offline the first start shows no dialog; online the no-network icon goes, a refused load closes the dialog, seeds nothing, and the next resume loads again. */
    @Test
    public void aFirstLoadThatCannotSeedClosesItsDialogAndIsTriedAgain() throws Exception {
        // Switches the network off and keeps the returned NetworkInfo so the connection can be
        // restored later.
        NetworkInfo online = TestSupport.network(null);
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        BookSelfFragment shelf = start.get().shelfFragment;
        // Offline, the first start never opens the loading dialog and shows the no-network icon
        // instead.
        assertFalse(shelf.loadingDialog.isShowing());
        assertEquals(View.VISIBLE, shelf.noNetIcon.getVisibility());

        TestSupport.network(online);
        TestSupport.serverAnswers(200, "{\"code\":1,\"msg\":\"栏目不存在\"}"); // as the server answers a block it does not have
        // Pausing and resuming with the network back starts a new load, which opens the dialog and
        // hides the no-network icon.
        start.pause().resume();
        assertTrue(shelf.loadingDialog.isShowing());
        assertEquals(View.GONE, shelf.noNetIcon.getVisibility());
        TestSupport.waitUntil(() -> !shelf.loadingDialog.isShowing());
        // The server's msg reaches the toast as the text of an IOException.
        assertEquals("java.io.IOException: 栏目不存在", ShadowToast.getTextOfLatestToast());

        // With RetrofitClient.instance cleared, the next resume loads again and this time seeds
        // the same four books startSeeded waits for.
        RetrofitClient.instance = null;
        start.pause().resume();
        TestSupport.waitUntil(() -> shelf.books.size() == 4 && shelf.books.get(0).getBookChapters() == null);
    }

    /** A stored book opens in the reader as collected; one no longer stored opens its detail. */
    @Test
    public void tapOpensReaderForStoredBookElseDetail() throws Exception {
        MainActivity main = startSeeded();
        GridView grid = main.shelfFragment.gridView;
        // Position 0 is 101, which is stored, so the tap opens ReadActivity with the collected
        // flag and the book parcelled.
        grid.performItemClick(cell(grid, 0), 0, 0);
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertTrue(read.getBooleanExtra("extra_is_collected", false));
        assertEquals("101", ((CollBookBean) read.getParcelableExtra("extra_coll_book")).getId());

        // 104 stays in the shelf list but is gone from the database, so tapping it opens
        // BookDetailActivity with only its id.
        BookDataManager.getInstance().removeBook(main.shelfFragment.books.get(1));
        grid.performItemClick(cell(grid, 1), 1, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("104", detail.getStringExtra("bookId"));
    }

    /** Long press checks that book in edit mode; a tap checks another; confirm deletes both. */
    @Test
    public void longPressThenConfirmDeletesCheckedBooks() throws Exception {
        MainActivity main = startSeeded();
        final BookSelfFragment shelf = main.shelfFragment;
        final GridView grid = shelf.gridView;
        // A long press enters edit mode and checks only the pressed cell, position 1 (book 104).
        longPress(grid, 1);
        assertTrue(shelf.isEditMode());
        assertEquals(Arrays.asList(false, true, false, false), shelf.getCheckedStates());
        assertEquals(View.VISIBLE, shelf.deleteIcon.getVisibility());
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.layout_checked).getVisibility());
        // A checked cell shows ico_xuanzhong and an unchecked one shows ico_weixuan.
        assertEquals(R.drawable.ico_xuanzhong, drawableId(cell(grid, 1)));
        assertEquals(R.drawable.ico_weixuan, drawableId(cell(grid, 0)));
        // In edit mode a tap toggles the check instead of opening a book, so 107 at position 2 is
        // now checked too.
        grid.performItemClick(cell(grid, 2), 2, 0);

        shelf.deleteIcon.performClick();
        // The delete icon opens a confirmation dialog, and tv_confirm runs the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Deletion finishes asynchronously, so the success toast marks its end.
        TestSupport.waitUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("101", "109"), ids(shelf.books));
        // The grid's children update after the list, so this waits separately for two cells.
        TestSupport.waitUntil(() -> grid.getChildCount() == 2);
        assertEquals(Arrays.asList("101", "109"), ids(BookDataManager.getInstance().getAllBooks()));
        // Removing a book also removes its stored chapters.
        assertTrue(BookDataManager.getInstance().getBookChapters("104").isEmpty());
        assertFalse(shelf.isEditMode());
    }

    /** A removal that throws closes the dialog, leaves edit mode and says so. */
    @Test
    public void aFailedDeletionEndsEditModeAndSaysSo() throws Exception {
        BookSelfFragment shelf = startSeeded().shelfFragment;
        longPress(shelf.gridView, 0);
        shelf.deleteIcon.performClick();
        // Closing the database after the dialog opens but before confirming makes the removal
        // throw.
        BookDataManager.getInstance().daoSession.getDatabase().close();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        TestSupport.waitUntil(() -> !shelf.loadingDialog.isShowing());
        assertFalse(shelf.isEditMode());
        assertEquals("删除失败！", ShadowToast.getTextOfLatestToast());
    }

    /** Delete with nothing checked only asks for a choice; cancel leaves edit mode. */
    @Test
    public void deleteWithNoneCheckedThenCancel() throws Exception {
        BookSelfFragment shelf = startSeeded().shelfFragment;
        longPress(shelf.gridView, 0);
        // Tapping the only checked cell unchecks it, so delete finds nothing checked.
        shelf.gridView.performItemClick(cell(shelf.gridView, 0), 0, 0);
        shelf.deleteIcon.performClick();
        assertEquals("请选择删除的书籍", ShadowToast.getTextOfLatestToast());
        assertEquals(4, BookDataManager.getInstance().getAllBooks().size());

        // Cancel leaves edit mode and swaps the delete icon back for the search icon.
        shelf.cancelView.performClick();
        assertFalse(shelf.isEditMode());
        assertEquals(View.GONE, shelf.deleteIcon.getVisibility());
        assertEquals(View.VISIBLE, shelf.searchIcon.getVisibility());
        // The checked overlay hides only once the cell is rebound, so this waits for it.
        TestSupport.waitUntil(() -> cell(shelf.gridView, 0).findViewById(R.id.layout_checked).getVisibility() == View.GONE);
    }

    /** Starts MainActivity and waits for the seeded shelf and its update check, which reloads it from the database. */
    static MainActivity startSeeded() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final BookSelfFragment shelf = main.shelfFragment;
        // The seeded list's first book still carries its chapters; a null chapter list means the
        // shelf was reloaded from the database, and four children mean the grid has been laid out.
        TestSupport.waitUntil(() -> shelf.books.size() == 4 && shelf.books.get(0).getBookChapters() == null
                && shelf.gridView.getChildCount() == 4);
        return main;
    }

    static View cell(GridView grid, int position) {
        // Runs pending main-thread work so the grid's cells are bound; getChildAt counts from the
        // first visible position, so that is subtracted.
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    static void longPress(GridView grid, int position) {
        // Calls the grid's long click listener directly instead of simulating a touch gesture.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, position), position, 0);
    }

    static int drawableId(View cell) {
        // Reads, through the Robolectric shadow, the resource id the iv_checked drawable was
        // created from.
        return shadowOf(((ImageView) cell.findViewById(R.id.iv_checked)).getDrawable()).getCreatedFromResId();
    }

    static int position(BookSelfFragment shelf, String id) {
        // Returns -1 when no book on the shelf has that id.
        return ids(shelf.books).indexOf(id);
    }

    static List<String> ids(List<CollBookBean> books) {
        List<String> ids = new ArrayList<>();
        for (CollBookBean book : books) {
            ids.add(book.getId());
        }
        return ids;
    }
}
