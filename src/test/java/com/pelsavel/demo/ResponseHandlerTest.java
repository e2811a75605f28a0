/*
 * Checks how ResponseHandler.handlerGson turns a JSON reply into a map with the keys "object",
 * "error" and "message". The int passed to the constructor picks the class that "object" is read
 * into, by its index in TYPES. Every index is fed a single object, a two-element array and a null.
 * Index 6, input that is not a JSON object, and replies missing keys are then checked on their
 * own.
 */
package com.pelsavel.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsavel.demo.base_structure.Advertisement;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.base_structure.ScenicComment;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.base_structure.UserComment;
import com.pelsavel.demo.base_structure.UserInfo;
import com.pelsavel.demo.rest_call.ResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Each type reads "object" into its class, as one object, a list or null. */
@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {
    /**
     * Order matters: index i is the class expected from new ResponseHandler(i), so 0 gives Route
     * and 5 gives Advertisement. Index 6 is past the end and is tested separately.
     */
    private static final Class<?>[] TYPES = {Route.class, ScenicComment.class, ScenicSpot.class,
            UserComment.class, UserInfo.class, Advertisement.class};

    @Test
    public void eachTypeReadsObjectListAndNull() {
        for (int type = 0; type < TYPES.length; type++) {
            ResponseHandler handler = new ResponseHandler(type);
            Map<String, Object> one = handler.handlerGson("{\"object\":{\"id\":7},\"error\":\"0\",\"message\":\"ok\"}");
            // Compares exact classes rather than using instanceof, so a subclass or a generic map
            // here would fail.
            assertEquals(TYPES[type], one.get("object").getClass());
            assertEquals("0", one.get("error"));
            assertEquals("ok", one.get("message"));

            List<?> list = (List<?>) handler.handlerGson("{\"object\":[{\"id\":1},{\"id\":2}],\"error\":\"0\",\"message\":\"\"}").get("object");
            assertEquals(2, list.size());
            assertEquals(TYPES[type], list.get(1).getClass());

            // A JSON null still puts the key into the map with a null value, which is why
            // containsKey is checked as well as get.
            Map<String, Object> none = handler.handlerGson("{\"object\":null,\"error\":\"1\",\"message\":\"错误\"}");
            assertTrue(none.containsKey("object"));
            assertNull(none.get("object"));
            assertEquals("1", none.get("error"));
            assertEquals("错误", none.get("message"));
        }
        // Here "error" is the bare number 0 rather than "0". The nested array inside Route must
        // come back as ScenicSpot objects with their name and latitude filled in.
        Route route = (Route) new ResponseHandler(0).handlerGson(
                "{\"object\":{\"id\":3,\"scenicSpotList\":[{\"name\":\"太和殿\",\"latitude\":39.9}]},\"error\":0,\"message\":\"\"}").get("object");
        assertEquals(3, route.getId());
        assertEquals("太和殿", route.getScenicSpotList().get(0).getName());
        // A delta of 0 demands the exact double that was written in the JSON.
        assertEquals(39.9, route.getScenicSpotList().get(0).getLatitude(), 0);
    }

    @Test
    public void typeSixReadsNoObjectAndBrokenAnswersGiveWhatWasRead() {
        // Index 6 maps to no class, so the object is not read, yet "error" still is.
        Map<String, Object> map = new ResponseHandler(6).handlerGson("{\"object\":{\"id\":7},\"error\":\"0\",\"message\":\"ok\"}");
        assertNull(map.get("object"));
        assertEquals("0", map.get("error"));

        // Both HTML and a bare JSON array yield an empty map rather than an exception.
        assertTrue(new ResponseHandler(0).handlerGson("<html>502</html>").isEmpty());
        assertTrue(new ResponseHandler(6).handlerGson("[]").isEmpty());
        // no "object": nothing read; no "message": the object but neither error nor message
        assertTrue(new ResponseHandler(4).handlerGson("{\"error\":\"0\",\"message\":\"\"}").isEmpty());
        Map<String, Object> noMessage = new ResponseHandler(2).handlerGson("{\"object\":{\"id\":1},\"error\":\"0\"}");
        assertTrue(noMessage.get("object") instanceof ScenicSpot);
        assertFalse(noMessage.containsKey("error"));
        assertFalse(noMessage.containsKey("message"));
    }
}
