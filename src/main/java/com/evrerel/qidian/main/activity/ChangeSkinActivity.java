/*
 * Hosts a skin picker fragment and a skin preview fragment in one container, and tells the caller
 * whether a skin was applied. The picker is shown first, and skinPreview puts a fresh preview for
 * the given skin type on top through the back stack. While registered with EventBus, between
 * onCreate and onDestroy, a ChangeSkinEvent on the main thread applies the skin and sets
 * isReCreate. onBackPressed returns that flag as a result extra when leaving from the picker.
 */
package com.evrerel.qidian.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.skin.ChangeSkinEvent;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.main.fragment.ChangeSkinFragment;
import com.evrerel.qidian.main.fragment.SkinConfirmFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ChangeSkinActivity extends NewBaseActivity {

    /**
     * Key of the result extra, which is present only after a skin was applied.
     */
    public static final String IS_RECREATE      = "is_recreate";

    ChangeSkinFragment         mChangeFragment;
    SkinConfirmFragment        mPreviewFragment;
    boolean                    isReCreate       = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_fragment);
        mChangeFragment = new ChangeSkinFragment();
        mPreviewFragment = new SkinConfirmFragment();
        // Only the picker is added at start; the preview instance made above is replaced on every
        // skinPreview call.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mChangeFragment).commitAllowingStateLoss();
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(IEventType eventType){
        if(eventType instanceof ChangeSkinEvent){
            changeSkin();
            resetResource();
            isReCreate = true;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        tvLeftText.setText(R.string.changeSkin);
        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setEnabled(false);
    }

    public void skinPreview(int skinType) {
        // A new instance on each call, so each preview starts with only the given skin type.
        mPreviewFragment = new SkinConfirmFragment();
        mPreviewFragment.setSkinType(skinType);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mPreviewFragment).addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getVisibleFragment();
        // Back from the picker leaves the activity, setting RESULT_OK with the flag if a skin was
        // applied. Back from any other case, including when getVisibleFragment finds nothing
        // visible and returns a blank Fragment, pops the back stack instead.
        if (fragment instanceof ChangeSkinFragment) {
            if(isReCreate){
                Intent mIntent = new Intent();
                mIntent.putExtra(IS_RECREATE, isReCreate);
                setResult(RESULT_OK, mIntent);
            }
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = ChangeSkinActivity.this.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return new Fragment();
    }

    /**
     * Public setter for the flag that onBackPressed returns to the caller.
     */
    public void setReCreate(boolean reCreate) {
        this.isReCreate = reCreate;
    }
}
