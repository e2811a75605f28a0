package com.pelsavel.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavel.demo.base_structure.UserInfo;

import org.robolectric.Robolectric;

/** Helpers of the me-tab tests: the me tab and the screens it opens, their lists and pictures. */
public abstract class MeTestBase extends TestSupport {

    /** MainActivity on its me tab. */
    static MainActivity meTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rl_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen a me-tab row opens for the logged-in user. */
    static <T extends Activity> T fromMeTab(int row, Class<T> screen) {
        MainActivity main = meTab();
        main.findViewById(row).performClick();
        return open(screen, next(main, screen));
    }

    /** A screen that reads "selectedUser", started as MeFragment and the user pages start it. */
    static <T extends Activity> T open(Class<T> screen, UserInfo user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedUser", user);
        return open(screen, new Intent(app(), screen).putExtras(bundle));
    }

    /** The inner list, laid out so that its rows exist. */
    static ListView rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
        return lv;
    }

    /** Data rows in the list (the adapter's count, without header and footer). */
    static int count(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        return lv.getAdapter() == null ? -1 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The view shows a downloaded picture, not a resource. */
    static boolean loaded(View imageView) {
        Drawable d = ((ImageView) imageView).getDrawable();
        return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() <= 0;
    }
}
