/*
 * Shows one saved route on an AMap map and lets the user like it, collect it, open a spot's
 * details or start walking navigation. onCreate fetches the route's detail and sets the like and
 * collect icons from it. It then centres the map by geocoding the area name and sends two more
 * requests: the area's spot list and the route's spots and points. Those two answers can arrive in
 * either order, so each one posts a message to myHandler. Only when both have arrived does
 * twoStepSetMark draw yellow markers for the area, red markers for the route and the red polyline.
 * startNavi takes one location fix and opens WalkNaviActivity only when the first route spot is
 * within 2000 m.
 */
package com.pelsavel.demo.design_route;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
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
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.base_structure.RoutePoint;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.me_info.SettingsLoginActivity;
import com.pelsavel.demo.navigation.WalkNaviActivity;
import com.pelsavel.demo.rest_call.ResponseHandler;
import com.pelsavel.demo.rest_call.RestCallManager;
import com.pelsavel.demo.scenic_info.ScenicDetailedInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides being the screen, the activity is its own marker-click, geocode and view-click listener,
 * so map taps, geocoder answers and button taps all come back into the methods below.
 */
public class ExistingRouteActivity extends Activity implements AMap.OnMarkerClickListener,GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {

    public MapView mapView;

    public AMap aMap;

    public GeocodeSearch geocoderSearch;

    /**
     * Every spot of the area, filled by getCurrentScenicSpotList; setMarks draws one yellow marker
     * per entry.
     */
    private List<ScenicSpot> currentScenicSpotList = new ArrayList<ScenicSpot>();

    /**
     * Markers from the last setMarks run; the list is cleared before each redraw, but the markers
     * already on the map are not removed.
     */
    private List<Marker> allMarkerList = new ArrayList<Marker>();

    /**
     * The same area spots keyed by name, so a marker title can be turned back into a spot; if two
     * spots share a name, the one put later wins.
     */
    private Map<String, ScenicSpot> currentScenicSpotMap = new HashMap<String, ScenicSpot>();

    private Button btStartNavi;

    private ImageButton ibtnCollection, ibtnLike;

    private TextView tvScenicName, tvScenicDetail, tvRouteCollection, tvRouteLike, tvLikeNum;

    private RelativeLayout rlScenicName, rlScenicDetail;

    private Context mContext;

    private Handler myHandler;

    /**
     * Red markers for the route's spots, kept in the same order as currentRouteScenicList so
     * generateRoute can read titles by the same index.
     */
    private List<Marker> currentRouteMarkerList = new ArrayList<Marker>();

    /**
     * The route's spots in visiting order; the first and last give the start and end icons and the
     * navigation waypoints.
     */
    private List<ScenicSpot> currentRouteScenicList = new ArrayList<ScenicSpot>();

    /**
     * Points of the drawn path; consecutive pairs become polyline segments.
     */
    private List<RoutePoint> currentRouteRoutePointList = new ArrayList<RoutePoint>();

    /**
     * Starts as the route passed in the intent, then is replaced by the detail reply and again by
     * the getRoute reply.
     */
    private Route currentRoute = null;

    /**
     * Set when the spot list (step1) and the route (step2) have arrived; they are never reset, so
     * any later message redraws the map again.
     */
    private boolean step1 = false, step2 = false;

    /**
     * Message codes posted to myHandler by the two list requests.
     */
    private final static int STEP1 = 0, STEP2 = 1;

    private String currentScenic, currentCity;

    /**
     * Mirror the icon shown on each toggle button, so the next tap knows whether to add or cancel.
     */
    private boolean isCollectionClicked = false, isLikeClicked = false;

    private Application mApplication;

    private AMapLocationClient aMapLocationClient;

    /**
     * One dialog shared by every showDialog call, so a later call only changes its message and any
     * dismissDialog closes it for all.
     */
    private ProgressDialog progDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before commonViewInit looks up its views.
        setContentView(R.layout.existing_route_activity);
        //Top-nav onClick
        mContext = this;
        findViewById(R.id.iv_existing_route_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The location client comes from the application object and is shared rather than owned
        // here; startNavi only registers and unregisters a listener on it.
        mApplication = Application.getInstance();
        aMapLocationClient = mApplication.getLocationClient();
        // The Handler is built on the main thread, so both request callbacks hand their step over
        // through it. The two flags are then checked on one thread, and twoStepSetMark runs as
        // soon as the second of the two steps lands.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case STEP2:
                        step2 = true;
                        if (step1 && step2)
                            twoStepSetMark();
                        break;
                    case STEP1:
                    // Any unknown message code is counted as the spot-list step.
                    default:
                        step1 = true;
                        if (step1 && step2)
                            twoStepSetMark();
                        break;
                }
            }
        };
        // Views and progDialog must exist before showDialog below and before the reply touches
        // ibtnLike and tvLikeNum.
        commonViewInit();

        // The caller has to pass a Route under "selectedRoute"; its id is the only field used
        // before the reply replaces it.
        currentRoute = (Route) getIntent().getSerializableExtra("selectedRoute");
        //rest call to get currentRoute detail info
        showDialog("加载中");

        Map<String, String> params = new HashMap<String, String>();
        params.put("route_id", "" + currentRoute.getId());
        // The user id is sent only when someone is logged in; the device id is always sent, with
        // the "imei_" prefix, so the reply can report likes made without an account.
        if (Application.currentUserInfo != null)
            params.put("user_id", "" + Application.currentUserInfo.getId());
        params.put("device_id", "imei_" + ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseHandler responseHandler = new ResponseHandler(Constants.ROUTE_CLASS);
                Map<String, Object> response = responseHandler.handlerGson(s);
                // The reply carries an "error" code, and 0 means success. Only then is the parsed
                // Route used; otherwise its "message" is logged.
                if (Integer.valueOf(response.get("error").toString()) == 0){
                    currentRoute = (Route) response.get("object");

                    //set book mark situation
                    if (currentRoute.getIsLike() ==1) {
                        isLikeClicked = true;
                        ibtnLike.setImageResource(R.mipmap.ic_like_pressed);
                    }
                    if (currentRoute.getIsCollection() ==1) {
                        isCollectionClicked = true;
                        ibtnCollection.setImageResource(R.mipmap.ic_collected);
                    }
                    tvLikeNum.setText(String.valueOf(currentRoute.getLikeCount()));
                    currentScenic = currentRoute.getScenicName();
                    currentCity = currentRoute.getCityName();
                    //rest call to get scenic spot list and specific route
                    getLatlon(currentScenic,currentCity);
                    getCurrentScenicSpotList(currentRoute.getScenicId());
                    getRoute(currentRoute.getId());
                    // Because the dialog is shared, this closes the message just shown by
                    // getLatlon and getRoute as well.
                    dismissDialog();
                }else{
                    Log.e("FQ",response.get("message").toString());
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissDialog();
                Log.e("FQ",volleyError.toString());
            }
        };
        RestCallManager restCallManager = new RestCallManager();
        // The request is only queued here; everything that depends on the route continues in
        // responseListener.
        restCallManager.restCall(this, Constants.REST_CALL_GET_METHOD, params , getString(R.string.base_url) + getString(R.string.get_route_detail_info_route), responseListener, errorListener);

        mapView = (MapView) findViewById(R.id.existing_route_map);
        // The MapView must receive onCreate with the saved state before getMap is used in initMap.
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    /**
     * Looks up the views once and routes every tap to onClick. The name and detail bars stay
     * hidden until a marker is clicked.
     */
    public void commonViewInit() {
        btStartNavi = (Button) findViewById(R.id.bt_start_navi);
        ibtnCollection = (ImageButton) findViewById(R.id.ibtn_route_collection);
        ibtnLike = (ImageButton) findViewById(R.id.ibtn_route_like);
        tvRouteCollection = (TextView) findViewById(R.id.tv_route_collection);
        tvRouteLike = (TextView) findViewById(R.id.tv_route_like);
        tvLikeNum = (TextView) findViewById(R.id.tv_route_like_num);
        tvScenicName = (TextView) findViewById(R.id.tv_existing_route_name);
        tvScenicDetail = (TextView) findViewById(R.id.tv_existing_route_detail);
        rlScenicDetail = (RelativeLayout) findViewById(R.id.rl_existing_route_detail);
        rlScenicName = (RelativeLayout) findViewById(R.id.rl_existing_route_name);

        rlScenicDetail.setOnClickListener(this);
        setCommonInvisible();

        ibtnLike.setOnClickListener(this);
        ibtnCollection.setOnClickListener(this);

        // The labels and the like count next to the buttons share the buttons' click handling, so
        // tapping the text toggles too.
        tvRouteCollection.setOnClickListener(this);
        tvRouteLike.setOnClickListener(this);
        tvLikeNum.setOnClickListener(this);

        progDialog = new ProgressDialog(this);
    }

    /**
     * Shows the name bar and the detail entry; onMarkerClick calls this before filling in the
     * name.
     */
    public void setCommonVisible() {
        tvScenicName.setVisibility(View.VISIBLE);
        tvScenicDetail.setVisibility(View.VISIBLE);
        rlScenicName.setVisibility(View.VISIBLE);
        rlScenicDetail.setVisibility(View.VISIBLE);
    }

    public void setCommonInvisible() {
        tvScenicName.setVisibility(View.INVISIBLE);
        tvScenicDetail.setVisibility(View.INVISIBLE);
        rlScenicName.setVisibility(View.INVISIBLE);
        rlScenicDetail.setVisibility(View.INVISIBLE);
    }

    /**
     * getMap is fetched only once, so calling this again reuses the same map. A new GeocodeSearch
     * is created on each call, and its answers come back to onGeocodeSearched.
     */
    public void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setOnMarkerClickListener(this);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

    }

    /**
     * Requests the spots that have scenicId as their parent. It fills currentScenicSpotList and
     * currentScenicSpotMap, then posts STEP1 so the map is drawn once the route has also arrived.
     */
    public void getCurrentScenicSpotList(int scenicId) {
        //rest call to get scenic list
        RestCallManager restCallManager = new RestCallManager();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("parentId", String.valueOf(scenicId));
        paramMap.put("access_token", "");
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("++++++++","huidiaole ");
                ResponseHandler handler = new ResponseHandler(Constants.SCENIC_SPOT_CLASS);
                Map<String,Object> responseMap = handler.handlerGson(s);
                currentScenicSpotList = (ArrayList<ScenicSpot>)responseMap.get("object");
                // A reply without a list leaves the area without spots.
                if (currentScenicSpotList == null)
                    currentScenicSpotList = new ArrayList<ScenicSpot>();
                Log.e("++++++++", ""+currentScenicSpotList.size());
                if (currentScenicSpotList!=null){
                	Log.e("++++++++", "buweikong");
                    // Duplicate names keep only the last spot in the map.
                    for (ScenicSpot ss : currentScenicSpotList) {
                        currentScenicSpotMap.put(ss.getName(), ss);
                    }
                }
                // Posted even when the reply had no list, so drawing is not held back; on a
                // network error nothing is posted and the map stays undrawn.
                myHandler.sendEmptyMessage(STEP1);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("existingRouteActivity",volleyError.toString());
            }
        };
        restCallManager.restCall(this, Constants.REST_CALL_GET_METHOD, paramMap, getString(R.string.base_url) + getString(R.string.get_inner_sceniclist_route), responseListener, errorListener);
    }

    /**
     * Fetches the same detail endpoint as onCreate, but only by route id. It takes the route's
     * spots and path points from the reply, then posts STEP2.
     */
    public void getRoute(int routeId) {
        //rest call to get specific route detail
        showDialog("正在获取信息");
        RestCallManager restCallManager = new RestCallManager();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("route_id", String.valueOf(routeId));
        paramMap.put("access_token", "");
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissDialog();
                ResponseHandler handler = new ResponseHandler(Constants.ROUTE_CLASS);
                Map<String,Object> responseMap = handler.handlerGson(s);
                // The parsed Route replaces currentRoute, so later like counts and navigation use
                // this copy.
                currentRoute = (Route)responseMap.get("object");
                if (!currentRoute.getScenicSpotList().isEmpty())
                    for (ScenicSpot ss : currentRoute.getScenicSpotList())
                        Log.e("@@@@@@@",ss.getName());
                currentRouteScenicList = currentRoute.getScenicSpotList();
                currentRouteRoutePointList = currentRoute.getRoutePointList();
                 for (RoutePoint rp : currentRouteRoutePointList)
                    Log.e("RouteDebug","latitude:"+rp.getLatitude()+"longitude:"+rp.getLongitude());
                // Together with STEP1 this completes the pair that myHandler waits for.
                myHandler.sendEmptyMessage(STEP2);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("existingRouteActivity",volleyError.toString());
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }
        };
        restCallManager.restCall(this, Constants.REST_CALL_GET_METHOD, paramMap, getString(R.string.base_url) + getString(R.string.get_route_detail_info_route), responseListener, errorListener);
    }


    /**
     * Order matters: setSpecialMarks fills currentRouteMarkerList, and generateRoute reads marker
     * titles from it. Red route markers are added after the yellow ones, so they sit on top where
     * a spot is in both lists.
     */
    public void twoStepSetMark() {
        //markers on all scenic spots
        setMarks();

        //special color = user-selected route markers
        setSpecialMarks();

        //user-selected route = conjunction of points
        //not using markers but points
        generateRoute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_existing_route_detail:
                // The name bar only shows text set from a marker title. That title is a spot name,
                // and it is used as the key into currentScenicSpotMap.
                if (tvScenicName.getText() != null) {
                    ScenicSpot s = currentScenicSpotMap.get(tvScenicName.getText().toString());
                    //rest call to check the detailed information of specific scenicSpot

                    RestCallManager restCallManager = new RestCallManager();
                    Map<String, String> paramMap = new HashMap<>();
                    paramMap.put("scenicId", String.valueOf(s.getId()));
                    // The user id is sent as an empty string when nobody is logged in.
                    paramMap.put("userId", Application.currentUserInfo !=null ? String.valueOf(Application.currentUserInfo.getId()) : "");
                    paramMap.put("access_token", "");
                    Response.Listener<String> responseListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            ResponseHandler handler = new ResponseHandler(Constants.SCENIC_SPOT_CLASS);
                            Map<String,Object> responseMap = handler.handlerGson(s);
                            ScenicSpot selectedScenic = (ScenicSpot)responseMap.get("object");
                            Intent intent = new Intent(mContext,ScenicDetailedInfoActivity.class );
                            // ScenicDetailedInfoActivity receives the freshly fetched spot under
                            // "ScenicSpotInfo", not the copy from the area list.
                            intent.putExtra("ScenicSpotInfo", selectedScenic);
                            startActivity(intent);
                        }
                    };
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e("existingRouteActivity",volleyError.toString());
                        }
                    };
                    restCallManager.restCall(this, Constants.REST_CALL_GET_METHOD, paramMap, getString(R.string.base_url) + getString(R.string.get_scenic_info), responseListener, errorListener);
                }
                break;
            case R.id.ibtn_route_collection:
            case R.id.tv_route_collection:
                routeCollectionClickHandler();
                break;
            case R.id.ibtn_route_like:
            case R.id.tv_route_like:
            case R.id.tv_route_like_num:
                routeLikeClickHandler();
                break;
            default:
                break;
        }
    }

    /**
     * Collecting needs an account. With no user, the tap only opens the login screen and the icon
     * and flag stay as they were.
     */
    public void routeCollectionClickHandler() {
        if (Application.currentUserInfo == null) {
            Intent intent = new Intent(this, SettingsLoginActivity.class);
            startActivity(intent);
        } else {
            // The icon and flag change before the request is sent. The listeners only log, so the
            // screen keeps the new state whatever the server answers.
            if (isCollectionClicked){
                ibtnCollection.setImageResource(R.mipmap.ic_collection);
                isCollectionClicked = false;
                cancelRouteCollection();
            }
            else {
                ibtnCollection.setImageResource(R.mipmap.ic_collected);
                isCollectionClicked = true;
                routeCollection();
            }
        }
    }

    /**
     * Liking works without an account, so there is no login check. Tapping toggles the state and
     * moves the shown count and currentRoute's count together by one. For example, with 5 likes a
     * first tap shows 6 and a second shows 5 again.
     */
    public void routeLikeClickHandler() {
        if (isLikeClicked){
            ibtnLike.setImageResource(R.mipmap.ic_like);
            isLikeClicked = false;
            tvLikeNum.setText(String.valueOf(currentRoute.getLikeCount()-1));
            currentRoute.setLikeCount(currentRoute.getLikeCount()-1);
            cancelRouteLike();
        }
        else {
            ibtnLike.setImageResource(R.mipmap.ic_like_pressed);
            isLikeClicked = true;
            tvLikeNum.setText(String.valueOf(currentRoute.getLikeCount()+1));
            currentRoute.setLikeCount(currentRoute.getLikeCount()+1);
            routeLike();
        }
    }

    /**
     * Removes the route from the user's collection; type "1" and target_id name the route.
     */
    public void cancelRouteCollection() {
        //rest call to cancel specific collection
        if (Application.currentUserInfo == null) {
            Intent intent = new Intent(this, SettingsLoginActivity.class);
            startActivity(intent);
        } else {
            RestCallManager restCallManager = new RestCallManager();
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("user_id", String.valueOf(Application.currentUserInfo.getId()));
            // Both collection calls and both like calls send type "1" with the route id as
            // target_id; only the endpoint differs.
            paramMap.put("type", "1");
            paramMap.put("target_id", String.valueOf(currentRoute.getId()));
            paramMap.put("access_token", "");
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    ResponseHandler handler = new ResponseHandler(Constants.NONE_CLASS);
                    Map<String, Object> responseMap = handler.handlerGson(s);
                    //这个map可以忽略
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("existingRouteActivity", volleyError.toString());
                }
            };
            restCallManager.restCall(this, Constants.REST_CALL_GET_METHOD, paramMap, getString(R.string.base_url) + getString(R.string.cancel_collection_route), responseListener, errorListener);
        }
    }


    /**
     * Adds the route to the user's collection. It is called only after routeCollectionClickHandler
     * has already set the collected icon.
     */
    public void routeCollection() {
        //rest call to add specific collection
        if (Application.currentUserInfo == null) {
            Intent intent = new Intent(this, SettingsLoginActivity.class);
            startActivity(intent);
        } else {
            RestCallManager restCallManager = new RestCallManager();
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("user_id", String.valueOf(Application.currentUserInfo.getId()));
            paramMap.put("type", "1");
            paramMap.put("target_id", String.valueOf(currentRoute.getId()));
            paramMap.put("access_token", "");
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    ResponseHandler handler = new ResponseHandler(Constants.NONE_CLASS);
                    Map<String, Object> responseMap = handler.handlerGson(s);
                    //这个map可以忽略
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("existingRouteActivity", volleyError.toString());
                }
            };
            restCallManager.restCall(this, Constants.REST_CALL_GET_METHOD, paramMap, getString(R.string.base_url) + getString(R.string.add_collection_route), responseListener, errorListener);
        }
    }

    /**
     * Withdraws the like. Without a user, the device id with the "imei_" prefix goes into user_id,
     * matching the device_id sent in onCreate, so the server can tie device likes to the same id.
     */
    public void cancelRouteLike() {
        //rest call to cancel specific like, by device id if no user is logged in
        if (Application.currentUserInfo == null) {
            // The device id is read through the window's context here, while onCreate reads it
            // from the activity itself.
            TelephonyManager telephonemanage = (TelephonyManager)getWindow().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            RestCallManager restCallManager = new RestCallManager();
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("user_id", "imei_"+telephonemanage.getDeviceId());
            paramMap.put("type", "1");
            paramMap.put("target_id", String.valueOf(currentRoute.getId()));
            paramMap.put("access_token", "");
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    ResponseHandler handler = new ResponseHandler(Constants.NONE_CLASS);
                    Map<String, Object> responseMap = handler.handlerGson(s);
                    //这个map可以忽略
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("existingRouteActivity", volleyError.toString());
                }
            };
            restCallManager.restCall(this, Constants.REST_CALL_GET_METHOD, paramMap, getString(R.string.base_url) + getString(R.string.cancel_like_route), responseListener, errorListener);
        } else {
            RestCallManager restCallManager = new RestCallManager();
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("user_id", String.valueOf(Application.currentUserInfo.getId()));
            paramMap.put("type", "1");
            paramMap.put("target_id", String.valueOf(currentRoute.getId()));
            paramMap.put("access_token", "");
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    ResponseHandler handler = new ResponseHandler(Constants.NONE_CLASS);
                    Map<String, Object> responseMap = handler.handlerGson(s);
                    //这个map可以忽略
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("existingRouteActivity", volleyError.toString());
                }
            };
            restCallManager.restCall(this, Constants.REST_CALL_GET_METHOD, paramMap, getString(R.string.base_url) + getString(R.string.cancel_like_route), responseListener, errorListener);
        }
    }

    /**
     * Adds a like. The anonymous and logged-in branches send the same request and differ only in
     * what goes into user_id.
     */
    public void routeLike() {
        //rest call to add specific like, by device id if no user is logged in
        if (Application.currentUserInfo == null) {
            TelephonyManager telephonemanage = (TelephonyManager)getWindow().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            RestCallManager restCallManager = new RestCallManager();
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("user_id", "imei_"+telephonemanage.getDeviceId());
            paramMap.put("type", "1");
            paramMap.put("target_id", String.valueOf(currentRoute.getId()));
            paramMap.put("access_token", "");
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    ResponseHandler handler = new ResponseHandler(Constants.NONE_CLASS);
                    Map<String, Object> responseMap = handler.handlerGson(s);
                    //这个map可以忽略
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("existingRouteActivity", volleyError.toString());
                }
            };
            restCallManager.restCall(this, Constants.REST_CALL_GET_METHOD, paramMap, getString(R.string.base_url) + getString(R.string.add_like_route), responseListener, errorListener);
        } else {
            RestCallManager restCallManager = new RestCallManager();
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("user_id", String.valueOf(Application.currentUserInfo.getId()));
            paramMap.put("type", "1");
            paramMap.put("target_id", String.valueOf(currentRoute.getId()));
            paramMap.put("access_token", "");
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    ResponseHandler handler = new ResponseHandler(Constants.NONE_CLASS);
                    Map<String, Object> responseMap = handler.handlerGson(s);
                    //这个map可以忽略
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("existingRouteActivity", volleyError.toString());
                }
            };
            restCallManager.restCall(this, Constants.REST_CALL_GET_METHOD, paramMap, getString(R.string.base_url) + getString(R.string.add_like_route), responseListener, errorListener);
        }
    }


    /**
     * Draws the route as one red 15-pixel geodesic segment per pair of neighbouring points. For
     * example, 4 points give segments 0-1, 1-2 and 2-3, so fewer than two points draw no line. It
     * then puts start and end icons on the first and last route spots.
     */
    public void generateRoute() {
        for (int i = 0; i < currentRouteRoutePointList.size() - 1; i++) {
            aMap.addPolyline(new PolylineOptions().
                    add(new LatLng(currentRouteRoutePointList.get(i).getLatitude(), currentRouteRoutePointList.get(i).getLongitude()),
                            new LatLng(currentRouteRoutePointList.get(i + 1).getLatitude(), currentRouteRoutePointList.get(i + 1).getLongitude())).
                    width(15).geodesic(true).color(Color.RED));
        }
        // This relies on the route having at least one spot and on setSpecialMarks having run,
        // since the title is read from currentRouteMarkerList at the same index. With a single
        // spot, the start and end icons fall on the same place.
        aMap.addMarker(new MarkerOptions()
                .position(new LatLng(currentRouteScenicList.get(0).getLatitude(),currentRouteScenicList.get(0).getLongitude()))
                .title(currentRouteMarkerList.get(0).getTitle())
                .snippet(currentRouteScenicList.get(0).getName())
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_start))
                .draggable(false));
        aMap.addMarker(new MarkerOptions()
                .position(new LatLng(currentRouteScenicList.get(currentRouteScenicList.size()-1).getLatitude(),currentRouteScenicList.get(currentRouteScenicList.size()-1).getLongitude()))
                .title(currentRouteMarkerList.get(currentRouteScenicList.size()-1).getTitle())
                .snippet(currentRouteScenicList.get(currentRouteScenicList.size()-1).getName())
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.amap_end))
                .draggable(false));

    }

    /**
     * Adds one yellow marker per area spot, titled with its name so onMarkerClick and the name
     * lookup in onClick can find the spot again.
     */
    public void setMarks() {
        //注意
        //如果总的数量特别多的话
        //考虑使用聚合的方法把他们进行聚合
        allMarkerList.clear();

        if (!currentScenicSpotList.isEmpty())
            for (ScenicSpot s : currentScenicSpotList) {
                Marker marker = aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(s.getLatitude(), s.getLongitude()))
                        .title(s.getName())
                        .icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_YELLOW))
                        .draggable(false));
                allMarkerList.add(marker);
            }
    }


    /**
     * Adds one red marker per route spot, in route order, and records each marker so generateRoute
     * can reuse its titles.
     */
    public void setSpecialMarks() {
        //注意
        //如果总的数量特别多的话
        //考虑使用聚合的方法把他们进行聚合
        currentRouteMarkerList.clear();
        if (!currentRouteScenicList.isEmpty())
            for (ScenicSpot s : currentRouteScenicList) {
                Marker marker = aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(s.getLatitude(), s.getLongitude()))
                        .title(s.getName())
                        .icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_RED))
                        .draggable(false));
                currentRouteMarkerList.add(marker);
            }
    }

    /**
     * Looks up the area name within the city. The answer arrives asynchronously in
     * onGeocodeSearched, which also closes the dialog shown here.
     */
    public void getLatlon(String currentScenic, String currentCity){
        showDialog("正在获取信息");
        GeocodeQuery query=new GeocodeQuery(currentScenic,currentCity);
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        dismissDialog();
        if (rCode==0){
            if (result!=null&&result.getGeocodeAddressList()!=null&&result.getGeocodeAddressList().size()>0){
                GeocodeAddress address=result.getGeocodeAddressList().get(0);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatLonPoint().getLatitude(),address.getLatLonPoint().getLongitude()),15));
            }
            else {
                Toast.makeText(this,R.string.no_result,Toast.LENGTH_LONG).show();
            }
        }
        else if (rCode==27){
            Toast.makeText(this,R.string.error_network,Toast.LENGTH_LONG).show();
        }
        else if (rCode==32){
            Toast.makeText(this,R.string.error_key,Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(this, getString(R.string.error_other)+rCode, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult resutl, int rCode) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each MapView lifecycle call follows the matching activity callback so the map pauses,
        // resumes, saves and frees itself with the screen.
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

    /**
     * Opens the list of other routes for the same area, passing the area id and the city name
     * taken from the route detail.
     */
    public void getOtherRouteList(View view) {
        Intent intent = new Intent(this, RouteListActivity.class);
        intent.putExtra("scenicId", currentRoute.getScenicId());
        intent.putExtra("currentCity", currentCity);
        startActivity(intent);
    }

    /**
     * Registers the one-shot listener below and asks the shared client for a position. The dialog
     * stays up until a usable fix arrives.
     */
    public void startNavi(View view) {
        showDialog("玩命连接中...");

        aMapLocationClient.setLocationListener(aMapLocationListener);
        aMapLocationClient.startLocation();
    }



    /**
     * Stops locating and unregisters itself on the first callback, so each startNavi call handles
     * at most one fix.
     */
    AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            aMapLocationClient.stopLocation();
            aMapLocationClient.unRegisterLocationListener(aMapLocationListener);
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    dismissDialog();
                    LatLng currentPosition = new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                    // Measures the straight-line distance in metres from the fix to the route's
                    // first spot. For example, a fix 1500 m away opens navigation, while 2500 m
                    // only shows a toast.
                    float distance = AMapUtils.calculateLineDistance( currentPosition,
                            new LatLng(currentRoute.getScenicSpotList().get(0).getLatitude(), currentRoute.getScenicSpotList().get(0).getLongitude()));
                    if (distance <= 2000) {
                        dismissDialog();
                        NavigationStart(currentPosition);
                    } else {
                        Toast.makeText(mContext, "当前位置距离规划路线起点太远", Toast.LENGTH_LONG).show();
                    }
                }else {
                    String errText = "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
                    Log.e("AmapErr",errText);
                }
            }
        }
    };

    /**
     * Builds the waypoint list for walking navigation. Slot 0 holds the current position and slots
     * 1 to n hold the route spots in order. The fixed 100-slot coordinate arrays therefore fit up
     * to 99 route spots, and unused slots stay 0.0. The names list grows to exactly n+1 entries.
     */
    public void NavigationStart(LatLng latLng) {
        Bundle argument = new Bundle();
        ArrayList<String> scenicNameList = new ArrayList<>();
        double[] scenicLatitudeList = new double[100];
        double[] scenicLongitudeList = new double[100];
        scenicNameList.add("当前位置");
        scenicLatitudeList[0] = latLng.latitude;
        scenicLongitudeList[0] = latLng.longitude;
        for (int i = 0; i < currentRouteScenicList.size(); i++) {
            scenicNameList.add(currentRouteScenicList.get(i).getName());
            scenicLatitudeList[i + 1] = currentRouteScenicList.get(i).getLatitude();
            scenicLongitudeList[i + 1] = currentRouteScenicList.get(i).getLongitude();
        }
        argument.putStringArrayList("scenicNameList", scenicNameList);
        argument.putDoubleArray("scenicLatitudeList", scenicLatitudeList);
        argument.putDoubleArray("scenicLongitudeList", scenicLongitudeList);
        Intent intent = new Intent(this, WalkNaviActivity.class);
        intent.putExtras(argument);
        Log.e("FQ","导航界面启动");
        startActivity(intent);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The tapped marker's title becomes the text that the detail tap in onClick looks up.
        // Returning true marks the click as handled by this listener.
        setCommonVisible();
        tvScenicName.setText(marker.getTitle());
        return true;
    }

    /**
     * Restyles and reshows the shared dialog; calling it while the dialog is already open only
     * changes the message. The user can cancel it, and that does not stop the request.
     */
    public void showDialog(String message) {
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage(message);
        progDialog.show();
    }

    public void dismissDialog() {
        // Also safe before commonViewInit has created the dialog.
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }
}
