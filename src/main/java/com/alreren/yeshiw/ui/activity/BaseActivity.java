/*
 * Gives subclasses one place to register Rx subscriptions. addDisposable creates the container on
 * first use, and onDestroy disposes everything in it at once.
 */
package com.alreren.yeshiw.ui.activity;

import android.support.v7.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base for activities that hold Rx subscriptions and release them all when the activity is destroyed.
 */
public class BaseActivity extends AppCompatActivity {
    public CompositeDisposable mDisposables;

    public void addDisposable(Disposable disposable) {
        if (mDisposables == null) {
            mDisposables = new CompositeDisposable();
        }
        mDisposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposables != null) {
            // After dispose the container stays disposed, so a Disposable added later is disposed
            // at once instead of being kept.
            mDisposables.dispose();
        }
    }
}
