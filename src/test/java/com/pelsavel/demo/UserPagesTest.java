/*
 * Exercises the user screens under Robolectric against the back end that TestSupport starts: the
 * fans and follow lists, a user's page and its follow button. Each test logs a user in by id,
 * opens a screen directly or from the Me tab, and waits on the main looper until the server's
 * answer has filled the views. It then checks the text, the drawables and the Intents the screen
 * starts. The follow tests change data on the server, so each one leaves it as it found it: a
 * second tap, or a cancel in a finally block.
 */
package com.pelsavel.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavel.demo.base_structure.UserInfo;
import com.pelsavel.demo.base_view.adapter.MeFansAdapter;
import com.pelsavel.demo.me_info.MeCommentActivity;
import com.pelsavel.demo.me_info.MeFansActivity;
import com.pelsavel.demo.me_info.MeFollowActivity;
import com.pelsavel.demo.me_info.MeRouteActivity;
import com.pelsavel.demo.me_info.MeUserInfoActivity;
import com.pelsavel.demo.me_info.SettingsLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Uses MeTestBase's helpers fromMeTab, rows, count and image alongside TestSupport's.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest extends MeTestBase {

    /** Taps the row at list position 1 (the first user); the user page's Intent. */
    private static Intent tapFirst(Activity screen, PullToRefreshListView users) {
        // Position 0 is not a user row; the assertions elsewhere read users from children 1 and 2.
        ListView lv = rows(users);
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        // next fails unless the started Intent names MeUserInfoActivity, so callers only ever get
        // a user-page Intent.
        return next(screen, MeUserInfoActivity.class);
    }

    private static void tapFollow(MeUserInfoActivity page) {
        // The click goes to the row around the button; the tests then read the button's drawable,
        // iv_set_follow.
        page.findViewById(R.id.rl_set_follow).performClick();
    }

    @Test
    public void fansListOpensAFansPage() throws Exception {
        logIn(1);
        MeFansActivity fans = fromMeTab(R.id.rl_my_fans_block, MeFansActivity.class);
        PullToRefreshListView list = fans.findViewById(R.id.lv_my_fans_list);
        // User 1 has exactly two fans in the seed; the wait also lets Volley's answer reach the
        // main looper.
        waitUntil(() -> count(list) == 2);
        // The title joins the logged-in user's name, traveller for user 1, with 的粉丝.
        assertEquals("traveller的粉丝", text(fans.findViewById(android.R.id.content), R.id.tv_list_fans_title));
        View first = rows(list).getChildAt(1);
        assertEquals("walker", text(first, R.id.tv_my_fan_name));
        assertEquals("Lv1", text(first, R.id.tv_my_fan_level));
        assertEquals("小林", text(rows(list).getChildAt(2), R.id.tv_my_fan_name));

        // Robolectric records started Intents without running them, so the tapped Intent is opened
        // by hand.
        MeUserInfoActivity page = open(MeUserInfoActivity.class, tapFirst(fans, list));
        View root = page.findViewById(android.R.id.content);
        // The page sets its fields only when its own request answers, so the name is awaited
        // before the message is read.
        waitUntil(() -> "walker".equals(text(root, R.id.tv_user_name)));
        assertEquals("刚开始用，多多指教", text(root, R.id.tv_user_msg));
    }

    @Test
    public void aFanOfNoGivenGenderShowsTheName() {
        // No server is involved: the adapter's row is built directly for a UserInfo whose gender
        // was never set, and its name must still be bound.
        UserInfo fan = new UserInfo();
        fan.setName("walker");
        View row = new MeFansAdapter(app(), Collections.singletonList(fan)).getView(0, null, new FrameLayout(app()));
        assertEquals("walker", text(row, R.id.tv_my_fan_name));
    }

    @Test
    public void followListOpensAFollowedUsersPage() throws Exception {
        logIn(1);
        MeFollowActivity follows = fromMeTab(R.id.rl_my_follow_block, MeFollowActivity.class);
        PullToRefreshListView list = follows.findViewById(R.id.lv_my_follow_list);
        // At least one row is enough, since only the first is checked.
        waitUntil(() -> count(list) >= 1);
        assertEquals("小林", text(rows(list).getChildAt(1), R.id.tv_my_fan_name));
        // The tap's Intent carries the followed user as selectedUser; 小林, shown first, is user 2.
        assertEquals(2, ((UserInfo) tapFirst(follows, list).getSerializableExtra("selectedUser")).getId());
    }

    @Test
    public void userPageFollowsAndUnfollowsAndOpensTheUsersLists() throws Exception {
        logIn(2);
        // User 2 views user 3, walker, whom they do not follow yet, since the button starts as
        // follow_button.
        MeUserInfoActivity page = open(MeUserInfoActivity.class, user(3));
        View root = page.findViewById(android.R.id.content);
        waitUntil(() -> "walker".equals(text(root, R.id.tv_user_name)));
        assertEquals("Lv1", text(root, R.id.tv_user_level));
        assertEquals(R.drawable.ic_sex_male, image(root, R.id.iv_user_sex));
        assertEquals("2", text(root, R.id.tv_follow_number));
        assertEquals(R.drawable.follow_button, image(root, R.id.iv_set_follow));

        // Each tap sends a follow or a cancel, and the drawable flips only when the answer
        // arrives; ask with user_id 2 then reads isFollowed from the server, 1 after the first tap
        // and 0 after the second.
        tapFollow(page);
        waitUntil(() -> image(root, R.id.iv_set_follow) == R.drawable.unfollow_button);
        assertEquals(1, ((UserInfo) ask(4, "/api/user/info", "target_id", "3", "user_id", "2").get("object")).getIsFollowed());
        tapFollow(page);
        waitUntil(() -> image(root, R.id.iv_set_follow) == R.drawable.follow_button);
        assertEquals(0, ((UserInfo) ask(4, "/api/user/info", "target_id", "3", "user_id", "2").get("object")).getIsFollowed());

        // Rows and screens are paired by index. next takes each started Intent in turn, so every
        // click must open its screen with user 3 as selectedUser.
        int[] rows = {R.id.rl_user_line, R.id.rl_user_comment, R.id.rl_user_fans_block, R.id.rl_user_follow_block};
        Class<?>[] screens = {MeRouteActivity.class, MeCommentActivity.class, MeFansActivity.class, MeFollowActivity.class};
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            assertEquals(3, ((UserInfo) next(page, screens[i]).getSerializableExtra("selectedUser")).getId());
        }
    }

    @Test
    public void followAsksForLoginAndOnOnesOwnPageSendsNothing() throws Exception {
        // With nobody logged in, the follow tap must start SettingsLoginActivity for a result
        // instead of sending a request.
        MeUserInfoActivity page = open(MeUserInfoActivity.class, user(3));
        View root = page.findViewById(android.R.id.content);
        waitUntil(() -> "walker".equals(text(root, R.id.tv_user_name)));
        tapFollow(page);
        assertEquals(SettingsLoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());

        logIn(1);
        // User 1 views their own page, where the tap must send nothing.
        MeUserInfoActivity own = open(MeUserInfoActivity.class, user(1));
        View ownRoot = own.findViewById(android.R.id.content);
        waitUntil(() -> "traveller".equals(text(ownRoot, R.id.tv_user_name)));
        tapFollow(own);
        // a follow request would flip the button when its answer arrives
        for (int i = 0; i < 50; i++) {
            // There is no event to wait for, so the main looper is idled about a second (50 × 20
            // ms) before the test checks that the button is unchanged.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(R.drawable.follow_button, image(ownRoot, R.id.iv_set_follow));
    }

    @Test
    public void pullDownReloadsTheFirstPageOfFansAndFollows() throws Exception {
        // With no login, the lists are read for the Intent's user: user 3 has no fans and user 1
        // follows one user.
        MeFansActivity fans = open(MeFansActivity.class, user(3));
        MeFollowActivity follows = open(MeFollowActivity.class, user(1));
        PullToRefreshListView fansList = fans.findViewById(R.id.lv_my_fans_list);
        PullToRefreshListView followList = follows.findViewById(R.id.lv_my_follow_list);
        waitUntil(() -> count(fansList) == 0 && count(followList) == 1);

        // User 1 follows user 3 directly on the server, so each list gains a row only after its
        // reload.
        ask(6, "/api/follow/add", "user_id", "1", "target_id", "3");
        try {
            // pull calls the library's refresh listener, taken by reflection, just as a real
            // pull-down would.
            pull(fansList, true);
            pull(followList, true);
            waitUntil(() -> count(fansList) == 1 && count(followList) == 2);
            assertEquals("traveller", text(rows(fansList).getChildAt(1), R.id.tv_my_fan_name));
            assertEquals("walker", text(rows(followList).getChildAt(1), R.id.tv_my_fan_name));
        } finally {
            // Cancelled in finally, so the seeded follows hold even when an assertion fails.
            ask(6, "/api/follow/cancel", "user_id", "1", "target_id", "3");
        }
    }
}
