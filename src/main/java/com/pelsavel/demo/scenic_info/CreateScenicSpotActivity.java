/*
 * Takes a name and an introduction for a new scenic area or spot at a point picked earlier and
 * posts them to the server's create route. The point, the parent id, the city name and the current
 * user's id go with them. The intent values are read once in onCreate and kept in fields until the
 * save button sends them. The name must not be blank, but the introduction may be empty. A reply
 * whose error field is the string "0" closes the screen; any other reply shows its message and
 * keeps the typed text, and a network failure is only logged.
 */
package com.pelsavel.demo.scenic_info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelsavel.demo.Application;
import com.pelsavel.demo.Constants;
import com.pelsavel.demo.R;
import com.pelsavel.demo.rest_call.ResponseHandler;
import com.pelsavel.demo.rest_call.RestCallManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 新建景区/景点
 * Started from a long press on the map with the extras NewScenicSpotLatitude and
 * NewScenicSpotLongitude (the pressed point), parentId (0 for a new scenic area, else the area's
 * id) and cityName. The name and introduction typed here are saved on the server for the current
 * user; the screen closes when the server accepts them.
 */
public class CreateScenicSpotActivity extends Activity {

    private EditText etScenicName;
    private EditText etScenicIntroduction;

    private double latitude;
    private double longitude;
    private int parentId;
    private String cityName;

    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.add_scenic_activity);

        Intent intent = getIntent();
        // Missing coordinate extras default to 0, so a start without them would save a point at
        // latitude 0, longitude 0.
        latitude = intent.getDoubleExtra("NewScenicSpotLatitude", 0);
        longitude = intent.getDoubleExtra("NewScenicSpotLongitude", 0);
        parentId = intent.getIntExtra("parentId", 0);
        // Null when the extra is absent; it is put into the map as it is.
        cityName = intent.getStringExtra("cityName");

        etScenicName = (EditText) findViewById(R.id.et_scenic_name);
        etScenicIntroduction = (EditText) findViewById(R.id.et_scenic_introduction);
        Button btSave = (Button) findViewById(R.id.bt_save_scenic);
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveScenic();
            }
        });
    }

    public void saveScenic() {
        // Trimmed, so a name of only spaces is refused and surrounding spaces are not saved.
        String name = etScenicName.getText().toString().trim();
        if (name.equals("")) {
            Toast.makeText(this, "名称不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        RestCallManager restCallManager = new RestCallManager();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("name", name);
        // The introduction is sent untrimmed and may be empty.
        paramMap.put("introduction", etScenicIntroduction.getText().toString());
        // String.valueOf keeps the double's shortest exact text; for example, 39.9 is sent as
        // "39.9".
        paramMap.put("latitude", String.valueOf(latitude));
        paramMap.put("longitude", String.valueOf(longitude));
        // The keys mix spellings (parentId, cityname, user_id), and each must match the server's
        // field name exactly.
        paramMap.put("parentId", String.valueOf(parentId));
        paramMap.put("cityname", cityName);
        paramMap.put("user_id", String.valueOf(Application.currentUserInfo.getId()));
        paramMap.put("access_token", "");
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseHandler handler = new ResponseHandler(Constants.SCENIC_SPOT_CLASS);
                Map<String, Object> responseMap = handler.handlerGson(s);
                // The check is a string comparison, so an error field that is missing, null or an
                // Integer 0 falls to the else branch.
                if ("0".equals(responseMap.get("error"))) {
                    // The map screen that started this one reloads its spots when it resumes.
                    finish();
                } else {
                    // The cast expects message to be a String or null.
                    Toast.makeText(CreateScenicSpotActivity.this, (String) responseMap.get("message"), Toast.LENGTH_LONG).show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only logged: the user sees nothing and can press save again.
                Log.e("createScenicSpot", volleyError.toString());
            }
        };
        // 0 posts the parameters as a form
        restCallManager.restCall(this, Constants.REST_CALL_POST_METHOD, paramMap, getString(R.string.base_url) + getString(R.string.create_scenic_route), responseListener, errorListener);
    }
}
