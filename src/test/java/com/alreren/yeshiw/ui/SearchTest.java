/*
 * Robolectric tests of the search screen and its results: hot keywords loaded into a grid,
 * searches that open SearchResultActivity, paging and retry of results, and category names in
 * result rows taken from stored categories or looked up. setUp starts a fresh app and a
 * SearchActivity and waits for eight hot keyword cells, so every test begins with that first
 * request already answered. Two tests follow RetrofitClient's base URL, which must be back on the
 * book server's host once the hot keyword request has finished, whether it failed or succeeded.
 */
package com.alreren.yeshiw.ui;

import static com.alreren.yeshiw.ui.UiSupport.drag;
import static com.alreren.yeshiw.ui.UiSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.net.RetrofitClient;
import app.reader.core.data.BookDataManager;
import app.ui.adapter.SearchResultAdapter;
import com.alreren.yeshiw.R;
import com.alreren.yeshiw.TestSupport;
import com.alreren.yeshiw.model.bean.BookBean;
import com.alreren.yeshiw.model.bean.CategoryBean;
import com.alreren.yeshiw.ui.activity.SearchActivity;
import com.alreren.yeshiw.ui.activity.SearchResultActivity;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Semaphore;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private SearchActivity search;
    /**
     * The hot keyword grid of the SearchActivity started in setUp.
     */
    private GridView hot;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        hot = search.findViewById(R.id.gridView);
        // setUp returns only once all eight keywords are laid out.
        TestSupport.waitUntil(() -> hot.getChildCount() == 8);
    }

    @Test
    public void aHotKeywordOpensPagedResultsWithCategoryNames() throws Exception {
        assertEquals(Arrays.asList("星河", "云中鹤", "都市", "青锋", "苏小暖", "长安", "夏天", "同桌"), texts(hot, R.id.tv_name));
        // Category 1 is stored under another name than the server's; category 2 is not stored.
        CategoryBean stored = new CategoryBean();
        stored.setId("1");
        stored.setName("仙侠");
        // Stores category 1 as 仙侠, which then replaces the server's name in the result rows.
        BookDataManager.getInstance().saveCategories(Collections.singletonList(stored));

        // Tapping the second keyword, 云中鹤, starts the search and opens SearchResultActivity.
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        SearchResultActivity results = TestSupport.follow(search, SearchResultActivity.class);
        ListView list = results.findViewById(R.id.listView);
        // The third book's category, 都市, is not stored, so the wait lasts until its lookup answers
        // and the row is rebound.
        TestSupport.waitUntil(() -> list.getChildCount() == 3 && "都市".equals(texts(list, R.id.tv_category).get(2)));
        assertEquals(Arrays.asList("星河剑主", "万古灵尊", "都市夜行人"), texts(list, R.id.tv_book));
        assertEquals(Arrays.asList("仙侠", "仙侠", "都市"), texts(list, R.id.tv_category));

        // Three books, under one page of 10: page 2 brings none (and page 1 is not asked again).
        int[] replies = {0};
        // Counts adapter notifications, so the test knows when the page 2 answer has been applied.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                replies[0]++;
            }
        });
        // Dragging the refresh layout from y 300 to y 100 pulls upward, which asks for the next
        // page.
        drag(results.findViewById(R.id.refreshLayout), 300, 100);
        // One notification means page 2 answered; the count stays at 3 and the no-data icon stays
        // hidden because the first page's rows remain.
        TestSupport.waitUntil(() -> replies[0] == 1);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, results.findViewById(R.id.iv_no_data).getVisibility());
    }

    @Test
    public void aFailedPullOrLoadMoreIsRetriedOnceOnline() throws Exception {
        search.searchInput.setText("许知夏");
        search.searchButton.performClick();
        SearchResultActivity results = TestSupport.follow(search, SearchResultActivity.class);
        // Passes the results screen and its list to UiSupport's shared check for failed loads
        // retried once online.
        UiSupport.failedLoadsAreRetriedOnline(results, results.findViewById(R.id.listView), 11);
    }

    @Test
    public void emptyInputAsksForTextAndNoMatchShowsNoData() throws Exception {
        // Input that is only spaces counts as empty: a toast appears and no activity starts.
        search.searchInput.setText("  ");
        search.searchButton.performClick();
        assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // A keyword with no matches opens the results screen with an empty list and the no-data
        // icon.
        search.searchInput.setText("zzz");
        search.searchButton.performClick();
        SearchResultActivity results = TestSupport.follow(search, SearchResultActivity.class);
        TestSupport.waitUntil(() -> results.findViewById(R.id.iv_no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) results.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void aFailingHotKeywordSiteHandsTheClientBackToTheBookServer() throws Exception {
        // Every request now gets a 500, so the new SearchActivity's hot keyword request fails, and
        // the client must still end up on the book server's host.
        TestSupport.serverAnswers(500, "");
        Robolectric.buildActivity(SearchActivity.class).setup();
        TestSupport.waitUntil(() -> RetrofitClient.getInstance().retrofit.baseUrl().host().equals("app.reader-web.example"));
    }

    /** As on a device, the hot keywords' answer is handled on the main thread, which then hands the client back. */
    @Test
    public void theHotKeywordAnswerIsHandledOnTheMainThread() throws Exception {
        RetrofitClient client = RetrofitClient.getInstance();
        Semaphore shown = new Semaphore(0);
        // Each request blocks on the semaphore, so the hot keyword request is still pending when
        // activity setup returns.
        client.httpClientBuilder.addInterceptor(chain -> {
            shown.acquireUninterruptibly();
            return chain.proceed(chain.request());
        });
        GridView grid = Robolectric.buildActivity(SearchActivity.class).setup().get().findViewById(R.id.gridView);
        // Releases one permit after setup, letting the pending request go through.
        shown.release();
        long end = System.currentTimeMillis() + 10000;
        // Waits, up to ten seconds, until OkHttp has no running calls, meaning the response has
        // arrived.
        while (((OkHttpClient) client.retrofit.callFactory()).dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The response is in, but the grid is still empty because handling it waits for the main
        // looper.
        assertEquals(0, grid.getAdapter().getCount());
        // Once main-thread work runs, the eight keywords appear and the client points back at the
        // book server.
        TestSupport.waitUntil(() -> grid.getChildCount() == 8);
        assertEquals("app.reader-web.example", client.retrofit.baseUrl().host());
    }

    /** A row recycled for a book of a stored category before the old book's lookup answers keeps its name. */
    @Test
    public void aRecycledRowKeepsItsNewBooksCategory() throws Exception {
        CategoryBean stored = new CategoryBean();
        stored.setId("1");
        stored.setName("仙侠");
        BookDataManager.getInstance().saveCategories(Collections.singletonList(stored));
        Gson gson = new Gson();
        // Category 5 is not stored and must be looked up; category 1 is stored as 仙侠.
        SearchResultAdapter adapter = new SearchResultAdapter(search, Arrays.asList(
                gson.fromJson("{cid:'5'}", BookBean.class), gson.fromJson("{cid:'1'}", BookBean.class)));
        // Binding position 0 starts the lookup for category 5.
        View row = adapter.getView(0, null, null);
        // The row is recycled for position 1 (category 1) before that lookup answers.
        assertEquals(row, adapter.getView(1, row, null));
        // Waits until the late answer for category 5 has been stored.
        TestSupport.waitUntil(() -> BookDataManager.getInstance().getCategory("5") != null);
        // The late answer for 5 must not overwrite the recycled row's 仙侠.
        assertEquals("仙侠", ((TextView) row.findViewById(R.id.tv_category)).getText().toString());
    }
}
