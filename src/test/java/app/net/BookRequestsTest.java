/*
 * Checks BookRequests against the test book server that TestSupport.freshApp starts.
 * loadCategoryName answers through a callback: later when it has to ask the server, at once when
 * the category is already in the database.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.reader.core.data.BookDataManager;

import com.alreren.yeshiw.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookRequestsTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /** Not in the database: asks the server and saves every category; offline it answers "". */
    @Test
    public void categoryNameFromServerSavesCategories() throws Exception {
        final String[] name = new String[1];
        BookRequests.loadCategoryName("5", r -> name[0] = r);
        // Still null right after the call, which shows the server answer comes later and not
        // inside the call.
        assertNull(name[0]);
        TestSupport.waitUntil(() -> name[0] != null);
        assertEquals("古言", name[0]);
        // Category "1" is stored although only "5" was asked for, so the whole server list was
        // saved.
        assertEquals("玄幻", BookDataManager.getInstance().getCategory("1").getName());

        // No active network from here on. Category "99" is not in the database, so the request
        // cannot be answered from there either.
        TestSupport.network(null);
        name[0] = null;
        BookRequests.loadCategoryName("99", r -> name[0] = r);
        TestSupport.waitUntil(() -> name[0] != null);
        assertEquals("", name[0]);
    }

    /** loadAllCategories fills the database, from which loadCategoryName then answers at once. */
    @Test
    public void allCategoriesSavedThenNameFromDatabase() throws Exception {
        BookRequests.loadAllCategories();
        TestSupport.waitUntil(() -> BookDataManager.getInstance().getCategory("6") != null);
        final String[] name = new String[1];
        BookRequests.loadCategoryName("6", r -> name[0] = r);
        // There is no wait here, so the answer must arrive during the call, from the database.
        assertEquals("校园", name[0]);
    }
}
