/*
 * Shows one scenic spot passed in by intent as a list: a header with the name, a collapsible and
 * editable introduction and an image pager fragment, then one row per comment supplied by
 * ScenicCommentAdapter. Row taps come back through the adapter's listener interfaces into
 * onClick_scenicCommentItem, which dispatches to handlers for audio playback, the per-row
 * more-functions panel, likes and replies. Likes and replies change the in-memory ScenicSpot at
 * once and then send a request through RestCallManager. The adapter's per-row ItemStatus list is
 * indexed by comment position and holds the playing flag and reply drafts. Pressing the back key
 * returns the possibly modified spot to the caller.
 */
package com.pelsavel.demo.scenic_info;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelsavel.demo.Application;
import com.pelsavel.demo.Constants;
import com.pelsavel.demo.R;
import com.pelsavel.demo.base_structure.ScenicComment;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.base_structure.UserComment;
import com.pelsavel.demo.me_info.SettingsLoginActivity;
import com.pelsavel.demo.rest_call.ResponseHandler;
import com.pelsavel.demo.rest_call.RestCallManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for comment-row clicks, comment image clicks, list touches and list
 * scrolls, all registered in onCreate.
 */
public class ScenicDetailedInfoActivity extends FragmentActivity implements ScenicCommentAdapter.ScenicCommentItemClickListener, View.OnTouchListener, ScenicCommentAdapter.UserCommentFlowImageClickListener, AbsListView.OnScrollListener {

    /**
     * Model being shown; introduction edits, like counts and appended replies are written to this
     * object and handed back in onKeyDown.
     */
    private ScenicSpot scenicSpot;
    private ListView lv_scenicMain;
    private View v_scenicHeader;
    /**
     * Collapsed introductions keep this many leading characters; see getShoterIntroduction.
     */
    int introductionLengthLimit = 100;
    /**
     * Created on the first play, reused through reset() for later plays, and released in
     * onDestroy.
     */
    MediaPlayer mediaPlayer;
    /**
     * Per-comment UI state fetched from the adapter after it is built, indexed by comment position
     * (0 is the first comment, not the header).
     */
    List<ScenicCommentAdapter.ItemStatus> itemsStatus;
    private String TAG = "Yangjun";
    /**
     * False while the introduction is being edited, so the expand/collapse toggle cannot swap in
     * the truncated text and overwrite what the user is typing.
     */
    private Boolean isMoreOrLessClickable = true;
    /**
     * Reply input panel opened by clickHandle_iv_addUserCommentImage; onTouch hides it on the next
     * drag and then sets this field back to null.
     */
    private LinearLayout usercommentShow_ll_scenicUserCommentInput;
    private EditText usercommentShow_et_scenicUserCommentInput;
    /**
     * Comment position whose reply panel is open, used by onTouch to store the unfinished draft in
     * that row's ItemStatus.
     */
    private int usercommentShow_position;
    private Intent audioPlayServiceIntent = null;

    ScenicCommentAdapter scenicCommentAdapter;

    /**
     * Request code for CreateScenicCommentActivity, matched in onActivityResult.
     */
    public static final int INTENT_REQUEST_KEY_CreateNewComment = 0x1234;

    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.scenic_content_main);
        // The toolbar back arrow only finishes, so unlike the back key in onKeyDown it sets no
        // result.
        findViewById(R.id.iv_scenic_content_main_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScenicDetailedInfoActivity.this.finish();
            }
        });
        Intent intent = this.getIntent();
        // The spot arrives as a Serializable extra; the header and adapter below both read from
        // it.
        this.scenicSpot = (ScenicSpot) intent.getSerializableExtra("ScenicSpotInfo");
        if (this.scenicSpot == null)
            Log.d("Info", "Error, not recieve scenicSpotInfo from bundle");
        lv_scenicMain = (ListView) this.findViewById(R.id.scenic_lv_main);
        // The header is built and added before setAdapter, and it is added as not selectable;
        // because it occupies list position 0, comment n sits at list position n + 1, which
        // getViewByPosition relies on.
        v_scenicHeader = this.initScenicHeaderView(scenicSpot);
        lv_scenicMain.addHeaderView(v_scenicHeader, null, false);
        scenicCommentAdapter = new ScenicCommentAdapter(this, scenicSpot.getScenicCommentList());
        scenicCommentAdapter.setScenicCommentItemClickListener(this);
        scenicCommentAdapter.setUserCommentFlowImageClickListener(this);
        lv_scenicMain.setOnTouchListener(this);
        lv_scenicMain.setAdapter(scenicCommentAdapter);
        // Read only after the adapter exists, because the adapter supplies the status list.
        itemsStatus = scenicCommentAdapter.getItemsStatus();
        lv_scenicMain.setOnScrollListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player only exists once audio has been played, hence the null check.
        if (mediaPlayer != null)
            mediaPlayer.release();
    }


    /**
     * Required by AbsListView.OnScrollListener; scroll state changes trigger nothing.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Also part of the scroll listener contract and left without action.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Returns the top coordinate of list child 1 (the first child after child 0) in pixels, or -1
     * when fewer than two children are laid out, and logs the list's scroll offsets alongside it.
     */
    private int getChildTopPos(int idx) {
        int mCurrentX = lv_scenicMain.getScrollX();
        int mCurrentY = lv_scenicMain.getScrollY();
        int top0 = -1;
        if (lv_scenicMain.getChildCount() > 1) {
            top0 = lv_scenicMain.getChildAt(1).getTop();
            Log.e(TAG, "onScroll: x " + mCurrentX + ", y " + mCurrentY + ", 0top " + top0);
        }
        return top0;
    }


    /**
     * Initializes the global ImageLoader with a default configuration, then adds an
     * ImagePagerFragment showing the spot's images into the header container under the tag
     * "HeaderImageFragment", starting at image 0.
     */
    private void initUniversalImageFragment() {

        // UNIVERSAL_IMAGE_LOADER Method
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager has restored the header pager already.
        if (fragmentManager.findFragmentByTag("HeaderImageFragment") != null) {
            return;
        }
        // commit() schedules the transaction rather than running it now, so it executes after
        // onCreate has attached the header view that contains the container.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ImagePagerFragment imagePagerFragment = new ImagePagerFragment();

        // Copied into an ArrayList because Bundle.putStringArrayList only accepts that type.
        ArrayList<String> imageUrls = new ArrayList<>(scenicSpot.getImageURLList());
        Log.e(TAG, "initUniversalImageFragment: size " + imageUrls.size());

        Bundle args = new Bundle();
        args.putStringArrayList("IMAGE_URLS_KEY", imageUrls);
        args.putInt("IMAGE_POSITION_KEY", 0);
        imagePagerFragment.setArguments(args);

        fragmentTransaction.add(R.id.ll_scenic_header_fragment, imagePagerFragment, "HeaderImageFragment");
        fragmentTransaction.commit();
    }

    /**
     * Replaces the header pager's URLs and jumps to page index 3; the tagged fragment must already
     * have been added, otherwise the lookup yields null.
     */
    private void updateHeaderImageUrls(ArrayList<String> imageUrls) {
        ImagePagerFragment imgFr = (ImagePagerFragment) getSupportFragmentManager().findFragmentByTag("HeaderImageFragment");
        imgFr.setImageUrls(imageUrls);
        imgFr.setCurrentItem(3);
    }


    /**
     * Inflates the header without a parent, fills in the name and the shortened introduction in a
     * disabled EditText, sets the expand icon's state tag and starts the image pager.
     */
    protected View initScenicHeaderView(ScenicSpot scenicSpot) {
        View view = LayoutInflater.from(this).inflate(R.layout.scenic_content_header, null);

        if (scenicSpot == null) {
            Log.e("&&&&&&&", "fuck fuck weikong");
        }

        ((TextView) view.findViewById(R.id.tv_scenicSpotName)).setText(scenicSpot.getName());
        EditText et_scenicIntroduction = ((EditText) view.findViewById(R.id.et_scenicIntroduction));
        setEditable(et_scenicIntroduction, false);
        et_scenicIntroduction.setText(getShoterIntroduction(scenicSpot.getIntroduction()));
        ImageView iv = (ImageView) view.findViewById(R.id.iv_moreOrLessImage);
        // The tag holds the drawable id of the icon currently shown and serves as the
        // expanded/collapsed state; expandIntroduction and shrinkIntroduction keep it in step with
        // the image.
        iv.setTag(R.id.iv_moreOrLessImage, R.drawable.scenic_ic_expand_more);
        initUniversalImageFragment();
        return view;
    }

    /**
     * Single entry point for header taps, routing by the tapped view's id.
     */
    public void onClickHandler_header(View v) {
        Log.d(TAG, "onClick: hearderView click");
        switch (v.getId()) {
            case R.id.iv_scenicScore:
                onClickHandler_header_iv_scenicScore(v);
                break;
            case R.id.iv_createNewComment:
                onClickHandler_header_iv_createNewComment(v);
                break;
            case R.id.iv_editOrSaveImage:
                onClickHandler_header_iv_editOrSaveImage(v);
                break;
            case R.id.iv_moreOrLessImage:
                onClickHandler_header_iv_moreOrLessImage(v);
            default:
                break;
        }
    }

    /**
     * Toggles between the full and shortened introduction, but does nothing while edit mode is on.
     */
    private void onClickHandler_header_iv_moreOrLessImage(View v) {
        if (!isMoreOrLessClickable)
            return;

        Log.d(TAG, "onClick: tv_moreOrLessImage click");
        // A tag of scenic_ic_expand_more means the text is currently collapsed, so this tap
        // expands it; any other tag collapses it.
        if ((int) v.getTag(R.id.iv_moreOrLessImage) == R.drawable.scenic_ic_expand_more)
            expandIntroduction();
        else
            shrinkIntroduction();
    }

    /**
     * Two-state edit toggle driven by isMoreOrLessClickable: the first tap enters edit mode, and
     * the next tap saves and leaves it. After saving, the full text stays shown and the expand
     * icon keeps its "less" state.
     */
    private void onClickHandler_header_iv_editOrSaveImage(View v) {
        Log.d(TAG, "onClick: tv_editImage click");

        if (isMoreOrLessClickable) {
            isMoreOrLessClickable = false;

            // Expanding first makes the field hold the full introduction; otherwise the truncated
            // text ending in " ..." would be what the user edits and what gets saved.
            expandIntroduction();
            ((ImageView) v).setImageResource(R.drawable.scenic_ic_save);
            EditText wikiET = (EditText) findViewById(R.id.et_scenicIntroduction);
            setEditable(wikiET, true);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Shows the keyboard; the cursor is then placed after the last character.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            wikiET.requestFocus();
            wikiET.setSelection(wikiET.getText().length());
        } else {
            isMoreOrLessClickable = true;
            EditText editText = (EditText) findViewById(R.id.et_scenicIntroduction);
            setEditable(editText, false);
            // The edit is stored only on the local model, which reaches the caller through the
            // back-key result; no request is sent here.
            scenicSpot.setIntroduction(editText.getText().toString());
            ((ImageView) v).setImageResource(R.drawable.scenic_ic_content_create);
        }
    }

    /**
     * Without a logged-in user the login screen opens instead. Otherwise the comment editor gets
     * the spot's id and name and is started for a result.
     */
    private void onClickHandler_header_iv_createNewComment(View v) {
        Log.e(TAG, "onClickHandler_header_iv_createNewComment: clicked");
        if (Application.currentUserInfo == null) {
            Intent intent = new Intent(this, SettingsLoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CreateScenicCommentActivity.class);
            intent.putExtra("scenicId", scenicSpot.getId());
            intent.putExtra("scenicName", scenicSpot.getName());
            startActivityForResult(intent, INTENT_REQUEST_KEY_CreateNewComment);
        }
    }

    /**
     * Smoothly scrolls the list 100 pixels over 100 ms, logging child 1's top before and after the
     * call.
     */
    private void onClickHandler_header_iv_scenicScore(View v) {
        getChildTopPos(1);
        lv_scenicMain.smoothScrollBy(100, 100);

        getChildTopPos(1);
    }


    /**
     * Editability is expressed through setEnabled, so a disabled field takes neither focus nor
     * input.
     */
    private void setEditable(EditText editText, Boolean editable) {
        editText.setEnabled(editable);
    }

    /**
     * Shows the "less" icon, records it in the tag and puts the untruncated introduction into the
     * field.
     */
    private void expandIntroduction() {
        ImageView v = (ImageView) findViewById(R.id.iv_moreOrLessImage);
        v.setImageResource(R.drawable.scenic_ic_expand_less);
        v.setTag(R.id.iv_moreOrLessImage, R.drawable.scenic_ic_expand_less);
        ((EditText) findViewById(R.id.et_scenicIntroduction)).setText(scenicSpot.getIntroduction());
    }

    /**
     * Reverse of expandIntroduction: shows the "more" icon, records it in the tag and restores the
     * shortened text.
     */
    private void shrinkIntroduction() {
        ImageView v = (ImageView) findViewById(R.id.iv_moreOrLessImage);
        v.setImageResource(R.drawable.scenic_ic_expand_more);
        v.setTag(R.id.iv_moreOrLessImage, R.drawable.scenic_ic_expand_more);
        ((EditText) findViewById(R.id.et_scenicIntroduction)).setText(getShoterIntroduction(scenicSpot.getIntroduction()));
    }

    /**
     * The length test reads the spot's own introduction while the truncation applies to the
     * argument, and every caller passes that same introduction. With the limit of 100, a
     * 250-character text becomes its first 100 characters plus " ...", a 99-character text is
     * returned unchanged, and an exactly 100-character text still gets " ..." because the test is
     * >=.
     */
    private String getShoterIntroduction(String introduction) {
        return (scenicSpot.getIntroduction().length() >= introductionLengthLimit ? introduction.substring(0, introductionLengthLimit) + " ..." : introduction);
    }


    @Override
    public void onClick_scenicCommentItem(View v, int position) {
        assert position >= 0 && position < itemsStatus.size();


        // Position is the index into the spot's comment list and into itemsStatus, not the list
        // view position.
        switch (v.getId()) {
            case R.id.iv_scenicAudioPlayOrPause:
                clickHandle_iv_scenicAudioPlayOrPause(v, position);
                break;
            case R.id.iv_scenicCommentMore:
                clickHandle_iv_scenicCommentMore(v, position);
                break;
            case R.id.iv_likeImage:
                clickHandle_iv_likeImage(v, position);
                break;
            case R.id.iv_addUserCommentImage:
                clickHandle_iv_addUserCommentImage(v, position);
                break;

            case R.id.btn_scenicUserCommentInputFinish:
                clickHandle_btn_scenicUserCommentInputFinish(v, position);
                break;
            default:
                Log.e(TAG, "onClick_scenicCommentItem: unkown click view");
                break;
        }
    }

    /**
     * Starts playback for a row that is not playing, or stops it for a row that is. At most one
     * row is flagged as playing, because every flag is cleared before this row's is set.
     * notifyDataSetChanged then lets the other rows redraw their icons.
     */
    private void clickHandle_iv_scenicAudioPlayOrPause(View v, int position) {
        if (!itemsStatus.get(position).isPlaying) {
            for (int i = 0; i < itemsStatus.size(); i++) {
                itemsStatus.get(i).isPlaying = false;
            }
            itemsStatus.get(position).isPlaying = true;

            ((ImageView) v).setImageResource(R.drawable.scenic_ic_pause_circle_outline);
            scenicCommentAdapter.notifyDataSetChanged();

            if (mediaPlayer == null)
                mediaPlayer = new MediaPlayer();
            else {
                // reset() returns a reused player to the idle state, the only state in which
                // setDataSource is allowed.
                mediaPlayer.reset();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer.setDataSource(scenicSpot.getScenicCommentList().get(position).getAudioURL());
            } catch (IOException e) {
                e.printStackTrace();
                ((ImageView) v).setImageResource(R.drawable.scenic_ic_play_circle_outline);
                // When the URL cannot be set, this row's icon and flag are reverted; the other
                // rows stay cleared.
                itemsStatus.get(position).isPlaying = false;
                return;
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //加载完毕后就播放音频
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {//播放结束后触发
                    ((ImageView) v).setImageResource(R.drawable.scenic_ic_play_circle_outline);
                    itemsStatus.get(position).isPlaying = false;
                    // Resetting after completion lets the same player take a new data source on
                    // the next tap.
                    mediaPlayer.reset();
                }
            });
            //缓冲
            mediaPlayer.prepareAsync();

        } else {
            ((ImageView) v).setImageResource(R.drawable.scenic_ic_play_circle_outline);
            itemsStatus.get(position).isPlaying = false;
            // Playing is only flagged after a successful start, so the player exists here; stop()
            // is followed by reset() so it can be reused.
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }


    /**
     * Shows or hides the row's more-functions panel. The row must be on screen, because
     * getViewByPosition only finds laid-out children.
     */
    private void clickHandle_iv_scenicCommentMore(View v, int position) {
        View itemView = getViewByPosition(position, lv_scenicMain);
        TextView view = (TextView) itemView.findViewById(R.id.tv_scenicCommentContent);
        RelativeLayout rl_moreFunction = (RelativeLayout) itemView.findViewById(R.id.rl_moreFunction);

        if (rl_moreFunction.getVisibility() == View.GONE) {
            rl_moreFunction.setVisibility(View.VISIBLE);
        } else
            rl_moreFunction.setVisibility(View.GONE);
    }


    /**
     * Likes a comment once: the panel is closed, and if not yet liked, the count is increased, the
     * liked flag set and the count text updated before the server call. Later taps only log, and
     * there is no path that removes a like.
     */
    private void clickHandle_iv_likeImage(View v, int position) {
        View itemView = getViewByPosition(position, lv_scenicMain);
        RelativeLayout rl_moreFunction = (RelativeLayout) itemView.findViewById(R.id.rl_moreFunction);
        rl_moreFunction.setVisibility(View.GONE);
        ScenicComment scenicComment = scenicSpot.getScenicCommentList().get(position);
        if (scenicComment.getIsLike() == 0) {
            scenicComment.setLikeCount(scenicComment.getLikeCount() + 1);
            scenicComment.setIsLike(1);
            TextView likeCount = (TextView) itemView.findViewById(R.id.tv_likeCount);
            likeCount.setText(scenicComment.getLikeCount() + "");

            commentLike(v, position);
        } else
            Log.d(TAG, "onClick_scenicCommentItem: already set like");
    }

    /**
     * Opens the inline reply box for a row. The panel and edit text are stored in fields, and the
     * keyboard is toggled before the box is shown and focused. Storing the position lets onTouch
     * save the draft to the right row.
     */
    private void clickHandle_iv_addUserCommentImage(View v, int position) {
        View itemView = getViewByPosition(position, lv_scenicMain);
        RelativeLayout rl_moreFunction = (RelativeLayout) itemView.findViewById(R.id.rl_moreFunction);
        rl_moreFunction.setVisibility(View.GONE);
        usercommentShow_ll_scenicUserCommentInput = (LinearLayout) itemView.findViewById(R.id.ll_scenicUserCommentInput);
        usercommentShow_et_scenicUserCommentInput = (EditText) itemView.findViewById(R.id.et_scenicUserCommentInput);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        usercommentShow_ll_scenicUserCommentInput.setVisibility(View.VISIBLE);
        usercommentShow_et_scenicUserCommentInput.requestFocus();
        usercommentShow_position = position;

    }

    /**
     * Sends a reply. Empty input or a missing login each show a long toast and leave the text in
     * place. Otherwise the field and stored draft are cleared, a GET request is sent, and the
     * reply is appended locally at once, whatever the server answers.
     */
    private void clickHandle_btn_scenicUserCommentInputFinish(View v, int position) {
        View itemView = getViewByPosition(position, lv_scenicMain);
        LinearLayout ll_scenicUserCommentInput = (LinearLayout) itemView.findViewById(R.id.ll_scenicUserCommentInput);
        EditText et_scenicUserCommentInput = (EditText) itemView.findViewById(R.id.et_scenicUserCommentInput);
        String userInputStr = et_scenicUserCommentInput.getText().toString();
        if (userInputStr.isEmpty()) {
            Toast.makeText(this, "您还没有输入任何内容", Toast.LENGTH_LONG).show();
        } else if (Application.currentUserInfo == null) {
            Toast.makeText(this, "您还没有登录", Toast.LENGTH_LONG).show();
        } else {
            et_scenicUserCommentInput.setText("");
            scenicCommentAdapter.getItemsStatus().get(position).tmpUserComment = "";
            ScenicComment scenicComment = scenicSpot.getScenicCommentList().get(position);
            int myId = Application.currentUserInfo.getId();
            String myName = Application.currentUserInfo.getName();
            // Seconds since the epoch, narrowed to int for the UserComment timestamp.
            int nowDate = (int) (System.currentTimeMillis() / 1000);

            Map<String, String> params = new HashMap<>();
            params.put("scenic_comment_id", "" + scenicComment.getId());
            params.put("user_id", "" + myId);
            params.put("content", userInputStr);

            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    ResponseHandler responseHandler = new ResponseHandler(Constants.NONE_CLASS);
                    Map<String, Object> response = responseHandler.handlerGson(s);
                    // An "error" value of 0 means the reply was accepted; otherwise the server's
                    // "message" is logged. The local list is not changed either way.
                    if (Integer.parseInt(response.get("error").toString()) == 0) {
                        Log.e("FQ", "回复成功");
                    } else {
                        Log.e("FQ", response.get("message").toString());
                    }
                }
            };


            Response.ErrorListener responseErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("FQ", volleyError.toString(), volleyError);
                }
            };

            RestCallManager restCallManager = new RestCallManager();
            restCallManager.restCall(this, Request.Method.GET, params, getString(R.string.base_url) + getString(R.string.reply_scenic_comment_route), responseListener, responseErrorListener);

            // Uses -1 as the reply id, since no id is read back from the server response.
            UserComment tmpUserComment = new UserComment(-1, myId, scenicComment.getId(), myName, userInputStr, nowDate);
            Log.e(TAG, "clickHandle_btn_scenicUserCommentInputFinish: pos " + position + ", uc hashcode " + scenicComment.getUserCommentList().hashCode());
            scenicComment.getUserCommentList().add(tmpUserComment);
            Log.e(TAG, "clickHandle_btn_scenicUserCommentInputFinish: comments add ok, " + userInputStr);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the edit text stored when the reply box was opened; it
            // belongs to the same window as the row's field.
            imm.hideSoftInputFromWindow(usercommentShow_et_scenicUserCommentInput.getWindowToken(), 0);
            ll_scenicUserCommentInput.setVisibility(View.GONE);
            scenicCommentAdapter.notifyDataSetChanged();

        }
    }


    /**
     * 增加赞
     *
     * @param v
     */
    private void commentLike(View v, int position) {
        // Both branches send the same POST to the like route and differ only in user_id. Anonymous
        // likes use "imei_" plus the device id, which needs the phone-state permission. Logged-in
        // likes use the user's numeric id. The response is parsed and then discarded, and errors
        // are only logged, so the count raised in clickHandle_iv_likeImage is never rolled back.
        ScenicComment scenicComment = scenicSpot.getScenicCommentList().get(position);


        if (Application.currentUserInfo == null) {
            TelephonyManager tm;
            tm = (TelephonyManager) getWindow().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            RestCallManager restCallManager = new RestCallManager();
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("user_id", "imei_" + tm.getDeviceId());  //type - 1(线路点赞)，2（景点评论点赞），3（线路评论点赞）
            paramMap.put("type", "2");
            paramMap.put("target_id", String.valueOf(scenicComment.getId()));
            paramMap.put("access_token", "");
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    ResponseHandler handler = new ResponseHandler(Constants.NONE_CLASS);
                    handler.handlerGson(s);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("CommentAddLike", volleyError.toString());
                }
            };
            restCallManager.restCall(this, Request.Method.POST, paramMap, getString(R.string.base_url) + getString(R.string.add_like_route), responseListener, errorListener);

        } else {
            RestCallManager restCallManager = new RestCallManager();
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("user_id", String.valueOf(Application.currentUserInfo.getId()));  //type - 1(线路点赞)，2（景点评论点赞），3（线路评论点赞）
            paramMap.put("type", "2");
            paramMap.put("target_id", String.valueOf(scenicComment.getId()));
            paramMap.put("access_token", "");
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    ResponseHandler handler = new ResponseHandler(Constants.NONE_CLASS);
                    handler.handlerGson(s);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("CommentAddLike", volleyError.toString());
                }
            };
            restCallManager.restCall(this, Request.Method.POST, paramMap, getString(R.string.base_url) + getString(R.string.add_like_route), responseListener, errorListener);
        }
    }

    /**
     * Maps a comment index to its on-screen row view, counting the header as list position 0. With
     * the header visible (first visible 0), comment 2 gives child 2 - 0 + 1 = 3. Scrolled so that
     * list position 4 is first, comment 5 gives child 5 - 4 + 1 = 2. A row outside the visible
     * range gives an index out of range, for which getChildAt returns null.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int childIndex = pos - firstListItemPosition + 1; // header view index: 0
        return listView.getChildAt(childIndex);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the spot, including edits, likes and locally added replies, as
        // "ScenicSpotResult" on the launching intent with RESULT_OK, and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ScenicSpotResult", scenicSpot);
            this.setResult(RESULT_OK, getIntent().putExtras(bundle));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On a drag with the reply box open, the keyboard and box are hidden and the typed text is
     * saved as that row's draft. The field is then set to null so later move events skip this
     * work. Returning false lets the list still handle the touch and scroll.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (usercommentShow_ll_scenicUserCommentInput != null) {
                    if (usercommentShow_ll_scenicUserCommentInput.getVisibility() == View.VISIBLE) {
                        InputMethodManager imm = (InputMethodManager) ScenicDetailedInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(usercommentShow_et_scenicUserCommentInput.getWindowToken(), 0);
                        usercommentShow_ll_scenicUserCommentInput.setVisibility(View.GONE);
                        scenicCommentAdapter.getItemsStatus().get(usercommentShow_position).tmpUserComment = usercommentShow_et_scenicUserCommentInput.getText().toString();
                    }
                    usercommentShow_ll_scenicUserCommentInput = null;
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onClick_flowLayoutImage(View v, int itemPosition, int imagePosition) {
        // Opens the full-screen viewer with the tapped comment's images, starting at the tapped
        // image's index.
        List<String> imageUrls = scenicSpot.getScenicCommentList().get(itemPosition).getImageURLList();
        startActivityForImageFragment(new ArrayList<>(imageUrls), imagePosition);

    }


    public void startActivityForImageFragment(ArrayList<String> imageUrls, int imagePosition) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("IMAGE_URLS_KEY", imageUrls);
        bundle.putInt("IMAGE_POSTION_KEY", imagePosition);
        // Tells SimpleImageActivity which page layout to use for each image, here the fit-center
        // variant.
        bundle.putInt("IMAGE_PAGER_ITEM_LAYOUT_ID", R.layout.scenic_image_pager_item_fitcenter);
        Intent intent = new Intent(ScenicDetailedInfoActivity.this, SimpleImageActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resData) {
        switch (requestCode) {
            // A result from the comment editor is only logged; the list is not reloaded here.
            case INTENT_REQUEST_KEY_CreateNewComment: {
                Log.e(TAG, "onActivityResult: recieve  INTENT_REQUEST_KEY_CreateNewComment result");
                break;
            }
        }

    }

}
