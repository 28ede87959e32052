/*
 * Shows a summary of the user's invitation records: counts of confirmed, unconfirmed and
 * current-month confirmed invitations, plus amounts derived from them. onCreate requests the
 * records through ActivityManager. The RecommandRecordEvent that answers is split into three lists
 * by initRecords, which initContent then turns into text. Tapping a summary row passes the
 * matching list to RecommandRecordActivity.
 */
package com.evrerel.qidian.present.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.present.RecommandRecordEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.present.bean.RecommandRecordBean;
import com.evrerel.qidian.present.manager.ActivityManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecommandContentActivity extends BaseEventActivity {

    LinearLayout llCurrentMonth;
    LinearLayout llConfirmed;
    LinearLayout llUnconfirmed;

    TextView tvCurrentMonth;
    TextView tvCurrentCount;
    TextView tvNextMonth;
    TextView tvSucceed;
    TextView tvSucceedCount;
    TextView tvFailed;
    TextView tvFailedCount;
    TextView tvTotal;

    /**
     * Three views of one record set: confirmed records, records with confirm 0, and the confirmed
     * subset dated this month. All three are refilled together on each RecommandRecordEvent.
     */
    ArrayList<RecommandRecordBean> mRecordSucceeds;
    ArrayList<RecommandRecordBean> mRecordFaileds;
    ArrayList<RecommandRecordBean> mRecordCurrent;

    /**
     * Per-record multiplier for the amounts shown with the unit_yuan string.
     */
    public static final int PRICE = 4;
    int currentCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommand_content);
        // The record query is sent from here, after the layout is set, and its answer arrives
        // later as an event.
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        tvLeftText.setText(R.string.recommandRecord);
        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setEnabled(false);

        tvCurrentMonth = (TextView) findViewById(R.id.tvCurrentMonth);
        tvCurrentCount = (TextView) findViewById(R.id.tvCurrentCount);
        tvNextMonth = (TextView) findViewById(R.id.tvNextMonth);
        tvSucceed = (TextView) findViewById(R.id.tvSucceed);
        tvSucceedCount = (TextView) findViewById(R.id.tvSucceedCount);
        tvFailed = (TextView) findViewById(R.id.tvFailed);
        tvFailedCount = (TextView) findViewById(R.id.tvFailedCount);
        tvTotal = (TextView) findViewById(R.id.tvTotal);

        llConfirmed = (LinearLayout) findViewById(R.id.llConfirmed);
        llUnconfirmed = (LinearLayout) findViewById(R.id.llUnconfirmed);
        llCurrentMonth = (LinearLayout) findViewById(R.id.llCurrentMonth);

        llCurrentMonth.setOnClickListener(this);
        llConfirmed.setOnClickListener(this);
        llUnconfirmed.setOnClickListener(this);
    }

    @Override
    public void resetResource() {
        super.resetResource();
        tvCurrentMonth.setTextColor(getResources().getColor(textColor));
        tvSucceed.setTextColor(getResources().getColor(textColor));
        tvFailed.setTextColor(getResources().getColor(textColor));
    }

    @Override
    protected void initData() {
        mRecordSucceeds = new ArrayList<>();
        mRecordFaileds = new ArrayList<>();
        mRecordCurrent = new ArrayList<>();
        ActivityManager.getInstance().queryInviteRecord();
    }

    @Override
    public void onEventMainThread(IEventType event) {
        if (event instanceof ErrorEvent) {
            ErrorEvent errorEvent = (ErrorEvent) event;
            errorEvent.showError(this);
        } else if (event instanceof RecommandRecordEvent) {
            RecommandRecordEvent recommandRecordEvent = (RecommandRecordEvent) event;
            List<RecommandRecordBean> records = recommandRecordEvent.getRecords();
            // A null or empty result leaves the lists and texts unchanged.
            if (records != null && !records.isEmpty()) {
                initRecords(records);
            }
        }
    }

    private void initRecords(List<RecommandRecordBean> records) {
        // Clearing first makes each event replace the previous partition instead of adding to it.
        currentCount = 0;
        mRecordFaileds.clear();
        mRecordSucceeds.clear();
        mRecordCurrent.clear();
        for (RecommandRecordBean bean : records) {
            // confirm == 0 counts as unconfirmed; any other value counts as confirmed.
            if (bean.getConfirm() == 0) {
                mRecordFaileds.add(bean);
            } else {
                mRecordSucceeds.add(bean);
                Date date = bean.getConfirm_time();
                // A confirmed record without a confirm time stays in the confirmed list but never
                // counts toward the current month.
                if (date != null) {
                    // Confirmed in the current year and month
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    Calendar current = Calendar.getInstance();
                    // Both year and month must match; matching the month alone would also count
                    // the same month of other years.
                    if (current.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && current.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                        mRecordCurrent.add(bean);
                    }
                }
            }
        }

        initContent();
    }

    private void initContent() {
        // Amounts are counts times PRICE: 5 confirmed records, 2 of them this month, show 2 * 4 =
        // 8 in tvNextMonth and 5 * 4 = 20 in tvTotal.
        tvSucceedCount.setText(getString(R.string.unit_human, mRecordSucceeds.size()));
        tvFailedCount.setText(getString(R.string.unit_human, mRecordFaileds.size()));
        tvCurrentCount.setText(getString(R.string.unit_human, mRecordCurrent.size()));
        tvNextMonth.setText(getString(R.string.unit_yuan, mRecordCurrent.size() * PRICE));
        tvTotal.setText(getString(R.string.unit_yuan, mRecordSucceeds.size() * PRICE));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llCurrentMonth:
                showRecord(mRecordCurrent, "当月邀请人数");
                break;
            case R.id.llConfirmed:
                showRecord(mRecordSucceeds, "邀请成功");
                break;
            case R.id.llUnconfirmed:
                showRecord(mRecordFaileds, "邀请未成功");
                break;
        }
    }

    /**
     * The list is passed whole as a Serializable extra under DATA, with the title under TITLE, and
     * read back by RecommandRecordActivity.initData.
     */
    private void showRecord(ArrayList<RecommandRecordBean> mRecords, String title) {
        Intent intent = new Intent(this, RecommandRecordActivity.class);
        intent.putExtra(RecommandRecordActivity.TITLE, title);
        intent.putExtra(RecommandRecordActivity.DATA, mRecords);
        startActivity(intent);
    }
}
