/*
 * Checks BookDataManager's storage rules. Saving a book whose chapter list is empty updates its
 * fields but leaves its stored chapters in place. Removing a book deletes its chapters, cached
 * text and reading record and leaves every other book untouched.
 */
package app.reader.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alreren.yeshiw.TestSupport;
import com.alreren.yeshiw.model.bean.BookRecordBean;
import com.alreren.yeshiw.model.bean.CollBookBean;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookDataManagerTest {

    private BookDataManager data;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        // freshApp cleared the singleton, so each test gets a new manager.
        data = BookDataManager.getInstance();
    }

    @Test
    public void bookSavedWithoutChaptersKeepsTheStoredOnes() {
        data.saveCollBook(TestSupport.book("101", "星河剑主", "第一章 山村少年", "第二章 断剑有灵", "第三章 初入道门"));
        // TestSupport.book never sets a book id on its chapters. Reading "101" from the second
        // stored chapter shows that saving fills it in from the book.
        assertEquals("101", data.getBookChapters("101").get(1).getBookId());

        // the shelf's update saves the server's book, which has no chapters: the stored ones stay
        CollBookBean updated = new CollBookBean();
        updated.setId("101");
        updated.setTitle("星河剑主");
        updated.setIsUpdate(true);
        data.saveCollBook(updated);
        // The changed flag shows the existing row was updated, while the next line shows its three
        // chapters survived.
        assertTrue(data.getCollBook("101").getIsUpdate());
        assertEquals(3, data.getBookChapters("101").size());
    }

    @Test
    public void removeBookRemovesChaptersTextAndRecord() {
        data.saveBooks(Arrays.asList(TestSupport.book("101", "星河剑主", "第一章 山村少年"),
                TestSupport.book("104", "江城往事", "第一章 码头")));
        data.saveChapter("101", "第一章 山村少年", "少年");
        data.saveChapter("104", "第一章 码头", "码头");
        BookRecordBean record = new BookRecordBean();
        record.setBookId("101");
        record.setChapter(0);
        data.saveBookRecord(record);

        // The bean passed in is the one read back from storage, not the one that was built.
        data.removeBook(data.getCollBook("101"));
        assertNull(data.getChapterContent("101", "第一章 山村少年"));
        assertNull(data.getBookRecord("101"));
        // the other book keeps everything
        assertEquals(1, data.getAllBooks().size());
        assertEquals(1, data.getBookChapters("104").size());
        assertNotNull(data.getChapterContent("104", "第一章 码头"));
    }
}
