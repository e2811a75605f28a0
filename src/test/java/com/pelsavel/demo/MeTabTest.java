/*
 * Tests of the Me tab against the demo server on localhost:18090: logging in and out, the rows
 * that need a login, and editing the profile through MeInfoSetActivity with its edit pad, gender
 * dialog and avatar picker. Robolectric records the intents a screen starts instead of launching
 * them, so each test opens the next screen from the recorded intent and hands its result back by
 * hand with receiveResult, passing the same request intent so the request code matches.
 * Server-side state is checked with user, and the logged-in copy with Application.currentUserInfo.
 */
package com.pelsavel.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.pelsavel.demo.base_structure.UserInfo;
import com.pelsavel.demo.me_info.ChangeAvatarActivity;
import com.pelsavel.demo.me_info.MeInfoSetActivity;
import com.pelsavel.demo.me_info.SettingsActivity;
import com.pelsavel.demo.me_info.SettingsLoginActivity;
import com.pelsavel.demo.me_info.UserInfoEditPadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import server.DemoServer;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest extends MeTestBase {

    /** Logs in through the login screen, as the Me tab does; the screen is left open for its result. */
    private static SettingsLoginActivity signIn(Intent intent, String name, String password) {
        SettingsLoginActivity login = open(SettingsLoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.et_login_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        // Only starts the login; callers wait for the outcome, since a successful login finishes
        // this screen and a failed one leaves it open with a toast.
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    @Test
    public void logInShowsTheHeaderAndSettingsLogsOut() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.rl_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_view_user_unlog).getVisibility());

        main.findViewById(R.id.rl_view_user_unlog).performClick();
        // The header row starts the login screen for a result; the recorded intent is reused both
        // to open the screen and to deliver its result.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingsLoginActivity.class.getName(), intent.getComponent().getClassName());
        SettingsLoginActivity login = signIn(intent, "traveller", "123456");
        // The login screen finishes only after the server accepts the name and password.
        waitUntil(login::isFinishing);
        // Forwarding the login result to MainActivity is what fills in the header checked below.
        shadowOf(main).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        View me = main.findViewById(R.id.view_user);
        assertEquals(View.VISIBLE, me.getVisibility());
        // Expected profile of the account traveller on the demo server, including its fan and
        // follow counts.
        assertEquals("traveller", text(me, R.id.tv_my_name));
        assertEquals(R.drawable.ic_sex_male, image(me, R.id.iv_my_sex));
        assertEquals("Lv3", text(me, R.id.tv_my_level));
        assertEquals("喜欢在城市里走走停停", text(me, R.id.tv_my_msg));
        assertEquals("2", text(main.findViewById(android.R.id.content), R.id.tv_fans_number));
        assertEquals("1", text(main.findViewById(android.R.id.content), R.id.tv_follow_number));
        controller.pause().resume();
        // the avatar replaces the default picture once it is downloaded
        waitUntil(() -> loaded(me.findViewById(R.id.iv_my_head)));

        main.findViewById(R.id.rl_setting).performClick();
        // Settings is started without a result, so MainActivity learns of the logout only through
        // the pause and resume cycle below.
        Intent settings = shadowOf(main).getNextStartedActivity();
        open(SettingsActivity.class, settings).findViewById(R.id.bt_logout).performClick();
        controller.pause().resume();
        assertNull(Application.currentUserInfo);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_view_user_unlog).getVisibility());
        // After logout the user header is INVISIBLE, not GONE, while the logged-out header becomes
        // visible again.
        assertEquals(View.INVISIBLE, me.getVisibility());
    }

    @Test
    public void loggedOutRowsAskForLoginAndAWrongPasswordShowsTheServersMessage() throws Exception {
        MainActivity main = meTab();
        Intent intent = null;
        // Each of the five rows must start the login screen while nobody is logged in; the loop
        // keeps the last recorded intent for the login attempt.
        for (int row : new int[]{R.id.rl_my_line, R.id.rl_my_comment, R.id.rl_my_collect,
                R.id.rl_my_fans_block, R.id.rl_my_follow_block}) {
            main.findViewById(row).performClick();
            intent = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(SettingsLoginActivity.class.getName(), intent.getComponent().getClassName());
        }
        // The password differs from the one the successful login test uses, so the server refuses
        // it.
        SettingsLoginActivity login = signIn(intent, "traveller", "654321");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast carries the server's refusal text, the login screen stays open and no user is
        // stored.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(Application.currentUserInfo);
    }

    /** The me tab's edit icon: MeInfoSetActivity's Intent. */
    private static Intent infoSet(MainActivity main) {
        main.findViewById(R.id.iv_set_my_info).performClick();
        // The edit icon starts MeInfoSetActivity for a result, so its outcome can later be
        // forwarded to MainActivity.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Edits one row through UserInfoEditPadActivity and its back icon. */
    private static void edit(MeInfoSetActivity info, int row, String was, String now) {
        info.findViewById(row).performClick();
        Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
        // The pad must receive the value the row currently shows in the "currentContent" extra;
        // passing an unchanged value as now covers rows that come back as they were.
        assertEquals(was, intent.getStringExtra("currentContent"));
        UserInfoEditPadActivity pad = open(UserInfoEditPadActivity.class, intent);
        ((EditText) pad.findViewById(R.id.et_editpad)).setText(now);
        // The back icon, not a save button, is what closes the pad and sets the result carrying
        // the typed text.
        pad.findViewById(R.id.iv_user_info_edit_back).performClick();
        shadowOf(info).receiveResult(intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
    }

    @Test
    public void editedProfileIsSavedWithTheNewAvatar() throws Exception {
        // User 3 starts with the name walker, district 北京 and the description edited below.
        logIn(3);
        MainActivity main = meTab();
        Intent infoIntent = infoSet(main);
        MeInfoSetActivity info = open(MeInfoSetActivity.class, infoIntent);
        edit(info, R.id.rl_set_username, "walker", "walker2");
        edit(info, R.id.rl_set_user_district, "北京", "上海");
        edit(info, R.id.rl_set_user_description, "刚开始用，多多指教", "周末爱走路");
        info.findViewById(R.id.tv_set_user_gender_edit).performClick();
        AlertDialog gender = ShadowAlertDialog.getLatestAlertDialog();
        // Item index 1 of the gender dialog shows as 女 and is saved as gender 2, while user 1
        // keeps gender 1 in the discard test.
        shadowOf(gender).clickOnItem(1);
        gender.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("女", text(info.findViewById(android.R.id.content), R.id.tv_set_user_gender_edit));

        info.findViewById(R.id.rl_set_user_avatar).performClick();
        Intent avatarIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        ChangeAvatarActivity avatar = open(ChangeAvatarActivity.class, avatarIntent);
        avatar.findViewById(R.id.bt_pick_avatar).performClick();
        Intent pick = shadowOf(avatar).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = File.createTempFile("avatar", ".png");
        png.deleteOnExit();
        Files.write(png.toPath(), PNG);
        // The picker's answer is a file URI to a temporary PNG; ChangeAvatarActivity then finishes
        // at once and returns that URI as "loadAvatarURL".
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(avatar.isFinishing());
        assertEquals("file://" + png.getPath(), shadowOf(avatar).getResultIntent().getStringExtra("loadAvatarURL"));
        shadowOf(info).receiveResult(avatarIntent, shadowOf(avatar).getResultCode(), shadowOf(avatar).getResultIntent());

        // Submitting uploads the picked file and saves all edits; the screen finishes only after
        // the save succeeds.
        info.findViewById(R.id.btn_user_info_submit).performClick();
        waitUntil(info::isFinishing);
        UserInfo saved = user(3);
        assertEquals("walker2", saved.getName());
        assertEquals("上海", saved.getCityName());
        assertEquals("周末爱走路", saved.getIntroduction());
        assertEquals(2, saved.getGender());
        String url = saved.getAvatarURL();
        // The saved avatar URL must point into the server's upload storage, and downloading it
        // must give back the exact bytes written.
        assertTrue(url, url.startsWith("http://localhost:18090/storage/uploads/"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
        // Forwarding the info screen's result makes the Me tab header show the new name,
        // description and gender without a new login.
        shadowOf(main).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        View me = main.findViewById(R.id.view_user);
        assertEquals("walker2", text(me, R.id.tv_my_name));
        assertEquals("周末爱走路", text(me, R.id.tv_my_msg));
        assertEquals(R.drawable.ic_sex_female, image(me, R.id.iv_my_sex));
    }

    @Test
    public void aNameAnotherUserHasIsNotSaved() throws Exception {
        logIn(1);
        MeInfoSetActivity info = open(MeInfoSetActivity.class, infoSet(meTab()));
        // walker is user 3's name, so the server refuses the rename; both the stored user and the
        // logged-in copy keep the old name.
        edit(info, R.id.rl_set_username, "traveller", "walker");
        info.findViewById(R.id.btn_user_info_submit).performClick();
        // The failure is reported in an alert dialog, so the test waits for that dialog's message
        // rather than for a toast.
        waitUntil(() -> "保存失败！未知错误".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertFalse(info.isFinishing());
        assertEquals("traveller", user(1).getName());
        assertEquals("traveller", Application.currentUserInfo.getName());
    }

    @Test
    public void anEditStaysWhenAnotherRowComesBackUnchanged() throws Exception {
        logIn(2);
        MeInfoSetActivity info = open(MeInfoSetActivity.class, infoSet(meTab()));
        edit(info, R.id.rl_set_user_description, "上海土著，周末逛园子", "周末逛园子");
        // A row returned with its old value must not overwrite an earlier edit of another row; the
        // saved description proves the first edit survived.
        edit(info, R.id.rl_set_user_district, "上海", "上海");
        info.findViewById(R.id.btn_user_info_submit).performClick();
        waitUntil(info::isFinishing);
        assertEquals("周末逛园子", user(2).getIntroduction());
    }

    /** The avatar screen's answer for a picked file. */
    private static void pickAvatar(MeInfoSetActivity info, File photo) {
        info.findViewById(R.id.rl_set_user_avatar).performClick();
        Intent avatarIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        // Hands back the two extras ChangeAvatarActivity would return, without opening that
        // screen.
        shadowOf(info).receiveResult(avatarIntent, Activity.RESULT_OK, new Intent()
                .putExtra("selectedPhotoPath", photo.getPath()).putExtra("loadAvatarURL", "file://" + photo.getPath()));
    }

    @Test
    public void aPhotoThatCannotBeReadIsNotUploaded() throws Exception {
        logIn(1);
        MeInfoSetActivity info = open(MeInfoSetActivity.class, infoSet(meTab()));
        // The path names a file in the temp directory that is never created.
        pickAvatar(info, new File(System.getProperty("java.io.tmpdir"), "no-such-avatar.png"));
        info.findViewById(R.id.btn_user_info_submit).performClick();
        // The missing file is reported synchronously with a toast, and the progress dialog is
        // already closed when submit returns.
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSaveOrUploadWithTheServerDownEndsTheSpinnerAndSaysSo() throws Exception {
        logIn(1);
        MeInfoSetActivity info = open(MeInfoSetActivity.class, infoSet(meTab()));
        edit(info, R.id.rl_set_user_description, "喜欢在城市里走走停停", "周末爱走路");
        File png = File.createTempFile("avatar", ".png");
        png.deleteOnExit();
        Files.write(png.toPath(), PNG);
        // With the server stopped, the first submit tries only the description change, the second
        // also the picked avatar, so each failure path is seen once.
        DemoServer.stop();
        try {
            info.findViewById(R.id.btn_user_info_submit).performClick();
            // Both failures must close the progress dialog before the toast is checked.
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("保存失败！未知错误", ShadowToast.getTextOfLatestToast());
            pickAvatar(info, png);
            info.findViewById(R.id.btn_user_info_submit).performClick();
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("上传失败，外部错误", ShadowToast.getTextOfLatestToast());
        } finally {
            // The server is started again even when an assertion fails, so the following tests
            // still have it.
            DemoServer.start();
        }
        assertFalse(info.isFinishing());
    }

    @Test
    public void nothingChangedIsSaidAndAnAvatarPickWithoutPathChangesNothing() throws Exception {
        logIn(1);
        MeInfoSetActivity info = open(MeInfoSetActivity.class, infoSet(meTab()));
        info.findViewById(R.id.btn_user_info_submit).performClick();
        // Submitting with no edits only shows a toast and sends nothing.
        assertEquals("nothing changed...", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.rl_set_user_avatar).performClick();
        Intent avatarIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        // The avatar row passes the current avatar URL to the avatar screen.
        assertEquals("http://localhost:18090/storage/seed/cover_orange.png", avatarIntent.getStringExtra("loadAvatarURL"));
        ChangeAvatarActivity avatar = open(ChangeAvatarActivity.class, avatarIntent);
        // Backing out of the avatar screen returns a result that must not count as a change.
        avatar.onBackPressed();
        shadowOf(info).receiveResult(avatarIntent, shadowOf(avatar).getResultCode(), shadowOf(avatar).getResultIntent());
        // "file://" with no path is no new avatar
        shadowOf(info).receiveResult(avatarIntent, Activity.RESULT_OK,
                new Intent().putExtra("selectedPhotoPath", "").putExtra("loadAvatarURL", "file://"));
        info.findViewById(R.id.btn_user_info_submit).performClick();
        // Exactly two toasts, both saying nothing changed, show that neither the back-out nor the
        // empty path made submit save anything.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("nothing changed...", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.iv_user_info_setttings_back).performClick();
        // With nothing changed, the back icon finishes the screen without asking.
        assertTrue(info.isFinishing());
    }

    @Test
    public void backWithChangesAsksToDiscard() throws Exception {
        logIn(1);
        MeInfoSetActivity info = open(MeInfoSetActivity.class, infoSet(meTab()));
        info.findViewById(R.id.tv_set_user_gender_edit).performClick();
        AlertDialog gender = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(gender).clickOnItem(1);
        gender.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A back key press after a gender change asks before discarding instead of finishing.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要放弃修改吗？", shadowOf(ask).getMessage().toString());
        // The negative answer keeps the screen open with the change still pending.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(info.isFinishing());
        info.findViewById(R.id.iv_user_info_setttings_back).performClick();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(info.isFinishing());
        // Discarding through the back icon's dialog saves nothing, so user 1's stored gender stays
        // 1.
        assertEquals(1, user(1).getGender());
    }
}
