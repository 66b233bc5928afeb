/*
 * Holds one lazily created Retrofit setup: the constructor configures an OkHttp builder with a
 * per-request hook and 30-second timeouts, builds Retrofit with Gson and RxJava 2 adapters, and
 * creates the BookService. setBaseUrl rebuilds Retrofit on the same builder, and subscribe applies
 * the shared threading and retry policy to any Observable.
 */
package app.net;

import android.util.Log;

import com.alreren.yeshiw.utils.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    public BookService apiService;
    /**
     * volatile so a thread that sees a non-null instance in getInstance also sees its fully
     * constructed fields.
     */
    public static volatile RetrofitClient instance;
    public OkHttpClient.Builder httpClientBuilder;
    public boolean debugEnabled = false;
    public Retrofit retrofit;
    /**
     * Passed to retry in subscribe; with 0, retry(0) resubscribes zero times, so the first error
     * reaches the observer.
     */
    public int retryCount = 0;

    public RetrofitClient() {
        httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Runs before every request this client sends, on the thread OkHttp executes it
                // on; the request itself is passed on unchanged.
                NetworkUtil.beforeRequest();
                return chain.proceed(request);
            }
        });
        if (debugEnabled){
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.i("netlog", message);
                }
            });
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClientBuilder.addInterceptor(logging);
        }

        // 30 second timeouts
        httpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        // Lets OkHttp retry on connection failures, separately from the Rx retry count used in
        // subscribe.
        httpClientBuilder.retryOnConnectionFailure(true);

        retrofit = new Retrofit.Builder()
                .baseUrl("http://api.reader.example:1819/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClientBuilder.build())
                .build();

        apiService = retrofit.create(BookService.class);
    }

    public static RetrofitClient getInstance() {
        // Double-checked locking: the first check skips the lock once built, the second stops two
        // threads that both saw null from creating two clients.
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    public void setBaseUrl(String baseUrl) {
        // httpClientBuilder.build() makes a new client with the same interceptors and timeouts, so
        // only the base URL changes. A BookService obtained earlier from getApiService keeps the
        // old URL.
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
        apiService = retrofit.create(BookService.class);
    }

    public BookService getApiService() {
        return apiService;
    }

    /**
     * 统一订阅
     */
    public <T> void subscribe(Observable<T> observable, Observer<T> observer) {
        // Network work runs on the io scheduler and callbacks on the Android main thread, so
        // observers may touch the UI; unsubscribeOn moves disposal onto the io scheduler as well.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(retryCount)
                .subscribe(observer);
    }

}
