package com.pelsavel.demo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.pelsavel.demo.scenic_info.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 24: children go left to right and wrap into rows that step by the tallest child + 5. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void wrapsChildrenIntoRows() {
        FlowLayout layout = new FlowLayout(RuntimeEnvironment.getApplication());
        int[][] sizes = {{40, 20}, {40, 30}, {40, 20}, {90, 20}};
        for (int[] size : sizes) {
            View child = new View(RuntimeEnvironment.getApplication());
            child.setMinimumWidth(size[0]);
            child.setMinimumHeight(size[1]);
            layout.addView(child, new ViewGroup.LayoutParams(size[0], size[1]));
        }
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        int[][] expected = {{0, 0}, {45, 0}, {0, 35}, {0, 70}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("left of " + i, expected[i][0], layout.getChildAt(i).getLeft());
            assertEquals("top of " + i, expected[i][1], layout.getChildAt(i).getTop());
        }
        assertEquals(105, layout.getMeasuredHeight());
    }
}
