/*
 * Tests of the lists the Me tab opens, namely own routes, own comments, collected routes and the
 * two-tab collection screen, each a PullToRefreshListView filled from the demo server. Tests wait
 * until the row count reaches a value, check row contents against what the back end returns
 * through ask, and drive paging by pulling up to append the next page or pulling down to reload
 * the first. The helpers lay the list out first so its row views exist for reading and clicking.
 */
package com.pelsavel.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.base_structure.ScenicComment;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.design_route.ExistingRouteActivity;
import com.pelsavel.demo.me_info.MeCollectionActivity;
import com.pelsavel.demo.me_info.MeCollectionRouteActivity;
import com.pelsavel.demo.me_info.MeCommentActivity;
import com.pelsavel.demo.me_info.MeRouteActivity;
import com.pelsavel.demo.scenic_info.ScenicDetailedInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest extends MeTestBase {

    /** Taps a row; the route the next screen (ExistingRouteActivity) gets. */
    private static Route tapRoute(Activity screen, PullToRefreshListView list, int position) {
        // Without layout the list has no child views, so getChildAt would return null.
        ListView lv = rows(list);
        // Child and position 1 are the first data row in these tests; count subtracts the header,
        // which takes index 0.
        lv.performItemClick(lv.getChildAt(position), position, 0);
        // The route is read back from the intent the row started, so it shows what the next screen
        // would receive.
        return (Route) next(screen, ExistingRouteActivity.class).getSerializableExtra("selectedRoute");
    }

    /** Confirms the dialog the row's delete button asks. */
    private static String delete(PullToRefreshListView list, int deleteId) {
        // Uses the delete button of the first data row and confirms the dialog it opens; the
        // dialog's message is returned so the caller can check which question was asked.
        rows(list).getChildAt(1).findViewById(deleteId).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        return shadowOf(ask).getMessage().toString();
    }

    /** Asks the back end for a list; its length. */
    private static int size(int type, String path, String... params) throws Exception {
        // The response's "object" entry is taken as a list; only its length is returned.
        return ((List<?>) ask(type, path, params).get("object")).size();
    }

    @Test
    public void myRoutesListAndOpenARoute() throws Exception {
        logIn(1);
        MeRouteActivity routes = fromMeTab(R.id.rl_my_line, MeRouteActivity.class);
        PullToRefreshListView list = routes.findViewById(R.id.lv_my_route_list);
        // User 1 has four routes, all on the first page.
        waitUntil(() -> count(list) == 4);
        View first = rows(list).getChildAt(1);
        assertEquals("上海", text(first, R.id.tv_route_list_city_name));
        assertEquals("豫园", text(first, R.id.tv_route_list_scenic_name));
        assertEquals("九曲桥、湖心亭再去城隍庙吃小吃", text(first, R.id.tv_route_list_route_description));
        // The first row is route 10, matching the city, spot and description checked above.
        assertEquals(10, tapRoute(routes, list, 1).getId());
    }

    @Test
    public void aLaterPageOfRoutesIsAppendedOnce() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Two more routes for user 2 make the list longer than one page: the first load shows
            // 5 rows and the sixth comes only with the next page.
            ask(6, "/api/route/upload", "user_id", "2", "scenic_id", "1", "description", "new",
                    "scenic_spot_id", "[101]", "is_published", "1");
        }
        MeRouteActivity routes = open(MeRouteActivity.class, user(2));
        PullToRefreshListView list = routes.findViewById(R.id.lv_my_route_list);
        waitUntil(() -> count(list) == 5);
        pull(list, false);
        // Waiting only for a change and then asserting 6 catches a page appended twice, which
        // would give 7.
        waitUntil(() -> count(list) != 5);
        assertEquals(6, count(list));
    }

    @Test
    public void myCommentsPagedAndOpenTheirScenicDetail() throws Exception {
        logIn(1);
        MeCommentActivity comments = fromMeTab(R.id.rl_my_comment, MeCommentActivity.class);
        PullToRefreshListView list = comments.findViewById(R.id.lv_my_comment_list);
        waitUntil(() -> count(list) == 5);
        // Page 0 of the server's comment list gives the newest comment, which must be the first
        // row.
        ScenicComment newest = (ScenicComment) ((List<?>) ask(1, "/api/comment/user_list", "userId", "1", "page", "0")
                .get("object")).get(0);
        View first = rows(list).getChildAt(1);
        assertEquals(newest.getScenicSpotName(), text(first, R.id.tv_comment_list_scenic_spot));
        assertEquals("清华大学", text(first, R.id.tv_comment_list_scenic_name));
        assertEquals("北京", text(first, R.id.tv_comment_list_city_name));
        assertEquals(newest.getContent(), text(first, R.id.tv_comment_list_description));
        // The comment date is in seconds, so it is multiplied by 1000 before formatting; day and
        // month are formatted with the default time zone.
        Date date = new Date(newest.getDate() * 1000L);
        assertEquals(new SimpleDateFormat("dd").format(date), text(first, R.id.tv_comment_list_date_day));
        assertEquals(new SimpleDateFormat("MM月").format(date), text(first, R.id.tv_comment_list_date_month));
        // The delete control shows because the list belongs to the logged-in user.
        assertEquals(View.VISIBLE, first.findViewById(R.id.rl_delete_comment).getVisibility());
        waitUntil(() -> loaded(first.findViewById(R.id.iv_comment_list_thumbnail)));

        pull(list, false);
        // The second page adds one comment, for 6 rows in all.
        waitUntil(() -> count(list) == 6);
        ListView lv = rows(list);
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        // Tapping a comment opens the scenic detail of the spot it was written about.
        Intent detail = waitNext(comments, ScenicDetailedInfoActivity.class);
        assertEquals(newest.getScenicSpotName(),
                ((ScenicSpot) detail.getSerializableExtra("ScenicSpotInfo")).getName());
    }

    @Test
    public void ownCommentsAloneCanBeDeleted() throws Exception {
        logIn(2);
        MeCommentActivity others = open(MeCommentActivity.class, user(1));
        PullToRefreshListView othersList = others.findViewById(R.id.lv_my_comment_list);
        waitUntil(() -> count(othersList) == 5);
        // Logged in as user 2, user 1's comments show no delete control.
        assertEquals(View.GONE, rows(othersList).getChildAt(1).findViewById(R.id.rl_delete_comment).getVisibility());

        MeCommentActivity mine = open(MeCommentActivity.class, user(2));
        PullToRefreshListView list = mine.findViewById(R.id.lv_my_comment_list);
        waitUntil(() -> count(list) == 3);
        assertEquals("确认删除点评", delete(list, R.id.rl_delete_comment));
        // The row disappears from the list at once, while the server's count is polled until it
        // catches up.
        assertEquals(2, count(list));
        waitUntil(() -> size(1, "/api/comment/user_list", "userId", "2") == 2);
    }

    @Test
    public void collectedRoutesOpenAndCanBeRemoved() throws Exception {
        logIn(3);
        MeCollectionRouteActivity collection = fromMeTab(R.id.rl_my_collect, MeCollectionRouteActivity.class);
        PullToRefreshListView list = collection.findViewById(R.id.me_collection_route_plistview);
        waitUntil(() -> count(list) == 2);
        assertEquals("沿中轴线穿过整个紫禁城", text(rows(list).getChildAt(1), R.id.tv_route_list_route_description));
        // The first collected route of user 3 is route 3.
        assertEquals(3, tapRoute(collection, list, 1).getId());

        assertEquals("确认取消收藏", delete(list, R.id.rl_delete_route));
        assertEquals(1, count(list));
        waitUntil(() -> size(0, "/api/route/collection", "user_id", "3") == 1);
        // After removing route 3, route 1 is the only collection left on the server.
        assertEquals(1, ((Route) ((List<?>) ask(0, "/api/route/collection", "user_id", "3").get("object")).get(0)).getId());
    }

    @Test
    public void collectedRoutesAppendALaterPageOnceAndPullDownReloadsTheFirst() throws Exception {
        logIn(1);
        for (int route : new int[]{1, 2, 4}) {
            // Collecting three more routes gives user 1 six collected routes, one more than the
            // first page shows.
            ask(6, "/api/collection/add", "type", "1", "user_id", "1", "target_id", "" + route);
        }
        MeCollectionRouteActivity collection = open(MeCollectionRouteActivity.class, Application.currentUserInfo);
        PullToRefreshListView list = collection.findViewById(R.id.me_collection_route_plistview);
        waitUntil(() -> count(list) == 5);
        pull(list, false);
        waitUntil(() -> count(list) != 5);
        assertEquals(6, count(list));
        ask(6, "/api/collection/add", "type", "1", "user_id", "1", "target_id", "6");
        // A seventh collection followed by a pull down must reload only the first page, so the
        // count falls back from 6 to 5.
        pull(list, true);
        waitUntil(() -> count(list) != 6);
        assertEquals(5, count(list));
        // The top row's description shows the reload replaced the rows instead of appending to
        // them.
        assertEquals("沿东堤去十七孔桥看落日", text(rows(list).getChildAt(1), R.id.tv_route_list_route_description));
    }

    @Test
    public void collectionOpensWithItsTwoTabs() {
        ShadowTabHost tabs = Shadow.extract(Robolectric.buildActivity(MeCollectionActivity.class).setup().get().getTabHost());
        // The collection screen opens on its routes tab; each tab has its own label and content
        // view.
        assertEquals("tab1", tabs.getCurrentTabSpec().getTag());
        ShadowTabHost.ShadowTabSpec routes = Shadow.extract(tabs.getSpecByTag("tab1"));
        ShadowTabHost.ShadowTabSpec comments = Shadow.extract(tabs.getSpecByTag("tab2"));
        assertEquals("线路", routes.getIndicatorLabel());
        assertEquals(R.id.Lv_my_collection_tabroute, routes.getContentViewId());
        assertEquals("点评", comments.getIndicatorLabel());
        assertEquals(R.id.Lv_my_collection_tabcomment, comments.getContentViewId());
    }
}
