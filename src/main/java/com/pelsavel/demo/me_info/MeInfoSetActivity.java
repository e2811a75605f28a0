/*
 * Lets the signed-in user edit their profile (name, city, gender, self-description and avatar) and
 * save it to the server. Name, city and description are edited in UserInfoEditPadActivity and the
 * avatar in ChangeAvatarActivity, both started for a result; onActivityResult writes each returned
 * value into its TextView and sets isModified when it differs from Application.currentUserInfo.
 * Gender is picked in an in-place single-choice dialog. On submit, a newly picked local photo is
 * first uploaded as a multipart request, and the server path it returns is sent with the other
 * fields to the profile edit endpoint; with no new photo the edit endpoint is called directly.
 * Application.currentUserInfo is updated and the screen closed only after the edit call reports
 * error 0, and leaving with unsaved changes asks for confirmation.
 */
package com.pelsavel.demo.me_info;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelsavel.demo.Application;
import com.pelsavel.demo.Constants;
import com.pelsavel.demo.R;
import com.pelsavel.demo.rest_call.MultipartRequest;
import com.pelsavel.demo.rest_call.ResponseHandler;
import com.pelsavel.demo.rest_call.RestCallManager;
import com.pelsavel.demo.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One onClick handles the editable rows, the gender text and the submit button by switching on the
 * view id; the back arrow has its own listener.
 */
public class MeInfoSetActivity extends Activity implements View.OnClickListener
{
    /**
     * request codes
     */
    public static final int NAME_EDIT = 0, GEND_EDIT = 1, DISTRICT_EDIT = 2, SELF_DESCRIPTION = 3, CHANGE_AVATAR = 4;
    /**
     * Set true when any edited value differs from the stored profile. Once true it stays true for
     * the life of the activity, so changing a value back to its original still counts as a change.
     * It gates submitting and the discard prompt on back.
     */
    private boolean isModified = false;
    ImageView ivUserAvatar;
    RelativeLayout rlSetUserName, rlSetUserDistrict, rlSetUserDiscription, rlUserAvatar;
    TextView tvSetUserName, tvSetUserGender, tvSetUserDistrict, tvSetUserDescription;
    Button btnSubmit;
    /**
     * Gender labels for the choice dialog; index 0 maps to gender 1 and index 1 to gender 2, so
     * the checked index is always currentGender - 1.
     */
    String[] items = null;
    RequestQueue requestQueue;
    private Context mContext;
    private DisplayImageOptions options;
    private ProgressDialog progressDialog;
    /**
     * Server-relative avatar path. The upload response replaces it, and on a successful save it is
     * stored in the profile prefixed with baseStorageURL and "/".
     */
    private String newAvatarURL = "";
    /**
     * URL handed to ChangeAvatarActivity as the image to preview; it follows the last avatar the
     * picker returned that differs from the stored one.
     */
    private String loadAvatarURL = "";
    /**
     * Local file path returned by the avatar picker; a non-empty value makes submit upload the
     * file before saving the profile.
     */
    private String selectedPhotoPath = "";
    private String baseURL = "";
    private String baseStorageURL = "";
    /**
     * Gender being edited, 1 or 2, as the profile stores it; copied from the profile in onCreate
     * and sent as the "gender" parameter.
     */
    private int currentGender = 1;
    /**
     * Generated once per activity; the same value must delimit the body parts and appear in the
     * request's content type, so both uses read this field.
     */
    private String boundary = MultipartRequest.getBoundary();
    /**
     * Holds the assembled upload body between building it and creating the request.
     */
    private byte[] multipartBody;

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        // Fields are filled before commonViewinit because it reads currentGender and options to
        // choose the avatar and the gender label.
        super.onCreate(savedInstance);
        setContentView(R.layout.me_info_set_activity);
        mContext = this;
        baseURL = getString(R.string.base_url);
        baseStorageURL = getString(R.string.base_storage_url);
        // Used only for the multipart upload; the profile edit call goes through RestCallManager
        // instead.
        requestQueue = Volley.newRequestQueue(mContext);
        progressDialog = new ProgressDialog(this);
        currentGender = Application.currentUserInfo.getGender();
        // Both avatar fields start from the stored avatar URL so an untouched avatar keeps its
        // current value.
        newAvatarURL = Application.currentUserInfo.getAvatarURL();  // default avatarURL
        loadAvatarURL = newAvatarURL;    // default avatarURL
        items = new String[] { "男", "女" };
        Tools.initImageLoadOption(options);
        commonViewinit();
    }

    public void commonViewinit()
    {
        // Back arrow: with unsaved changes the user must confirm discarding them; otherwise the
        // screen just closes.
        findViewById(R.id.iv_user_info_setttings_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(isModified)
                {
                    showAlertDialogonBack();
                }
                else
                {
                    MeInfoSetActivity.this.finish();
                }
            }
        });
        rlSetUserName = (RelativeLayout)findViewById(R.id.rl_set_username);
        rlSetUserDistrict = (RelativeLayout)findViewById(R.id.rl_set_user_district);
        rlSetUserDiscription = (RelativeLayout)findViewById(R.id.rl_set_user_description);
        btnSubmit = (Button)findViewById(R.id.btn_user_info_submit);
        rlUserAvatar = (RelativeLayout)findViewById(R.id.rl_set_user_avatar);
        ivUserAvatar = (ImageView)findViewById(R.id.iv_my_avatar);
        tvSetUserName = (TextView)findViewById(R.id.et_set_user_name);
        tvSetUserGender = (TextView)findViewById(R.id.tv_set_user_gender_edit);
        tvSetUserDistrict = (TextView)findViewById(R.id.et_set_user_district);
        tvSetUserDescription = (TextView)findViewById(R.id.et_set_user_description);

        // No stored avatar URL means no picture, so a placeholder is chosen from currentGender: 1
        // shows the male icon, anything else the female one.
        if (Application.currentUserInfo.getAvatarURL() != null)
        {
            Tools.imageLoader(Application.currentUserInfo.getAvatarURL(), options, ivUserAvatar);
        }
        else
        {
            if (currentGender == 1)
            {
                ivUserAvatar.setImageResource(R.drawable.ic_sex_male);
            }
            else
            {
                ivUserAvatar.setImageResource(R.drawable.ic_sex_female);
            }
        }

        tvSetUserName.setText(Application.currentUserInfo.getName());
        // The same rule, gender 1 versus anything else, picks the label shown, matching the items
        // array order.
        if (currentGender == 1)
        {
            tvSetUserGender.setText("男");
        }
        else
        {
            tvSetUserGender.setText("女");
        }

        tvSetUserDistrict.setText(Application.currentUserInfo.getCityName());

        tvSetUserDescription.setText(Application.currentUserInfo.getIntroduction());

        // The gender text view, not a row, is the click target for the gender dialog.
        btnSubmit.setOnClickListener(this);
        rlSetUserName.setOnClickListener(this);
        rlSetUserDistrict.setOnClickListener(this);
        rlSetUserDiscription.setOnClickListener(this);
        rlUserAvatar.setOnClickListener(this);
        tvSetUserGender.setOnClickListener(this);
    }

    /**
     * Text rows open the edit pad with the current text and a request code that onActivityResult
     * uses to route the result; the gender item opens a dialog; submit saves.
     */
    @Override
    public void onClick(View v)
    {
        Intent intent = null;
        switch (v.getId())
        {
            case R.id.rl_set_username:
                Log.e("daiminglong", "huidiao set name");
                intent = new Intent(this, UserInfoEditPadActivity.class);
                // The edit pad receives the text currently on screen, not the stored value, so
                // earlier unsaved edits are kept.
                intent.putExtra("currentContent", tvSetUserName.getText().toString());
                startActivityForResult(intent, NAME_EDIT);
                break;
            case R.id.tv_set_user_gender_edit:
                // The dialog pre-checks the current choice: currentGender 2 checks index 1.
                AlertDialog.Builder builder = new AlertDialog.Builder(MeInfoSetActivity.this).setSingleChoiceItems(
                        items, currentGender - 1, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The choice is compared with the stored gender, not with
                                // currentGender. Example: stored gender 2 (index 1) and the user
                                // taps index 0, so isModified becomes true, currentGender becomes
                                // 1 and, with no avatar URL, the male placeholder is shown.
                                if(which != (Application.currentUserInfo.getGender() - 1))
                                {
                                    isModified = true;
                                }
                                Log.e("daiminlgong", "" + which);
                                if (which == 0)
                                {
                                    tvSetUserGender.setText("男");
                                    currentGender = 1;
                                    if(Application.currentUserInfo.getAvatarURL() == null)
                                    {
                                        ivUserAvatar.setImageResource(R.drawable.ic_sex_male);
                                    }
                                }
                                else
                                {
                                    tvSetUserGender.setText("女");
                                    currentGender = 2;
                                    if(Application.currentUserInfo.getAvatarURL() == null)
                                    {
                                        ivUserAvatar.setImageResource(R.drawable.ic_sex_female);
                                    }
                                }
                            }
                        });
                // The selection is applied as soon as an item is tapped, so the positive button
                // only closes the dialog.
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                builder.show();
                break;

            case R.id.rl_set_user_district:
                intent = new Intent(this, UserInfoEditPadActivity.class);
                intent.putExtra("currentContent", tvSetUserDistrict.getText().toString());
                startActivityForResult(intent, DISTRICT_EDIT);
                break;

            case R.id.rl_set_user_description:
                intent = new Intent(this, UserInfoEditPadActivity.class);
                intent.putExtra("currentContent", tvSetUserDescription.getText().toString());
                startActivityForResult(intent, SELF_DESCRIPTION);
                break;

            // The avatar picker gets the URL to preview; its result arrives under CHANGE_AVATAR.
            case R.id.rl_set_user_avatar:
                intent = new Intent(this, ChangeAvatarActivity.class);
                intent.putExtra("loadAvatarURL", loadAvatarURL);
                startActivityForResult(intent, CHANGE_AVATAR);
                break;

            case R.id.btn_user_info_submit:
                // Without changes nothing is sent and a toast is shown instead.
                if (isModified)
                {
                    // The spinner is shown before any request; every success, failure and IO error
                    // path below calls dismissDialog.
                    showDialog("保存中");
                    // A picked local photo must be uploaded first so that the profile can be saved
                    // with the path the server returns.
                    if (!selectedPhotoPath.equals(""))
                    {
                        //upload single photo
                        try
                        {
                            File file = new File(selectedPhotoPath);
                            FileInputStream fis = new FileInputStream(file);
                            // The buffer is sized to the whole file, with its length cast to int,
                            // and filled by a single read.
                            byte[] bytes = new byte[(int)file.length()];
                            fis.read(bytes);
                            fis.close();
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            DataOutputStream dos = new DataOutputStream(bos);
                            // file part
                            MultipartRequest.buildPart(dos, bytes, file.getName(), boundary);
                            // type part
                            MultipartRequest.buildTextPart(dos, "type", "1", boundary);
                            // finish
                            dos.writeBytes(MultipartRequest.twoHyphens + boundary + MultipartRequest.twoHyphens + MultipartRequest.lineEnd);

                            multipartBody = bos.toByteArray();
                        }
                        catch(IOException e)
                        {
                            // A file that cannot be read ends the submit here: the spinner is
                            // dismissed and break leaves the switch before any request is built.
                            Toast.makeText(mContext, "文件不存在", Toast.LENGTH_LONG).show();
                            dismissDialog();
                            break;
                        }

                        String url = getString(R.string.base_url) + getString(R.string.upload_image_route);
                        // The content type comes from the same boundary used in the body, so the
                        // server can split the parts.
                        MultipartRequest request = new MultipartRequest(
                                url, null, MultipartRequest.getMimiType(boundary),
                                multipartBody, new Response.Listener<NetworkResponse>()
                        {
                            @Override
                            public void onResponse(NetworkResponse response)
                            {
                                ResponseHandler responseHandler = new ResponseHandler(Constants.NONE_CLASS);
                                // The raw response bytes are decoded with the platform default
                                // charset before being parsed into a map.
                                Map<String, Object> res = responseHandler.handlerGson(new String(response.data));
                                // The "error" field is read as a String and parsed; 0 means
                                // success and "message" then holds the stored image path,
                                // otherwise "message" holds the error text shown to the user.
                                if (Integer.valueOf((String)res.get("error")) == 0)
                                {
                                    MeInfoSetActivity.this.newAvatarURL = (String)res.get("message");
                                    RestCallManager restCallManager = new RestCallManager();
                                    Map<String, String> params = new HashMap<String, String>();
                                    // Every field is sent from what the screen shows, so any
                                    // changes in the other rows are saved along with the new
                                    // avatar.
                                    params.put("user_id", String.valueOf(Application.currentUserInfo.getId()));
                                    params.put("username", tvSetUserName.getText().toString());
                                    params.put("cityname", tvSetUserDistrict.getText().toString());
                                    params.put("gender", String.valueOf(currentGender));
                                    params.put("introduction",
                                            tvSetUserDescription.getText().toString());
                                    params.put("avatar_url", MeInfoSetActivity.this.newAvatarURL);
                                    params.put("access_token", "");

                                    Response.Listener<String> resListener =
                                            new Response.Listener<String>()
                                    {
                                        @Override
                                        public void onResponse(String res)
                                        {
                                            // The spinner is dismissed first so it closes whatever
                                            // the outcome of this second call.
                                            MeInfoSetActivity.this.dismissDialog();
                                            ResponseHandler responseHandler = new ResponseHandler(Constants.NONE_CLASS);
                                            Map<String, Object> res2 = responseHandler.handlerGson(res);
                                            // As with the upload, "error" must be a numeric
                                            // string; 0 means the profile was saved.
                                            String result = (String)res2.get("error");
                                            int error = Integer.parseInt(result);
                                            if (error != 0)
                                            {
                                                // On a server-side failure the user stays on the
                                                // screen with the edits intact and can submit again.
                                                AlertDialog.Builder dailog = new AlertDialog.Builder(mContext);
                                                dailog.setMessage("保存失败！未知错误");
                                                dailog.setPositiveButton("确认", new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i)
                                                    {

                                                    }
                                                });
                                                dailog.show();
                                            }
                                            else
                                            {
                                                // Only now is the cached profile updated, storing
                                                // the avatar as a full URL: baseStorageURL, "/" and
                                                // the returned path.
                                                Application.currentUserInfo.setAvatarURL(
                                                        baseStorageURL + "/" + MeInfoSetActivity.this.newAvatarURL);
                                                Application.currentUserInfo.setName(tvSetUserName.getText().toString());
                                                Application.currentUserInfo.setCityName(
                                                        tvSetUserDistrict.getText().toString());
                                                Application.currentUserInfo.setGender(currentGender);
                                                Application.currentUserInfo.setIntroduction(
                                                        tvSetUserDescription.getText().toString());
                                                // Closing only after the cache is updated lets
                                                // screens that read Application.currentUserInfo see
                                                // the new values.
                                                MeInfoSetActivity.this.finish();
                                            }
                                        }
                                    };

                                    Response.ErrorListener errLisenter = new Response.ErrorListener()
                                    {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError)
                                        {
                                            Log.e("existingRouteActivity", volleyError.toString());
                                            MeInfoSetActivity.this.dismissDialog();
                                            Toast.makeText(mContext, "保存失败！未知错误", Toast.LENGTH_LONG).show();
                                        }
                                    };

                                    // The edit call sends all fields as parameters of a GET
                                    // request through RestCallManager.
                                    restCallManager.restCall(mContext, Request.Method.GET, params,
                                            baseURL + "/api/profile/edit",
                                            resListener, errLisenter);
                                }
                                else
                                {
                                    // A non-zero upload error stops the save: the profile edit
                                    // call is never made and the server message is shown.
                                    Log.e("FQ", (String)res.get("message"));
                                    MeInfoSetActivity.this.dismissDialog();
                                    Toast.makeText(mContext, (String)res.get("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError volleyError)
                            {
                                // A network or HTTP failure of the upload also ends the save
                                // without calling the edit endpoint.
                                Log.e("FQ", "上传失败，外部错误 " + volleyError.getMessage());
                                MeInfoSetActivity.this.dismissDialog();
                                Toast.makeText(mContext, "上传失败，外部错误", Toast.LENGTH_LONG).show();
                            }
                        });
                        // Adding the request to the queue starts it; the listeners above run when
                        // it completes.
                        requestQueue.add(request);
                    }
                    else
                    {
                        // With no new photo the profile is saved directly, keeping the existing
                        // avatar.
                        RestCallManager restCallManager = new RestCallManager();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_id", String.valueOf(Application.currentUserInfo.getId()));
                        params.put("username", tvSetUserName.getText().toString());
                        params.put("cityname", tvSetUserDistrict.getText().toString());
                        params.put("gender", String.valueOf(currentGender));
                        params.put("introduction",
                                tvSetUserDescription.getText().toString());
                        // the loaded url has been converted based on mediastorage baseurl, we should transfer
                        //    it to default, like "uploads/xxxxx"
                        String tmpAvatarURL = Application.currentUserInfo.getAvatarURL();
                        if (tmpAvatarURL != null)
                        {
                            // Example: a stored URL made of base_storage_url, "/" and
                            // "uploads/a.jpg" is sent as "uploads/a.jpg", the same form the upload
                            // returns.
                            tmpAvatarURL = tmpAvatarURL.replace(getString(R.string.base_storage_url) + "/", "");
                        }
                        else
                        {
                            // user has no avatar yet
                            tmpAvatarURL = "";
                        }
                        params.put("avatar_url", tmpAvatarURL);
                        params.put("access_token", "");

                        Response.Listener<String> resListener = new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String res)
                            {
                                MeInfoSetActivity.this.dismissDialog();
                                ResponseHandler responseHandler = new ResponseHandler(Constants.NONE_CLASS);
                                Map<String, Object> res2 = responseHandler.handlerGson(res);
                                String result = (String)res2.get("error");
                                int error = Integer.parseInt(result);
                                if (error != 0)
                                {
                                    AlertDialog.Builder dailog = new AlertDialog.Builder(mContext);
                                    dailog.setMessage("保存失败！未知错误");
                                    dailog.setPositiveButton("确认", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i)
                                        {

                                        }
                                    });
                                    dailog.show();
                                }
                                else
                                {
                                    // The avatar is left as it is in the cache because it did not
                                    // change in this branch.
                                    Application.currentUserInfo.setName(tvSetUserName.getText().toString());
                                    Application.currentUserInfo.setCityName(
                                            tvSetUserDistrict.getText().toString());
                                    Application.currentUserInfo.setGender(currentGender);
                                    Application.currentUserInfo.setIntroduction(
                                            tvSetUserDescription.getText().toString());
                                    MeInfoSetActivity.this.finish();
                                }
                            }
                        };

                        Response.ErrorListener errLisenter = new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError volleyError)
                            {
                                Log.e("existingRouteActivity", volleyError.toString());
                                MeInfoSetActivity.this.dismissDialog();
                                Toast.makeText(mContext, "保存失败！未知错误", Toast.LENGTH_LONG).show();
                            }
                        };

                        restCallManager.restCall(mContext, Request.Method.GET, params,
                                baseURL + "/api/profile/edit",
                                resListener, errLisenter);
                    }

                }
                else
                {
                    // Submit without changes makes no request and leaves the screen open.
                    Toast.makeText(this, "nothing changed...", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each returned value is shown even when it equals the stored one; isModified is only set when
     * it differs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        /**
         * requestCode: {0, 2, 3} relative to EditText contents, 4 for the avatar
         *
         */
        if (resultCode == RESULT_CANCELED)
        {
            // A cancelled result still goes on to the checks below when it carries data.
            Log.e("FQ", "result RESULT_CANCELED");
        }
        // Without result data there is nothing to read, so the method returns before touching any
        // view or field.
        if (data == null)
        {
            Log.e("FQ", "result is null");
            return;
        }
        // This local variable hides the newAvatarURL field; the field keeps the server path, while
        // this holds the preview URL returned by the picker.
        String newAvatarURL = "";
        switch (requestCode)
        {
            case NAME_EDIT:
                // The edit pad returns its text under "newContent"; the comparison is made against
                // the stored name, not against the text shown before the edit.
                String tmpNewContent = data.getStringExtra("newContent");
                if (!tmpNewContent.equals(Application.currentUserInfo.getName()))
                {
                    tvSetUserName.setText(tmpNewContent);
                    isModified = true;
                }
                else
                {
                    tvSetUserName.setText(tmpNewContent);
                }
                break;
            // Gender is edited in a dialog, so this code never returns a result here.
            case GEND_EDIT:
                break;
            case DISTRICT_EDIT:
                // Same rule as the name: city text is always shown, and marked modified only if it
                // differs from the stored city name.
                tmpNewContent = data.getStringExtra("newContent");
                if (!tmpNewContent.equals(Application.currentUserInfo.getCityName()))
                {
                    tvSetUserDistrict.setText(tmpNewContent);
                    isModified = true;
                }
                else
                {
                    tvSetUserDistrict.setText(tmpNewContent);
                }
                break;
            case SELF_DESCRIPTION:
                // Same rule for the self-description, compared with the stored introduction.
                tmpNewContent = data.getStringExtra("newContent");
                if (!tmpNewContent.equals(Application.currentUserInfo.getIntroduction()))
                {
                    tvSetUserDescription.setText(tmpNewContent);
                    isModified = true;
                }
                else
                {
                    tvSetUserDescription.setText(tmpNewContent);
                }
                break;
            case CHANGE_AVATAR:
                Log.e("meInfo", "dajdjdjd");
                Log.e("meInfo", "data is " + (data == null ? "null" : "not null"));

                if(data != null)
                {
                    // selectedPhotoPath is taken from the result even when the returned URL is
                    // rejected below.
                    selectedPhotoPath = data.getStringExtra("selectedPhotoPath");
                    newAvatarURL = data.getStringExtra("loadAvatarURL");
                }
                // if user touch the back button directly, nothing will changed, the newAvatar should keep default
                if (newAvatarURL == null || newAvatarURL.equals("") || newAvatarURL.equals("file://"))
                {
                    // do not change
                }
                else
                {
                    // An accepted URL is previewed at once, but it only counts as a change and
                    // updates loadAvatarURL when it differs from the stored avatar URL.
                    Tools.imageLoader(newAvatarURL, options, ivUserAvatar);
                    if(!newAvatarURL.equals(Application.currentUserInfo.getAvatarURL()))
                    {
                        loadAvatarURL = newAvatarURL;
                        isModified = true;
                    }
                }
                Log.e("meInfo", "hhhhhhhhh");
                break;
            default:
                break;
        }
    }


    /**
     * The spinner can be cancelled by the user; this only hides it, and a request already started
     * keeps running and its listeners still fire.
     */
    public void showDialog(String text)
    {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    public void dismissDialog()
    {
        // The check keeps the method usable from the listeners even when no dialog object exists.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Confirming finishes the activity and drops all edits; the cached profile is left as it was.
     * Cancelling just closes the prompt.
     */
    private void showAlertDialogonBack()
    {
        new AlertDialog.Builder(mContext).setMessage("确定要放弃修改吗？").setTitle("返回确认").setPositiveButton(
                "放弃修改",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        MeInfoSetActivity.this.finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // With unsaved changes the back key shows the confirmation instead of closing; super is
        // skipped so the default back handling does not finish the activity. Other keys, and back
        // without changes, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (isModified)
            {
                showAlertDialogonBack();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
