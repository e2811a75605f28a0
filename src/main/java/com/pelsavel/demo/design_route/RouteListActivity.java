/*
 * Lists routes for one city in a pull-to-refresh list, loading them page by page from the server
 * and optionally filtering them by a scenic area name. The city comes from the "currentCity"
 * extra, and onCreate fetches the city's area names for the search box's suggestions and requests
 * the first page. The shared page field says which page the next request asks for. Pull-down,
 * onResume and a matched search set it to 0 so that the reply replaces the list, while pull-up
 * leaves it as it is so that the reply is appended. Tapping a route opens ExistingRouteActivity
 * with that route.
 */
package com.pelsavel.demo.design_route;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavel.demo.Application;
import com.pelsavel.demo.Constants;
import com.pelsavel.demo.R;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.base_view.adapter.RouteListAdapter;
import com.pelsavel.demo.rest_call.ResponseHandler;
import com.pelsavel.demo.rest_call.RestCallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteListActivity extends Activity implements View.OnKeyListener {
    private Context mContext;
    private PullToRefreshListView pListView;
    private List<Route> routeList = new ArrayList<Route>();
    private InputMethodManager mInputMethodManager;
    private AutoCompleteTextView mSearchEditText;
    private ImageButton mClearSearchBtn;

    /**
     * Names of the city's scenic areas; they fill the suggestions and are the only names a search
     * accepts.
     */
    private List<String> currentCityScenicNameList = new ArrayList<String>();
    private String currentCityName;
    /**
     * Area filter sent as scenic_name; null sends no filter. Once a search matches, it stays set,
     * because the clear button only empties the text box.
     */
    private String currentScenicName = null;
    private ProgressDialog progressDialog;

    RouteListAdapter routeListAdapter;

    /**
     * Next page to request: 0 makes the reply replace the list, and any other value makes it
     * append.
     */
    private int page;
    private static final int REFRESH_LISTVIEW = 0;
    /**
     * handleMessage ignores the message code and refreshes whichever adapter is current, so it
     * picks up both a newly set adapter and appended items.
     */
    private Handler myHandler;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.route_list_activity);
        page = 0;
        Log.e("FQ","RouteListActivity onCreate");
        findViewById(R.id.iv_route_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteListActivity.this.finish();
            }
        });
        mContext = this;
        progressDialog = new ProgressDialog(this);

        Intent intent = getIntent();
        currentCityName = intent.getStringExtra("currentCity");
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mSearchEditText = (AutoCompleteTextView) findViewById(R.id.et_search_box_search_edit);
        mSearchEditText.setHint("搜索景区名称");
        mSearchEditText.setOnKeyListener(this);

        // The reply to this request only touches the search box, so it does not depend on the list
        // view set up below.
        getCurrentCityScenics();

        // Clear button
        mClearSearchBtn = (ImageButton) findViewById(R.id.ib_search_box_clear_text);
        mClearSearchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mSearchEditText.getText().toString())) {
                    mSearchEditText.setText("");
                    mInputMethodManager.hideSoftInputFromWindow(
                            mSearchEditText.getWindowToken(), 0);
                }
            }
        });

        myHandler = new Handler() {
            public void handleMessage(Message msg) {
                routeListAdapter.notifyDataSetChanged();
            }
        };

        // currentScenicName is still null here, so the first request carries no area filter.
        getRouteList(currentScenicName);

        Log.e("position id-------=-=-=", "I'm here");

        pListView = (PullToRefreshListView) findViewById(R.id.route_list_plistview);
        // BOTH enables pull-down to reload and pull-up to load the next page.
        pListView.setMode(PullToRefreshBase.Mode.BOTH);
        pListView.setAdapter(routeListAdapter);


        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.e("position id+++++++", position + "");
                // The position is handed to the adapter's getItemUsePosition exactly as the list
                // reports it.
                Route r = routeListAdapter.getItemUsePosition(position);

                Intent intent = new Intent(mContext, ExistingRouteActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("selectedRoute", r);
                intent.putExtras(mBundle);
                startActivity(intent);


            }
        });
        pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                Log.e("++++++++++++--=====", "refresh 一次");
                // Timestamp with date and time in abbreviated form, shown as the last refresh
                // time.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pListView.getLoadingLayoutProxy()
                        .setRefreshingLabel("正在刷新");//刷新时
                pListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");//下来时
                pListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");//释放时
                // 显示最后一次刷新时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);

                // Resetting page makes the reply to MyTask's request replace the list rather than
                // append to it.
                page = 0;
                new MyTask().execute();

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                Log.e("++++++++++++--=====", "pull 上拉 一次");

                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pListView.getLoadingLayoutProxy()
                        .setRefreshingLabel("玩命加载中...");
                pListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                pListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");//释放时
                // 显示最后一次加载时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
                // page keeps the value set by the last successful reply, so this asks for the next
                // page and its reply is appended.
                new MyTask().execute();
            }


        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("FQ","RouteListActivity onResume");
        // Reloads from page 0 each time the screen comes back, for example after
        // ExistingRouteActivity closes.
        page = 0;
        new MyTask().execute();
    }

    /**
     * Sends a GET for the city's area list by cityname; the names in the reply feed the search
     * suggestions.
     */
    public void getCurrentCityScenics(){
        RestCallManager restCallManager = new RestCallManager();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("cityname", currentCityName);
        paramMap.put("access_token", "");


        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseHandler responseHandler = new ResponseHandler(Constants.SCENIC_SPOT_CLASS);
                List<ScenicSpot> currentScenicSpotList = (ArrayList<ScenicSpot>)responseHandler.handlerGson(s).get("object");

                // A null list leaves the suggestions empty. The adapter is rebuilt after each
                // added name, so once the loop ends it holds every name in the reply.
                if (currentScenicSpotList != null) {
                    for (ScenicSpot ss : currentScenicSpotList) {
                        Log.e("+++++++--", ss.getName());
                        currentCityScenicNameList.add(ss.getName());

                        ArrayAdapter<String> scenicCompleteAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, currentCityScenicNameList);
                        mSearchEditText.setAdapter(scenicCompleteAdapter);

                    }


                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("existingRouteActivity", volleyError.toString());
            }
        };
        restCallManager.restCall(this,
                Constants.REST_CALL_GET_METHOD,
                paramMap,
                getString(R.string.base_url) + getString(R.string.get_sceniclist_route),
                responseListener,
                errorListener);
    }

    /**
     * Requests one page of the current city's routes; the reply handler chooses between replacing
     * and appending based on the page it asked for.
     */
    public void getRouteList(final String scenicName) {

        RestCallManager restCallManager = new RestCallManager();
        Map<String, String> paramMap = new HashMap<String,String>();
        paramMap.put("cityname", currentCityName);
        // The reply goes by the page it asked for, as another request may have moved page since.
        final int requestedPage = page;
        paramMap.put("page", String.valueOf(requestedPage));
        paramMap.put("access_token", "");

        // scenic_name is sent only for a non-null filter, and user_id only when a user is logged
        // in.
        if(scenicName!= null){
            paramMap.put("scenic_name",scenicName);
        }
        if (Application.currentUserInfo != null) {
            Log.e("--------", "user buwei kong");
            paramMap.put("user_id", String.valueOf(Application.currentUserInfo.getId()));
        }

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The progress dialog is dismissed as soon as any route reply arrives.
                dismissDialog();
                Log.e("--------", "huidiaole fuck scenicRoute");
                ResponseHandler responseHandler = new ResponseHandler(Constants.ROUTE_CLASS);
                Map<String, Object> responseMap = responseHandler.handlerGson(s);
                // Every successful reply sets page to the one after its own. For example, the first
                // load asks for page 0 and leaves page at 1. A pull-up then asks for page 1 and
                // appends it, leaving page at 2.
                if (requestedPage != 0) {
                    routeListAdapter.addItem((ArrayList<Route>) responseMap.get("object"));
                    myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
                    page = requestedPage + 1;

                } else {
                    // The old list is cleared and swapped for the reply's list, and a new adapter
                    // on that list is set on the view.
                    routeList.clear();
                    routeList = (ArrayList<Route>) responseMap.get("object");
                    routeListAdapter = new RouteListAdapter(mContext, routeList);
                    pListView.setAdapter(routeListAdapter);
                    myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
                    page = requestedPage + 1;
                }

            }
        };


        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // page is left unchanged on failure, so the next pull-up asks for the same page
                // again.
                Log.e("existingRouteActivity", volleyError.toString());
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }
        };
        restCallManager.restCall(mContext,
                Constants.REST_CALL_GET_METHOD,
                paramMap,
                getString(R.string.base_url) + getString(R.string.get_routelist_route),
                responseListener,
                errorListener);

    }

    public void cancelRouteCollection() {
    }

    public void routeCollection() {
    }

    public void cancelRouteLike() {
    }

    public void routeLike() {
    }

    /**
     * Waits two seconds on a background thread and then calls getRouteList. The routes themselves
     * arrive later through that request's reply, not through the task's result, which is a new
     * empty list.
     */
    private class MyTask extends AsyncTask<Void, Void, List<Route>> {

        @Override
        protected List<Route> doInBackground(Void... params) {
            try {
                Thread.sleep(1000*2);
            } catch (InterruptedException e) {
                // An interrupted wait is printed and the request is still sent.
                e.printStackTrace();
            }
            List<Route> mArrayList = new ArrayList<Route>();
            getRouteList(currentScenicName);
            return mArrayList;

        }

        @Override
        protected void onPostExecute(List<Route> result) {
            // Call onRefreshComplete when the list has been refreshed.
            pListView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // One Enter press sends a down and an up event: only the down event searches.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        // Only the Enter key's down event reaches here; the keyboard is hidden before the text is
        // checked.
        if (keyCode == KeyEvent.KEYCODE_ENTER ) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

            }
            // only search for a scenic area name known in the current city
            String searchScenic = null;
            // The whole text must equal a name exactly; for example, with the names "A" and "B",
            // typing "A" matches, while "A " with a trailing space does not and shows the toast.
            if(!currentCityScenicNameList.isEmpty()){
                for(String str:currentCityScenicNameList){
                    if(str.equals(mSearchEditText.getText().toString())){

                        searchScenic = str;
                        break;
                    }
                }
            }


            if (searchScenic != null) {
                currentScenicName = searchScenic;
                // Page 0 makes the filtered results replace the current list.
                page = 0;
                getRouteList(searchScenic);

            } else {
                // Unmatched text leaves the current filter and list untouched.
                Toast.makeText(this, "没有所搜索的景区数据...", Toast.LENGTH_LONG).show();
            }
            // Enter is consumed here, while other keys return false so that the text box handles
            // them as usual.
            return true;
        }
        return false;
    }

    /**
     * Shows the shared progress dialog as a cancelable spinner with the given message.
     */
    public void showDialog(String message) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Called on every route reply; dismissing a dialog that is not showing has no visible effect.
     */
    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
