/*
 * Lists the current user's collected routes in a pull-to-refresh list and opens
 * ExistingRouteActivity for a tapped route. getRouteList sends a GET with the user id and page.
 * Its success listener replaces the adapter for page 0 or appends to it for any other page, then
 * posts to myHandler to refresh the list and increments page. The page field is the shared state:
 * onCreate loads page 0, pull-down resets it to 0, and pull-up reuses whatever the last answer
 * advanced it to. MyTask waits two seconds, calls getRouteList and then ends the refresh animation
 * in onPostExecute.
 */
package com.pelsavel.demo.me_info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavel.demo.Application;
import com.pelsavel.demo.Constants;
import com.pelsavel.demo.R;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.base_view.adapter.MeCollectionRouteAdapter;
import com.pelsavel.demo.design_route.ExistingRouteActivity;
import com.pelsavel.demo.rest_call.ResponseHandler;
import com.pelsavel.demo.rest_call.RestCallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeCollectionRouteActivity extends Activity implements TextWatcher {

    /**
     * The what value sent to myHandler; handleMessage ignores it and refreshes the adapter for any
     * message.
     */
    private static final int REFRESH_LISTVIEW = 0;

    private ProgressDialog progressDialog;
    private Context mContext;

    private String currentScenicName = null;

    /**
     * Backs the adapter built on page 0; each page-0 answer replaces it rather than merging into
     * it.
     */
    private List<Route> routeList = new ArrayList<Route>();

    /**
     * The next page to request. It starts at 0, is reset to 0 by pull-down and goes up by one
     * after each successful answer: after the first load it is 1, so the first pull-up asks for
     * page 1 and leaves it at 2.
     */
    private int page;

    /**
     * Stays null until the first page-0 answer arrives, since only that branch creates it and
     * reattaches it to the list.
     */
    MeCollectionRouteAdapter meCollectionRouteAdapter;

    private InputMethodManager mInputMethodManager;

    private PullToRefreshListView pListView;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.me_collection_route_activity);

        findViewById(R.id.iv_route_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mContext = this;
        progressDialog = new ProgressDialog(this);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Created before getRouteList runs, so the success listener has a handler to post to; it
        // only tells the adapter its data changed.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                meCollectionRouteAdapter.notifyDataSetChanged();
            }

        };


        // Loads page 0, since page still has its default value here.
        getRouteList();


        Log.e("position id-------=-=-=", "I'm here");
        pListView = (PullToRefreshListView) findViewById(R.id.me_collection_route_plistview);
        pListView.setMode(PullToRefreshBase.Mode.BOTH);
        pListView.setAdapter(meCollectionRouteAdapter);
        // The adapter's getItemUsePosition resolves the tapped position to a Route, which is
        // passed to ExistingRouteActivity as selectedRoute.
        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("position id+++++++", "" + position);
                Route route = meCollectionRouteAdapter.getItemUsePosition(position);
                Intent intent = new Intent(mContext, ExistingRouteActivity.class);
                Bundle arguments = new Bundle();
                arguments.putSerializable("selectedRoute", route);
                intent.putExtras(arguments);
                startActivity(intent);
            }
        });

        // Both gestures run the same MyTask: pull-down resets page to 0, so its load replaces the
        // list, and pull-up appends the next page.
        pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("++++++++++++--=====", "refresh 一次");
                //下拉刷新
                String refreshTime = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
                pListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                pListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                pListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                //最后刷新时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + refreshTime);
                page = 0;
                new MyTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("++++++++++++--=====", "pull 上拉 一次");
                //上拉加载
                String loadTime = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
                pListView.getLoadingLayoutProxy().setRefreshingLabel("玩命加载中...");
                pListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                pListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                //最后刷新时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + loadTime);
                new MyTask().execute();
            }

        });


    }


    //获取用户收藏线路的数据
    public void getRouteList() {
        final RestCallManager restCallManager = new RestCallManager();

        final Map<String, String> params = new HashMap<String, String>();
        // user_id is sent only when Application.currentUserInfo is set; otherwise the request goes
        // without it.
        if (Application.currentUserInfo != null) {
            Log.e("--------", "user buwei kong");
            params.put("user_id", String.valueOf(Application.currentUserInfo.getId()));
        }
        // page is read when the request is built, so the request uses the value at call time, not
        // at answer time.
        params.put("page", String.valueOf(page));
        params.put("access_token", "");

        //request success
        Response.Listener<String> sListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("--------", "huidiaole fuck scenicRoute");
                // The answer is parsed with ROUTE_CLASS, and the map's object entry is used as an
                // ArrayList of Route.
                ResponseHandler responseHandler = new ResponseHandler(Constants.ROUTE_CLASS);
                Map<String, Object> resultMap = responseHandler.handlerGson(response);
                // A non-zero page appends the answer to the existing adapter. Page 0 replaces
                // routeList and the adapter, then reattaches the adapter to the list. Both paths
                // refresh through myHandler and advance page.
                if (page != 0) {
                    meCollectionRouteAdapter.addItem((ArrayList<Route>) resultMap.get("object"));
                    myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
                    page++;
                } else {
                    routeList.clear();
                    routeList = (ArrayList<Route>) resultMap.get("object");
                    meCollectionRouteAdapter = new MeCollectionRouteAdapter(mContext, routeList);
                    pListView.setAdapter(meCollectionRouteAdapter);
                    myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
                    page++;
                }
            }
        };

        //request fail
        Response.ErrorListener eListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("existingRouteActivity", error.toString());
            }
        };

        // Sent with the GET method constant to base_url plus get_route_collection_route.
        restCallManager.restCall(mContext, Constants.REST_CALL_GET_METHOD, params, getString(R.string.base_url) + getString(R.string.get_route_collection_route), sListener, eListener);

    }


    //取消点红心
    public void cancelRouteCollection() {

    }

    //路线被红心
    public void routeCollection() {

    }


    //取消点赞
    public void cancelRouteLike() {

    }

    //路线点赞
    public void routeLike() {

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Sets the shared dialog to a cancellable, indeterminate-off spinner and shows msg;
     * dismissDialog closes it.
     */
    public void showDialog(String msg) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }


    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * doInBackground runs off the UI thread. It sleeps two seconds, calls getRouteList and returns
     * an empty list, which onPostExecute does not read.
     */
    private class MyTask extends AsyncTask<Void, Void, List<Route>> {
        @Override
        protected List<Route> doInBackground(Void... params) {
            try {
                // An interrupt only prints the stack trace, and the load still goes ahead.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            List<Route> mArrayList = new ArrayList<Route>();
            getRouteList();
            return mArrayList;
        }

        @Override
        protected void onPostExecute(List<Route> result) {
            // Ends the pull-to-refresh animation on the UI thread once the background step has
            // returned.
            pListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * Set in onCreate before the first request; the success listener posts REFRESH_LISTVIEW to it.
     */
    private Handler myHandler;
}
