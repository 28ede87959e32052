/*
 * Shows a screen where the user picks one of five fixed phone-fee amounts, each costing a matching
 * number of points, and then moves on to the next exchange step. showActivity passes a
 * comma-separated summary string, and initDatas parses it into three header texts and the
 * remaining point balance. The single selection lives in the adapter's chosenPos, which is set
 * either by tapping a row or by tapping that row's radio button. The next button reads chosenPos
 * and checks the cost against leftCredit before starting SignedExchangeStepActivity, while the
 * right title button opens the exchange history.
 */
package com.evrerel.qidian.present.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.workmoments.util.ToastUtil;

public class SignedScoreExchangeActivity extends BaseEventActivity implements View.OnClickListener {

    /**
     * fees and credits are parallel arrays: row i pairs fees[i] with credits[i], so both must keep
     * the same length and order, and the adapter counts rows by fees alone.
     */
    private String[] fees = new String[]{"10", "20", "30", "40", "50"};
    private String[] credits = new String[]{"100", "200", "300", "400", "500"};
    private ListView listView;
    private ListViewAdapter adapter;
    /**
     * Remaining points, taken from the second field of the extra; it stays 0 when the string has
     * fewer than five fields, so any choice then fails the balance check.
     */
    private int leftCredit = 0;

    /**
     * strDatas is read as comma-separated integers, where fields 0 to 4 fill the header texts and
     * field 1 is also the remaining balance.
     */
    public static void showActivity(Context context, String strDatas) {
        Intent intent = new Intent(context, SignedScoreExchangeActivity.class);
        intent.putExtra("datas", strDatas);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singed_score_exchange);
        initView();
        initDatas();
    }

    @Override
    protected void clickRight() {
        super.clickRight();
        SignedExchangeHistoryActivity.showActivity(this);
    }

    private void initDatas() {
        String str = getIntent().getStringExtra("datas");
        // Every field that is used must parse as an integer, or Integer.valueOf throws
        // NumberFormatException.
        String[] arrs = str.split(",");
        // With fewer than five fields, the headers keep their layout text and leftCredit stays 0.
        if (arrs.length >= 5) {
            leftCredit = Integer.valueOf(arrs[1]);
            ((TextView)findViewById(R.id.tv_top_left)).setText(getString(R.string.left_fee_and_left_scores, Integer.valueOf(arrs[0]), Integer.valueOf(arrs[1])));
            ((TextView)findViewById(R.id.tv_top_middle)).setText(getString(R.string.used_fee_and_used_scores, Integer.valueOf(arrs[2])));
            ((TextView)findViewById(R.id.tv_top_right)).setText(getString(R.string.total_fee_and_total_scores, Integer.valueOf(arrs[3]), Integer.valueOf(arrs[4])));
        }
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText("积分兑换");
        tvLeftText.setText("");
        tvRight.setText("");
        Drawable drawable = getResources().getDrawable(R.drawable.icon_record);
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is given its
        // minimum size here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvRight.setCompoundDrawables(null, null, drawable, null);
        listView = (ListView) findViewById(R.id.lv_scores_list);
        adapter = new ListViewAdapter(this, fees, credits);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setChosePos(position);
                adapter.notifyDataSetChanged();
            }
        });
        // Size the list to fit all items so it does not scroll on its own
        int h = 0;
        // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height. For
        // example, five 60px rows with a 1px divider give 300 + 4 = 304px.
        for (int i = 0; i < adapter.getCount(); i++) {
            View listitem = adapter.getView(i, null, listView);
            listitem.measure(0, 0);
            h += listitem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = h + listView.getDividerHeight() * (listView.getCount() - 1);
        listView.setLayoutParams(params);

        Drawable drawableNormal = getResources().getDrawable(NewBaseActivity.resId);
        Drawable drawablePressed = getResources().getDrawable(NewBaseActivity.pressResId);

        StateListDrawable d = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the pressed entry has to come
        // before the not-pressed one.
        d.addState(new int[] {android.R.attr.state_pressed}, drawablePressed);
        d.addState(new int[] {-android.R.attr.state_pressed}, drawableNormal);
        findViewById(R.id.tv_next).setBackgroundDrawable(d);
        findViewById(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_next:
                PickNum();
                break;
        }
    }

    /**
     * chosenPos starts at 0, so the first row counts as chosen before any tap. With leftCredit
     * 250, picking row 2 (300 points) shows the toast, while row 1 (200 points) passes "20" and
     * "200" to the next step.
     */
    private void PickNum() {
        int pos = adapter.getChosenPos();
        if (-1 != pos) {
            int credit = Integer.valueOf(credits[pos]);
            if (leftCredit < credit) {
                ToastUtil.showToast(this, "积分不足");
            }
            else {
                SignedExchangeStepActivity.showActivity(this, fees[pos], credits[pos]);
            }
        }
    }

    static class ViewHolder {
        TextView tvFee;
        TextView tvScore;
        RadioButton rb_state;
    }

    private class ListViewAdapter extends BaseAdapter {
        private String[] fees;
        private String[] scores;
        /**
         * Index of the selected row, shared by the row click, the radio click and the next button.
         */
        private int chosenPos = 0;
        private Context context;

        public ListViewAdapter(Context context, String[] str, String[] strScores) {
            fees = str;
            scores = strScores;
            this.context = context;
        }

        @Override
        public int getCount() {
            return fees.length;
        }

        @Override
        public Object getItem(int position) {
            return fees[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getChosenPos() {
            return chosenPos;
        }

        /**
         * Only the index is stored; callers must call notifyDataSetChanged so the radio buttons
         * redraw.
         */
        public synchronized void setChosePos(int p) {
            chosenPos = p;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater inflater = LayoutInflater.from(context);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.scores_exchange_item_single, null);
                holder = new ViewHolder();
                holder.tvFee = (TextView) convertView.findViewById(R.id.tv_fee);
                holder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvFee.setText(fees[position] + "元话费");
            holder.tvScore.setText(scores[position] + "积分");
            // The radio button and its listener are set on every bind, including recycled views,
            // so the listener always holds the position currently shown.
            holder.rb_state = (RadioButton) convertView.findViewById(R.id.rb_light);
            holder.rb_state.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    ((RadioButton)v).setChecked(true);
                    setChosePos(position);
                    notifyDataSetChanged();
                }
            });
            // Both branches are needed because a recycled view keeps its previous checked state.
            if (chosenPos == position) {
                holder.rb_state.setChecked(true);
            }
            else {
                holder.rb_state.setChecked(false);
            }
            return convertView;
        }

    }
}
