/*
 * Tests the screen where a user picks spots of a scenic area on the map and generates a walking
 * route through them. DesignRouteActivity is reached as the navigation tab reaches it: the area
 * picker, then the area's inner map, then its design button, each started Intent opened by hand.
 * Picked markers carry their order number as their title. Generating asks for a walk between each
 * consecutive pair of picks and draws the answers' steps as polylines. Completing puts the picks
 * and their points into a Route and opens UploadRouteActivity, sending the user to log in first
 * when nobody is. The expected points are built from the seeded spot coordinates in the constants.
 */
package com.pelsavel.demo.design_route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.pelsavel.demo.R;
import com.pelsavel.demo.TestSupport;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.base_structure.RoutePoint;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.me_info.SettingsLoginActivity;
import com.pelsavel.demo.navigation.NavigationSelectScenicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DesignRouteActivityTest extends TestSupport {

    // 故宫's spots as the seed places them
    private static final String WUMEN = "39.9139,116.3914", TAIHE = "39.9164,116.3914",
            QIANQING = "39.9199,116.3914", YUHUAYUAN = "39.9221,116.3915";

    /** The Intent with which the navigation tab's map opens the named area. */
    private static Intent innerScenicIntent(String area) throws Exception {
        NavigationSelectScenicActivity select = open(NavigationSelectScenicActivity.class,
                new Intent(app(), NavigationSelectScenicActivity.class));
        // Five markers, one per area, must be there before the tap; onMarkerClick is called
        // directly with the area's marker, as a tap on the map would call it.
        waitUntil(() -> select.aMap.getMapScreenMarkers().size() == 5);
        select.onMarkerClick(marker(select.aMap, area));
        return next(select, InnerScenicActivity.class);
    }

    /** InnerScenicActivity's design button for the area, as the navigation tab reaches it. */
    private static DesignRouteActivity openDesign(String area) throws Exception {
        InnerScenicActivity inner = open(InnerScenicActivity.class, innerScenicIntent(area));
        // 故宫's four spot markers show that the spots have loaded before the design button is
        // pressed.
        waitUntil(() -> inner.aMap.getMapScreenMarkers().size() == 4);
        inner.findViewById(R.id.bt_design_route).performClick();
        // The design screen is opened with the very Intent the inner screen started.
        return open(DesignRouteActivity.class, next(inner, DesignRouteActivity.class));
    }

    private static String spots(Route route) {
        // Spot ids in route order, separated by spaces, e.g. "105 106 107"; trim drops the
        // trailing space.
        StringBuilder s = new StringBuilder();
        for (ScenicSpot spot : route.getScenicSpotList()) {
            s.append(spot.getId()).append(' ');
        }
        return s.toString().trim();
    }

    private static String points(Route route) {
        // Each point is written as latitude,longitude, the same form as the WUMEN to YUHUAYUAN
        // constants, so the expected lists can be built from them.
        StringBuilder s = new StringBuilder();
        for (RoutePoint p : route.getRoutePointList()) {
            s.append(p.getLatitude()).append(',').append(p.getLongitude()).append(' ');
        }
        return s.toString().trim();
    }

    private static Route complete(DesignRouteActivity design) throws Exception {
        design.findViewById(R.id.bt_complete_disgn_route).performClick();
        // waitNext idles the main looper until the upload screen has been started, then returns
        // the Route the screen hands it as currentRoute.
        return (Route) waitNext(design, UploadRouteActivity.class).getSerializableExtra("currentRoute");
    }

    /** Complete with no spots, or none joined by a generated path: the screen says so and stays. */
    private static void completeWithoutPath(DesignRouteActivity design) throws Exception {
        design.findViewById(R.id.bt_complete_disgn_route).performClick();
        // With an always-true condition, waitUntil simply idles the main looper once, so a toast
        // posted by the click has been shown before it is read.
        waitUntil(() -> true);
        assertEquals("当前路径为空", ShadowToast.getTextOfLatestToast());
        // Null means no screen was started, neither the login screen nor the upload screen.
        assertNull(shadowOf(design).getNextStartedActivity());
    }

    @Test
    public void tappedSpotsMakeALegPerPairAndCompleteOpensUploadAfterLogin() throws Exception {
        DesignRouteActivity design = openDesign("故宫");
        AMap map = design.aMap;
        // Before they are picked, spot markers are titled with their spot ids; picking replaces
        // the title with the order number.
        Marker wumen = marker(map, "105"), taihe = marker(map, "106"), qianqing = marker(map, "107");
        design.onMarkerClick(wumen);
        design.onMarkerClick(taihe);
        design.onMarkerClick(qianqing);
        assertEquals("1 2 3", wumen.getTitle() + " " + taihe.getTitle() + " " + qianqing.getTitle());
        // 乾清宫, the latest pick, is drawn green.
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, qianqing.getIcon().getHue(), 0);

        design.findViewById(R.id.bt_generate_disgn_route).performClick();
        waitUntil(() -> map.getPolylines().size() == 4);  // two legs of two steps each
        List<Marker> markers = map.getMapScreenMarkers();
        // The four spots plus two markers added by generating, at indices 4 and 5. Each added
        // marker pairs an order number with a spot name: the first and the last picked spot.
        assertEquals(6, markers.size());
        assertEquals("1 午门", markers.get(4).getTitle() + " " + markers.get(4).getSnippet());
        assertEquals("3 乾清宫", markers.get(5).getTitle() + " " + markers.get(5).getSnippet());

        design.findViewById(R.id.bt_complete_disgn_route).performClick();
        // Without a login, completing opens SettingsLoginActivity; after logIn, a second press
        // reaches the upload screen.
        next(design, SettingsLoginActivity.class);
        logIn(1);
        Route route = complete(design);
        assertEquals("北京", route.getCityName());
        assertEquals(2, route.getScenicId());
        assertEquals("105 106 107", spots(route));
        // Eight points, four per leg. Leg 午门→太和殿 gives WUMEN three times, then TAIHE; leg 太和殿→乾清宫
        // gives TAIHE three times, then QIANQING. So the shared spot ends one leg and starts the
        // next.
        assertEquals(String.join(" ", WUMEN, WUMEN, WUMEN, TAIHE, TAIHE, TAIHE, TAIHE, QIANQING), points(route));
        File shot = new File(route.getThumbnailURL());
        // The thumbnail is a non-empty file the screen wrote directly into external storage.
        assertEquals(Environment.getExternalStorageDirectory(), shot.getParentFile());
        assertTrue(shot.length() > 0);

        // Clearing removes every line and the two added markers and turns each spot yellow,
        // unpicked, leaving the four spot markers.
        design.findViewById(R.id.bt_empty_design_route).performClick();
        assertEquals(0, map.getPolylines().size());
        for (Marker m : map.getMapScreenMarkers()) {
            assertEquals(BitmapDescriptorFactory.HUE_YELLOW, m.getIcon().getHue(), 0);
        }
        assertEquals(4, map.getMapScreenMarkers().size());
        completeWithoutPath(design);
        // nothing of the cleared design goes with the next one, which has no path until generated
        design.onMarkerClick(marker(map, "108"));
        // Even with a fresh pick, completing without generating still refuses, so no path from the
        // cleared design survived.
        completeWithoutPath(design);
    }

    @Test
    public void removingASpotRenumbersTheLaterOnes() throws Exception {
        DesignRouteActivity design = openDesign("故宫");
        Marker[] m = {marker(design.aMap, "105"), marker(design.aMap, "106"),
                marker(design.aMap, "107"), marker(design.aMap, "108")};
        for (Marker marker : m) {
            design.onMarkerClick(marker);
        }
        // Tapping a picked spot again unpicks it: its title empties, it turns yellow, and the
        // later picks move down by one, 3 and 4 becoming 2 and 3.
        design.onMarkerClick(m[1]);
        assertEquals("1,,2,3", m[0].getTitle() + "," + m[1].getTitle() + "," + m[2].getTitle() + "," + m[3].getTitle());
        assertEquals(BitmapDescriptorFactory.HUE_YELLOW, m[1].getIcon().getHue(), 0);
        // Picked again, it joins at the end as number 4.
        design.onMarkerClick(m[1]);
        assertEquals("4", m[1].getTitle());

        // the order is now 午门, 乾清宫, 御花园, 太和殿
        design.findViewById(R.id.bt_generate_disgn_route).performClick();
        List<Marker> markers = design.aMap.getMapScreenMarkers();
        // The first added marker names the first pick, 午门, and the second names the last, 太和殿, now
        // numbered 4.
        assertEquals("午门", markers.get(4).getSnippet());
        assertEquals("4 太和殿", markers.get(5).getTitle() + " " + markers.get(5).getSnippet());
    }

    @Test
    public void completeSendsEachLegOnceInRouteOrderThoughAnswersComeOutOfOrder() throws Exception {
        logIn(1);
        DesignRouteActivity design = openDesign("故宫");
        design.onMarkerClick(marker(design.aMap, "106"));
        design.onMarkerClick(marker(design.aMap, "107"));
        design.onMarkerClick(marker(design.aMap, "108"));
        // the answer for the second leg (乾清宫 -> 御花园) comes back before the first one
        final WalkRouteResult[] second = new WalkRouteResult[1];
        // A separate RouteSearch, not the screen's, fetches the 乾清宫→御花园 walk ahead of time so that
        // answer can be handed to the screen before its own answers arrive.
        RouteSearch search = new RouteSearch(design);
        search.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            public void onBusRouteSearched(BusRouteResult result, int rCode) {
            }

            public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
            }

            public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
                second[0] = result;
            }
        });
        search.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(new RouteSearch.FromAndTo(
                new LatLonPoint(39.9199, 116.3914), new LatLonPoint(39.9221, 116.3915)), 1));
        waitUntil(() -> second[0] != null);
        design.findViewById(R.id.bt_generate_disgn_route).performClick();
        // Handed over right after the generate click, before the main looper runs again, so the
        // screen sees the second leg's answer before the first.
        design.onWalkRouteSearched(second[0], 0);
        waitUntil(() -> design.aMap.getPolylines().size() == 6);

        // corner is a point on the second leg's walk that lies between 乾清宫 and 御花园.
        String corner = "39.9199,116.3915";
        // The first leg, 太和殿→乾清宫, comes first, although its answer arrived second.
        String legs = String.join(" ", TAIHE, TAIHE, TAIHE, QIANQING, QIANQING, corner, corner, YUHUAYUAN);
        assertEquals(legs, points(complete(design)));
        // back from the upload screen, completing again sends the same route, not its legs twice
        assertEquals(legs, points(complete(design)));
    }
}
