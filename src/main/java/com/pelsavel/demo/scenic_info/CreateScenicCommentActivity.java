/*
 * Collects comment text for one scenic spot and posts it, with the spot id and the logged-in
 * user's id, to the server's comment route. A reply whose error field is the string "0" returns
 * RESULT_OK and closes the screen; any other reply shows its message, and a network failure is
 * only logged. The spot id is read once in onCreate, while Application.currentUserInfo is read
 * only when the button is pressed, so it must be set by then.
 */
package com.pelsavel.demo.scenic_info;

import android.app.Activity;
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
 * 发表景点评论
 * Started by ScenicDetailedInfoActivity with the extra "scenicId". The typed text is saved on the
 * server as the current user's comment on that spot, and the screen returns RESULT_OK.
 */
public class CreateScenicCommentActivity extends Activity {

    private EditText etCommentContent;
    private int scenicId;

    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.scenic_comment_activity);

        // A missing extra gives 0, which is posted as scenic_id unchanged.
        scenicId = getIntent().getIntExtra("scenicId", 0);

        etCommentContent = (EditText) findViewById(R.id.et_comment_content);
        Button btSubmit = (Button) findViewById(R.id.bt_submit_comment);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
    }

    public void submitComment() {
        // Trimming makes text that is only spaces count as empty, and the trimmed text is what
        // gets posted.
        String content = etCommentContent.getText().toString().trim();
        if (content.equals("")) {
            Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        // A new manager and parameter map are built on each press; nothing here stops a second
        // press from calling restCall again.
        RestCallManager restCallManager = new RestCallManager();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("scenic_id", String.valueOf(scenicId));
        paramMap.put("user_id", String.valueOf(Application.currentUserInfo.getId()));
        paramMap.put("content", content);
        paramMap.put("access_token", "");
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ResponseHandler handler = new ResponseHandler(Constants.SCENIC_COMMENT_CLASS);
                Map<String, Object> responseMap = handler.handlerGson(s);
                // The comparison is with the string "0", so a reply whose error field is missing,
                // null or an Integer 0 takes the else branch.
                if ("0".equals(responseMap.get("error"))) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The screen stays open with the typed text, so the user can send it again.
                    Toast.makeText(CreateScenicCommentActivity.this, (String) responseMap.get("message"), Toast.LENGTH_LONG).show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only logged: no message is shown and the screen stays as it was.
                Log.e("createScenicComment", volleyError.toString());
            }
        };
        // 0 posts the parameters as a form
        restCallManager.restCall(this, Constants.REST_CALL_POST_METHOD, paramMap, getString(R.string.base_url) + getString(R.string.create_comment_route), responseListener, errorListener);
    }
}
