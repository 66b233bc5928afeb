// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout (SmartRefreshLayout library).
// A layout around one scrolling child (the list): dragging down while the list is at its top, or
// autoRefresh(), starts a refresh; the list scrolled by the user to its end starts a load-more.
// Each state lasts until its finish call; no header or footer is drawn.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    OnRefreshListener refreshListener;
    OnLoadMoreListener loadMoreListener;
    boolean refreshing;
    boolean loading;
    /** Set when the current gesture drags the list up; only then may reaching the end load more. */
    boolean draggedUp;
    /** Set once the current gesture has started a load-more: one gesture loads one page. */
    boolean gestureLoaded;
    float downY;
    final int touchSlop;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child is always taken as the list; the library also accepts header and footer
        // children around the content.
        getChildAt(0).setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                loadMoreAtEnd();
            }
        });
    }

    @Override public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override public void autoRefresh() {
        if (!refreshing && refreshListener != null) {
            refreshing = true;
            // onRefresh runs at once, inside this call; the library calls it later, after its
            // header animation.
            refreshListener.onRefresh(this);
        }
    }

    @Override public void finishRefresh() {
        refreshing = false;
    }

    @Override public void finishLoadMore() {
        loading = false;
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            draggedUp = false;
            gestureLoaded = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY - ev.getY() > touchSlop
                && !gestureLoaded) {
            draggedUp = true;
            loadMoreAtEnd();
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Takes the gesture over from the list when it is a pull down with the list at its top. */
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getY() - downY > touchSlop
                && !getChildAt(0).canScrollVertically(-1);
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - downY > touchSlop) {
            autoRefresh();
        }
        return true;
    }

    void loadMoreAtEnd() {
        if (draggedUp && !refreshing && !loading && loadMoreListener != null
                && !getChildAt(0).canScrollVertically(1)) {
            draggedUp = false;
            gestureLoaded = true;
            loading = true;
            loadMoreListener.onLoadMore(this);
        }
    }
}
