package com.pelsavel.demo.me_info;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.pelsavel.demo.R;
import com.pelsavel.demo.util.Tools;

/**
 * 更换头像
 * Shows the avatar given in the extra "loadAvatarURL" and lets the user pick a new one with the
 * system picker. A picked image closes the screen with RESULT_OK and the extras
 * "selectedPhotoPath" (the file path, uploaded later by MeInfoSetActivity) and "loadAvatarURL"
 * ("file://" + path, for showing it). Leaving with back returns no data.
 */
public class ChangeAvatarActivity extends Activity {

    public static final int PICK_PHOTO = 0;

    private ImageView ivAvatar;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.change_avatar_activity);

        ivAvatar = (ImageView) findViewById(R.id.iv_change_avatar);
        Tools.imageLoader(getIntent().getStringExtra("loadAvatarURL"), null, ivAvatar);

        findViewById(R.id.bt_pick_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            // nothing picked: stay here, back returns nothing
            return;
        }
        String path = getPhotoPath(data.getData());
        if (path == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("selectedPhotoPath", path);
        intent.putExtra("loadAvatarURL", "file://" + path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A file: Uri carries the path itself; a content: Uri from the media store is asked for its
     * DATA column.
     */
    private String getPhotoPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
