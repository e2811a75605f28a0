/*
 * Binds a list of scenic-spot comments to recycled rows that show the author, avatar, text, like
 * count, day, nested replies, an image grid and an audio button. State that must outlive view
 * recycling, such as playing status and a half-typed reply, lives in a parallel ItemStatus list,
 * made one per comment in the constructor and handed to the host through getItemsStatus. Most row
 * controls report taps with the row position through one ScenicCommentItemClickListener, and grid
 * images report through UserCommentFlowImageClickListener with the image index too. Tapping the
 * name or avatar fetches that user's profile and opens MeUserInfoActivity.
 */
package com.pelsavel.demo.scenic_info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pelsavel.demo.base_structure.UserComment;
import com.pelsavel.demo.base_structure.UserInfo;
import com.pelsavel.demo.me_info.MeUserInfoActivity;
import com.pelsavel.demo.rest_call.ResponseHandler;
import com.pelsavel.demo.rest_call.RestCallManager;
import com.pelsavel.demo.util.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScenicCommentAdapter extends BaseAdapter {
    private String TAG = "DemoTag";
    private Context context;
    private List<ScenicComment> scenicCommentList;
    /**
     * Indexed by the same position as scenicCommentList, so it must hold at least as many entries
     * as that list has comments; the constructor fills one default entry per comment.
     */
    private List<ItemStatus> itemsStatus;
    private ScenicCommentItemClickListener itemClickHandler;

    public ScenicCommentAdapter(Context context, List<ScenicComment> scenicCommentList) {
        this.context = context;
        // Held by reference, so later changes to the caller's list show up in getCount and
        // getView.
        this.scenicCommentList = scenicCommentList;
        this.itemsStatus = new ArrayList<>();
        for (int i = 0; i < scenicCommentList.size(); i++) {
            this.itemsStatus.add(new ItemStatus());
        }
        // The options built once here serve every grid image made by imageLoader.
        initImageLoadOption();
    }

    @Override
    public int getCount() {
        return scenicCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return scenicCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when comments are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Log.d("ScenicSpot", "Idx: " + position);
        // A new row is inflated and its child views are looked up once into a ViewHolder kept as
        // the row's tag; a recycled row reuses that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.scenic_content_comments, parent, false);
            viewHolder.tv_scenicCommentUserName = (TextView) convertView.findViewById(R.id.tv_scenicCommentUserName);
            viewHolder.tv_scenicCommentContent = (TextView) convertView.findViewById(R.id.tv_scenicCommentContent);
            viewHolder.tv_likeCount = (TextView) convertView.findViewById(R.id.tv_likeCount);
            viewHolder.tv_scenicCommentDatetime = (TextView) convertView.findViewById(R.id.tv_scenicCommentDatetime);
            viewHolder.ll_scenicUserCommentList = (LinearLayout) convertView.findViewById(R.id.ll_userCommentsList);
            viewHolder.fl_imageList = (FlowLayout) convertView.findViewById(R.id.fl_imageList);
            viewHolder.iv_scenicAudioPlayOrPause = (ImageView) convertView.findViewById(R.id.iv_scenicAudioPlayOrPause);
            viewHolder.iv_scenicCommentMore = (ImageView) convertView.findViewById(R.id.iv_scenicCommentMore);
            viewHolder.rl_moreFunction = (RelativeLayout) convertView.findViewById(R.id.rl_moreFunction);
            viewHolder.iv_likeImage = (ImageView) convertView.findViewById(R.id.iv_likeImage);
            viewHolder.iv_addUserCommentImage = (ImageView) convertView.findViewById(R.id.iv_addUserCommentImage);
            viewHolder.ll_scenicUserCommentInput = (LinearLayout) convertView.findViewById(R.id.ll_scenicUserCommentInput);
            viewHolder.et_scenicUserCommentInput = (EditText) convertView.findViewById(R.id.et_scenicUserCommentInput);
            viewHolder.btn_scenicUserCommentInputFinish = (Button) convertView.findViewById(R.id.btn_scenicUserCommentInputFinish);
            viewHolder.iv_scenicCommentUserAvatar=(ImageView)convertView.findViewById(R.id.iv_scenicCommentUserAvatar);
            convertView.setTag(viewHolder);
            // Set only when the row is first inflated, so on a recycled row this keyed tag still
            // holds the position the row was first created for.
            convertView.setTag(R.id.rl_moreFunction, position);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Out-of-range positions or a null list return the row unbound.
        if (scenicCommentList != null && position >= 0 && position < scenicCommentList.size()) {
            // sc is final so that the click listeners below can capture this row's comment.
            final ScenicComment sc = scenicCommentList.get(position);
            viewHolder.tv_scenicCommentUserName.setText(sc.getUserName());
            viewHolder.tv_scenicCommentUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // user_id is sent only when someone is signed in, and target_id is always the
                    // comment author's id.
                    Map<String, String> params = new HashMap<>();
                    if (Application.currentUserInfo != null) {
                        params.put("user_id", Application.currentUserInfo.getId() + "");
                    }
                    params.put("target_id", sc.getUserId() + "");

                    Response.Listener<String> responseListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String responseString) {
                            // ResponseHandler parses the response string for the user-info class
                            // into a map with error and object entries.
                            ResponseHandler responseHandler = new ResponseHandler(Constants.USER_INFO_CLASS);
                            Map<String, Object> response = responseHandler.handlerGson(responseString);
                            // An error value of 0 means success, and the parsed UserInfo is then
                            // passed to MeUserInfoActivity under the selectedUser key; any other
                            // value does nothing.
                            if (Integer.parseInt(response.get("error").toString()) == 0) {
                                Intent intent = new Intent(context, MeUserInfoActivity.class);
                                Bundle argument = new Bundle();
                                argument.putSerializable("selectedUser", (UserInfo) response.get("object"));
                                intent.putExtras(argument);
                                context.startActivity(intent);
                            }
                        }
                    };
                    Response.ErrorListener responseErrorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A failed request is only logged, so the tap has no visible effect.
                            Log.e("FQ", volleyError.toString(), volleyError);
                        }
                    };
                    // A fresh RestCallManager on each tap still sends through the one shared
                    // Volley queue.
                    RestCallManager restCallManager = new RestCallManager();
                    restCallManager.restCall(context, Constants.REST_CALL_GET_METHOD, params, context.getString(R.string.base_url) + context.getString(R.string.get_userinfo_route), responseListener, responseErrorListener);
                }
            });
            // These avatar options differ from the grid options: an empty URL shows the default
            // avatar, and scaling is IN_SAMPLE_POWER_OF_2 where the grid uses EXACTLY.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .showImageOnFail(R.drawable.scenic_image_ic_error)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();
            Tools.initImageLoadOption(options);
            Tools.imageLoader(sc.getAvatarURL(),options,viewHolder.iv_scenicCommentUserAvatar);
            // Same profile lookup as the name tap, for the same author.
            viewHolder.iv_scenicCommentUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<>();
                    if (Application.currentUserInfo != null) {
                        params.put("user_id", Application.currentUserInfo.getId() + "");
                    }
                    params.put("target_id", sc.getUserId() + "");

                    Response.Listener<String> responseListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String responseString) {
                            ResponseHandler responseHandler = new ResponseHandler(Constants.USER_INFO_CLASS);
                            Map<String, Object> response = responseHandler.handlerGson(responseString);
                            if (Integer.parseInt(response.get("error").toString()) == 0) {
                                Intent intent = new Intent(context, MeUserInfoActivity.class);
                                Bundle argument = new Bundle();
                                argument.putSerializable("selectedUser", (UserInfo) response.get("object"));
                                intent.putExtras(argument);
                                context.startActivity(intent);
                            }
                        }
                    };
                    Response.ErrorListener responseErrorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e("FQ", volleyError.toString(), volleyError);
                        }
                    };
                    RestCallManager restCallManager = new RestCallManager();
                    restCallManager.restCall(context, Constants.REST_CALL_GET_METHOD, params, context.getString(R.string.base_url) + context.getString(R.string.get_userinfo_route), responseListener, responseErrorListener);
                }
            });
            viewHolder.tv_scenicCommentContent.setText(sc.getContent());
            // The like count is turned into text first, because setText with a bare int would be
            // read as a resource id.
            viewHolder.tv_likeCount.setText(sc.getLikeCount() + "");
            Integer timestamp = sc.getDate();
            // The stored date is in seconds and Date takes milliseconds. Going through long first
            // keeps the product from passing the int limit, which any value above 2147483 seconds
            // would do.
            Long timestampLong = Long.parseLong(String.valueOf(timestamp)) * 1000;
            // Only month and day are shown, in the device's default time zone.
            String date_day = new SimpleDateFormat("MM月dd日").format(new Date(timestampLong));
            viewHolder.tv_scenicCommentDatetime.setText(date_day);
            List<UserComment> userCommentList = sc.getUserCommentList();
            UserComment uc;
            if (userCommentList != null) {
                // Cleared before refilling so a recycled row does not keep the replies of the
                // comment it showed before.
                viewHolder.ll_scenicUserCommentList.removeAllViews();
                for (int i = 0; i < userCommentList.size(); i++) {
                    uc = userCommentList.get(i);
                    // With a null parent the reply view's own layout_ attributes are not applied,
                    // so addView gives it the container's default params.
                    View v = LayoutInflater.from(context).inflate(R.layout.scenic_content_user_comment, null);
                    ((TextView) v.findViewById(R.id.tv_scenicComment_userCommentUserName)).setText(uc.getUserName());
                    ((TextView) v.findViewById(R.id.tv_scenicComment_userCommentContent)).setText(uc.getCommentContent());
                    viewHolder.ll_scenicUserCommentList.addView(v);
                }
            }
            List<String> imageURLList = sc.getImageURLList();
            // Cleared even when there are no images, so a recycled row never shows another
            // comment's pictures.
            viewHolder.fl_imageList.removeAllViews();
            if(imageURLList!=null) {
                for (int i = 0; i < imageURLList.size(); i++) {
                    View v = imageLoader(imageURLList.get(i));
                    // The image index is stored on the cell so the click code below can report
                    // which picture was tapped, along with the row position.
                    v.setTag(R.id.iv_scenic_flowlayout_image,i);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no image listener set, taps on images do nothing.
                            if(userCommentFlowImageClickListener!=null){
                                userCommentFlowImageClickListener.onClick_flowLayoutImage(v,position,(Integer)v.getTag(R.id.iv_scenic_flowlayout_image));
                            }
                        }
                    });
                    viewHolder.fl_imageList.addView(v);
                }
            }
            Log.e("AudioURLXXXX", "url:" + sc.getAudioURL());
            // An empty audio URL hides the play button, and any other value shows it.
            if (sc.getAudioURL().equals("")) {
                viewHolder.iv_scenicAudioPlayOrPause.setVisibility(View.GONE);
                Log.e("AudioInvisibleXXXXX", "isInvisible");
            } else {
                viewHolder.iv_scenicAudioPlayOrPause.setVisibility(View.VISIBLE);
            }
            // The icon follows the row's ItemStatus, so a change to isPlaying shows once the row
            // is bound again.
            if (itemsStatus.get(position).isPlaying) {
                viewHolder.iv_scenicAudioPlayOrPause.setImageResource(R.drawable.scenic_ic_pause_circle_outline);
            } else {
                viewHolder.iv_scenicAudioPlayOrPause.setImageResource(R.drawable.scenic_ic_play_circle_outline);
            }
            // Each bind collapses the more-functions panel and the reply input, so a recycled row
            // never opens expanded.
            viewHolder.rl_moreFunction.setVisibility(View.GONE);
            viewHolder.ll_scenicUserCommentInput.setVisibility(View.GONE);
            // Restores this row's unsent reply text rather than whatever the recycled EditText
            // last held.
            viewHolder.et_scenicUserCommentInput.setText(itemsStatus.get(position).tmpUserComment);
            // The host receives the tapped view itself, which is how it can tell apart the six
            // controls that share this listener.
            View.OnClickListener clickListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickHandler!=null){
                        // The position is getView's final parameter, so each row's listener
                        // reports the row it was last bound to.
                        itemClickHandler.onClick_scenicCommentItem(v,position);
                    }
                }
            };
            viewHolder.iv_scenicAudioPlayOrPause.setOnClickListener(clickListener);
            viewHolder.iv_scenicCommentMore.setOnClickListener(clickListener);
            viewHolder.iv_likeImage.setOnClickListener(clickListener);
            viewHolder.iv_addUserCommentImage.setOnClickListener(clickListener);
            viewHolder.ll_scenicUserCommentInput.setOnClickListener(clickListener);
            viewHolder.btn_scenicUserCommentInputFinish.setOnClickListener(clickListener);
        }
        return convertView;
    }
    private UserCommentFlowImageClickListener userCommentFlowImageClickListener;
    public void setUserCommentFlowImageClickListener(UserCommentFlowImageClickListener userCommentFlowImageClickListener) {
        this.userCommentFlowImageClickListener = userCommentFlowImageClickListener;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // With every item disabled, the list does not treat rows as clickable or selectable, so
        // only the listeners on a row's own controls react to taps.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Per-row state kept outside the views. New entries start not playing, with the panel hidden
     * and no reply text.
     */
    public class ItemStatus {
        public Boolean isPlaying = false;
        public Boolean isShowMoreFunction = false;
        public String tmpUserComment = "";
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    public class ViewHolder {
        TextView tv_scenicCommentUserName;
        TextView tv_scenicCommentContent;
        TextView tv_likeCount;
        TextView tv_scenicCommentDatetime;
        LinearLayout ll_scenicUserCommentList;
        FlowLayout fl_imageList;
        ImageView iv_scenicAudioPlayOrPause;
        ImageView iv_likeImage;
        ImageView iv_scenicCommentMore;
        RelativeLayout rl_moreFunction;
        ImageView iv_addUserCommentImage;
        LinearLayout ll_scenicUserCommentInput;
        EditText et_scenicUserCommentInput;
        Button btn_scenicUserCommentInputFinish;
        ImageView iv_scenicCommentUserAvatar;
    }

    public interface ScenicCommentItemClickListener {
        public void onClick_scenicCommentItem(View itemView, int itemPos);
    }
    public interface UserCommentFlowImageClickListener {
        public void onClick_flowLayoutImage(View itemView, int itemPos,int imagePos);
    }

    /**
     * Until this is called, taps on the shared row controls are ignored.
     */
    public void setScenicCommentItemClickListener(ScenicCommentItemClickListener itemClickHander) {
        this.itemClickHandler = itemClickHander;
    }

    public List<ItemStatus> getItemsStatus() {
        // Returns the live list itself, so edits by the host are read on the next bind of each
        // row.
        return itemsStatus;
    }

    private DisplayImageOptions options;
    private void initImageLoadOption() {
        // For grid images, an empty URL shows the empty placeholder and a failure shows the error
        // image. Images are cached on disk and fade in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.scenic_image_ic_empty)
                .showImageOnFail(R.drawable.scenic_image_ic_error)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    public View imageLoader(String imageUrl) {
        // Inflated without a parent because the caller adds the cell to the FlowLayout itself.
        View imageLayout = LayoutInflater.from(context).inflate(R.layout.scenic_content_comments_image, null, false);
        assert imageLayout != null;
        // The spinner is final so the loader callbacks below can reach it.
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.iv_scenic_flowlayout_image);
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.pb_iv_scenic_flowlayout_image_loading);

        // Loading is asynchronous: the cell is returned at once, and the listener shows the
        // spinner while loading and hides it on failure or completion.
        ImageLoader.getInstance().displayImage(imageUrl, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                // Failure types not listed here leave message null, which is then logged as the
                // text null.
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
                // Each failure is logged and the spinner hidden, leaving the error image that the
                // options set.
                Log.e("Image Loading Error", "onLoadingFailed: " + message);
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                spinner.setVisibility(View.GONE);
            }
        });
        return imageLayout;
    }
}
