/*
 * Shows one teleconference by passing the TeleConferenceBean from the TELE_CONFERENCE extra to a
 * TeleConfFragment in the container. The header gets a fixed title and a disabled right button.
 * Events are ignored, and the left button closes the screen.
 */
package com.evrerel.qidian.teleconference.activity;

import android.os.Bundle;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.teleconference.bean.TeleConferenceBean;
import com.evrerel.qidian.teleconference.fragment.TeleConfFragment;

public class TeleConfActivity extends BaseEventActivity {
    
    TeleConfFragment mFragment;

    public static final String TELE_CONFERENCE = "tele_conference";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teleconf);
        // Called explicitly after setContentView; the null check below keeps a second call from
        // adding another fragment.
        initView();
        initData();
    }
    
    @Override
    public void onEventMainThread(IEventType event) {
        
    }

    @Override
    protected void initView() {
        super.initView();
        
        
        tvLeftText.setText("");
        tvTitle.setText("会议名称");
        tvRight.setText("");
        tvRight.setEnabled(false);
        
        // initView also runs from setContentView, so the fragment is added only once.
        if (mFragment == null) {
            // A missing extra yields a null bean, which is passed on as is along with a null
            // second argument.
            mFragment = TeleConfFragment.createNewInstance((TeleConferenceBean) getIntent().getSerializableExtra(TELE_CONFERENCE), null);
            getSupportFragmentManager().beginTransaction().replace(R.id.teleconfContainer,mFragment).commit();
        }

    }

    @Override
    protected void clickLeft() {
        finish();
    }
}
