/*
 * Uploads a route passed in as a serialized Route extra, in two chained requests. The upload
 * button first sends the route's thumbnail file as a hand-built multipart body. The route itself
 * is posted only from inside that request's response listener, so the route post always follows an
 * answer to the image upload, and an image upload error means the route is never posted. The route
 * fields come from the EditText and from the Route's scenic id, city, spot ids and route points,
 * with the last two turned into JSON by Gson. A success answer to the route post opens
 * MainActivity.
 */
package com.pelsavel.demo.design_route;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.pelsavel.demo.Application;
import com.pelsavel.demo.Constants;
import com.pelsavel.demo.MainActivity;
import com.pelsavel.demo.R;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.base_structure.RoutePoint;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.rest_call.MultipartRequest;
import com.pelsavel.demo.rest_call.ResponseHandler;
import com.pelsavel.demo.rest_call.RestCallManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadRouteActivity extends Activity {
    private Context mContext;
    /**
     * Holds the server answers to image uploads, one entry per successful upload. It is created
     * lazily in the first successful response, so it stays null until then, and its first entry
     * becomes the thumbnailURL field.
     */
    private ArrayList<String> photoURLList;

    Route currentRoute;
    /**
     * Holds the multipart body assembled in the click handler and handed to MultipartRequest; it
     * keeps the last body built in this activity.
     */
    byte[] multipartBody;
    /**
     * Taken once when the activity is created. The same string separates the parts in the body and
     * goes into the MIME type given to MultipartRequest, so both stay in step.
     */
    String boundary = MultipartRequest.getBoundary();
    /**
     * Counts image upload answers whose error field is 0.
     */
    private int uploadedCount = 0;
    public static final int REQUEST_CODE_GALLERY = 17185;
    /**
     * The one queue for the image uploads of this screen; started in onCreate, stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.upload_route_activity);

        findViewById(R.id.iv_upload_route_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mContext = this;
        mRequestQueue = Volley.newRequestQueue(mContext);
        // The caller passes the route under the key "currentRoute". It must be present, since the
        // click handler reads its thumbnail path, scenic id, city, spots and points without a null
        // check.
        currentRoute = (Route) getIntent().getSerializableExtra("currentRoute");
        final EditText descriptionEditText = (EditText) findViewById(R.id.upload_route_description_editText);
        descriptionEditText.setHint("用一句话描述您的路线");
        findViewById(R.id.upload_route_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Holds the form fields for the route post. It is filled here with the user id and
                // later inside the image response listener, which is why it is final.
                final Map<String, String> params = new HashMap<>();
                //add request params
                params.put("user_id", "" + Application.currentUserInfo.getId());

                // The thumbnail value is used as a local file path, since it is opened as a File
                // below.
                String thumbnailPath = currentRoute.getThumbnailURL();
                FileInputStream fis = null;
                try {
                    Log.e("FQ", thumbnailPath);
                    File thumbnailFile = new File(thumbnailPath);
                    fis = new FileInputStream(thumbnailFile);

                    // Reads the whole thumbnail into memory in an array sized from the file
                    // length.
                    byte[] thumbBytes = new byte[(int) thumbnailFile.length()];
                    fis.read(thumbBytes);

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    // Body layout is the image part, then a text part type=4, then the closing
                    // delimiter --boundary-- and a line end, which follows the last part as
                    // multipart form encoding requires.
                    MultipartRequest.buildPart(dataOutputStream, thumbBytes, thumbnailFile.getName(), boundary);
                    MultipartRequest.buildTextPart(dataOutputStream, "type", "4", boundary);
                    dataOutputStream.writeBytes(MultipartRequest.twoHyphens + boundary + MultipartRequest.twoHyphens + MultipartRequest.lineEnd);

                    multipartBody = byteArrayOutputStream.toByteArray();
                } catch (IOException e) {
                    // Any IOException while opening, reading or building the body ends in this
                    // toast.
                    Toast.makeText(mContext, "文件不存在", Toast.LENGTH_LONG).show();
                } finally {
                    // The stream is closed whether or not reading failed; an error on close is
                    // ignored.
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                // Dismissed when the route request answers or either request fails.
                final ProgressDialog progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage("上传中，请稍后");
                progressDialog.show();
                // The image endpoint is the base URL plus the upload_image_route path resource.
                String url = getString(R.string.base_url) + getString(R.string.upload_image_route);
                // No extra headers are passed. The success listener records the image result and
                // then sends the route post from inside itself.
                MultipartRequest multipartRequest = new MultipartRequest(url, null, MultipartRequest.getMimiType(boundary), multipartBody, new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        ResponseHandler responseHandler = new ResponseHandler(Constants.NONE_CLASS);
                        // The response bytes are decoded with the platform default charset and
                        // parsed into a map read through its error and message keys.
                        String result = new String(response.data);
                        Map<String, Object> resultMap = responseHandler.handlerGson(result);


                        // error arrives as a String and 0 means success. On success, message
                        // carries the stored image URL; on failure, it carries the text shown to
                        // the user.
                        if (Integer.valueOf((String) resultMap.get("error")) == 0) {
                            if (photoURLList == null) {
                                photoURLList = new ArrayList<>();
                            }
                            // The first URL added here becomes thumbnailURL below; if no upload
                            // has succeeded, an empty string is sent instead.
                            photoURLList.add((String) resultMap.get("message"));
                            uploadedCount++;
                        } else {
                            Log.e("FQ", (String) resultMap.get("message"));
                            Toast.makeText(mContext, (String) resultMap.get("message"), Toast.LENGTH_LONG).show();
                        }

                        //用户输入的文字
                        params.put("thumbnailURL", photoURLList != null ? photoURLList.get(0) : "");
                        params.put("description", descriptionEditText.getText().toString());
                        params.put("scenic_id", String.valueOf(currentRoute.getScenicId()));
                        params.put("cityname", currentRoute.getCityName());

                        //将景点的id的List转成json字符串
                        List<Integer> scenic_spot_id_list = new ArrayList<>();
                        List<ScenicSpot> scenic_spot_list = currentRoute.getScenicSpotList();
                        // Only spot ids are sent, as a JSON array: spots with ids 3 and 7 give
                        // "[3,7]".
                        for (int i = 0; i < scenic_spot_list.size(); i++) {
                            scenic_spot_id_list.add(scenic_spot_list.get(i).getId());
                        }
                        Gson gson = new Gson();
                        params.put("scenic_spot_id", gson.toJson(scenic_spot_id_list));
                        Log.e("FQ", gson.toJson(scenic_spot_id_list));

                        //将路线中的点list<map<lan, lat>>
                        List<Map<String, Double>> route_points_to_json = new ArrayList<>();
                        // Points are wrapped as {"points":[...]}, with one latitude/longitude
                        // object per RoutePoint. For example, one point at 31.2, 121.5 gives
                        // {"points":[{"latitude":31.2,"longitude":121.5}]}, with key order inside
                        // each point following HashMap iteration.
                        List<RoutePoint> route_points = currentRoute.getRoutePointList();
                        for (int i = 0; i < route_points.size(); i++) {
                            Log.e("FQ", "latitude:" + route_points.get(i).getLatitude() + " longitude:" + route_points.get(i).getLongitude());

                            Map<String, Double> point_to_json = new HashMap<>();
                            Log.e("FQ", "latitude: " + route_points.get(i).getLatitude() + " longitude: " + route_points.get(i).getLongitude());
                            point_to_json.put("latitude", route_points.get(i).getLatitude());
                            point_to_json.put("longitude", route_points.get(i).getLongitude());
                            route_points_to_json.add(point_to_json);
                        }
                        Map<String, List<Map<String, Double>>> routePointJson = new HashMap<>();
                        routePointJson.put("points", route_points_to_json);
                        params.put("route_points", gson.toJson(routePointJson));
                        Log.e("FQ", gson.toJson(routePointJson));

                        // is_published is sent as the fixed value 1.
                        params.put("is_published", "1");

                        // Dismisses the dialog first, so it closes even when the answer reports an
                        // error. error 0 shows a toast and opens MainActivity; otherwise the
                        // server message is shown.
                        Response.Listener<String> sListener = new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.dismiss();

                                ResponseHandler responseHandler = new ResponseHandler(Constants.NONE_CLASS);
                                Map<String, Object> resultMap = responseHandler.handlerGson(response);
                                if (Integer.parseInt(resultMap.get("error").toString()) == 0) {
                                    Toast.makeText(mContext, "Upload successful!", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(mContext, resultMap.get("message").toString(), Toast.LENGTH_LONG).show();
                                }
                            }
                        };

                        // A transport failure of the route post only closes the dialog and logs;
                        // no toast is shown.
                        Response.ErrorListener eListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressDialog.dismiss();
                                Log.e("FQ", error.toString(), error);
                            }
                        };

                        RestCallManager restCallManager = new RestCallManager();
                        // Posts through RestCallManager with the POST method constant, to base_url
                        // plus upload_route_route, carrying the collected fields.
                        restCallManager.restCall(mContext, Constants.REST_CALL_POST_METHOD, params, mContext.getString(R.string.base_url) + mContext.getString(R.string.upload_route_route), sListener, eListener);
                    }
                }, new Response.ErrorListener() {

                    // A failure of the image upload closes the dialog and shows a toast; the route
                    // post is not sent in this case.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Log.e("FQ", "上传失败，外部错误 " + error.getMessage());
                        Toast.makeText(mContext, "上传失败，外部错误", Toast.LENGTH_LONG).show();
                    }
                });

                // Requests go on this activity's own queue, so stopping it in onDestroy halts any
                // request it still has pending.
                mRequestQueue.add(multipartRequest);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads that Volley.newRequestQueue started in onCreate.
        mRequestQueue.stop();
    }
}
