/*
 * Tests the chapter catalogue. It lists a book's chapters from the database when the book is
 * stored and from the server otherwise, can reverse its order, and finishes with the tapped
 * chapter's position counted in the original order. Each test hands over the book through open in
 * the "mCollBookBean" extra.
 */
package com.alreren.yeshiw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alreren.yeshiw.R;
import com.alreren.yeshiw.TestSupport;
import com.alreren.yeshiw.model.bean.BookChapterBean;
import com.alreren.yeshiw.model.bean.CollBookBean;
import com.alreren.yeshiw.ui.activity.ChapterActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.reader.core.data.BookDataManager;

/** The chapter catalogue, from the shelf or the server, reversed, and the chosen position. */
@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    static ChapterActivity open(CollBookBean book) {
        // setup runs the activity through resume, so chapters from the database are listed at
        // once, while server chapters need a wait.
        return Robolectric.buildActivity(ChapterActivity.class, new Intent().putExtra("mCollBookBean", book)).setup().get();
    }

    static String title(ListView list, int row) {
        return ((BookChapterBean) list.getAdapter().getItem(row)).getTitle();
    }

    @Test
    public void shelfChaptersReverseAndTheTapReturnsTheOriginalPosition() {
        // A shelved book is built here with three chapters whose ids are "104" followed by 1, 2
        // and 3.
        CollBookBean book = new CollBookBean();
        book.setId("104");
        book.setFlag("1");
        List<BookChapterBean> chapters = new ArrayList<>();
        for (String title : new String[]{"甲", "乙", "丙"}) {
            BookChapterBean chapter = new BookChapterBean();
            chapter.setId("104" + (chapters.size() + 1));
            chapter.setTitle(title);
            chapters.add(chapter);
        }
        book.setBookChapters(chapters);
        // Saving stores the book with its chapters, so the catalogue reads them from the database
        // and lists them at once.
        BookDataManager.getInstance().saveCollBook(book);

        ChapterActivity catalogue = open(book);
        ListView list = catalogue.findViewById(R.id.listView);
        assertEquals(3, list.getCount());
        assertEquals("甲", title(list, 0));

        // The sort button reverses the list, putting the last chapter at row 0.
        catalogue.findViewById(R.id.iv_sort).performClick();
        assertEquals("丙", title(list, 0));
        assertEquals("甲", title(list, 2));
        // Row 0 of the reversed three is the third chapter, so the result must carry its original
        // index, 2.
        list.performItemClick(null, 0, 0);
        assertTrue(catalogue.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(catalogue).getResultCode());
        assertEquals(2, shadowOf(catalogue).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void chaptersOfABookNotOnTheShelfComeFromTheServer() throws Exception {
        CollBookBean book = new CollBookBean();
        // Book 101 is not saved, so its six chapters must come from the server.
        book.setId("101");
        book.setFlag("1");
        ChapterActivity catalogue = open(book);
        ListView list = catalogue.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getCount() == 6);
        assertEquals("第二章 断剑有灵", title(list, 1));

        list.performItemClick(null, 1, 1);
        // Without sorting, row 1 returns position 1 unchanged.
        assertEquals(1, shadowOf(catalogue).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void offlineTheLoadingDialogGoesOnceTheRequestFails() throws Exception {
        // The network is switched off before opening, so the chapter request fails.
        TestSupport.network(null);
        CollBookBean book = new CollBookBean();
        book.setId("106");
        book.setFlag("1");
        open(book);
        // The loading dialog must close once the request fails, and the no-network toast follows.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
    }
}
