/*
 * Checks how FlowLayout measures and places its children under Robolectric: where each child lands
 * as rows wrap at the given width, and what height the layout reports under EXACTLY, AT_MOST and
 * UNSPECIFIED specs. It also checks how MATCH_PARENT and WRAP_CONTENT children are sized. Each
 * case builds the layout in code, measures and lays it out once, and then reads sizes and
 * positions back.
 */
package com.pelsavel.demo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.pelsavel.demo.scenic_info.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Children go left to right and wrap into rows that step by the tallest child + 5. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void wrapsChildrenIntoRows() {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication());
        // Each pair is width, height.
        int[][] sizes = {{40, 20}, {40, 30}, {40, 20}, {90, 20}};
        for (int[] size : sizes) {
            View child = new View(RuntimeEnvironment.getApplication());
            child.setMinimumWidth(size[0]);
            child.setMinimumHeight(size[1]);
            layout.addView(child, new ViewGroup.LayoutParams(size[0], size[1]));
        }
        // An exact width of 100 sets the wrap point, and an UNSPECIFIED height lets the rows
        // decide the layout's height.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        // Traced with a width of 100 and a gap of 5. Child 0 sits at 0; child 1 at 40 + 5 = 45
        // ends at 85. Child 2 would end at 90 + 40 = 130, so it wraps. Every row steps by the
        // tallest child of the whole layout (30) + 5 = 35, so child 2 starts at 35. Child 3 would
        // end at 45 + 90 = 135, so it wraps to 70.
        int[][] expected = {{0, 0}, {45, 0}, {0, 35}, {0, 70}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("left of " + i, expected[i][0], layout.getChildAt(i).getLeft());
            assertEquals("top of " + i, expected[i][1], layout.getChildAt(i).getTop());
        }
        // Three rows of 35: 3 × 35 = 105.
        assertEquals(105, layout.getMeasuredHeight());
    }

    /** Children of the given layout sizes (20x20 at the least), measured in the given specs and laid out. */
    private static FlowLayout flow(int padding, int widthSpec, int heightSpec, int[]... sizes) {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication());
        layout.setPadding(padding, padding, padding, padding);
        for (int[] size : sizes) {
            View child = new View(RuntimeEnvironment.getApplication());
            child.setMinimumWidth(20);
            child.setMinimumHeight(20);
            layout.addView(child, new ViewGroup.LayoutParams(size[0], size[1]));
        }
        layout.measure(widthSpec, heightSpec);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        return layout;
    }

    @Test
    public void keepsTheGivenSpaceAndGivesItToWrapAndMatchChildren() {
        int width = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        int free = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // A MATCH_PARENT width gets the full 100, and the WRAP_CONTENT height falls to the child's
        // 20 minimum.
        View child = flow(0, width, free, new int[] {ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT}).getChildAt(0);
        assertEquals(100, child.getMeasuredWidth());
        assertEquals(20, child.getMeasuredHeight());

        // rows 105 tall in all
        int[][] sizes = {{40, 20}, {40, 30}, {40, 20}, {90, 20}};
        // An EXACTLY height of 200 replaces the 105 that the rows need.
        assertEquals(200, flow(0, width, View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), sizes).getMeasuredHeight());
        // An AT_MOST height of 50 cuts the 105 down to 50.
        assertEquals(50, flow(0, width, View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.AT_MOST), sizes).getMeasuredHeight());
        // With padding 10, the width still measures as the given 100.
        assertEquals(100, flow(10, width, free, sizes).getMeasuredWidth());
    }

    @Test
    public void aTallerChildInALaterRowStillFits() {
        FlowLayout layout = flow(0, View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), new int[] {60, 20}, new int[] {60, 20}, new int[] {60, 50});
        // Since 60 + 5 + 60 > 100, each child gets its own row. The tallest child is 50, so rows
        // step by 55: tops 0, 55 and 110, and the height is 3 × 55 = 165.
        assertEquals(110, layout.getChildAt(2).getTop());
        assertEquals(165, layout.getMeasuredHeight());
    }
}
