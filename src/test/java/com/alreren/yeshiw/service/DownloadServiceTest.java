/*
 * Runs DownloadService against the test book server. It checks the tasks the service stores
 * through BookDataManager and the chapter text it writes to BookCache. Tasks are either posted as
 * the detail screen posts them, or stored before the service starts so that starting it picks them
 * up. waitForStored polls the stored task until it has a given status and last chapter. The
 * statuses used here are 1 for a stored unfinished task, 4 when a run ends with chapters left, 5
 * when all are cached and 0 for tasks handed to isDuplicate.
 */
package com.alreren.yeshiw.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;

import app.reader.core.data.BookDataManager;
import app.reader.core.utils.BookCache;

import com.alreren.yeshiw.TestSupport;
import com.alreren.yeshiw.model.bean.BookChapterBean;
import com.alreren.yeshiw.model.bean.CollBookBean;
import com.alreren.yeshiw.model.bean.DownloadTaskBean;
import com.alreren.yeshiw.ui.activity.BookDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private static final String[] XINGHE = {"第一章 山村少年", "第二章 断剑有灵", "第三章 初入道门",
            "第四章 青云宗招徒", "第五章 外门风波", "第六章 星落如雨"};

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /** As Android starts it. */
    private static ServiceController<DownloadService> start() {
        // create followed by startCommand(flags 0, start id 1) is the pair of calls Android makes
        // when the service is started.
        return Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
    }

    /** A book shelved as the detail screens do: with its chapters. */
    private static CollBookBean shelve(String bookId, String title, String... titles) {
        CollBookBean book = TestSupport.book(bookId, title, titles);
        BookDataManager.getInstance().saveCollBook(book);
        return book;
    }

    private static DownloadTaskBean task(String bookId, String name, int status, List<BookChapterBean> chapters) {
        DownloadTaskBean task = new DownloadTaskBean();
        task.setBookId(bookId);
        task.setTaskName(name);
        task.setStatus(status);
        task.setBookChapters(chapters);
        // lastChapter is the chapter count, for example 3 for a three-chapter list.
        task.setLastChapter(chapters.size());
        return task;
    }

    /**
     * Reloads all stored tasks and searches them by book id; null when none matches.
     */
    private static DownloadTaskBean stored(String bookId) {
        for (DownloadTaskBean task : BookDataManager.getInstance().loadTasks()) {
            if (task.getBookId().equals(bookId)) {
                return task;
            }
        }
        return null;
    }

    private static void waitForStored(String bookId, int status, int lastChapter) throws Exception {
        // Each check calls stored again, so every comparison reads the current stored task.
        TestSupport.waitUntil(() -> stored(bookId) != null && stored(bookId).getStatus() == status
                && stored(bookId).getLastChapter() == lastChapter);
    }

    /** Two books' "缓存全本" back to back: the second task starts once the first ends. */
    @Test
    public void twoTasksPostedBackToBackBothFinish() throws Exception {
        // The service is running before anything is posted.
        start();
        BookDetailActivity.postDownloadTask(shelve("112", "同桌的你", "第一章 新同桌", "第二章 约定", "第三章 进步"));
        BookDetailActivity.postDownloadTask(shelve("104", "江城往事", "第一章 码头", "第二章 分别", "第三章 重逢"));

        waitForStored("112", 5, 3);
        waitForStored("104", 5, 3);
        assertTrue(BookCache.isCached("104", "第三章 重逢"));
    }

    /** Offline the stored task ends with status 4; the next start resumes it, skipping cached chapters. */
    @Test
    public void unfinishedTaskEndsOfflineAndResumesOnStart() throws Exception {
        CollBookBean book = shelve("104", "江城往事", "第一章 码头", "第二章 分别", "第三章 重逢");
        // A status-1 task is stored before the service exists, so only the service's start can
        // find it.
        BookDataManager.getInstance().updateTask(task("104", "江城往事", 1, book.getBookChapters()));
        BookCache.saveChapter("104", "第一章 码头", "已缓存");
        // Network goes offline. The previous network info is kept and restored before the second
        // start.
        NetworkInfo online = TestSupport.network(null);

        ServiceController<DownloadService> first = start();
        waitForStored("104", 4, 3);
        // The offline run fetched nothing: chapter 2 has no text, yet the task still records 3.
        assertFalse(BookCache.isCached("104", "第二章 分别"));
        // Destroying the first service means the next start creates a new instance that reads the
        // stored task again.
        first.destroy();

        TestSupport.network(online);
        start();
        waitForStored("104", 5, 3);
        assertTrue(BookCache.isCached("104", "第三章 重逢"));
        // The text saved before the run is unchanged, so the cached chapter was skipped and not
        // fetched again.
        assertEquals("已缓存", BookCache.getChapter("104", "第一章 码头"));
    }

    /** A finished book with new chapters downloads only those; the same last chapter is a duplicate. */
    @Test
    public void finishedBookDownloadsOnlyNewChapters() throws Exception {
        CollBookBean book = shelve("101", "星河剑主", XINGHE);
        // The stored finished task covers chapters 1 to 4 of 6. Copying the subList into a new
        // list keeps it apart from the book's own list.
        BookDataManager.getInstance().updateTask(task("101", "星河剑主", 5, new ArrayList<>(book.getBookChapters().subList(0, 4))));
        DownloadService service = start().get();
        BookDetailActivity.postDownloadTask(book);

        // Chapters 5 and 6 are downloaded, and lastChapter moves from 4 to 6.
        waitForStored("101", 5, 6);
        assertTrue(BookCache.isCached("101", XINGHE[4]));
        assertTrue(BookCache.isCached("101", XINGHE[5]));
        // Chapter 1 was never cached; it counted as done because the finished task already covered
        // it.
        assertFalse(BookCache.isCached("101", XINGHE[0]));
        // The task now records all six chapters, so a new task with the same six is a duplicate.
        assertTrue(service.isDuplicate(task("101", "星河剑主", 0, TestSupport.book("101", "星河剑主", XINGHE).getBookChapters())));
    }

    /** A finished book now shorter is kept whole; a list from a later chapter is trimmed by position. */
    @Test
    public void finishedBookTrimsByPositionInList() {
        CollBookBean book = shelve("101", "星河剑主", XINGHE);
        BookDataManager.getInstance().updateTask(task("101", "星河剑主", 5, book.getBookChapters()));
        DownloadService service = start().get();
        // Five chapters against a stored six: the task is not a duplicate, and its list stays at
        // five.
        DownloadTaskBean shorter = task("101", "星河剑主", 0, book.getBookChapters().subList(0, 5));
        assertFalse(service.isDuplicate(shorter));
        assertEquals(5, shorter.getBookChapters().size());

        // Four chapters ending at chapter 8 stand for chapters 5 to 8. Chapters 7 and 8 are past
        // the stored 6, so list positions 2 and 3 are kept: XINGHE[2] and XINGHE[3].
        DownloadTaskBean later = task("101", "星河剑主", 0, book.getBookChapters().subList(0, 4));
        later.setLastChapter(8);
        assertFalse(service.isDuplicate(later));
        assertEquals(2, later.getBookChapters().size());
        assertEquals(XINGHE[2], later.getBookChapters().get(0).getTitle());
    }

    /** A chapter the server does not know leaves the task unfinished, not complete. */
    @Test
    public void unknownChapterLeavesTaskUnfinished() throws Exception {
        start();
        // The book's fourth chapter is not known to the server.
        BookDetailActivity.postDownloadTask(shelve("104", "江城往事", "第一章 码头", "第二章 分别", "第三章 重逢", "第四章 未写"));

        TestSupport.waitUntil(() -> stored("104") != null);
        // Status 4, unfinished, although the first three chapters are cached.
        assertEquals(4, stored("104").getStatus());
        assertTrue(BookCache.isCached("104", "第三章 重逢"));
    }
}
