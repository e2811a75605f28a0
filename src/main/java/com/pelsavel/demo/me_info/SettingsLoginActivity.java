/*
 * When the button is pressed, reads both text fields and posts them through RestCallManager to an
 * address built from two string resources. ResponseHandler parses the reply into a map with error,
 * message and object entries. An error of "0" stores the UserInfo in the shared Application field
 * and closes the screen; any other value shows the message in a toast and leaves the fields for
 * another try.
 */
package com.pelsavel.demo.me_info;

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
import com.pelsavel.demo.base_structure.UserInfo;
import com.pelsavel.demo.rest_call.ResponseHandler;
import com.pelsavel.demo.rest_call.RestCallManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录
 * The server checks the user name and password. On success the user becomes
 * Application.currentUserInfo and the screen closes with a plain finish(), so the result is
 * RESULT_CANCELED, which is what MeFragment.onActivityResult refreshes on.
 */
public class SettingsLoginActivity extends Activity {

    private EditText etUserName;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.settings_login_activity);

        etUserName = (EditText) findViewById(R.id.et_login_username);
        etPassword = (EditText) findViewById(R.id.et_login_password);
        Button btLogin = (Button) findViewById(R.id.bt_login);
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    public void login() {
        RestCallManager restCallManager = new RestCallManager();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("username", etUserName.getText().toString());
        paramMap.put("password", etPassword.getText().toString());
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The handler is built for the user-info type, and the UserInfo cast below relies
                // on the object entry having that type.
                ResponseHandler handler = new ResponseHandler(Constants.USER_INFO_CLASS);
                Map<String, Object> responseMap = handler.handlerGson(s);
                // Calling equals on the constant means a missing error entry does not throw and
                // counts as a failure; the entry must be the String "0", so an Integer 0 would not
                // match.
                if (!"0".equals(responseMap.get("error"))) {
                    Toast.makeText(SettingsLoginActivity.this, (String) responseMap.get("message"), Toast.LENGTH_LONG).show();
                } else {
                    // Assigned before finish(), so the screen the user returns to already sees the
                    // logged-in user.
                    Application.currentUserInfo = (UserInfo) responseMap.get("object");
                    finish();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only logged: on a network failure the user gets no message and stays on this
                // screen.
                Log.e("settingsLogin", volleyError.toString());
            }
        };
        // 0 posts the parameters as a form, so the password stays out of the address
        restCallManager.restCall(this, Constants.REST_CALL_POST_METHOD, paramMap, getString(R.string.base_url) + getString(R.string.login_route), responseListener, errorListener);
    }
}
