/*
 * Implements a chat-style input bar: a text field with emoji and plus panels, a send button that
 * swaps places with a voice button, and a press-and-hold voice recorder overlay. Text edits drive
 * that swap, the '@' contact callback and the length cap. setData wires the listener, restores a
 * draft and, on the next UI pass, adds the voice overlay and an optional first-use hint to a
 * layout the caller supplies. Holding the voice button opens the overlay after 500 ms, and
 * releases over the cancel, send or play icons discard, send or preview the recording.
 * changeVoiceRecordTimer receives the elapsed time from outside and forces a stop at 60, and
 * finish saves or clears the draft and drops the listener.
 */
package com.evrerel.qidian.task.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.message.RecordEvent;
import com.evrerel.qidian.common.utils.AtContactSpan;
import com.evrerel.qidian.common.utils.KeyBoardUtil;
import com.evrerel.qidian.common.utils.ThemeUtil;
import com.evrerel.qidian.common.utils.VoicePlayer;
import com.evrerel.qidian.common.utils.VoiceRecorder;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.manager.EmojiManager;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.evrerel.qidian.message.view.VoiceWaveSimpleView;
import com.evrerel.qidian.message.widget.EmojiEditText;
import com.evrerel.qidian.task.manager.TaskMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 动态-输入框组件
 */

public class DynamicSendView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Upper bound on characters in the field; afterTextChanged deletes anything past it.
     */
    private static final int MAX_LEN = 3000;
    /**
     * A release within this many milliseconds of ACTION_DOWN is treated as a tap on whatever icon
     * lies under the finger; during ACTION_MOVE, hit-testing starts only after it.
     */
    private static final int CLICK_TIME = 300;
    /**
     * Hold time after which ClickTimerTask opens the record overlay.
     */
    private static final int LONGCLICK_TIME = 500;

    /**
     * Hint panel that initNewJImao adds over mainLayout; while it is non-null the msm button shows
     * the hint instead of calling onJimaoSelect.
     */
    private LinearLayout mJImaoAdContainer;

    ImageButton mMemojiBtn;
    ImageButton mPlusBtn;
    Button mSendBtn;
    EmojiEditText mSendEt;
    private RelativeLayout mRlEmojIcontainer;
    LinearLayout mRlPlusContainer;

    //声音录制相关
    TextView mVoiceRecordtv;
    ImageButton mVoiceBtn;
    /**
     * mClickTimer polls during a hold on the voice button and mVoiceViewTimer hides mVoiceRecordtv
     * after 1500 ms; each is nulled when cancelled or done, so null means idle.
     */
    private Timer mClickTimer, mVoiceViewTimer;

    RelativeLayout mSendViewContainer;
    RelativeLayout mRlVoiceContainer;
    RelativeLayout mVoiceWaveRl;
    TextView mVoiceTimeV;
    VoiceWaveSimpleView mVoiceWaveV;
    ImageView mVoiceActionIv;
    RelativeLayout mVoiceActionRl;
    ImageView mVoiceSendIv, mVoiceCancelIv, mVoicePlayIv;
    private Vibrator mVibrator;
    /**
     * ScaleAnimations for the wave row paired with AnimatorSets for the action icon; isScaleBig
     * records which pair ran last, so each pair starts only on a change of state.
     */
    private ScaleAnimation mMessageScaleBig, mMessageScaleSmall;
    private AnimatorSet actionUpAnimator, actionMoveAnimator;

    OnDynamicSendListener dynamicSendListener;
    /**
     * When greater than 0, the draft is stored under the preference key viewId +
     * "_TASK_DETAIL_SAVE"; otherwise the msgText passed to setData is used and nothing is saved.
     */
    long viewId = 0;
    /**
     * Set by hideMediaView; when true the send button stays visible and only its enabled state
     * follows the text, and no first-use hint is added.
     */
    private boolean noMediaModle = false;
    /**
     * Path of the recording saved by stopVoiceRecord; non-empty means recording has stopped and
     * the file waits to be sent or played.
     */
    String mVoiceFile = null;
    /**
     * Duration read from VoiceRecorder; values below 1 reject the recording, others go to
     * onVoiceSend.
     */
    int mVoiceDuration;
    private long voiceBtnDownTime;
    /**
     * Shared buffer for getLocationOnScreen, overwritten for each icon that onTouchClick checks.
     */
    private int[] locations = new int[2];
    /**
     * The isTouch flags hold the last hit test; isRecordModel is true while the overlay is up;
     * isTimeout means the 60 limit already stopped recording, so the next ACTION_UP returns early.
     */
    private boolean isTouchSend, isTouchCancel, isTouchPlay, isScaleBig, isRecordModel, isTimeout;
    long[] vibratePattern = new long[]{0, 150, 100, 150};
    /**
     * True once stopVoiceRecord saved a file during the current gesture; reset on each
     * ACTION_DOWN, and while true a play tap in that same gesture neither starts nor pauses
     * playback.
     */
    private boolean isRecordStop;

    /**
     * Callbacks to the host; every call site checks for null, so nothing is delivered after finish
     * clears the listener. onTextSend receives either a JSON array string of user ids or null.
     */
    public interface OnDynamicSendListener {
        void onImageSelect();

        void onJimaoSelect();

        void onFileSelect();

        void onMeetSelect();

        void onTextSend(String text, String userIds);

        void onVoiceSend(String path, int voiceDuration);

        void onAtEvent();
    }

    public DynamicSendView(Context context) {
        super(context);
        initView(context);
    }

    public DynamicSendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DynamicSendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the bar into this view and wires the text watcher, the focus listener and the emoji
     * grid; the plus-panel buttons get their listeners later in setData.
     */
    private void initView(Context context) {
        inflate(context, R.layout.widget_dynamic_sendview, this);
        mMemojiBtn = findViewById(R.id.emoji_btn);
        mMemojiBtn.setOnClickListener(this);
        mPlusBtn = findViewById(R.id.plus_btn);
        mPlusBtn.setOnClickListener(this);
        mSendBtn = findViewById(R.id.send_btn);
        mSendBtn.setOnClickListener(this);
        mSendEt = findViewById(R.id.send_et);
        mVoiceRecordtv = findViewById(R.id.voice_record_tv);
        mVoiceRecordtv.setOnClickListener(this);
        mVoiceBtn = findViewById(R.id.voice_btn);
        mVoiceBtn.setOnTouchListener(this);
        mRlPlusContainer = findViewById(R.id.plus_view_container);
        mSendViewContainer = findViewById(R.id.send_view_container);
        mSendEt.addTextChangedListener(new TextWatcher() {
            // Snapshot taken before each change, used to tell growth from deletion.
            String textBefore = null;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textBefore = mSendEt.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString().trim();
                // Fires onAtEvent only when the text did not shrink and its trimmed form ends with
                // '@'. Example: "hi" to "hi @" fires, while deleting "hi @x" back to "hi @" does
                // not, because the length fell.
                if (s.length() >= textBefore.length() && str.endsWith("@") && dynamicSendListener != null) {
                    dynamicSendListener.onAtEvent();
                }
                // Whitespace-only text counts as empty after trim. With text and the bar visible,
                // the voice button gives way to the send button; in no-media mode only the enabled
                // state changes.
                if (str.length() > 0 && getVisibility() == View.VISIBLE) {
                    if (!noMediaModle) {
                        mSendBtn.setVisibility(VISIBLE);
                        mVoiceBtn.setVisibility(GONE);
                    } else {
                        mSendBtn.setEnabled(true);
                    }
                } else {
                    if (!noMediaModle) {
                        mSendBtn.setVisibility(GONE);
                        mVoiceBtn.setVisibility(VISIBLE);
                    } else {
                        mSendBtn.setEnabled(false);
                    }
                }
                // Cuts everything past MAX_LEN; setText runs this watcher again, but the text is
                // now at the limit, so it stops there. Example: pasting 3005 characters keeps the
                // first 3000 and shows a toast.
                if (s.length() > MAX_LEN) {
                    s.delete(MAX_LEN, s.length());
                    mSendEt.setText(s);
                    Toast.makeText(getContext(), "消息最多输入" + MAX_LEN + "字", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mSendEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only focus gain acts: it restores ADJUST_RESIZE, and if a panel is open both
                // panels are hidden after a 200 ms delay.
                if (hasFocus) {
                    if (mRlPlusContainer.isShown() || mRlEmojIcontainer.isShown()) {
                        mRlPlusContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                // Hides both panels, whichever one was shown.
                                mRlPlusContainer.setVisibility(View.GONE);
                                mRlEmojIcontainer.setVisibility(View.GONE);
                            }
                        }, 200);
                    } else {
                        ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
            }
        });
        mRlEmojIcontainer = findViewById(R.id.rl_emoji_container);
        EmojiManager.getInstance().initEmojiGrid(mRlEmojIcontainer, mSendEt, 0);
    }

    /**
     * Builds two pairs of 300 ms animations. The "small" ScaleAnimation narrows the wave row to
     * 90% width around its left-bottom corner while the action icon grows to 1.15; fillAfter keeps
     * the narrowed state.
     */
    private void initAnimation() {
        mMessageScaleSmall = new ScaleAnimation(1.0f, 0.9f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        mMessageScaleSmall.setDuration(300);
        mMessageScaleSmall.setFillAfter(true);

        ObjectAnimator mActionScaleBig_X = ObjectAnimator.ofFloat(mVoiceActionIv, View.SCALE_X, 1f, 1.15f);
        mActionScaleBig_X.setDuration(300);
        ObjectAnimator mActionScaleBig_Y = ObjectAnimator.ofFloat(mVoiceActionIv, View.SCALE_Y, 1f, 1.15f);
        mActionScaleBig_Y.setDuration(300);
        actionUpAnimator = new AnimatorSet();
        actionUpAnimator.play(mActionScaleBig_X).with(mActionScaleBig_Y);

        // Reverse pair: the row returns to full width and the icon shrinks back to 1.
        mMessageScaleBig = new ScaleAnimation(0.9f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        mMessageScaleBig.setDuration(300);
        mMessageScaleBig.setFillAfter(true);
        ObjectAnimator mActionScaleSmall_X = ObjectAnimator.ofFloat(mVoiceActionIv, View.SCALE_X, 1.15f, 1f);
        mActionScaleSmall_X.setDuration(300);
        ObjectAnimator mActionScaleSmall_Y = ObjectAnimator.ofFloat(mVoiceActionIv, View.SCALE_Y, 1.15f, 1f);
        mActionScaleSmall_Y.setDuration(300);
        actionMoveAnimator = new AnimatorSet();
        actionMoveAnimator.play(mActionScaleSmall_X).with(mActionScaleSmall_Y);
    }

    /**
     * Inflates the overlay without a parent and adds it full width at the bottom of mainLayout.
     * Its action area shares onTouch with the voice button, but only voice_btn starts the hold
     * timer. initAnimation runs last because its animators target mVoiceActionIv, which exists
     * only after this inflate.
     */
    private void initVoiceView(RelativeLayout mainLayout) {
        mRlVoiceContainer = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_dynamic_voiceview, null);
        mVoiceWaveRl = mRlVoiceContainer.findViewById(R.id.voice_wave_rl);
        mVoiceTimeV = mRlVoiceContainer.findViewById(R.id.voice_time_tv);
        mVoiceWaveV = mRlVoiceContainer.findViewById(R.id.voice_file_tv);
        mVoiceActionIv = mRlVoiceContainer.findViewById(R.id.voice_action_iv);
        mVoiceSendIv = mRlVoiceContainer.findViewById(R.id.voice_send_iv);
        mVoiceCancelIv = mRlVoiceContainer.findViewById(R.id.voice_cancel_iv);
        mVoicePlayIv = mRlVoiceContainer.findViewById(R.id.voice_play_iv);
        mVoiceActionRl = mRlVoiceContainer.findViewById(R.id.voice_action_rl);
        mVoiceActionRl.setOnTouchListener(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainLayout.addView(mRlVoiceContainer, lp);
        initAnimation();
    }

    /**
     * Must be called before any voice use, because mRlVoiceContainer, the overlay views and the
     * animators are created only in the posted runnable.
     */
    public void setData(long viewId, OnDynamicSendListener listener, final String msgText, final String hintText, final RelativeLayout mainLayout) {
        this.dynamicSendListener = listener;
        this.viewId = viewId;
        findViewById(R.id.send_plus_image_btn).setOnClickListener(this);
        findViewById(R.id.send_plus_file_btn).setOnClickListener(this);
        findViewById(R.id.send_plus_msm_btn).setOnClickListener(this);
        findViewById(R.id.send_plus_meet_btn).setOnClickListener(this);
        // Posted, so it runs on a later UI pass. When viewId is greater than 0 the saved draft
        // replaces msgText even if it is empty, and a restored text puts the cursor at its end.
        mSendEt.post(new Runnable() {
            @Override
            public void run() {
                String strText = "";
                if (DynamicSendView.this.viewId > 0) {
                    strText = TaskMgr.getInstance().getTaskPreferences().getString(DynamicSendView.this.viewId + "_TASK_DETAIL_SAVE", "");
                } else {
                    strText = msgText;
                }
                if (!TextUtils.isEmpty(strText)) {
                    mSendEt.setText(strText);
                    Selection.setSelection(mSendEt.getText(), strText.length());
                }
                mSendEt.setHint(hintText);
                initVoiceView(mainLayout);
                initNewJImao(mainLayout);
            }
        });
    }

    /**
     * Posted to the same view as setData's runnable; called after setData, it runs later and so
     * hides the badge that initNewJImao may have shown. INVISIBLE keeps the button's space in the
     * layout.
     */
    public void hideJimaoModule() {
        mSendEt.post(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(R.id.send_plus_msm_btn);
                view.setOnClickListener(null);
                view.setVisibility(INVISIBLE);
                findViewById(R.id.plus_new_iv).setVisibility(GONE);
            }
        });
    }

    /**
     * Same pattern: the button is detached from onClick and left invisible but still taking space.
     */
    public void hideMeetModule() {
        mSendEt.post(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(R.id.send_plus_meet_btn);
                view.setOnClickListener(null);
                view.setVisibility(INVISIBLE);
            }
        });
    }

    /**
     * Same pattern for the file button.
     */
    public void hideFileModule() {
        mSendEt.post(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(R.id.send_plus_file_btn);
                view.setOnClickListener(null);
                view.setVisibility(INVISIBLE);
            }
        });
    }

    /**
     * Adds the hint only while the preference "use_plus_jimao" is false and media is allowed. The
     * panel fills mainLayout, and the msm button gets the "new" drawable plus the plus_new_iv
     * badge until jimao_know is clicked.
     */
    private void initNewJImao(RelativeLayout mainLayout) {
        boolean isKnow = TaskMgr.getInstance().getTaskPreferences().getBoolean("use_plus_jimao", false);
        if (!isKnow && !noMediaModle) {
            mJImaoAdContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.fisrtuse_jimao_layout, null);
            TextView jimao_know = mJImaoAdContainer.findViewById(R.id.jimao_know);
            jimao_know.setOnClickListener(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mainLayout.addView(mJImaoAdContainer, lp);
            Button jimao = (Button) findViewById(R.id.send_plus_msm_btn);
            jimao.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.send_plus_jimao_new, 0, 0);
            findViewById(R.id.plus_new_iv).setVisibility(VISIBLE);
        }
    }

    /**
     * Switches to text-only mode: send stays visible but disabled until the watcher sees non-blank
     * text, and the field's margins are set to 10, 12, 55 and 12 dp converted to pixels.
     */
    public void hideMediaView() {
        noMediaModle = true;
        mSendBtn.setVisibility(VISIBLE);
        mSendBtn.setEnabled(false);
        mPlusBtn.setVisibility(GONE);
        mVoiceBtn.setVisibility(GONE);
        RelativeLayout.LayoutParams mSendEtParams = (RelativeLayout.LayoutParams) mSendEt.getLayoutParams();
        mSendEtParams.setMargins(ThemeUtil.dpToPx(getContext(), 10), ThemeUtil.dpToPx(getContext(), 12), ThemeUtil.dpToPx(getContext(), 55), ThemeUtil.dpToPx(getContext(), 12));
        mSendEt.setLayoutParams(mSendEtParams);
    }

    /**
     * Setting empty text runs the watcher, which brings back the voice button or disables send.
     */
    public void clearEdit() {
        mSendEt.setText("");
    }

    /**
     * Closes whichever panels are shown, then makes a KeyBoardUtil call with the field.
     */
    public void pickUpView() {
        if (mRlPlusContainer.isShown()) {
            mRlPlusContainer.setVisibility(GONE);
        }
        if (mRlEmojIcontainer.isShown()) {
            mRlEmojIcontainer.setVisibility(GONE);
        }
        KeyBoardUtil.isKeyboardShown(getContext(), mSendEt);
    }

    /**
     * Stores the trimmed text as the draft, or removes the key when it is blank; no storage
     * happens when viewId is 0 or less. The trimmed text is returned either way, and the listener
     * is dropped, so call this last.
     */
    public String finish() {
        String saveEditText = mSendEt.getText().toString().trim();
        if (viewId > 0) {
            if (!TextUtils.isEmpty(saveEditText)) {
                TaskMgr.getInstance().getTaskPreferences().edit().putString(viewId + "_TASK_DETAIL_SAVE", saveEditText).commit();
            } else {
                TaskMgr.getInstance().getTaskPreferences().edit().remove(viewId + "_TASK_DETAIL_SAVE").commit();
            }
        }
        dynamicSendListener = null;
        return saveEditText;
    }

    /**
     * Returns true only when it closed a panel, telling the host that this back press was used.
     */
    public boolean onKeyBack() {
        if (mRlPlusContainer.isShown() || mRlEmojIcontainer.isShown()) {
            mRlPlusContainer.setVisibility(GONE);
            mRlEmojIcontainer.setVisibility(GONE);
            return true;
        }
        return false;
    }

    public void addAtContact(Contact contact) {
        String strName = "@" + contact.getName() + " ";
        SpannableStringBuilder spanText = new SpannableStringBuilder(strName);
        spanText.setSpan(new AtContactSpan(contact.getUid(), strName, 0), 0, strName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int index = mSendEt.getSelectionStart();
        if (index != 0) {
            Editable editable = mSendEt.getText();
            editable.delete(index - 1, index);
            // Re-read after the delete, one position before the old cursor.
            index = mSendEt.getSelectionStart();
            editable.insert(index, spanText);
            Selection.setSelection(editable, index + spanText.length());
        }
    }

    @Override
    public void onClick(View v) {
        int eId = v.getId();
        switch (eId) {
            // Logs an analytics event. While the hint is pending it only shows the hint; otherwise
            // it notifies the host and hides the plus panel after 200 ms.
            case R.id.send_plus_msm_btn:
                MobclickAgent.onEvent(getContext(), "MessageEmergency");
                if (mJImaoAdContainer != null) {
                    mJImaoAdContainer.setVisibility(VISIBLE);
                } else {
                    if (dynamicSendListener != null) {
                        dynamicSendListener.onJimaoSelect();
                    }
                    mRlPlusContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRlPlusContainer.setVisibility(View.GONE);
                        }
                    }, 200);
                }
                break;
            // Persists the flag so initNewJImao adds no hint again, nulls the panel reference so
            // msm goes straight to the host, restores the normal drawable and then acts as a msm
            // selection.
            case R.id.jimao_know:
                TaskMgr.getInstance().getTaskPreferences().edit().putBoolean("use_plus_jimao", true).commit();
                mJImaoAdContainer.setVisibility(View.GONE);
                mJImaoAdContainer = null;
                findViewById(R.id.plus_new_iv).setVisibility(GONE);
                Button jimao = findViewById(R.id.send_plus_msm_btn);
                jimao.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.send_plus_jimao, 0, 0);
                mRlPlusContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRlPlusContainer.setVisibility(View.GONE);
                    }
                }, 200);
                if (dynamicSendListener != null) {
                    dynamicSendListener.onJimaoSelect();
                }
                break;
            // Opening with the keyboard up sets ADJUST_NOTHING, shows the panel, clears focus and
            // closes the keyboard. Clearing focus matters because the next requestFocus then
            // reaches the focus listener as a gain.
            case R.id.plus_btn:
                if (!mRlPlusContainer.isShown()) {
                    if (KeyBoardUtil.isOpen(getContext())) {
                        ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        mRlPlusContainer.setVisibility(VISIBLE);
                        if (mRlEmojIcontainer.isShown()) {
                            mRlEmojIcontainer.setVisibility(View.GONE);
                        }
                        mSendEt.clearFocus();
                        KeyBoardUtil.closeKeybord(mSendEt, getContext());
                    } else {
                        if (mRlEmojIcontainer.isShown()) {
                            mRlEmojIcontainer.setVisibility(View.GONE);
                        }
                        mRlPlusContainer.setVisibility(VISIBLE);
                    }
                } else {
                    ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    // Pressed while the panel is shown: focus returns to the field, so the focus
                    // listener hides the panels after 200 ms and restores ADJUST_RESIZE, and the
                    // keyboard opens.
                    mSendEt.requestFocus();
                    KeyBoardUtil.openKeybord(getContext());
                }
                break;
            // Mirrors plus_btn, with the emoji panel as the one shown and the plus panel hidden.
            case R.id.emoji_btn:
                if (!mRlEmojIcontainer.isShown()) {
                    if (KeyBoardUtil.isOpen(getContext())) {
                        ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        mRlEmojIcontainer.setVisibility(VISIBLE);
                        if (mRlPlusContainer.isShown()) {
                            mRlPlusContainer.setVisibility(View.GONE);
                        }
                        mSendEt.clearFocus();
                        KeyBoardUtil.closeKeybord(mSendEt, getContext());
                    } else {
                        mRlEmojIcontainer.setVisibility(VISIBLE);
                        if (mRlPlusContainer.isShown()) {
                            mRlPlusContainer.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    mSendEt.requestFocus();
                    KeyBoardUtil.openKeybord(getContext());
                }
                break;
            // Sends the text untrimmed and leaves the field as it is. Each AtContactSpan still in
            // the text adds "<uid>_<corp id>" to a JSON array. Example: spans for uids 7 and 9
            // with corp id c1 give ["7_c1","9_c1"]; with no spans, userIds is null.
            case R.id.send_btn:
                String str = mSendEt.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    Spannable spanText = mSendEt.getText();
                    AtContactSpan[] spans = spanText.getSpans(0, spanText.length(), AtContactSpan.class);
                    if (spans != null && spans.length > 0) {
                        JSONArray users = new JSONArray();
                        for (AtContactSpan span : spans) {
                            users.add(span.contactUid + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                        }
                        if (dynamicSendListener != null) {
                            dynamicSendListener.onTextSend(str, users.toString());
                        }
                    } else {
                        if (dynamicSendListener != null) {
                            dynamicSendListener.onTextSend(str, null);
                        }
                    }
                }
                break;
            case R.id.send_plus_image_btn:
                // 记入数数据
                MobclickAgent.onEvent(getContext(), "MessageImage");
                if (dynamicSendListener != null) {
                    dynamicSendListener.onImageSelect();
                }
                mRlPlusContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRlPlusContainer.setVisibility(View.GONE);
                    }
                }, 200);
                break;
            case R.id.send_plus_file_btn:
                if (dynamicSendListener != null) {
                    dynamicSendListener.onFileSelect();
                }
                mRlPlusContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRlPlusContainer.setVisibility(View.GONE);
                    }
                }, 200);
                break;
            case R.id.send_plus_meet_btn:
                if (dynamicSendListener != null) {
                    dynamicSendListener.onMeetSelect();
                }
                mRlPlusContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRlPlusContainer.setVisibility(View.GONE);
                    }
                }, 200);
                break;
            // Tapping the hint hides it at once and cancels its pending auto-hide.
            case R.id.voice_record_tv:
                if (mVoiceViewTimer != null) {
                    mVoiceViewTimer.cancel();
                    mVoiceViewTimer.purge();
                    mVoiceViewTimer = null;
                }
                closeVoiceMessageView();
                break;
        }
    }

    /**
     * Handles touches on both the voice button and the overlay action area. It returns true for
     * every event, so this view keeps receiving the MOVE and UP events of the gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Start time for both the tap threshold and the hold detector; every per-gesture flag
            // is reset here.
            voiceBtnDownTime = System.currentTimeMillis();
            isTouchSend = false;
            isTouchCancel = false;
            isTouchPlay = false;
            isRecordStop = false;
            Log.e("Marlowe", "action_down --- isTouchPlay = " + isTouchPlay + " || isTouchCancel=" + isTouchCancel + " || isTouchSend=" + isTouchSend);
            // The hold timer ticks every 100 ms from 0, and only for the voice button while the
            // hint is hidden.
            if (v.getId() == R.id.voice_btn && !mVoiceRecordtv.isShown()) {
                mClickTimer = new Timer();
                mClickTimer.schedule(new ClickTimerTask(), 0, 100);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Quick release: hit-tests the release point. Example: lifting after 200 ms over the
            // send icon sets isTouchSend; outside record mode, isTouchPlay tests the voice button
            // itself.
            long m = System.currentTimeMillis() - voiceBtnDownTime;
            if (m <= CLICK_TIME) {
                onTouchClick(event.getRawX(), event.getRawY());
            }
            // Stopping the timer here means a release before 500 ms never opens the overlay.
            if (mClickTimer != null) {
                mClickTimer.cancel();
                mClickTimer.purge();
                mClickTimer = null;
            }
            // After the 60 auto-stop has run, the release is swallowed and the flag cleared, so
            // nothing is sent or closed by it.
            if (isTimeout) {
                isTimeout = false;
                return true;
            }
            resetVoiceRecordView();
            actionViewScaleSmall();
            // First release in record mode, while no file exists, ends recording: it is discarded
            // over the cancel icon and saved otherwise. Later taps on the overlay skip this
            // because mVoiceFile is set.
            if (TextUtils.isEmpty(mVoiceFile) && isRecordModel) {
                stopVoiceRecord(isTouchCancel, voiceBtnDownTime);
            }
            voiceBtnDownTime = 0;
            Log.e("Marlowe", "action_up --- isTouchPlay = " + isTouchPlay + " || isTouchCancel=" + isTouchCancel + " || isTouchSend=" + isTouchSend + " || isRecordModel=" + isRecordModel);
            // Cancel and send both close the overlay and leave record mode; send clears mVoiceFile
            // before handing the path and duration to the host.
            if (isTouchCancel) {
                closeVoiceRecordView();
            }
            if (isTouchSend) {
                closeVoiceRecordView();
                if (dynamicSendListener != null) {
                    String path = mVoiceFile;
                    mVoiceFile = null;
                    dynamicSendListener.onVoiceSend(path, mVoiceDuration);
                }
            }
            // Outside record mode this is a quick tap on the voice button, which shows the hint.
            // In record mode it toggles playback of the file saved in an earlier gesture.
            if (isTouchPlay) {
                if (!isRecordModel) {
                    showVoiceMessageView();
                } else {
                    // 语音已经录制完成，播放语音文件
                    if (!isRecordStop) {
                        // 语音播放中，按暂停
                        if (VoicePlayer.getInstance().isPlaying()) {
                            VoicePlayer.getInstance().pausePlay();
                            mVoiceWaveV.pausePlay();
                            if (VoicePlayer.getInstance().isMediaPlaying()) {
                                mVoicePlayIv.setBackgroundResource(R.drawable.msg_voice_pause_slt);
                            } else {
                                mVoicePlayIv.setBackgroundResource(R.drawable.msg_voice_preview_slt);
                            }
                        } else {
                            // 语音暂停状态，按播放
                            VoicePlayer.getInstance().stopPlayVoice(false);
                            mVoiceWaveV.startPlay();
                            VoicePlayer.getInstance().playVoice(mVoiceFile, true, new VoicePlayer.MediaPlayerCallback() {
                                @Override
                                public void onStart() {
                                    mVoicePlayIv.setBackgroundResource(R.drawable.msg_voice_pause_slt);
                                }

                                @Override
                                public void onStop(boolean isComplete) {
                                    mVoicePlayIv.setBackgroundResource(R.drawable.msg_voice_preview_slt);
                                }
                            });
                        }
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // While holding in record mode for more than 300 ms, each move re-tests the finger and
            // enables only the icon under it; over cancel or send the action icon grows and the
            // wave row narrows.
            if (isRecordModel && (System.currentTimeMillis() - voiceBtnDownTime) > CLICK_TIME && !isTimeout) {
                onTouchClick(event.getRawX(), event.getRawY());
                if (isTouchCancel || isTouchSend) {
                    actionViewScaleBig();
                } else {
                    actionViewScaleSmall();

                }
                if (isTouchCancel) {
                    mVoiceCancelIv.setEnabled(true);
                } else {
                    mVoiceCancelIv.setEnabled(false);
                }
                if (isTouchSend) {
                    mVoiceSendIv.setEnabled(true);
                } else {
                    mVoiceSendIv.setEnabled(false);
                }
                if (isTouchPlay) {
                    mVoicePlayIv.setEnabled(true);
                } else {
                    mVoicePlayIv.setEnabled(false);
                }
            }
        }
        return true;
    }

    private void actionViewScaleBig() {
        if (!isScaleBig) {
            actionUpAnimator.start();
            mVoiceWaveRl.startAnimation(mMessageScaleSmall);
            isScaleBig = true;
        }
    }

    private void actionViewScaleSmall() {
        if (isScaleBig) {
            actionMoveAnimator.start();
            mVoiceWaveRl.startAnimation(mMessageScaleBig);
            isScaleBig = false;
        }
    }

    /**
     * Compares raw screen coordinates with each icon's on-screen location and size; one buffer
     * serves all three checks.
     */
    private void onTouchClick(float x, float y) {
        mVoiceCancelIv.getLocationOnScreen(locations);
        isTouchCancel = MsgUtils.isTouchInsideView(x, y, mVoiceCancelIv.getWidth(), mVoiceCancelIv.getHeight(), locations);

        mVoiceSendIv.getLocationOnScreen(locations);
        isTouchSend = MsgUtils.isTouchInsideView(x, y, mVoiceSendIv.getWidth(), mVoiceSendIv.getHeight(), locations);

        mVoicePlayIv.getLocationOnScreen(locations);
        isTouchPlay = MsgUtils.isTouchInsideView(x, y, mVoicePlayIv.getWidth(), mVoicePlayIv.getHeight(), locations);
        // Outside record mode the overlay icons are not in use, so play is decided by the voice
        // button's bounds.
        if (!isRecordModel) {
            mVoiceBtn.getLocationOnScreen(locations);
            isTouchPlay = MsgUtils.isTouchInsideView(x, y, mVoiceBtn.getWidth(), mVoiceBtn.getHeight(), locations);
        }
        Log.e("Marlowe", "onTouchClick --- isTouchPlay = " + isTouchPlay + " || isTouchCancel=" + isTouchCancel + " || isTouchSend=" + isTouchSend);
    }

    /**
     * Shows the hint and schedules one hide after 1500 ms; the null check stops repeated taps from
     * stacking timers.
     */
    private void showVoiceMessageView() {
        if (mVoiceViewTimer == null) {
            mVoiceRecordtv.setVisibility(VISIBLE);
            mVoiceViewTimer = new Timer();
            mVoiceViewTimer.schedule(new VoiceViewTimerTask(), 1500);
        }
    }

    private void closeVoiceMessageView() {
        mVoiceRecordtv.setVisibility(GONE);
    }

    /**
     * With isCancel the recording is dropped. Otherwise a duration below 1 shows a toast, drops it
     * after 1000 ms and turns the gesture into a cancel, so ACTION_UP closes the overlay.
     */
    private void stopVoiceRecord(boolean isCancel, long beginTime) {
        if (isCancel) {
            VoiceRecorder.getInstance().discardRecording();
            mVoiceWaveV.stopRecord();
        } else {
            mVoiceDuration = VoiceRecorder.getInstance().getVoiceDuration();
            if (mVoiceDuration < 1) {
                Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
                mVoiceWaveV.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VoiceRecorder.getInstance().discardRecording();
                        mVoiceWaveV.stopRecord();
                    }
                }, 1000);
                isTouchSend = false;
                isTouchPlay = false;
                isTouchCancel = true;
            } else {
                // Keeps the file and freezes the wave; isRecordStop stops the same release from
                // toggling playback.
                mVoiceFile = VoiceRecorder.getInstance().stopRecoding();
                mVoiceWaveV.pauseRecord();
                isRecordStop = true;
            }
        }
    }

    /**
     * Stops playback, resets the wave, leaves record mode and brings the input bar back in place
     * of the overlay.
     */
    private void closeVoiceRecordView() {
        VoicePlayer.getInstance().stopPlayVoice(false);
        mVoiceWaveV.stopRecord();
        isRecordModel = false;
        mSendViewContainer.setVisibility(VISIBLE);
        mRlVoiceContainer.setVisibility(GONE);
    }

    /**
     * Resets the overlay for a new recording and hides the input bar. If either panel is open, the
     * bottom padding equals the plus panel's height, even when the emoji panel is the one shown.
     */
    private void showVoiceRecordView() {
        mVoiceFile = null;
        isRecordModel = true;
        isTimeout = false;
        mVoiceCancelIv.setEnabled(false);
        mVoiceSendIv.setEnabled(false);
        mVoicePlayIv.setEnabled(false);
        mVoiceActionIv.clearAnimation();
        mVoiceWaveRl.clearAnimation();
        mVoicePlayIv.setBackgroundResource(R.drawable.msg_voice_stop_slt);
        mVoiceTimeV.setTextColor(getContext().getResources().getColor(R.color.cor0));
        if (mRlEmojIcontainer.isShown() || mRlPlusContainer.isShown()) {
            mRlVoiceContainer.setPadding(0, 0, 0, mRlPlusContainer.getHeight());
        } else {
            mRlVoiceContainer.setPadding(0, 0, 0, 0);
        }
        mRlVoiceContainer.setVisibility(VISIBLE);
        mSendViewContainer.setVisibility(GONE);
        mVoiceTimeV.setText("00:00");

        // The wave and the recorder start on a later UI pass, after the overlay has been made
        // visible.
        mVoiceWaveV.post(new Runnable() {
            @Override
            public void run() {
                mVoiceWaveV.startRecord();
                VoiceRecorder.getInstance().startRecording();
            }
        });
    }

    /**
     * Icons return to their default look and disabled state after a release or a timeout.
     */
    private void resetVoiceRecordView() {
        mVoicePlayIv.setBackgroundResource(R.drawable.msg_voice_preview_slt);
        mVoiceCancelIv.setEnabled(false);
        mVoiceSendIv.setEnabled(false);
        mVoicePlayIv.setEnabled(false);
    }

    /**
     * The event value is shown as "00:SS". Example: 7 gives "00:07" and 23 gives "00:23". PLAY
     * events only format the value; record events also drive the countdown, vibration and the stop
     * at 60.
     */
    public void changeVoiceRecordTimer(RecordEvent recordEvent) {
        int voiceRecordTime = recordEvent.getMsg();
        if (recordEvent.getType() == RecordEvent.TYPE_PLAY) {
            mVoiceTimeV.setText("00:" + (voiceRecordTime < 10 ? ("0" + voiceRecordTime) : voiceRecordTime));
        } else {
            // From 51 to 59 the warning color shows the seconds remaining; 55 shows 5.
            if (voiceRecordTime > 50 && voiceRecordTime < 60) {
                mVoiceTimeV.setTextColor(getContext().getResources().getColor(R.color.cor8));
                mVoiceTimeV.setText("还能说" + (60 - voiceRecordTime) + "秒");
            } else {
                mVoiceTimeV.setText("00:" + (voiceRecordTime < 10 ? ("0" + voiceRecordTime) : voiceRecordTime));
            }

            // The phone vibrates once when the countdown starts. The pattern vibratePattern is no delay, 150
            // ms on, 100 ms off, 150 ms on, and -1 means no repeat.
            if (voiceRecordTime == 51) {
                if (mVibrator == null)
                    mVibrator = (Vibrator) getContext().getSystemService(Service.VIBRATOR_SERVICE);
                mVibrator.vibrate(vibratePattern, -1);
            }
            // The 60 limit stops and saves the recording as a release would. isTimeout makes the
            // finger's later ACTION_UP return early, so the saved file waits for a send, play or
            // cancel tap.
            if (voiceRecordTime == 60) {
                mVoiceTimeV.setTextColor(getContext().getResources().getColor(R.color.cor0));
                isTimeout = true;
                resetVoiceRecordView();
                actionViewScaleSmall();
                if (TextUtils.isEmpty(mVoiceFile) && isRecordModel) {
                    stopVoiceRecord(false, 0);
                }
                voiceBtnDownTime = 0;
            }
        }
    }

    /**
     * Runs on the Timer thread: the hide goes to the UI thread, and the field is cleared so the
     * next tap can show the hint again.
     */
    private class VoiceViewTimerTask extends TimerTask {
        @Override
        public void run() {
            mVoiceRecordtv.post(new Runnable() {
                @Override
                public void run() {
                    closeVoiceMessageView();
                }
            });
            mVoiceViewTimer = null;
        }
    }

    /**
     * Hold detector scheduled on ACTION_DOWN of the voice button; each tick before the threshold
     * logs an analytics event.
     */
    private class ClickTimerTask extends TimerTask {

        @Override
        public void run() {
            // This runs on the Timer thread, so view work is posted to the UI thread. After the
            // 500 ms threshold the task cancels itself, and the record view opens once unless the
            // finger was already released.
            if (System.currentTimeMillis() - voiceBtnDownTime > LONGCLICK_TIME) {
                cancel();
                mSendViewContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null timer means ACTION_UP already stopped it, so a release that races
                        // the threshold does not open the overlay.
                        if (mClickTimer == null) {
                            return;
                        }
                        mClickTimer.cancel();
                        mClickTimer.purge();
                        mClickTimer = null;
                        // 记入数数据
                        MobclickAgent.onEvent(getContext(), "RecordingVoice");
                        showVoiceRecordView();
                    }
                });
            }else {
                // 记入数数据
                MobclickAgent.onEvent(getContext(), "RecordingActionDown");
            }
        }
    }
}
