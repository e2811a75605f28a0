package com.pelsavel.demo.me_info;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pelsavel.demo.Application;
import com.pelsavel.demo.R;

/**
 * 设置
 * Only logging out: the current user is dropped and the me tab shows the login prompt again.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.settings_activity);

        findViewById(R.id.bt_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.currentUserInfo = null;
                finish();
            }
        });
    }
}
