/*
 * Collects RxJava subscriptions from subclasses into one container that is created on first use
 * and disposed when the service is destroyed.
 */
package com.alreren.yeshiw.service;

import android.app.Service;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseService extends Service {
    public CompositeDisposable mDisposables;

    /**
     * Creates the container on first use, so a service that never subscribes has nothing to
     * dispose.
     */
    public void addDisposable(Disposable disposable) {
        if (mDisposables == null) {
            mDisposables = new CompositeDisposable();
        }
        mDisposables.add(disposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDisposables != null) {
            mDisposables.dispose();
        }
    }
}
