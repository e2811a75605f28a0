/*
 * Runs the app's home screen in a Robolectric test and waits for its route list to fill from
 * DemoServer. It prints the chosen city and each route's id, name, description and like count,
 * then writes a PNG of the whole window. The server is started first and stopped in the finally
 * block, so it shuts down even when a step throws.
 */
package com.pelsavel.demo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavel.demo.base_structure.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import server.DemoServer;

/**
 * Starts the program: the back-end stand-in, then the app from MainActivity under Robolectric (its
 * host here). Prints what the home screen holds and saves a screenshot of it, then ends.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DemoServer.start();
        try {
            // setup() takes the activity through create, start and resume and makes it visible,
            // which starts the home screen's first load.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView list = ((PullToRefreshListView) activity.findViewById(R.id.plistview)).getRefreshableView();
            // There is a 15-second cap. A timeout does not fail the run; the output then shows
            // whatever had arrived.
            long deadline = System.currentTimeMillis() + 15000;
            // The first two rows are the pull-to-refresh header and the advertisement head, so a
            // count above 2 means more rows have been added.
            while (list.getAdapter().getCount() <= 2 && System.currentTimeMillis() < deadline) {
                // idle runs the tasks queued on the main looper, such as posted answers, and the
                // sleep gives background work time to progress.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // One last idle applies anything posted after the loop's final check, before the
            // screen is read.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("City: " + ((Button) activity.findViewById(R.id.btn_chose_city)).getText());
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Header and footer rows are not Route objects and are skipped.
                if (adapter.getItem(i) instanceof Route) {
                    Route r = (Route) adapter.getItem(i);
                    System.out.println("Route " + r.getId() + ": " + r.getScenicName() + " - "
                            + r.getDescription() + " (" + r.getLikeCount() + " likes)");
                }
            }

            View root = activity.getWindow().getDecorView();
            // The decor view already has its size from setup's layout pass, and NATIVE graphics
            // mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screenshots/home.png");
            // Creates target/screenshots if it is missing.
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
        } finally {
            DemoServer.stop();
        }
    }
}
