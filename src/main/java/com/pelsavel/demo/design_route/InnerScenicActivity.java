/*
 * Shows the scenic spots inside one scenic area as markers on an AMap map centred on that area.
 * onCreate reads the area from the intent, hides the name panel, sets up the map and requests the
 * area's spots. Each reply clears the map, redraws one marker per spot and fills a name-to-spot
 * map. Tapping a marker shows its name in the panel, and tapping the panel looks the spot up by
 * that name and fetches its details for the detail screen. The route button hands every current
 * spot to DesignRouteActivity, and a long press offers to create a new spot at the pressed point.
 */
package com.pelsavel.demo.design_route;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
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
import com.pelsavel.demo.scenic_info.ScenicDetailedInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for marker taps, map taps and long presses, button clicks and the area spot
 * request, so all of these callbacks share the fields below.
 */
public class InnerScenicActivity extends Activity implements AMap.OnMarkerClickListener,
        AMap.OnMapLongClickListener, AMap.OnMapClickListener,Response.ErrorListener,Response.Listener<String>,View.OnClickListener{

    public MapView mapView;
    public AMap aMap;
    private Button btDesignRoute;
    private TextView tvScenicName, tvScenicDetail;
    private RelativeLayout rlScenicDetail, rlScenicName;
    private Context mContext;
    /**
     * The scenic area this screen is about; onCreate replaces it with the "scenicSpot" extra,
     * whose id drives the spot request and whose position centres the camera.
     */
    private ScenicSpot currentScenic = new ScenicSpot();
    private ProgressDialog progDialog = null;
    /**
     * Latest spot list from the server; setMarks draws it and the route button copies it.
     */
    private List<ScenicSpot> currentScenicSpotList = new ArrayList<ScenicSpot>();
    /**
     * Looks spots up by name, because a marker tap leaves only the marker title in tvScenicName; a
     * later spot with the same name replaces an earlier one.
     */
    private Map<String,ScenicSpot> currentScenicSpotMap = new HashMap<String, ScenicSpot>();

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.inner_scenic_activity);
        mContext = this;
        findViewById(R.id.iv_inner_scenic_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InnerScenicActivity.this.finish();

            }
        });

        //get current scenic
        Intent intent = getIntent();
        // Precondition: the launching intent carries a ScenicSpot under "scenicSpot", which
        // initMap and the spot request read straight away.
        currentScenic = (ScenicSpot) intent.getSerializableExtra("scenicSpot");

        //commonView initialization
        commonViewInit();

        //Map
        mapView = (MapView) findViewById(R.id.inner_scenic_map);
        // The MapView needs the activity's lifecycle calls forwarded, here and in onResume,
        // onPause, onSaveInstanceState and onDestroy; the saved bundle lets it restore its own
        // state.
        mapView.onCreate(savedInstance);
        // Runs before the spot request below, so aMap exists by the time onResponse clears and
        // draws on it.
        initMap();

        // get current scenic spots
        getCurrentScenicScenicSpots(currentScenic.getId());

    }
    /**
     * Finds the panel views and sends clicks on the route button and the detail row to this
     * activity's onClick, which tells them apart by view id; the panel starts hidden until a
     * marker is tapped.
     */
    public void commonViewInit(){
        btDesignRoute = (Button) findViewById(R.id.bt_design_route);
        tvScenicName = (TextView) findViewById(R.id.tv_inner_scenic_name);
        tvScenicDetail = (TextView) findViewById(R.id.tv_inner_scenic_detail);
        rlScenicDetail = (RelativeLayout) findViewById(R.id.rl_inner_scenic_detail);
        rlScenicName = (RelativeLayout) findViewById(R.id.rl_inner_scenic_name);
        btDesignRoute.setOnClickListener(this);
        rlScenicDetail.setOnClickListener(this);
        setCommonInvisible();
    }
    public void setCommonVisible(){
        tvScenicName.setVisibility(View.VISIBLE);
        tvScenicDetail.setVisibility(View.VISIBLE);
        rlScenicName.setVisibility(View.VISIBLE);
        rlScenicDetail.setVisibility(View.VISIBLE);
    }
    public void setCommonInvisible(){
        tvScenicName.setVisibility(View.INVISIBLE);
        tvScenicDetail.setVisibility(View.INVISIBLE);
        rlScenicName.setVisibility(View.INVISIBLE);
        rlScenicDetail.setVisibility(View.INVISIBLE);
    }
    /**
     * Reuses an existing AMap if one is already set, registers this activity for marker, tap and
     * long-press events, and zooms the camera to level 16 on the current area's latitude and
     * longitude.
     */
    public void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);// setup map click
        aMap.setOnMapLongClickListener(this);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentScenic.getLatitude(),currentScenic.getLongitude()), 16));

        // init ProgressDialog
        progDialog = new ProgressDialog(this);
    }

    /**
     * Sends a GET to the inner scenic list route with the area id as parentId; the reply goes to
     * onResponse and a failure to onErrorResponse, both in this activity.
     */
    public void getCurrentScenicScenicSpots(int scenicId){
        RestCallManager restCallManager = new RestCallManager();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("parentId", String.valueOf(scenicId));
        paramMap.put("access_token", "");
       restCallManager.restCall(InnerScenicActivity.this,
                Constants.REST_CALL_GET_METHOD,
                paramMap,
                getString(R.string.base_url) + getString(R.string.get_inner_sceniclist_route),
                InnerScenicActivity.this,
                InnerScenicActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Runs after onCreate and whenever the screen returns to the foreground, for example after
        // the create screen opened from the long-press dialog closes, so the markers are rebuilt
        // from a fresh server list each time.
        getCurrentScenicScenicSpots(currentScenic.getId());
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

    /**
     * Set marks
     */
    public void setMarks(){
        // Draws nothing for a null or empty list. Each marker keeps the spot name as its title,
        // which onMarkerClick shows, and the spot id as a string snippet.
        if (currentScenicSpotList != null && !currentScenicSpotList.isEmpty()) {
            for (ScenicSpot s : currentScenicSpotList) {

                aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(s.getLatitude(), s.getLongitude())).title(s.getName())
                        .snippet(String.valueOf(s.getId()))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW))
                        .draggable(false));
            }
        }
    }

    /**
     * Marker click listener
     */
    public boolean onMarkerClick(final Marker marker) {
        // Puts the marker title, which is the spot name, into tvScenicName; the detail row later
        // uses that text as its lookup key.
        setCommonVisible();
        tvScenicName.setText(marker.getTitle());
        // True marks the tap as handled, so the map does not run its default marker behaviour.
        return true;
    }

    /**
     * Map long click listener
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        addScenicDialog(latLng);
    }
    @Override
    public void onMapClick(LatLng latLng) {
        // Hides the panel on a tap anywhere else on the map; the detail row stands for all four
        // panel views because they are always toggled together.
        if(rlScenicDetail.getVisibility()== View.VISIBLE){
            setCommonInvisible();
        }
    }
    /**
     * Builds the confirm dialog by passing one builder through setPositiveButton and then
     * setNegativeButton before create; the pressed point is captured for the positive button.
     */
    public void addScenicDialog(final LatLng latLng) {
        Dialog dialog = setNegativeButton(
                setPositiveButton(
                        new AlertDialog.Builder(InnerScenicActivity.this)
                                .setTitle("添加景点").setMessage("是否需要添加景点？"),
                        latLng)).create();
        dialog.show();
    }

    private AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder,
                                                  final LatLng latlng) {
        return builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no logged-in user the login screen opens instead and the pressed point is
                // not kept, so the user has to long-press again after logging in.
                if(Application.currentUserInfo == null){
                    Intent intent = new Intent(mContext, SettingsLoginActivity.class);
                    startActivity(intent);
                }else{
                    // Passes the pressed coordinates, the current area's id as parentId and its
                    // city name, so that the new spot is created inside this area.
                    Intent createScenicSpotIntent = new Intent(InnerScenicActivity.this,
                            CreateScenicSpotActivity.class);
                    createScenicSpotIntent.putExtra("NewScenicSpotLatitude", latlng.latitude);
                    createScenicSpotIntent.putExtra("NewScenicSpotLongitude", latlng.longitude);
                    createScenicSpotIntent.putExtra("parentId",currentScenic.getId());
                    createScenicSpotIntent.putExtra("cityName",currentScenic.getCityName());
                    startActivity(createScenicSpotIntent);
                }

            }
        });
    }

    private AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder) {
        // Cancel adds no action of its own; the dialog simply closes.
        return builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * @param volleyError error message
     */
    @Override
    public void onErrorResponse(VolleyError volleyError){
        // Only the area spot request reports here; the detail request in onClick has its own error
        // listener, which only logs.
        Log.e("volleyError",volleyError.toString());
        Toast.makeText(this, R.string.error_network, Toast.LENGTH_LONG).show();
    }
    /**
     * @param responseData is the JSon string
     *                     <p/>
     *                     Parses the scenic spots of the current scenic area and
     *                     redraws their markers on the map.
     */
    @Override
    public void onResponse(final String responseData){
        ResponseHandler responseHandler = new ResponseHandler(Constants.SCENIC_SPOT_CLASS);

        // The parsed map's "object" entry is cast to a spot list; a null entry is replaced by an
        // empty list, so the route button can still build its arrays.
        currentScenicSpotList = (ArrayList<ScenicSpot>)responseHandler.handlerGson(responseData).get("object");
        if(currentScenicSpotList!=null) {
            for (ScenicSpot ss : currentScenicSpotList) {
               currentScenicSpotMap.put(ss.getName(),ss);
            }
        } else {
            // A reply without a list leaves the area without spots.
            currentScenicSpotList = new ArrayList<ScenicSpot>();
        }
        // Clearing first removes the markers from any earlier reply, so the repeated loads from
        // onCreate and onResume do not stack duplicate markers.
        aMap.clear();
        setMarks();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.bt_design_route:
                // Packs the area plus four parallel lists covering every current spot; with three
                // spots each list has three entries, and index 0 of all four describes the first
                // spot.
                Bundle mBundle = new Bundle();
                ArrayList<String> scenicNameList = new ArrayList<String>();
                // One slot per spot, in the order of scenicIdList and scenicNameList.
                double[] scenicLatitudeList = new double[currentScenicSpotList.size()];
                double[] scenicLongitudeList = new double[currentScenicSpotList.size()];
                ArrayList<Integer> scenicIdList = new ArrayList<Integer>();
                for(int i =0;i<currentScenicSpotList.size();i++){
                    scenicIdList.add(currentScenicSpotList.get(i).getId());
                    scenicNameList.add(currentScenicSpotList.get(i).getName());
                    scenicLatitudeList[i] = currentScenicSpotList.get(i).getLatitude();
                    scenicLongitudeList[i] = currentScenicSpotList.get(i).getLongitude();
                }
                mBundle.putSerializable("scenicSpot",currentScenic);
                mBundle.putIntegerArrayList("scenicIdList",scenicIdList);
                mBundle.putStringArrayList("scenicNameList",scenicNameList);
                mBundle.putDoubleArray("scenicLatitudeList",scenicLatitudeList);
                mBundle.putDoubleArray("scenicLongitudeList",scenicLongitudeList);

                Intent designRouteIntent = new Intent(this,DesignRouteActivity.class);
                designRouteIntent.putExtras(mBundle);
                startActivity(designRouteIntent);
                break;
            case R.id.rl_inner_scenic_detail:
                // The panel name is the key into currentScenicSpotMap, giving the spot whose id is
                // sent as scenicId.
                if(tvScenicName.getText()!=null) {
                    ScenicSpot s = currentScenicSpotMap.get(tvScenicName.getText().toString());

                    RestCallManager restCallManager = new RestCallManager();
                    Map<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put("scenicId", String.valueOf(s.getId()));
                    // userId is the logged-in user's id, or empty when nobody is logged in.
                    paramMap.put("userId",Application.currentUserInfo!=null?String.valueOf(Application.currentUserInfo.getId()):"");
                    paramMap.put("access_token", "");

                    Response.Listener<String> responseListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            ResponseHandler responseHandler = new ResponseHandler(Constants.SCENIC_SPOT_CLASS);
                            // The detail reply is parsed with the same spot class, and its
                            // "object" entry is passed whole as the "ScenicSpotInfo" extra.
                            ScenicSpot selectedScenic = (ScenicSpot)responseHandler.handlerGson(s).get("object");

                            Intent scenicDetailInfoIntent = new Intent(mContext,ScenicDetailedInfoActivity.class);
                            scenicDetailInfoIntent.putExtra("ScenicSpotInfo",selectedScenic);
                            startActivity(scenicDetailInfoIntent);
                        }
                    };
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Failures of the detail request are only logged, with no toast.
                            Log.e("existingRouteActivity",volleyError.toString());
                        }
                    };

                    restCallManager.restCall(this,
                            Constants.REST_CALL_GET_METHOD,
                            paramMap,
                            getString(R.string.base_url) + getString(R.string.get_scenic_info),
                            responseListener,
                            errorListener);
                }
                break;
            default:
                break;
        }

    }
}
