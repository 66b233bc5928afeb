/*
 * Helpers shared by the Robolectric tests. Each test calls freshApp first, so singletons are
 * rebuilt against that test's application. Tests see asynchronous work finish through waitUntil,
 * since callbacks posted to the paused main looper run only while it is idled. network and
 * serverAnswers change what the app's requests meet. follow and parcelled pass an activity's start
 * request on as the system would, and book builds chapter lists for saving.
 */
package com.alreren.yeshiw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;

import com.alreren.yeshiw.model.bean.BookChapterBean;
import com.alreren.yeshiw.model.bean.CollBookBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.net.RetrofitClient;
import app.reader.core.data.BookDataManager;
import app.reader.core.utils.RxBus;
import bookserver.BookServer;

/** What every test needs: the book server, a fresh app state, waiting for replies, and the host's part. */
public final class TestSupport {

    /** Starts the book server and drops the singletons that belonged to an earlier test's app. */
    public static void freshApp() {
        BookServer.start();
        BookDataManager.instance = null;
        RetrofitClient.instance = null;
        RxBus.instance = null;
    }

    /** Runs the main looper, moving its clock on so that layout passes run too, until the condition holds; fails after 10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, 10 000 ms from the call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Moves the paused looper clock on by 20 ms and runs whatever falls due, so delayed
            // posts run as well as immediate ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that becomes true at
            // the last pass still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // A real sleep gives work on other threads time to progress between checks.
            Thread.sleep(20);
        }
    }

    /** Reports {@code info} as the active network, null for none; returns the one it replaces. */
    public static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = manager.getActiveNetworkInfo();
        // With null, the connectivity service reports no active network.
        shadowOf(manager).setActiveNetworkInfo(info);
        return before;
    }

    /** Has every request answered with HTTP {@code status} and {@code body}, as a failing server answers. */
    public static void serverAnswers(int status, String body) {
        RetrofitClient client = RetrofitClient.getInstance();
        // The interceptor builds the response itself and never calls chain.proceed. No request
        // reaches the server, and every call gets this status and body.
        client.httpClientBuilder.addInterceptor(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(status).message("answer").body(ResponseBody.create(MediaType.get("application/json"), body)).build());
        client.setBaseUrl(client.retrofit.baseUrl().toString());
    }

    /** Does the host's part: starts the activity that {@code from} asked for, which must be {@code expected}. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // request or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The activity receives the parcelled copy, so anything it reads from the intent must
        // survive parcelling.
        return Robolectric.buildActivity(expected, parcelled(next)).setup().get();
    }

    /** The intent as the receiving activity gets it on a device: a copy that has crossed a Parcel. */
    public static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(intent, 0);
        // The position is rewound to 0 after writing; otherwise the read would start at the end of
        // the data.
        parcel.setDataPosition(0);
        Intent copy = parcel.readParcelable(Intent.class.getClassLoader());
        // Recycling hands the Parcel back to its pool. The copy was already read out, so it does
        // not depend on it.
        parcel.recycle();
        return copy;
    }

    /** A book as BookDetailActivity shelves it: chapter ids are bookId + "_" + the server's id. */
    public static CollBookBean book(String id, String title, String... chapterTitles) {
        CollBookBean book = new CollBookBean();
        book.setId(id);
        book.setTitle(title);
        List<BookChapterBean> chapters = new ArrayList<>();
        for (int i = 0; i < chapterTitles.length; i++) {
            BookChapterBean chapter = new BookChapterBean();
            // Ids are 1-based: book "101" gets "101_1", "101_2" and so on. Every chapter gets flag
            // "1", and none gets a book id here.
            chapter.setId(id + "_" + (i + 1));
            chapter.setTitle(chapterTitles[i]);
            chapter.setFlag("1");
            chapters.add(chapter);
        }
        book.setBookChapters(chapters);
        return book;
    }
}
