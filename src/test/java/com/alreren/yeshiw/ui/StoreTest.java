/*
 * Exercises the store tab of MainActivity: its four sub-tabs and their book blocks, checked
 * against the book server's data file through UiSupport.block, taps that open BookDetailActivity,
 * reloads, the side menu tracking the sectioned list, and the error state after an offline load.
 * The tab helper taps a sub-tab and waits until its page's refresh layout shows child 0, which
 * these tests take as loaded content; child 1 shows while a reload is under way and a TextView
 * shows the error. Each test starts MainActivity on a fresh app.
 */
package com.alreren.yeshiw.ui;

import static com.alreren.yeshiw.ui.UiSupport.block;
import static com.alreren.yeshiw.ui.UiSupport.texts;
import static com.alreren.yeshiw.ui.UiSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.widget.section.SectionedListAdapter;
import com.alreren.yeshiw.R;
import com.alreren.yeshiw.TestSupport;
import com.alreren.yeshiw.model.bean.BookBean;
import com.alreren.yeshiw.ui.activity.BookDetailActivity;
import com.alreren.yeshiw.ui.activity.MainActivity;
import com.alreren.yeshiw.ui.fragment.StoreNvFragment;
import com.alreren.yeshiw.ui.fragment.StoreWBFragment;
import com.alreren.yeshiw.widgets.pinnedlistview.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private MainActivity main;

    @Before
    public void setUp() {
        main = UiSupport.startMain();
    }

    /** The store tab's page. */
    private View openStore() throws Exception {
        return UiSupport.openTab(main, R.id.iv_shucheng);
    }

    /** Taps a store tab and waits until its page shows its content. */
    private View tab(View store, int tabId) throws Exception {
        store.findViewById(tabId).performClick();
        TestSupport.waitUntil(() -> {
            View page = shown(store.findViewById(R.id.fl_container));
            View content = page == null ? null : page.findViewById(R.id.refreshLayout);
            // Content counts as shown only when the refresh layout's visible child is its first
            // one.
            return content != null && shown(content) == ((ViewGroup) content).getChildAt(0);
        });
        return shown(store.findViewById(R.id.fl_container));
    }

    @Test
    public void eachTabShowsItsBlocksAndATapOpensTheBook() throws Exception {
        View store = openStore();
        View jx = tab(store, R.id.tv_tab_jx);
        SectionedListAdapter sections = (SectionedListAdapter) ((ListView) jx.findViewById(R.id.lv_main)).getAdapter();
        // Walking the flat rows: a header opens each section, its books follow in block order.
        List<List<String>> shownSections = new ArrayList<>();
        // A header row starts a new section and the book rows after it fill that section, so the
        // flat positions fold back into blocks.
        for (int p = 0; p < sections.getCount(); p++) {
            if (sections.isSectionHeader(p)) {
                shownSections.add(new ArrayList<>());
            } else {
                shownSections.get(shownSections.size() - 1).add(((BookBean) sections.getItem(p)).getTitle());
            }
        }
        // The eight sections match blocks 25 to 32 in order.
        for (int s = 0; s < 8; s++) {
            assertEquals(block(String.valueOf(25 + s)), shownSections.get(s));
        }

        int[] tabs = {R.id.tv_tab_nan, R.id.tv_tab_nv, R.id.tv_tab_wb};
        int[] lists = {R.id.gridView1, R.id.gridView2, R.id.gridView3, R.id.gridView4, R.id.gridView5, R.id.listView6};
        for (int t = 0; t < tabs.length; t++) {
            View page = tab(store, tabs[t]);
            for (int i = 0; i < lists.length; i++) {
                // Tab t's list i shows block 7 + 6t + i, so the first tab has blocks 7 to 12, the
                // second 13 to 18, the last 19 to 24, ending with listView6 as block 24.
                assertEquals(block(String.valueOf(7 + 6 * t + i)), texts((ViewGroup) page.findViewById(lists[i]), R.id.tv_name));
            }
        }

        // 完本's list: its second book is block 24's 107.
        ListView wbList = shown(store.findViewById(R.id.fl_container)).findViewById(R.id.listView6);
        wbList.performItemClick(wbList.getChildAt(1), 1, 1);
        // The detail screen is started with the book's id in the bookId extra.
        assertEquals("107", TestSupport.follow(main, BookDetailActivity.class).getIntent().getStringExtra("bookId"));
        // 精选's first row under the first header: block 25's 101.
        ((ListView) tab(store, R.id.tv_tab_jx).findViewById(R.id.lv_main)).getChildAt(1).performClick();
        assertEquals("101", TestSupport.follow(main, BookDetailActivity.class).getIntent().getStringExtra("bookId"));
    }

    /** A reload, as the page's refresh runs it, shows each block's books once. */
    @Test
    public void aReloadReplacesTheBooks() throws Exception {
        View store = openStore();
        tab(store, R.id.tv_tab_nv);
        tab(store, R.id.tv_tab_wb);
        StoreNvFragment nv = main.storeFragment.nvFragment;
        StoreWBFragment wb = main.storeFragment.wbFragment;
        // The old adapters are kept so the wait can tell that a new adapter has been set.
        Object[] before = {nv.listAdapter, wb.listAdapter};
        nv.loadBooks();
        wb.loadBooks();
        TestSupport.waitUntil(() -> nv.listAdapter != before[0] && wb.listAdapter != before[1]);
        // Sizes equal to one block show the books were replaced, not appended to the old ones.
        assertEquals(block("13").size(), nv.books1.size());
        assertEquals(block("24").size(), wb.books6.size());
    }

    @Test
    public void sideMenuAndSectionsStayInStep() throws Exception {
        View jx = tab(openStore(), R.id.tv_tab_jx);
        ListView menu = jx.findViewById(R.id.lv_menu);
        PinnedHeaderListView list = jx.findViewById(R.id.lv_main);
        // Sections hold 8, 4, 4, ... books: section 2's header is row 9 + 5 = 14.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        // Both conditions are needed: the list has to reach row 14 and the menu has to check row
        // 2.
        TestSupport.waitUntil(() -> list.getFirstVisiblePosition() == 14 && checkedRow(menu) == 2);
        // Scrolling into section 3 (rows 19-23) checks its menu row and pins its header.
        while (list.getFirstVisiblePosition() < 19) {
            // Scrolls 30 px at a time so the list passes through section 3's rows.
            list.scrollListBy(30);
        }
        TestSupport.waitUntil(() -> checkedRow(menu) == 3);
        // The pinned header now reads section 3's title.
        assertEquals("医道高手", ((TextView) list.getCurrentHeader().findViewById(R.id.tv_name)).getText().toString());
    }

    /** The one menu row showing its indicator. */
    private static int checkedRow(ListView menu) {
        // Returns the adapter position of the one visible indicator, adding the first visible
        // position to the child index, or -1 when none is visible; a second visible indicator
        // fails the test.
        int checked = -1;
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).findViewById(R.id.indicator).getVisibility() == View.VISIBLE) {
                assertEquals(-1, checked);
                checked = menu.getFirstVisiblePosition() + i;
            }
        }
        return checked;
    }

    @Test
    public void afterAFailedLoadTheErrorStateReloads() throws Exception {
        // Goes offline and keeps the earlier network info so it can be restored.
        NetworkInfo online = TestSupport.network(null);
        View store = openStore();
        ViewGroup refresh = shown(store.findViewById(R.id.fl_container)).findViewById(R.id.refreshLayout);
        TestSupport.waitUntil(() -> shown(refresh) instanceof TextView);
        TextView error = (TextView) shown(refresh);
        assertEquals("加载失败，点击重试", error.getText().toString());

        TestSupport.network(online);
        error.performClick();
        // A tap on the error text shows child 1 at once, before the reload answers.
        assertSame(refresh.getChildAt(1), shown(refresh));
        TestSupport.waitUntil(() -> shown(refresh) == refresh.getChildAt(0));
        // Once loaded, the list is back to its eight sections.
        assertEquals(8, ((SectionedListAdapter) ((ListView) refresh.findViewById(R.id.lv_main)).getAdapter()).getSectionCount());
    }
}
