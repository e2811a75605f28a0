/*
 * Builds the arguments for an ImagePagerFragment from the launching intent's extras (image URL
 * list, start position, optional item layout id) and places that fragment as the activity's whole
 * content, only on first creation.
 */
package com.pelsavel.demo.scenic_info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;

public class SimpleImageActivity extends FragmentActivity {

	private String TAG = "Yangjun";
	/**
	 * Extra keys that callers put on the launching intent.
	 */
	public static final String IMAGE_PAGER_ITEM_LAYOUT_ID = "IMAGE_PAGER_ITEM_LAYOUT_ID";
	public static final String IMAGE_URLS_KEY = "IMAGE_URLS_KEY";
	public static final String IMAGE_POSTION_KEY = "IMAGE_POSTION_KEY";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager has restored the pager fragment already.
		if (savedInstanceState != null) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ImagePagerFragment ipf = new ImagePagerFragment();
		Intent intent = getIntent();
		Bundle bundleCame = intent.getExtras();
		Bundle bundle = new Bundle();
		// Missing extras or a missing URL key fall back to a one-entry list.
		if (bundleCame != null && bundleCame.containsKey(IMAGE_URLS_KEY)) {
			ArrayList<String> urls = bundleCame
					.getStringArrayList(IMAGE_URLS_KEY);
			bundle.putStringArrayList(IMAGE_URLS_KEY,
					urls);

		} else {
			// no URLs given: show a bundled drawable
			bundle.putStringArrayList(
					IMAGE_URLS_KEY,
					new ArrayList<String>(Arrays.asList("drawable://2130837716")));
		}
		if (bundleCame != null && bundleCame.containsKey(IMAGE_POSTION_KEY)) {
			int pos = bundleCame.getInt(IMAGE_POSTION_KEY);
			// Read under IMAGE_POSTION_KEY but stored under the literal "IMAGE_POSITION_KEY".
			bundle.putInt("IMAGE_POSITION_KEY", pos);
		} else {
			// Without a supplied position the pager opens at index 0, the first image.
			bundle.putInt("IMAGE_POSITION_KEY", 0);
		}
		// The layout id is copied only when supplied; otherwise the arguments carry no such key.
		if(bundleCame!=null&&bundleCame.containsKey(IMAGE_PAGER_ITEM_LAYOUT_ID)){
			bundle.putInt("IMAGE_PAGER_ITEM_LAYOUT_ID", bundleCame.getInt(IMAGE_PAGER_ITEM_LAYOUT_ID));
		}
		ipf.setArguments(bundle);
		// Replacing android.R.id.content means the activity needs no layout of its own.
		ft.replace(android.R.id.content, ipf, "UserCommentImageFragment");
		ft.commit();
	}
}
