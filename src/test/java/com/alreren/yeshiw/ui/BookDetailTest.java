/*
 * Drives the two book detail activities under Robolectric, using the network answers and database
 * that TestSupport provides. The tests check the fields shown, the grid of other books, adding to
 * the shelf, the round trips through the catalogue and the reader, and the cache-all download.
 * Every test starts from TestSupport.freshApp, so shelf contents, toasts and server answers do not
 * carry over between tests. Most tests open the screen through open, which waits for the
 * asynchronous detail load. Results of started activities are fed back by hand with receiveResult,
 * because Robolectric only records those starts and does not run the started activity.
 */
package com.alreren.yeshiw.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alreren.yeshiw.R;
import com.alreren.yeshiw.TestSupport;
import com.alreren.yeshiw.model.bean.BookChapterBean;
import com.alreren.yeshiw.model.bean.CollBookBean;
import com.alreren.yeshiw.model.bean.DownloadTaskBean;
import com.alreren.yeshiw.service.DownloadService;
import com.alreren.yeshiw.ui.activity.BookDetailActivity;
import com.alreren.yeshiw.ui.activity.BookDetailActivity2;
import com.alreren.yeshiw.ui.activity.ChapterActivity;
import com.alreren.yeshiw.ui.activity.ReadActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.reader.core.data.BookDataManager;
import app.reader.core.utils.BookCache;

/** The two book detail screens, and "cache all" through DownloadService. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

    @Before
    public void setUp() {
        // Runs before every test so each test starts from the state freshApp sets up, not from
        // what an earlier test left behind.
        TestSupport.freshApp();
    }

    /**
     * Builds the activity with the bookId extra and runs it through setup. The grid of other books
     * fills only after the network answer arrives, so a non-zero count is the sign that the detail
     * load has finished. A book whose answer has no other books would never satisfy this wait, so
     * such tests build the activity directly.
     */
    static <T extends Activity> T open(Class<T> type, String bookId) throws Exception {
        T activity = Robolectric.buildActivity(type, new Intent().putExtra("bookId", bookId)).setup().get();
        GridView others = activity.findViewById(R.id.gv_other);
        TestSupport.waitUntil(() -> others.getCount() > 0);
        return activity;
    }

    /**
     * Reads the text of the view with that id as a String; the cast fails if the id names
     * something other than a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheBookAndOthersByItsAuthorAndAddsItToTheShelf() throws Exception {
        BookDetailActivity detail = open(BookDetailActivity.class, "101");
        assertEquals("星河剑主", text(detail, R.id.tv_book));
        assertEquals("云中鹤", text(detail, R.id.tv_author));
        assertEquals("少年陆青川在山村拾得一柄断剑，从此踏上问剑星河之路。", text(detail, R.id.tv_intro));
        assertEquals("第六章 星落如雨", text(detail, R.id.tv_last_chapter_name));
        GridView others = detail.findViewById(R.id.gv_other);
        // Two other books by the same author are expected. Their views come from the adapter's
        // getView, so their names can be read without waiting for the grid to lay out.
        assertEquals(2, others.getCount());
        TextView first = others.getAdapter().getView(0, null, others).findViewById(R.id.tv_name);
        TextView second = others.getAdapter().getView(1, null, others).findViewById(R.id.tv_name);
        assertEquals("万古灵尊 都市夜行人", first.getText() + " " + second.getText());
        assertEquals("加入书架", text(detail, R.id.tv_add_bookshelf));

        // The first click stores the book with its six chapters. The success toast arrives
        // asynchronously, which is why the test waits for it before checking the label and the
        // database.
        detail.findViewById(R.id.tv_add_bookshelf).performClick();
        TestSupport.waitUntil(() -> "加入书架成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已在书架", text(detail, R.id.tv_add_bookshelf));
        assertEquals("星河剑主", BookDataManager.getInstance().getCollBook("101").getTitle());
        List<BookChapterBean> chapters = BookDataManager.getInstance().getBookChapters("101");
        assertEquals(6, chapters.size());
        // Stored chapter ids take the form bookId_index, here "101_1".
        assertEquals("101_1", chapters.get(0).getId());
        assertEquals("第六章 星落如雨", chapters.get(5).getTitle());
        // A second click on a book already on the shelf only shows a toast and does not store the
        // book again.
        detail.findViewById(R.id.tv_add_bookshelf).performClick();
        assertEquals("该书籍已加入书架", ShadowToast.getTextOfLatestToast());

        // Tapping position 1 opens that other book, id 103, in BookDetailActivity2 rather than
        // BookDetailActivity.
        others.performItemClick(null, 1, 0);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookDetailActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("103", next.getStringExtra("bookId"));
    }

    @Test
    public void shareAsksForStorageAccessOnly() {
        // Built without open because this test never waits for the grid. assertArrayEquals also
        // compares order, so the share click must request exactly these two storage permissions in
        // this order.
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, new Intent().putExtra("bookId", "105")).setup().get();
        detail.findViewById(R.id.iv_share).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(detail).getLastRequestedPermission().requestedPermissions);
    }

    /** Book 10's chapter 61 and book 106's chapter 1 both ran together as "1061". */
    @Test
    public void booksWhoseIdsAndChapterIdsRunTogetherKeepTheirOwnChapters() throws Exception {
        // Book 106 is shelved first and book 10 second, in the same database. If the ids collided,
        // book 10's chapters would overwrite book 106's, and that would show in 106's count of 3
        // or in 10's first title.
        for (String id : new String[]{"106", "10"}) {
            BookDetailActivity2 detail = open(BookDetailActivity2.class, id);
            detail.findViewById(R.id.tv_add_bookshelf).performClick();
            // Shelving is asynchronous, so the test waits for the label to change before it opens
            // the next book.
            TestSupport.waitUntil(() -> "已在书架".equals(text(detail, R.id.tv_add_bookshelf)));
        }
        assertEquals(3, BookDataManager.getInstance().getBookChapters("106").size());
        assertEquals("第一章 守门人", BookDataManager.getInstance().getBookChapters("10").get(0).getTitle());
    }

    @Test
    public void aDetailAnsweredWithNullDataShowsTheErrorView() throws Exception {
        // The server answers with code 1 and null data. The detail screen must survive this
        // answer.
        TestSupport.serverAnswers(200, "{\"code\":1,\"data\":null}");
        BookDetailActivity2 detail = Robolectric.buildActivity(BookDetailActivity2.class, new Intent().putExtra("bookId", "102")).setup().get();
        ViewGroup layout = detail.findViewById(R.id.refreshLayout);
        // Child 3 of the refresh layout is the view expected to become visible, so this check
        // depends on the child order in the layout.
        TestSupport.waitUntil(() -> layout.getChildAt(3).getVisibility() == View.VISIBLE);
    }

    @Test
    public void catalogueChoiceOpensTheReaderThereAndTheReaderSetsTheShelfLabel() throws Exception {
        BookDetailActivity2 detail = open(BookDetailActivity2.class, "102");
        assertEquals("万古灵尊", text(detail, R.id.tv_book));

        detail.findViewById(R.id.layout_catalog).performClick();
        // The catalogue is started for a result with request code 200, and the book travels as a
        // Parcelable under "mCollBookBean".
        IntentForResult catalogue = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ChapterActivity.class.getName(), catalogue.intent.getComponent().getClassName());
        assertEquals(200, catalogue.requestCode);
        assertEquals("102", catalogue.intent.<CollBookBean>getParcelableExtra("mCollBookBean").getId());
        // Returning position 2 from the catalogue must start the reader at that chapter with
        // request code 100. The reader is marked as not collected, because the book is not on the
        // shelf yet.
        shadowOf(detail).receiveResult(catalogue.intent, Activity.RESULT_OK, new Intent().putExtra("position", 2));
        IntentForResult reader = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ReadActivity.class.getName(), reader.intent.getComponent().getClassName());
        assertEquals(100, reader.requestCode);
        assertEquals(2, reader.intent.getIntExtra("position", -1));
        assertEquals("万古灵尊", reader.intent.<CollBookBean>getParcelableExtra("extra_coll_book").getTitle());
        assertFalse(reader.intent.getBooleanExtra("extra_is_collected", true));

        // The reader's result carries isCollected, and the detail screen sets its shelf label from
        // that value alone.
        shadowOf(detail).receiveResult(reader.intent, Activity.RESULT_OK, new Intent().putExtra("isCollected", true));
        assertEquals("已在书架", text(detail, R.id.tv_add_bookshelf));

        // The read button passes the current collected state, which is now true. A later false
        // result turns the label back.
        detail.findViewById(R.id.tv_read).performClick();
        reader = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ReadActivity.class.getName(), reader.intent.getComponent().getClassName());
        assertEquals(100, reader.requestCode);
        assertTrue(reader.intent.getBooleanExtra("extra_is_collected", false));
        shadowOf(detail).receiveResult(reader.intent, Activity.RESULT_OK, new Intent().putExtra("isCollected", false));
        assertEquals("加入书架", text(detail, R.id.tv_add_bookshelf));
    }

    @Test
    public void offlineAddingToTheShelfEndsItsLoadingDialog() throws Exception {
        // The screen is opened while online, and the network is switched off only before the
        // click.
        BookDetailActivity2 detail = open(BookDetailActivity2.class, "106");
        TestSupport.network(null);
        detail.findViewById(R.id.tv_add_bookshelf).performClick();
        // The loading dialog is up as soon as the click returns. It must close once the offline
        // request fails, and the label stays unchanged.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("加入书架", text(detail, R.id.tv_add_bookshelf));
    }

    @Test
    public void cacheAllShelvesTheBookSilentlyAndDownloadsEveryChapter() throws Exception {
        // Creates the download service and delivers one start command (flags 0, startId 1), so a
        // running service is there for cache all.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        BookDetailActivity2 detail = open(BookDetailActivity2.class, "103");

        detail.findViewById(R.id.tv_cache_all).performClick();
        // Waits until there is exactly one download task and its status is 5. After that, every
        // chapter is expected in the cache.
        TestSupport.waitUntil(() -> {
            List<DownloadTaskBean> tasks = BookDataManager.getInstance().loadTasks();
            return tasks.size() == 1 && tasks.get(0).getStatus() == 5;
        });
        // No toast at all is expected: shelving through cache all is silent, unlike the add
        // button.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("已在书架", text(detail, R.id.tv_add_bookshelf));
        List<BookChapterBean> chapters = BookDataManager.getInstance().getBookChapters("103");
        assertEquals(4, chapters.size());
        for (BookChapterBean chapter : chapters) {
            assertTrue(chapter.getTitle(), BookCache.isCached("103", chapter.getTitle()));
        }
        // The cached chapter text is stored without "<p>" markup.
        assertFalse(BookCache.getChapter("103", chapters.get(0).getTitle()).contains("<p>"));
        assertEquals("103", BookDataManager.getInstance().loadTasks().get(0).getBookId());
    }

    /** The reader shelves its own copy of the book; cache all then downloads the stored chapters. */
    @Test
    public void cacheAllAfterTheReaderShelvedTheBookDownloadsEveryChapter() throws Exception {
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        BookDetailActivity detail = open(BookDetailActivity.class, "105");
        // Read on a book that is not shelved, then run a real ReadActivity from the recorded
        // intent after a parcel round trip, starting at chapter 0.
        detail.findViewById(R.id.tv_read).performClick();
        IntentForResult read = shadowOf(detail).getNextStartedActivityForResult();
        ReadActivity reader = ReadActivityTest.open(TestSupport.parcelled(read.intent), 0).get();
        // Backing out of the reader brings up a dialog. Its positive button is pressed, and the
        // reader then finishes with a result.
        reader.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(reader::isFinishing);
        // Forwards the reader's actual result code and intent to the detail screen, since
        // Robolectric does not link the two activities.
        shadowOf(detail).receiveResult(read.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        assertEquals("已在书架", text(detail, R.id.tv_add_bookshelf));

        // Cache all now finds the book already shelved by the reader, and it must still download
        // all four stored chapters.
        detail.findViewById(R.id.tv_cache_all).performClick();
        TestSupport.waitUntil(() -> {
            List<DownloadTaskBean> tasks = BookDataManager.getInstance().loadTasks();
            return tasks.size() == 1 && tasks.get(0).getStatus() == 5;
        });
        List<BookChapterBean> chapters = BookDataManager.getInstance().getBookChapters("105");
        assertEquals(4, chapters.size());
        for (BookChapterBean chapter : chapters) {
            assertTrue(chapter.getTitle(), BookCache.isCached("105", chapter.getTitle()));
        }
    }
}
