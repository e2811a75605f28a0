/*
 * Lets the user edit a text passed in under the "currentContent" extra and returns the edited text
 * to the caller as the "newContent" extra with RESULT_OK when the back image is tapped. onCreate
 * reads the extra before calling commonViewInit, which fills the EditText from it.
 */
package com.pelsavel.demo.me_info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelsavel.demo.R;

/**
 * 个人用户编辑简介
 *
 */
public class UserInfoEditPadActivity extends Activity {

    private String currentText = "";
    private EditText etEditPad;



    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.user_info_editpad);
        currentText = getIntent().getStringExtra("currentContent");
        commonViewInit();
    }

    public void commonViewInit(){


        etEditPad = (EditText)findViewById(R.id.et_editpad);
        etEditPad.setText(currentText);
        // Setting the selection to the text length puts the cursor after the last character, e.g.
        // after the fifth for a five-character text.
        etEditPad.setSelection(currentText.length());

        findViewById(R.id.iv_user_info_edit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("newContent", etEditPad.getText().toString());
                // Only this click path sets RESULT_OK together with the edited text before the
                // activity closes.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
