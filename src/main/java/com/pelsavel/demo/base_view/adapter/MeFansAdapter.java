/*
 * Lists a user's fans, with each getView inflating a fresh me_fans_activity_item row. The row
 * shows the fan's name, a level label and a gender icon. When a URL is present, the avatar is
 * loaded by Universal Image Loader into that same icon view. View fields are reassigned on every
 * call, and the progress bar reaches the image loader as an argument at call time. addItem appends
 * to the caller's list, which the adapter holds by reference.
 */
package com.pelsavel.demo.base_view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelsavel.demo.R;
import com.pelsavel.demo.base_structure.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MeFansAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list reference, so addItem also grows the
     * caller's list.
     */
    private List<UserInfo> fanslist = new ArrayList<>();
    /**
     * Overwritten on every getView; they refer to the most recently bound row only.
     */
    TextView tv_my_fan_name,tv_my_fan_level;
    ImageView iv_my_fan_sex,iv_my_fan_Icon;
    public Context meContext;
    ProgressBar pb_me_fans;
    private DisplayImageOptions options;

    public MeFansAdapter(Context context, List<UserInfo> fans) {
        this.meContext = context;
        this.fanslist = fans;
        initImageLoadOption();
    }

    @Override
    public int getCount() {
        return fanslist.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for an out-of-range position.
        return fanslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent){


        // A new row is inflated every time and convertView is ignored, so gender icons never carry
        // over from another fan's row.
        convertView= LayoutInflater.from(meContext).inflate(R.layout.me_fans_activity_item,parent,false);
        tv_my_fan_name = (TextView)convertView.findViewById(R.id.tv_my_fan_name);
        iv_my_fan_sex = (ImageView) convertView.findViewById(R.id.iv_my_fan_sex);
        tv_my_fan_level = (TextView) convertView.findViewById(R.id.tv_my_fan_level);
        iv_my_fan_Icon = (ImageView) convertView.findViewById(R.id.iv_my_fan_Icon);
        pb_me_fans = (ProgressBar) convertView.findViewById(R.id.pb_me_fans);


        UserInfo uInfo = (UserInfo) getItem(position);
        Log.e("###############","onClick: fans getview item "+uInfo.getName());
        tv_my_fan_name.setText(uInfo.getName());
        // The icons are set only in these two branches, so a gender other than 1 or 2 leaves
        // both icons at layout defaults.
        if (uInfo.getGender() == 1) {
            iv_my_fan_sex.setImageResource(R.drawable.ic_sex_male);
            iv_my_fan_Icon.setImageResource(R.drawable.ic_sex_male);
        }
        if (uInfo.getGender() == 2) {
            iv_my_fan_sex.setImageResource(R.drawable.ic_sex_female);
            iv_my_fan_Icon.setImageResource(R.drawable.ic_sex_female);
        }
        // The level is appended to the Lv prefix: level 3 shows Lv3.
        tv_my_fan_level.setText("Lv"+uInfo.getLevel());
        // With a non-null URL, the avatar load replaces the gender drawable just set in the icon
        // view; a null URL leaves the gender drawable in place.
        if(uInfo.getAvatarURL()!=null)
            imageLoader(uInfo.getAvatarURL(), iv_my_fan_Icon, pb_me_fans);


        String imageURL = uInfo.getAvatarURL();
        if (imageURL != null) {
            imageLoader(imageURL, iv_my_fan_Icon, pb_me_fans);
        }
        return convertView;
    }
    /**
     * Shifts by one: position 1 returns the first fan, and position 0 throws
     * IndexOutOfBoundsException.
     */
    public UserInfo getInfoUseItemPosition(int position) {
        return fanslist.get(position - 1);
    }

    /**
     * Appends without notifyDataSetChanged; the caller must call it to redraw.
     */
    public void addItem(List<UserInfo> newFansList) {
        for (UserInfo r : newFansList) {
            this.fanslist.add(r);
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
     * Shows pb while loading and hides it on completion or failure; a failure is only logged
     * together with its type.
     */
    public void imageLoader(String imageUrl, ImageView iv, final ProgressBar pb) {

        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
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
