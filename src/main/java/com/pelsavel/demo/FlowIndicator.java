/*
 * Draws count dots of equal radius in one horizontal row. setCount changes the measured size, so
 * it requests a layout as well as a repaint, while setSeletion only repaints. onMeasure and onDraw
 * compute the same row width, so the view wraps the row exactly unless the parent forces its size.
 */
package com.pelsavel.demo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots for a pager: setCount dots, the one at setSeletion drawn white, the others
 * translucent grey.
 */
public class FlowIndicator extends View {
    private int count = 0;
    private int seletion = 0;
    private float radius;
    private float space;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FlowIndicator(Context context) {
        this(context, null);
    }

    public FlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Radius and gap are 4 and 8 density-independent pixels; on a density-2 screen that is 8
        // px and 16 px.
        radius = 4 * density;
        space = 8 * density;
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setSeletion(int index) {
        this.seletion = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 3 dots, radius 8, space 16 and no padding give 48 + 32 = 80, and the + 1 covers
        // what the int cast drops from the float sum.
        int width = (int) (getPaddingLeft() + getPaddingRight()
                + count * 2 * radius + Math.max(0, count - 1) * space) + 1;
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius) + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * The row of dots is centred in the view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = count * 2 * radius + Math.max(0, count - 1) * space;
        // x starts at the centre of the first dot, one radius in from the left edge of the centred
        // row.
        float x = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // An index outside 0..count-1 leaves every dot grey.
            paint.setColor(i == seletion ? Color.WHITE : Color.argb(128, 128, 128, 128));
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + space;
        }
    }
}
