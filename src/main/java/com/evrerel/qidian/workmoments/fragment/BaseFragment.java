/*
 * Base fragment that wires up a shared title bar and themes it. A subclass sets mRootView, then
 * calls initView, which looks up the optional header views, sends their clicks through onClick to
 * the overridable clickLeft, clickRight and clickMore hooks, and styles them in resetResource from
 * static values on NewBaseActivity. The three view lists are created in onCreate, so onCreate must
 * run before initView or resetResource. It also shows ErrorEvent text as a toast and can find the
 * first visible child fragment.
 */
package com.evrerel.qidian.workmoments.fragment;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment implements View.OnClickListener {

    protected boolean canClick = true;

    public boolean isCanClick() {
        return canClick;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    public View mRootView;

    protected ImageView tvLeft;
    protected TextView tvTitle;
    protected TextView tvRight;
    protected TextView tvLeftText;
    protected ViewGroup rlMore;
    protected ViewGroup rlHead;
    protected ImageView ivMore;
    protected View line;

    /**
     * resetResource gives mPressViews a pressed background over a transparent normal state, gives
     * mBackViews a pressed background over the theme background resId, and gives mTextViews the
     * theme text colour; initView fills only mPressViews.
     */
    protected List<View> mPressViews;
    protected List<View> mBackViews;
    protected List<TextView> mTextViews;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPressViews = new ArrayList<>();
        mTextViews = new ArrayList<>();
        mBackViews = new ArrayList<>();
    }

    protected void initView() {
        // A cached root view may still be attached to an earlier container, and Android rejects
        // adding a view that already has a parent, so it is detached before being returned again
        // from onCreateView.
        ViewGroup viewGroup = (ViewGroup) mRootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(mRootView);
        }

        // Each lookup returns null when the layout lacks that id, and the null checks below keep
        // every header part optional.
        tvLeft = (ImageView) mRootView.findViewById(R.id.tvLeft);
        tvTitle = (TextView) mRootView.findViewById(R.id.tvTitle);
        tvRight = (TextView) mRootView.findViewById(R.id.tvRight);
        tvLeftText = (TextView) mRootView.findViewById(R.id.tvLeftText);

        rlMore = (ViewGroup) mRootView.findViewById(R.id.rl_operate);
        rlHead = (ViewGroup) mRootView.findViewById(R.id.ll_head);
        ivMore = (ImageView) mRootView.findViewById(R.id.iv_more);
        line = mRootView.findViewById(R.id.view);


        if (rlMore != null) {
            rlMore.setOnClickListener(this);
        }

        if (tvLeft != null) {
            tvLeft.setOnClickListener(this);
            mPressViews.add(tvLeft);
        }

        if (tvRight != null) {
            tvRight.setOnClickListener(this);
            mPressViews.add(tvRight);
        }


        resetResource();

    }

    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Clicks from ids not listed here do nothing, so a subclass that registers other views
        // must override this method.
        switch (v.getId()) {

            case R.id.tvLeft:
                clickLeft();
                break;
            case R.id.tvRight:
                clickRight();
                break;
            case R.id.rl_operate:
                clickMore();
                break;
        }
    }

    protected void clickRight() {
    }

    protected void clickMore() {
    }

    protected void clickLeft() {
        // The default left action is a back press on the host activity, which needs the fragment
        // to still be attached.
        getActivity().onBackPressed();
    }

    public void resetResource() {
        if (rlHead != null) {
            new NewBaseActivity();
            // Type 0 uses the theme's own resId; otherwise type 1 maps to 2130837635, type 2 to
            // 2130837636, and type 3 to 2130837637.
            if (NewBaseActivity.type == 0) {
                rlHead.setBackgroundResource(NewBaseActivity.resId);
            } else {
                // head backgrounds are consecutive drawable ids, one per theme type
                rlHead.setBackgroundResource(2130837635 + NewBaseActivity.type - 1);
            }
        }

        if (mPressViews.size() > 0) {
            // A new StateListDrawable is built for each view so that views never share one
            // drawable's pressed state.
            for (View view : mPressViews) {
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(NewBaseActivity.pressResId));
                // The negated attribute matches any state that is not pressed.
                drawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(android.R.color.transparent));
                view.setBackground(drawable);
            }
        }

        if (mTextViews.size() > 0) {
            for (TextView tv : mTextViews) {
                tv.setTextColor(getResources().getColor(NewBaseActivity.textColor));
            }
        }

        if (mBackViews.size() > 0) {
            for (View view : mBackViews) {
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(NewBaseActivity.pressResId));
                drawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(NewBaseActivity.resId));
                view.setBackground(drawable);
            }
        }

    }

    public void onEventMainThread(IEventType event) {
        // Only ErrorEvent is handled, by showing its text as a short toast; every other event type
        // is ignored.
        if (event instanceof ErrorEvent) {
            ErrorEvent error = (ErrorEvent) event;
            Toast.makeText(getActivity(), error.getErrorStr(), Toast.LENGTH_SHORT).show();
        }

    }

    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }
        // Returns the first non-null visible child; when none is visible, it returns a new,
        // unattached Fragment instead of null.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return new Fragment();
    }
}
