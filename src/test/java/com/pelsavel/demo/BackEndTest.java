package com.pelsavel.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.base_structure.UserInfo;
import com.pelsavel.demo.rest_call.MultipartRequest;
import com.pelsavel.demo.rest_call.ResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The back end as the screens read it: RestCallManager for the call, ResponseHandler for the
 * answer, MultipartRequest for uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class BackEndTest extends TestSupport {
    private final Context context = app();

    private Map<String, Object> call(int type, int endpoint, String... keysAndValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        String answer = restCall(1, params, context.getString(R.string.base_url) + context.getString(endpoint));
        return new ResponseHandler(type).handlerGson(answer);
    }

    private static List<Integer> ids(Object routes) {
        List<Integer> ids = new ArrayList<>();
        for (Route r : (List<Route>) routes) {
            ids.add(r.getId());
        }
        return ids;
    }

    @Test
    public void routeListIsPaged() throws Exception {
        assertEquals(List.of(8, 7, 6, 5, 4), ids(call(0, R.string.get_routelist_route, "cityname", "北京", "page", "0").get("object")));
        assertEquals(List.of(3, 2, 1), ids(call(0, R.string.get_routelist_route, "cityname", "北京", "page", "1").get("object")));
        assertEquals(List.of(), ids(call(0, R.string.get_routelist_route, "cityname", "北京", "page", "2").get("object")));
        assertEquals(List.of(7, 2, 1), ids(call(0, R.string.get_routelist_route, "cityname", "北京", "page", "0", "scenic_name", "清华大学").get("object")));
    }

    @Test
    public void routeDetailHoldsItsSpotsInOrderAndItsPoints() throws Exception {
        Route route = (Route) call(0, R.string.get_route_detail_info_route, "route_id", "3").get("object");
        assertEquals("故宫", route.getScenicName());
        assertEquals(List.of(105, 106, 107, 108), List.of(route.getScenicSpotList().get(0).getId(), route.getScenicSpotList().get(1).getId(),
                route.getScenicSpotList().get(2).getId(), route.getScenicSpotList().get(3).getId()));
        assertEquals(7, route.getRoutePointList().size());
    }

    @Test
    public void likeByDeviceIdCountsOnceAndCancels() throws Exception {
        assertEquals("0", call(6, R.string.add_like_route, "user_id", "imei_42", "type", "1", "target_id", "7").get("error"));
        assertEquals("1", call(6, R.string.add_like_route, "user_id", "imei_42", "type", "1", "target_id", "7").get("error"));
        Route liked = (Route) call(0, R.string.get_route_detail_info_route, "route_id", "7", "device_id", "imei_42").get("object");
        assertEquals(1, liked.getLikeCount());
        assertEquals(1, liked.getIsLike());
        assertEquals(0, ((Route) call(0, R.string.get_route_detail_info_route, "route_id", "7", "device_id", "imei_43").get("object")).getIsLike());

        call(6, R.string.cancel_like_route, "user_id", "imei_42", "type", "1", "target_id", "7");
        Route cancelled = (Route) call(0, R.string.get_route_detail_info_route, "route_id", "7", "device_id", "imei_42").get("object");
        assertEquals(0, cancelled.getLikeCount());
        assertEquals(0, cancelled.getIsLike());
    }

    @Test
    public void loginChecksThePassword() throws Exception {
        Map<String, Object> wrong = call(4, R.string.login_route, "username", "traveller", "password", "654321");
        assertEquals("1", wrong.get("error"));
        assertEquals("用户名或密码错误", wrong.get("message"));
        assertEquals(null, wrong.get("object"));
        UserInfo user = (UserInfo) call(4, R.string.login_route, "username", "traveller", "password", "123456").get("object");
        assertEquals(1, user.getId());
        assertEquals(2, user.getFansCount());
    }

    @Test
    public void uploadedFileIsServedBack() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3};
        String boundary = MultipartRequest.getBoundary();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        MultipartRequest.buildPart(out, png, "thumb.png", boundary);
        MultipartRequest.buildTextPart(out, "type", "4", boundary);
        out.writeBytes(MultipartRequest.twoHyphens + boundary + MultipartRequest.twoHyphens + MultipartRequest.lineEnd);

        final Map<String, Object>[] answer = new Map[1];
        Volley.newRequestQueue(context).add(new MultipartRequest(context.getString(R.string.base_url) + context.getString(R.string.upload_image_route),
                null, MultipartRequest.getMimiType(boundary), bytes.toByteArray(), new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        answer[0] = new ResponseHandler(6).handlerGson(new String(response.data));
                    }
                }, null));
        waitUntil(() -> answer[0] != null);
        assertEquals("0", answer[0].get("error"));

        try (InputStream in = new URL(context.getString(R.string.base_storage_url) + "/" + answer[0].get("message")).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
    }
}
