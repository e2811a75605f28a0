/*
 * Exercises the scenic-spot detail screen and the full-screen image screen. Spots are read through
 * ask from /api/scenic/info and put into the "ScenicSpotInfo" extra to open
 * ScenicDetailedInfoActivity. Comment rows are reached through row, clicked, and checked on
 * screen, in the next started intent and, through waitUntil, in what a later spot(id) returns.
 * ShadowMediaPlayer gets known clip lengths and a create listener before any audio tap, so the
 * test can see the player the activity builds. Several checks depend on whether logIn has been
 * called yet.
 */
package com.pelsavel.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelsavel.demo.base_structure.ScenicComment;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.base_structure.UserInfo;
import com.pelsavel.demo.me_info.MeUserInfoActivity;
import com.pelsavel.demo.me_info.SettingsLoginActivity;
import com.pelsavel.demo.scenic_info.CreateScenicCommentActivity;
import com.pelsavel.demo.scenic_info.ScenicDetailedInfoActivity;
import com.pelsavel.demo.scenic_info.SimpleImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** A spot's detail and comments, and the image screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class ScenicDetailTest extends TestSupport {

    /**
     * Calls ask again on every use, so tests call spot(id) after an action to see what was stored.
     * Type 2 selects ScenicSpot, as in ResponseHandlerTest's TYPES, and userId is sent empty.
     */
    private static ScenicSpot spot(int id) throws Exception {
        return (ScenicSpot) ask(2, "/api/scenic/info", "userId", "", "scenicId", "" + id).get("object");
    }

    /** The detail screen as InnerScenicActivity opens it: the spot as get_scenic_info answers it. */
    private static ScenicDetailedInfoActivity open(int id) throws Exception {
        Intent intent = new Intent(app(), ScenicDetailedInfoActivity.class);
        intent.putExtra("ScenicSpotInfo", spot(id));
        return open(ScenicDetailedInfoActivity.class, intent);
    }

    /** Row of the comment at index i (the header is row 0), all rows laid out. */
    private static View row(ScenicDetailedInfoActivity activity, int i) {
        ListView list = (ListView) activity.findViewById(R.id.scenic_lv_main);
        // populateItems lays out every adapter row, so getChildAt can reach rows beyond the
        // visible window. Tests call row again after clicks rather than keeping an old view, since
        // the list may rebind its rows.
        shadowOf(list).populateItems();
        // The +1 skips the header at child 0, so row(activity, 0) is the newest comment.
        return list.getChildAt(i + 1);
    }

    @Test
    public void detailShowsSpotAndCommentsAndOpensUserImageAndNewComment() throws Exception {
        ScenicDetailedInfoActivity activity = open(101);
        assertEquals("二校门", text(activity.findViewById(android.R.id.content), R.id.tv_scenicSpotName));
        assertEquals(spot(101).getIntroduction(), text(activity.findViewById(android.R.id.content), R.id.et_scenicIntroduction));
        ViewPager header = (ViewPager) ((ViewGroup) activity.findViewById(R.id.ll_scenic_header_fragment)).getChildAt(0);
        // The header pager of this spot holds a single page.
        assertEquals(1, header.getAdapter().getCount());

        // newest first: comment 2 (walker), then comment 1 (小林)
        View first = row(activity, 1);
        assertEquals("小林", text(first, R.id.tv_scenicCommentUserName));
        assertEquals("二校门前拍照的人很多，早上来光线最好。", text(first, R.id.tv_scenicCommentContent));
        ViewGroup replies = (ViewGroup) first.findViewById(R.id.ll_userCommentsList);
        // The older comment carries two reply views, and the second shows the last reply's text.
        assertEquals(2, replies.getChildCount());
        assertEquals("收藏了", text(replies.getChildAt(1), R.id.tv_scenicComment_userCommentContent));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_scenicAudioPlayOrPause).getVisibility());
        // The newest comment has no audio, so its play button is gone rather than hidden.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.iv_scenicAudioPlayOrPause).getVisibility());

        // the audio of 小林's comment plays and pauses
        String audio = spot(101).getScenicCommentList().get(1).getAudioURL();
        // Registering 3000 ms of media for the URL lets the shadow player prepare this data
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Keeps the shadow of whichever player the activity creates, because the test has no other
        // handle on it.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        ImageView play = (ImageView) first.findViewById(R.id.iv_scenicAudioPlayOrPause);
        play.performClick();
        // Idling the main looper lets the queued prepare and start callbacks run before the state
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        play = (ImageView) row(activity, 1).findViewById(R.id.iv_scenicAudioPlayOrPause);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(R.drawable.scenic_ic_pause_circle_outline, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        // The second tap returns the player to IDLE rather than PAUSED, and the icon goes back to
        // play.
        assertEquals(ShadowMediaPlayer.State.IDLE, player[0].getState());
        assertEquals(R.drawable.scenic_ic_play_circle_outline, shadowOf(play.getDrawable()).getCreatedFromResId());

        // like walker's comment from its more-panel: +1 on screen, sent once
        row(activity, 0).findViewById(R.id.iv_scenicCommentMore).performClick();
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.rl_moreFunction).getVisibility());
        row(activity, 0).findViewById(R.id.iv_likeImage).performClick();
        assertEquals("1", text(row(activity, 0), R.id.tv_likeCount));
        // A second like tap leaves the count at 1, so a comment can be liked only once on screen.
        row(activity, 0).findViewById(R.id.iv_likeImage).performClick();
        assertEquals("1", text(row(activity, 0), R.id.tv_likeCount));
        // Polls until the stored comment shows the single like, which proves the like was sent
        // exactly once.
        waitUntil(() -> spot(101).getScenicCommentList().get(0).getLikeCount() == 1);

        row(activity, 1).findViewById(R.id.tv_scenicCommentUserName).performClick();
        Intent user = waitNext(activity, MeUserInfoActivity.class);
        // Tapping the author name must pass that author as a UserInfo with id 2 under
        // "selectedUser".
        assertEquals(2, ((UserInfo) user.getSerializableExtra("selectedUser")).getId());

        ((ViewGroup) row(activity, 1).findViewById(R.id.fl_imageList)).getChildAt(1).performClick();
        Intent image = next(activity, SimpleImageActivity.class);
        assertEquals(spot(101).getScenicCommentList().get(1).getImageURLList(), image.getStringArrayListExtra("IMAGE_URLS_KEY"));
        // The second thumbnail was clicked, so the position is 1; the extra key is spelled
        // IMAGE_POSTION_KEY and must match as written.
        assertEquals(1, image.getIntExtra("IMAGE_POSTION_KEY", -1));

        activity.findViewById(R.id.iv_createNewComment).performClick();
        // Before logIn, the create button opens the login screen instead of the comment writer.
        next(activity, SettingsLoginActivity.class);
        logIn(1);
        activity.findViewById(R.id.iv_createNewComment).performClick();
        // The writer is started for a result, and the test opens it with that same intent.
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        CreateScenicCommentActivity writer = open(CreateScenicCommentActivity.class, create);
        ((EditText) writer.findViewById(R.id.et_comment_content)).setText("门口的石狮子很可爱");
        writer.findViewById(R.id.bt_submit_comment).performClick();
        waitUntil(writer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(writer).getResultCode());
        // The stored list puts the new comment at index 0, newest first.
        assertEquals("门口的石狮子很可爱", spot(101).getScenicCommentList().get(0).getContent());
    }

    @Test
    public void audioPlaysAgainAfterItsEndSwitchesWhilePreparingAndSurvivesAnUnreadableClip() throws Exception {
        ScenicSpot spot = spot(101);
        String first = spot.getScenicCommentList().get(1).getAudioURL();
        // The second URL swaps voice1 for voice2 in the first and only matters as a second
        // registered data source.
        String second = first.replace("voice1", "voice2");
        // walker's comment has a clip too
        Field audio = ScenicComment.class.getDeclaredField("audioURL");
        audio.setAccessible(true);
        audio.set(spot.getScenicCommentList().get(0), second);
        for (String url : Arrays.asList(first, second)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            player[0] = shadow;
            // EMULATE makes calls made in a wrong state behave as on a device rather than
            // throwing, so the quick switching below runs as it would for real.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        Intent intent = new Intent(app(), ScenicDetailedInfoActivity.class);
        intent.putExtra("ScenicSpotInfo", spot);
        ScenicDetailedInfoActivity activity = open(ScenicDetailedInfoActivity.class, intent);

        // 小林's clip plays to its end; the next tap loads it again
        row(activity, 1).findViewById(R.id.iv_scenicAudioPlayOrPause).performClick();
        // Idling past the 3000 ms clip length lets it run to completion; the extra 100 ms is
        // margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(ShadowMediaPlayer.State.IDLE, player[0].getState());
        row(activity, 1).findViewById(R.id.iv_scenicAudioPlayOrPause).performClick();
        // PREPARING right after the tap shows that the finished clip is prepared again rather than
        // resumed.
        assertEquals(ShadowMediaPlayer.State.PREPARING, player[0].getState());

        // walker's clip, tapped while that one is still preparing, plays instead
        row(activity, 0).findViewById(R.id.iv_scenicAudioPlayOrPause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // player[0] is the last player created. It ends STARTED on the second clip, so the first
        // clip's pending prepare did not take over.
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(DataSource.toDataSource(second), player[0].getDataSource());

        // a clip that cannot be read keeps its play icon
        ShadowMediaPlayer.addException(DataSource.toDataSource(first), new IOException("unreadable"));
        row(activity, 1).findViewById(R.id.iv_scenicAudioPlayOrPause).performClick();
        ImageView play = (ImageView) row(activity, 1).findViewById(R.id.iv_scenicAudioPlayOrPause);
        assertEquals(R.drawable.scenic_ic_play_circle_outline, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void replyNeedsTextAndLoginThenShowsUnderTheComment() throws Exception {
        ScenicDetailedInfoActivity activity = open(106);
        View comment = row(activity, 0);
        // The add-reply image opens the inline input under the comment.
        comment.findViewById(R.id.iv_addUserCommentImage).performClick();
        assertEquals(View.VISIBLE, comment.findViewById(R.id.ll_scenicUserCommentInput).getVisibility());
        // An empty submit and then a logged-out submit each stop at a toast.
        comment.findViewById(R.id.btn_scenicUserCommentInputFinish).performClick();
        assertEquals("您还没有输入任何内容", ShadowToast.getTextOfLatestToast());
        ((EditText) comment.findViewById(R.id.et_scenicUserCommentInput)).setText("下午也不错");
        comment.findViewById(R.id.btn_scenicUserCommentInputFinish).performClick();
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());

        logIn(1);
        // The same row view is reused after login, so the typed text is still in its input.
        comment.findViewById(R.id.btn_scenicUserCommentInputFinish).performClick();
        ViewGroup replies = (ViewGroup) row(activity, 0).findViewById(R.id.ll_userCommentsList);
        assertEquals(2, replies.getChildCount());
        // The new reply shows the name of the user signed in by logIn(1).
        assertEquals("traveller", text(replies.getChildAt(1), R.id.tv_scenicComment_userCommentUserName));
        assertEquals("下午也不错", text(replies.getChildAt(1), R.id.tv_scenicComment_userCommentContent));
        // Polls until the server holds two replies, because the on-screen reply appears before the
        // stored one.
        waitUntil(() -> spot(106).getScenicCommentList().get(0).getUserCommentList().size() == 2);
        assertEquals("下午也不错", spot(106).getScenicCommentList().get(0).getUserCommentList().get(1).getCommentContent());
    }

    @Test
    public void introductionIsShortenedAt100CharactersAndTheStarNeedsNoComments() throws Exception {
        ScenicDetailedInfoActivity activity = open(103);
        EditText intro = (EditText) activity.findViewById(R.id.et_scenicIntroduction);
        // The introduction of spot 103 is shown whole at first.
        assertEquals(spot(103).getIntroduction(), intro.getText().toString());
        // the score star of a spot without comments (the header is the only row)
        activity.findViewById(R.id.iv_scenicScore).performClick();
        // The star tap only has to work on a spot with no comment rows; it does not enable
        // editing.
        assertFalse(intro.isEnabled());

        // edit: the text opens in full and becomes editable; save keeps it
        activity.findViewById(R.id.iv_editOrSaveImage).performClick();
        assertTrue(intro.isEnabled());
        StringBuilder longText = new StringBuilder();
        // Fifteen copies of an 11-character sentence give 165 characters, over the 100-character
        // cut.
        for (int i = 0; i < 15; i++) {
            longText.append("大礼堂建于一九一七年，");
        }
        intro.setText(longText);
        activity.findViewById(R.id.iv_editOrSaveImage).performClick();
        assertFalse(intro.isEnabled());

        activity.findViewById(R.id.iv_moreOrLessImage).performClick();
        // The short form is the first 100 characters plus " ...", and the next tap restores the
        // full text.
        assertEquals(longText.substring(0, 100) + " ...", intro.getText().toString());
        activity.findViewById(R.id.iv_moreOrLessImage).performClick();
        assertEquals(longText.toString(), intro.getText().toString());
    }

    @Test
    public void imageScreenOpensAtTheGivenImageOrShowsTheBundledOne() throws Exception {
        Intent intent = new Intent(app(), SimpleImageActivity.class);
        intent.putStringArrayListExtra("IMAGE_URLS_KEY", new ArrayList<>(spot(106).getImageURLList()));
        intent.putExtra("IMAGE_POSTION_KEY", 1);
        // The pager item layout comes in through the intent, and pages are inflated from it.
        intent.putExtra("IMAGE_PAGER_ITEM_LAYOUT_ID", R.layout.scenic_image_pager_item_fitcenter);
        ViewPager pager = pager(open(SimpleImageActivity.class, intent));
        assertEquals(2, pager.getAdapter().getCount());
        // Opens on the page given by IMAGE_POSTION_KEY, here the second of two.
        assertEquals(1, pager.getCurrentItem());

        // no addresses: the bundled drawable 2130837716 is loaded, not the error placeholder
        ViewPager bundled = pager(Robolectric.buildActivity(SimpleImageActivity.class).setup().get());
        assertEquals(1, bundled.getAdapter().getCount());
        View only = bundled.getChildAt(0);
        // Waits for the progress bar to hide, meaning loading is over, before the drawable is
        // read.
        waitUntil(() -> only.findViewById(R.id.pb_image_pager_item).getVisibility() == View.GONE);
        Drawable shown = ((ImageView) only.findViewById(R.id.iv_image_pager_item)).getDrawable();
        // The page must show a bitmap created from some resource other than the error image.
        assertTrue(shown instanceof BitmapDrawable && shadowOf(shown).getCreatedFromResId() != R.drawable.scenic_image_ic_error);
    }

    @Test
    public void recreatedImageScreenKeepsItsPageAndTheSpotScreenItsOneHeaderPager() throws Exception {
        Intent intent = new Intent(app(), SimpleImageActivity.class);
        intent.putStringArrayListExtra("IMAGE_URLS_KEY", new ArrayList<>(spot(106).getImageURLList()));
        intent.putExtra("IMAGE_PAGER_ITEM_LAYOUT_ID", R.layout.scenic_image_pager_item_fitcenter);
        ActivityController<SimpleImageActivity> images = Robolectric.buildActivity(SimpleImageActivity.class, intent).setup();
        // No position extra is given here, so after recreate the page can only come from saved
        // state.
        pager(images.get()).setCurrentItem(1);
        // e.g. a rotation
        images.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager(images.get()).getCurrentItem());

        Intent detail = new Intent(app(), ScenicDetailedInfoActivity.class);
        detail.putExtra("ScenicSpotInfo", spot(101));
        ActivityController<ScenicDetailedInfoActivity> spotScreen = Robolectric.buildActivity(ScenicDetailedInfoActivity.class, detail).setup();
        spotScreen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the header container must hold exactly one child, not a second pager next
        // to the restored one.
        assertEquals(1, ((ViewGroup) spotScreen.get().findViewById(R.id.ll_scenic_header_fragment)).getChildCount());
    }

    private static ViewPager pager(SimpleImageActivity activity) {
        // The pager is the first child of the content root.
        return (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
