/*
 * Arranges child views left to right in rows, with 5-pixel horizontal gaps, and starts a new row
 * when the next child would pass the inner width. onMeasure counts the rows and stores in
 * maxHeight one row step shared by all rows. onLayout reads that field, so it depends on a measure
 * pass having run first, and it moves every row down by that same step. GONE children take no
 * space in either pass, and the measured width always equals the given width size.
 */
package com.pelsavel.demo.scenic_info;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
    private String TAG = "DemoTag";
    private Context context;
    public static final  int IMAGE_POSITION_KEY = 0x12345;
    private static final int PAD_H = 5;
    private static final int PAD_V = 5;
    private int maxHeight;

    public FlowLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FlowLayout(Context context, AttributeSet atts) {
        super(context, atts);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrapping needs a bounded width. This assert only states that, and the checks below still
        // handle an unspecified mode.
        assert(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED);
        final int pwidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int pheight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        final int count = getChildCount();

        int maxw = getPaddingLeft() + getPaddingRight();
        int maxh = getPaddingTop() + getPaddingBottom();
        maxHeight = 0;
        int rows = 0;

        for(int i = 0; i < count; i++){
            View child = getChildAt(i);
            if (child.getVisibility() != GONE){
                ViewGroup.LayoutParams chlp = child.getLayoutParams();
                int chwidth = chlp.width, chheight = chlp.height;
                // For a match_parent or wrap_content child the requested size is negative, so the
                // min here goes unused: the measure call takes the getChildMeasureSpec branch
                // instead.
                if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED){
                    chwidth = Math.min(chlp.width, pwidth);
                }
                if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED){
                    chheight = Math.min(chheight, pheight);
                }
                // Each child may take at most its requested size, capped to this view's inner
                // space; a wrap_content or match_parent child gets the usual spec for that space.
                child.measure(chlp.width < 0 ? getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), chlp.width)
                                : MeasureSpec.makeMeasureSpec(chwidth, MeasureSpec.AT_MOST),
                        chlp.height < 0 ? getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), chlp.height)
                                : MeasureSpec.makeMeasureSpec(chheight, MeasureSpec.AT_MOST));
                final int childw = child.getMeasuredWidth();
                // This is the tallest child so far plus PAD_V, not per row; the rows are counted
                // here and all advance by the final step after the loop, as in onLayout. Children
                // 40 and 60 tall give a step of 65.
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + PAD_V);
                // With an inner width of 300 and no padding, 100-wide children sit at x 0 and 105.
                // The third, at 210, would end at 310, so it starts the next row.
                if ((xpos + childw) > pwidth){
                    xpos = getPaddingLeft();
                    rows++;
                }
                xpos += childw + PAD_H;
            }
        }
        // This is top padding plus one step per wrapped row, and the last row's height is added
        // below. With no padding, two wraps with a step of 65 give 130 here and 195 in total.
        ypos += rows * maxHeight;
        int curHeight = 0;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED){
            curHeight = ypos + maxHeight;
        }else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST){
            if ((ypos + maxHeight) < pheight){
                curHeight = ypos + maxHeight;
            }else{
                curHeight = MeasureSpec.getSize(heightMeasureSpec);
            }
        }else{
            curHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), curHeight);
    }
    /**
     * 实现流子视图的布局操纵
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final int childw = child.getMeasuredWidth();
                final int childh = child.getMeasuredHeight();
                // This is the same wrap test as in onMeasure, so the rows placed here match the
                // rows counted there.
                if ((xpos + childw) > width) {
                    xpos = getPaddingLeft();
                    ypos += maxHeight;
                }
                // Each child keeps its measured size and sits at the top of its row.
                child.layout(xpos, ypos, xpos + childw, ypos + childh);
                xpos += childw + PAD_H;
            }
        }
    }
}
