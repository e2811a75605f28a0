/*
 * Shows a user's routes in a pull-to-refresh list and pages them in from the server. onCreate
 * reads the user from the intent and calls getRouteList. Its response listener either replaces the
 * list and adapter (when page is 0) or appends to the adapter, and then advances page. Pulling
 * down sets page to 0 and pulling up keeps it, so the same getRouteList call serves both
 * directions. Each pull runs MyTask, which waits two seconds, calls getRouteList and then ends the
 * refresh animation; tapping a row opens ExistingRouteActivity with that Route.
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
import com.pelsavel.demo.Constants;
import com.pelsavel.demo.R;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.base_structure.UserInfo;
import com.pelsavel.demo.base_view.adapter.MeRouteListAdapter;
import com.pelsavel.demo.design_route.ExistingRouteActivity;
import com.pelsavel.demo.rest_call.ResponseHandler;
import com.pelsavel.demo.rest_call.RestCallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeRouteActivity extends Activity implements TextWatcher {

    /**
     * Created, and replaced, only inside getRouteList's page-0 response; until the first response
     * arrives it is null.
     */
    MeRouteListAdapter meRouteListAdapter;
    private PullToRefreshListView pListView;
    //存放从服务器获得的线路数据
    private List<Route> routeList = new ArrayList<Route>();

    private Context mContext;

    //弹出框
    private ProgressDialog progressDialog;

    private InputMethodManager mInputMethodManager;

    /**
     * Next page number to request; it starts at 0, is incremented after each response that reaches
     * the listener, and is reset to 0 by a pull-down. For example, the first load sends page 0 and
     * leaves 1; a pull-up then sends 1 and leaves 2; a pull-down sends 0 again and rebuilds the
     * list.
     */
    private int page;

    /**
     * Sent to myHandler after each response; handleMessage does not check the message code, so any
     * message refreshes the adapter.
     */
    private static final int REFRESH_LISTVIEW = 0;

    private Handler  myHandler;

    private String currentScenicName = null;

    /**
     * The user whose routes are listed, taken from the "selectedUser" extra; getRouteList reads
     * its id, so the extra must be present.
     */
    private UserInfo selectedUser;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_route_activity);

        findViewById(R.id.iv_list_my_route_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mContext = this;
        progressDialog = new ProgressDialog(this);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Every message posted here calls notifyDataSetChanged on whatever adapter the field holds
        // at that moment, on the looper of the thread that ran onCreate, the main thread.
        myHandler =new Handler(){
            @Override
            public void handleMessage(Message msg){
                meRouteListAdapter.notifyDataSetChanged();
            }
        };

        selectedUser = (UserInfo) getIntent().getSerializableExtra("selectedUser");

        // Issues the first request with page at its default of 0, so the response takes the branch
        // that builds a fresh adapter and sets it on the list.
        getRouteList();

        Log.e("position id-------=-=-=","I'm here");

        pListView = (PullToRefreshListView) findViewById(R.id.lv_my_route_list);
        // BOTH enables pull-down, which reloads from page 0, and pull-up, which loads the next
        // page.
        pListView.setMode(PullToRefreshBase.Mode.BOTH);
        //绑定视图与适配器
        pListView.setAdapter(meRouteListAdapter);

        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.e("position id+++++++", "" + position);

                // The Route is handed on under the "selectedRoute" extra, which putSerializable
                // allows only because Route is Serializable.
                Route r = meRouteListAdapter.getItemUsePosition(position);

                Intent intent = new Intent(mContext, ExistingRouteActivity.class);
                Bundle argument = new Bundle();
                argument.putSerializable("selectedRoute", r);
                intent.putExtras(argument);
                startActivity(intent);
            }
        });

        pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("++++++++++++--=====", "refresh 一次");
                // Current date and time, abbreviated, shown as the last-updated text of the
                // refresh header.
                String label = DateUtils.formatDateTime(mContext,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
                );

                // Update the LastUpdatedLabel
                pListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                pListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");// 刚下拉时，显示的提示
                pListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);

                // Resetting page before the task runs makes the response take the replace branch
                // rather than the append branch.
                page = 0;

                MyTask myTask = new MyTask();
                myTask.execute();
            }

            //上拉加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("++++++++++++--=====", "pull 上拉 一次");
                String label = DateUtils.formatDateTime(mContext,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
                );

                // Update the LastUpdatedLabel
                pListView.getLoadingLayoutProxy().setRefreshingLabel("玩命加载中...");
                pListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                pListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);

                // page is left as the previous response set it, so this requests the page after
                // the last one loaded.
                MyTask myTask = new MyTask();
                myTask.execute();

            }
        });

    }

    /**
     * Builds a GET request for selectedUser's routes at the current page and hands it to
     * RestCallManager; the list changes only in responseListener. The request reads page when it
     * is built, while the listener reads page again when the response arrives.
     */
    public void getRouteList(){
        RestCallManager restCallManager = new RestCallManager();

        Map<String,String> paramMap = new HashMap<>();

        paramMap.put("user_id",String.valueOf(selectedUser.getId()));
        paramMap.put("page",String.valueOf(page));
        paramMap.put("access_token","");

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("--------","huidiaole fuck scenicRoute");

                ResponseHandler handler = new ResponseHandler(Constants.ROUTE_CLASS);
                // The "object" entry of the parsed map is cast to a list of Route, matching the
                // ROUTE_CLASS the handler was built with.
                Map<String,Object> responseMap = handler.handlerGson(s);

                //不是第一页时，追加到现有列表
                if(page != 0){
                    // The adapter holds routeList itself, so appending through it is enough.
                    meRouteListAdapter.addItem((ArrayList<Route>) responseMap.get("object"));
                    //更新适配器
                    myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
                    //页数加一
                    page++;
                }else{
                    // The old list object is emptied and the parsed list becomes routeList; the
                    // new adapter is built on it, so later pages extend this same list.
                    routeList.clear();
                    routeList = (ArrayList<Route>) responseMap.get("object");
                    meRouteListAdapter = new MeRouteListAdapter(mContext,routeList);
                    //更新适配器
                    pListView.setAdapter(meRouteListAdapter);
                    myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
                    //页数加一
                    page++;
                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are only logged; page is not changed, so the next pull-up asks for the
                // same page again.
                Log.e("existingRouteActivity",volleyError.toString());
            }
        };
        //发送请求
        restCallManager.restCall(mContext,
                Constants.REST_CALL_GET_METHOD,
                paramMap,
                getString(R.string.base_url) + getString(R.string.get_route_my_route),
                responseListener,
                errorListener
        );
    }

    public void cancelRouteCollection() {
    }

    public void routeCollection() {
    }

    public void cancelRouteLike() {
    }

    public void routeLike() {
    }


    //主要完成从服务器获得新的数据
    private class MyTask extends AsyncTask<Void, Void, List<Route>> {
        @Override
        protected List<Route> doInBackground(Void... vps) {

            // Waits two seconds on the worker thread, then calls getRouteList to build and send
            // the request; the empty list returned carries no data.
            try {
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
            // Closes the pull indicator once doInBackground returns, whatever the outcome of the
            // request.
            pListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    //在onTextChanged函数后面执行
    @Override
    public void afterTextChanged(Editable s) {
    }


    //显示带提示信息的进度框
    public void showDialog(String msg) {

        // Spinner style, cancelable by the user, with msg as its text.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissDialog() {
        // The null check covers a call made before onCreate has created the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


}
