/*
 * Lets a user design a walking route inside one scenic area. Spots passed in the launching Intent
 * are drawn as yellow markers, and tapping one adds it to an ordered design (green and numbered)
 * or removes it. The generate button sends one asynchronous AMap walking search for each pair of
 * neighbouring spots; each result is drawn in red and stored in subRouteMap under its start point,
 * while startPointList keeps the segment order. Completing the design requires a logged-in user:
 * it joins the segments in that order into route points and takes a map screenshot, and the
 * screenshot callback hands a Route to UploadRouteActivity.
 */
package com.pelsavel.demo.design_route;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.pelsavel.demo.Application;
import com.pelsavel.demo.R;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.base_structure.RoutePoint;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.me_info.SettingsLoginActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object listens for marker taps, map taps, button clicks, route search results and
 * screenshots, so every callback reads and changes the same fields below.
 */
public class DesignRouteActivity extends Activity implements AMap.OnMarkerClickListener, RouteSearch.OnRouteSearchListener, View.OnClickListener, AMap.OnMapClickListener, AMap.OnMapScreenShotListener {

    public MapView mapView;
    public AMap aMap;

    private Button btGenerateDesignedRoute;  //生成路线
    private Button btEmptyDesignedRoute;  //清空路线
    private Button btCompleteDesignedRoute; //完成设计

    private RouteSearch routeSearch;

    /**
     * Replaced by the Intent extra in scenicSpotListInit; its coordinates set the first camera
     * position, and its city name and id go into the uploaded Route.
     */
    private ScenicSpot currentScenic = new ScenicSpot();  //当前景区
    private List<ScenicSpot> currentScenicSpotList = new ArrayList<>();  //当前景区内的景点列表
    private List<Marker> allMarkerList = new ArrayList<>();  //当前景区所有标记点
    /**
     * Keyed by spot name, because onMarkerClick finds a tapped spot through the marker snippet,
     * which setMarks fills with the name; if two spots share a name, the later one wins.
     */
    private Map<String, ScenicSpot> currentScenicSpotMap = new HashMap<>();

    /**
     * Kept in step with designedRouteScenicList: onMarkerClick adds to or removes from both on
     * each tap, and each design marker's title holds its 1-based position.
     */
    private List<Marker> designedRouteMarkerList = new ArrayList<>();  //设计路线中的景点标记点
    private List<ScenicSpot> designedRouteScenicList = new ArrayList<>();
    private List<RoutePoint> designedRoutePointList = new ArrayList<>();   //记录设计的路线
    /**
     * Set to true by generate and to false by clear; while it is true, marker taps only show info
     * windows and no longer edit the design.
     */
    private boolean isDesignedRoute = false;
    /**
     * Maps a segment's start point to its path points; generate puts null first, and the search
     * callback replaces it once a path arrives.
     */
    private Map<LatLonPoint, List<LatLonPoint>> subRouteMap = new HashMap<>();  //分段路线

    /**
     * The map keeps no order, so completing the design walks this list to join the segments in
     * design order.
     */
    private List<LatLonPoint> startPointList = new ArrayList<>();   //记录起点 用来在map中取值

    private ProgressDialog progDialog = null;

    private String screenShotPath;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.design_route_activity);

        //添加返回事件
        findViewById(R.id.iv_design_route_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before initMap and setMarks, which read currentScenic's coordinates and the
        // spot list that this call fills.
        scenicSpotListInit();

        mapView = (MapView) findViewById(R.id.design_route_map);
        mapView.onCreate(savedInstance);
        initMap();
        commonViewInit();
        setMarks();
    }

    //用Intent传过来的景点列表初始化
    public void scenicSpotListInit() {
        Intent intent = getIntent();

        currentScenic = (ScenicSpot) intent.getSerializableExtra("scenicSpot");  //取得当前点击的景区

        ArrayList<String> scenicNameList = intent.getStringArrayListExtra("scenicNameList");
        ArrayList<Integer> scenicIdList = intent.getIntegerArrayListExtra("scenicIdList");
        double[] scenicLatitudeList = intent.getDoubleArrayExtra("scenicLatitudeList");
        double[] scenicLongitudeList = intent.getDoubleArrayExtra("scenicLongitudeList");

        // The id, latitude and longitude extras are read with the same index as the name list, so
        // all four must have the same length and line up entry by entry.
        for (int i = 0; i < scenicNameList.size(); i++) {
            ScenicSpot scenicSpot = new ScenicSpot();
            scenicSpot.setId(scenicIdList.get(i));
            scenicSpot.setName(scenicNameList.get(i));
            scenicSpot.setLatitude(scenicLatitudeList[i]);
            scenicSpot.setLongitude(scenicLongitudeList[i]);
            currentScenicSpotList.add(scenicSpot);
            currentScenicSpotMap.put(scenicSpot.getName(), scenicSpot);
        }
    }

    public void commonViewInit() {
        btGenerateDesignedRoute = (Button) findViewById(R.id.bt_generate_disgn_route);
        btEmptyDesignedRoute = (Button) findViewById(R.id.bt_empty_design_route);
        btCompleteDesignedRoute = (Button) findViewById(R.id.bt_complete_disgn_route);

        //给按钮添加点击事件
        btGenerateDesignedRoute.setOnClickListener(this);
        btEmptyDesignedRoute.setOnClickListener(this);
        btCompleteDesignedRoute.setOnClickListener(this);

        progDialog = new ProgressDialog(this);
    }

    public void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);

        // Centres on the scenic area at zoom level 16.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentScenic.getLatitude(), currentScenic.getLongitude()), 16f));

        routeSearch = new RouteSearch(this);
        // Walking results come back asynchronously through onWalkRouteSearched on this activity.
        routeSearch.setRouteSearchListener(this);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

        //将几个按钮设为可见
        btEmptyDesignedRoute.setVisibility(View.VISIBLE);
        btCompleteDesignedRoute.setVisibility(View.VISIBLE);
        btGenerateDesignedRoute.setVisibility(View.VISIBLE);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


    /**
     * 显示进度条对话框
     */
    private void showProgressDialog() {
        // One dialog is reused, so the several calls made by the generate loop all show the same
        // dialog.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("路线生成中");
        progDialog.show();
    }

    /**
     * 隐藏进度条对话框
     */
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
        showProgressDialog();

        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);

        // Built with mode value 1; the calculation is asynchronous, so this method returns before
        // any path exists.
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 1);
        routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
    }


    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

        // Dismissed whatever the result code, so the first segment to return closes the dialog.
        dissmissProgressDialog();

        if (rCode == 0) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {

                // Only the first path offered is used.
                WalkPath walkPath = result.getPaths().get(0);

                List<LatLonPoint> currentLatLonPointList = new ArrayList<>();

                List<WalkStep> walkStepList;
                walkStepList = walkPath.getSteps();
                for (WalkStep ws : walkStepList) {
                    List<LatLonPoint> latLonPointList = ws.getPolyline();

                    //test
                    Log.e("routeDebug", "------------------------------");
                    for (LatLonPoint lps : latLonPointList) {
                        Log.e("routeDebug", "latitude: " + lps.getLatitude() + " longitude: " + lps.getLongitude() );
                    }
                    //test end

                    for (int i = 0; i < latLonPointList.size()-1; i ++) {
                        aMap.addPolyline(new PolylineOptions().add(new LatLng(latLonPointList.get(i).getLatitude(), latLonPointList.get(i).getLongitude()),
                                new LatLng(latLonPointList.get(i + 1).getLatitude(), latLonPointList.get(i + 1).getLongitude())).width(15).geodesic(true).color(Color.RED));
                    }

                    // Points from every step are appended in step order to form the whole segment.
                    currentLatLonPointList.addAll(latLonPointList);
                }
                // Completing the design looks segments up by the entries of startPointList, so a
                // segment is found only if the result's start position matches the key stored at
                // generate time.
                subRouteMap.put(result.getStartPos(), currentLatLonPointList);
            } else {
                Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(this, R.string.error_network, Toast.LENGTH_LONG).show();
        } else if (rCode == 32) {
            Toast.makeText(this, R.string.error_key, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.error_other) + rCode, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 点击地图时关闭所有infowindow
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // Also scans the markers now on screen, which covers the start and end markers added by
        // generate that allMarkerList does not track.
        for (Marker m : allMarkerList) {
            if (m.isInfoWindowShown()) {
                m.hideInfoWindow();
            }
        }
        for (Marker m : aMap.getMapScreenMarkers()) {
            if (m.isInfoWindowShown()) {
                m.hideInfoWindow();
            }
        }
    }

    /**
     * 按钮事件监听器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_complete_disgn_route: {  //完成设计

                //点击后判断是否已登录，已登录则截图并整理当前设计路线
                if (Application.currentUserInfo != null) {
                    // Rebuilt from scratch on each tap; segments still pending or failed are
                    // skipped, so with 3 spots and only the first search back, only the A-to-B
                    // points are collected.
                    if (!designedRouteMarkerList.isEmpty()) {
                        designedRoutePointList.clear();
                        for (LatLonPoint lp : startPointList) {
                            List<LatLonPoint> subRoute = subRouteMap.get(lp);
                            if (subRoute == null) {  //该分段尚未查询到路线
                                continue;
                            }
                            for (LatLonPoint lpiner : subRoute) {
                                RoutePoint r = new RoutePoint();
                                r.setLatitude(lpiner.getLatitude());
                                r.setLongitude(lpiner.getLongitude());
                                designedRoutePointList.add(r);

                            }
                        }
                    }
                    // Only a design with a generated path goes on to the upload screen.
                    if (!designedRoutePointList.isEmpty()) {
                        // Hidden until onResume shows them again.
                        btEmptyDesignedRoute.setVisibility(View.INVISIBLE);
                        btCompleteDesignedRoute.setVisibility(View.INVISIBLE);
                        btGenerateDesignedRoute.setVisibility(View.INVISIBLE);

                        // The Route built in onMapScreenShot references designedRoutePointList,
                        // which the loop above has filled.
                        getMapScreenShot();
                    } else {
                        Toast.makeText(this, "当前路径为空", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Intent intent = new Intent(this, SettingsLoginActivity.class);
                    startActivity(intent);
                }


                break;
            }
            case R.id.bt_empty_design_route: {  //清空路线
                // Removes every overlay and redraws all spots in yellow, which also lets marker
                // taps edit the design again.
                aMap.clear();
                designedRouteScenicList.clear();
                designedRouteMarkerList.clear();
                designedRoutePointList.clear();
                startPointList.clear();
                setMarks();
                isDesignedRoute = false;
                break;
            }
            case R.id.bt_generate_disgn_route: {  //生成路线
                //每一次点击生成路线时，需要将路线全部刷新！（包括marker点）
                if (designedRouteScenicList.size() > 1) {
                    // Drops earlier polylines and start and end markers so that only the new
                    // results are shown.
                    aMap.clear();
                    setMarks();
                    designedRoutePointList.clear();
                    startPointList.clear();
                    subRouteMap.clear();

                    showProgressDialog();

                    for (int i = 0; i < designedRouteScenicList.size() - 1; i++) {
                        startPointList.add(new LatLonPoint(designedRouteScenicList.get(i).getLatitude(), designedRouteScenicList.get(i).getLongitude()));
                        // The null value marks the segment as pending until its search returns.
                        subRouteMap.put(new LatLonPoint(designedRouteScenicList.get(i).getLatitude(), designedRouteScenicList.get(i).getLongitude()), null);
                        searchRouteResult(new LatLonPoint(designedRouteScenicList.get(i).getLatitude(), designedRouteScenicList.get(i).getLongitude()),
                                new LatLonPoint(designedRouteScenicList.get(i + 1).getLatitude(), designedRouteScenicList.get(i + 1).getLongitude()));  //分段异步查询路线
                    }

                    // Start marker on the first design spot, titled with the first design marker's
                    // position.
                    aMap.addMarker(new MarkerOptions()
                            .position(new LatLng(designedRouteScenicList.get(0).getLatitude(), designedRouteScenicList.get(0).getLongitude()))
                            .title(designedRouteMarkerList.get(0).getTitle())
                            .snippet(designedRouteScenicList.get(0).getName())
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_start))
                            .draggable(false));

                    // End marker on the last design entry, found by the last index of
                    // designedRouteMarkerList.
                    aMap.addMarker(new MarkerOptions()
                            .position(new LatLng(designedRouteScenicList.get(designedRouteMarkerList.size() - 1).getLatitude(), designedRouteScenicList.get(designedRouteMarkerList.size() - 1).getLongitude()))
                            .title(designedRouteMarkerList.get(designedRouteMarkerList.size() - 1).getTitle())
                            .snippet(designedRouteScenicList.get(designedRouteMarkerList.size() - 1).getName())
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_end))
                            .draggable(false));

                    isDesignedRoute = true;                 //处于路线已生成状态

                    // Runs right after the searches are sent; the dialog is also dismissed in each
                    // search callback.
                    dissmissProgressDialog();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public void getMapScreenShot() {
        aMap.getMapScreenShot(this);
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The file name holds the time down to the second, so two screenshots in the same second
        // share one file and the later one overwrites it.
        String designRouteThumbnailPath = Environment.getExternalStorageDirectory() + "/mapScreenShot" + sdf.format(new Date()) + ".png";
        screenShotPath = designRouteThumbnailPath;
        try {
            FileOutputStream fos = new FileOutputStream(designRouteThumbnailPath);
            // 压缩，保存到文件
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (saved) {
                Log.i("mapScreenShot", "截屏成功");
            } else {
                Log.i("mapScreenShot", "截屏失败");
            }
        } catch (FileNotFoundException e) {
            Log.e("!!!!!!!!", "file not found ");
            e.printStackTrace();
        }

        // Built even when saving the image failed, so the thumbnail path may name a file that was
        // never written.
        Route route = new Route();
        route.setCityName(currentScenic.getCityName());
        route.setScenicId(currentScenic.getId());
        route.setScenicSpotList(designedRouteScenicList);
        route.setRoutePointList(designedRoutePointList);
        route.setThumbnailURL(screenShotPath);
        Intent intent = new Intent(this, UploadRouteActivity.class);
        Bundle argument = new Bundle();
        argument.putSerializable("currentRoute", route);
        intent.putExtras(argument);
        startActivity(intent);
    }

    /**
     * 标记点事件监听器
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Example: tapping A, B and C titles them 1, 2 and 3; tapping B again removes entry 1 from
        // the spot list, renumbers C to 2, removes B's marker and blanks its title.
        if (!isDesignedRoute) {

            //新添加的marker点
            if (!designedRouteMarkerList.contains(marker)) {
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                // The new title is the 1-based position at the end of the design.
                marker.setTitle(String.valueOf(designedRouteScenicList.size() + 1));
                marker.showInfoWindow();

                // The spot is found by the marker snippet, which setMarks sets to the spot name.
                designedRouteScenicList.add(currentScenicSpotMap.get(marker.getSnippet().toString()));
                designedRouteMarkerList.add(marker);

            } else {

                //已添加的marker点，从设计路线中去除
                for (Marker m : allMarkerList) {
                    if (m.isInfoWindowShown()) {
                        m.hideInfoWindow();
                    }
                }
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));

                for (Marker m : allMarkerList) {
                    if (m.isInfoWindowShown()) {
                        m.hideInfoWindow();
                    }
                }

                // The title is read as a 1-based position in the design.
                designedRouteScenicList.remove(Integer.parseInt(marker.getTitle()) - 1);

                for (int i = designedRouteMarkerList.indexOf(marker) + 1; i < designedRouteMarkerList.size(); i++) {
                    designedRouteMarkerList.get(i).setTitle(String.valueOf(Integer.parseInt(designedRouteMarkerList.get(i).getTitle()) - 1));
                }
                designedRouteMarkerList.remove(marker);
                marker.setTitle("");

            }

        } else {  //设计路线完成状态
            marker.showInfoWindow();
        }
        // Returning true tells the map the tap was handled here.
        return true;
    }

    /**
     * 将所有的景点标记在地图上
     */
    public void setMarks() {
        // Only the list is reset; the markers already on the map stay, so callers clear the map
        // first when they want a full redraw.
        allMarkerList.clear();
        if (!currentScenicSpotList.isEmpty()) {
            for (ScenicSpot s : currentScenicSpotList) {

                // Spots already in the design are redrawn in green, but titled with their id
                // rather than their position in the design.
                if (designedRouteScenicList.contains(s)) {  //将在designedRouteList中的点标为特殊的颜色
                    Marker marker = aMap.addMarker(new MarkerOptions()
                            .position(new LatLng(s.getLatitude(), s.getLongitude()))
                            .title(String.valueOf(s.getId()))
                            .snippet(s.getName())
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                            .draggable(false));
                    allMarkerList.add(marker);
                } else {
                    Marker marker = aMap.addMarker(new MarkerOptions()
                            .position(new LatLng(s.getLatitude(), s.getLongitude()))
                            .title(String.valueOf(s.getId()))
                            .snippet(s.getName())
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW))
                            .draggable(false));
                    allMarkerList.add(marker);

                }
            }
        }
    }
}
