/*
 * Callbacks for a request's subscription, success body as a String, and error message.
 */
package app.net;

import io.reactivex.disposables.Disposable;

public interface ObserverCallback {

    void onSubscribe(Disposable disposable);

    void onSuccess(String response);

    void onFailure(String errorMsg);

}
