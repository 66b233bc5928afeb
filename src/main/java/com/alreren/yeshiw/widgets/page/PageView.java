/*
 * Hosts a ReadController, passing size changes and drawing to it, and turns taps into page turns
 * or a centre click. A touch counts as a tap only when the finger lifts within the system touch
 * slop of where it went down, on both axes; drags are consumed and ignored. The TouchListener is
 * asked first whether the tap may go on to the controller.
 */
package com.alreren.yeshiw.widgets.page;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alreren.yeshiw.model.bean.CollBookBean;

import app.reader.core.widget.page.ReadController;

/**
 * Shows the ReadController's current page; a tap on the left third turns back, on the right third
 * forward, in the middle opens the menu.
 */
public class PageView extends View {
    public ReadController readController;
    public TouchListener touchListener;
    public float downX, downY;

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this before the view is laid out. onSizeChanged only reaches a controller that already
     * exists, so a controller created later gets no size from here.
     */
    public ReadController createReadController(CollBookBean collBook) {
        readController = new ReadController(this, collBook);
        return readController;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (readController != null) {
            readController.onSizeChanged(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (readController != null) {
            readController.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    onTap(event.getX());
                }
                break;
        }
        // Every action is consumed, including ACTION_DOWN. Without that the view would not receive
        // the ACTION_UP that completes a tap.
        return true;
    }

    public void onTap(float x) {
        // false: the tap only closed the menu or a dialog
        if (!touchListener.onTouch()) {
            return;
        }
        // The width is split into thirds. At width 480 the bounds are 160 and 320, so x=240 is the
        // centre, x=50 turns back and x=430 turns forward. A tap exactly at 160 counts as left and
        // one at 320 as right.
        if (x > getWidth() / 3f && x < getWidth() * 2 / 3f) {
            touchListener.onCenterClick();
        } else if (x <= getWidth() / 3f) {
            // prevPage returns false on the first page of the book, and nextPage does the same on
            // the last. The listener then gets cancel instead of a turn.
            if (readController.prevPage()) {
                touchListener.onTurnBack();
            } else {
                touchListener.cancel();
            }
        } else {
            if (readController.nextPage()) {
                touchListener.onTurnForward();
            } else {
                touchListener.cancel();
            }
        }
    }

    public interface TouchListener {
        boolean onTouch();

        void onCenterClick();

        void onTurnBack();

        void onTurnForward();

        void cancel();
    }
}
