/*
 * Hosts the fragment used to book a conference and closes once a JoinTeleConfEvent arrives. After
 * the activity is recreated, the fragment already in the container is reused, and otherwise a new
 * one is added. Error events show a toast unless the text is empty or one of two exact texts, and
 * the fragment's dialog is cancelled on every error.
 */
package com.evrerel.qidian.teleconference.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.teleconference.JoinTeleConfEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.teleconference.fragment.TeleConfAppointFragment;

/**
 * 预订会议
 *
 */
public class TeleConferenceAppointmentActivity extends BaseEventActivity{
    TeleConfAppointFragment mFragment;

    /**
     * A new fragment is built for each instance; onCreate drops it if the fragment manager already
     * restored one into the container.
     */
    public TeleConferenceAppointmentActivity(){
        mFragment = new TeleConfAppointFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_fragment);
        // After recreation the manager has already put the earlier fragment back, and adding the
        // new one as well would stack a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof TeleConfAppointFragment) {
            mFragment = (TeleConfAppointFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onEventMainThread(IEventType event) {
        if (event instanceof ErrorEvent) {
            ErrorEvent error = (ErrorEvent) event;
            if(!TextUtils.isEmpty(error.getErrorStr())){
                if(TextUtils.equals(error.getErrorStr(),"会议不存在或未召开或已经结束")){
                }else if (TextUtils.equals(error.getErrorStr(),"会议不存在.")){
                }else{
                    ToastUtil.showToast(this,error.getErrorStr());
                }
            }

            // Cancelled on every error event, even when no toast is shown.
            mFragment.cancelDialog();
        }else if(event instanceof JoinTeleConfEvent){
            finish();
        }
    }

    /**
     * Forwards the index straight to the fragment.
     */
    public void delete(int index){
        mFragment.delete(index);
    }

    @Override
    protected void initView() {
        super.initView();
        tvLeftText.setText(R.string.appointentConf);
        tvRight.setText("");
        tvRight.setEnabled(false);
    }
}
