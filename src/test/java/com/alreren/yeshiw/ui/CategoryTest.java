/*
 * Covers the category tab and the paged book list it opens. UiSupport starts MainActivity,
 * switches tabs and drags the list, and TestSupport.follow takes over the activity just started
 * from the current one. The second test builds the list activity directly and hands it to a shared
 * check that failed loads are retried once online.
 */
package com.alreren.yeshiw.ui;

import static com.alreren.yeshiw.ui.UiSupport.drag;
import static com.alreren.yeshiw.ui.UiSupport.texts;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alreren.yeshiw.R;
import com.alreren.yeshiw.TestSupport;
import com.alreren.yeshiw.ui.activity.BookDetailActivity;
import com.alreren.yeshiw.ui.activity.BookListActivity;
import com.alreren.yeshiw.ui.activity.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Test
    public void aCategoryOpensItsPagedBooksAndATapOpensTheBook() throws Exception {
        MainActivity main = UiSupport.startMain();
        GridView grid = UiSupport.openTab(main, R.id.iv_fenlei).findViewById(R.id.gridView);
        // The category grid fills asynchronously, so the test waits for all six cells.
        TestSupport.waitUntil(() -> grid.getChildCount() == 6);
        assertEquals(Arrays.asList("玄幻", "都市", "武侠", "言情", "古言", "校园"), texts(grid, R.id.tv_name));

        // Tapping position 3 opens BookListActivity with that category's name as its title.
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        BookListActivity list = TestSupport.follow(main, BookListActivity.class);
        assertEquals("言情", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        ListView books = list.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> books.getChildCount() == 2);
        assertEquals(Arrays.asList("春风十里不如你", "余生请多指教"), texts(books, R.id.tv_book));

        // Category 4 holds two books, under one page of 10: page 2 brings none (and page 1 is not asked again).
        int[] replies = {0};
        // Counts adapter change notifications. This shows when the load-more answer has arrived,
        // even though that answer adds no rows.
        books.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                replies[0]++;
            }
        });
        // Drags the refresh layout with UiSupport.drag(300, 100) to ask for the next page.
        drag(list.findViewById(R.id.refreshLayout), 300, 100);
        TestSupport.waitUntil(() -> replies[0] == 1);
        // The count stays at 2, and the no-data icon stays hidden because the list already holds
        // books.
        assertEquals(2, books.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.iv_no_data).getVisibility());

        // The second row is book 108, whose id reaches the detail screen as the bookId extra.
        books.performItemClick(books.getChildAt(1), 1, 1);
        assertEquals("108", TestSupport.follow(list, BookDetailActivity.class).getIntent().getStringExtra("bookId"));
    }

    @Test
    public void aFailedPullOrLoadMoreIsRetriedOnceOnline() throws Exception {
        TestSupport.freshApp();
        // Built directly with a title and cid "6", without going through the category grid.
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class,
                new Intent().putExtra("title", "校园").putExtra("cid", "6")).setup().get();
        UiSupport.failedLoadsAreRetriedOnline(list, list.findViewById(R.id.listView), 12);
    }
}
