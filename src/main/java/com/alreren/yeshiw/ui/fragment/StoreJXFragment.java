/*
 * Shows a store page with a category menu beside a sectioned book list that has pinned headers.
 * onCreateView wires the search and reload actions and starts loadBooks. loadBooks requests eight
 * category blocks one after another on the io scheduler, collects them into one list and hands it
 * to setupLists on the main thread. categoryNames, selectedFlags and books share indexes, so entry
 * i is both menu item i and list section i. Taps on the menu scroll the list, scrolling the list
 * moves the menu highlight, and syncHeaderWithScroll keeps the two from undoing each other.
 */
package com.alreren.yeshiw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.net.RetrofitClient;
import app.ui.adapter.BookShelfAdapter;
import app.ui.adapter.MenuAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alreren.yeshiw.R;
import com.alreren.yeshiw.model.bean.BookBean;
import com.alreren.yeshiw.ui.activity.SearchActivity;
import com.alreren.yeshiw.widgets.RefreshLayout;
import com.alreren.yeshiw.widgets.pinnedlistview.PinnedHeaderListView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoreJXFragment extends BaseFragment {

    private ImageView searchIcon;

    private RefreshLayout refreshLayout;
    private ListView menuListView;
    private PinnedHeaderListView mainListView;

    /**
     * Sets the display order of the sections. The ids in loadBooks must stay in the same order and
     * count, eight here.
     */
    String[] categoryNames = new String[]{"屌丝逆袭", "武侠至尊", "宫斗宅斗", "医道高手", "超级异能", "转世穿越", "腹黑傲娇", "欢喜冤家"};
    /**
     * Exactly one entry is true at a time, starting on section 0, the section shown first. The
     * listeners rewrite it and then notify menuAdapter, which received it in setupLists.
     */
    boolean[] selectedFlags = new boolean[]{true, false, false, false, false, false, false, false};

    /**
     * Null until the first successful load; the scroll listener that reads it is only installed
     * afterwards, in setupLists.
     */
    private List<List<BookBean>> books;

    private MenuAdapter menuAdapter;
    private BookShelfAdapter bookAdapter;

    /**
     * Shared by the two listeners in setupLists; while true, list scrolling drives the menu
     * highlight.
     */
    private boolean syncHeaderWithScroll = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shuji, null);

        searchIcon = view.findViewById(R.id.iv_search);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        menuListView = view.findViewById(R.id.lv_menu);
        mainListView = view.findViewById(R.id.lv_main);


        //进入搜索界面
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        // A reload reruns all eight requests, and on success setupLists rebuilds both adapters and
        // listeners.
        refreshLayout.setOnReloadingListener(new RefreshLayout.OnReloadingListener() {
            @Override
            public void onReload() {
                loadBooks();
            }
        });
        // Shows the loading state before the first request; the callbacks below later switch to
        // the empty, error or finished state.
        refreshLayout.showLoading();
        loadBooks();
        return view;
    }

    /**
     * 加载书籍
     */
    private void loadBooks() {
        // One request per sub-category id; concatMap keeps the replies in the same order as these
        // ids, so each result list lines up by index with categoryNames.
        Observable.fromArray("25", "26", "27", "28", "29", "30", "31", "32")
                .concatMap(new Function<String, ObservableSource<List<BookBean>>>() {
                    @Override
                    public ObservableSource<List<BookBean>> apply(String subcid) throws Exception {
                        // All eight requests pass the same other arguments; only subcid changes
                        // between them.
                        return RetrofitClient.getInstance().getApiService()
                                .getBlock("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", subcid, 8)
                                .map(new Function<ResponseBody, List<BookBean>>() {
                                    @Override
                                    public List<BookBean> apply(ResponseBody response) throws Exception {
                                        List<BookBean> bookBeans = new ArrayList<>();


                                        // string() reads the whole body at once. A missing code
                                        // key makes getInt throw, which fails this request and so
                                        // the whole load.
                                        String data = response.string();
                                        JSONObject jsonObject = new JSONObject(data);
                                        int code = jsonObject.getInt("code");
                                        // A non-zero code yields an empty list rather than an
                                        // error, so that section stays in place with no books and
                                        // the index alignment is kept.
                                        if(code == 0){
                                            data = jsonObject.getString("data");

                                            Gson gson = new Gson();
                                            // The anonymous TypeToken subclass keeps the generic
                                            // type, so Gson builds BookBean objects rather than
                                            // plain maps.
                                            Type listType = new TypeToken<List<BookBean>>() {
                                            }.getType();
                                            bookBeans.addAll(gson.fromJson(data, listType));
                                        }

                                        return bookBeans;
                                    }
                                });
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<List<BookBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(List<List<BookBean>> booksList) {
                        // toList over eight sources always emits eight lists, so this check only
                        // catches a null or zero-size result, not sections that are empty.
                        if (booksList == null || booksList.size() == 0) {
                            refreshLayout.showEmpty();
                            return;
                        }
                        // Runs on the main thread because of observeOn, so views and adapters can
                        // be touched here.
                        books = booksList;
                        setupLists();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // One failed request, from the network or from parsing, fails the whole
                        // toList, so no section is shown, not even the ones already loaded.
                        refreshLayout.showError();
                    }
                });

    }

    private void setupLists() {
        // Each call builds fresh adapters over the current books and the shared selectedFlags, so
        // a reload replaces what both lists showed.
        menuAdapter = new MenuAdapter(getActivity(), categoryNames, selectedFlags);

        menuListView.setAdapter(menuAdapter);

        bookAdapter = new BookShelfAdapter(getActivity(), categoryNames, books);

        mainListView.setAdapter(bookAdapter);


        //点击
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  // 点击同步去展示相对应的书籍
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the flag makes the next onScroll, caused by setSelection below, skip
                // its own highlight update so the tapped item stays selected; that onScroll then
                // sets the flag back.
                syncHeaderWithScroll = false;
                // Leaves exactly one flag true, the one for the tapped position.
                for (int i = 0; i < categoryNames.length; ++i) {
                    selectedFlags[i] = i == position;
                }
                menuAdapter.notifyDataSetChanged();
                // The target row counts each earlier section's books plus one header row. Example:
                // sections of 8 and 8 books put section 2 at row 18.
                int targetRow = 0;
                for (int i = 0; i < position; ++i) {
                    targetRow += bookAdapter.getCountForSection(i) + 1;
                }
                mainListView.setSelection(targetRow);
                // Hides the pinned header copy right after the jump.
                if(mainListView.getCurrentHeader()!=null) {
                    mainListView.getCurrentHeader().setVisibility(View.GONE);
                }
            }
        });
        //滚动
        mainListView.setOnScrollListener(new AbsListView.OnScrollListener() { // 同步 listiew1的背景颜色 和 listview的显示
            // Both start at 0 to match the initial selectedFlags, so no redraw happens until the
            // first change of section.
            private int previousHeader = 0;
            private int currentHeader = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (syncHeaderWithScroll) {
                    // Marks as selected only the section owning the first visible row; the menu is
                    // redrawn only when that section changes, to avoid a redraw on every scroll
                    // event.
                    for (int i = 0; i < books.size(); ++i) {
                        // The section is taken from the first visible list position, which counts
                        // header rows the same way as the targetRow sum in the click handler.
                        if (i == bookAdapter.getSectionForPosition(mainListView.getFirstVisiblePosition())) {
                            selectedFlags[i] = true;
                            currentHeader = i;
                        } else {
                            selectedFlags[i] = false;
                        }
                    }
                    if (currentHeader != previousHeader) {
                        menuAdapter.notifyDataSetChanged();
                        previousHeader = currentHeader;
                    }
                }else{
                    syncHeaderWithScroll = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a list at rest moves the menu; positions passed through during a fling are
                // ignored here.
                if (scrollState == SCROLL_STATE_IDLE) { // 空闲状态
                    // When the book list rests at its end the menu jumps to a large index, which
                    // scrolls it to its last item; resting at the top scrolls it back to the
                    // first.
                    if (mainListView.getLastVisiblePosition() == mainListView.getCount() - 1) {
                        menuListView.setSelection(130); // 滑动到底部
                    }
                    // When the whole list fits on screen both tests hold, and this one runs last,
                    // so the menu ends at its top.
                    if (mainListView.getFirstVisiblePosition() == 0) {
                        menuListView.setSelection(0); // 滑动到顶部
                    }
                }
            }
        });
        // Shown only once both adapters and both listeners are in place.
        refreshLayout.showFinish();
    }
}
