/*
 * Shows the user's collected books in a grid, offers a long-press edit mode for deleting several
 * books at once, and fills the shelf from the network on first use. onResume reads the isRecommend
 * preference. Once it is set, the books come from BookDataManager. Until then, a remote book list
 * is fetched, each book's flag and chapter list are resolved on an IO thread, the list is saved
 * and shown, and the preference is set. showBooks starts checkForUpdates on its first call for
 * this instance, which refreshes remote book details and marks books whose last chapter changed.
 */
package com.alreren.yeshiw.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.reader.core.data.BookDataManager;
import app.reader.core.model.result.DeleteResult;
import app.net.RetrofitClient;
import app.ui.adapter.CollBookAdapter;
import app.reader.core.ui.dialog.LoadingDialog;
import app.reader.core.util.DensityUtil;
import app.reader.core.util.FormatUtil;
import app.reader.core.util.PrefsUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alreren.yeshiw.R;
import com.alreren.yeshiw.model.bean.BookChapterBean;
import com.alreren.yeshiw.model.bean.CollBookBean;
import com.alreren.yeshiw.ui.activity.BookDetailActivity;
import com.alreren.yeshiw.ui.activity.ReadActivity;
import com.alreren.yeshiw.ui.activity.SearchActivity;
import com.alreren.yeshiw.utils.NetworkUtil;
import com.alreren.yeshiw.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架页
 */

public class BookSelfFragment extends BaseFragment
        implements View.OnClickListener{
    public ImageView searchIcon;
    public GridView gridView;
    public CollBookAdapter adapter;
    /**
     * Cleared and refilled in place rather than reassigned, with adapter.notifyDataSetChanged
     * following each refill.
     */
    public List<CollBookBean> books = new ArrayList<>();
    /**
     * Holds one entry per book, by position, while edit mode is on and is empty otherwise.
     * onItemLongClick fills it and exitEditMode clears it.
     */
    public ArrayList<Boolean> checkedStates = new ArrayList<>();
    public boolean editMode = false;
    public ImageView noDataIcon;
    public TextView cancelView;
    public ImageView deleteIcon;
    public LoadingDialog loadingDialog;

    /**
     * Mirrors the isRecommend preference, which becomes true after the first successful remote
     * load and decides whether onResume reads local storage or the network.
     */
    public boolean recommended = false;
    /**
     * Makes showBooks start checkForUpdates only on its first call for this fragment instance.
     */
    public boolean firstLoad = true;
    public ImageView noNetIcon;

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_self,null);
        loadingDialog = new LoadingDialog(getActivity());

        searchIcon = view.findViewById(R.id.iv_search);
        gridView = view.findViewById(R.id.gridView);
        noDataIcon = view.findViewById(R.id.iv_no_data);
        noNetIcon = view.findViewById(R.id.iv_no_net);
        cancelView = view.findViewById(R.id.tv_cancle);
        deleteIcon = view.findViewById(R.id.iv_delete);

        adapter = new CollBookAdapter(getActivity(), books);
        adapter.setFragment(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap toggles the selection at this position and swaps the check
                // icon. This relies on checkedStates already holding one entry per book, as set up
                // by the long press.
                if (editMode) {
                    ImageView ivCheck = view.findViewById(R.id.iv_checked);
                    if(checkedStates.get(position)){
                        ivCheck.setImageResource(R.drawable.ico_weixuan);
                        checkedStates.set(position,false);
                    }else{
                        ivCheck.setImageResource(R.drawable.ico_xuanzhong);
                        checkedStates.set(position,true);
                    }
                } else {
                    // Outside edit mode, a remote book opens the reader if BookDataManager already
                    // stores it, and opens the detail page otherwise.
                    CollBookBean collBook = books.get(position);
                    if (collBook.getIsLocal()){
                        String path = collBook.getImage();
                        File file = new File(path);
                    }else {
                        if(BookDataManager.getInstance().getCollBook(collBook.getId()) == null){
                            //跳转到书籍详情页
                            Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                            intent.putExtra("bookId", collBook.getId());
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(getActivity(), ReadActivity.class);
                            intent.putExtra("extra_is_collected", true);
                            intent.putExtra("extra_coll_book", collBook);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        //注册 GridView 长按点击事件
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // A long press acts only when edit mode is off. It returns true either way, so the
                // press is consumed and no item click follows it.
                if (!editMode) {
                    //进入编辑模式
                    for (int i = 0; i < books.size(); i++) {
                        // Seeds checkedStates with false for every book and shows each check icon
                        // as unselected, so the list matches books index for index.
                        View itemView = adapter.getView(i, view, parent);
                        ImageView ivCheck =
                                itemView.findViewById(R.id.iv_checked);
                        ivCheck.setImageResource(R.drawable.ico_weixuan);
                        checkedStates.add(false);
                    }

                    editMode = true;
                    updateEditViews();

                    // The pressed item becomes the first selection. For example, long-pressing
                    // position 2 of 5 books leaves checkedStates as [false, false, true, false,
                    // false].
                    ImageView ivCheck = view.findViewById(R.id.iv_checked);
                    ivCheck.setImageResource(R.drawable.ico_xuanzhong);
                    checkedStates.set(position, true);
                    adapter.setEditMode(true);
                }

                return true;
            }
        });

        searchIcon.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);

        return view;
    }

    /**
     * Hiding the shelf drops any selection, so edit mode is not still active when the shelf is
     * shown again.
     */
    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            exitEditMode();
        }
    }

    /**
     * Runs on every resume, so until a load succeeds and sets isRecommend, each resume retries the
     * remote list.
     */
    @Override public void onResume() {
        super.onResume();
        recommended = PrefsUtil.getInstance().getBoolean("isRecommend",false);
        if (recommended) {
            // Stored books are shown directly. The first showBooks call also starts the update
            // check for them.
            showBooks(BookDataManager.getInstance().getAllBooks());
        } else {
            if (NetworkUtil.isNetworkAvailable()){
                noNetIcon.setVisibility(View.GONE);
                // The dialog is dismissed in loadRemoteBooks, either by onNext after display or by
                // onError.
                loadingDialog.show();
                loadRemoteBooks();
            }else {
                // With no network and no recommendation loaded yet, only the no-network icon
                // changes and books keeps its contents.
                noNetIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Swaps the search icon for the cancel and delete controls while editing, and back again
     * otherwise. Callers set editMode before calling.
     */
    public final void updateEditViews() {
        if (editMode){
            searchIcon.setVisibility(View.GONE);
            cancelView.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
        }else{
            searchIcon.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a centered confirmation dialog 265dp wide. Cancel just closes it, while confirm hands
     * the checked books to deleteBooks.
     */
    public final void showDeleteDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete_book, null);
        TextView cancelText = view.findViewById(R.id.tv_cancle);
        TextView confirmText = view.findViewById(R.id.tv_confirm);
        final Dialog dialog = new Dialog(getActivity(), R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtil.dp2px(getActivity(), 265f);
        window.setAttributes(lp);
        dialog.show();
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                List<CollBookBean> deleteBooks = new ArrayList<>();
                // checkedStates and books share indices, so a true entry at i selects
                // books.get(i).
                for (int i = 0; i < checkedStates.size(); i++) {
                    if (checkedStates.get(i)) {
                        deleteBooks.add(books.get(i));
                    }
                }
                deleteBooks(deleteBooks);
                dialog.dismiss();
            }
        });
    }

    /**
     * Empties checkedStates, turns editMode off, restores the toolbar and tells the adapter.
     * Calling it outside edit mode just reapplies the normal state.
     */
    public void exitEditMode() {
        checkedStates.clear();
        editMode = false;
        updateEditViews();
        adapter.setEditMode(false);
    }


    /**
     * 更新界面状态
     */
    public void updateEmptyView(){
        if(books.size() > 0){
            noDataIcon.setVisibility(View.GONE);
        }else{
            noDataIcon.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 返回当前的图标选择状态
     */
    public ArrayList<Boolean> getCheckedStates() {
        return checkedStates;
    }

    /**
     * The whole map step runs on the IO scheduler. It parses the block list, then makes one
     * synchronous execute call per book to read data.flag, so these blocking requests stay off the
     * main thread.
     */
    public final void loadRemoteBooks() {
        RetrofitClient.getInstance().getApiService()
                .getBlock("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", "53", 100)
                .map(new Function<ResponseBody, List<CollBookBean>>() {

                    @Override public List<CollBookBean> apply(ResponseBody body) throws Exception {
                        List<CollBookBean> collBookList = new ArrayList<>();
                        String bookInfos = body.string();
                        JSONObject jsonObject = new JSONObject(bookInfos);
                        int code = jsonObject.getInt("code");
                        // 判断状态码是否为0 不为0的话,加载失败
                        if (code == 0) {
                            String data = jsonObject.getString("data");
                            Gson gson = new Gson();
                            collBookList.addAll(
                                    gson.fromJson(data, new TypeToken<List<CollBookBean>>() {
                                    }.getType()));
                        } else {
                            // A nonzero code becomes an IOException carrying the server's msg,
                            // which ends the stream in onError and shows it as a toast.
                            throw new IOException(jsonObject.optString("msg"));
                        }

                        // These requests run one after another. With 20 books in the block list,
                        // the map step makes 21 requests before it emits.
                        for (CollBookBean book : collBookList) {
                            String response =
                                    RetrofitClient.getInstance().getApiService()
                                            .getArticleCall(
                                                    "+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=",
                                                    book.getId()).execute().body().string();
                            JSONObject jsonObj = new JSONObject(response);
                            // The flag stored here is passed with the id to getChapterList in
                            // loadChapters.
                            String flag = jsonObj.getJSONObject("data").getString("flag");
                            book.setFlag(flag);
                        }
                        return collBookList;
                    }
                })
                .doOnNext(new Consumer<List<CollBookBean>>() {
                    @Override public void accept(List<CollBookBean> collBooks) throws Exception {
                        // Runs on the IO thread before onNext reaches the main thread.
                        // loadChapters is started on the same bean objects, then saveBooks
                        // persists the list.
                        loadChapters(collBooks);
                        BookDataManager.getInstance().saveBooks(collBooks);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<CollBookBean>>() {
                    // Registering the subscription lets BaseFragment dispose it in onDetach, after
                    // which no further callbacks reach this observer.
                    @Override public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }
                    @Override
                    public void onNext(List<CollBookBean> collBooks) {
                        showBooks(collBooks);
                        // The preference is set only after the books are shown, so a failed load
                        // leaves onResume trying the network again next time.
                        PrefsUtil.getInstance().put("isRecommend",true);
                        if (loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }

                    @Override public void onError(Throwable t) {
                        ToastUtil.show(t.toString());
                        // On failure the dialog closes and books keeps whatever it held before.
                        loadingDialog.dismiss();
                    }

                    @Override public void onComplete() {
                    }
                });
    }

    /**
     * Builds one chapter-list request per book from its id and flag. concat subscribes to each
     * request only after the previous one completes, so the responses come back in list order.
     */
    public final void loadChapters(List<CollBookBean> list) {
        List<Observable<ResponseBody>> requests = new ArrayList<>(list.size());
        for (CollBookBean book : list) {
            Observable<ResponseBody> request =
                    RetrofitClient.getInstance()
                            .getApiService()
                            .getChapterList("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=",
                                    book.getId(), book.getFlag());
            requests.add(request);
        }

        // This iterator is shared with onNext, which advances it once per response.
        final Iterator<CollBookBean> iterator = list.iterator();
        Observable.concat(requests)
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        // 响应按顺序与书籍一一对应
                        CollBookBean collBook = iterator.next();
                        // The book is taken before parsing, so if one response fails to parse
                        // (logged below), the next response still pairs with the next book.
                        try {
                            String response = body.string();
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // 判断状态码是否为0 不为0的话,得到的结果为null
                            if (code == 0) {
                                String data = jsonObject.getString("data");
                                Gson gson = new Gson();
                                List<BookChapterBean> chapters = gson.fromJson(data,
                                        new TypeToken<List<BookChapterBean>>() {
                                        }.getType());
                                for (BookChapterBean chapterBean : chapters) {
                                    // Chapter ids are prefixed with the book id to keep ids from
                                    // different books distinct. For example, chapter 3 of book 17
                                    // becomes 17_3.
                                    chapterBean.setId(collBook.getId() + "_" + chapterBean.getId());
                                }
                                // Only books whose chapter list loaded get lastRead set to the
                                // current time.
                                collBook.setLastRead(FormatUtil.formatDate(System.currentTimeMillis(),
                                        "yyyy-MM-dd'T'HH:mm:ss"));
                                collBook.setBookChapters(chapters);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // An error ends concat, so books after the failed request are left without
                    // chapters.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.tv_cancle:
                exitEditMode();
                break;
            case R.id.iv_delete:
                // The confirmation opens only when at least one entry is true. Otherwise a toast
                // asks the user to pick books.
                if (checkedStates.contains(true)) {
                    showDeleteDialog();
                } else {
                    ToastUtil.show("请选择删除的书籍");
                }
                break;
        }
    }

    /**
     * Replaces the shelf contents in place and notifies the adapter. On the first call only, it
     * starts checkForUpdates for the new contents.
     */
    public void showBooks(List<CollBookBean> list) {
        books.clear();
        books.addAll(list);
        adapter.notifyDataSetChanged();

        // 异步请求网络
        if (firstLoad) {
            firstLoad = false;
            // checkForUpdates copies the list it is given, so later changes to books do not alter
            // the running check.
            checkForUpdates(books);
        }
        updateEmptyView();
    }

    /**
     * Shows a progress dialog that cannot be dismissed and wraps each BookDataManager.removeBook
     * call in its own Observable. concat runs these on the IO scheduler one after another, in list
     * order.
     */
    public final void deleteBooks(final List<CollBookBean> list) {
        loadingDialog.setMessage("正在删除，请稍等...");
        loadingDialog.setDismissible(false);
        loadingDialog.show();

        List<Observable<DeleteResult>> observables = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            final CollBookBean bean = list.get(i);

            Observable<DeleteResult> observable = Observable.create(
                    new ObservableOnSubscribe<DeleteResult>() {
                        @Override public void subscribe(ObservableEmitter<DeleteResult> e) throws Exception {
                            //移除书籍
                            BookDataManager.getInstance().removeBook(bean);
                            e.onNext(new DeleteResult());
                            e.onComplete();
                        }
                    }
            );
            observables.add(observable);
        }

        Observable.concat(observables)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeleteResult>() {
                    @Override public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override public void onNext(DeleteResult value) {
                    }

                    // concat stops at the first removal that throws. The in-memory books list is
                    // left unchanged and edit mode ends.
                    @Override public void onError(Throwable e) {
                        exitEditMode();
                        loadingDialog.dismiss();
                        ToastUtil.show("删除失败！");
                    }

                    // books is pruned only after every removal has finished. Edit mode then ends
                    // and the empty view is refreshed.
                    @Override public void onComplete() {
                        for (int i = 0; i < list.size(); i++) {
                            CollBookBean bean = list.get(i);
                            books.remove(bean);
                        }
                        exitEditMode();
                        updateEmptyView();
                        loadingDialog.dismiss();
                        ToastUtil.show("删除成功！");
                    }
                });
    }

    /**
     * 更新已收藏书籍
     */
    public void checkForUpdates(List<CollBookBean> collBooks) {
        //书籍更新
        if (collBooks == null || collBooks.isEmpty()) {
            // Null or empty input returns here, before any request or subscription is made.
            return;
        }
        //获取所有网络数据
        final List<CollBookBean> copied = new ArrayList<>(collBooks);
        // Builds one detail request per remote book. For example, a shelf of [local A, remote B,
        // remote C] leaves copied as [B, C] with two requests.
        List<Observable<CollBookBean>> observables = new ArrayList<>(copied.size());
        Iterator<CollBookBean> iterator = copied.iterator();
        while (iterator.hasNext()) {
            CollBookBean bean = iterator.next();
            if (bean.getIsLocal()) {
                iterator.remove();
            } else {
                // Code 0 yields a freshly parsed bean. Any other code yields the original bean
                // object.
                Observable<CollBookBean> observable =
                        RetrofitClient.getInstance()
                                .getApiService()
                                .getArticle("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", bean.getId())
                                .map(new Function<ResponseBody, CollBookBean>() {
                                    @Override
                                    public CollBookBean apply(ResponseBody body) throws Exception {
                                        String bookInfo = body.string();
                                        JSONObject jsonObject = new JSONObject(bookInfo);
                                        int code = jsonObject.getInt("code");
                                        // 判断状态码是否为0 不为0的话,沿用原来的书
                                        if (code == 0) {
                                            String data = jsonObject.getString("data");
                                            Gson gson = new Gson();
                                            return gson.fromJson(data, CollBookBean.class);
                                        }
                                        // The zip step's reference check treats the same instance,
                                        // not a copy, as an unchanged book.
                                        return bean;
                                    }
                                });
                observables.add(observable);
            }
        }

        // zip emits once, after every detail request has answered. Local books were removed from
        // copied and requests were added in the same order, so results[i] matches
        // copied.get(i).
        Observable.zip(observables, new Function<Object[], List<CollBookBean>>() {
            @Override
            public List<CollBookBean> apply(Object[] results) throws Exception {
                List<CollBookBean> newBooks = new ArrayList<>();
                for (int i = 0; i < copied.size(); i++) {
                    CollBookBean oldBook = copied.get(i);
                    CollBookBean newBook = (CollBookBean) results[i];
                    // The != test compares references, so only freshly parsed beans are merged.
                    // isUpdate stays true once set, and otherwise turns true when
                    // last_chapter_name differs, for example "Ch 10" old against "Ch 11" new.
                    // lastRead is carried over from the stored bean, and the merged bean is saved.
                    if (newBook != oldBook) {
                        //更新信息
                        newBook.setIsUpdate(oldBook.getIsUpdate() || !oldBook.getLast_chapter_name().equals(newBook.getLast_chapter_name()));
                        newBook.setLastRead(oldBook.getLastRead());
                        newBooks.add(newBook);
                        //更新
                        BookDataManager.getInstance().saveCollBook(newBook);
                    } else {
                        newBooks.add(oldBook);
                    }
                }
                return newBooks;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<CollBookBean>>() {
                    @Override public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    // The shelf is refilled from BookDataManager.getAllBooks, where the merged
                    // beans were just saved, rather than from the zipped list.
                    @Override public void onNext(List<CollBookBean> books) {
                        BookSelfFragment.this.books.clear();
                        BookSelfFragment.this.books.addAll(BookDataManager.getInstance().getAllBooks());
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                    }

                    // One failed detail request fails the whole zip, so the merge never runs and
                    // no bean is saved; only a toast and the empty-view refresh follow.
                    @Override public void onError(Throwable e) {
                        ToastUtil.show(e.toString());
                        updateEmptyView();
                    }

                    @Override public void onComplete() {
                    }
                });
    }

}
