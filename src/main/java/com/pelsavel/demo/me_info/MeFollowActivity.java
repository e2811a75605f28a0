/*
 * Shows, page by page from a server, the users followed by the user passed in the "selectedUser"
 * intent extra. onCreate loads page 0 at once; a pull-down resets page to 0 and a pull-up keeps
 * it, and both start MyTask, which waits two seconds and then calls getFollowInfo. The response
 * listener in getFollowInfo replaces the adapter for page 0 or appends to it for later pages, then
 * advances page, so the shared page field decides whether a reply replaces or extends the list.
 * Tapping a row opens MeUserInfoActivity for that user.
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

import com.android.volley.Request;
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

/**
 * MeFollowActivity--显示选中用户所关注用户的列表
 */
public class MeFollowActivity extends Activity {
    //刷新listview的里面的条目到最新的
    private static final int REFRESH_LISTVIEW = 0;
    //上下拉刷新的pagenum
    private int page;
    private Context meContext;
    //用于显示用户的列表
    private PullToRefreshListView lv_my_follow_list;
    private MeFansAdapter myFollowAdapter;
    List<UserInfo> followList;
    //被点击即用户的信息
    private UserInfo selectedUser;
    private Handler myHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.me_follow_activity);
        findViewById(R.id.iv_list_follow_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        meContext = this;
        // Every message notifies the adapter whatever its what value, because REFRESH_LISTVIEW
        // falls through to default.
        myHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case REFRESH_LISTVIEW:
                    default:
                        myFollowAdapter.notifyDataSetChanged();
                }
            }
        };
        // The caller must put a UserInfo under "selectedUser", as the row click below does for the
        // next screen; without it the getName call on the next lines fails.
        selectedUser = (UserInfo) getIntent().getSerializableExtra("selectedUser");
        TextView tv_list_follow_title = (TextView) this.findViewById(R.id.tv_list_follow_title);
        tv_list_follow_title.setText(selectedUser.getName() + "的关注");
        lv_my_follow_list = (PullToRefreshListView) findViewById(R.id.lv_my_follow_list);
        // BOTH enables pull-down and pull-up, which reach the two separate callbacks of the
        // OnRefreshListener2 set below.
        lv_my_follow_list.setMode(PullToRefreshBase.Mode.BOTH);
        //设置adapter
        lv_my_follow_list.setAdapter(myFollowAdapter);

        // followList starts empty so the clear() in the first page-0 reply has a list to act on.
        // page still holds its default 0 here, so the initial load below fetches page 0 and builds
        // the adapter.
        followList = new ArrayList<UserInfo>();
        Log.e("!!!!!!!!!!!!!!!!xxxxx","onClick: follow init"+String.valueOf(selectedUser.getId()));

        //根据用户id获取到此人所关注某人的信息

        getFollowInfo(selectedUser.getId());
        lv_my_follow_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo followedUser = myFollowAdapter.getInfoUseItemPosition(position);
                Log.e("MeFollowActivity",followedUser.getName()+ "onClick: read current fans info successful");
                // The tapped user travels as a Serializable extra under the same "selectedUser"
                // key this activity reads.
                Intent intent = new Intent(meContext,MeUserInfoActivity.class);
                Bundle argument = new Bundle();
                //Intent中数据传递，用于在UserInfoActicity中显示用户的用的信息
                argument.putSerializable("selectedUser",followedUser);
                intent.putExtras(argument);
                startActivity(intent);
            }
        });


        lv_my_follow_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("++++++++++++--=====","refresh 一次");
                // The current time, formatted with date and time abbreviated, becomes the "last
                // updated" label on the pull header.
                String label = DateUtils.formatDateTime(meContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                lv_my_follow_list.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");//释放后直接到刷新 释放后label
                lv_my_follow_list.getLoadingLayoutProxy().setPullLabel("下拉刷新");//下拉刷新
                lv_my_follow_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");//释放后label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);//最后更新时间

                // Both pulls run the same task; which page comes back depends only on the page
                // field, which pull-down resets to 0.
                page = 0;
                new MyTask().execute();
            }
            //加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("++++++++++++--=====","pull 上拉 一次");
                String label = DateUtils.formatDateTime(meContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                lv_my_follow_list.getLoadingLayoutProxy().setRefreshingLabel("玩命加载中...");//释放后直接到刷新 释放后label
                lv_my_follow_list.getLoadingLayoutProxy().setPullLabel("上拉加载更多");//上拉时label
                lv_my_follow_list.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");//释放后label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);//最后加载时间
                // page is left unchanged here, so this asks for whatever page the last successful
                // reply advanced it to.
                new MyTask().execute();
            }
        });
    }


    /*
    * 获取当前用户所关注用户的信息
    * */
    public void getFollowInfo(int userId){
        RestCallManager restCallManager=new RestCallManager();
        //初始化参数Map,参数名分别为user_id,page,target_id,access_token
        Map<String,String> paramMap = new HashMap<String, String>();
        // user_id is sent only when someone is logged in; target_id is always the user whose
        // follows are listed.
        if (null!=Application.currentUserInfo){
            paramMap.put("user_id",String.valueOf(Application.currentUserInfo.getId()));
        }
        // page starts at 0 and goes up by one after each successful response, e.g. the first reply
        // loads page 0 and the next pull-up asks for page 1; a pull-down asks for page 0 again.
        paramMap.put("page",String.valueOf(page));
        paramMap.put("target_id",String.valueOf(userId));
        paramMap.put("access_token","");
        //获取回来的所关注用户的json文件，包含用户的信息
        Response.Listener<String> responseListener=new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply JSON is parsed into a map whose "object" entry is cast to a list of
                // UserInfo.
                ResponseHandler responseHandler=new ResponseHandler(Constants.USER_INFO_CLASS);
                Map<String,Object> responseMap;
                responseMap=responseHandler.handlerGson(response);
                //非首页时追加到现有列表
                if(page!=0){
                    // New rows are appended to the existing adapter, and the handler then tells
                    // the list to redraw.
                    myFollowAdapter.addItem((ArrayList<UserInfo>) responseMap.get("object"));
                    myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
                    page++;
                }
                else {
                    //清空原有的followList内容
                    followList.clear();
                    // The old list, on which the previous adapter was built, is emptied, and
                    // followList then points at the new page, which gets a fresh adapter.
                    followList = (List<UserInfo>) responseMap.get("object");
                    Log.e("UserComments+++++-", "huidiao");
                    //将用户信息显示在页面
                    myFollowAdapter = new MeFansAdapter(meContext,followList);
                    lv_my_follow_list.setAdapter(myFollowAdapter);
                    myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
                    page++;
                }
                // After either branch, followList refers to the list from this reply only.
                followList= (List<UserInfo>) responseMap.get("object");
            }

        };
        // Failures are only logged; page is not advanced, so the next pull-up retries the same
        // page.
        Response.ErrorListener errorListener=new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("UserFollowInfo",error.toString());
            }
        };
        // The request is a POST to the base URL joined with the follow-list route from string
        // resources, and Volley delivers both listeners on the main thread.
        restCallManager.restCall(this,Request.Method.POST,paramMap,getString(R.string.base_url)+getString(R.string.get_followlist_route),responseListener,errorListener);

    }
    //上下拉刷新后延时重新获取数据
    private class MyTask extends AsyncTask<Void, Void, List<UserInfo>> {
        /**
         * MyTask waits off the UI thread and then starts the request; the empty list it returns
         * serves only to let onPostExecute end the refresh.
         */
        @Override
        protected List<UserInfo> doInBackground(Void... params) {
            try {
                // The two-second delay keeps the pull header visible; if the sleep is interrupted,
                // the trace is printed and the request is still sent.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            List<UserInfo> mArrayList = new ArrayList<>();
            getFollowInfo(selectedUser.getId());
            return mArrayList;
        }

        @Override
        protected void onPostExecute(List<UserInfo> result) {
            // This hides the refreshing header once the request has been dispatched; the list
            // itself changes later in onResponse, through myHandler.
            lv_my_follow_list.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

}
