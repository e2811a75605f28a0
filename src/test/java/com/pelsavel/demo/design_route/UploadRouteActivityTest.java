/*
 * Drives UploadRouteActivity under Robolectric against the demo server. openUpload logs in, builds
 * a two-spot Route for scenic area 2 and opens the activity with it as the "currentRoute" extra.
 * Each test presses the upload button and checks what follows: a full upload read back from both
 * the city and the user route lists, an upload while the server is stopped, and a thumbnail path
 * that names no file.
 */
package com.pelsavel.demo.design_route;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.pelsavel.demo.MainActivity;
import com.pelsavel.demo.R;
import com.pelsavel.demo.TestSupport;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.base_structure.RoutePoint;
import com.pelsavel.demo.base_structure.ScenicSpot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.DemoServer;

@RunWith(RobolectricTestRunner.class)
public class UploadRouteActivityTest extends TestSupport {

    /** UploadRouteActivity as DesignRouteActivity opens it, for two of 故宫's spots. */
    @SuppressWarnings("unchecked")
    private static UploadRouteActivity openUpload(File thumbnail) throws Exception {
        // Logs in as user 1 first; the first test later expects this user's route list to hold the
        // upload.
        logIn(1);
        // Asks the server for the inner spots of scenic area 2; the first test expects the first
        // two to have ids 105 and 106.
        List<ScenicSpot> spots = (List<ScenicSpot>) ask(2, "/api/scenic/inner_list", "parentId", "2").get("object");
        List<RoutePoint> points = new ArrayList<>();
        // Each route point copies only a spot's position, so point i lines up with spot i.
        for (ScenicSpot spot : spots.subList(0, 2)) {
            RoutePoint p = new RoutePoint();
            p.setLatitude(spot.getLatitude());
            p.setLongitude(spot.getLongitude());
            points.add(p);
        }
        Route route = new Route();
        route.setCityName("北京");
        route.setScenicId(2);
        route.setScenicSpotList(new ArrayList<>(spots.subList(0, 2)));
        route.setRoutePointList(points);
        // The route carries the thumbnail as a local file path; after upload the server must give
        // back a URL serving the same bytes.
        route.setThumbnailURL(thumbnail.getPath());
        Intent intent = new Intent(app(), UploadRouteActivity.class);
        Bundle argument = new Bundle();
        argument.putSerializable("currentRoute", route);
        intent.putExtras(argument);
        return open(UploadRouteActivity.class, intent);
    }

    @Test
    public void uploadsTheThumbnailThenTheRouteAndReturnsHome() throws Exception {
        File thumbnail = new File(app().getCacheDir(), "shot.png");
        Files.write(thumbnail.toPath(), PNG);
        UploadRouteActivity upload = openUpload(thumbnail);
        ((EditText) upload.findViewById(R.id.upload_route_description_editText)).setText("午门到太和殿");
        upload.findViewById(R.id.upload_route_button).performClick();
        // The asserts below run only once the screen has moved on to MainActivity, so the upload
        // has finished.
        waitNext(upload, MainActivity.class);
        assertEquals("Upload successful!", ShadowToast.getTextOfLatestToast());

        // Entry 0 of 北京's first page of routes is taken as the route just uploaded.
        Route city = (Route) ((List<?>) ask(0, "/api/route/list", "cityname", "北京", "page", "0").get("object")).get(0);
        assertEquals("午门到太和殿", city.getDescription());
        assertEquals(2, city.getScenicId());
        assertEquals(105, city.getScenicSpotList().get(0).getId());
        assertEquals(106, city.getScenicSpotList().get(1).getId());
        // Point 1 comes from the second spot, so its latitude must be exactly 39.9164 (delta 0).
        assertEquals(39.9164, city.getRoutePointList().get(1).getLatitude(), 0);
        try (InputStream in = new URL(city.getThumbnailURL()).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
        // User 1's own list must show the same route id, tying the upload to the logged-in user.
        Route mine = (Route) ((List<?>) ask(0, "/api/route/user_list", "user_id", "1", "page", "0").get("object")).get(0);
        assertEquals(city.getId(), mine.getId());
    }

    @Test
    public void anUploadTheServerNeverGetsSaysSoAndClosesItsDialog() throws Exception {
        File thumbnail = new File(app().getCacheDir(), "shot.png");
        Files.write(thumbnail.toPath(), PNG);
        UploadRouteActivity upload = openUpload(thumbnail);
        // Counts the network dispatchers before the presses, so the check below shows the failed
        // presses added none.
        long dispatchers = networkDispatchers();
        // With the server stopped no press gets an answer; the finally block restarts it so later
        // tests reach it again.
        DemoServer.stop();
        try {
            // A second press shows that a retry after a failure also fails and closes its dialog.
            for (int press = 0; press < 2; press++) {
                upload.findViewById(R.id.upload_route_button).performClick();
                waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            }
            assertEquals("上传失败，外部错误", ShadowToast.getTextOfLatestToast());
            // the presses share the screen's one queue and its threads
            assertEquals(dispatchers, networkDispatchers());
        } finally {
            DemoServer.start();
        }
    }

    @Test
    public void aMissingThumbnailFileSaysSo() throws Exception {
        // gone.png is never written, so the thumbnail path names no file.
        UploadRouteActivity upload = openUpload(new File(app().getCacheDir(), "gone.png"));
        upload.findViewById(R.id.upload_route_button).performClick();
        // The toast is checked right after the click, with no wait.
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        // the code still sends the route, with an empty thumbnail; let that finish here
        waitNext(upload, MainActivity.class);
    }
}
