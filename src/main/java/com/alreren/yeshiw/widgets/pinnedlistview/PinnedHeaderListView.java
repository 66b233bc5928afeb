/*
 * Keeps a measured header view for the section of the first visible row and draws it over the
 * rows. While the next section's header row is arriving, the pinned header is shifted up. The list
 * is its own scroll listener. The caller's listener is only stored and is called first from both
 * scroll callbacks. The header view is rebuilt only when the section changes, and setAdapter
 * clears it so a new adapter builds its own.
 */
package com.alreren.yeshiw.widgets.pinnedlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.widget.section.SectionedListAdapter;

/**
 * A ListView over a SectionedListAdapter that draws the header of the first visible row's section
 * pinned at the top; the next section's header pushes it up as it arrives.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {
    private SectionedListAdapter mAdapter;
    private OnScrollListener mOnScrollListener;
    private View mCurrentHeader;
    private int mCurrentSection = -1;
    private float mHeaderOffset;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling super skips the override below. Through the override this list would be stored
        // as the forwarded listener, and onScroll would call itself without end.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The adapter must be a SectionedListAdapter; any other type throws ClassCastException on
        // this cast.
        mAdapter = (SectionedListAdapter) adapter;
        mCurrentHeader = null;
        // -1 matches no section, so the next onScroll always builds a header.
        mCurrentSection = -1;
        super.setAdapter(adapter);
    }

    /** The listener still gets every scroll event; the pinned header is kept in step first. */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // With no rows or none visible the header is cleared, and dispatchDraw then draws nothing.
        if (mAdapter == null || mAdapter.getCount() == 0 || visibleItemCount == 0) {
            mCurrentHeader = null;
            mCurrentSection = -1;
            return;
        }
        int section = mAdapter.getSectionForPosition(firstVisibleItem);
        if (section != mCurrentSection || mCurrentHeader == null) {
            // No view is offered for reuse, so each section change inflates a new header.
            mCurrentHeader = mAdapter.getSectionHeaderView(section, null, this);
            mCurrentSection = section;
            // The width is fixed to the list's inner width and the height is unspecified, so the
            // header takes its natural height. It is laid out at the origin because dispatchDraw
            // moves the canvas to the padding instead.
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mCurrentHeader.measure(widthSpec, heightSpec);
            mCurrentHeader.layout(0, 0, mCurrentHeader.getMeasuredWidth(), mCurrentHeader.getMeasuredHeight());
        }
        mHeaderOffset = 0;
        // The next section's header, once it reaches the pinned one, pushes it up.
        if (visibleItemCount > 1 && mAdapter.isSectionHeader(firstVisibleItem + 1)) {
            // Child 1 is the second visible row, which is firstVisibleItem + 1. Its top is
            // measured from the top padding.
            int nextTop = getChildAt(1).getTop() - getPaddingTop();
            if (nextTop < mCurrentHeader.getHeight()) {
                // Example: header 40 high, next header's top at 25. The offset is -15, so the
                // pinned header's bottom edge meets the incoming header.
                mHeaderOffset = nextTop - mCurrentHeader.getHeight();
            }
        }
        // A redraw is asked for on every scroll so the header follows the new offset.
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows so it covers them.
        super.dispatchDraw(canvas);
        if (mCurrentHeader == null || mCurrentHeader.getVisibility() != VISIBLE) {
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + mHeaderOffset);
        mCurrentHeader.draw(canvas);
        canvas.restore();
    }

    /** The pinned header now drawn, or null before the list has rows. */
    public View getCurrentHeader() {
        return mCurrentHeader;
    }
}
