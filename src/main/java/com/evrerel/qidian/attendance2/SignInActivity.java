/*
 * Hosts three attendance tabs in one container and switches between them by showing one fragment
 * and hiding the others. initView wires the three tab rows to onClick and opens the first tab.
 * onClick maps each row's id to a tab index. showTab then sets the title, icons and label colours
 * for that index, and showFragment swaps the fragments. Each fragment is created and added under
 * its tag only the first time it is needed, so later switches keep its state.
 */
package com.evrerel.qidian.attendance2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.fragment.SignInFragment;
import com.evrerel.qidian.attendance2.fragment.SignInSettingFragment;
import com.evrerel.qidian.attendance2.fragment.StatisticsFragment;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.main.manager.AccountManager;

import java.util.Calendar;

public class SignInActivity extends BaseEventActivity {


    /**
     * Icon and label views for the three tabs, in tab order; showTab sets one pair to its active
     * image and colour and the other two to inactive ones.
     */
    private ImageView iv_tab_1, iv_tab_2, iv_tab_3;
    private TextView tv_tab_1, tv_tab_2, tv_tab_3;
    /**
     * Cached tab fragments; each stays null until it is first created or recovered from the
     * fragment manager by its tag.
     */
    private SignInFragment mSignInFragment;
    private StatisticsFragment mStatisticsFragment;
    private SignInSettingFragment mSignInSettingFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
    }


    @Override
    protected void initView() {
        super.initView();
        tvLeftText.setText("打卡");
        tvRight.setVisibility(View.GONE);

        View ll_tab_1 = findViewById(R.id.ll_tab_1);
        View ll_tab_2 = findViewById(R.id.ll_tab_2);
        View ll_tab_3 = findViewById(R.id.ll_tab_3);
        ll_tab_1.setOnClickListener(this);
        ll_tab_2.setOnClickListener(this);
        ll_tab_3.setOnClickListener(this);
        iv_tab_1 = (ImageView) findViewById(R.id.iv_tab_1);
        tv_tab_1 = (TextView) findViewById(R.id.tv_tab_1);
        iv_tab_2 = (ImageView) findViewById(R.id.iv_tab_2);
        tv_tab_2 = (TextView) findViewById(R.id.tv_tab_2);
        iv_tab_3 = (ImageView) findViewById(R.id.iv_tab_3);
        tv_tab_3 = (TextView) findViewById(R.id.tv_tab_3);

        // Opens the first tab whenever initView runs; showFragment looks for an existing fragment
        // by tag first, so a recreated activity does not add a second copy.
        showTab(1);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_tab_1:
                showTab(1);
                break;
            case R.id.ll_tab_2:
                showTab(2);
                break;
            case R.id.ll_tab_3:
                showTab(3);
                break;
            default:
                break;
        }
    }

    /**
     * Updates the header and tab bar for index 1, 2 or 3 and then hands the fragment swap to
     * showFragment; any other index changes nothing. The right header button is hidden on every
     * tab.
     */
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        switch (index) {
            case 1:
                tvLeftText.setText("打卡");
                tvRight.setVisibility(View.GONE);

                iv_tab_1.setImageResource(R.drawable.icon_tabbar_signin_act);
                iv_tab_2.setImageResource(R.drawable.icon_tabbar_form_dis);
                iv_tab_3.setImageResource(R.drawable.icon_tabbar_setting_dis);
                // The selected label takes the highlight colour and the other two the gray one;
                // each case sets all three, so no earlier selection lingers.
                tv_tab_1.setTextColor(Color.parseColor("#02B1BE"));
                tv_tab_2.setTextColor(Color.parseColor("#999999"));
                tv_tab_3.setTextColor(Color.parseColor("#999999"));
                showFragment(1);
                break;
            case 2:
                tvLeftText.setText("报表");
                tvRight.setVisibility(View.GONE);
                iv_tab_1.setImageResource(R.drawable.icon_tabbar_signin_dis);
                iv_tab_2.setImageResource(R.drawable.icon_tabbar_form_act);
                iv_tab_3.setImageResource(R.drawable.icon_tabbar_setting_dis);
                tv_tab_1.setTextColor(Color.parseColor("#999999"));
                tv_tab_2.setTextColor(Color.parseColor("#02B1BE"));
                tv_tab_3.setTextColor(Color.parseColor("#999999"));
                showFragment(2);
                break;
            case 3:
                tvLeftText.setText("设置");
                tvRight.setVisibility(View.GONE);
                iv_tab_1.setImageResource(R.drawable.icon_tabbar_signin_dis);
                iv_tab_2.setImageResource(R.drawable.icon_tabbar_form_dis);
                iv_tab_3.setImageResource(R.drawable.icon_tabbar_setting_act);
                tv_tab_1.setTextColor(Color.parseColor("#999999"));
                tv_tab_2.setTextColor(Color.parseColor("#999999"));
                tv_tab_3.setTextColor(Color.parseColor("#02B1BE"));
                showFragment(3);
                break;
            default:
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The three fields are first refilled from the fragment manager by the tags "tab_1", "tab_2"
     * and "tab_3", because after the activity is recreated the manager can hold fragments these
     * fresh fields do not yet reference; without this a new copy would be added over the old one.
     * The chosen fragment is then added once or shown, and the others that exist are hidden, not
     * removed, so each keeps its view and state.
     */
    private void showFragment(int index) {
        if (mSignInFragment == null) {
            mSignInFragment = (SignInFragment) getSupportFragmentManager().findFragmentByTag("tab_1");
        }
        if (mStatisticsFragment == null) {
            mStatisticsFragment = (StatisticsFragment) getSupportFragmentManager().findFragmentByTag("tab_2");
        }
        if (mSignInSettingFragment == null) {
            mSignInSettingFragment = (SignInSettingFragment) getSupportFragmentManager().findFragmentByTag("tab_3");
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (index) {
            case 1:
                if (mSignInFragment == null) {
                    mSignInFragment = new SignInFragment();
                    Bundle bundle = new Bundle();
                    // Only the sign-in fragment gets arguments: the account's name, phone, user id
                    // and corporation id (as a string), plus today's date. Calendar.MONTH is
                    // zero-based, so in March "month" is 2. The arguments are set only when the
                    // fragment is created, so a fragment that is reused keeps the date it was
                    // created with.
                    bundle.putString("name", AccountManager.getInstance().getAccount().getName());
                    bundle.putString("phone", AccountManager.getInstance().getAccount().getPhone());
                    bundle.putInt("year", Calendar.getInstance().get(Calendar.YEAR));
                    bundle.putInt("month", Calendar.getInstance().get(Calendar.MONTH));
                    bundle.putInt("day", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                    bundle.putString("user_id",AccountManager.getInstance().getAccount().getUserId());
                    bundle.putString("corp_id",""+AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
                    mSignInFragment.setArguments(bundle);
                    transaction.add(R.id.fl_container, mSignInFragment, "tab_1");
                } else {
                    transaction.show(mSignInFragment);
                }
                if (mStatisticsFragment != null) {
                    transaction.hide(mStatisticsFragment);
                }
                if (mSignInSettingFragment != null) {
                    transaction.hide(mSignInSettingFragment);
                }
                break;
            case 2:
                if (mStatisticsFragment == null) {
                    mStatisticsFragment = new StatisticsFragment();
                    transaction.add(R.id.fl_container, mStatisticsFragment, "tab_2");
                } else {
                    transaction.show(mStatisticsFragment);
                }
                if (mSignInFragment != null) {
                    transaction.hide(mSignInFragment);
                }
                if (mSignInSettingFragment != null) {
                    transaction.hide(mSignInSettingFragment);
                }
                break;
            case 3:
                if (mSignInSettingFragment == null) {
                    mSignInSettingFragment = new SignInSettingFragment();
                    transaction.add(R.id.fl_container, mSignInSettingFragment, "tab_3");
                } else {
                    transaction.show(mSignInSettingFragment);
                }
                if (mStatisticsFragment != null) {
                    transaction.hide(mStatisticsFragment);
                }
                if (mSignInFragment != null) {
                    transaction.hide(mSignInFragment);
                }
                break;
            default:
                break;
        }

        // commitAllowingStateLoss lets the switch run even after the activity state has been
        // saved, at the cost that this change may not be restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {

    }

}
