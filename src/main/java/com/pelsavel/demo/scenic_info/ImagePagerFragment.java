/*
 * Builds a ViewPager in code and opens it at a chosen page; its pages come from ImagePagerAdapter,
 * which works from a list of image addresses. The settings come from the arguments bundle when the
 * view is created. setImageUrls and setCurrentItem can change them later: once the adapter or
 * pager exists they update it directly, and before that they only store the value for
 * onCreateView.
 */
package com.pelsavel.demo.scenic_info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavel.demo.R;
import com.pelsavel.demo.base_view.adapter.ImagePagerAdapter;

import java.util.ArrayList;

/**
 * A pager of images. Arguments: IMAGE_URLS_KEY (the addresses), IMAGE_POSITION_KEY (the page to
 * open at) and, optionally, IMAGE_PAGER_ITEM_LAYOUT_ID (the page layout, which must hold
 * iv_image_pager_item and pb_image_pager_item).
 */
public class ImagePagerFragment extends Fragment {
    public static final String IMAGE_URLS_KEY = "IMAGE_URLS_KEY";
    public static final String IMAGE_POSITION_KEY = "IMAGE_POSITION_KEY";
    public static final String IMAGE_PAGER_ITEM_LAYOUT_ID = "IMAGE_PAGER_ITEM_LAYOUT_ID";

    /**
     * Starts empty, so a fragment given no addresses shows no pages instead of failing.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    private int currentPosition = 0;
    private ViewPager mViewPager;
    private ImagePagerAdapter imagePagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fit-centre page layout is used unless the arguments name another one.
        int itemLayoutId = R.layout.scenic_image_pager_item_fitcenter;
        Bundle args = getArguments();
        if (args != null) {
            // A missing list keeps the current one, including one given to setImageUrls before the
            // view was made.
            if (args.getStringArrayList(IMAGE_URLS_KEY) != null) {
                imageUrls = args.getStringArrayList(IMAGE_URLS_KEY);
            }
            // When arguments exist, this replaces any position given to setCurrentItem earlier,
            // and a missing key gives page 0.
            currentPosition = args.getInt(IMAGE_POSITION_KEY, 0);
            itemLayoutId = args.getInt(IMAGE_PAGER_ITEM_LAYOUT_ID, itemLayoutId);
        }
        mViewPager = new ViewPager(getActivity());
        // A view id lets the pager save and restore its state and lets others find it.
        mViewPager.setId(R.id.vp_image_pager);
        // Fills its container; a container inside a list header needs a fixed height.
        mViewPager.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imagePagerAdapter = new ImagePagerAdapter(getActivity(), imageUrls, itemLayoutId,
                R.id.iv_image_pager_item, R.id.pb_image_pager_item);
        mViewPager.setAdapter(imagePagerAdapter);
        // Called after setAdapter so the index is checked against the page count; ViewPager clamps
        // an out-of-range index.
        mViewPager.setCurrentItem(currentPosition);
        return mViewPager;
    }

    public void setImageUrls(ArrayList<String> urls) {
        imageUrls = urls;
        if (imagePagerAdapter != null) {
            // Before onCreateView there is no adapter, and only the field is updated.
            imagePagerAdapter.setImageUrls(urls);
        }
    }

    public void setCurrentItem(int position) {
        currentPosition = position;
        // Before the view exists, the position is only stored for onCreateView.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }
}
