/*
 * Draws one filled, anti-aliased circle whose colour is set in the constructor and can be changed
 * later with setColor.
 */
package com.alreren.yeshiw.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle centred in the view, as large as the smaller side allows.
 */
public class CircleView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same colour as the selected tab text in ChooseSexActivity.
        paint.setColor(Color.parseColor("#6978E6"));
    }

    public void setColor(int color) {
        paint.setColor(color);
        // invalidate schedules a redraw, so the new colour appears without waiting for another
        // layout pass.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In a 100 by 60 view the radius is 30 and the centre is at (50, 30), so the circle
        // touches the top and bottom edges.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
