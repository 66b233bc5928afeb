/*
 * Shows a store tab of six book blocks, five grids and one list, each filled from the same block
 * request, and opens the detail screen for a tapped book. onCreateView binds the views, sets the
 * tap and reload handlers, shows loading and calls loadBooks. loadBooks fetches six fixed block
 * ids one after another, parses each reply into BookBean objects, and on the main thread either
 * shows the empty or error state or passes the six lists to bindBooks. bindBooks fills the shared
 * lists books1 to books6, and the tap handlers index those same lists by the tapped position.
 */
package com.alreren.yeshiw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.net.RetrofitClient;
import app.ui.adapter.BookStoreAdapter;
import app.ui.adapter.BookIntroAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alreren.yeshiw.R;
import com.alreren.yeshiw.model.bean.BookBean;
import com.alreren.yeshiw.ui.activity.BookDetailActivity;
import com.alreren.yeshiw.widgets.MyGridView;
import com.alreren.yeshiw.widgets.MyListView;
import com.alreren.yeshiw.widgets.RefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoreWBFragment extends BaseFragment {

    public RefreshLayout refreshLayout;
    public MyGridView bookGrid1;
    public MyGridView bookGrid2;
    public MyGridView bookGrid3;
    public MyGridView bookGrid4;
    public MyGridView bookGrid5;
    public MyListView bookListView;

    /**
     * Each list is given to its view's adapter and read by that view's tap handler. bindBooks
     * clears and refills it rather than replacing it, so both keep seeing the same object.
     */
    public List<BookBean> books1 = new ArrayList<>();
    public List<BookBean> books2 = new ArrayList<>();
    public List<BookBean> books3 = new ArrayList<>();
    public List<BookBean> books4 = new ArrayList<>();
    public List<BookBean> books5 = new ArrayList<>();
    public List<BookBean> books6 = new ArrayList<>();

    /**
     * The adapters are rebuilt on every bind rather than updated.
     */
    public BookStoreAdapter gridAdapter1;
    public BookStoreAdapter gridAdapter2;
    public BookStoreAdapter gridAdapter3;
    public BookStoreAdapter gridAdapter4;
    public BookStoreAdapter gridAdapter5;
    public BookIntroAdapter listAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the container's layout parameters are not applied to
        // this view.
        View v = inflater.inflate(R.layout.fragment_store_wb, null);
        refreshLayout = v.findViewById(R.id.refreshLayout);

        bookGrid1 = v.findViewById(R.id.gridView1);
        bookGrid2 = v.findViewById(R.id.gridView2);
        bookGrid3 = v.findViewById(R.id.gridView3);
        bookGrid4 = v.findViewById(R.id.gridView4);
        bookGrid5 = v.findViewById(R.id.gridView5);
        bookListView = v.findViewById(R.id.listView6);
        // The tapped position is an index into books1, filled from block 0, and the chosen book's
        // id is sent to BookDetailActivity as "bookId". The five handlers below follow the same
        // pattern with their own list.
        bookGrid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId", books1.get(position).getId());
                startActivity(intent);
            }
        });
        bookGrid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId", books2.get(position).getId());
                startActivity(intent);
            }
        });
        bookGrid3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId", books3.get(position).getId());
                startActivity(intent);
            }
        });
        bookGrid4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId", books4.get(position).getId());
                startActivity(intent);
            }
        });
        bookGrid5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId", books5.get(position).getId());
                startActivity(intent);
            }
        });
        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId", books6.get(position).getId());
                startActivity(intent);
            }
        });
        // Reload repeats the full fetch of all six blocks, and on success every view is rebound.
        refreshLayout.setOnReloadingListener(new RefreshLayout.OnReloadingListener() {
            @Override
            public void onReload() {
                loadBooks();
            }
        });
        // Loading is shown here, and loadBooks later replaces it with showFinish, showEmpty or
        // showError.
        refreshLayout.showLoading();
        loadBooks();

        return v;
    }

    public final void loadBooks() {
        // The order matters: id i becomes books.get(i) in bindBooks, so "19" to "23" fill
        // gridView1 to gridView5 and "24" fills listView6.
        String[] bookCategoryIds = new String[]{"19", "20", "21", "22", "23", "24"};
        // Categories are fetched one after another and delivered together as one list per category
        Observable.fromArray(bookCategoryIds).concatMap(new Function<String, ObservableSource<List<BookBean>>>() {
            @Override
            public ObservableSource<List<BookBean>> apply(String categoryId) throws Exception {

                // Each request asks for 8 books of one block. When the JSON code is 0, the "data"
                // array is parsed with Gson. Any other code leaves that block empty while the rest
                // still load. A JSONException from a missing field or bad body propagates and
                // fails the whole load.
                return RetrofitClient.getInstance().getApiService().getBlock("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", categoryId, 8).map(new Function<ResponseBody, List<BookBean>>() {
                    @Override
                    public List<BookBean> apply(ResponseBody responseBody) throws Exception {
                        List<BookBean> books = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        if (jsonObject.getInt("code") == 0) {
                            String dataJson = jsonObject.getString("data");
                            Gson gson = new Gson();
                            books.addAll(gson.fromJson(dataJson, new TypeToken<List<BookBean>>() {
                            }.getType()));
                        }
                        return books;
                    }
                });
            }
        }).toList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<List<BookBean>>>() {
            @Override
            public void onSuccess(List<List<BookBean>> booksList) {
                // The work runs on the io scheduler and this callback on the main thread, so it
                // can update views. Because concatMap waits for each request, the entries arrive
                // in block order, one per reply, normally six. Size 0 happens only if no reply was
                // emitted.
                if (null == booksList || booksList.size() == 0) {
                    refreshLayout.showEmpty();
                } else {
                    bindBooks(booksList);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Reached if any single request or parse step throws, so no block is bound.
                refreshLayout.showError();
            }

            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is registered through addDisposable at subscribe time, before
                // the first reply.
                addDisposable(d);
            }
        });
    }

    /**
     * List i fills view i+1, so at least six lists are needed. With fewer, books.get throws
     * IndexOutOfBoundsException after the earlier views have already been rebound.
     */
    public final void bindBooks(List<List<BookBean>> books) {
        // Each list is cleared first, so a reload replaces the books of an earlier bind.
        books1.clear();
        books1.addAll(books.get(0));
        gridAdapter1 = new BookStoreAdapter(getActivity(), books1);
        bookGrid1.setAdapter(gridAdapter1);
        books2.clear();
        books2.addAll(books.get(1));
        gridAdapter2 = new BookStoreAdapter(getActivity(), books2);
        bookGrid2.setAdapter(gridAdapter2);
        books3.clear();
        books3.addAll(books.get(2));
        gridAdapter3 = new BookStoreAdapter(getActivity(), books3);
        bookGrid3.setAdapter(gridAdapter3);
        books4.clear();
        books4.addAll(books.get(3));
        gridAdapter4 = new BookStoreAdapter(getActivity(), books4);
        bookGrid4.setAdapter(gridAdapter4);
        books5.clear();
        books5.addAll(books.get(4));
        gridAdapter5 = new BookStoreAdapter(getActivity(), books5);
        bookGrid5.setAdapter(gridAdapter5);
        books6.clear();
        books6.addAll(books.get(5));
        listAdapter = new BookIntroAdapter(getActivity(), books6);
        bookListView.setAdapter(listAdapter);
        // Ends the loading or error display only once all six adapters are set.
        refreshLayout.showFinish();
    }
}
