package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import app.reader.core.data.BookDataManager;

import com.alreren.yeshiw.TestSupport;

import io.reactivex.disposables.Disposable;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookRequestsTest {

    private static final String KEY = "+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=";

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /** Makes the request with an ApiObserver as the screens do and returns the body's "data". */
    private static Object data(Consumer<ApiObserver> request) throws Exception {
        final String[] reply = new String[1];
        request.accept(new ApiObserver(new ObserverCallback() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onSuccess(String response) {
                reply[0] = response;
            }

            @Override
            public void onFailure(String errorMsg) {
                reply[0] = "{\"failure\":\"" + errorMsg + "\"}";
            }
        }));
        TestSupport.waitUntil(() -> reply[0] != null);
        return new JSONObject(reply[0]).get("data");
    }

    @Test
    public void requestsAnswerWithServerData() throws Exception {
        JSONArray found = (JSONArray) data(o -> BookRequests.searchBooks(KEY, "的", 2, 1, o));
        assertEquals(1, found.length());
        assertEquals("112", found.getJSONObject(0).getString("id"));

        JSONArray list = ((JSONObject) data(o -> BookRequests.loadClassifyList(KEY, "1", 0, 2, 1, 10, o))).getJSONArray("list");
        assertEquals(2, list.length());
        assertEquals("102", list.getJSONObject(1).getString("id"));

        JSONObject article = (JSONObject) data(o -> BookRequests.loadArticle(KEY, "101", o));
        assertEquals("星河剑主", article.getString("title"));

        JSONArray chapters = (JSONArray) data(o -> BookRequests.loadChapterList(KEY, "101", "1", o));
        assertEquals(6, chapters.length());
        assertEquals("第一章 山村少年", chapters.getJSONObject(0).getString("title"));

        JSONArray categories = (JSONArray) data(o -> BookRequests.loadCategoryList(KEY, 36, o));
        assertEquals(3, categories.length());
        assertEquals("言情", categories.getJSONObject(0).getString("name"));
    }

    /** Not in the database: asks the server and saves every category; offline it answers "". */
    @Test
    public void categoryNameFromServerSavesCategories() throws Exception {
        final String[] name = new String[1];
        BookRequests.loadCategoryName("5", r -> name[0] = r);
        assertNull(name[0]);
        TestSupport.waitUntil(() -> name[0] != null);
        assertEquals("古言", name[0]);
        assertEquals("玄幻", BookDataManager.getInstance().getCategory("1").getName());

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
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
        assertEquals("校园", name[0]);
    }
}
