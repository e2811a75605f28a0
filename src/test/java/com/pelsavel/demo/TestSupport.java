package com.pelsavel.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.android.volley.NetworkDispatcher;
import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.base_structure.UserInfo;
import com.pelsavel.demo.design_route.ExistingRouteActivity;
import com.pelsavel.demo.rest_call.ResponseHandler;
import com.pelsavel.demo.rest_call.RestCallManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Callable;

import server.DemoServer;

/**
 * Runs the back-end stand-in for a test class and waits for Volley's and the map's answers,
 * which arrive on the main looper. Also the helpers the screens' tests share: asking the back end,
 * logging in, opening screens as their callers do, and reading what they show.
 */
public abstract class TestSupport {

    /** A 1x1 PNG. */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    @BeforeClass
    public static void startServer() throws Exception {
        DemoServer.start();
    }

    @AfterClass
    public static void stopServer() {
        DemoServer.stop();
    }

    /** What MainActivity does before any other screen opens. */
    @Before
    public void initImageLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app()).build());
        }
    }

    /** Application.currentUserInfo is a static: no test leaves a user logged in. */
    @After
    public void logOut() {
        Application.currentUserInfo = null;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends through the app's RestCallManager (1 GET, else POST); the answer once it has arrived. */
    public static String restCall(int method, Map<String, String> params, String url) throws Exception {
        final String[] answer = new String[1];
        new RestCallManager().restCall(app(), method, params, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                answer[0] = s;
            }
        }, null);
        waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** Asks the back end, read as the screens read it, e.g. ask(0, "/api/route/list", "cityname", "北京", "page", "0"). */
    public static Map<String, Object> ask(int type, String path, String... params) throws Exception {
        StringBuilder url = new StringBuilder("http://localhost:18090" + path + "?");
        for (int i = 0; i < params.length; i += 2) {
            url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
        }
        try (InputStream in = new URL(url.toString()).openStream()) {
            return new ResponseHandler(type).handlerGson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static UserInfo user(int id) throws Exception {
        return (UserInfo) ask(4, "/api/user/info", "target_id", "" + id).get("object");
    }

    /** Logs the user in as SettingsLoginActivity leaves it: the server's UserInfo in Application.currentUserInfo. */
    public static void logIn(int id) throws Exception {
        Application.currentUserInfo = user(id);
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The Intent the activity started last; it must open the given screen. */
    public static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static Intent waitNext(Activity activity, Class<?> screen) throws Exception {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return next(activity, screen);
    }

    /** A route list's tap: ExistingRouteActivity with the listed route; waits until it is drawn. */
    public static ExistingRouteActivity openRoute(int id) throws Exception {
        Intent intent = new Intent(app(), ExistingRouteActivity.class);
        intent.putExtra("selectedRoute", (Route) ask(0, "/api/route/detail", "route_id", "" + id).get("object"));
        ExistingRouteActivity activity = open(ExistingRouteActivity.class, intent);
        waitUntil(() -> activity.aMap.getMapScreenMarkers().size() > 0);
        return activity;
    }

    public static void answerDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What the library calls when the list is pulled down (true) or up (false). */
    @SuppressWarnings("unchecked")
    public static void pull(PullToRefreshListView list, boolean down) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
        if (down) {
            l.onPullDownToRefresh(list);
        } else {
            l.onPullUpToRefresh(list);
        }
    }

    /** The map's marker with the given title, or null while there is none. */
    public static Marker findMarker(AMap map, String title) {
        for (Marker m : map.getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    /** The map's marker with the given title; there must be one. */
    public static Marker marker(AMap map, String title) {
        Marker m = findMarker(map, title);
        assertNotNull("no marker " + title, m);
        return m;
    }

    public static void setLocation(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Volley's network threads now running: each RequestQueue starts its own. */
    public static long networkDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
