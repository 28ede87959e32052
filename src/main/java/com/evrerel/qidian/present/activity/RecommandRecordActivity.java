/*
 * Lists invitation records handed over in the intent, with each row showing the invitee's name,
 * phone and formatted invite time. The title comes from the TITLE extra and the records from the
 * DATA extra. RecordAdapter renders the shared mRecords list directly, so any change to that list
 * needs notifyDataSetChanged to show.
 */
package com.evrerel.qidian.present.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.present.RecommandRecordEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.present.bean.RecommandRecordBean;

import java.util.List;

public class RecommandRecordActivity extends BaseEventActivity {

    ListView lvRecords;
    RecordAdapter mAdapter;
    /**
     * Backing list for the adapter; set from the intent in initData and appended to by
     * initRecords.
     */
    List<RecommandRecordBean> mRecords;

    public static final String TITLE = "title";
    public static final String DATA = "data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_list);
        initData();
    }

    @Override
    protected void initView() {
        super.initView();

        String title = getIntent().getStringExtra(TITLE);
        // An empty or missing title falls back to the default records title.
        if (TextUtils.isEmpty(title)) {
            tvLeftText.setText(R.string.recommandRecord);
        } else {
            tvLeftText.setText(title);
        }

        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setEnabled(false);
        lvRecords = (ListView) findViewById(R.id.lvData);
    }

    @Override
    protected void initData() {
        // The extra is cast unchecked and must hold a list of RecommandRecordBean, as
        // RecommandContentActivity sends. lvRecords must already have been found by initView,
        // since the adapter is attached to it here.
        mRecords = (List<RecommandRecordBean>) getIntent().getSerializableExtra(DATA);
        if (mRecords == null) {
            // Without records the screen closes at once and no adapter is set.
            finish();
            return;
        }
        mAdapter = new RecordAdapter();
        lvRecords.setAdapter(mAdapter);
    }

    @Override
    public void onEventMainThread(IEventType event) {
        if (event instanceof ErrorEvent) {
            ErrorEvent errorEvent = (ErrorEvent) event;
            errorEvent.showError(this);
        } else if (event instanceof RecommandRecordEvent) {
            RecommandRecordEvent recommandRecordEvent = (RecommandRecordEvent) event;
            List<RecommandRecordBean> records = recommandRecordEvent.getRecords();
            if (records != null && !records.isEmpty()) {
                initRecords(records);
            }
        }
    }

    private void initRecords(List<RecommandRecordBean> records) {
        for (RecommandRecordBean bean : records) {
        }
        // Records from the event are appended to the ones from the intent rather than replacing
        // them.
        mRecords.addAll(records);
        mAdapter.notifyDataSetChanged();
    }

    public class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids are stable only while the list order does not
            // change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; setData rebinds every field, so no value from an earlier
            // row survives.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_reccomand_record, null);
            }
            setData(convertView, position);
            return convertView;
        }

        private void setData(View convertView, int position) {
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            TextView tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
            TextView tvTime = (TextView) convertView.findViewById(R.id.tvRecommadnTime);

            RecommandRecordBean bean = mRecords.get(position);
            tvName.setText(bean.getInvitee_name());
            tvPhone.setText(bean.getInvitee_phone());
            // The invite time is rendered as year-month-day hours:minutes:seconds by DateUtil.
            String time = DateUtil.getTimeStr(bean.getInvite_time(), "yyyy-MM-dd HH:mm:ss");
            tvTime.setText(time);
        }
    }
}
