/*
 * Takes the one child declared in XML as the content and builds loading, empty and error views in
 * code, keeping exactly one of the four visible. onFinishInflate sets every view field, so it must
 * run before any show method. A tap on the error view does something only when a listener is set.
 * It then switches to loading before calling onReload, and the caller chooses the next state with
 * showFinish, showEmpty or showError.
 */
package com.alreren.yeshiw.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds the content given in XML and shows either it or one of the loading, empty and error
 * views made here. Tapping the error view shows loading and asks the listener to reload.
 */
public class RefreshLayout extends FrameLayout {
    private View contentView;
    private View loadingView;
    private View emptyView;
    private View errorView;
    private OnReloadingListener onReloadingListener;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 is read before the state views are added, so it is always the XML content. The
        // state views come after it and are drawn above it.
        contentView = getChildAt(0);

        LinearLayout loading = new LinearLayout(getContext());
        loading.setOrientation(LinearLayout.VERTICAL);
        loading.setGravity(Gravity.CENTER);
        loading.addView(new ProgressBar(getContext()));
        loading.addView(label("正在加载..."));
        loadingView = loading;

        emptyView = label("暂无数据");
        errorView = label("加载失败，点击重试");
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReloadingListener != null) {
                    // Loading is shown before onReload. A listener that answers at once with
                    // showFinish or showError therefore has the last word and is not overwritten.
                    showLoading();
                    onReloadingListener.onReload();
                }
            }
        });

        // Each state view fills the whole layout, so its centred label or spinner sits in the
        // middle of the area the content would use.
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The three state views have just been added visible, and this hides them so the layout
        // starts on the content.
        showFinish();
    }

    private TextView label(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public void showLoading() {
        show(loadingView);
    }

    /** Shows the content. */
    public void showFinish() {
        show(contentView);
    }

    public void showError() {
        show(errorView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    /**
     * All four visibilities are set on every call, with views compared by identity. Whatever was
     * shown before is hidden, and at most one view is ever visible.
     */
    private void show(View shown) {
        contentView.setVisibility(shown == contentView ? VISIBLE : GONE);
        loadingView.setVisibility(shown == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(shown == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(shown == errorView ? VISIBLE : GONE);
    }

    public void setOnReloadingListener(OnReloadingListener onReloadingListener) {
        this.onReloadingListener = onReloadingListener;
    }

    public interface OnReloadingListener {
        void onReload();
    }
}
