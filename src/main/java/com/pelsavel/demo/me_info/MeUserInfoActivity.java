/*
 * Shows another user's profile and lets the viewer follow or unfollow them. onCreate reads the
 * target from the "selectedUser" extra and requests its full info; the response replaces
 * currentUserfan, and fillPage binds the views and only then attaches click listeners. onClick
 * opens the route, comment, fans and follow screens with currentUserfan, or sends a follow or
 * unfollow request and flips the stored flag and button when it is answered. The activity's own
 * onResponse toasts the content of a parsed comment reply, and onErrorResponse logs errors.
 */
package com.pelsavel.demo.me_info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.base_structure.UserComment;
import com.pelsavel.demo.base_structure.UserInfo;
import com.pelsavel.demo.rest_call.ResponseHandler;
import com.pelsavel.demo.rest_call.RestCallManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements Volley's listener interfaces itself, so an instance can be passed as either callback
 * of a request; its onResponse parses the payload as a comment.
 */
public class MeUserInfoActivity extends Activity implements  View.OnClickListener, Response.Listener<String>, Response.ErrorListener {
    private Context userContext;
    //存放从服务器获得的个人信息数据
    private TextView tv_User_Name;
    private ImageView lv_User_Sex;
    private ImageView iv_User_Head;
    private TextView tv_User_Level;
    private TextView tv_User_Introduction;

    private ImageView iv_set_follow;

    private TextView tv_fans_number;
    private TextView tv_follow_number;

    private RelativeLayout view_user;
    private RelativeLayout rl_user_line;
    private RelativeLayout rl_user_comment;
    private RelativeLayout rl_user_fans_block;
    private RelativeLayout rl_user_follow_block;
    private RelativeLayout rl_set_follow;

    private ScenicSpot ss;

    /**
     * Display settings for avatar loading, built in initImageLoadOption; imageLoader passes them
     * to ImageLoader, so they must be built before an avatar is loaded.
     */
    private DisplayImageOptions options;

    public RestCallManager restCallManager =new RestCallManager();
    public UserComment testComment =new UserComment();
    /**
     * Holds the profile being shown; it starts as an empty UserInfo and is replaced by the parsed
     * server object, which the click handlers then pass on or read.
     */
    public UserInfo currentUserfan =new UserInfo();

    Map<String, String> testMap= new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.me_userinfo_activiy);
        userContext = this;


        // The extra is required: its id is read at once to log it and to build the request.
        UserInfo receiveUser = (UserInfo)getIntent().getSerializableExtra("selectedUser");
        Log.e("MeUserInfoActivity", String.valueOf(receiveUser.getId()));

        // fillPage, and with it the avatar load, is reached only through this request's response
        // callback.
        getUserInfobyID(receiveUser.getId());

        initImageLoadOption();

    }

    /**
     * Sends a GET for the profile of UserId; user_id is added only when
     * Application.currentUserInfo is set, so a request without a login carries just target_id and
     * the token.
     */
    public void getUserInfobyID(int UserId)
    {
        RestCallManager restCallManager =new RestCallManager();

        Map<String,String> paramMap =new HashMap<>();

        if(Application.currentUserInfo!=null)
        {
            paramMap.put("user_id",String.valueOf(Application.currentUserInfo.getId()));
        }

        paramMap.put("target_id",String.valueOf(UserId));
        paramMap.put("access_token","");

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseHandler handler = new ResponseHandler(Constants.USER_INFO_CLASS);

                Map<String,Object> responseMap = handler.handlerGson(s);

                // The parsed object replaces the user from the intent, so later clicks forward the
                // server's copy.
                currentUserfan= (UserInfo)responseMap.get("object");

                fillPage(currentUserfan);

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure only a log line is written; fillPage never runs, so the views keep
                // their layout defaults and no click listeners are attached.
                Log.e("currentUserInfo", volleyError.toString());
            }
        };
        //发送请求
        restCallManager.restCall(this,
                Constants.REST_CALL_GET_METHOD,
                paramMap,
                getString(R.string.base_url) + getString(R.string.get_userinfo_route),
                responseListener,
                errorListener
        );
    }

    /**
     * Looks up each view and fills it from userinfo; the fans and follow counts are read from
     * currentUserfan instead, which is the same object when called from the response listener.
     */
    public void fillPage(UserInfo userinfo)
    {
        Log.e("MeUserInfoActivity", "EEEEEEEEEEEEEEEEEEE");

        tv_User_Name = (TextView) findViewById(R.id.tv_user_name);
        tv_User_Name.setText(userinfo.getName());

        lv_User_Sex = (ImageView)findViewById(R.id.iv_user_sex);
        iv_User_Head = (ImageView)findViewById(R.id.iv_user_head);
        iv_set_follow =(ImageView)findViewById(R.id.iv_set_follow);

        // Gender 1 selects the male icon and 2 the female icon, for both the sex marker and the
        // head placeholder; any other value leaves the layout's images.
        if(userinfo.getGender() ==1)
        {
            lv_User_Sex.setImageResource(R.drawable.ic_sex_male);
            iv_User_Head.setImageResource(R.drawable.ic_sex_male);
        }

        if(userinfo.getGender() ==2)
        {
            lv_User_Sex.setImageResource(R.drawable.ic_sex_female);
            iv_User_Head.setImageResource(R.drawable.ic_sex_female);
        }

        // isFollowed 0 shows the follow button and 1 the unfollow button; the click handler uses
        // the same two values.
        if(userinfo.getIsFollowed() ==0)
        {
            iv_set_follow.setImageResource(R.drawable.follow_button);
        }

        if(userinfo.getIsFollowed() ==1)
        {
            iv_set_follow.setImageResource(R.drawable.unfollow_button);
        }

        // A non-empty avatar URL replaces the gender placeholder in the head view once the image
        // loads; null and empty URLs keep the placeholder.
        if (userinfo.getAvatarURL() != null && !userinfo.getAvatarURL().isEmpty()) {
            imageLoader(userinfo.getAvatarURL(), iv_User_Head);
        }

        tv_User_Level =(TextView)findViewById(R.id.tv_user_level);
        // Level is shown with an "Lv" prefix, so level 3 becomes "Lv3".
        tv_User_Level.setText("Lv"+userinfo.getLevel());

        tv_User_Introduction =(TextView)findViewById(R.id.tv_user_msg);
        tv_User_Introduction.setText(userinfo.getIntroduction());

        // Click listeners are attached only here, so the blocks do nothing until the profile
        // response has arrived.
        rl_user_line = (RelativeLayout) findViewById(R.id.rl_user_line);
        rl_user_line.setOnClickListener(this);

        rl_user_comment= (RelativeLayout) findViewById(R.id.rl_user_comment);
        rl_user_comment.setOnClickListener(this);

        rl_user_fans_block = (RelativeLayout)findViewById(R.id.rl_user_fans_block);
        rl_user_fans_block.setOnClickListener(this);

        tv_fans_number =(TextView)findViewById(R.id.tv_fans_number);

        tv_fans_number.setText(String.valueOf(currentUserfan.getFansCount()));

        rl_user_follow_block = (RelativeLayout)findViewById(R.id.rl_user_follow_block);
        rl_user_follow_block.setOnClickListener(this);

        tv_follow_number =(TextView)findViewById(R.id.tv_follow_number);

        tv_follow_number.setText(String.valueOf(currentUserfan.getFollowCount()));

        rl_set_follow =(RelativeLayout)findViewById(R.id.rl_set_follow);
        rl_set_follow.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        // Each navigation case sends currentUserfan under "selectedUser", the key that
        // MeRouteActivity reads.
        switch (v.getId()) {

            case R.id.rl_user_follow_block:
                Intent intent4 = new Intent(userContext, MeFollowActivity.class);
                Bundle argument4 = new Bundle();
                argument4.putSerializable("selectedUser", currentUserfan);
                intent4.putExtras(argument4);
                startActivity(intent4);
                break;
            case R.id.rl_user_fans_block:
                Intent intent3 = new Intent(userContext, MeFansActivity.class);
                Bundle argument3 = new Bundle();
                argument3.putSerializable("selectedUser", currentUserfan);
                intent3.putExtras(argument3);
                startActivity(intent3);
                break;

            case R.id.rl_set_follow:

                // With no logged-in user, the login screen is started for result with request code
                // 0 instead of sending a request.
                if (Application.currentUserInfo == null) {
                    Intent intent5 = new Intent(userContext, SettingsLoginActivity.class);
                    startActivityForResult(intent5, 0);
                }
                else
                {
                    // On one's own profile the click only sets the icon to the follow button; no
                    // request is made.
                    if (currentUserfan.getId() == Application.currentUserInfo.getId()) {
                        iv_set_follow.setImageResource(R.drawable.follow_button);
                        break;
                    } else {
                        // The branch is chosen by the stored flag, which changes only inside the
                        // response listeners. For example, with flag 0 a click calls
                        // follow_someone_route, the reply sets the flag to 1 and shows the
                        // unfollow icon, and the next click calls cancel_follow_route.
                        if(currentUserfan.getIsFollowed() ==0)
                        {
                            RestCallManager restCallManager = new RestCallManager();

                            Map<String, String> paramMap = new HashMap<>();

                            paramMap.put("user_id", String.valueOf(Application.currentUserInfo.getId()));
                            paramMap.put("target_id", String.valueOf(currentUserfan.getId()));
                            paramMap.put("access_token", "");

                            Response.Listener<String> responseListener = new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    ResponseHandler handler = new ResponseHandler(Constants.USER_INFO_CLASS);
                                    // The parsed reply is not inspected; any response delivered
                                    // here is treated as a successful follow.
                                    handler.handlerGson(s);
                                    currentUserfan.setIsFollowed(1);
                                    iv_set_follow.setImageResource(R.drawable.unfollow_button);}
                            };
                            Response.ErrorListener errorListener = new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Log.e("currentUserInfo", volleyError.toString());
                                }
                            };
                            //发送请求
                            restCallManager.restCall(this,
                                    Constants.REST_CALL_GET_METHOD,
                                    paramMap,
                                    getString(R.string.base_url) + getString(R.string.follow_someone_route),
                                    responseListener,
                                    errorListener
                            );
                        }

                        if(currentUserfan.getIsFollowed() ==1)
                        {
                            RestCallManager restCallManager = new RestCallManager();

                            Map<String, String> paramMap = new HashMap<>();

                            paramMap.put("user_id", String.valueOf(Application.currentUserInfo.getId()));
                            paramMap.put("target_id", String.valueOf(currentUserfan.getId()));
                            paramMap.put("access_token", "");

                            Response.Listener<String> responseListener = new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    ResponseHandler handler = new ResponseHandler(Constants.USER_INFO_CLASS);
                                    // As with the follow reply, the result is discarded and the
                                    // flag is set back to 0.
                                    handler.handlerGson(s);
                                    currentUserfan.setIsFollowed(0);
                                    iv_set_follow.setImageResource(R.drawable.follow_button);}
                            };
                            Response.ErrorListener errorListener = new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Log.e("currentUserInfo", volleyError.toString());
                                }
                            };
                            //发送请求
                            restCallManager.restCall(this,
                                    Constants.REST_CALL_GET_METHOD,
                                    paramMap,
                                    getString(R.string.base_url) + getString(R.string.cancel_follow_route),
                                    responseListener,
                                    errorListener
                            );
                        }

                    }
                }
                break;

            case R.id.rl_user_line:
                Intent intent1 = new Intent(userContext, MeRouteActivity.class);
                Bundle argument1 = new Bundle();
                argument1.putSerializable("selectedUser", currentUserfan);
                Log.e("line currentUserfan",currentUserfan.getName()+"");
                intent1.putExtras(argument1);
                startActivity(intent1);
                break;

            case R.id.rl_user_comment:
                Intent intent2 = new Intent(userContext, MeCommentActivity.class);
                Bundle argument2 = new Bundle();
                argument2.putSerializable("selectedUser", currentUserfan);
                Log.e("comment currentUserfan:",currentUserfan.getName()+"");
                intent2.putExtras(argument2);
                startActivity(intent2);
                break;

        }
    }


    /**
     * Uses placeholders for empty URIs and for failures and clears the view before each load so a
     * previous image is not left showing. It caches on disk, scales exactly, uses RGB_565 at two
     * bytes per pixel instead of ARGB_8888's four, applies EXIF orientation and fades in over 300
     * ms.
     */
    private void initImageLoadOption(){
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

    /**
     * Loads ImageUrl into iv with the shared options; only failure is acted on, by logging it.
     */
    public void imageLoader(String ImageUrl, ImageView iv) {
        ImageLoader.getInstance().displayImage(
                ImageUrl, iv, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        String message = null;

                        // Maps the failure type to a readable message for the log; a type not
                        // listed here leaves message null, which is logged as "null".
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
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }
                }
        );

    }

    @Override
    public void onResponse(String s) {
        ResponseHandler testHandler = new ResponseHandler(Constants.USER_COMMENT_CLASS);

        // The handler is built for USER_COMMENT_CLASS, so the "object" entry is cast to
        // UserComment and its content is toasted for the long duration.
        UserComment userComment = (UserComment) testHandler.handlerGson(s).get("object");

        Toast.makeText(userContext,userComment.getCommentContent(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Errors for this listener are logged at debug level, unlike the error-level logs
        // elsewhere in the class.
        Log.d("testError", volleyError.toString());
    }


}
