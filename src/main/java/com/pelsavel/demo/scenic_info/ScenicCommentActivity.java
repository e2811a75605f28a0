package com.pelsavel.demo.scenic_info;

import android.app.Activity;
import android.os.Bundle;

import com.pelsavel.demo.R;

/**
 * Only shows the scenic_comment_activity layout.
 */
public class ScenicCommentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.scenic_comment_activity);
    }
}
