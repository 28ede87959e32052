/*
 * Shows the phone-conference screen and drives it from the TeleConferenceManager singleton. On
 * create it builds the views, registers itself as the manager's listener, pulls the host and
 * participant list and fills the host header and member grid. Manager callbacks are posted to
 * `handler`, which reloads data or updates the timer text. onViewChange switches between a waiting
 * screen (pulsing rings plus looping sound), the live content screen, or closing the activity. The
 * host can open a member panel to recall or kick that member, and can add members through
 * SelectContactActivity; each request is blocked by a flag until the manager reports the result.
 */
package com.evrerel.qidian.conference.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.conference.ConferenceSuicideEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.ExpandableHeightGridView;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.conference.adapter.ConferenceMemberAdapter;
import com.evrerel.qidian.conference.adapter.ICoferenceGridViewCallBack;
import com.evrerel.qidian.conference.bean.ParticipantInfo;
import com.evrerel.qidian.conference.constant.ConferenceRequestStatus;
import com.evrerel.qidian.conference.constant.ConferenceStatus;
import com.evrerel.qidian.conference.listener.IConferenceListener;
import com.evrerel.qidian.conference.manager.TeleConferenceManager;
import com.evrerel.qidian.contact.activity.SelectContactActivity;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TeleConferenceActivity extends BaseEventActivity implements View.OnClickListener,IConferenceListener{
    public static final String TAG="TeleConferenceActivity";public static final String CONFERENCE_CONTACT_LIST="conference_contact_list";
    /**
     * Delay in milliseconds between starting successive wave rings: wave2 starts at 600 ms and
     * wave3 at 1200 ms, so the three 1800 ms pulses are spaced a third of a cycle apart.
     */
    private static final int ANIMATIONEACHOFFSET = 600;
    private MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    private Vibrator vibrator;
    public static final String IS_SHOW_LOADING_VIEW="is_show_loading_view";//是否显示加载等待View
    private TextView timeTextView,hostTextView,itemNameTv,reCallText;
    private RoundImageView itemAvatar,myAvatar,speak,mute;
    private ImageView removeBtn,reCallBtn;
    private RelativeLayout itemBackBtn,itemView,contentLayout,loadingView;
    private List<Contact> participantList;//参会者List
    private ConferenceMemberAdapter mGridViewAdapter;
    private ExpandableHeightGridView mGridView;
    private Context context;
    private ImageView wave1, wave2, wave3;
    private Contact host;
    private LayoutInflater inflater;
    /**
     * Created on the main thread with no looper argument, so its messages run on the UI thread.
     * Message 0 re-reads host and participants from the manager and refreshes the grid, but does
     * not redraw the host header. Message 1 carries the elapsed-time string for the timer text.
     */
    private Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    loadData();
                    loadParticipantsView();
                    break;
                case 1:
                    String currentTime=(String)msg.obj;
                    timeTextView.setText(currentTime);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set false when addParticipant is sent from onActivityResult and back to true in onAdd, so
     * the picker cannot be reopened while an add request is pending.
     */
    private boolean isAddContactEnable=true;
    private ICoferenceGridViewCallBack gridViewCallback=new ICoferenceGridViewCallBack() {

        /**
         * 添加联系人
         */
        @Override
        public void onAddContact() {
            if(!isAddContactEnable){
                Toast.makeText(context, "正在等待请求结果，请稍后再试", Toast.LENGTH_SHORT).show();
            }else{
                /**
                 * 进入联系人选择界面，选择要添加的参会者
                 */
                Intent intent = new Intent(TeleConferenceActivity.this, SelectContactActivity.class);
                intent.putExtra("key_request_from", SelectContactActivity.REQ_FROM_CONFERENCE);
                // The picker is pre-filled with the phone numbers of the current members; phone
                // numbers are the keys this screen uses for members throughout.
                ArrayList<String> list = new ArrayList<>();
                List<Contact> contactList = TeleConferenceManager.getInstance().
                        getParticipantList();
                for (Contact contact : contactList) {
                    list.add(contact.getPhone());
                }
                intent.putStringArrayListExtra("key_selected_uid_list", list);
                startActivityForResult(intent, SelectContactActivity.REQ_FROM_CONFERENCE);
            }
        }

        /**
         * 点击gridview中的已加入联系人
         * @param contact
         */
        @Override
        public void onSelectContact(Contact contact) {
            // Only the host can open the member panel; taps from other users are ignored.
            if(TeleConferenceManager.getInstance().isHost()){
                showItemView(contact);
            }
        }
    };

    /**
     * 是否现实了显示参会者item界面
     */
    private boolean isShowingItemView=false;
    /**
     * Each flag is set when a kick or recall request is sent and cleared in onKick or onReCall, so
     * repeated taps send at most one request until the result arrives.
     */
    private boolean hasClickedMoveBtn=false,hasClickedRecallBtn=false;
    /**
     * Phone number of the member shown in the panel; hideItemView empties it, which makes the
     * recall and remove buttons do nothing.
     */
    private String currentItemUid="";
    private AnimationSet aniSet,aniSet2,aniSet3;
    /**
     * True while the loading view and rings are shown. It stops repeated WAITING updates from
     * restarting the animation and sound, and lets showContentView hide the loading view once.
     */
    private boolean isShowingAnimation=false;

    /**
     * Starts the second and third rings when their delayed messages (0x222, 0x333) arrive from
     * showWaveAnimation.
     */
    private Handler aHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x222) {
                wave2.startAnimation(aniSet2);
            } else if (msg.what == 0x333) {
                wave3.startAnimation(aniSet3);

            } else if (msg.what == 0x444) {

            } else if (msg.what == 0x555) {

            }

            super.handleMessage(msg);
        }

    };

    /**
     * 加入参会
     */
    public static void showTeleConferenceActivity(Context context){
        Intent intent=new Intent(context,TeleConferenceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while inflating the layout or initialising closes the screen with a toast
        // instead of crashing it.
        try {
            setContentView(R.layout.activity_tele_conference);
            init();
        }catch (Exception e){
            finish();
            MyLogger.getLogger().e(""+e);
            Toast.makeText(this,"内存不足，请重试",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the conference status every time the screen returns to the front, so a
        // conference that ended meanwhile closes it at once.
        onViewChange();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Silences the waiting sound when the screen leaves the foreground. The player is kept and
        // is released only in onDestroy or replaced in playAlarmNotification.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // The listener may already have been removed by onRelease; on that path unregister runs
        // twice.
        unbindListener();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    private void init(){
        // initData creates the services and the empty list used later. bindListener runs before
        // loadData, so manager updates from that point refresh the screen. loadData must come
        // before the two view loaders because they read host and participantList.
        initData();
        initView();
        bindListener();
        loadData();
        loadHostView();//加载主持人界面
        loadParticipantsView();//加载参会者界面
    }

    /**
     * 绑定监听器
     */
    private void bindListener(){
        TeleConferenceManager.getInstance().registerListener(this);
    }

    /**
     * 解绑监听器
     */
    private void unbindListener(){
        TeleConferenceManager.getInstance().unRegisterListener(this);
    }

    @Override
    protected void initData() {
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Kept so the anonymous grid callback can show its toast.
        context=this;
        inflater = LayoutInflater.from(this);
        // Only a placeholder; loadData replaces it with the manager's own list.
        participantList = new ArrayList<>();
    }

    @Override
    protected void initView() {
        super.initView();
        contentLayout = (RelativeLayout) findViewById(R.id.conference_content);
        contentLayout.setBackgroundResource(R.drawable.bg_group_chat);
        loadingView = (RelativeLayout) findViewById(R.id.conference_loading_view);
        itemView = (RelativeLayout) findViewById(R.id.conference_item_view);
        mGridView = (ExpandableHeightGridView) findViewById(R.id.conference_gridview);
        mGridView.setExpanded(true);
        timeTextView=(TextView)findViewById(R.id.conference_time);
        hostTextView=(TextView)findViewById(R.id.host_name);
        myAvatar = (RoundImageView)findViewById(R.id.my_avatar);
        itemBackBtn=(RelativeLayout)findViewById(R.id.item_back);
        itemNameTv=(TextView)findViewById(R.id.item_name);
        reCallBtn=(ImageView)findViewById(R.id.conference_btn_replay);
        reCallText = (TextView) findViewById(R.id.replay_text);
        removeBtn=(ImageView)findViewById(R.id.conference_btn_remove);
        itemAvatar=(RoundImageView)findViewById(R.id.item_avatar);
        mute = (RoundImageView) findViewById(R.id.call_microphone_state);
        speak = (RoundImageView) findViewById(R.id.call_speaker_state);
        itemBackBtn.setOnClickListener(this);
        reCallBtn.setOnClickListener(this);
        removeBtn.setOnClickListener(this);
        itemView.setOnClickListener(this);
        loadingView.setOnClickListener(this);

        //初始化动画
        wave1 = (ImageView) findViewById(R.id.wave1);
        wave2 = (ImageView) findViewById(R.id.wave2);
        wave3 = (ImageView) findViewById(R.id.wave3);
        // Each ring gets its own AnimationSet instance so the three can run on independent, offset
        // timelines.
        aniSet = getNewAnimationSet();
        aniSet2 = getNewAnimationSet();
        aniSet3 = getNewAnimationSet();
    }

    /**
     * 每次请求都需要重新请求这两个数据
     */
    private void loadData(){
        // Keeps the manager's list reference, re-read on every notify so the adapter can be
        // rebound to the current list.
        participantList=TeleConferenceManager.getInstance().getParticipantList();
        host=TeleConferenceManager.getInstance().getHost();
    }

    /**
     * 加载主持人界面
     */
    private void loadHostView(){
        // With no host, the header shows only the label and the avatar is left as it is.
        if (host!=null){
            HeadImgCreate.getAvatarBitmap(myAvatar,
                    host!=null?host.getUid():"",
                    host!=null?host.getAvatarTime():0,
                    host!=null?host.getName():"");
            // Header text is the host label, a colon, a space and the host's name.
            hostTextView.setText(getResources().getString(R.string.conference_host_text)+
                    ": "+host.getName());
        }else{
            hostTextView.setText(getResources().getString(R.string.conference_host_text));
        }
    }

    /**
     * 加载参会者界面
     */
    private void loadParticipantsView(){
        if(participantList!=null){
            // The adapter is created once, with the host flag read at that moment. Later updates
            // only rebind the list and redraw, so that flag is not re-read. A null list leaves the
            // grid untouched.
            if(mGridViewAdapter==null){
                boolean isHost=TeleConferenceManager.getInstance().isHost();
                mGridViewAdapter=new ConferenceMemberAdapter(this,participantList,gridViewCallback,isHost);
                mGridView.setAdapter(mGridViewAdapter);
            }else{
                //更新参会者
                mGridViewAdapter.bindData(participantList);
                mGridViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * left back button
     * @param v
     */
    public void onBack(View v) {
        // Leaves the screen through onRelease, which unregisters and finishes; it does not hang up
        // the call.
        onRelease();
    }

    /**
     * 结束会议
     * @param v
     */
    public void onEnd(View v) {
        // Hangs up the current phone call by reflectively calling the hidden
        // TelephonyManager.getITelephony and then endCall. Any failure is only logged, and the
        // manager's incoming number is reset either way.
        TelephonyManager telMag = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Class<TelephonyManager> c = TelephonyManager.class;
        Method mthEndCall = null;
        try {
            mthEndCall = c.getDeclaredMethod("getITelephony", (Class[]) null);
            mthEndCall.setAccessible(true);
            final ITelephony iTel = (ITelephony) mthEndCall.invoke(telMag, (Object[]) null);
            iTel.endCall();
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        }
        TeleConferenceManager.getInstance().resetIncomingNumber();
    }

    /**
     * 静音开关
     * @param v
     */
    public void onMute(View v) {
        // The view's selected state is the record of whether the mic is muted. The audio mode is
        // set to normal and the music-stream volume is written back unchanged before the
        // microphone mute and the view state are both flipped.
        boolean isMute = mute.isSelected();
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
                0);

        if(isMute){
            audioManager.setMicrophoneMute(false);
            mute.setSelected(false);
        } else {
            mute.setSelected(true);
            audioManager.setMicrophoneMute(true);
        }
    }

    /**
     * 免提开关
     * @param v
     */
    public void onSpeaker(View v) {
        // Same pattern as onMute: the selected state of the speaker view records speakerphone, and
        // each tap flips both the view and the speakerphone setting.
        boolean isSpeaker = speak.isSelected();
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,  currentVolume,
                0);

        if(isSpeaker){
            speak.setSelected(false);
            audioManager.setSpeakerphoneOn(false);
        } else {
            speak.setSelected(true);
            audioManager.setSpeakerphoneOn(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.item_back:
                hideItemView();//点击继续会议时
                break;
            case R.id.conference_btn_replay:
                // Sends a recall only while the panel shows a member and no recall is still
                // pending.
                if(!TextUtils.isEmpty(currentItemUid)){
                    if(!hasClickedRecallBtn){
                        TeleConferenceManager.getInstance().reCall(currentItemUid);
                        hasClickedRecallBtn=true;
                    }
                }
                break;
            case R.id.conference_btn_remove:
                if(!TextUtils.isEmpty(currentItemUid)){
                    if(!hasClickedMoveBtn){
                        TeleConferenceManager.getInstance().kickParticipant(currentItemUid);
                        hasClickedMoveBtn=true;
                    }
                }
                break;
            // Both overlays have click listeners, which makes them clickable, so taps on them are
            // consumed and do not reach the grid beneath.
            case R.id.conference_loading_view:
                break;
            case R.id.conference_item_view:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open member panel and returns true. Otherwise it releases the
        // screen. Every other key returns false.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(isShowingItemView){
                hideItemView();
                return true;
            }else{
                //若点击了返回参会界面消失，直接彻底离开参会界面
                setResult(Activity.RESULT_CANCELED);
                onRelease();
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch is chosen by resultCode. A non-empty selection is sent to the manager and
        // locks further adds until onAdd; an empty or missing selection does nothing.
        switch (resultCode){
            case SelectContactActivity.RESULT_CODE_TO_CONFERENCE://添加联系人
                ArrayList<Contact> temp= (ArrayList<Contact>) data.getSerializableExtra("key_result_to_conference");
                if (temp!=null&&temp.size()>0){
                    /**
                     * 添加参会者
                     */
                    TeleConferenceManager.getInstance().addParticipant(temp);
                    isAddContactEnable=false;
                }
                break;
        }
    }

    @Override
    public void onNotify() {
        MyLogger.getLogger(TAG).i("Conference notify.");
        // The reload and grid refresh run through message 0 so that view work happens on the UI
        // thread.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onRelease() {
        MyLogger.getLogger(TAG).i("Conference destroy.");
        // Shared exit path used by the back key, onBack and any status other than WAITING or
        // CALLING; it unregisters before finishing.
        unbindListener();
        finish();
    }

    @Override
    public void onAdd(ConferenceRequestStatus status) {
        MyLogger.getLogger(TAG).i("Conference onAdd.");
        // Statuses other than SUCCESS and FAILED show no toast, but still unlock adding below.
        if(status==ConferenceRequestStatus.SUCCESS){
            Toast.makeText(this,getString(R.string.add_participant_success),Toast.LENGTH_SHORT).show();
        }else if(status==ConferenceRequestStatus.FAILED){
            Toast.makeText(this,getString(R.string.add_participant_failed),Toast.LENGTH_SHORT).show();
        }
        isAddContactEnable=true;
    }

    @Override
    public void onKick(ConferenceRequestStatus status) {
        MyLogger.getLogger(TAG).i("Conference onKick.");
        // Like onAdd, any other status shows nothing, yet still clears the pending-kick flag.
        if(status==ConferenceRequestStatus.SUCCESS){
            Toast.makeText(this,getString(R.string.kick_participant_success),Toast.LENGTH_SHORT).show();
        }else if (status==ConferenceRequestStatus.FAILED){
            Toast.makeText(this,getString(R.string.kick_participant_failed),Toast.LENGTH_SHORT).show();
        }
        hasClickedMoveBtn=false;
    }

    @Override
    public void onReCall(ConferenceRequestStatus status) {
        MyLogger.getLogger(TAG).i("Conference onReCall.");
        // Any other status shows nothing, yet still clears the pending-recall flag.
        if(status==ConferenceRequestStatus.SUCCESS){
            Toast.makeText(this,getString(R.string.recall_success),Toast.LENGTH_SHORT).show();
        }else if (status==ConferenceRequestStatus.FAILED){
            Toast.makeText(this,getString(R.string.recall_failed),Toast.LENGTH_SHORT).show();
        }
        hasClickedRecallBtn=false;
    }

    @Override
    public void onTimeUpdate(String currentTime) {
        // The time string reaches timeTextView through message 1 on the UI thread.
        Message message=handler.obtainMessage();
        message.what=1;
        message.obj=currentTime;
        handler.sendMessage(message);
    }

    @Override
    public void onViewChange() {
        MyLogger.getLogger(TAG).i("Conference onViewChange.");
        Log.e("dd","onViewChange");
        // WAITING shows the loading screen and CALLING shows the content screen. Any other value,
        // including null, closes the activity.
        ConferenceStatus status=TeleConferenceManager.getInstance().getStatus();
        if(status==ConferenceStatus.WAITING){
            showLoadingView();
        }else if(status==ConferenceStatus.CALLING){
            showContentView();
        }else{
            onRelease();
        }
    }

    private void showItemView(Contact contact){
        MyLogger.getLogger(TAG).i("Conference showItemView.");
        if(contact!=null){
            // The phone number is the key both for this lookup and for later recall or kick
            // requests.
            currentItemUid=contact.getPhone();
            ParticipantInfo info=TeleConferenceManager.getInstance().getParicipantInfoByUid(currentItemUid);
            if(info!=null){
                itemNameTv.setText(contact.getName());
                HeadImgCreate.getAvatarBitmap(itemAvatar,
                        contact.getUid(),
                        contact.getAvatarTime(),
                        contact.getName());
                itemView.setVisibility(View.VISIBLE);
                // Participant status strings "0", "1" and "2" hide the recall controls; any other
                // status string shows them.
                if(info.getStatus().equals("0")||info.getStatus().equals("1")
                        ||info.getStatus().equals("2")){
                    reCallBtn.setVisibility(View.GONE);
                    reCallText.setVisibility(View.GONE);
                }else{
                    reCallBtn.setVisibility(View.VISIBLE);
                    reCallText.setVisibility(View.VISIBLE);
                }
                // Set only when participant info was found; without info the panel stays hidden.
                isShowingItemView = true;
            }
        }
    }

    private void hideItemView(){
        MyLogger.getLogger(TAG).i("Conference hideItemView.");
        itemView.setVisibility(View.GONE);
        // Clearing the key makes the recall and remove clicks no-ops until the next showItemView.
        currentItemUid="";
        isShowingItemView=false;
    }

    private AnimationSet getNewAnimationSet() {
        // Passing true makes the children share the set's interpolator. Each ring grows from 1.0
        // to 1.6 times its size around its centre while fading from alpha 1.0 to 0.1. Duration set
        // on the set (1800 ms) applies to both children, which repeat forever until cleared.
        AnimationSet as = new AnimationSet(true);

        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.6f, 1.0f, 1.6f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        sa.setDuration(1800);
        sa.setRepeatCount(Animation.INFINITE);

        AlphaAnimation aniAlp = new AlphaAnimation(1.0f, 0.1f);
        aniAlp.setRepeatCount(Animation.INFINITE);
        as.setDuration(1800);
        as.addAnimation(sa);
        as.addAnimation(aniAlp);
        return as;
    }

    private void showWaveAnimation() {
        isShowingAnimation = true;
        wave1.startAnimation(aniSet);
        // Rings start at 0, 600 and 1200 ms, giving staggered pulses of the same 1800 ms cycle.
        aHandler.sendEmptyMessageDelayed(0x222, ANIMATIONEACHOFFSET);
        aHandler.sendEmptyMessageDelayed(0x333, ANIMATIONEACHOFFSET * 2);
    }

    private void cancalWaveAnimation() {
        // Clears all three rings and marks the animation off, so the next WAITING status can start
        // it again.
        isShowingAnimation = false;
        wave1.clearAnimation();
        wave2.clearAnimation();
        wave3.clearAnimation();
    }

    /**
     * 显示loading页面
     */
    private void showLoadingView(){
        Log.e("dd","showLoadingView------");
        // Runs only when the waiting screen is not already shown, so repeated WAITING updates
        // neither restart the rings nor reload the sound.
        if (!isShowingAnimation){
            loadingView.setVisibility(View.VISIBLE);
            showWaveAnimation();
            playAlarmNotification();
        }
    }

    /**
     * 显示参会界面
     */
    private void showContentView(){
        Log.e("dd","showContentView------");
        // The loading view is hidden only if it was shown. Sound and vibration are stopped every
        // time, and the timer is set at once from the manager rather than waiting for the next
        // onTimeUpdate.
        if (isShowingAnimation){
            loadingView.setVisibility(View.GONE);
            cancalWaveAnimation();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        if (vibrator!=null){
            vibrator.cancel();
        }
        onTimeUpdate(TeleConferenceManager.getInstance().getCurrentTime());
    }

    private void playAlarmNotification() {
        long[] ls = {100, 400, 100, 400};
        // Sound plays only in normal ringer mode; silent and vibrate modes play nothing.
        switch (mAudioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                Uri uri = Uri.parse("ringtone.mp3");

                final AssetManager assets = getAssets();
                try {
                    // The asset is read through a descriptor with start offset and length because
                    // it sits as a region inside the app package file. Any previous player is
                    // released first, so only one exists at a time. The descriptor is closed once
                    // the source is set, and the player loops after a synchronous prepare.
                    final AssetFileDescriptor fileDescriptor = assets
                            .openFd("conference_voice.m4a");
                    if (fileDescriptor == null) {
                        break;
                    }
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                    }
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                            fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                    fileDescriptor.close();
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.prepare();
                } catch (IllegalStateException e) {
                    MyLogger.getLogger("all").e("", e);
                    break;
                } catch (IOException e) {
                    MyLogger.getLogger("all").e("", e);
                    break;
                }
                mMediaPlayer.start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(IEventType eventType) {
        // A ConferenceSuicideEvent closes the screen directly; onDestroy then removes the listener
        // and releases the player.
        if(eventType instanceof ConferenceSuicideEvent){
            finish();
        }
    }
}
