/*
 * Robolectric tests of MainActivity's bottom tab bar: switching among the three tab fragments, the
 * two-press back exit, keeping the selected tab across recreation, and tearing down before a
 * location update arrives. Each test builds the activity, clicks a tab row, then idles the main
 * looper so that work posted by the click runs before the fragment manager is read through shown.
 * The Application.mListeners checks tie the tab fragments' registration to which activity instance
 * is live.
 */
package com.pelsavel.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

    /**
     * Returns the one fragment that is added and not hidden, or null if there is none; the
     * assertion fails as soon as a second such fragment turns up, so a tab switch that forgets to
     * hide the old fragment breaks every caller.
     */
    private static Fragment shown(MainActivity activity) {
        Fragment visible = null;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f.isAdded() && !f.isHidden()) {
                assertEquals("one tab at a time", null, visible);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void tabsSwitchAndBackTwiceCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof ScenicFragment);

        activity.findViewById(R.id.rl_navigation).performClick();
        // Without this idle the click's posted work may not have run yet, and shown would still
        // report the previous tab.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof NavigationFragment);
        activity.findViewById(R.id.rl_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof MeFragment);
        activity.findViewById(R.id.rl_scenic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ScenicFragment);

        // A first back press only shows the warning toast and leaves the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // after two seconds a single press only warns again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsTheShownTabAndTheOldHomeStopsListening() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment home = shown(controller.get());
        // The home fragment of the first activity instance is registered as a listener once setup
        // completes.
        assertTrue(Application.mListeners.contains(home));
        controller.get().findViewById(R.id.rl_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // e.g. a rotation
        controller.recreate();
        // Runs the posted work of the new instance so its fragments are restored before they are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        assertTrue(shown(activity) instanceof MeFragment);
        ImageView me = (ImageView) activity.findViewById(R.id.iv_me);
        // The Me tab icon must show its pressed drawable, so the tab bar is restored along with
        // the fragment.
        assertEquals(R.mipmap.btn_my_pre, shadowOf(me.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.rl_scenic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ScenicFragment);
        // Once the recreated activity switches tabs, the fragment of the first instance must no
        // longer be registered.
        assertFalse(Application.mListeners.contains(home));
    }

    @Test
    public void leavingBeforeTheLocationComesCrashesNothing() {
        setLocation(31.2304, 121.4737);  // 上海, not the home tab's city
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // The activity is finished and torn down before the looper is idled, so any location
        // callback queued by resume runs only after destroy; no alert dialog may result from it.
        controller.get().finish();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
