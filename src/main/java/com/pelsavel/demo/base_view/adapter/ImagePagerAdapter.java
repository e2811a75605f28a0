package com.pelsavel.demo.base_view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelsavel.demo.R;

import java.util.List;

/**
 * Pager over image addresses. Each page inflates itemLayoutId and loads its address into the view
 * imageViewId, showing the progress bar progressBarId while it loads.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<String> imageUrls;
    private int itemLayoutId;
    private int imageViewId;
    private int progressBarId;
    private DisplayImageOptions options;

    public ImagePagerAdapter(Context context, List<String> urls, int itemLayoutId,
                             int imageViewId, int progressBarId) {
        this.mContext = context;
        this.imageUrls = urls;
        this.itemLayoutId = itemLayoutId;
        this.imageViewId = imageViewId;
        this.progressBarId = progressBarId;
        initImageLoadOption();
    }

    /**
     * Replaces the addresses and redraws the pages.
     */
    public void setImageUrls(List<String> urls) {
        this.imageUrls = urls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(mContext).inflate(itemLayoutId, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(imageViewId);
        final ProgressBar pb = (ProgressBar) itemView.findViewById(progressBarId);
        ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pb.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Log.e("ImagePagerAdapter", "onLoadingFailed: " + imageUri + " "
                                + failReason.getType());
                        pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pb.setVisibility(View.GONE);
                    }
                });
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages are rebuilt after notifyDataSetChanged, so new addresses show on the pages already
     * created.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private void initImageLoadOption() {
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
}
