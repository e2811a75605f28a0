/*
 * Walks the navigation tab end to end: from MainActivity it opens the scenic picker, waits for its
 * map markers, searches a name to move the camera, and clicks a marker to open that area's
 * inner-spot screen. The area travels as the "scenicSpot" extra.
 */
package com.pelsavel.demo.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import com.pelsavel.demo.MainActivity;
import com.pelsavel.demo.R;
import com.pelsavel.demo.TestSupport;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.design_route.InnerScenicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationSelectScenicActivityTest extends TestSupport {

    @Test
    public void navigationTabMapsTheCityAreasSearchesAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_navigation).performClick();
        // Runs the main looper's pending tasks so the tab switch is done before the select button
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.bt_navigation_select_scenic).performClick();
        NavigationSelectScenicActivity select = open(NavigationSelectScenicActivity.class,
                next(main, NavigationSelectScenicActivity.class));
        // the two built in, then 北京's three from the server
        waitUntil(() -> select.aMap.getMapScreenMarkers().size() == 5);
        // Index 4 is the last marker added, the third of the server's areas.
        assertEquals("颐和园", select.aMap.getMapScreenMarkers().get(4).getTitle());

        AutoCompleteTextView box = (AutoCompleteTextView) select.findViewById(R.id.tv_scenic_search);
        box.setText("颐和园");
        // Calls the activity's key handler directly with an Enter key-down, as a typed Enter would
        // reach it.
        select.onKey(box, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The camera lands on 颐和园's latitude 39.999982, matched to within 1e-6, at zoom 15.
        assertEquals(39.999982, select.aMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(15, select.aMap.getCameraPosition().zoom, 0);

        // The map here never calls its marker listener, so the test calls the activity's handler
        // itself.
        select.onMarkerClick(marker(select.aMap, "颐和园"));
        ScenicSpot area = (ScenicSpot) next(select, InnerScenicActivity.class).getSerializableExtra("scenicSpot");
        assertEquals(3, area.getId());
        assertEquals("北京", area.getCityName());
    }
}
