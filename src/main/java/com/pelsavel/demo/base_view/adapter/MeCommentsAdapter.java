/*
 * Lists one user's scenic comments, with each getView inflating a fresh me_comment_activity_item
 * row. The row shows the spot, scenic and city names, the content cut to 24 characters, the day
 * and month from a seconds timestamp, and the first image. Its delete control is made visible only
 * when selectedUser is the signed-in user; confirming the dialog calls deleteComment, which
 * captures the index and sends the delete request, and then the row is removed locally. A request
 * error reinserts the comment at its old index, clamped to the list size. The adapter works on the
 * caller's own list, so both changes reach it.
 */
package com.pelsavel.demo.base_view.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelsavel.demo.Application;
import com.pelsavel.demo.Constants;
import com.pelsavel.demo.R;
import com.pelsavel.demo.base_structure.ScenicComment;
import com.pelsavel.demo.base_structure.UserInfo;
import com.pelsavel.demo.rest_call.RestCallManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeCommentsAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list reference, so removals and reinsertions
     * change that list.
     */
    private List<ScenicComment> commentslist = new ArrayList<>();
    public Context meContext;
    /**
     * Whose comments are shown: its id decides whether the delete control is visible and is sent
     * as user_id.
     */
    UserInfo selectedUser;
    /**
     * These view fields are overwritten by every getView, so they point at the most recently bound
     * row only; nothing below reads them after getView returns.
     */
    RelativeLayout rl_deleteComment;
    TextView tv_comment_list_date_day,tv_comment_list_date_month,tv_comment_list_scenic_spot,tv_comment_list_city_name,tv_comment_list_scenic_name,tv_comment_list_description;
    ImageView iv_comment_list_thumbnail;
    ProgressBar pb_comment_list;
    private DisplayImageOptions options;

    public MeCommentsAdapter(Context context, List<ScenicComment> comments, UserInfo user) {
        this.meContext = context;
        this.commentslist = comments;
        this.selectedUser=user;
        initImageLoadOption();
    }

    @Override
    public int getCount() {
        return commentslist.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for an out-of-range position.
        return commentslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position,View convertView,ViewGroup parent){
        Log.e("xxxxx++++++++++++++", "onClick: mycomments getview item ");
        // convertView is ignored and a new row is inflated on every call, so no state carries over
        // from a recycled row; the delete control starts at the layout's own visibility each time.
        convertView= LayoutInflater.from(meContext).inflate(R.layout.me_comment_activity_item,parent,false);
        Log.e("xxxxx++++++++++++++", "convertView==null");
        tv_comment_list_date_day = (TextView)convertView.findViewById(R.id.tv_comment_list_date_day);
        tv_comment_list_date_month = (TextView) convertView.findViewById(R.id.tv_comment_list_date_month);
        tv_comment_list_scenic_spot = (TextView) convertView.findViewById(R.id.tv_comment_list_scenic_spot);
        tv_comment_list_city_name = (TextView) convertView.findViewById(R.id.tv_comment_list_city_name);
        tv_comment_list_scenic_name = (TextView) convertView.findViewById(R.id.tv_comment_list_scenic_name);
        tv_comment_list_description = (TextView) convertView.findViewById(R.id.tv_comment_list_description);
        iv_comment_list_thumbnail = (ImageView) convertView.findViewById(R.id.iv_comment_list_thumbnail);
        pb_comment_list = (ProgressBar)convertView.findViewById(R.id.pb_comment_list);
        rl_deleteComment= (RelativeLayout)convertView.findViewById(R.id.rl_delete_comment) ;


        Log.e("###############","position"+position);
        final ScenicComment myComment = (ScenicComment) getItem(position);
        Log.e("###############", "onClick: get comment id"+myComment.getId());
        tv_comment_list_scenic_spot.setText(myComment.getScenicSpotName());
        Log.e("###############", "spotname" + myComment.getScenicSpotName());
        tv_comment_list_scenic_name.setText(myComment.getScenicName());
        Log.e("###############", "scenicname" + myComment.getScenicName());
        tv_comment_list_city_name.setText(myComment.getCityName());
        // The outer check covers the case with no signed-in user, and the inner one needs
        // selectedUser to be non-null. The control is only ever made visible here, never hidden.
        if(Application.currentUserInfo!=null)
            if (selectedUser.getId() == Application.currentUserInfo.getId())
                rl_deleteComment.setVisibility(View.VISIBLE);
        // Attached on every row, but reachable only when the control above is visible.
        rl_deleteComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dailog = new AlertDialog.Builder(meContext);
                dailog.setMessage("确认删除点评");
                dailog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed locally at once; a failed request puts it back.
                        deleteComment(myComment);
                        // Follows deleteComment so that its indexOf finds the comment before
                        // removal; in the reverse order, indexOf would return -1.
                        commentslist.remove(position);
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                dailog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                dailog.show();
            }
        });
        // getContent must be non-null. Content longer than 24 characters shows only characters 0
        // to 23, so a 30-character comment loses its last 6.
        if(myComment.getContent().length()>24)
            tv_comment_list_description.setText(myComment.getContent().substring(0, 24));
        else
            tv_comment_list_description.setText(myComment.getContent());

        // getDate must be non-null: String.valueOf of a null Integer gives the text "null", which
        // parseLong rejects.
        Integer timestamp = myComment.getDate();

        // The date is in seconds. Parsing to long before multiplying by 1000 keeps the
        // milliseconds from int overflow: 3,000,000 seconds becomes 3,000,000,000 ms, already past
        // the int maximum of 2,147,483,647.
        Long timestampLong = Long.parseLong(String.valueOf(timestamp))*1000;
        // Day and month use the device's default time zone and locale, so the same timestamp can
        // show a different day on another device.
        String date_day = new SimpleDateFormat("dd").format(new Date(timestampLong));
        tv_comment_list_date_day.setText(date_day);
        Log.e("get dateeeeeeeeeeeeee", "myCommentAdapter: actual day"+date_day+"unix value"+timestampLong);

        // MM gives a two-digit month followed by 月, for example 03月.
        String date_month = new SimpleDateFormat("MM月").format(new Date(timestampLong));
        tv_comment_list_date_month.setText(date_month);
        Log.e("get dateeeeeeeeeeeeee", "myCommentAdapter: actual month"+date_month+"unix value"+timestampLong);

        List<String> imageURLList = myComment.getImageURLList();
        // Only the first image is shown; with no images the thumbnail keeps the layout's default
        // and the progress bar is left untouched.
        if (imageURLList != null && !imageURLList.isEmpty()) {
            imageLoader(imageURLList.get(0), iv_comment_list_thumbnail, pb_comment_list);
        }
        return convertView;



    }

    /**
     * Snapshots the comment's index before the caller removes it, then sends the delete request.
     * user_id comes from selectedUser, not from the signed-in user.
     */
    public void deleteComment(final ScenicComment comment){
        Log.e("delte route function","b4deleteeeeeeeeeeeeeeeee");
        final int index = commentslist.indexOf(comment);
        RestCallManager restCallManager = new RestCallManager();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", String.valueOf(selectedUser.getId()));
        paramMap.put("comment_id", String.valueOf(comment.getId()));
        paramMap.put("type", "1");
        paramMap.put("user_token", "");

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Nothing to do on success, because the row was already removed.
                Log.e("--------","onResponse DONOTHINGGGGGGG");
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("myCommentsAdapter", error.toString());
                // The clamp keeps the insert valid if the list shrank in the meantime: index 5
                // with 3 comments left inserts at 3, the end.
                commentslist.add(Math.min(index, commentslist.size()), comment);
                notifyDataSetChanged();
            }
        };

        // The URL joins the base_url and delete_comment_route string resources.
        restCallManager.restCall(meContext, Constants.REST_CALL_GET_METHOD, paramMap, meContext.getString(R.string.base_url) + meContext.getString(R.string.delete_comment_route),
                responseListener, errorListener);
    }


    /**
     * Appends without notifyDataSetChanged; the caller must call it to redraw.
     */
    public void addItem(List<ScenicComment> newCommentsList) {
        for (ScenicComment r : newCommentsList) {
            this.commentslist.add(r);
        }
    }

    private void initImageLoadOption() {
        // Built once in the constructor and shared by every imageLoader call.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.scenic_image_ic_empty) // resource or drawable, if the url is empty or blank
                .showImageOnFail(R.drawable.scenic_image_ic_error)      // resource or drawable, if the url is error of can't be decoded
                .resetViewBeforeLoading(true) // reset view before loading or not
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)    // make image quite good but not consume too much memory
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)) // add fade animation
                .build();
    }


    /**
     * Shows pb during loading and hides it on completion or failure; failures are only logged,
     * with no message to the user.
     */
    public void imageLoader(String imageUrl, ImageView iv, final ProgressBar pb) {

        ImageLoader.getInstance()
                .displayImage(imageUrl, iv, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pb.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // message stays null for a failure type that matches no case below.
                        String message = null;
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = "Input/Output error";
                                break;
                            case DECODING_ERROR:
                                message = "Image can't be decoded";
                                break;
                            case NETWORK_DENIED:
                                message = "Downloads are denied";
                                break;
                            case OUT_OF_MEMORY:
                                message = "Out Of Memory error";
                                break;
                            case UNKNOWN:
                                message = "Unknown error";
                                break;
                        }
                        Log.e("Image Loading Error", "onLoadingFailed: " + message);
                        pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pb.setVisibility(View.GONE);
                    }
                });
    }

}
