/*
 * Settings screen with five switches for notifications, notification detail, sound, vibration and
 * voice playback. Each switch mirrors a static flag in RCSApp and a boolean in the account's
 * SharedPreferences. initView finds the views, sets each switch from its RCSApp flag and shows or
 * hides the three rows that depend on the master notification switch. setLinsteners attaches
 * listeners that, on every toggle, update the static flag and write the matching preference key
 * with commit. setLinsteners uses the switch fields filled by findViews inside initView, so
 * initView must have run before it.
 */
package com.evrerel.qidian.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.view.MySwitch;
import com.evrerel.qidian.main.manager.AccountManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置页面
 *
 */
public class SetActivity extends BaseEventActivity
        implements View.OnClickListener {

    /**
     * These three rows hold the detail, sound and vibration options. They are shown only while the
     * master notification switch is on.
     */
    private LinearLayout ll_set_notify_detail;
    private LinearLayout ll_set_voice;
    private LinearLayout ll_set_vibrate;
    private MySwitch switch_set_notify;
    private MySwitch switch_set_notify_detail;
    private MySwitch switch_set_voice;
    private MySwitch switch_set_vibrate;
    private MySwitch switch_set_voice_play;

    private int count=0;

    /**
     * Starts the screen from any Context; no extras are needed, since all state comes from the
     * RCSApp flags.
     */
    public static void startSetActivity(Context context) {
        Intent intent = new Intent(context, SetActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initDatas();
        // The listeners are attached after initView's setChecked calls, so restoring the saved
        // states does not write preferences or log analytics events.
        setLinsteners();
    }

    private void findViews() {
        ll_set_notify_detail = (LinearLayout) findViewById(R.id.ll_set_notify_detail);
        ll_set_voice = (LinearLayout) findViewById(R.id.ll_set_voice);
        ll_set_vibrate = (LinearLayout) findViewById(R.id.ll_set_vibrate);
        switch_set_notify = (MySwitch) findViewById(R.id.switch_set_notify);
        switch_set_notify_detail = (MySwitch) findViewById(R.id.switch_set_notify_detail);
        switch_set_voice = (MySwitch) findViewById(R.id.switch_set_voice);
        switch_set_vibrate = (MySwitch) findViewById(R.id.switch_set_vibrate);
        switch_set_voice_play = (MySwitch) findViewById(R.id.switch_set_voice_play);
    }

    private void initDatas() {
    }

    @Override
    protected void initView() {
        super.initView();
        findViews();
        tvLeftText.setText(R.string.action_settings);
        tvRight.setVisibility(View.INVISIBLE);

        switch_set_notify.setTrackDrawable(BitmapUtil.getSwitchTrack(this));
        switch_set_notify_detail.setTrackDrawable(BitmapUtil.getSwitchTrack(this));
        switch_set_voice.setTrackDrawable(BitmapUtil.getSwitchTrack(this));
        switch_set_vibrate.setTrackDrawable(BitmapUtil.getSwitchTrack(this));
        switch_set_voice_play.setTrackDrawable(BitmapUtil.getSwitchTrack(this));

        // The master flag drives both its switch and the dependent rows. GONE removes the rows
        // from the layout entirely rather than leaving empty space.
        if(RCSApp.NOTIFY_RECEVICE){
            switch_set_notify.setChecked(true);
            ll_set_notify_detail.setVisibility(View.VISIBLE);
            ll_set_voice.setVisibility(View.VISIBLE);
            ll_set_vibrate.setVisibility(View.VISIBLE);
        }else{
            switch_set_notify.setChecked(false);
            ll_set_notify_detail.setVisibility(View.GONE);
            ll_set_voice.setVisibility(View.GONE);
            ll_set_vibrate.setVisibility(View.GONE);
        }

        // Each if/else pair below sets the switch to exactly the value of its RCSApp flag.
        if(RCSApp.NOTIFY_SHOW_DETAIL){
            switch_set_notify_detail.setChecked(true);
        }else{
            switch_set_notify_detail.setChecked(false);
        }

        if(RCSApp.NOTIFY_VOICE){
            switch_set_voice.setChecked(true);
        }else{
            switch_set_voice.setChecked(false);
        }

        if(RCSApp.NOTIFY_VIBRATE){
            switch_set_vibrate.setChecked(true);
        }else{
            switch_set_vibrate.setChecked(false);
        }

        if(RCSApp.VOICE_PLAY_IN_CELL){
            switch_set_voice_play.setChecked(true);
        }else{
            switch_set_voice_play.setChecked(false);
        }
    }

    private void setLinsteners() {
        // Turning notifications off only hides the dependent rows. Their own flags and stored
        // values are left unchanged, so they come back as they were when the switch is turned on
        // again.
        switch_set_notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    ll_set_notify_detail.setVisibility(View.VISIBLE);
                    ll_set_voice.setVisibility(View.VISIBLE);
                    ll_set_vibrate.setVisibility(View.VISIBLE);

                    RCSApp.NOTIFY_RECEVICE=true;
                    // The static flag is changed first, so it takes effect at once. commit then
                    // writes the "notify_recevice" key synchronously, and its boolean result is
                    // ignored.
                    SharedPreferences.Editor editor= AccountManager.getInstance().getPreferences().edit();
                    editor.putBoolean("notify_recevice",true);
                    editor.commit();

                }else{
                    ll_set_notify_detail.setVisibility(View.GONE);
                    ll_set_voice.setVisibility(View.GONE);
                    ll_set_vibrate.setVisibility(View.GONE);

                    RCSApp.NOTIFY_RECEVICE=false;
                    SharedPreferences.Editor editor= AccountManager.getInstance().getPreferences().edit();
                    editor.putBoolean("notify_recevice",false);
                    editor.commit();
                }

            }
        });

        // Stores the detail choice under "notify_show_detail"; any code reading it back must use
        // the same key.
        switch_set_notify_detail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    RCSApp.NOTIFY_SHOW_DETAIL=true;
                    SharedPreferences.Editor editor= AccountManager.getInstance().getPreferences().edit();
                    editor.putBoolean("notify_show_detail",true);
                    editor.commit();
                }else{
                    RCSApp.NOTIFY_SHOW_DETAIL=false;
                    SharedPreferences.Editor editor= AccountManager.getInstance().getPreferences().edit();
                    editor.putBoolean("notify_show_detail",false);
                    editor.commit();
                }
            }
        });

        // Stores the sound choice under "notify_voice", mirroring RCSApp.NOTIFY_VOICE.
        switch_set_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    RCSApp.NOTIFY_VOICE=true;
                    SharedPreferences.Editor editor= AccountManager.getInstance().getPreferences().edit();
                    editor.putBoolean("notify_voice",true);
                    editor.commit();
                }else{
                    RCSApp.NOTIFY_VOICE=false;
                    SharedPreferences.Editor editor= AccountManager.getInstance().getPreferences().edit();
                    editor.putBoolean("notify_voice",false);
                    editor.commit();
                }
            }
        });

        // Stores the vibration choice under "notify_vibrate", mirroring RCSApp.NOTIFY_VIBRATE.
        switch_set_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    RCSApp.NOTIFY_VIBRATE=true;
                    SharedPreferences.Editor editor= AccountManager.getInstance().getPreferences().edit();
                    editor.putBoolean("notify_vibrate",true);
                    editor.commit();
                }else{
                    RCSApp.NOTIFY_VIBRATE=false;
                    SharedPreferences.Editor editor= AccountManager.getInstance().getPreferences().edit();
                    editor.putBoolean("notify_vibrate",false);
                    editor.commit();
                }
            }
        });

        // The only switch that also logs an analytics event, with a different event name for each
        // direction, before saving "voice_play_in_cell".
        switch_set_voice_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    MobclickAgent.onEvent(SetActivity.this, "SettingPlayInCell");
                    RCSApp.VOICE_PLAY_IN_CELL=true;
                    SharedPreferences.Editor editor= AccountManager.getInstance().getPreferences().edit();
                    editor.putBoolean("voice_play_in_cell",true);
                    editor.commit();
                }else{
                    MobclickAgent.onEvent(SetActivity.this, "SettingNotPlayInCell");
                    RCSApp.VOICE_PLAY_IN_CELL=false;
                    SharedPreferences.Editor editor= AccountManager.getInstance().getPreferences().edit();
                    editor.putBoolean("voice_play_in_cell",false);
                    editor.commit();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so only the base class handles clicks.
        super.onClick(v);
        switch (v.getId()) {
            default:
        }

    }

    /**
     * Events delivered to this screen are ignored.
     */
    @Override
    public void onEventMainThread(IEventType iEventType) {

    }

}
