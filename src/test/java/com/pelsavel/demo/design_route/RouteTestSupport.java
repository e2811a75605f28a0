package com.pelsavel.demo.design_route;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.pelsavel.demo.Application;
import com.pelsavel.demo.R;
import com.pelsavel.demo.TestSupport;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.me_info.SettingsLoginActivity;
import com.pelsavel.demo.navigation.NavigationSelectScenicActivity;
import com.pelsavel.demo.rest_call.ResponseHandler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Helpers for the route screens: opening them as their callers do, logging in, asking the back end. */
public abstract class RouteTestSupport extends TestSupport {

    @Before
    public void initLoader() {
        initImageLoader();
    }

    @After
    public void logOut() {
        Application.currentUserInfo = null;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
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

    /** Logs in through the login screen the given Intent opens. */
    public static void logIn(Intent loginIntent, String name, String password) throws Exception {
        SettingsLoginActivity login = open(SettingsLoginActivity.class, loginIntent);
        ((EditText) login.findViewById(R.id.et_login_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        waitUntil(() -> Application.currentUserInfo != null);
    }

    public static Marker marker(AMap map, String title) {
        for (Marker m : map.getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** The Intent with which the navigation tab's map opens the named area. */
    public static Intent innerScenicIntent(String area) throws Exception {
        NavigationSelectScenicActivity select = open(NavigationSelectScenicActivity.class,
                new Intent(app(), NavigationSelectScenicActivity.class));
        waitUntil(() -> select.aMap.getMapScreenMarkers().size() == 5);
        select.onMarkerClick(marker(select.aMap, area));
        return next(select, InnerScenicActivity.class);
    }

    /** A route list's tap: ExistingRouteActivity with the listed route; waits until it is drawn. */
    public static ExistingRouteActivity openRoute(int id) throws Exception {
        Intent intent = new Intent(app(), ExistingRouteActivity.class);
        intent.putExtra("selectedRoute", (Route) ask(0, "/api/route/detail", "route_id", "" + id).get("object"));
        ExistingRouteActivity activity = open(ExistingRouteActivity.class, intent);
        waitUntil(() -> activity.aMap.getMapScreenMarkers().size() > 0);
        return activity;
    }

    public static void setLocation(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Asks the back end, e.g. ask(0, "/api/route/list", "cityname", "北京", "page", "0"). */
    public static Map<String, Object> ask(int type, String path, String... params) throws Exception {
        StringBuilder url = new StringBuilder("http://localhost:18090" + path + "?");
        for (int i = 0; i < params.length; i += 2) {
            url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
        }
        try (InputStream in = new URL(url.toString()).openStream()) {
            return new ResponseHandler(type).handlerGson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
