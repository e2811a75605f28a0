package com.pelsavel.demo.design_route;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavel.demo.R;
import com.pelsavel.demo.TestSupport;
import com.pelsavel.demo.base_structure.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteListActivityTest extends TestSupport {

    private RouteListActivity activity;
    private PullToRefreshListView pullList;

    /** ExistingRouteActivity's "other routes" for a route of 故宫 in 北京. */
    private void openList() throws Exception {
        Intent intent = new Intent(app(), RouteListActivity.class);
        intent.putExtra("scenicId", 2);
        intent.putExtra("currentCity", "北京");
        activity = open(RouteListActivity.class, intent);
        pullList = (PullToRefreshListView) activity.findViewById(R.id.route_list_plistview);
        // onCreate asks for page 0; the reload onResume starts asks after its 2 s wait, when
        // that answer has moved the page on to 1, so page 1 follows
        waitUntil(() -> ids().equals("8 7 6 5 4 3 2 1"));
    }

    private String ids() {
        StringBuilder s = new StringBuilder();
        ListAdapter adapter = pullList.getRefreshableView().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Route) {
                s.append(((Route) adapter.getItem(i)).getId()).append(' ');
            }
        }
        return s.toString().trim();
    }

    private void search(String name) {
        AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.et_search_box_search_edit);
        box.setText(name);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void pullDownReloadsTheFirstPagePullUpAppendsTheNext() throws Exception {
        openList();
        pull(pullList, true);
        waitUntil(() -> ids().equals("8 7 6 5 4"));
        pull(pullList, false);
        waitUntil(() -> ids().equals("8 7 6 5 4 3 2 1"));

        pullList.getRefreshableView().performItemClick(null, 1, 0);
        Route first = (Route) next(activity, ExistingRouteActivity.class).getSerializableExtra("selectedRoute");
        assertEquals(8, first.getId());

        // a pull-down during a pull-up: each waits 2 s in turn and asks for page 0, and both
        // answers are read only after both are asked; the first page shows once, then the next
        pull(pullList, false);
        pull(pullList, true);
        Thread.sleep(5000);
        waitUntil(() -> true);
        assertEquals("8 7 6 5 4", ids());
        pull(pullList, false);
        waitUntil(() -> ids().equals("8 7 6 5 4 3 2 1"));
    }

    @Test
    public void searchReplacesTheListWithTheAreasRoutesAndAnUnknownNameSaysSo() throws Exception {
        openList();
        search("故宫");
        waitUntil(() -> ids().equals("8 4 3"));
        // no later answer adds to these
        Thread.sleep(500);
        waitUntil(() -> true);
        assertEquals("8 4 3", ids());
        int toasts = ShadowToast.shownToastCount();
        search("长城");
        assertEquals("没有所搜索的景区数据...", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());  // one Enter press, one search
        assertEquals("8 4 3", ids());
    }
}
