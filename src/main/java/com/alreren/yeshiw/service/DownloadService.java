/*
 * Runs book downloads one task at a time. Tasks arrive on the RxBus, are checked against the
 * stored task list and are queued in pendingTasks. enqueueTask starts the head of the queue on a
 * single-thread executor when no download is running. The worker walks the chapters from the saved
 * position, skips cached ones and fetches the rest. It then records the final status, removes the
 * task and posts an empty task on the bus, which goes back through enqueueTask to start the next
 * one. Results reach the optional listener on the main thread.
 */
package com.alreren.yeshiw.service;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import app.reader.core.data.BookDataManager;
import app.net.RetrofitClient;
import app.reader.core.utils.BookCache;
import app.reader.core.utils.RxBus;

import com.alreren.yeshiw.model.bean.BookChapterBean;
import com.alreren.yeshiw.model.bean.DownloadTaskBean;
import com.alreren.yeshiw.utils.NetworkUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends BaseService {
    /**
     * Cleared in onUnbind. dispatchStatus checks it before posting, so nothing is reported while
     * it is null.
     */
    public TaskStatusListener callback;
    /**
     * Waiting and running tasks, with the head being the one downloaded. It is synchronized
     * because the worker thread removes entries while the main thread adds them.
     */
    public final List<DownloadTaskBean> pendingTasks =
            Collections.synchronizedList(new ArrayList<>());
    /**
     * A single thread, so only one task's chapters are fetched at a time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Stops a second download from starting. enqueueTask sets it and the worker clears it before
     * posting the follow-up bus event.
     */
    public boolean downloading = false;
    /**
     * All stored tasks, loaded in onCreate. isDuplicate and resumeUnfinishedTasks iterate it, and
     * enqueueTask appends to it.
     */
    public List<DownloadTaskBean> tasks;
    /**
     * Main-thread handler that delivers listener callbacks from the worker thread.
     */
    public Handler mainHandler;

    @Override
    public IBinder onBind(Intent intent) {
        // 返回 IBinder
        return new DownloadBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(getMainLooper());
        // Loaded here because onCreate runs before onStartCommand, and both isDuplicate and
        // resumeUnfinishedTasks iterate this list.
        tasks = BookDataManager.getInstance().loadTasks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets an already submitted download run to its end but accepts no new work.
        executor.shutdown();
    }

    public class DownloadBinder extends Binder {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each bus event is a task. A task with a book id is queued unless isDuplicate rejects it.
        // A task without a book id is never queued and only makes enqueueTask start the next
        // pending download. The subscription goes to the disposables, so onDestroy ends it.
        RxBus.getInstance().toObservable(DownloadTaskBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DownloadTaskBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(DownloadTaskBean task) {
                        if (!TextUtils.isEmpty(task.getBookId())) {
                            if (!isDuplicate(task)) {
                                enqueueTask(task);
                            }
                        } else {
                            enqueueTask(task);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Requeues the stored unfinished tasks on every start command.
        resumeUnfinishedTasks();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns true when a stored task has the same book id and is either not complete (status
     * other than 5) or has the same last chapter. A completed task with a different last chapter
     * does not block the new one, which may have its chapter list cut down to the chapters added
     * since.
     */
    public final boolean isDuplicate(DownloadTaskBean task) {
        boolean isDuplicate = false;
        for (DownloadTaskBean bookTask : tasks) {
            if (bookTask.getBookId().equals(task.getBookId())) {
                // 已完成且有新章节时只下载新增部分
                if (bookTask.getStatus() == 5 && bookTask.getLastChapter() != task.getLastChapter()) {
                    // Trims only when the stored last chapter falls inside the new list's range.
                    // Otherwise the full list is kept. The list ends at the new last chapter.
                    if (bookTask.getLastChapter() > task.getLastChapter() - task.getBookChapters().size()
                            && bookTask.getLastChapter() < task.getLastChapter()) {
                        // Example: the stored task ended at chapter 100 and the new task has last
                        // chapter 105 with 105 chapters. Since 100 > 0 and 100 < 105, the list
                        // becomes subList(105 - 5, 105), the five newest chapters.
                        task.setBookChapters(task.getBookChapters().subList(task.getBookChapters().size()
                                - (task.getLastChapter() - bookTask.getLastChapter()), task.getBookChapters().size()));
                    }
                } else {
                    // The loop goes on after a match, but once true the flag stays true.
                    isDuplicate = true;
                }
            }
        }
        return isDuplicate;
    }


    /**
     * Requeues every stored task with a book id that has not completed and is not queued yet,
     * marking it status 2 first.
     */
    public final void resumeUnfinishedTasks() {
        for (DownloadTaskBean task : tasks) {
            if (TextUtils.isEmpty(task.getBookId()))
                continue;
            if (task.getStatus() != 5 && !pendingTasks.contains(task)) {
                task.setStatus(2);
                // The first call here may start a download. Later calls only append to the queue,
                // because downloading is already set.
                enqueueTask(task);
            }
        }
    }

    /**
     * A task with a book id is added to the stored list once and always appended to the queue. A
     * task without a book id only prompts the queue. The flag is set on the caller's thread before
     * the worker is submitted, so a second call cannot start another download.
     */
    public final void enqueueTask(DownloadTaskBean task) {
        if (!TextUtils.isEmpty(task.getBookId())) {
            if (!tasks.contains(task))
                tasks.add(task);
            pendingTasks.add(task);
        }
        if (pendingTasks.size() > 0 && !downloading) {
            downloading = true;
            downloadTask(pendingTasks.get(0));
        }
    }

    public final void downloadTask(DownloadTaskBean task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.setStatus(1);
                List<BookChapterBean> chapters = task.getBookChapters();
                // currentChapter holds the index of the last finished chapter. The loop therefore
                // starts by checking that chapter against the cache again.
                int startPos = task.getCurrentChapter();
                // 状态: -1:断网或资源错误  0: 完成 1:异常
                int status = 0;
                // An empty chapter list, or a start index at or past the end, leaves status 0, so
                // the task is marked complete.
                for (int i = startPos; i < chapters.size(); i++) {
                    BookChapterBean chapter = chapters.get(i);

                    if (BookCache.isCached(task.getBookId(), chapter.getTitle())) {
                        task.setCurrentChapter(i);
                        continue;
                    }
                    // The network is checked before each uncached chapter, so a lost connection
                    // ends the loop with status -1.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        status = -1;
                        break;
                    }
                    status = downloadChapter(task.getBookId(), chapter);
                    if (status != 0) {
                        break;
                    }

                    task.setCurrentChapter(i);
                }
                if (status == 0) {
                    // 完成
                    task.setStatus(5);
                    // Sets the position to the chapter count, so a later run of this task starts
                    // past the last chapter.
                    task.setCurrentChapter(task.getBookChapters().size());
                    task.setSize(BookCache.getCacheSize(task.getBookId()));
                    dispatchStatus(task, 5, "下载完成");
                } else if (status == -1) {
                    // 异常 -- 资源或网络错误
                    task.setStatus(4);
                    dispatchStatus(task, 4, "资源或网络错误");
                } else if (status == 1) {
                    // 异常 -- 下载异常
                    task.setStatus(3);
                }
                // The task is saved before it leaves the queue. downloading is cleared before the
                // bus event, so the enqueueTask that the event triggers can start the next task.
                BookDataManager.getInstance().updateTask(task);
                pendingTasks.remove(task);
                downloading = false;
                // An empty task on the bus starts the next pending one.
                RxBus.getInstance().post(new DownloadTaskBean());
            }
        });
    }

    /**
     * Fetches one chapter and stores its text. The service's own chapter id is bookId + "_" + server
     * id, so the book id prefix is removed before the request.
     */
    public final int downloadChapter(String bookId, BookChapterBean chapter) {
        // A one-element array lets the anonymous observer write the value this method returns.
        final int[] result = {0};
        RetrofitClient.getInstance()
                .getApiService()
                .getChapterContent("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", chapter.getId().replaceFirst(bookId + "_", ""), bookId, chapter.getFlag())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // string() reads the whole body. An IOException here counts as a
                            // network error, -1.
                            String response = responseBody.string();
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Only code 0 is saved. Other codes count as a resource error, parse
                            // errors as a download exception.
                            if (code == 0) {
                                String data = jsonObject.getString("data");
                                // Converts paragraph markup and HTML line breaks into newlines for the reader.
                                String content = data.replace("</p><p>", "\n").replace("<p>", "").replace("</p>", "").replace("<br/>", "\n");
                                BookDataManager.getInstance().saveChapter(bookId, chapter.getTitle(), content);
                            } else {
                                result[0] = -1;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            result[0] = -1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result[0] = 1;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error from the request counts as a network or resource failure.
                        result[0] = -1;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Reads the holder array that the callbacks write to: 0 once the chapter is saved, -1 on a
        // network or resource error, 1 on a parse error.
        return result[0];
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Drops the listener when clients unbind, so later results are not reported.
        callback = null;
        return super.onUnbind(intent);
    }

    public interface TaskStatusListener {
        void onTaskStatusChanged(DownloadTaskBean task, int status, String message);
    }

    /**
     * Does nothing without a listener. Otherwise it posts the call to the main thread, because the
     * worker thread calls this method.
     */
    public final void dispatchStatus(final DownloadTaskBean task, final int status, final String message) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onTaskStatusChanged(task, status, message);
                }
            });
        }
    }
}
