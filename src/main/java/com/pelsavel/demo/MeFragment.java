/*
 * Fragment for the profile tab, built on the shared static Application.currentUserInfo: when it is
 * non-null the logged-in panel is filled with name, gender icon, level, introduction and follow
 * and fan counts, and when it is null the logged-out prompt panel is shown instead. The layout is
 * inflated and the click listeners are wired once in onCreateView. The panel is then refreshed in
 * onResume, which also loads the avatar URL through Universal Image Loader using the options built
 * in onCreate, and again in onActivityResult for request code 0. Taps go to onClick, which opens a
 * detail activity with the user attached, or the login screen for a result when nobody is logged
 * in.
 */
package com.pelsavel.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.base_structure.UserInfo;
import com.pelsavel.demo.me_info.MeCollectionRouteActivity;
import com.pelsavel.demo.me_info.MeCommentActivity;
import com.pelsavel.demo.me_info.MeFansActivity;
import com.pelsavel.demo.me_info.MeFollowActivity;
import com.pelsavel.demo.me_info.MeInfoSetActivity;
import com.pelsavel.demo.me_info.MeRouteActivity;
import com.pelsavel.demo.me_info.SettingsActivity;
import com.pelsavel.demo.me_info.SettingsLoginActivity;
import com.pelsavel.demo.rest_call.RestCallManager;

/**
 * One onClick method serves every clickable view in the layout and tells them apart by view id, so
 * any new clickable view needs both a setOnClickListener call in onCreateView and a matching case
 * in the switch.
 */
public class MeFragment extends Fragment implements  View.OnClickListener{


    public static TextView tv_Setting;

    private RelativeLayout rl_my_line;

    private RelativeLayout rl_my_comment;

    private RelativeLayout rl_my_collect;

    private RelativeLayout rl_setting;

    private ImageView iv_set_my_info;

    // user info set
    private TextView tvMyName;
    private TextView tvMyIntroduction;
    private ImageView lvMyHead;
    private TextView tvMyLevel;
    private ImageView lvMysex;

    private int cnt = 0;



    public RestCallManager restCallManager = new RestCallManager();
    public UserInfo currentUserfun = new UserInfo();
    public UserInfo currentUserfollow = new UserInfo();
    private RelativeLayout rl_my_fans_block;
    private TextView tv_fans_number;
    private RelativeLayout rl_my_follow_block;
    private TextView tv_follow_number;
    private RelativeLayout rl_view_user_unlog;
    private RelativeLayout view_user;
    private ImageView iv_my_head;

    private ScenicSpot ss;
    /**
     * Set in onCreateView and read again by onResume and onActivityResult to look views up. Those
     * methods rely on it being non-null, which the fragment lifecycle gives, since onCreateView
     * always runs before onResume.
     */
    private View rootView;

    /**
     * Built once in onCreate and passed to every displayImage call in imageLoader. It decides the
     * placeholder, error image, caching, decoding and fade-in for the avatar.
     */
    private DisplayImageOptions options;
    @Override
    public void onCreate(Bundle savedInstanceState){
        // onCreate runs before onCreateView and onResume, so building the loader options here
        // guarantees options is ready before onResume first calls imageLoader.
        super.onCreate(savedInstanceState);

        // load image use uil
        initImageLoadOption();

    }


    /**
     * Runs after onCreateView on first display and again each time the user comes back from a
     * started activity, so edits made elsewhere to Application.currentUserInfo show up here. Of
     * the refresh paths in this fragment, only this one puts in default_avatar and then loads the
     * avatar URL.
     */
    @Override
    public void onResume() {

        super.onResume();
        // Login state is read fresh on every resume, so a login or logout done in another screen
        // switches the visible panel here.
        if(Application.currentUserInfo != null){
            Log.e("RRRRRRRRRRRRRRR","EEEEEEEEEEEEEEEEEEE");

            // 登陆之后 界面
            view_user = (RelativeLayout) rootView.findViewById(R.id.view_user);
            view_user.setVisibility(View.VISIBLE);
            rl_view_user_unlog = (RelativeLayout) rootView.findViewById(R.id.rl_view_user_unlog);
            rl_view_user_unlog.setVisibility(View.INVISIBLE);
            rl_my_follow_block = (RelativeLayout) rootView.findViewById(R.id.rl_my_follow_block);
            tv_follow_number = (TextView) rootView.findViewById(R.id.tv_follow_number);

            // String.valueOf turns the count into text before it reaches setText. A bare int would
            // pick the overload that Android reads as a string resource id.
            tv_follow_number.setText(String.valueOf(Application.currentUserInfo.getFollowCount()));
            Log.e("XXXXXXXXXXXXXXXX", "follow count number:"+Application.currentUserInfo.getFollowCount());
            rl_my_fans_block = (RelativeLayout) rootView.findViewById(R.id.rl_my_fans_block);
            tv_fans_number = (TextView) rootView.findViewById(R.id.tv_fans_number);

            tv_fans_number.setText(String.valueOf(Application.currentUserInfo.getFansCount()));
            Log.e("XXXXXXXXXXXXXXX", "fans count number:"+Application.currentUserInfo.getFansCount());
            // user info
            tvMyName =(TextView)rootView.findViewById(R.id.tv_my_name);
            tvMyName.setText(Application.currentUserInfo.getName());
            lvMysex = (ImageView)rootView.findViewById(R.id.iv_my_sex);
            iv_my_head = (ImageView)rootView.findViewById(R.id.iv_my_head);
            // Gender 1 gets the male icon and gender 2 the female icon. Any other value leaves
            // both image views showing whatever they held before, either the layout default or an
            // earlier pass. In both handled cases the head first gets default_avatar, so a later
            // URL load has a placeholder to replace.
            if(Application.currentUserInfo.getGender() == 1){
                lvMysex.setImageResource(R.drawable.ic_sex_male);
                iv_my_head.setImageResource(R.drawable.default_avatar);
            }
            if(Application.currentUserInfo.getGender() == 2){
                lvMysex.setImageResource(R.drawable.ic_sex_female);
                iv_my_head.setImageResource(R.drawable.default_avatar);
            }
            // Both null and empty are skipped. For example an avatar URL of "" never reaches the
            // loader, so the head keeps default_avatar when gender is 1 or 2.
            if(Application.currentUserInfo.getAvatarURL() != null && !Application.currentUserInfo.getAvatarURL().isEmpty()){
                imageLoader(Application.currentUserInfo.getAvatarURL(), iv_my_head);
            }
            tvMyLevel = (TextView)rootView.findViewById(R.id.tv_my_level);
            // The level gets a fixed prefix, so level 3 displays as "Lv3".
            tvMyLevel.setText("Lv"+Application.currentUserInfo.getLevel());
            tvMyIntroduction = (TextView)rootView.findViewById(R.id.tv_my_msg);
            tvMyIntroduction.setText(Application.currentUserInfo.getIntroduction());
            iv_set_my_info = (ImageView)rootView.findViewById(R.id.iv_set_my_info);


        }else {
            // Logged out: the user panel is hidden and the prompt panel is shown. Tapping the
            // prompt opens the login screen through onClick.
            Log.e("RRRRRRRRRRRRRRR","XXXXXXXXXXXXXXXXXXXXX");
            // 登陆之前 界面
            view_user = (RelativeLayout) rootView.findViewById(R.id.view_user);
            view_user.setVisibility(View.INVISIBLE);
            rl_view_user_unlog = (RelativeLayout) rootView.findViewById(R.id.rl_view_user_unlog);
            rl_view_user_unlog.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.main_tab3_fragment, container, false);
        // First fill of the panel when the view is created. Unlike onResume, the head image here
        // gets the gender icon rather than default_avatar, and the avatar URL is not loaded.
        // onResume follows straight after and overwrites these values.
        if(Application.currentUserInfo != null){
            Log.e("RRRRRRRRRRRRRRR","EEEEEEEEEEEEEEEEEEE");
            // user info
            lvMyHead = (ImageView)rootView.findViewById(R.id.iv_my_head);
            tvMyName =(TextView)rootView.findViewById(R.id.tv_my_name);
            tvMyName.setText(Application.currentUserInfo.getName());
            lvMysex = (ImageView)rootView.findViewById(R.id.iv_my_sex);
            iv_my_head = (ImageView)rootView.findViewById(R.id.iv_my_head);
            if(Application.currentUserInfo.getGender() == 1){
                lvMysex.setImageResource(R.drawable.ic_sex_male);
                iv_my_head.setImageResource(R.drawable.ic_sex_male);

            }
            if(Application.currentUserInfo.getGender() == 2){
                lvMysex.setImageResource(R.drawable.ic_sex_female);
                iv_my_head.setImageResource(R.drawable.ic_sex_female);
            }
            tvMyLevel = (TextView)rootView.findViewById(R.id.tv_my_level);
            tvMyLevel.setText("Lv"+Application.currentUserInfo.getLevel());
            tvMyIntroduction = (TextView)rootView.findViewById(R.id.tv_my_msg);
            tvMyIntroduction.setText(Application.currentUserInfo.getIntroduction());
            iv_set_my_info = (ImageView)rootView.findViewById(R.id.iv_set_my_info);

            this.rl_view_user_unlog = (RelativeLayout) rootView.findViewById(R.id.rl_view_user_unlog);
            this.rl_view_user_unlog.setVisibility(View.INVISIBLE);
            view_user = (RelativeLayout) rootView.findViewById(R.id.view_user);
            view_user.setVisibility(View.VISIBLE);
            // 关注的数目
            rl_my_follow_block = (RelativeLayout) rootView.findViewById(R.id.rl_my_follow_block);
            tv_follow_number = (TextView) rootView.findViewById(R.id.tv_follow_number);
            tv_follow_number.setText(String.valueOf(Application.currentUserInfo.getFollowCount()));

            rl_my_fans_block = (RelativeLayout) rootView.findViewById(R.id.rl_my_fans_block);


            // 粉丝的数目
            tv_fans_number = (TextView) rootView.findViewById(R.id.tv_fans_number);
            tv_fans_number.setText(String.valueOf(Application.currentUserInfo.getFansCount()));
        }else {
            Log.e("RRRRRRRRRRRRRRR","XXXXXXXXXXXXXXXXXXXXX");
            // 登陆之前 界面
            view_user = (RelativeLayout) rootView.findViewById(R.id.view_user);
            view_user.setVisibility(View.INVISIBLE);
            this.rl_view_user_unlog = (RelativeLayout) rootView.findViewById(R.id.rl_view_user_unlog);
            this.rl_view_user_unlog.setVisibility(View.VISIBLE);
        }

        // 我的路线点击事件
        rl_my_line = (RelativeLayout) rootView.findViewById(R.id.rl_my_line);
        rl_my_line.setOnClickListener(this);

        // 我的评论点击事件
        rl_my_comment = (RelativeLayout) rootView.findViewById(R.id.rl_my_comment);
        rl_my_comment.setOnClickListener(this);

        // 我的收藏点击事件
        rl_my_collect = (RelativeLayout) rootView.findViewById(R.id.rl_my_collect);
        rl_my_collect.setOnClickListener(this);

        // 设置按钮事件
        rl_setting = (RelativeLayout) rootView.findViewById(R.id.rl_setting);
        rl_setting.setOnClickListener(this);

        // 设置信息的按钮，跳到 MeInfoSetActivity
        iv_set_my_info = (ImageView) rootView.findViewById(R.id.iv_set_my_info);
        iv_set_my_info.setOnClickListener(this);

        // 登陆之前 界面
        RelativeLayout rl_view_user_unlog = (RelativeLayout) rootView.findViewById(R.id.rl_view_user_unlog);
        rl_view_user_unlog.setOnClickListener(this);
        // view_user was assigned in whichever login branch ran above, so it is non-null at this
        // point.
        view_user.setOnClickListener(this);

        // 登陆之后 界面的关注信息
        rl_my_follow_block = (RelativeLayout) rootView.findViewById(R.id.rl_my_follow_block);
        rl_my_follow_block.setOnClickListener(this);

        // 登陆之后 界面的粉丝信息
        rl_my_fans_block = (RelativeLayout) rootView.findViewById(R.id.rl_my_fans_block);
        rl_my_fans_block.setOnClickListener(this);


        // The same rootView is kept in the field, so the later refresh methods reuse this one view
        // tree.
        return rootView;
    }

    /**
     * Only request code 0 returning RESULT_CANCELED triggers a refresh. Request code 0 is used
     * both for MeInfoSetActivity and for every SettingsLoginActivity launch, and leaving with back
     * gives RESULT_CANCELED by default. Any other result is ignored here, although onResume still
     * runs once the fragment is shown again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resData) {
        Log.e("MeFragment","setting xinxi huidiaole fuck ");
        if (requestCode == 0 && resultCode == Activity.RESULT_CANCELED) {

            // Repeats the logged-in fill from onCreateView, with the gender icon in the head and
            // no avatar URL load. If the user is still logged out, nothing changes in this method.
            if(Application.currentUserInfo != null){
                lvMyHead = (ImageView)rootView.findViewById(R.id.iv_my_head);
                Log.e("MeFragment","currentUserInfo "+Application.currentUserInfo.getName());
                view_user = (RelativeLayout) rootView.findViewById(R.id.view_user);
                view_user.setVisibility(View.VISIBLE);
                rl_view_user_unlog = (RelativeLayout) rootView.findViewById(R.id.rl_view_user_unlog);
                rl_view_user_unlog.setVisibility(View.INVISIBLE);
                rl_my_follow_block = (RelativeLayout) rootView.findViewById(R.id.rl_my_follow_block);
                tv_follow_number = (TextView) rootView.findViewById(R.id.tv_follow_number);

                tv_follow_number.setText(String.valueOf(Application.currentUserInfo.getFollowCount()));
                rl_my_fans_block = (RelativeLayout) rootView.findViewById(R.id.rl_my_fans_block);
                tv_fans_number = (TextView) rootView.findViewById(R.id.tv_fans_number);

                tv_fans_number.setText(String.valueOf(Application.currentUserInfo.getFansCount()));
                // user info
                tvMyName =(TextView)rootView.findViewById(R.id.tv_my_name);
                tvMyName.setText(Application.currentUserInfo.getName());
                lvMysex = (ImageView)rootView.findViewById(R.id.iv_my_sex);
                iv_my_head = (ImageView)rootView.findViewById(R.id.iv_my_head);
                if(Application.currentUserInfo.getGender() == 1){
                    lvMysex.setImageResource(R.drawable.ic_sex_male);
                    iv_my_head.setImageResource(R.drawable.ic_sex_male);
                }
                if(Application.currentUserInfo.getGender() == 2){
                    lvMysex.setImageResource(R.drawable.ic_sex_female);
                    iv_my_head.setImageResource(R.drawable.ic_sex_female);
                }
                tvMyLevel = (TextView)rootView.findViewById(R.id.tv_my_level);
                tvMyLevel.setText("Lv"+Application.currentUserInfo.getLevel());
                tvMyIntroduction = (TextView)rootView.findViewById(R.id.tv_my_msg);
                tvMyIntroduction.setText(Application.currentUserInfo.getIntroduction());
                iv_set_my_info = (ImageView)rootView.findViewById(R.id.iv_set_my_info);

                rl_view_user_unlog = (RelativeLayout) rootView.findViewById(R.id.rl_view_user_unlog);
                rl_view_user_unlog.setVisibility(View.INVISIBLE);
                view_user = (RelativeLayout) rootView.findViewById(R.id.view_user);
                view_user.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatch is by the id of the tapped view. An id with no case here falls through and the
        // tap does nothing.
        switch (v.getId()) {
            // Started for a result with request code 0, so closing the edit screen with back
            // reaches onActivityResult and redraws the panel.
            case R.id.iv_set_my_info:
                Intent intent = new Intent(getActivity(), MeInfoSetActivity.class);
                startActivityForResult(intent,0);
                break;
            // Same pattern as the follow, fans, route, comment and collection rows. A logged-in
            // user is attached to the Intent and the detail screen is started without a result. A
            // logged-out user goes to the login screen with request code 0, so the panel refreshes
            // afterwards.
            case R.id.rl_my_follow_block:
                // 关注页面
                if(Application.currentUserInfo != null) {
                    Intent intent4 = new Intent(getActivity(), MeFollowActivity.class);

                    Bundle bundle = new Bundle();
                    //将UserInfo对象currentUserInfo传过去
                    UserInfo currentUserInfo = Application.currentUserInfo;
                    // putSerializable needs UserInfo to be Serializable, and the receiving
                    // activity must read the same "selectedUser" key. The object is copied into
                    // the Bundle, so edits made in the target screen do not reach
                    // Application.currentUserInfo this way.
                    bundle.putSerializable("selectedUser", currentUserInfo);

                    intent4.putExtras(bundle);
                    startActivity(intent4);
                }else{
                    Intent intent4 = new Intent(getActivity(), SettingsLoginActivity.class);
                    startActivityForResult(intent4,0);
                }

                break;

            case R.id.rl_my_fans_block:
                // 粉丝页面
                if(Application.currentUserInfo != null) {
                    Log.e("xxxxx", "onClick: fans ");
                    Intent intent3 = new Intent(getActivity(), MeFansActivity.class);

                    Bundle bundle2 = new Bundle();
                    //将UserInfo对象currentUserInfo传到MeFansActivity
                    UserInfo currentUserInfo = Application.currentUserInfo;
                    bundle2.putSerializable("selectedUser", currentUserInfo);

                    intent3.putExtras(bundle2);
                    startActivity(intent3);
                }else{
                    Intent intent3 = new Intent(getActivity(), SettingsLoginActivity.class);
                    startActivityForResult(intent3,0);
                }

                break;
            // The prompt panel is only visible while logged out. Login is started for a result so
            // the panel can switch to the user view on return.
            case R.id.rl_view_user_unlog:
                Intent intent1 = new Intent(getActivity(), SettingsLoginActivity.class);
                startActivityForResult(intent1,0);
                break;
            case R.id.rl_my_line:
                // 我的路线页面
                if(Application.currentUserInfo != null) {
                    Intent intent2 = new Intent(getActivity(), MeRouteActivity.class);


                    Bundle bundle1 = new Bundle();
                    //将UserInfo对象currentUserInfo传过去
                    UserInfo currentUserInfo = Application.currentUserInfo;
                    bundle1.putSerializable("selectedUser", currentUserInfo);

                    intent2.putExtras(bundle1);
                    startActivity(intent2);
                }else{
                    Intent intent2 = new Intent(getActivity(), SettingsLoginActivity.class);
                    startActivityForResult(intent2,0);
                }


                break;

            case R.id.rl_my_comment:

                // 我的评论页面
                if(Application.currentUserInfo!= null)
                {
                    Intent intent5 = new Intent(getActivity(), MeCommentActivity.class);


                    Bundle bundle3 = new Bundle();
                    //将UserInfo对象currentUserInfo传过去
                    UserInfo currentUserInfo = Application.currentUserInfo;
                    bundle3.putSerializable("selectedUser", currentUserInfo);

                    intent5.putExtras(bundle3);
                    startActivity(intent5);
                }else {
                    Intent intent5 = new Intent(getActivity(), SettingsLoginActivity.class);
                    startActivityForResult(intent5,0);
                }

                break;

            case R.id.rl_my_collect:

                // 收藏页面
                if(Application.currentUserInfo != null) {
                    Intent intent6 = new Intent(getActivity(), MeCollectionRouteActivity.class);

                    Bundle bundle4 = new Bundle();
                    //将UserInfo对象currentUserInfo传过去
                    UserInfo currentUserInfo = Application.currentUserInfo;
                    bundle4.putSerializable("selectedUser", currentUserInfo);

                    intent6.putExtras(bundle4);
                    startActivity(intent6);
                    Log.e("xxxxx", "onClick: collection ");
                }else{
                    Intent intent6 = new Intent(getActivity(), SettingsLoginActivity.class);
                    startActivityForResult(intent6,0);
                }


                break;
            // Settings opens with no login check and no result. Any change made there reaches this
            // tab through onResume only.
            case R.id.rl_setting:
                Intent intent7 = new Intent(getActivity(), SettingsActivity.class);

                startActivity(intent7);

                break;
        }
    }

    // setup when Imageloader will be used
    private void initImageLoadOption(){
        // Sets image behaviour for the avatar. An empty URI shows scenic_image_ic_empty and a
        // failed load shows scenic_image_ic_error. Each view is cleared before loading so a reused
        // view does not briefly show an old image, and downloaded files are kept on disk.
        options= new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.scenic_image_ic_empty)     //设置图片Uri为空的时候显示的图片
                // 设置下载图片失败时显示的图片
                .showImageOnFail(R.drawable.scenic_image_ic_error)
                 // 是否重置ImageView（如果重用，会导致ImageView闪烁显示错误图片），默认为false。true为显示默认图
                .resetViewBeforeLoading(true)
                // 设置下载的图片是否缓存在磁盘中
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
        // 设置图片的解码类型
                .bitmapConfig(Bitmap.Config.RGB_565)
                // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .considerExifParams(true)

        .displayer(new FadeInBitmapDisplayer(300))// 是否图片加载好后渐入的动画时间
        .build();// 构建完成
    }


    /**
     * image load
     */
    public void imageLoader(String imageUrl, ImageView iv){

        // displayImage returns at once and loads in the background. The library then puts the
        // bitmap into iv using the fragment's options, and the listener methods are called later
        // as the load moves on.
        ImageLoader.getInstance().displayImage(imageUrl, iv, options, new SimpleImageLoadingListener(){
            // Start and completion need no extra work because the library already places the image
            // in the view. These overrides are empty.
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                // Each known failure type becomes a readable message that is only written to the
                // log. The view itself shows the showImageOnFail drawable from options.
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
                Log.e("Image Loading Error", "onLoadingFailed: "+message);
            }


            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
            }
        });
    }

}
