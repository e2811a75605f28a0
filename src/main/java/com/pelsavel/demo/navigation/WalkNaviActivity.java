/*
 * Shows a walking tour on a map: each stop passed in the starting intent becomes a marker, and the
 * walking route between each pair of neighbouring stops is requested from the route service and
 * drawn as red segments. onCreate fixes the order of steps. The stop lists are filled first.
 * initMap then fetches the map, centres it and creates routeSearch. After that the markers go on,
 * and only then are the searches sent, because they need both routeSearch and stopList. Answers
 * come back one per leg through onWalkRouteSearched, in whatever order the service returns them,
 * and each answer adds its own lines to the same map.
 */
package com.pelsavel.demo.navigation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.pelsavel.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行导航
 * Started by ExistingRouteActivity with the extras scenicNameList, scenicLatitudeList and
 * scenicLongitudeList. Index 0 is the current position, 1..n the route's spots; the coordinate
 * arrays have 100 slots and only the first scenicNameList.size() of them count. Every stop gets a
 * marker, and one walking search per pair of neighbouring stops draws the legs.
 */
public class WalkNaviActivity extends Activity implements RouteSearch.OnRouteSearchListener {

    public MapView mapView;
    /**
     * Fetched once from mapView in initMap; every marker and polyline in this screen is added to
     * it.
     */
    public AMap aMap;

    private RouteSearch routeSearch;

    /**
     * Parallel to stopList: entry i names the point at entry i there, and setMarks reads both with
     * the same index.
     */
    private List<String> stopNameList = new ArrayList<>();
    private List<LatLng> stopList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.walk_navi_activity);

        findViewById(R.id.iv_walk_navi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without waiting for searches still in flight.
                finish();
            }
        });

        // Must run before initMap, setMarks and searchWalkRoutes, which all read stopList.
        stopListInit();

        mapView = (MapView) findViewById(R.id.walk_navi_map);
        // The map needs the lifecycle forwarded to it, here and in the overrides below.
        mapView.onCreate(savedInstance);
        initMap();
        setMarks();
        searchWalkRoutes();
    }

    public void stopListInit() {
        Intent intent = getIntent();
        ArrayList<String> scenicNameList = intent.getStringArrayListExtra("scenicNameList");
        double[] scenicLatitudeList = intent.getDoubleArrayExtra("scenicLatitudeList");
        double[] scenicLongitudeList = intent.getDoubleArrayExtra("scenicLongitudeList");
        // The name list sets the count, and both coordinate arrays are read at the same indexes,
        // so each must hold at least scenicNameList.size() values.
        for (int i = 0; i < scenicNameList.size(); i++) {
            stopNameList.add(scenicNameList.get(i));
            stopList.add(new LatLng(scenicLatitudeList[i], scenicLongitudeList[i]));
        }
    }

    public void initMap() {
        // Only fetches the map when none is held yet.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // With no stops the camera stays where the map starts; otherwise it moves to stop 0 at
        // zoom 16.
        if (!stopList.isEmpty()) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(stopList.get(0), 16));
        }
        // The activity is the listener, so every result of the searches below comes back to
        // onWalkRouteSearched.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    /**
     * The current position (index 0) is green, the route's spots red.
     */
    public void setMarks() {
        for (int i = 0; i < stopList.size(); i++) {
            aMap.addMarker(new MarkerOptions()
                    .position(stopList.get(i))
                    .title(stopNameList.get(i))
                    .icon(BitmapDescriptorFactory.defaultMarker(i == 0 ? BitmapDescriptorFactory.HUE_GREEN : BitmapDescriptorFactory.HUE_RED)));
        }
    }

    /**
     * n stops give n - 1 walking queries: 0→1, 1→2, ...
     */
    public void searchWalkRoutes() {
        // With zero or one stop, size() - 1 is at most 0 and no query is sent.
        for (int i = 0; i < stopList.size() - 1; i++) {
            LatLonPoint start = new LatLonPoint(stopList.get(i).latitude, stopList.get(i).longitude);
            LatLonPoint end = new LatLonPoint(stopList.get(i + 1).latitude, stopList.get(i + 1).longitude);
            // The call returns at once; the answer for this leg arrives later as its own
            // onWalkRouteSearched call.
            routeSearch.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(new RouteSearch.FromAndTo(start, end), 1));
        }
    }

    /**
     * Only walking searches are started here, so this callback and the driving one are left empty
     * to satisfy the interface.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        // Only rCode 0 draws. Codes 27 and 32 each show their own string resource, and any other
        // code shows error_other with the code appended.
        if (rCode == 0) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                // Only the first path of a result is drawn.
                WalkPath walkPath = result.getPaths().get(0);
                for (WalkStep ws : walkPath.getSteps()) {
                    List<LatLonPoint> latLonPointList = ws.getPolyline();
                    // Each step's points are joined pairwise as separate two-point polylines, so a
                    // step with fewer than two points draws nothing. For example, 4 points give 3
                    // segments: 0–1, 1–2 and 2–3.
                    for (int i = 0; i < latLonPointList.size() - 1; i++) {
                        aMap.addPolyline(new PolylineOptions().add(
                                new LatLng(latLonPointList.get(i).getLatitude(), latLonPointList.get(i).getLongitude()),
                                new LatLng(latLonPointList.get(i + 1).getLatitude(), latLonPointList.get(i + 1).getLongitude()))
                                .width(15).color(Color.RED));
                    }
                }
            } else {
                // This covers one leg only; other legs can still draw their lines.
                Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(this, R.string.error_network, Toast.LENGTH_LONG).show();
        } else if (rCode == 32) {
            Toast.makeText(this, R.string.error_key, Toast.LENGTH_LONG).show();
        } else {
            // For example, code 5 shows the error_other text followed by "5".
            Toast.makeText(this, getString(R.string.error_other) + rCode, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each lifecycle override calls super first and then passes the same call on to mapView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
