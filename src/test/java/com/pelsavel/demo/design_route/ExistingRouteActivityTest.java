/*
 * Tests the screen that shows a saved route on the map, lets the user like and collect it, and
 * starts walking navigation. Routes are opened as a list tap opens them, through openRoute or
 * MainActivity's home list. Each action is checked in the screen's views at once, then on the
 * server, which ask polls until the change has arrived. Likes go by user id when someone is logged
 * in and by the device's IMEI otherwise.
 */
package com.pelsavel.demo.design_route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavel.demo.MainActivity;
import com.pelsavel.demo.R;
import com.pelsavel.demo.TestSupport;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.me_info.SettingsLoginActivity;
import com.pelsavel.demo.navigation.WalkNaviActivity;
import com.pelsavel.demo.scenic_info.ScenicDetailedInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExistingRouteActivityTest extends TestSupport {

    private static String likes(ExistingRouteActivity activity) {
        // The like count exactly as the screen shows it.
        return ((TextView) activity.findViewById(R.id.tv_route_like_num)).getText().toString();
    }

    /** likeCount and isLike of the route on the server, isLike for the given user or device. */
    private static String served(int routeId, String userId, String deviceId) throws Exception {
        // Returns, for example, "1 1" after a like. Only one of userId and deviceId is given, the
        // other left empty, and the server's isLike is for that one.
        Route r = (Route) ask(0, "/api/route/detail", "route_id", "" + routeId,
                "user_id", userId, "device_id", deviceId).get("object");
        return r.getLikeCount() + " " + r.getIsLike();
    }

    @Test
    public void homeRouteShowsItsSpotsAndLineAndLeadsOn() throws Exception {
        // MainActivity is built directly because its home list is where the route is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = ((PullToRefreshListView) main.findViewById(R.id.plistview)).getRefreshableView();
        waitUntil(() -> home.getAdapter().getCount() > 2);
        home.performItemClick(null, 2, 0);  // the most liked: route 3 through 故宫
        ExistingRouteActivity route = open(ExistingRouteActivity.class, next(main, ExistingRouteActivity.class));
        waitUntil(() -> route.aMap.getMapScreenMarkers().size() > 0);

        assertEquals("20", likes(route));
        List<Marker> markers = route.aMap.getMapScreenMarkers();
        assertEquals(10, markers.size());  // 故宫's four spots, the route's four, start and end
        assertEquals(BitmapDescriptorFactory.HUE_YELLOW, markers.get(0).getIcon().getHue(), 0);
        // Marker 0, one of the area's spots, is yellow, while marker 7, the last of the route's
        // four, is red.
        assertEquals(BitmapDescriptorFactory.HUE_RED, markers.get(7).getIcon().getHue(), 0);
        assertEquals("午门", markers.get(8).getSnippet());
        assertEquals("御花园", markers.get(9).getSnippet());
        assertEquals(6, route.aMap.getPolylines().size());  // through the route's 7 points
        assertEquals(39.918058, route.aMap.getCameraPosition().target.latitude, 1e-6);

        // Tapping a spot's marker puts its name in the detail panel; the panel then opens
        // ScenicDetailedInfoActivity with spot 106 and its one comment.
        route.onMarkerClick(marker(route.aMap, "太和殿"));
        assertEquals("太和殿", ((TextView) route.findViewById(R.id.tv_existing_route_name)).getText().toString());
        route.findViewById(R.id.rl_existing_route_detail).performClick();
        ScenicSpot spot = (ScenicSpot) waitNext(route, ScenicDetailedInfoActivity.class).getSerializableExtra("ScenicSpotInfo");
        assertEquals(106, spot.getId());
        assertEquals(1, spot.getScenicCommentList().size());

        route.findViewById(R.id.bt_other_route).performClick();
        // "Other routes" passes on the route's city, which RouteListActivity reads as currentCity.
        assertEquals("北京", next(route, RouteListActivity.class).getStringExtra("currentCity"));
    }

    @Test
    public void loggedOutLikeGoesByDeviceIdAndTogglesTheCount() throws Exception {
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow TelephonyManager's IMEI reaches the server as imei_ plus that number, with an
        // empty user_id.
        shadowOf(phone).setDeviceId("860000000000001");
        ExistingRouteActivity route = openRoute(7);
        assertEquals("0", likes(route));
        route.findViewById(R.id.ibtn_route_like).performClick();
        // The count changes in the view before any answer; the wait below then polls until the
        // server agrees.
        assertEquals("1", likes(route));
        waitUntil(() -> served(7, "", "imei_860000000000001").equals("1 1"));
        // The label next to the icon toggles the like as well, taking it back here.
        route.findViewById(R.id.tv_route_like).performClick();
        assertEquals("0", likes(route));
        waitUntil(() -> served(7, "", "imei_860000000000001").equals("0 0"));
    }

    @Test
    public void aRouteTheUserLikesOpensLikedAndATapTakesTheLikeBack() throws Exception {
        // User 2 already likes route 1 in the seed, so the first tap on the count takes the like
        // back, 12 becoming 11.
        logIn(2);
        ExistingRouteActivity route = openRoute(1);
        assertEquals("12", likes(route));
        route.findViewById(R.id.tv_route_like_num).performClick();
        assertEquals("11", likes(route));
        waitUntil(() -> served(1, "2", "").equals("11 0"));
        route.findViewById(R.id.ibtn_route_like).performClick();
        assertEquals("12", likes(route));
        waitUntil(() -> served(1, "2", "").equals("12 1"));
    }

    @Test
    public void collectingAsksForLoginFirstThenTogglesOnTheServer() throws Exception {
        ExistingRouteActivity route = openRoute(7);
        View collect = route.findViewById(R.id.ibtn_route_collection);
        // Collecting while logged out only opens the login screen; after logIn, the same button
        // puts route 7 first in user 1's collection.
        collect.performClick();
        next(route, SettingsLoginActivity.class);
        logIn(1);
        collect.performClick();
        waitUntil(() -> ((Route) ((List<?>) ask(0, "/api/route/collection", "user_id", "1", "page", "0")
                .get("object")).get(0)).getId() == 7);
        // The label removes route 7 again, which the poll sees once another route heads the list.
        route.findViewById(R.id.tv_route_collection).performClick();
        waitUntil(() -> ((Route) ((List<?>) ask(0, "/api/route/collection", "user_id", "1", "page", "0")
                .get("object")).get(0)).getId() != 7);
    }

    @Test
    public void navigationStartsOnlyWithin2kmOfTheFirstSpot() throws Exception {
        ExistingRouteActivity route = openRoute(3);  // starts at 午门 (39.9139, 116.3914)
        // Only the latitude moves, so the distance to 午门 depends on the latitude change alone.
        setLocation(39.9139 + 0.0184, 116.3914);  // 2.05 km north
        route.findViewById(R.id.bt_start_navi).performClick();
        // The refusal is shown as a toast, and no screen is started.
        waitUntil(() -> "当前位置距离规划路线起点太远".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(route).getNextStartedActivity());

        setLocation(39.9139 + 0.0175, 116.3914);  // 1.95 km north
        route.findViewById(R.id.bt_start_navi).performClick();
        // Within the limit, WalkNaviActivity is started once the location check has run on the
        // main looper.
        waitNext(route, WalkNaviActivity.class);
    }
}
