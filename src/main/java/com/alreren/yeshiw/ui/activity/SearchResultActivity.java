/*
 * Shows paged search results for the "key" extra in a pull-to-refresh list and opens
 * BookDetailActivity with the tapped book's id. Refresh resets page to 1 and clears books, and
 * load-more advances page. Both then call requestBooks, whose callback appends the parsed page to
 * books, toggles the empty-state image and ends both indicators. onCreate starts an automatic
 * refresh when the network is available; otherwise it only shows the no-network image.
 */
package com.alreren.yeshiw.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.net.ApiObserver;
import app.net.BookRequests;
import app.net.ObserverCallback;
import app.ui.adapter.SearchResultAdapter;
import com.alreren.yeshiw.utils.NetworkUtil;
import com.alreren.yeshiw.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.alreren.yeshiw.R;
import com.alreren.yeshiw.model.bean.BookBean;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果
 */

public class SearchResultActivity extends BaseActivity implements View.OnClickListener{

    public ImageView backButton;
    public LinearLayout searchLayout;
    public TextView searchText;

    public SmartRefreshLayout refreshLayout;
    public ListView resultList;
    public SearchResultAdapter resultAdapter;
    public ImageView noDataView;
    public ImageView noNetView;

    public List<BookBean> books = new ArrayList<>();

    /**
     * Pages are numbered from 1, and each request asks for pageSize (10) books.
     */
    public int page = 1;
    public int pageSize = 10;
    public String keyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        // getStringExtra returns null when the extra is absent, replacing the "" default.
        keyword = getIntent().getStringExtra("key");

        backButton = findViewById(R.id.iv_back);
        searchLayout = findViewById(R.id.layout_search);
        searchText = findViewById(R.id.tv_search);
        refreshLayout = findViewById(R.id.refreshLayout);
        resultList = findViewById(R.id.listView);
        noDataView = findViewById(R.id.iv_no_data);
        noNetView = findViewById(R.id.iv_no_net);

        searchText.setText(keyword);
        resultAdapter = new SearchResultAdapter(this, books);
        resultList.setAdapter(resultAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                // Clearing before the request keeps page 1 from being added twice. The notify call
                // empties the list on screen at once.
                books.clear();
                resultAdapter.notifyDataSetChanged();
                requestBooks(keyword);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // page is incremented before the request and stepped back if it fails.
                page++;
                requestBooks(keyword);
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchResultActivity.this, BookDetailActivity.class);
                // The position indexes books directly, so books must hold exactly what the adapter
                // shows.
                intent.putExtra("bookId", books.get(position).getId());
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        if (NetworkUtil.isNetworkAvailable()) {
            // autoRefresh runs the refresh listener above, so the first page goes through the same
            // path as a pull.
            refreshLayout.autoRefresh();
        } else {
            noNetView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            // The search bar and the back icon both just close this screen.
            case R.id.layout_search:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void requestBooks(String key) {
        // page and pageSize are read when the call is made, so the listeners change page before
        // calling here.
        BookRequests.searchBooks("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", key, page, pageSize, new ApiObserver(new ObserverCallback() {
            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is handed to addDisposable from BaseActivity.
                SearchResultActivity.this.addDisposable(d);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject root = new JSONObject(result);
                    // "data" is taken as raw JSON text and passed to Gson as a list of BookBean.
                    String data = root.getString("data");
                    Gson gson = new Gson();
                    List<BookBean> newBooks = gson.fromJson(data, new TypeToken<List<BookBean>>(){}.getType());
                    // Appending keeps earlier pages above the new one.
                    books.addAll(newBooks);
                    resultAdapter.notifyDataSetChanged();
                    // The empty image follows the whole list, not this page. Example: page 1
                    // returns 10 books and page 2 returns 0, so size stays 10 and the image stays
                    // hidden.
                    if (books.size() > 0) {
                        noDataView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A parse error only shows its message; page keeps the value it had for this
                    // request.
                    e.printStackTrace();
                    ToastUtil.show(e.getMessage());
                }
                // Both the refresh and load-more indicators are ended here and in onFailure.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(message);
                // Example: load-more moves page from 2 to 3 and the request fails, so page returns
                // to 2 and the next load-more asks for 3 again. A failed refresh leaves page at 1.
                if (page > 1) page--;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }));
    }
}
