/*
 * Walks the map screens from MainActivity's contribute button to the area markers of
 * CurrentCityScenicActivity, then into InnerScenicActivity for one area's spots. Marker and map
 * callbacks are called directly instead of touching the map view. Tests wait with waitUntil for
 * markers, because area and spot lists arrive after the screen opens. Adding an area or a spot
 * first needs logIn; before that, a long press plus a confirmed dialog leads to the login screen.
 * The last test adds 97 spots through ask.
 */
package com.pelsavel.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.design_route.CurrentCityScenicActivity;
import com.pelsavel.demo.design_route.DesignRouteActivity;
import com.pelsavel.demo.design_route.InnerScenicActivity;
import com.pelsavel.demo.me_info.SettingsLoginActivity;
import com.pelsavel.demo.scenic_info.CreateScenicSpotActivity;
import com.pelsavel.demo.scenic_info.ScenicDetailedInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The city's scenic areas and the spots of an area, on the map. */
@RunWith(RobolectricTestRunner.class)
public class ScenicMapTest extends TestSupport {

    /**
     * A key-down Enter is what makes the search box search.
     */
    private static final KeyEvent ENTER = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);

    /** Home → 我要贡献 → the city's scenic areas. */
    private static ActivityController<CurrentCityScenicActivity> openCityScenics() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_contribute).performClick();
        ActivityController<CurrentCityScenicActivity> c = Robolectric.buildActivity(
                CurrentCityScenicActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The screen counts as ready once the 故宫 marker exists and the camera has a position,
        // since the tests read both.
        waitUntil(() -> findMarker(c.get().aMap, "故宫") != null && c.get().aMap.getCameraPosition() != null);
        return c;
    }

    private static InnerScenicActivity openArea(String name) throws Exception {
        CurrentCityScenicActivity areas = openCityScenics().get();
        // Calls onMarkerClick directly with the found marker instead of tapping the map.
        areas.onMarkerClick(marker(areas.aMap, name));
        InnerScenicActivity inner = open(InnerScenicActivity.class, shadowOf(areas).getNextStartedActivity());
        waitUntil(() -> inner.aMap.getMapScreenMarkers().size() > 0);
        return inner;
    }

    @Test
    public void cityScenicAreasShowAndANewAreaIsAddedAfterLogin() throws Exception {
        ActivityController<CurrentCityScenicActivity> controller = openCityScenics();
        CurrentCityScenicActivity areas = controller.get();
        // Three area markers, with the camera first at latitude 39.9042 and zoom 13.
        assertEquals(3, areas.aMap.getMapScreenMarkers().size());
        assertEquals(39.9042, areas.aMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(13, areas.aMap.getCameraPosition().zoom, 0);

        areas.onMarkerClick(marker(areas.aMap, "颐和园"));
        Intent inner = next(areas, InnerScenicActivity.class);
        // The tapped area travels as a ScenicSpot in the "scenicSpot" extra, and 颐和园 has id 3.
        assertEquals(3, ((ScenicSpot) inner.getSerializableExtra("scenicSpot")).getId());

        LatLng pressed = new LatLng(39.95, 116.30);
        areas.onMapLongClick(pressed);
        // Confirming the add dialog while logged out leads to the login screen.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        next(areas, SettingsLoginActivity.class);

        logIn(1);
        areas.onMapLongClick(pressed);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The list screen is paused while the create screen runs and resumed after it, and the new
        // marker is only expected after resume.
        controller.pause();
        CreateScenicSpotActivity create = open(CreateScenicSpotActivity.class, shadowOf(areas).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.et_scenic_name)).setText("圆明园");
        ((EditText) create.findViewById(R.id.et_scenic_introduction)).setText("遗址公园");
        create.findViewById(R.id.bt_save_scenic).performClick();
        waitUntil(create::isFinishing);

        controller.resume();
        waitUntil(() -> findMarker(areas.aMap, "圆明园") != null);
        // The new area sits where the long press was, at latitude 39.95.
        assertEquals(39.95, marker(areas.aMap, "圆明园").getPosition().latitude, 1e-6);
    }

    @Test
    public void areaSearchZoomsOnlyOnTheExactName() throws Exception {
        CurrentCityScenicActivity areas = openCityScenics().get();
        EditText box = (EditText) areas.findViewById(R.id.tv_scenic_search);
        box.setText("故");
        box.dispatchKeyEvent(ENTER);
        // A partial name gets the not-found toast and leaves the zoom at 13, while the exact name
        // zooms to 15 on that area's coordinates.
        assertEquals("没有所搜索的景区数据...", ShadowToast.getTextOfLatestToast());
        assertEquals(13, areas.aMap.getCameraPosition().zoom, 0);

        box.setText("故宫");
        box.dispatchKeyEvent(ENTER);
        assertEquals(15, areas.aMap.getCameraPosition().zoom, 0);
        assertEquals(39.918058, areas.aMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(116.392027, areas.aMap.getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void areaSpotsShowTheirPanelDetailNewSpotAndDesignRoute() throws Exception {
        InnerScenicActivity inner = openArea("故宫");
        List<String> titles = new ArrayList<>();
        for (Marker m : inner.aMap.getMapScreenMarkers()) {
            titles.add(m.getTitle());
        }
        // The markers keep the spot list's order, and that order is reused as the expected route
        // names.
        assertEquals(Arrays.asList("午门", "太和殿", "乾清宫", "御花园"), titles);
        assertEquals(16, inner.aMap.getCameraPosition().zoom, 0);

        View panel = inner.findViewById(R.id.rl_inner_scenic_detail);
        inner.onMarkerClick(marker(inner.aMap, "太和殿"));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("太和殿", ((TextView) inner.findViewById(R.id.tv_inner_scenic_name)).getText().toString());
        inner.onMapClick(new LatLng(39.91, 116.39));
        // A map click hides the panel as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        inner.onMarkerClick(marker(inner.aMap, "太和殿"));
        panel.performClick();
        Intent detail = waitNext(inner, ScenicDetailedInfoActivity.class);
        ScenicSpot spot = (ScenicSpot) detail.getSerializableExtra("ScenicSpotInfo");
        assertEquals(106, spot.getId());
        // The detail intent carries the spot with its comments already filled in.
        assertEquals(3, spot.getScenicCommentList().get(0).getId());

        logIn(1);
        inner.onMapLongClick(new LatLng(39.917, 116.391));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Intent newSpot = next(inner, CreateScenicSpotActivity.class);
        // A new spot's parent is the open area, id 2, and its city goes with it.
        assertEquals(2, newSpot.getIntExtra("parentId", 0));
        assertEquals("北京", newSpot.getStringExtra("cityName"));

        inner.findViewById(R.id.bt_design_route).performClick();
        Intent design = next(inner, DesignRouteActivity.class);
        assertEquals(titles, design.getStringArrayListExtra("scenicNameList"));

        // a spot list that comes back without an object leaves no spots to design with
        inner.onResponse("{\"object\":null,\"error\":\"0\",\"message\":\"\"}");
        inner.findViewById(R.id.bt_design_route).performClick();
        assertEquals(0, next(inner, DesignRouteActivity.class).getStringArrayListExtra("scenicNameList").size());
    }

    @Test
    public void designRouteTakesEverySpotOfAnAreaWithMoreThan100() throws Exception {
        // The 97 added spots plus the 4 the area already has make 101, over 100, so the route must
        // take every spot, not the first 100.
        for (int i = 0; i < 97; i++) {
            ask(2, "/api/scenic/create", "user_id", "1", "name", "亭" + i, "latitude", "" + (40.0 + i / 1000.0),
                    "longitude", "116.27", "parentId", "3", "cityname", "北京");
        }
        InnerScenicActivity inner = openArea("颐和园");
        waitUntil(() -> inner.aMap.getMapScreenMarkers().size() == 101);
        inner.findViewById(R.id.bt_design_route).performClick();
        Intent design = next(inner, DesignRouteActivity.class);
        // Index 100 is the last spot, 亭96, and its latitude is 40.0 + 96 / 1000 = 40.096.
        assertEquals("亭96", design.getStringArrayListExtra("scenicNameList").get(100));
        assertEquals(40.096, design.getDoubleArrayExtra("scenicLatitudeList")[100], 1e-9);
    }
}
