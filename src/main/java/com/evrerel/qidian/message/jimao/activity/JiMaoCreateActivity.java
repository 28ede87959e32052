/*
 * Lets the user compose a short message as either typed text or a recorded voice clip and submits
 * it to the server, returning the server's reply to the caller. Tab clicks switch between the text
 * and voice modes. A state machine tracks the recording: idle, recording, recorded, playing.
 * RecordEvent callbacks drive the timer display and stop recording at 60. Sending runs
 * UploadAsync, which uploads any voice file and builds the content JSON, then saveJimao posts it.
 * Every close path runs closeAnimation, whose end calls finish().
 */
package com.evrerel.qidian.message.jimao.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.message.RecordEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.common.utils.KeyBoardUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.ThemeUtil;
import com.evrerel.qidian.common.utils.VoicePlayer;
import com.evrerel.qidian.common.utils.VoiceRecorder;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.common.utils.app.UploadFileAsync;
import com.evrerel.qidian.common.view.dialog.DialogFragment;
import com.evrerel.qidian.common.view.dialog.SimpleDialog;
import com.evrerel.qidian.message.jimao.widget.LoadingButton;
import com.evrerel.qidian.message.jimao.widget.PointWaveView;
import com.evrerel.qidian.message.jimao.widget.WaterWaveView;
import com.littlec.sdk.utils.MD5;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * One screen instance holds the draft text, the recorded file path and duration, and the recording
 * state; all of them are reset only by deleteRecord or startRecord.
 */
public class JiMaoCreateActivity extends BaseEventActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult in showActivity, so the caller's
     * onActivityResult sees this value.
     */
    public static final int JIMAO_REQUESTCODE = 51126;

    /**
     * Result extra keys: the first carries the raw server response string, the second the "jid"
     * long parsed from it.
     */
    public static final String JIMAO_REQUEST_RESULT = "jimao_info";
    public static final String JIMAO_ID_REQUEST_RESULT = "jimao_id_info";

    /**
     * Values a caller may pass as the module argument; the module string is forwarded unchanged to
     * the server in saveJimao.
     */
    public static final String MODULE_TASK_JIMAO = "task_jimao";
    public static final String MODULE_IM_JIMAO = "im_jimao";

    /**
     * Intent extra keys read back in onCreate; both extras are optional and become null when
     * absent.
     */
    private static final String INTENT_MEMBERS = "intent_members";
    private static final String INTENT_MODULE = "intent_module";

    private static final int TYPE_TEXT = 0; // 文本类型
    private static final int TYPE_VOICE = 1; // 语音类型

    /**
     * Recording states for the voice tab: startRecord moves 0 to 1, stopRecord moves 1 to 2,
     * playRecord moves 2 to 3, stopPlaying or playback end moves 3 to 2, and deleteRecord returns
     * any state to 0.
     */
    private static final int ACTION_NURMAL = 0; // 正常状态
    private static final int ACTION_RECORDING = 1; // 录音中...
    private static final int ACTION_OVER = 2; // 录音结束
    private static final int ACTION_PLAYING = 3; // 播放中...

    private RelativeLayout jimao_type_voice_layout, jimao_main_layout;
    private TextView jimao_type_text_tv, jimao_type_voice_tv;
    private View jimao_type_action_v;
    private EditText jimao_type_text_et;

    private LoadingButton jimao_send_btn;

    private TextView voice_time_tv;
    private PointWaveView voice_file_tv;
    private ImageView voice_delete_iv, jimao_close_iv;
    private WaterWaveView voice_action_wv;
    private ImageView voice_action_iv;

    private Animation showAnimation, closeAnimation;

    private int current_select_type = TYPE_TEXT; // 当前类型，默认为文本类型
    private int current_action_type = ACTION_NURMAL; // 当前动作状态，默认为正常

    /**
     * Path of the finished recording, or null when no usable recording exists; a non-empty value
     * is what lets the voice tab send and makes closing ask for confirmation.
     */
    private String mVoiceFile = null;
    private int mVoiceDuration = 0;
    /**
     * Vibrator pattern of wait 0 ms, vibrate 150 ms, pause 100 ms, vibrate 150 ms, played once as
     * a warning when recording reaches 51.
     */
    private long[] vibratePattern = new long[] { 0, 150, 100, 150 };
    private Vibrator mVibrator;

    /**
     * Created lazily on the first tab switch and reused afterwards, so each keeps the start and
     * end X computed from the indicator's screen position at that first moment; locations is a
     * scratch array shared by both.
     */
    private ValueAnimator toLeftAnimator, toRightAnimator;
    private int[] locations = new int[2];

    private String intentMembers = null, intentModule = null;
    /**
     * Confirmation dialog built once on the first close with unsaved content, then shown again on
     * later attempts.
     */
    private DialogFragment makeSureFragment;

    /**
     * 创建鸡毛信入口供其他调用
     */
    public static void showActivity(Activity activity, String members, String module) {
        // Started for a result, so the caller receives RESULT_OK and the two result extras only
        // after a successful send.
        Intent intent = new Intent(activity, JiMaoCreateActivity.class);
        intent.putExtra(INTENT_MEMBERS, members);
        intent.putExtra(INTENT_MODULE, module);
        activity.startActivityForResult(intent, JIMAO_REQUESTCODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jimao_create);
        setSwipeBackEnable(false);

        // members and module are not validated here; they are sent to the server as given in
        // saveJimao.
        intentMembers = getIntent().getStringExtra(INTENT_MEMBERS);
        intentModule = getIntent().getStringExtra(INTENT_MODULE);
        MyLogger.getLogger().d("JiMaoCreateActivity::create, intentMembers=" + intentMembers + ", intentModule=" + intentModule);
        initView();
    }

    @Override
    protected void initView() {
        // View lookup, listeners and the entry animation must be set up before any click or
        // RecordEvent arrives, since those handlers use these fields without null checks.
        super.initView();

        jimao_type_voice_layout = (RelativeLayout)findViewById(R.id.jimao_type_voice_layout);
        jimao_main_layout = (RelativeLayout)findViewById(R.id.jimao_main_layout);
        jimao_type_text_tv = (TextView)findViewById(R.id.jimao_type_text_tv);
        jimao_type_voice_tv = (TextView)findViewById(R.id.jimao_type_voice_tv);
        jimao_type_voice_tv = (TextView)findViewById(R.id.jimao_type_voice_tv);
        jimao_type_action_v = findViewById(R.id.jimao_type_action_v);
        jimao_type_text_et = (EditText)findViewById(R.id.jimao_type_text_et);
        jimao_type_text_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restyles the send button on every edit: non-empty text gets the first style used
                // throughout this class, empty text gets the second; the listener only fires after
                // initView has assigned jimao_send_btn.
                if (s.length() > 0) {
                    jimao_send_btn.setBackgroundColor(Color.parseColor("#ffe428"));
                    jimao_send_btn.setTextColor(getResources().getColor(R.color.jimao));
                } else {
                    jimao_send_btn.setBackgroundColor(Color.parseColor("#dcdcdc"));
                    jimao_send_btn.setTextColor(getResources().getColor(R.color.cor0));
                }
            }
        });
        jimao_send_btn = (LoadingButton)findViewById(R.id.jimao_send_btn);

        voice_time_tv = (TextView)findViewById(R.id.voice_time_tv);
        voice_file_tv = (PointWaveView)findViewById(R.id.voice_file_tv);
        voice_delete_iv = (ImageView)findViewById(R.id.voice_delete_iv);
        voice_action_wv = (WaterWaveView)findViewById(R.id.voice_action_wv);
        jimao_close_iv = (ImageView)findViewById(R.id.jimao_close_iv);
        voice_action_iv = (ImageView)findViewById(R.id.voice_action_iv);

        jimao_type_text_tv.setOnClickListener(this);
        jimao_type_voice_tv.setOnClickListener(this);
        voice_action_iv.setOnClickListener(this);
        voice_delete_iv.setOnClickListener(this);
        jimao_close_iv.setOnClickListener(this);
        jimao_send_btn.setOnClickListener(this);

        // Entry and exit slide animations; the exit one is the single route to finish() for the
        // close button, back key, dialog and successful send.
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        closeAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);

        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The keyboard opens only after the panel finishes sliding in, so it is not raised
                // over a half-shown panel.
                KeyBoardUtil.openKeybord(jimao_type_text_et, JiMaoCreateActivity.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hiding the keyboard at the start of the exit keeps it from lingering while the
                // panel slides out.
                KeyBoardUtil.closeKeybord(jimao_type_text_et, JiMaoCreateActivity.this);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Posted so the animation starts after the layout has been attached and measured rather
        // than during onCreate.
        jimao_main_layout.post(new Runnable() {
            @Override
            public void run() {
                jimao_main_layout.startAnimation(showAnimation);
            }
        });
    }

    @Override
    public void onEventMainThread(IEventType event) {
        // Events arrive through the base class; only RecordEvent instances are acted on, others
        // are ignored.
        if(event instanceof RecordEvent){
            changeVoiceRecordTimer((RecordEvent)event);
        }
    }

    /**
     * Turns a seconds count into the timer label and enforces the 60-second recording limit.
     */
    public void changeVoiceRecordTimer(RecordEvent event) {
        int voiceRecordTime = event.getMsg();
            // Playback ticks only show elapsed time, and only while actually playing a non-empty
            // recording; every other event is treated as a recording tick.
            if (event.getType() == RecordEvent.TYPE_PLAY && mVoiceDuration > 0 && current_action_type == ACTION_PLAYING) {
                voice_time_tv.setText("00:" + (voiceRecordTime < 10 ? ("0" + voiceRecordTime) : voiceRecordTime));
            } else {
                // Between 51 and 59 the label shows the seconds remaining instead of elapsed time;
                // for example 55 gives 60 - 55 = 5 seconds left, while 7 outside this window shows
                // "00:07".
                if (voiceRecordTime > 50 && voiceRecordTime < 60) {
                    voice_time_tv.setTextColor(getResources().getColor(R.color.cor8));
                    voice_time_tv.setText("还能说" + (60 - voiceRecordTime) + "秒");
                } else {
                    voice_time_tv.setText("00:" + (voiceRecordTime < 10 ? ("0" + voiceRecordTime) : voiceRecordTime));
                }

                // A tick equal to 51 triggers the single warning vibration; the Vibrator service
                // is fetched once and cached.
                if (voiceRecordTime == 51) {
                    if (mVibrator == null) {
                        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    mVibrator.vibrate(vibratePattern, -1);
                }

                // Reaching 60 resets the label color and ends recording automatically, exactly as
                // if the user had pressed stop.
                if (voiceRecordTime == 60) {
                    voice_time_tv.setTextColor(getResources().getColor(R.color.cor1));
                    stopRecord();
                }
            }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jimao_close_iv:
                onCloseEvent();
                break;
            case R.id.jimao_type_text_tv:
                // Switching back to text is refused while recording, so an active recording is
                // never left running in a hidden tab; playback, however, is stopped first.
                if (current_select_type != TYPE_TEXT && current_action_type != ACTION_RECORDING) {
                    if (current_action_type == ACTION_PLAYING) {
                        stopPlaying();
                    }

                    current_select_type = TYPE_TEXT;
                    jimao_type_text_tv.setTextColor(getResources().getColor(R.color.jimao));
                    jimao_type_voice_tv.setTextColor(getResources().getColor(R.color.cor2));

                    jimao_send_btn.setVisibility(View.VISIBLE);

                    if (jimao_type_text_et.getText().length() > 0) {
                        jimao_send_btn.setBackgroundColor(Color.parseColor("#ffe428"));
                        jimao_send_btn.setTextColor(getResources().getColor(R.color.jimao));
                    } else {
                        jimao_send_btn.setBackgroundColor(Color.parseColor("#dcdcdc"));
                        jimao_send_btn.setTextColor(getResources().getColor(R.color.cor0));
                    }

                    jimao_type_text_et.setVisibility(View.VISIBLE);
                    jimao_type_voice_layout.setVisibility(View.GONE);
                    KeyBoardUtil.openKeybord(jimao_type_text_et, this);

                    // The indicator slides 129 dp to the left from where it currently sits on
                    // screen.
                    if (toLeftAnimator == null) {
                        jimao_type_action_v.getLocationOnScreen(locations);
                        toLeftAnimator = ObjectAnimator.ofFloat(jimao_type_action_v, View.X,
                                locations[0], locations[0] - ThemeUtil.dpToPx(this, 129));
                        toLeftAnimator.setDuration(200);
                        toLeftAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    }
                    toLeftAnimator.start();
                }
                break;
            case R.id.jimao_type_voice_tv:
                // Entering voice mode hides the send button until a recording exists; an existing
                // recording keeps it visible in the ready style.
                if (current_select_type != TYPE_VOICE) {
                    current_select_type = TYPE_VOICE;
                    jimao_type_text_tv.setTextColor(getResources().getColor(R.color.cor2));
                    jimao_type_voice_tv.setTextColor(getResources().getColor(R.color.jimao));
                    jimao_type_text_et.setVisibility(View.GONE);
                    jimao_type_voice_layout.setVisibility(View.VISIBLE);

                    if (TextUtils.isEmpty(mVoiceFile)) {
                        voice_action_wv.stratBreathWave();
                        jimao_send_btn.setVisibility(View.INVISIBLE);
                    } else {
                        jimao_send_btn.setVisibility(View.VISIBLE);
                        jimao_send_btn.setBackgroundColor(Color.parseColor("#ffe428"));
                        jimao_send_btn.setTextColor(getResources().getColor(R.color.jimao));
                    }
                    KeyBoardUtil.closeKeybord(jimao_type_text_et, this);

                    // Mirror of the text-tab animator, moving the indicator 129 dp to the right.
                    if (toRightAnimator == null) {
                        jimao_type_action_v.getLocationOnScreen(locations);
                        toRightAnimator = ObjectAnimator.ofFloat(jimao_type_action_v, View.X,
                                locations[0], locations[0] + ThemeUtil.dpToPx(this, 129));
                        toRightAnimator.setDuration(200);
                        toRightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    }
                    toRightAnimator.start();
                }
                break;
            case R.id.voice_delete_iv:
                deleteRecord();
                break;
            // A single button advances the recording state machine according to the current state.
            case R.id.voice_action_iv:
                if (current_action_type == ACTION_NURMAL) {
                    startRecord();
                } else if (current_action_type == ACTION_RECORDING) {
                    stopRecord();
                } else if (current_action_type == ACTION_OVER) {
                    playRecord();
                } else if (current_action_type == ACTION_PLAYING) {
                    stopPlaying();
                }
                break;
            case R.id.jimao_send_btn:
                // Text is trimmed only to reject whitespace-only input; the untrimmed text is what
                // gets uploaded, so "  hi " is sent with its spaces while "   " shows the
                // empty-message toast.
                if (current_select_type == TYPE_TEXT && jimao_type_text_et.getText().length() > 0) {
                    String sourse = jimao_type_text_et.getText().toString().trim();
                    if (sourse.length() > 0) {
                        new UploadAsync(jimao_type_text_et.getText().toString(), current_select_type, 0)
                                .execute();
                    } else {
                        Toast.makeText(JiMaoCreateActivity.this, "鸡毛信消息不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else if (current_select_type == TYPE_VOICE && !TextUtils.isEmpty(mVoiceFile)) {
                    // Voice mode sends the file path together with the duration captured by
                    // stopRecord.
                    new UploadAsync(mVoiceFile, current_select_type, mVoiceDuration).execute();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // Stops any playback still running so audio does not continue after the screen is gone.
        if (VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().stopPlayVoice(false);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed and routed through the same close logic, so the default finish never
        // bypasses the confirmation dialog or the exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCloseEvent();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void onCloseEvent() {
        // The send button is disabled only while a send is in progress, so closing does nothing
        // during an upload.
        if (jimao_send_btn.isEnabled()) { // 不在发送过程中
            // Closes at once only when there is no recording, no typed text and no recording in
            // progress; anything else asks for confirmation first.
            if (TextUtils.isEmpty(mVoiceFile) && jimao_type_text_et.getText().length() == 0 && current_action_type != ACTION_RECORDING) { // 没有已编辑的内容且不在录音中，则直接关闭即可
                jimao_main_layout.clearAnimation();
                jimao_main_layout.startAnimation(closeAnimation);
            } else {
                KeyBoardUtil.isKeyboardShown(this, jimao_type_text_et);

                if (makeSureFragment == null) {
                    SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.AppThemeDialog_Light) {
                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            super.onPositiveActionClicked(fragment);

                            // Confirming while recording stops the recorder and removes the new
                            // file so no half-finished clip stays on disk.
                            if (current_action_type == ACTION_RECORDING) { // 如果正在录音，则点关闭时取消掉
                                stopRecord(); // 结束录音
                                // 录音过短时 stopRecord 已删除文件并清空路径
                                if (mVoiceFile != null) {
                                    File file = new File(mVoiceFile);
                                    if (file != null && file.exists()) {
                                        file.delete();
                                    }
                                }
                            }

                            jimao_main_layout.clearAnimation();
                            jimao_main_layout.startAnimation(closeAnimation);
                        }

                        @Override
                        public void onNegativeActionClicked(DialogFragment fragment) {
                            super.onNegativeActionClicked(fragment);
                        }
                    };
                    builder.message("是否放弃编写鸡毛信").line(false, true).cancel(false, false)
                            .positiveAction("放弃").positiveColor(R.color.bgcor3).negativeAction("取消");
                    makeSureFragment = DialogFragment.newInstance(builder);
                }
                makeSureFragment.show(getSupportFragmentManager(), "MAKESURE_FRAGMENT");
            }
        }
    }

    /**
     * Discards the current recording and resets the voice tab to its idle look and state; also
     * used by stopRecord for recordings under one second.
     */
    private void deleteRecord() {
        if (VoicePlayer.getInstance().isPlaying()) {
            stopPlaying();
        }
        // A null path means there is nothing to delete, so the file step is skipped.
        File file = mVoiceFile != null ? new File(mVoiceFile) : null;
        if (file != null && file.exists()) {
            file.delete();
        }
        mVoiceFile = null;
        mVoiceDuration = 0;
        if(voice_time_tv.isShown()){
            voice_time_tv.setVisibility(View.INVISIBLE);
        }
        if(voice_file_tv.isShown()){
            voice_file_tv.setVisibility(View.INVISIBLE);
        }
        // The send button is hidden again since voice mode has nothing to send until a new
        // recording exists.
        if(jimao_send_btn.isShown()){
            jimao_send_btn.setVisibility(View.INVISIBLE);
            jimao_send_btn.setBackgroundColor(Color.parseColor("#dcdcdc"));
            jimao_send_btn.setTextColor(getResources().getColor(R.color.cor0));
        }
        if(voice_delete_iv.isShown()){
            voice_delete_iv.setVisibility(View.GONE);
        }
        voice_action_iv.setImageResource(R.drawable.jimao_voice_record);
        voice_action_wv.stratBreathWave();
        current_action_type = ACTION_NURMAL;
    }

    /**
     * Stopping playback returns to the recorded state with the play icon, keeping the file
     * available.
     */
    private void stopPlaying() {
        VoicePlayer.getInstance().stopPlayVoice(false);
        voice_action_iv.setImageResource(R.drawable.jimao_voice_play);
        voice_action_wv.stopProgress();
        voice_action_wv.stratBreathWave();
        current_action_type = ACTION_OVER;
    }

    private void playRecord() {
        // The callbacks keep the state and icons in step with the player, so playback that ends on
        // its own also returns the state to recorded.
        VoicePlayer.getInstance().playVoice(mVoiceFile, true, new VoicePlayer.MediaPlayerCallback() {
            @Override
            public void onStart() {
                voice_action_wv.startProgress(mVoiceDuration);
                voice_action_wv.stratWaterWave();
                current_action_type = ACTION_PLAYING;
                voice_action_iv.setImageResource(R.drawable.jimao_voice_stop);
            }

            @Override
            public void onStop(boolean isComplete) {
                voice_action_wv.stopProgress();
                voice_action_wv.stratBreathWave();
                current_action_type = ACTION_OVER;
                voice_action_iv.setImageResource(R.drawable.jimao_voice_play);
            }
        });
    }

    /**
     * Finalizes a recording: shows the delete and send controls, stores the file and duration, and
     * then keeps the result only if it is at least one second long.
     */
    private void stopRecord() {
        if(voice_file_tv.isShown()){
            voice_file_tv.setVisibility(View.INVISIBLE);
        }
        if(!voice_delete_iv.isShown()){
            voice_delete_iv.setVisibility(View.VISIBLE);
        }

        if (!jimao_send_btn.isShown()) {
            jimao_send_btn.setVisibility(View.VISIBLE);
            jimao_send_btn.setBackgroundColor(Color.parseColor("#ffe428"));
            jimao_send_btn.setTextColor(getResources().getColor(R.color.jimao));
        }

        voice_action_wv.stratBreathWave();
        // The duration is read from the recorder before stopRecoding, which returns the path kept
        // in mVoiceFile.
        mVoiceDuration = VoiceRecorder.getInstance().getVoiceDuration();
        mVoiceFile = VoiceRecorder.getInstance().stopRecoding();

        // A duration of 0 shows the too-short toast and deleteRecord undoes the controls just
        // shown, returning the state to idle.
        if (mVoiceDuration < 1) {
            Toast.makeText(this, "录音时间过短", Toast.LENGTH_SHORT).show();
            deleteRecord();
        } else {
            voice_file_tv.stopWave();
            voice_file_tv.setVisibility(View.INVISIBLE);
            voice_action_iv.setImageResource(R.drawable.jimao_voice_play);

            current_action_type = ACTION_OVER;
        }
    }

    /**
     * Clears any earlier path and duration, resets the label to 00:00, and starts the recorder;
     * RecordEvent ticks then update the label until stopRecord.
     */
    private void startRecord() {
        mVoiceFile = null;
        mVoiceDuration = 0;

        if(!voice_file_tv.isShown()){
            voice_file_tv.setVisibility(View.VISIBLE);
        }
        if(!voice_time_tv.isShown()){
            voice_time_tv.setVisibility(View.VISIBLE);
        }
        if(voice_delete_iv.isShown()){
            voice_delete_iv.setVisibility(View.GONE);
        }
        voice_time_tv.setText("00:00");
        voice_time_tv.setTextColor(getResources().getColor(R.color.cor1));
        voice_action_wv.stratWaterWave();
        voice_file_tv.stratPointWave();
        VoiceRecorder.getInstance().startRecording();

        voice_action_iv.setImageResource(R.drawable.jimao_voice_stop);
        current_action_type = ACTION_RECORDING;
    }

    /**
     * While a send is running, enable is false: the button shows loading and every control that
     * could change or close the draft is disabled. Passing true restores them, and create true
     * also sets the success text.
     */
    private void enableView(boolean enable, boolean create) {
        if (enable) {
            jimao_send_btn.stopLoading();
            if (create) {
                jimao_send_btn.setText("发送成功");
            }
        } else {
            jimao_send_btn.startLoading();
        }
        jimao_send_btn.setEnabled(enable);
        voice_delete_iv.setEnabled(enable);
        jimao_close_iv.setEnabled(enable);
        voice_action_wv.setEnabled(enable);
        jimao_type_voice_tv.setEnabled(enable);
        jimao_type_text_tv.setEnabled(enable);
        jimao_type_text_et.setEnabled(enable);
    }

    /**
     * Runs the upload step of a send: UI locking on the main thread, JSON building and any voice
     * upload in the background, then either an error or the hand-off to saveJimao.
     */
    private class UploadAsync extends AsyncTask<Void, Void, String> {

        private String content;
        private int type;
        private int duration;

        public UploadAsync(String content, int type, int duration) {
            this.content = content;
            this.type = type;
            this.duration = duration;
        }

        @Override
        protected void onPreExecute() {
            // Disabling the views here is what makes onCloseEvent ignore closing until
            // enableView(true, ...) runs again.
            enableView(false, false);
            KeyBoardUtil.closeKeybord(jimao_type_text_et, JiMaoCreateActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Any path that returns null, whether from an unknown type, a non-200 upload or an
            // exception, is reported as a failure in onPostExecute.
            String result = null;
            // 文本：{"type":"text","content":...}
            // 语音：{"type":"audio","content":...,"duration":...}
            try {
                JSONObject contentJSON = new JSONObject();
                // 文本
                if (type == TYPE_TEXT) {
                    contentJSON.put("type", "text");
                    contentJSON.put("content", content);
                // 语音
                } else if (type == TYPE_VOICE) {
                    contentJSON.put("type", "audio");

                    File voice_file = new File(content);
                    // The voice file is uploaded synchronously within this background step; only
                    // status 200 continues.
                    UploadFileAsync.ResponseHandler handler = UploadFileAsync.post("/rest/uploadservices/upload", voice_file, null);
                    if (handler.statusCode != 200) return result;

                    // The returned link gets the duration appended, so a link L with duration 12
                    // becomes "L?l=12"; duration is also stored as a string field.
                    JSONObject resultJSON = JSON.parseObject(handler.responseString);
                    // 地址后拼接上语音长度
                    contentJSON.put("content", resultJSON.getString("original_link") + "?l=" + duration);
                    contentJSON.put("duration", String.valueOf(duration));

                    // 把文件复制到本地语音目录，以上传后地址的MD5命名
                    File saveFile = new File(FileUtil.ACCOUNT_VOICE, MD5.Md5(contentJSON.getString("content")) + ".amr");
                    try {
                        // The local copy is named after the MD5 of the final content URL; a copy
                        // failure is only logged and does not stop the send.
                        FileUtils.copyFile(voice_file, saveFile);
                    } catch (IOException e) {
                        MyLogger.getLogger().d("UploadAsync::doInBackground, copyFile error = " + e.getMessage());
                    }
               } else { // 都不是，则直接返回null吧。
                    return result;
                }
                // Reached only for text or a successfully uploaded voice clip.
                result = contentJSON.toString();
            } catch (Exception e) {
                MyLogger.getLogger().d("UploadAsync::doInBackground, error info = " + e.getMessage());
            }
           return result;
        }

        @Override
        protected void onPostExecute(String content) {
            // On failure the controls are unlocked so the user can retry or close.
            if (content == null) {
                enableView(true, false);
                Toast.makeText(JiMaoCreateActivity.this, "鸡毛信创建失败", Toast.LENGTH_LONG).show();
            } else {
                // 提交到服务器
                saveJimao(content);
            }
        }
    }

    /**
     * Posts members, module and the content JSON as form parameters; on success the whole server
     * reply becomes the activity result.
     */
    private void saveJimao(final String content) {
        RequestParams params = new RequestParams();
        params.add("members", intentMembers);
        params.add("module", intentModule);
        params.add("content", content);
        HttpEqClient.post("/neas_sc/v1/msgs/jimao", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                enableView(true, false);
                Toast.makeText(JiMaoCreateActivity.this, "鸡毛信创建失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Controls are unlocked and the button shows the success text before the reply is
                // checked, so an empty or unparsable reply leaves the screen open with only a
                // failure toast.
                enableView(true, true);
                if (TextUtils.isEmpty(responseString)) {
                    Toast.makeText(JiMaoCreateActivity.this, "鸡毛信创建失败", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject jsonObject = JSON.parseObject(responseString);

                        Intent intent = new Intent();
                        intent.putExtra(JIMAO_REQUEST_RESULT, responseString);
                        // getLongValue yields 0 when "jid" is absent rather than throwing, so only
                        // a parse failure of the reply itself reaches the catch.
                        intent.putExtra(JIMAO_ID_REQUEST_RESULT, jsonObject.getLongValue("jid"));
                        setResult(RESULT_OK, intent);

                        // The exit animation's end calls finish(), delivering RESULT_OK and the
                        // extras to the caller.
                        jimao_main_layout.clearAnimation();
                        jimao_main_layout.startAnimation(closeAnimation);
                    } catch (Exception e) {
                        // A reply that is not valid JSON leaves no result set and keeps the screen
                        // open.
                        Toast.makeText(JiMaoCreateActivity.this, "鸡毛信创建失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
