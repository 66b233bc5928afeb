/*
 * Adapts an RxJava stream of response bodies to an ObserverCallback. The subscription is passed
 * straight on, and each body is read to text and reported as a success. A failed read or a stream
 * error becomes onFailure, carrying the throwable's message or a fixed fallback text. Completion
 * reports nothing.
 */
package app.net;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Hands a request's body text, or a readable error, to an ObserverCallback.
 */
public class ApiObserver implements Observer<ResponseBody> {

    private final ObserverCallback callback;

    public ApiObserver(ObserverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        callback.onSubscribe(d);
    }

    @Override
    public void onNext(ResponseBody body) {
        String response;
        try {
            // string() reads the whole body into memory and closes it.
            response = body.string();
        } catch (IOException e) {
            callback.onFailure(messageOf(e));
            // Returning here stops a failed read from also reporting a success.
            return;
        }
        callback.onSuccess(response);
    }

    @Override
    public void onError(Throwable e) {
        callback.onFailure(messageOf(e));
    }

    @Override
    public void onComplete() {
    }

    private static String messageOf(Throwable e) {
        return e.getMessage() != null ? e.getMessage() : "网络错误";
    }
}
