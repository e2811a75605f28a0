/*
 * Shows one city's scenic spots on an AMap map and lets the user search them, open one, or start
 * adding one. onCreate reads the city from the "currentCity" extra and geocodes it asynchronously
 * to centre the camera. It also sends a REST request whose onResponse fills three shared
 * collections from the same list: the spot list, the name-to-spot map and the name list behind the
 * search box. It then redraws one red marker per spot. Marker taps, map long presses and Enter in
 * the search box all read those collections, and the MapView gets each lifecycle call forwarded to
 * it.
 */
package com.pelsavel.demo.design_route;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelsavel.demo.Application;
import com.pelsavel.demo.Constants;
import com.pelsavel.demo.R;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.me_info.SettingsLoginActivity;
import com.pelsavel.demo.rest_call.ResponseHandler;
import com.pelsavel.demo.rest_call.RestCallManager;
import com.pelsavel.demo.scenic_info.CreateScenicSpotActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrentCityScenicActivity extends Activity implements GeocodeSearch.OnGeocodeSearchListener , AMap.OnMarkerClickListener ,
        AMap.OnMapLongClickListener, Response.Listener<String>, Response.ErrorListener, View.OnKeyListener {

    public static final String CALL_INNER_SCENIC_ACTION = "com.scenic_helper.demo.action.CALL_INNER_SCENIC_ACTION";
    public MapView mapView;
    public AMap aMap;
    public GeocodeSearch geocoderSearch;
    private ProgressDialog progDialog = null;// 搜索时进度条
    /**
     * Replaced in onCreate by the intent's city. The same value is sent as the REST "cityname",
     * geocoded and handed to the spot creation screen.
     */
    String currentCity = "北京";
    private List<ScenicSpot> scenicSpotList = new ArrayList<>();
    /**
     * Keyed by spot name, the same text used as marker titles, so onMarkerClick can find a spot
     * from its marker. If two spots share a name, the later one in the response wins.
     */
    private Map<String, ScenicSpot> scenicSpotMap = new HashMap<>();
    /**
     * Backs the search box's suggestions and is refilled in place on each response.
     */
    private List<String> scenicSpotNameList = new ArrayList<>();
    private AutoCompleteTextView scenicTv;
    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.current_city_scenic_activity);
        mContext = this;
        findViewById(R.id.iv_current_city_scenic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurrentCityScenicActivity.this.finish();
            }
        });
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        currentCity = (String)extras.get("currentCity");
        commonViewInit();
        mapView = (MapView)findViewById(R.id.current_city_scenic_map);
        mapView.onCreate(savedInstance);
        // Must run before getLatlon, because initMap creates geocoderSearch and progDialog, which
        // getLatlon and its callback use.
        initMap();
        getLatlon(currentCity);
        getCurrentCityScenics(currentCity);

    }

    public void commonViewInit(){
        scenicTv = (AutoCompleteTextView)findViewById(R.id.tv_scenic_search);
        ArrayAdapter<String> scenicCompleteAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, scenicSpotNameList);
        scenicTv.setAdapter(scenicCompleteAdapter);
        scenicTv.setOnKeyListener(this);
    }

    public void initMap(){
        // Keeps an already obtained AMap rather than asking the MapView again.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapLongClickListener(this);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        progDialog = new ProgressDialog(this);
    }

    public void getCurrentCityScenics(String currentCity){
        // 调用获取某个城市所有景区数据的API
        RestCallManager restCallManager = new RestCallManager();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("cityname", currentCity);
        paramMap.put("access_token", "");
        // Passes this activity as both the success and error listener, so the result arrives in
        // onResponse or onErrorResponse.
        restCallManager.restCall(this, Constants.REST_CALL_GET_METHOD, paramMap,
                getString(R.string.base_url) + getString(R.string.get_sceniclist_route), this, this);

    }

    public void getLatlon(String name) {
        showDialog();
        GeocodeQuery query = new GeocodeQuery(name, name);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Dismisses the spinner first, so it closes whatever the result code is.
        dismissDialog();
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                // Only the first candidate address is used, and the camera moves to it at zoom 13,
                // a city-wide view.
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom( new LatLng(address.getLatLonPoint().getLatitude(),
                        address.getLatLonPoint().getLongitude()), 13));
            } else {
                Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
            }

        } else if (rCode == 27) {
            Toast.makeText(this, R.string.error_network, Toast.LENGTH_LONG).show();
        } else if (rCode == 32) {
            Toast.makeText(this, R.string.error_key, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.error_other) + rCode,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Every resume, including the first one right after onCreate, requests the list again.
        // Markers therefore follow the server's current data after returning from another screen.
        getCurrentCityScenics(currentCity);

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

    public void showDialog() {
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条风格，风格为圆形，旋转的
        progDialog.setIndeterminate(false);// 设置进度条是否为不明确
        progDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
        progDialog.setMessage(getString(R.string.progress_show));
        progDialog.show();
    }

    public void dismissDialog() {
        // Guards against a dismiss before initMap has created the dialog.
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }


    public void setMarks(){
        if (scenicSpotList != null && !scenicSpotList.isEmpty()){
            for (ScenicSpot scenicSpot : scenicSpotList){
                // The title carries the spot name, which onMarkerClick uses as the map key. The
                // snippet carries the id as text.
                aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(scenicSpot.getLatitude(), scenicSpot.getLongitude()))
                        .title(scenicSpot.getName())
                        .snippet(String.valueOf(scenicSpot.getId()))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                        .draggable(false));
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle argument = new Bundle();
        // Looks up the spot by marker title. A title missing from the map yields null, and that
        // null is what gets put into the bundle.
        ScenicSpot s = this.scenicSpotMap.get(marker.getTitle().toString());
        argument.putSerializable("scenicSpot",s);
        Intent intent = new Intent(this,InnerScenicActivity.class);
        intent.putExtras(argument);
        startActivity(intent);
        // Returning true marks the click as handled by this listener.
        return true;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        addScenicDialog(latLng);
    }

    //新建景区
    public void addScenicDialog(final LatLng latLng) {
        AlertDialog.Builder buider = new AlertDialog.
                Builder(this).
                setTitle("添加景区").
                setMessage("是否需要添加景区？");
        // Both helpers change the same builder and return it, so setPositiveButton's return value
        // can be ignored here.
        setPositiveButton(buider, latLng);
        setNegativeButton(buider).create().show();
    }

    private AlertDialog.Builder setPositiveButton(AlertDialog.Builder buider, final LatLng latlng){
        return buider.setPositiveButton("确定", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //判断是否登陆
                if (Application.currentUserInfo == null) {
                    // With no logged-in user, the login screen opens instead, and the long-pressed
                    // point is not kept.
                    Intent intent = new Intent(mContext, SettingsLoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, CreateScenicSpotActivity.class);
                    // The pressed coordinates are sent as separate double extras, together with
                    // the city.
                    intent.putExtra("NewScenicSpotLatitude", latlng.latitude);
                    intent.putExtra("NewScenicSpotLongitude", latlng.longitude);
                    intent.putExtra("parentId", 0);
                    intent.putExtra("cityName", currentCity);
                    startActivity(intent);
                }
            }
        });
    }

    private AlertDialog.Builder setNegativeButton(AlertDialog.Builder buider){
        return buider.setNegativeButton("取消", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Shows the raw error text of the failed request.
        Toast.makeText(this, volleyError.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(String response) {
        ResponseHandler responseHandler = new ResponseHandler(Constants.SCENIC_SPOT_CLASS);
        Map<String,Object> responseMap = responseHandler.handlerGson(response);
        // Reads the parsed list from the "object" key of the handler's result map, so a response
        // without that entry gives null here.
        scenicSpotList = (ArrayList<ScenicSpot>)responseMap.get("object");
        if (scenicSpotList != null){
            // 每次重新加载时先清空旧数据，避免重复
            this.scenicSpotNameList.clear();
            // The name list and the map are only rebuilt when a list came back. On null they keep
            // their previous contents.
            scenicSpotMap.clear();
            for (ScenicSpot ss : scenicSpotList){
                Log.e("+++++++--", ss.getName());
                this.scenicSpotNameList.add(ss.getName());
                scenicSpotMap.put(ss.getName(), ss);
            }
            // A new adapter shows the new names: the old one, once typed in, filters its own copy.
            scenicTv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, scenicSpotNameList));
        }
        // Clearing before setMarks keeps each reload from stacking duplicate markers. It runs even
        // when the list is null, which leaves the map with no markers.
        aMap.clear();
        setMarks();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // One Enter press sends a down and an up event: only the down event searches.
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        // Handles the down event of Enter. It hides the soft keyboard, then searches for the typed
        // name.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
            ScenicSpot s = null;
            // Scans the list rather than the map, needing an exact, case-sensitive match. The
            // first spot in list order wins, whereas the map keeps the last one with that name.
            if (scenicSpotList != null && !scenicSpotList.isEmpty()){
                for (ScenicSpot ss : scenicSpotList){
                    if (ss.getName().equals(scenicTv.getText().toString())){
                        s = ss;
                        break;
                    }
                }
            }
            if (s != null) {
                // Zoom 15 is closer than the zoom 13 used for the city, so a found spot fills more
                // of the view.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(s.getLatitude(), s.getLongitude()), 15));
            } else {
                Toast.makeText(this, "没有所搜索的景区数据...", Toast.LENGTH_LONG).show();
            }
            return true;
        }

        // Keys other than Enter are not consumed, so normal typing still reaches the text view.
        return false;
    }
}
