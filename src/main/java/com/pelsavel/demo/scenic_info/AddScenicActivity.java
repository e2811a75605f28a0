package com.pelsavel.demo.scenic_info;

import android.app.Activity;
import android.os.Bundle;

import com.pelsavel.demo.R;

/**
 * Only shows the add_scenic_activity layout.
 */
public class AddScenicActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.add_scenic_activity);
    }
}
