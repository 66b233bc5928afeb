/*
 * Collects the RxJava subscriptions that subclass fragments make into one lazily created
 * CompositeDisposable and disposes all of them when the fragment detaches.
 */
package com.alreren.yeshiw.ui.fragment;

import android.support.v4.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseFragment extends Fragment {
    // 统一管理订阅，onDetach 时释放
    public CompositeDisposable disposables;

    public void addDisposable(Disposable d) {
        // The container is created on first use, so a fragment that never subscribes allocates
        // nothing.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(d);
    }

    @Override public void onDetach() {
        super.onDetach();
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
