/*
 * Shows a book's details from the server, tracks whether the book is already on the shelf and
 * lists other books found by a search on its author. loadBookDetail fills the views, takes the
 * stored shelf entry if there is one or builds a new one with toCollBook, and then starts
 * loadOtherBooks. Clicks use collBook to open the chapter list or the reader, to add the book to
 * the shelf by fetching its chapter list, or to queue a full download on the bus for
 * DownloadService. A result from the reader updates the shelf label, and a chapter picked from the
 * list opens the reader at that position.
 */
package com.alreren.yeshiw.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.reader.core.data.BookDataManager;
import app.reader.core.utils.RxBus;
import app.net.ApiObserver;
import app.net.BookRequests;
import app.net.ObserverCallback;
import app.ui.adapter.OtherBookAdapter;
import app.reader.core.ui.dialog.LoadingDialog;
import com.alreren.yeshiw.utils.ToastUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alreren.yeshiw.R;
import com.alreren.yeshiw.model.bean.BookBean;
import com.alreren.yeshiw.model.bean.BookChapterBean;
import com.alreren.yeshiw.model.bean.CollBookBean;
import com.alreren.yeshiw.model.bean.DownloadTaskBean;
import com.alreren.yeshiw.widgets.MyGridView;
import com.alreren.yeshiw.widgets.RefreshLayout;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both storage permissions are requested together from the share button.
     */
    public String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Read from the launching intent. It is sent with every request and used to leave this book
     * out of the author list.
     */
    public String bookId;
    /**
     * Null until loadBookDetail succeeds. The click handlers check it before using it.
     */
    public CollBookBean collBook;

    public ImageView backButton;
    public ImageView shareButton;
    public RefreshLayout refreshLayout;

    public ImageView bookCover;
    public TextView titleView;
    public TextView authorView;
    public TextView introView;
    public TextView lastChapterView;
    public LinearLayout catalogLayout;
    public MyGridView otherGridView;
    public TextView cacheAllView;
    public TextView readView;
    public TextView addShelfView;

    /**
     * Backing list for the grid adapter, filled by loadOtherBooks.
     */
    public List<BookBean> otherBooks = new ArrayList<>();
    public OtherBookAdapter otherBooksAdapter;

    /**
     * True when the book is on the shelf. It decides whether the shelf and cache-all buttons save
     * the book first.
     */
    public boolean collected = false;

    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);

        bookId = getIntent().getStringExtra("bookId");
        loadingDialog = new LoadingDialog(this);

        // Views must be bound before initView attaches listeners and starts loading.
        bindViews();
        initView();
    }

    private void bindViews() {
        backButton = findViewById(R.id.iv_back);
        shareButton = findViewById(R.id.iv_share);
        refreshLayout = findViewById(R.id.refreshLayout);

        bookCover = findViewById(R.id.iv_book);
        titleView = findViewById(R.id.tv_book);
        authorView = findViewById(R.id.tv_author);
        introView = findViewById(R.id.tv_intro);
        lastChapterView = findViewById(R.id.tv_last_chapter_name);
        catalogLayout = findViewById(R.id.layout_catalog);
        otherGridView = findViewById(R.id.gv_other);
        cacheAllView = findViewById(R.id.tv_cache_all);
        readView = findViewById(R.id.tv_read);
        addShelfView = findViewById(R.id.tv_add_bookshelf);

    }

    private void initView() {

        otherBooksAdapter = new OtherBookAdapter(this, otherBooks);
        otherGridView.setAdapter(otherBooksAdapter);
        otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped book opens in BookDetailActivity2, with its id passed under the same
                // bookId key.
                Intent intent = new Intent(BookDetailActivity.this, BookDetailActivity2.class);
                intent.putExtra("bookId", otherBooks.get(position).getId());
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        catalogLayout.setOnClickListener(this);
        cacheAllView.setOnClickListener(this);
        readView.setOnClickListener(this);
        addShelfView.setOnClickListener(this);
        // The reload action repeats the whole detail request.
        refreshLayout.setOnReloadingListener(new RefreshLayout.OnReloadingListener() {
            @Override
            public void onReload() {
                loadBookDetail();
            }
        });

        // Shows the loading state until showBookDetail or an error view replaces it.
        refreshLayout.showLoading();

        loadBookDetail();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Requests storage access only. Sharing does nothing further in either case.
                    ActivityCompat.requestPermissions(this, requiredPermissions, 123);
                    return;
                }
                break;
            case R.id.layout_catalog:
                if (collBook != null) {
                    intent = new Intent(this, ChapterActivity.class);
                    intent.putExtra("mCollBookBean", collBook);
                    // Request code 200 is handled in onActivityResult, which opens the reader at
                    // the chosen chapter.
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.tv_read:
                if (collBook != null) {
                    intent = new Intent(this, ReadActivity.class);
                    intent.putExtra("extra_is_collected", collected);
                    intent.putExtra("extra_coll_book", collBook);
                    // Request code 100 lets onActivityResult update the shelf label from the
                    // reader's result.
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.tv_add_bookshelf:
                if (collected) {
                    ToastUtil.show("该书籍已加入书架");
                } else if (collBook != null) {
                    addToBookshelf(collBook, false);
                }
                break;
            case R.id.tv_cache_all:
                // A shelved book is queued for download at once. Otherwise it is first saved to
                // the shelf with the toast suppressed, and addToBookshelf posts the download after
                // saving.
                if (collected) {
                    postDownloadTask(collBook);
                } else if (collBook != null) {
                    addToBookshelf(collBook, true);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes are ignored unless the child activity returned RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }

        Intent intent;
        switch (requestCode) {
            case 100:
                // 阅读后返回
                if (data == null) {
                    return;
                }
                // A result without isCollected reads as false and shows the book as not on the
                // shelf.
                collected = data.getBooleanExtra("isCollected", false);
                if (collected) {
                    addShelfView.setText("已在书架");
                } else {
                    addShelfView.setText("加入书架");
                }
                break;
            case 200:
                // 章节列表返回
                if (data == null) {
                    return;
                }
                // A missing position defaults to 0.
                int position = data.getIntExtra("position", 0);
                if (collBook != null) {
                    intent = new Intent(this, ReadActivity.class);
                    intent.putExtra("extra_is_collected", collected);
                    intent.putExtra("extra_coll_book", collBook);
                    intent.putExtra("position", position);
                    // The reader is opened with request code 100 again, so its return updates the
                    // shelf label as for a direct read.
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    /**
     * Fetches the book and shows its fields, then settles the shelf state. A stored shelf entry is
     * used if there is one, and its chapters are loaded from storage when the entry has none.
     * Otherwise collBook is built from the response.
     */
    public final void loadBookDetail() {
        BookRequests.loadArticle("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", bookId, new ApiObserver(new ObserverCallback() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onSuccess(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String data = jsonObject.getString("data");
                    BookBean bookBean = new Gson().fromJson(data, BookBean.class);
                    // A null parse result shows the error view instead of the details.
                    if (bookBean == null) {
                        refreshLayout.showError();
                        return;
                    }
                    showBookDetail(bookBean);

                    collBook = BookDataManager.getInstance().getCollBook(bookId);
                    if (collBook != null) {
                        if (collBook.getBookChapters() == null) {
                            List<BookChapterBean> chapters = BookDataManager.getInstance().getBookChapters(bookId);
                            collBook.setBookChapters(chapters);
                        }
                        collected = true;
                        addShelfView.setText("已在书架");
                    } else {
                        addShelfView.setText("加入书架");
                        collBook = toCollBook(bookBean);
                    }
                    // Reached only after parsing succeeds. A JSON error shows the error view.
                    loadOtherBooks(bookBean.getAuthor());
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshLayout.showError();
                }
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(message);
                refreshLayout.showError();
            }
        }));
    }

    /**
     * Loads the cover from local_image appended to a fixed image server address, with the default
     * drawable as placeholder and on error. It then fills the text views and ends the loading
     * state.
     */
    public final void showBookDetail(BookBean bookBean) {
        Glide
                .with(this)
                .load("http://images.example:1819/" + bookBean.getLocal_image())
                .placeholder(R.drawable.book_default)
                .error(R.drawable.book_default)
                .into(bookCover);
        titleView.setText(bookBean.getTitle());
        authorView.setText(bookBean.getAuthor());
        introView.setText(bookBean.getIntroduction());
        lastChapterView.setText(bookBean.getLast_chapter_name());
        refreshLayout.showFinish();
    }

    /**
     * Searches by author and adds each result whose id differs from this book, then refreshes the
     * grid. A JSON error leaves the list unchanged, and a failed request only shows a toast.
     */
    public final void loadOtherBooks(String author) {
        BookRequests.searchBooks("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", author, 1, 4, new ApiObserver(new ObserverCallback() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String data = jsonObject.getString("data");
                    List<BookBean> bookBeans = new Gson().fromJson(data, new TypeToken<List<BookBean>>() {
                    }.getType());
                    for (BookBean bean : bookBeans) {
                        if (!bookId.equals(bean.getId())) {
                            otherBooks.add(bean);
                        }
                    }
                    otherBooksAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(message);
            }
        }));
    }

    /**
     * Copies the book fields one by one. No chapters are set, so a new collBook has none until
     * addToBookshelf stores them.
     */
    public CollBookBean toCollBook(BookBean bookBean) {
        CollBookBean collBookBean = new CollBookBean();
        collBookBean.setId(bookBean.getId());
        collBookBean.setCid(bookBean.getCid());
        collBookBean.setTitle(bookBean.getTitle());
        collBookBean.setIntroduction(bookBean.getIntroduction());
        collBookBean.setAuthor(bookBean.getAuthor());
        collBookBean.setImage(bookBean.getImage());
        collBookBean.setLocal_image(bookBean.getLocal_image());
        collBookBean.setFull(bookBean.getFull());
        collBookBean.setLast_chapter_sort(bookBean.getLast_chapter_sort());
        collBookBean.setLast_chapter_name(bookBean.getLast_chapter_name());
        collBookBean.setFlag(bookBean.getFlag());
        collBookBean.setStatus(bookBean.getStatus());
        collBookBean.setChapter_total(bookBean.getChapter_total());
        collBookBean.setReading(bookBean.getReading());
        collBookBean.setWord_len(bookBean.getWord_len());
        collBookBean.setUpdate_time(bookBean.getUpdate_time());
        return collBookBean;
    }

    /**
     * Hands the shelved book's stored chapters to DownloadService, which listens on the bus.
     */
    public static void postDownloadTask(CollBookBean book) {
        DownloadTaskBean task = new DownloadTaskBean();
        task.setTaskName(book.getTitle());
        task.setBookId(book.getId());
        // Chapters are read from storage rather than from the book object.
        task.setBookChapters(BookDataManager.getInstance().getBookChapters(book.getId()));
        // lastChapter is the chapter count. For example, 105 chapters after an earlier complete
        // download of 100 lets DownloadService keep only the last five.
        task.setLastChapter(task.getBookChapters().size());
        RxBus.getInstance().post(task);
    }

    /**
     * Fetches the chapter list, prefixes each chapter id, saves bookToAdd with those chapters and
     * marks the book as shelved. isHideToast chooses what follows: a success toast, or, on the
     * cache-all path, an immediate download task. The request uses collBook's id and flag while
     * the chapters go to bookToAdd. Both callers pass collBook.
     */
    public final void addToBookshelf(final CollBookBean bookToAdd, final boolean isHideToast) {
        loadingDialog.show();
        BookRequests.loadChapterList("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", collBook.getId(), collBook.getFlag(), new ApiObserver(new ObserverCallback() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String data = jsonObject.getString("data");
                    List<BookChapterBean> chapters = new Gson().fromJson(data, new TypeToken<List<BookChapterBean>>() {
                    }.getType());
                    // 章节id = bookId + "_" + chapterId
                    for (BookChapterBean chapter : chapters) {
                        // The stored chapter id is bookId + "_" + server id. The download service
                        // removes the prefix again before requesting a chapter.
                        chapter.setId(bookId + "_" + chapter.getId());
                    }
                    bookToAdd.setBookChapters(chapters);
                    BookDataManager.getInstance().saveCollBook(bookToAdd);

                    collected = true;
                    addShelfView.setText("已在书架");
                    if (!isHideToast) {
                        ToastUtil.show("加入书架成功");
                    } else {
                        postDownloadTask(bookToAdd);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(e.getMessage());
                }
                // The dialog is closed after success and after a JSON error. onFailure closes it
                // without a message.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(String message) {
                loadingDialog.dismiss();
            }
        }));
    }
}
