/*
 * Shows the user's history of exchanging points for phone credit as a list. onCreate builds the
 * views with an empty adapter and asks ActivityManager for the records. The reply arrives later as
 * a SigninEvent on the main thread. It is copied into exchangeListData, pushed into the adapter,
 * and the ListView is resized to fit every row. Each row shows the formatted exchange time, a rule
 * text derived from the points spent, and the recharged phone number.
 */
package com.evrerel.qidian.present.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.present.SigninEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.present.bean.ExchangeBean;
import com.evrerel.qidian.present.bean.ExchangeRecordBean;
import com.evrerel.qidian.present.manager.ActivityManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignedExchangeHistoryActivity extends BaseEventActivity implements View.OnClickListener {

    private ListView exchangeList;
    private MyAdapter mAdapter;

    /**
     * Activity-side copy of the last non-empty record list. The adapter keeps its own separate
     * list, so changes here show only after setList is called.
     */
    ArrayList<ExchangeBean> exchangeListData = new ArrayList<ExchangeBean>();

    /**
     * 设置该activity启动方式
     */
    public static void showActivity(Context mContext) {
        Intent intent = new Intent(mContext, SignedExchangeHistoryActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singed_score_exchange_history);
        initView();
        loadDatas();
    }

    /**
     * 发起网络获取记录请求
     */
    private void loadDatas() {
        // Fire-and-forget: the records come back asynchronously through onEventMainThread as a
        // GET_EXCHANGE_HISTORY_LIST event, not as a return value.
        ActivityManager.getInstance().getExchangeRecord();
    }

    /**
     * 获取兑换过程描述
     */
    private String getRule(int creditCost) {
        // The five listed costs map to fixed texts. Any other cost falls through to a text built
        // with integer division by 10: 250 gives 250积分兑换25元话费, and 255 also gives 25元 because the
        // remainder is dropped.
        return creditCost == 100 ? "100积分兑换10元话费" :
                (creditCost == 200 ? "200积分兑换20元话费" :
                        (creditCost == 300 ? "300积分兑换30元话费" :
                                (creditCost == 400 ? "400积分兑换40元话费" :
                                        (creditCost == 500 ? "500积分兑换50元话费" :
                                                String.valueOf(creditCost) + "积分兑换" + String.valueOf(creditCost / 10) + "元话费"))));
    }

    /**
     * 根据时间戳获取想要的日期格式
     */
    private String getDate(long time) {
        // The value is treated as milliseconds, as java.util.Date expects, and printed in 24-hour
        // form.
        return DateUtil.getTimeString(new Date(time), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 设置ListView高度
     */
    private void setListViewHeight() {
        // Sums the measured height of a freshly built view for every row, then adds one divider
        // between each pair of rows. Example: three rows of 60 px with a 2 px divider give 180 + 2
        // × 2 = 184 px. With no rows, max(…, 0) keeps the divider term at 0 instead of negative.
        int toHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View listitem = mAdapter.getView(i, null, exchangeList);
            // measure(0, 0) passes unspecified specs for width and height, so each row reports its
            // natural height.
            listitem.measure(0, 0);
            // 计算子项View 的高度
            toHeight += listitem.getMeasuredHeight();

        }
        ViewGroup.LayoutParams params = exchangeList.getLayoutParams();
        params.height = toHeight
                + exchangeList.getDividerHeight()
                * Math.max(exchangeList.getCount() - 1, 0);
        exchangeList.setLayoutParams(params);
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText("兑换记录");
        tvLeftText.setText("");
        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setEnabled(false);

        exchangeList = (ListView) findViewById(R.id.lv_history_list);
        mAdapter = new MyAdapter(this, exchangeListData);
        exchangeList.setAdapter(mAdapter);
        // Runs while the adapter is still empty, so the list starts at height 0 until data
        // arrives.
        setListViewHeight();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        if (iEventType instanceof SigninEvent) {
            SigninEvent event = (SigninEvent) iEventType;
            if (SigninEvent.EventType.GET_EXCHANGE_HISTORY_LIST == event.getEvent()) {
                if (event.getEventResult() == SigninEvent.SUCCESS) { // 结果为0表示请求成功
                    ExchangeRecordBean bean = (ExchangeRecordBean) event.getMsg();
                    List<ExchangeBean> list = bean.getExchange_list();
                    // A null or empty result only shows a toast, and rows already shown stay as
                    // they were.
                    if (list == null || list.size() == 0) {
                        Toast.makeText(this, "无历史兑换记录", Toast.LENGTH_SHORT).show();
                    } else {
                        // Replaces rather than appends, so repeated replies do not duplicate rows.
                        // The height is recomputed after notifying because the row count changed.
                        exchangeListData.clear();
                        exchangeListData.addAll(list);
                        mAdapter.setList(exchangeListData);
                        mAdapter.notifyDataSetChanged();
                        setListViewHeight();
                    }
                } else { // 是错误码
                    Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Holds its own ArrayList of records, refilled by setList. getCount reads that list, so data
     * from the activity must be pushed through setList to be displayed.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private ArrayList<ExchangeBean> mList = null;

        public MyAdapter(Context context, ArrayList<ExchangeBean> list) {
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);
            setList(list);
        }

        /**
         * Clears the internal list, or creates it on first use, then copies the given items. A
         * null or empty argument leaves the adapter empty.
         */
        public void setList(ArrayList<ExchangeBean> list) {
            if (mList != null) {
                mList.clear();
            } else {
                mList = new ArrayList<ExchangeBean>();
            }

            if (list != null && list.size() != 0) {
                mList.addAll(list);
            }
        }

        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the data item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.
            return position;
        }

        //Get a View that displays the data at the specified position in the data set.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //Make a view to hold each row.
            //convertView = A recycled View to use for the item layout.
            ViewHolder holder = null;
            // Only a null convertView inflates a new row and caches its three TextViews in a
            // ViewHolder tag. Recycled rows reuse the tag and skip the findViewById lookups.
            if (convertView == null) {
                // inflate()的作用就是将xml定义的布局显示出来。
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.scores_exchange_history_item, null);
                //给holder的xxx赋值
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.rule = (TextView) convertView.findViewById(R.id.tv_rule);
                holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);

                // convertView 是当前的view
                // setTag(Object tag), 将任意对象与当前的View做关联.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //赋值
            holder.time.setText("兑换时间：" + getDate(mList.get(position).getExchangeTime()));
            // Every field is rewritten on each call, so a recycled row never keeps another
            // record's text. The rule text comes from getRule applied to the record's credit cost.
            holder.rule.setText("兑换规则：" + getRule(mList.get(position).getCreditCost()));
            holder.phone.setText("充值号码：" + mList.get(position).getPhone());
            return convertView;
        }
    }

    /**
     * Caches a row's TextViews so recycled rows need no lookups.
     */
    static class ViewHolder {
        public TextView time;
        public TextView rule;
        public TextView phone;
    }
}
