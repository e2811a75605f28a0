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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavel.demo.base_structure.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Helpers of the me-tab tests: the server read back, pulls, layout passes. */
public abstract class MeTestBase extends TestSupport {

    @Before
    public void initImages() {
        initImageLoader();
    }

    @After
    public void logOut() {
        Application.currentUserInfo = null;
    }

    /** GET base_url + pathAndQuery; the answer's "object". */
    static JsonElement api(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("http://localhost:18090" + pathAndQuery).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("object");
        }
    }

    /** Logs the user in as the app keeps it: the server's UserInfo in Application.currentUserInfo. */
    static UserInfo logIn(int id) throws Exception {
        Application.currentUserInfo = user(id);
        return Application.currentUserInfo;
    }

    static UserInfo user(int id) throws Exception {
        return new Gson().fromJson(api("/api/user/info?target_id=" + id), UserInfo.class);
    }

    /** MainActivity on its me tab. */
    static MainActivity meTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rl_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A screen that reads "selectedUser", started as MeFragment and the user pages start it. */
    static <T extends Activity> T open(Class<T> screen, UserInfo user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedUser", user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(bundle);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** What the library calls when the list is pulled down (true) or up (false). */
    @SuppressWarnings("unchecked")
    static void pull(PullToRefreshListView list, boolean down) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
        if (down) {
            l.onPullDownToRefresh(list);
        } else {
            l.onPullUpToRefresh(list);
        }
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

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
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
