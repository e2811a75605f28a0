/*
 * Drives MainActivity's home tab under Robolectric against DemoServer and checks what the route
 * list shows in several situations: the first load, a pull-to-refresh, a scenic-name search, a
 * city change and its caching, a located city that differs from the chosen one, and an offline
 * start with retries. It also checks taps on a route and on an advertisement. Each case opens the
 * activity through startHome, which hands waitUntil the condition that the list shows exactly the
 * expected route ids in order. The TestSupport helpers (waitUntil, ask, next, open, setLocation,
 * answerDialog, app, text) are used as given.
 */
package com.pelsavel.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.design_route.ExistingRouteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.DemoServer;

/** The home tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {

    /** 北京's recommended routes, most liked first. */
    private static final List<Integer> BEIJING = Arrays.asList(3, 1, 5, 6, 8, 2, 4, 7);

    private static ListView routeList(Activity activity) {
        // The inner ListView of the pull-to-refresh wrapper. Its adapter also counts the header
        // and footer rows.
        return ((PullToRefreshListView) activity.findViewById(R.id.plistview)).getRefreshableView();
    }

    /** Ids of the routes the home list shows, in list order (its header and footer rows left out). */
    private static List<Integer> shownRouteIds(Activity activity) {
        ListAdapter adapter = routeList(activity).getAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows that are not Route objects are skipped, so the ids match the routes only.
            if (adapter.getItem(i) instanceof Route) {
                ids.add(((Route) adapter.getItem(i)).getId());
            }
        }
        return ids;
    }

    private static MainActivity startHome(List<Integer> expected) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // List equality checks order as well as content, so this only passes once the exact
        // sequence is shown.
        waitUntil(() -> shownRouteIds(activity).equals(expected));
        return activity;
    }

    /**
     * Counts log lines that contain the recommend address with a query string. The log keeps
     * earlier lines, so callers compare counts before and after an action rather than trusting
     * absolute values.
     */
    private static int recommendRequests() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            n += item.msg.contains("/api/route/recommend?") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void homeListsTheCityRoutesReloadsOnPullAndOpensTheTappedRoute() throws Exception {
        MainActivity activity = startHome(BEIJING);
        ListView list = routeList(activity);
        // populateItems makes the ListView create its row views, so getChildAt can return them.
        shadowOf(list).populateItems();
        // row 2 (after the pull-to-refresh header and the advertisement head) is the first route
        assertEquals("沿中轴线穿过整个紫禁城", text(list.getChildAt(2), R.id.tv_route_list_route_description));

        // someone likes route 3 meanwhile; pulling down shows it
        ask(6, "/api/like/add", "user_id", "imei_other", "type", "1", "target_id", "3");
        // The check below waits for a different adapter object, which is how the test sees that
        // the reload has landed.
        ListAdapter before = list.getAdapter();
        ((PullToRefreshListView) activity.findViewById(R.id.plistview)).setRefreshing(true);
        waitUntil(() -> list.getAdapter() != before);
        Route first = (Route) list.getAdapter().getItem(2);
        assertEquals(3, first.getId());
        assertEquals(21, first.getLikeCount());

        // Position 3 is the second route row after the two header rows, which is BEIJING's second
        // id, 1.
        list.performItemClick(null, 3, 3);
        Intent opened = next(activity, ExistingRouteActivity.class);
        assertEquals(1, ((Route) opened.getSerializableExtra("selectedRoute")).getId());
    }

    @Test
    public void searchFiltersRoutesByScenicNameAndBlankSendsNothing() throws Exception {
        MainActivity activity = startHome(BEIJING);
        AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.et_search_scenic);
        // The search box's suggestions hold three scenic names for the city.
        assertEquals(3, box.getAdapter().getCount());
        assertEquals("清华大学", box.getAdapter().getItem(0));

        // the drop-down list of the city's names: a tap filters
        box.performClick();
        ListView names = (ListView) activity.findViewById(R.id.lv_scenic_fragment_search_scenic);
        // Tapping the box opens the name list in place.
        assertEquals(View.VISIBLE, names.getVisibility());
        shadowOf(names).populateItems();
        assertEquals("颐和园", ((TextView) names.getChildAt(2)).getText().toString());
        // Picking the third name narrows the routes to 5 and 6 and hides the name list again.
        shadowOf(names).performItemClick(2);
        waitUntil(() -> shownRouteIds(activity).equals(Arrays.asList(5, 6)));
        assertEquals(View.GONE, names.getVisibility());

        // Enter on a typed name: one press, one request (its address is logged when sent and answered)
        int before = recommendRequests();
        box.setText("故宫");
        // Both the down and the up event are sent; the count check below shows that the whole
        // press leads to one search.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> shownRouteIds(activity).equals(Arrays.asList(3, 8, 4)));
        assertEquals(before + 2, recommendRequests());

        // blank input sends nothing
        int sent = recommendRequests();
        box.setText("   ");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The count is read straight away, with no wait.
        assertEquals(sent, recommendRequests());

        activity.findViewById(R.id.ib_search_box_clear_text).performClick();
        // The clear button empties the box.
        assertEquals("", box.getText().toString());
    }

    @Test
    public void pickedCityIsShownCachedAndItsRoutesLoad() throws Exception {
        MainActivity activity = startHome(BEIJING);
        activity.findViewById(R.id.btn_chose_city).performClick();
        // Taking the started-for-result intent keeps its request code, so receiveResult below can
        // route the answer back.
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChoseCityActivity.class.getName(), choose.getComponent().getClassName());

        ChoseCityActivity chooser = open(ChoseCityActivity.class, choose);
        ListView cities = chooser.getListView();
        shadowOf(cities).populateItems();
        assertEquals("上海", ((TextView) cities.getChildAt(1)).getText().toString());
        // Index 1 is 上海, as checked just above; picking it sets the result and finishes the
        // chooser.
        shadowOf(cities).performItemClick(1);
        assertTrue(chooser.isFinishing());
        // Robolectric does not pass results between activities by itself, so the chooser's result
        // code and intent are handed to MainActivity here.
        shadowOf(activity).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        waitUntil(() -> shownRouteIds(activity).equals(Arrays.asList(9, 10, 11)));
        assertEquals("上海", ((TextView) activity.findViewById(R.id.btn_chose_city)).getText().toString());

        // the next start begins with the cached city
        MainActivity next = startHome(Arrays.asList(9, 10, 11));
        assertEquals("上海", ((TextView) next.findViewById(R.id.btn_chose_city)).getText().toString());
    }

    @Test
    public void locationInAnotherCityOffersToSwitch() throws Exception {
        setLocation(31.2304, 121.4737);  // 上海

        // The list has already loaded BEIJING before the dialog is answered.
        MainActivity kept = startHome(BEIJING);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("定位到当前城市为上海,是否切换到当前城市", shadowOf(dialog).getMessage().toString());
        // Declining leaves 北京 as the chosen city.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("北京", ((TextView) kept.findViewById(R.id.btn_chose_city)).getText().toString());

        // A new activity gets the same offer, and this time it is accepted.
        MainActivity switched = startHome(BEIJING);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> shownRouteIds(switched).equals(Arrays.asList(9, 10, 11)));
        assertEquals("上海", ((TextView) switched.findViewById(R.id.btn_chose_city)).getText().toString());
    }

    @Test
    public void advertisementOpensItsPageAndOfflineBannerRetries() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Setting null makes getActiveNetworkInfo report no network, the case NetUtil turns into
        // NETWORK_NONE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = startHome(BEIJING);
        assertEquals(activity.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
        View banner = activity.findViewById(R.id.ll_scenic_fragment_net_error);
        assertEquals(View.VISIBLE, banner.getVisibility());
        activity.findViewById(R.id.iv_scenic_fragment_net_error).performClick();
        // A retry while offline only shows this message and leaves the banner up.
        assertEquals("无网络连接...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, banner.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // the back end does not answer: the spinner closes and the banner comes back
        DemoServer.stop();
        activity.findViewById(R.id.iv_scenic_fragment_net_error).performClick();
        // The banner hides as soon as the retry starts, before any answer arrives.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        // The loading dialog from the failed retry is closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Restarted so the next retry can reach the server.
        DemoServer.start();

        ListAdapter before = routeList(activity).getAdapter();
        activity.findViewById(R.id.iv_scenic_fragment_net_error).performClick();
        // The banner hides at once, and the wait below ends when the list gets a new adapter.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        waitUntil(() -> routeList(activity).getAdapter() != before);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_advertisement_Image);
        // The advertisement pager has four pages.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // a touch without movement is a tap
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 50, 0));
        // The tap on page 2 opens the web page screen with that advertisement's address.
        Intent page = next(activity, WebViewActivity.class);
        assertEquals("http://www.baidu.com", page.getStringExtra("advertisementURL"));
    }
}
