/*
 * Turns a JSON reply of the form {object, error, message} into a map with the keys "object",
 * "error" and "message". The type code given to the constructor selects, in handlerGson, the class
 * Gson reads the "object" element into; codes not listed there go to the Route parser. Each typed
 * parser stores one instance when "object" is a JSON object, a List when it is an array, and null
 * when it is JSON null. Exceptions are caught and printed, so callers always get a map, holding
 * whatever keys were stored before the failure.
 */
package com.pelsavel.demo.rest_call;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavel.demo.Constants;
import com.pelsavel.demo.base_structure.Advertisement;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.base_structure.ScenicComment;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.base_structure.UserComment;
import com.pelsavel.demo.base_structure.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResponseHandler {

    /**
     * Fixed for the life of the handler, so one instance parses one kind of response.
     */
    private int handleType = 0;

    public ResponseHandler(int handleType) {
        this.handleType = handleType;
    }

    /**
     * Dispatches on handleType; each branch returns a new map, so calls on one handler share no
     * state.
     */
    public Map<String, Object> handlerGson(String gsonStr) {

        Map<String, Object> map;

        switch (handleType) {
            case Constants.SCENIC_COMMENT_CLASS:
                map = handlerScenicCommentJson(gsonStr);
                break;
            case Constants.SCENIC_SPOT_CLASS:
                map = handlerScenicSpotJson(gsonStr);
                break;
            case Constants.USER_COMMENT_CLASS:
                map = handlerUserCommentJson(gsonStr);
                break;
            case Constants.USER_INFO_CLASS:
                map = handlerUserInfoJson(gsonStr);
                break;
            case Constants.ADVERTISEMENT_CLASS:
                map = handlerAdvertisementJson(gsonStr);
                break;
            case Constants.NONE_CLASS:
                map = handlerNoneJson(gsonStr);
                break;
            // Any code other than the six listed constants is parsed as Route data.
            default:
                map = handlerRouteJson(gsonStr);
                break;
        }

        return map;

    }

    /**
     * 处理返回Route的JSON
     *
     * @param jsonString
     * @return
     */

    private Map<String, Object> handlerRouteJson(String jsonString) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        Route route;
        List<Route> routeList = new ArrayList<Route>();
        Log.e("--------", "fuck jsonString" + jsonString);
        try {
            JsonParser parser = new JsonParser();
            // A reply whose top level is not a JSON object, e.g. an array, throws here and the
            // empty map is returned.
            JsonObject jsonObj = parser.parse(jsonString).getAsJsonObject();

            // A missing key yields a Java null here, and the toString call below then throws into
            // the catch, leaving the map empty.
            JsonElement objElement = jsonObj.get("object");
            JsonElement errorElement = jsonObj.get("error");
            JsonElement messageElement = jsonObj.get("message");
            // JSON null prints as null, which marks the no-object case; a JSON string "null"
            // prints with quotes and so does not match.
            if (!objElement.toString().equals("null")) {
                // Anything that is not an object is read as an array; a primitive such as 5 throws
                // here and is caught, leaving no "error" or "message".
                if (objElement.isJsonObject()) {
                    // 返回一个route对象时 处理
                    Gson gson = new Gson();
                    route = gson.fromJson(objElement, Route.class);
                    resultMap.put("object", route);
                } else {
                    Log.e("--------", "zhixingdaole route Array fuck");
                    JsonArray resultArray = objElement.getAsJsonArray();

                    // 使用GSON 解析Json，直接返回存储了route的list
                    Gson gson = new Gson();

                    // Each array element is deserialised on its own; an empty array gives an empty
                    // list rather than null.
                    for (JsonElement je : resultArray) {
                        route = gson.fromJson(je, Route.class);
                        routeList.add(route);
                    }
                    resultMap.put("object", routeList);

                }
            } else {

                resultMap.put("object", null);

            }

            // Both strings are read before either is stored, so a reply without "message" keeps
            // "object" but has neither "error" nor "message".
            String error = errorElement.getAsString();
            String message = messageElement.getAsString();
            resultMap.put("error", error);
            resultMap.put("message", message);

        } catch (Exception e) {
            // The exception is printed and not rethrown, so the caller receives a partial map.
            e.printStackTrace();
        }

        return resultMap;
    }

    /**
     * 处理返回景区comment的JSON
     *
     * @param jsonString
     * @return
     */
    private Map<String, Object> handlerScenicCommentJson(String jsonString) {
        // Follows the same steps and rules as the Route parser, reading ScenicComment instances.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        ScenicComment scenicComment;
        List<ScenicComment> scenicCommentList = new ArrayList<ScenicComment>();
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(jsonString).getAsJsonObject();
            JsonElement objElement = jsonObj.get("object");
            JsonElement errorElement = jsonObj.get("error");
            JsonElement messageElement = jsonObj.get("message");
            if (!objElement.toString().equals("null")) {
                if (objElement.isJsonObject()) {
                    // 返回一个scenicComment对象时 处理
                    Gson gson = new Gson();
                    scenicComment = gson.fromJson(objElement, ScenicComment.class);
                    resultMap.put("object", scenicComment);
                } else {
                    JsonArray resultArray = objElement.getAsJsonArray();

                    // 使用GSON 解析Json，直接返回存储了scenicComment的list
                    Gson gson = new Gson();

                    for (JsonElement je : resultArray) {
                        scenicComment = gson.fromJson(je, ScenicComment.class);
                        scenicCommentList.add(scenicComment);
                    }
                    resultMap.put("object", scenicCommentList);

                }
            } else {

                resultMap.put("object", null);
            }


            String error = errorElement.getAsString();
            String message = messageElement.getAsString();
            resultMap.put("error", error);
            resultMap.put("message", message);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultMap;
    }

    /**
     * 处理返回景区spot的JSON
     *
     * @param jsonString
     * @return
     */
    private Map<String, Object> handlerScenicSpotJson(String jsonString) {
        // Follows the same steps and rules as the Route parser, reading ScenicSpot instances and
        // logging the raw reply and each array element.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        ScenicSpot scenicSpot;
        List<ScenicSpot> scenicSpotList = new ArrayList<ScenicSpot>();
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(jsonString).getAsJsonObject();
            Log.e("+++++++--", jsonString);
            JsonElement objElement = jsonObj.get("object");
            JsonElement errorElement = jsonObj.get("error");
            JsonElement messageElement = jsonObj.get("message");
            if (!objElement.toString().equals("null")) {
                if (objElement.isJsonObject()) {
                    // 返回一个scenicSpot对象时 处理
                    Gson gson = new Gson();
                    scenicSpot = gson.fromJson(objElement, ScenicSpot.class);
                    resultMap.put("object", scenicSpot);
                } else {
                    JsonArray resultArray = objElement.getAsJsonArray();

                    // 使用GSON 解析Json，直接返回存储了scenicSpot的list
                    Gson gson = new Gson();

                    for (JsonElement je : resultArray) {
                        Log.e("+++++++--", je.toString());
                        scenicSpot = gson.fromJson(je, ScenicSpot.class);
                        scenicSpotList.add(scenicSpot);
                    }
                    // NavigationSelectScenicActivity reads this entry as an ArrayList, which
                    // matches the ArrayList built here for array replies.
                    resultMap.put("object", scenicSpotList);

                }
            } else {

                resultMap.put("object", null);
            }


            String error = errorElement.getAsString();
            String message = messageElement.getAsString();
            resultMap.put("error", error);
            resultMap.put("message", message);

        } catch (Exception e) {
            Log.e("+++++++--", "catch exception");
            e.printStackTrace();
        }

        return resultMap;

    }


    /**
     * 处理返回userComment的JSON
     *
     * @param jsonString
     * @return
     */
    private Map<String, Object> handlerUserCommentJson(String jsonString) {
        // Follows the same steps and rules as the Route parser, reading UserComment instances.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        UserComment userComment = new UserComment();
        List<UserComment> userCommentList = new ArrayList<UserComment>();
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(jsonString).getAsJsonObject();
            JsonElement objElement = jsonObj.get("object");
            JsonElement errorElement = jsonObj.get("error");
            JsonElement messageElement = jsonObj.get("message");
            if (!objElement.toString().equals("null")) {
                if (objElement.isJsonObject()) {
                    // 返回一个UserComment对象时 处理
                    Gson gson = new Gson();
                    // The placeholder UserComment created above is replaced by whatever Gson
                    // produces here.
                    userComment = gson.fromJson(objElement, UserComment.class);
                    resultMap.put("object", userComment);
                } else {
                    JsonArray resultArray = objElement.getAsJsonArray();

                    // 使用GSON 解析Json，直接返回存储了userComment的list
                    Gson gson = new Gson();

                    for (JsonElement je : resultArray) {
                        userComment = gson.fromJson(je, UserComment.class);
                        userCommentList.add(userComment);
                    }
                    resultMap.put("object", userCommentList);

                }
            } else {

                resultMap.put("object", null);
            }


            String error = errorElement.getAsString();
            String message = messageElement.getAsString();
            resultMap.put("error", error);
            resultMap.put("message", message);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultMap;


    }

    /**
     * 处理返回userInfo的JSON
     *
     * @param jsonString
     * @return
     */
    private Map<String, Object> handlerUserInfoJson(String jsonString) {
        // Follows the same steps and rules as the Route parser, reading UserInfo instances.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        UserInfo userInfo;
        List<UserInfo> userInfoList = new ArrayList<UserInfo>();
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(jsonString).getAsJsonObject();
            JsonElement objElement = jsonObj.get("object");
            JsonElement errorElement = jsonObj.get("error");
            JsonElement messageElement = jsonObj.get("message");
            if (!objElement.toString().equals("null")) {
                Log.e("------+++++++", "fuck youzhixingjinlaile ");
                if (objElement.isJsonObject()) {
                    // 返回一个userInfo对象时 处理
                    Gson gson = new Gson();
                    userInfo = gson.fromJson(objElement, UserInfo.class);
                    resultMap.put("object", userInfo);
                } else {
                    JsonArray resultArray = objElement.getAsJsonArray();

                    // 使用GSON 解析Json，直接返回存储了userInfo的list
                    Gson gson = new Gson();

                    for (JsonElement je : resultArray) {
                        userInfo = gson.fromJson(je, UserInfo.class);
                        userInfoList.add(userInfo);
                    }
                    resultMap.put("object", userInfoList);

                }
            } else {

                resultMap.put("object", null);
            }


            String error = errorElement.getAsString();
            String message = messageElement.getAsString();
            resultMap.put("error", error);
            resultMap.put("message", message);

        } catch (Exception e) {
            Log.e("------+++++++", "catch exception");
            e.printStackTrace();
        }

        return resultMap;


    }

    /**
     * 处理返回advertisement的JSON
     *
     * @param jsonString
     * @return
     */
    private Map<String, Object> handlerAdvertisementJson(String jsonString) {
        // Follows the same steps and rules as the Route parser, reading Advertisement instances.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        Advertisement advertisement;
        List<Advertisement> advertisementList = new ArrayList<Advertisement>();
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(jsonString).getAsJsonObject();
            JsonElement objElement = jsonObj.get("object");
            JsonElement errorElement = jsonObj.get("error");
            JsonElement messageElement = jsonObj.get("message");
            if (!objElement.toString().equals("null")) {
                if (objElement.isJsonObject()) {
                    // 返回一个advertisement对象时 处理
                    Gson gson = new Gson();
                    advertisement = gson.fromJson(objElement, Advertisement.class);
                    resultMap.put("object", advertisement);
                } else {
                    JsonArray resultArray = objElement.getAsJsonArray();

                    // 使用GSON 解析Json，直接返回存储了advertisement的list
                    Gson gson = new Gson();

                    for (JsonElement je : resultArray) {
                        advertisement = gson.fromJson(je, Advertisement.class);
                        advertisementList.add(advertisement);
                    }
                    resultMap.put("object", advertisementList);

                }
            } else {

                resultMap.put("object", null);
            }


            String error = errorElement.getAsString();
            String message = messageElement.getAsString();
            resultMap.put("error", error);
            resultMap.put("message", message);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultMap;


    }

    /**
     * 处理返回none的JSON
     * 目前解析不到object的任务都用此方法
     *
     * @param jsonString
     * @return
     */
    private Map<String, Object> handlerNoneJson(String jsonString) {
        // For replies whose "object" is not parsed, only "error" and "message" are read and
        // "object" is stored as null.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(jsonString).getAsJsonObject();
            JsonElement errorElement = jsonObj.get("error");
            JsonElement messageElement = jsonObj.get("message");
            String error = errorElement.getAsString();
            String message = messageElement.getAsString();
            resultMap.put("error", error);
            resultMap.put("message", message);
            // "object" is stored last, so if reading "error" or "message" fails the map has no
            // keys; get("object") returns null in both cases.
            resultMap.put("object", null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultMap;
    }


}
