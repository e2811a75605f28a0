/*
 * Lists the fans of the user passed in the "selectedUser" intent extra under a title built from
 * that user's name, pages through them with pull-to-refresh, and opens MeUserInfoActivity for a
 * tapped fan. getFansListInfo requests one page for the target user, adding the logged-in user's
 * id when one is set. Its listener rebuilds MeFansAdapter from the response when page is 0 or
 * appends to it otherwise, then increments page. Pull-down resets page to 0 and pull-up keeps it;
 * both start MyTask, which waits two seconds, repeats the request and ends the refresh animation.
 */
package com.pelsavel.demo.me_info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavel.demo.Application;
import com.pelsavel.demo.Constants;
import com.pelsavel.demo.R;
import com.pelsavel.demo.base_structure.UserInfo;
import com.pelsavel.demo.base_view.adapter.MeFansAdapter;
import com.pelsavel.demo.rest_call.ResponseHandler;
import com.pelsavel.demo.rest_call.RestCallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeFansActivity extends Activity {
    /**
     * The one message code myHandler handles; it triggers notifyDataSetChanged on myFansAdapter.
     */
    private static final int REFRESH_LISTVIEW = 0;
    MeFansAdapter myFansAdapter;
    private Handler myHandler;
    private PullToRefreshListView lv_my_fans_list;
    /**
     * Ends up referring to the list from the latest response, whether that response replaced the
     * adapter's data or extended it.
     */
    List<UserInfo> fansList;// 用于初始化Listview和更新Listviiew的粉丝
    private UserInfo selectedUser;
    private Context meContext;
    /**
     * Starts at 0, so the request from onCreate takes the replace branch; each response then moves
     * it on by one.
     */
    private int page;//粉丝页数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_fans_activity);
        findViewById(R.id.iv_list_fans_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        meContext = MeFansActivity.this;

        //用于更新listview
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler is created on the main thread in onCreate, so handleMessage runs
                // there and the adapter is notified on the UI thread.
                switch (msg.what) {

                    case REFRESH_LISTVIEW:
                        myFansAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        selectedUser = (UserInfo) getIntent().getSerializableExtra("selectedUser");
        TextView tv_list_fans_title = (TextView) findViewById(R.id.tv_list_fans_title);
        // The title is the selected user's name followed by the fans suffix.
        tv_list_fans_title.setText(selectedUser.getName() + "的粉丝");
        lv_my_fans_list = (PullToRefreshListView) findViewById(R.id.lv_my_fans_list);
        lv_my_fans_list.setMode(PullToRefreshBase.Mode.BOTH);
        lv_my_fans_list.setAdapter(myFansAdapter);
        // Created before the first request, so the clear() in the listener's page 0 branch has a
        // list to act on.
        fansList = new ArrayList<>();
        Log.e("MeFansActivity", "fans init " + selectedUser.getName());
        // Issued with page 0, so its response creates the adapter and attaches it to the list
        // view.
        getFansListInfo(selectedUser.getId());
        Log.e("MeFansActivity", fansList.size() + " load fans info successful");
        lv_my_fans_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                UserInfo userFan = myFansAdapter.getInfoUseItemPosition(position);
                Log.e("MeFansActivity", userFan.getName() + "onClick: read current fans info successful");
                Intent intent = new Intent(meContext, MeUserInfoActivity.class);
                Bundle bundle = new Bundle();
                // Reuses the "selectedUser" key that this activity reads in onCreate, so the fan
                // is passed on as the user to show.
                bundle.putSerializable("selectedUser", userFan);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        lv_my_fans_list
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        Log.e("++++++++++++--=====", "refresh 一次");
                        // 为下拉刷新结束后的标题
                        String label = DateUtils.formatDateTime(meContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        // 设置下拉刷新的标签
                        lv_my_fans_list.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                        lv_my_fans_list.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                        lv_my_fans_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel("最后更新时间:" + label);
                        // With page at 0, the next response replaces the list and builds a new
                        // adapter.
                        page = 0;
                        new MyTask().execute();

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        Log.e("++++++++++++--=====", "pull 上拉 一次");
                        // 为上拉加载后的标题栏设置时间
                        String label = DateUtils.formatDateTime(
                                meContext, System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        lv_my_fans_list.getLoadingLayoutProxy().setRefreshingLabel("玩命加载中...");
                        lv_my_fans_list.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                        lv_my_fans_list.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel("最后加载时间:" + label);
                        // Keeps page where the last response left it, e.g. 2 after one extra page,
                        // so the next page is requested and appended.
                        new MyTask().execute();

                    }
                });
    }


    /**
     * Sends page, target_id for the user whose fans are listed, and user_id for the logged-in
     * user. RestCallManager dispatches the request, and the results are applied only in the
     * listener.
     */
    public void getFansListInfo(int userId) {
        // 传入参数，提取对应用户对应页的粉丝，放入fansList中
        RestCallManager restCallManager = new RestCallManager();
        Map<String, String> paramMap = new HashMap<>();
        // Without a logged-in user the user_id parameter is left out entirely rather than sent
        // with no value.
        if (Application.currentUserInfo != null) {
            paramMap.put("user_id", String.valueOf(Application.currentUserInfo.getId()));// 当前已登录用户的id
        }
        paramMap.put("page", String.valueOf(page));// 第page页的粉丝
        paramMap.put("target_id", String.valueOf(userId));//目标用户的Id
        paramMap.put("access_token", "");

        //处理请求返回的json
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseHandler responseHandler = new ResponseHandler(Constants.USER_INFO_CLASS);
                Map<String, Object> mapResult = responseHandler.handlerGson(s);
                // Example: page is 1 after the first load, so a pull-up appends that page's fans
                // and sets page to 2.
                if (page != 0) {//上拉加载更多，数据不清零
                    myFansAdapter.addItem((ArrayList<UserInfo>) mapResult.get("object"));
                    myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
                    page++;
                } else {//刷新
                    fansList.clear();
                    fansList = (List<UserInfo>) mapResult.get("object");
                    Log.e("UserComments+++++-", "huidiao");
                    // The adapter is rebuilt over the new list and attached to the view again.
                    myFansAdapter = new MeFansAdapter(meContext, fansList);
                    lv_my_fans_list.setAdapter(myFansAdapter);
                    myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
                    page++;
                }
                // Runs after both branches, so after an append fansList holds only the newest
                // page, not everything the adapter shows.
                fansList = (List<UserInfo>) mapResult.get("object");
                Log.e("MeFansActivity+++++-", "huidiao");
            }
        };

        //错误反馈
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; neither branch of the listener runs, so the list stays
                // as it was.
                Log.e("UserFansInfo", error.toString());
            }
        };
        restCallManager.restCall(this,
                Constants.REST_CALL_GET_METHOD, paramMap, getString(R.string.base_url) + getString(R.string.get_fans_route), listener,
                errorListener);
    }

    /**
     * Repeats the fans request off the main thread after a pause, then ends the pull-to-refresh
     * state on the UI thread.
     */
    private class MyTask extends AsyncTask<Void, Void, List<UserInfo>> {

        @Override
        protected List<UserInfo> doInBackground(Void... params) {
            try {
                // Waits two seconds (2 * 1000 ms) before the request goes out with the current
                // page.
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // This list is always empty; it only passes control through to onPostExecute.
            List<UserInfo> mArrayList = new ArrayList<>();
            getFansListInfo(selectedUser.getId());
            return mArrayList;
        }

        @Override
        protected void onPostExecute(List<UserInfo> result) {
            // Runs on the UI thread and stops the refresh indicator that the gesture started.
            lv_my_fans_list.onRefreshComplete();
            super.onPostExecute(result);
        }

    }

}
