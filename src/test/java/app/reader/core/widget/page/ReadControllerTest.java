/*
 * Drives a ReadController through a PageView laid out at 480 by 800, with listeners that record
 * into fields. They keep the selected chapter, the page index, the last load request and a string
 * of tap letters. setUp clears the BookDataManager singleton and builds a four-chapter book, with
 * chapter ids b10 to b13 and flags f0 to f3. Chapter text is present only where a test saves it
 * under the chapter's title.
 */
package app.reader.core.widget.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.alreren.yeshiw.model.bean.BookChapterBean;
import com.alreren.yeshiw.model.bean.CollBookBean;
import com.alreren.yeshiw.widgets.page.PageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.reader.core.data.BookDataManager;

/** Paging, loading and progress of the reader, through PageView and its controller as ReadActivity joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadControllerTest {
    static final String BOOK = "b1";

    CollBookBean book;
    ReadController controller;
    List<ChapterItem> loadRequest;
    /**
     * Both stay -1 until a ReadListener callback sets them.
     */
    int selected = -1, page = -1;
    /**
     * Letters are added per tap: C centre, B back, F forward, X cancel.
     */
    String touched = "";

    @Before
    public void setUp() {
        BookDataManager.instance = null;
        book = new CollBookBean();
        book.setId(BOOK);
        List<BookChapterBean> chapters = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            BookChapterBean chapter = new BookChapterBean();
            chapter.setId(BOOK + i);
            chapter.setTitle("第" + (i + 1) + "章 风起");
            chapter.setFlag("f" + i);
            chapter.setBookId(BOOK);
            chapters.add(chapter);
        }
        book.setBookChapters(chapters);
        controller = newController();
    }

    ReadController newController() {
        // The controller is created before layout, so onSizeChanged hands it the 480 by 800 size.
        PageView pageView = new PageView(RuntimeEnvironment.getApplication(), null);
        ReadController rc = pageView.createReadController(book);
        rc.setReadListener(new ReadController.ReadListener() {
            public void onChaptersLoaded(List<ChapterItem> items) { }
            public void onChapterSelected(int position) { selected = position; }
            public void onPageIndexChanged(int pageIndex) { page = pageIndex; }
            public void onPageScrolled(int pageIndex) { }
            public void onLoadContent(List<ChapterItem> items) { loadRequest = items; }
        });
        pageView.setTouchListener(new PageView.TouchListener() {
            public boolean onTouch() { return true; }
            public void onCenterClick() { touched += "C"; }
            public void onTurnBack() { touched += "B"; }
            public void onTurnForward() { touched += "F"; }
            public void cancel() { touched += "X"; }
        });
        pageView.layout(0, 0, 480, 800);
        return rc;
    }

    /**
     * Twenty paragraphs, each with a leading space, a numbered label and four copies of one
     * sentence, separated by blank lines. That is long enough to fill several pages.
     */
    static String text(int chapter) {
        StringBuilder text = new StringBuilder();
        for (int p = 0; p < 20; p++) {
            text.append(" 第").append(chapter).append("章第").append(p).append("段：");
            for (int k = 0; k < 4; k++) {
                text.append("天地玄黄，宇宙洪荒。日月盈昃，辰宿列张。");
            }
            text.append("\n\n");
        }
        return text.toString();
    }

    void cache(int chapter) {
        BookDataManager.getInstance().saveChapter(BOOK, book.getBookChapters().get(chapter).getTitle(), text(chapter));
    }

    void tap(float x) {
        // Down and up at the same point, 10 ms apart, is within the touch slop, so PageView sees a
        // tap. y=400 is mid-height and plays no part in the thirds.
        controller.pageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 400, 0));
        controller.pageView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 400, 0));
    }

    @Test
    public void chapterTextSplitsIntoPagesThatHoldAllOfIt() {
        cache(0);
        controller.refreshChapters();

        // Load state is 0 after cached text is paged, 1 once text was requested (595) and 2 after
        // showLoadError (610).
        assertEquals(0, controller.getLoadState());
        assertTrue(controller.pages.size() > 1);
        StringBuilder title = new StringBuilder();
        StringBuilder body = new StringBuilder();
        // A line may be at most the view width minus the padding on both sides.
        float width = 480 - 2 * controller.padding;
        for (int p = 0; p < controller.pages.size(); p++) {
            List<String> lines = controller.pages.get(p);
            for (int i = 0; i < lines.size(); i++) {
                // The first titleLines lines of page 0 are the title, so they are measured with
                // titlePaint.
                boolean isTitle = p == 0 && i < controller.titleLines;
                assertTrue((isTitle ? controller.titlePaint : controller.textPaint).measureText(lines.get(i)) <= width);
                (isTitle ? title : body).append(lines.get(i));
            }
        }
        // The expected body is each non-blank paragraph, trimmed and led by two ideographic spaces
        // (U+3000). The joined page lines must equal it exactly, so no text is lost or added.
        StringBuilder expected = new StringBuilder();
        for (String paragraph : text(0).split("\n")) {
            if (!paragraph.trim().isEmpty()) {
                expected.append("\u3000\u3000").append(paragraph.trim());
            }
        }
        assertEquals("第1章 风起", title.toString());
        assertEquals(expected.toString(), body.toString());
    }

    @Test
    public void pagesTurnAcrossChaptersAndStopAtTheBookEnds() {
        for (int i = 0; i < 4; i++) {
            cache(i);
        }
        controller.refreshChapters();
        // On the first page of chapter 0 there is nothing to go back to. tap(50) therefore gives X
        // and the centre tap at 240 gives C.
        assertFalse(controller.prevPage());
        tap(50);
        tap(240);
        assertEquals("XC", touched);

        int pages = controller.pages.size();
        // That many forward taps go one past chapter 0's last page, onto page 0 of chapter 1.
        for (int i = 0; i < pages; i++) {
            tap(430);
        }
        assertEquals(1, selected);
        assertEquals(0, page);
        // One step back from chapter 1's first page returns to chapter 0's last page, index pages
        // - 1.
        assertTrue(controller.prevPage());
        assertEquals(0, controller.getCurrentPosition());
        assertEquals(pages - 1, page);

        controller.jumpToChapter(3);
        // Turns until the end of the book; every page turned to stays in chapter 3.
        while (controller.nextPage()) {
            assertEquals(3, controller.getCurrentPosition());
        }
        assertEquals(controller.pages.size() - 1, page);
        touched = "";
        // On the book's last page, nextPage fails, so the forward tap gives X.
        tap(430);
        assertEquals("X", touched);
    }

    @Test
    public void uncachedChapterLoadsAndIsPagedOnceItsTextIsSaved() {
        // Only chapter 2 has text; the chapter opened at the start, chapter 0, has none.
        cache(2);
        controller.refreshChapters();

        assertEquals(1, controller.getLoadState());
        // The request covers chapters 0 and 1. Its url is the chapter id (b10) and its chapter id
        // is the flag (f0).
        assertEquals(2, loadRequest.size());
        assertEquals("b10", loadRequest.get(0).getUrl());
        assertEquals("f0", loadRequest.get(0).getChapterId());
        assertEquals("第2章 风起", loadRequest.get(1).getTitle());
        assertTrue(controller.pages.isEmpty());

        cache(0);
        // The text saved just now is read again and paged, and the page listener reports page 0.
        controller.refreshPage();
        assertEquals(0, controller.getLoadState());
        assertTrue(controller.pages.size() > 1);
        assertEquals(0, page);

        controller.jumpToChapter(1);
        // Chapter 1 has no saved text, and showLoadError sets state 2.
        controller.showLoadError();
        assertEquals(2, controller.getLoadState());
    }
}
