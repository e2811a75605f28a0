/*
 * Shows scenic spots of one city on an AMap map, starting with two built-in spots and then merging
 * the list fetched from a REST service. onCreate fills the spot list, the name list and the
 * name-to-spot map, then sets up the search box and map, geocodes the city to centre the camera,
 * draws markers and starts the fetch. initMap must run before getLatlon, because it creates
 * geocoderSearch and progDialog. Tapping a marker opens InnerScenicActivity with the spot whose
 * name equals the marker title, pressing Enter in the search box moves the camera to the spot with
 * exactly the typed name, and a long press on the map opens an "add scenic spot" dialog.
 */
package com.pelsavel.demo.navigation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelsavel.demo.Constants;
import com.pelsavel.demo.R;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.design_route.InnerScenicActivity;
import com.pelsavel.demo.rest_call.ResponseHandler;
import com.pelsavel.demo.rest_call.RestCallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 景区导航
 * api:
 * mapview地图
 *
 */
public class NavigationSelectScenicActivity extends AppCompatActivity implements GeocodeSearch.OnGeocodeSearchListener, AMap.OnMarkerClickListener, AMap.OnMapLongClickListener, Response.Listener<String>, Response.ErrorListener, View.OnKeyListener {

    public final static String CALL_INNER_SCENIC_ACTION = "com.scenic_helper.demo.action.CALL_INNER_SCENIC_ACTION";
    public MapView mapView;
    public AMap aMap;
    public GeocodeSearch geocoderSearch;

    private AutoCompleteTextView scenicTv;
    private ProgressDialog progDialog = null;// 搜索时进度条


    /**
     * The city name is used both as the geocoding address and city and as the "cityname" request
     * parameter.
     */
    String currentCity = "北京";
    /**
     * Markers and the Enter search read this list; onResponse replaces it wholesale with the
     * server's list.
     */
    private List<ScenicSpot> scenicSpotList = new ArrayList<ScenicSpot>();
    /**
     * Keyed by spot name, so a later spot with the same name overwrites an earlier one;
     * onMarkerClick looks spots up here by marker title.
     */
    private Map<String,ScenicSpot> scenicSpotMap = new HashMap<String,ScenicSpot>();
    /**
     * Backs the autocomplete adapter; onResponse appends to it without removing earlier names.
     */
    private List<String> scenicSpotNameList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The two built-in spots give the map and the search box entries before the server
        // answers; each is added to the list, the name list and the map.
        ScenicSpot scenicSpot1 = new ScenicSpot();
        scenicSpot1.setId(1);
        scenicSpot1.setName("清华大学");
        scenicSpot1.setLatitude(39.999576);
        scenicSpot1.setLongitude(116.324792);
        scenicSpot1.setIntroduction("建于1919年的综合性大学");

        scenicSpotList.add(scenicSpot1);
        scenicSpotNameList.add(scenicSpot1.getName());

        ScenicSpot scenicSpot2 = new ScenicSpot();
        scenicSpot2.setId(2);
        scenicSpot2.setName("故宫");
        scenicSpot2.setLatitude(39.918058);
        scenicSpot2.setLongitude(116.392027);
        scenicSpot2.setIntroduction("古代帝王生活的地方");

        scenicSpotList.add(scenicSpot2);
        scenicSpotNameList.add(scenicSpot2.getName());

        scenicSpotMap.put(scenicSpot1.getName(),scenicSpot1);
        scenicSpotMap.put(scenicSpot2.getName(),scenicSpot2);


        setContentView(R.layout.current_city_scenic_activity);
        commonViewInit();
        mapView = (MapView)findViewById(R.id.current_city_scenic_map);
        // MapView needs the activity lifecycle forwarded to it, starting with onCreate, before
        // initMap reads its map.
        mapView.onCreate(savedInstance);
        initMap();
        // The geocode request is asynchronous; the camera only moves later, in onGeocodeSearched.
        getLatlon(currentCity);
        // Draws only the built-in spots at this point; onResponse calls setMarks again after
        // merging the fetched spots.
        setMarks();
        // This activity is passed as both listeners, so the reply arrives in onResponse or
        // onErrorResponse.
        getCurrentCityScenics(currentCity);




    }

    public void commonViewInit(){

        scenicTv = (AutoCompleteTextView)findViewById(R.id.tv_scenic_search);
        ArrayAdapter<String> scenicCompleteAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,scenicSpotNameList);
        scenicTv.setAdapter(scenicCompleteAdapter);
        // Key presses in the search box are handled by onKey.
        scenicTv.setOnKeyListener(this);

    }



    public void initMap(){
        // The map is fetched from the view only once and then reused.
        if(aMap == null){
            aMap = mapView.getMap();
        }

        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapLongClickListener(this);


        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        // The progress dialog exists only after this line, so showDialog must not run before
        // initMap.
        progDialog = new ProgressDialog(this);
    }



    /**
     * Sends a GET to the base_url string resource plus the get_sceniclist_route string resource,
     * with the city name and an empty access_token as parameters.
     */
    public void getCurrentCityScenics(String currentCity){
        RestCallManager restCallManager = new RestCallManager();
        Map<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("cityname", currentCity);
        paramMap.put("access_token", "");

        restCallManager.restCall(this, Request.Method.GET,paramMap,getString(R.string.base_url)+getString(R.string.get_sceniclist_route),this,this);


    }

    /**
     * 开始进行地理编码查询
     */
    public void getLatlon(String currentCity) {

        showDialog();// 显示进度框
        GeocodeQuery query = new GeocodeQuery(currentCity, currentCity);
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult resutl, int rCode){

    }

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // The dialog is closed before the result code is checked, so it closes on every outcome.
        dismissDialog();// 隐藏对话框
        // Only code 0 reads the result; codes 27 and 32 show the error_network and error_key
        // strings, and any other code is appended to the error_other text.
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                // Only the first geocode hit is used, and the camera zooms to level 13 around it.
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(address.getLatLonPoint().getLatitude(),
                                address.getLatLonPoint().getLongitude()), 13));
            } else {
                Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(this, R.string.error_network, Toast.LENGTH_LONG)
                    .show();
        } else if (rCode == 32) {
            Toast.makeText(this, R.string.error_key, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.error_other) +rCode, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle override forwards the same callback to the MapView after calling super.
        mapView.onResume();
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
    public void showDialog() {
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        // A cancelable dialog can be dismissed by the user before the geocode result arrives.
        progDialog.setCancelable(true);
        progDialog.setMessage(getString(R.string.progress_show));
        progDialog.show();
    }

    /**
     * 隐藏进度条对话框
     */
    public void dismissDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    public void setMarks(){

        if(!scenicSpotList.isEmpty()) {

            for (ScenicSpot s : scenicSpotList) {
                // Each marker's title is the spot name, which onMarkerClick relies on, and its
                // snippet is the id as text, e.g. id 2 gives "2"; calling this again adds markers
                // without removing earlier ones.
                aMap.addMarker(new MarkerOptions().position(
                        new LatLng(s.getLatitude(), s.getLongitude()))
                        .title(s.getName())
                        .snippet(String.valueOf(s.getId()))
                        .icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_RED))
                        .draggable(false));
            }
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle argument = new Bundle();
        // The spot is found by name, not by id; a title missing from the map puts null under
        // "scenicSpot".
        ScenicSpot s = scenicSpotMap.get(marker.getTitle().toString());
        argument.putSerializable("scenicSpot",s);
        Intent intent = new Intent(this,InnerScenicActivity.class);
        intent.putExtras(argument);
        startActivity(intent);
        // Returning true consumes the click, so the map's default marker handling does not run.
        return true;
    }


    @Override
    public void onMapLongClick(LatLng latLng){
        addScenicDialog(latLng);
    }



    public void addScenicDialog(LatLng latLng) {
        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationSelectScenicActivity.this)
                .setTitle("添加景区")
                .setMessage("是否需要添加景区？");
        // Both helpers add a button to the same builder and return it, so the dialog is created
        // from the builder holding both buttons.
        setPositiveButton(builder,latLng);
        setNegativeButton(builder).create().show();
    }

    private AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder) {
        return builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    private AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder, LatLng latlng) {
        return builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }


    /**
     * 接口响应错误处理
     *
     * @param volleyError
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Shows the Volley error's text form to the user as a long toast.
        Toast.makeText(this, volleyError.toString(), Toast.LENGTH_LONG).show();
    }


    /**
     * 接口响应正确处理
     *
     * @param s
     */
    @Override
    public void onResponse(String s) {
        ResponseHandler handler = new ResponseHandler(Constants.SCENIC_SPOT_CLASS);
        // The fetched list replaces scenicSpotList, so after a reply the Enter search only finds
        // server spots, while built-in names, map entries and markers stay.
        scenicSpotList = (ArrayList<ScenicSpot>) handler.handlerGson(s).get("object");
        if(scenicSpotList!=null){
            for(ScenicSpot ss: scenicSpotList){
                // A server spot whose name matches a built-in one, e.g. the second built-in spot,
                // appears twice in the name list but replaces the map entry.
                scenicSpotNameList.add(ss.getName());
                scenicSpotMap.put(ss.getName(),ss);
            }

        }
        setMarks();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // One Enter press sends a down and an up event: only the down event searches.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        // Reaching here means the Enter key-down event, since key-up was consumed above.
        if(keyCode == KeyEvent.KEYCODE_ENTER){

            InputMethodManager manager = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(manager.isActive()){
                // The soft keyboard is hidden so the map is visible when the camera moves.
                manager.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
            }
            ScenicSpot currentSpot = null;
            if(!scenicSpotList.isEmpty()){
                for(ScenicSpot s:scenicSpotList){
                    // Requires an exact, case-sensitive match of the full typed text against a
                    // spot name; the first match wins.
                    if(s.getName().equals(scenicTv.getText().toString())){
                        currentSpot = s;
                        break;
                    }
                }
            }
            if(currentSpot!= null) {
                // Zoom 15 is closer than the level 13 used to show the whole city.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(currentSpot.getLatitude(), currentSpot.getLongitude()), 15));
            }else{
                // Enter is consumed even when no spot matches, so it does nothing else.
                return true;
            }

            return true;
        }else{
            // Other keys return false so the text view still handles typing normally.
            return false;
        }
    }
}
