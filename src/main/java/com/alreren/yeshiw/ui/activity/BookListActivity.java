/*
 * Lists the books of one category, whose id comes from the "cid" extra and heading from "title",
 * in a paged pull-to-refresh list. A refresh resets page to 1 and empties the shared books list,
 * while load-more moves to the next page. Both then call requestBooks, which appends the parsed
 * page, refreshes the adapter and toggles the empty image. autoRefresh at the end of onCreate
 * loads the first page through the same refresh path, and tapping a row opens BookDetailActivity
 * for that book.
 */
package com.alreren.yeshiw.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import app.net.ApiObserver;
import app.net.BookRequests;
import app.net.ObserverCallback;
import app.ui.adapter.SearchResultAdapter;
import com.alreren.yeshiw.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.alreren.yeshiw.R;
import com.alreren.yeshiw.model.bean.BookBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.disposables.Disposable;

/**
 * Desc 列表Activity
 */

public class BookListActivity extends BaseActivity
{
	private String cid;
	private String title;

	private ImageView backButton;
	private TextView titleText;
	private SmartRefreshLayout refreshLayout;
	private ListView listView;
	private ImageView emptyImage;

	private SearchResultAdapter adapter;

	/**
	 * The same list instance backs SearchResultAdapter, so row positions index straight into it.
	 */
	private List<BookBean> books=new ArrayList<>();

	/**
	 * One-based page number: load-more increments it, refresh resets it to 1, and a failed request
	 * steps it back.
	 */
	private int page =1;

	/**
	 * Each request asks for 10 books.
	 */
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_list);
		Intent intent =getIntent();
		title = intent.getStringExtra("title");
		cid=intent.getStringExtra("cid");

		backButton = findViewById(R.id.iv_back);
		titleText = findViewById(R.id.tv_title);
		refreshLayout = findViewById(R.id.refreshLayout);
		listView = findViewById(R.id.listView);
		emptyImage = findViewById(R.id.iv_no_data);

		titleText.setText(title);
		adapter = new SearchResultAdapter(this,books);
		listView.setAdapter(adapter);

		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// The list is cleared before the request so the refreshed first page replaces the
				// old rows rather than being appended to them.
				page=1;
				books.clear();
				adapter.notifyDataSetChanged();
				requestBooks();
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more advances the page first; a failed request steps it back.
                page++;
                requestBooks();
            }
        });

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BookListActivity.this, BookDetailActivity.class);
				intent.putExtra("bookId",books.get(position).getId() );
				startActivity(intent);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// autoRefresh triggers the refresh listener, so the first load sets page to 1 and clears
		// the list like a manual pull.
		refreshLayout.autoRefresh();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	private void requestBooks(){
		// Only cid, page and pageSize vary between calls; the other arguments are fixed.
		BookRequests.loadClassifyList("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", cid, 0, 2, page, pageSize, new ApiObserver(new ObserverCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
                    // Unlike the other requests, "data" here is an object whose "list" field holds
                    // the array; either key missing gives a JSONException and a toast.
                    JSONObject object = jsonObject.getJSONObject("data");
                    String listData = object.getString("list");

                    // Pages are appended; page 2 with pageSize 10 adds rows 11 to 20 below the
                    // first ten.
                    books.addAll(new Gson().fromJson(listData, new TypeToken<List<BookBean>>() {
                    }.getType()));
                    adapter.notifyDataSetChanged();
                    // The empty image shows only when no rows exist at all, for example when the
                    // first page comes back empty.
                    if (books.size() > 0) {
                        emptyImage.setVisibility(View.GONE);
                    } else {
                        emptyImage.setVisibility(View.VISIBLE);
                    }
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(e.getMessage());
				}
                // Both finish calls run after any response so whichever indicator is active stops.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
			}

			@Override
			public void onFailure(String message) {
				ToastUtil.show(message);
				// Example: a load-more from page 1 sets page to 2, and a failure returns it to 1,
				// so the next load-more asks for page 2 again; the first page is never stepped
				// below 1.
				if (page > 1) page--;
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
			}

			@Override
			public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
			}
		}));
	}
}
