/*
 * Checks walking navigation from an existing route: with the device placed at 39.912, 116.390,
 * route 3's start button opens WalkNaviActivity. That screen must mark the position and the
 * route's four spots and draw the legs between them.
 */
package com.pelsavel.demo.navigation;

import static org.junit.Assert.assertEquals;

import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.pelsavel.demo.R;
import com.pelsavel.demo.TestSupport;
import com.pelsavel.demo.design_route.ExistingRouteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalkNaviActivityTest extends TestSupport {

    @Test
    public void walksFromThePositionThroughTheRouteSpots() throws Exception {
        ExistingRouteActivity route = openRoute(3);
        setLocation(39.912, 116.390);
        route.findViewById(R.id.bt_start_navi).performClick();
        WalkNaviActivity walk = open(WalkNaviActivity.class, waitNext(route, WalkNaviActivity.class));
        // The lines appear only after the screen opens, so the test waits for all eight.
        waitUntil(() -> walk.aMap.getPolylines().size() == 8);  // four legs of two steps

        List<Marker> stops = walk.aMap.getMapScreenMarkers();
        // Five markers: the green current position first, then four spots from 午门 to 御花园.
        assertEquals(5, stops.size());
        assertEquals("当前位置", stops.get(0).getTitle());
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, stops.get(0).getIcon().getHue(), 0);
        assertEquals(39.912, stops.get(0).getPosition().latitude, 0);
        assertEquals("午门", stops.get(1).getTitle());
        assertEquals("御花园", stops.get(4).getTitle());
        // The first line starts at the current position and the last one ends at latitude 39.9221.
        assertEquals(39.912, walk.aMap.getPolylines().get(0).getPoints().get(0).latitude, 0);
        assertEquals(39.9221, walk.aMap.getPolylines().get(7).getPoints().get(1).latitude, 0);
        // The camera centres on the current position.
        assertEquals(39.912, walk.aMap.getCameraPosition().target.latitude, 0);
    }
}
