/*
 * Shows the comments written by the user passed in the "selectedUser" intent extra as a
 * pull-to-refresh list, and opens the scenic spot behind a tapped comment. onCreate issues the
 * first request through getCommentsInfo. Its listener builds a fresh MeCommentsAdapter from the
 * returned list when page is 0, or appends to the current adapter otherwise, then increments page.
 * Pulling down resets page to 0 and pulling up leaves it; both start MyTask, which waits two
 * seconds, repeats the request and ends the refresh animation. Tapping a row fetches that
 * comment's spot by id and hands it to ScenicDetailedInfoActivity.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavel.demo.Constants;
import com.pelsavel.demo.R;
import com.pelsavel.demo.base_structure.ScenicComment;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.base_structure.UserInfo;
import com.pelsavel.demo.base_view.adapter.MeCommentsAdapter;
import com.pelsavel.demo.rest_call.ResponseHandler;
import com.pelsavel.demo.rest_call.RestCallManager;
import com.pelsavel.demo.scenic_info.ScenicDetailedInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeCommentActivity extends Activity {
    /**
     * The one message code myHandler handles; receiving it makes the handler call
     * notifyDataSetChanged on the current adapter.
     */
    private static final int REFRESH_LISTVIEW = 0;
    private PullToRefreshListView lv_my_comment_list;
    MeCommentsAdapter meCommentsAdapter;
    private Handler myHandler;
    private UserInfo selectedUser;
    /**
     * Backs the adapter after a reset load, and onItemClick indexes into it, so it has to be the
     * list the current adapter was built with.
     */
    List<ScenicComment> commentList = new ArrayList<>();// 用于初始化Listview和更新Listviiew的评论
    private Context meContext;
    /**
     * Page number sent with each comment request. As an int field it starts at 0, so the first
     * response replaces the list, and each response then moves it on by one.
     */
    private int page;//评论页数
    private ScenicSpot ss;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_comment_activity);
        findViewById(R.id.iv_list_my_comment_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        meContext = MeCommentActivity.this;
        //用于更新listview
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler is created on the main thread in onCreate and is bound to that
                // thread's looper, so notifyDataSetChanged runs on the UI thread whichever thread
                // sends the message.
                switch (msg.what) {

                    case REFRESH_LISTVIEW:
                        meCommentsAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        // The screen depends on this extra: its id drives every comment request, and the same
        // object is handed to the adapter.
        selectedUser = (UserInfo) getIntent().getSerializableExtra("selectedUser");
        // Runs while page is still 0, so its response takes the replace branch and creates and
        // attaches the adapter.
        getCommentsInfo(selectedUser.getId());
        Log.e("xxxxx!!!!!!!!!!!!!!!!", commentList.size() + "onClick: load my_comments info successful");
        lv_my_comment_list = (PullToRefreshListView) findViewById(R.id.lv_my_comment_list);
        // Mode BOTH enables both the pull-down and the pull-up gestures handled by the refresh
        // listener below.
        lv_my_comment_list.setMode(PullToRefreshBase.Mode.BOTH);
        lv_my_comment_list.setAdapter(meCommentsAdapter);
        lv_my_comment_list
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {

                        // Positions count the pull-to-refresh header row, so subtracting one maps
                        // to commentList: the first comment arrives as position 1 and reads index
                        // 0.
                        int commentId = commentList.get(position - 1).getId();
                        getScenicSpot(commentId);

                    }
                });
        lv_my_comment_list
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    // 下拉刷新，重新加载
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        Log.e("++++++++++++--=====", "refresh 一次");
                        // 为下拉刷新结束后的标题
                        String label = DateUtils.formatDateTime(meContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        // 设置下拉刷新的标签
                        lv_my_comment_list.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                        lv_my_comment_list.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                        lv_my_comment_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel("最后更新时间:" + label);
                        // 下拉刷新从第0页重新加载
                        page = 0;
                        // With page back at 0, the next response discards the current list and
                        // rebuilds the adapter instead of appending.
                        new MyTask().execute();

                    }

                    // 上拉加载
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
                        lv_my_comment_list.getLoadingLayoutProxy().setRefreshingLabel("玩命加载中...");
                        lv_my_comment_list.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                        lv_my_comment_list.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel("最后加载时间:" + label);
                        // Leaves page where the last response put it, e.g. 1 after the first load,
                        // so this request fetches the next page and the response appends it.
                        new MyTask().execute();

                    }
                });

    }

    /**
     * Builds a GET request for one page of the user's comments and hands it to RestCallManager.
     * The result takes effect only in the listener, whose branch depends on the value of page when
     * the response is handled.
     */
    public void getCommentsInfo(int userId) {
        // 传入参数，提取对应用户及对应页的评论，放入commentList中
        RestCallManager restCallManager = new RestCallManager();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("userId", String.valueOf(userId));
        paramMap.put("page", String.valueOf(page));
        paramMap.put("access_token", "");
        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // ResponseHandler is given the expected element type and returns a map whose
                // "object" entry holds the parsed comment list.
                ResponseHandler responseHandler = new ResponseHandler(Constants.SCENIC_COMMENT_CLASS);
                Map<String, Object> mapResult = responseHandler.handlerGson(response);
                // Example: after the first load page is 1, so a pull-up requests page 1, the
                // comments are appended to the adapter and page becomes 2.
                if (page != 0) {//上拉加载更多，数据不清零
                    meCommentsAdapter.addItem((ArrayList<ScenicComment>) mapResult.get("object"));
                    myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
                    page++;
                } else {//刷新
                    // The old list is emptied before the field is pointed at the list from this
                    // response.
                    commentList.clear();
                    commentList = (List<ScenicComment>) mapResult.get("object");
                    Log.e("UserComments+++++-", "huidiao");
                    // Building a new adapter over the new list keeps onItemClick's commentList
                    // lookups aligned with the rows on screen.
                    meCommentsAdapter = new MeCommentsAdapter(meContext, commentList,selectedUser);
                    lv_my_comment_list.setAdapter(meCommentsAdapter);
                    myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
                    page++;
                }


            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("userCommentsInfo", error.toString());
            }
        };
        // The request URL joins the base_url and get_my_comment_route string resources.
        restCallManager.restCall(this,
                Constants.REST_CALL_GET_METHOD, paramMap, getString(R.string.base_url) + getString(R.string.get_my_comment_route), listener,
                errorListener);
    }

    /**
     * Looks up the scenic spot a comment belongs to by the comment id, and opens its detail screen
     * once the response arrives.
     */
    private void getScenicSpot(int commentId) {
        // 根据评论id，提取对应景区信息
        RestCallManager restCallManager = new RestCallManager();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("commentId", String.valueOf(commentId));
        paramMap.put("access_token", "");
        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                ResponseHandler responseHandler = new ResponseHandler(Constants.SCENIC_SPOT_CLASS);
                Map<String, Object> mapResult = responseHandler.handlerGson(response);
                ScenicSpot selectedScenic = (ScenicSpot) mapResult.get("object");
                Intent intent = new Intent(meContext, ScenicDetailedInfoActivity.class);
                // The parsed spot is passed under the "ScenicSpotInfo" extra key.
                intent.putExtra("ScenicSpotInfo",selectedScenic);
                startActivity(intent);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error a log line is the only effect, so the tap leads nowhere visible.
                Log.e("MeCommentActivity", error.toString());


            }
        };
        restCallManager.restCall(this,
                Constants.REST_CALL_GET_METHOD, paramMap, getString(R.string.base_url) + getString(R.string.get_my_comment_detail_route), listener, errorListener);
    }

    //执行异步任务
    private class MyTask extends AsyncTask<Void, Void, List<ScenicComment>> {

        /**
         * Runs off the main thread: sleeps two seconds (2 * 1000 ms), then repeats the comment
         * request for the selected user with whatever page the gesture left. The returned list is
         * always empty and only carries the task through to onPostExecute.
         */
        @Override
        protected List<ScenicComment> doInBackground(Void... params) {
            // 延时后重新请求评论
            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            List<ScenicComment> mArrayList = new ArrayList<>();
            getCommentsInfo(selectedUser.getId());
            return mArrayList;
        }

        @Override
        protected void onPostExecute(List<ScenicComment> result) {
            // onPostExecute runs on the UI thread and stops the refresh indicator that the gesture
            // started.
            lv_my_comment_list.onRefreshComplete();
            super.onPostExecute(result);
        }

    }

}
