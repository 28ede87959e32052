/*
 * Runs the daily sign-in screen: point and fee totals, the sign-in button with the
 * consecutive-days count, and a ranking list built from the Top5 entries the server returns. On
 * creation it shows a loading dialog and requests sign-in status through ActivityManager. Every
 * SigninEvent dismisses that dialog, and a GET_SIGNIN reply fills the point fields, the button
 * state and the ranking adapter. Tapping the sign-in area sends a sign-in only while isSignedToday
 * is false, and a successful sign-in requests status again. The top-right action opens the
 * exchange screen with the current figures unless the user's corporation id is in the blocked
 * list.
 */
package com.evrerel.qidian.present.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.present.SigninEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.present.bean.SigninBean;
import com.evrerel.qidian.present.bean.SigninDataBean;
import com.evrerel.qidian.present.bean.Top5Bean;
import com.evrerel.qidian.present.manager.ActivityManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SignedMainPageActivity extends BaseEventActivity implements View.OnClickListener {

    private TextView tvTopLeft, tvTopMiddle, tvTopRight; // 1.左边表示剩余积分，即剩余话费
    // 2.中间则表示已兑换话费
    // 3.最后右边则表示总计获得分，即总计获得话费
    private TextView tvSign; //签到按钮，同时显示签到状态
    private TextView tvKeepSignedDays;
    /**
     * Gates onClick: while true, taps on the sign-in area do nothing. It is also set true when a
     * status request fails.
     */
    private boolean isSignedToday; // 标识用户当天是否已签到
    private ListView lvScoresList;
    private MyAdapter mAdapter;
    // 这些企业的用户不能兑换积分
    private String[] chinamobileCorpIds = {"23", "24", "26", "27", "29", "30", "31", "34", "213", "226", "229", "237",
            "249", "257", "263", "264", "273", "275", "278",
            "327", "390", "400"};

    /**
     * All figures start at 0, so the top texts read zero until the first GET_SIGNIN reply. Fees
     * are derived as points divided by 10 with integer division.
     */
    private int totalFee = 0; // 总共获得话费
    private int leftFee = 0; // 剩余话费
    private int usedFee = 0; // 已使用话费
    private int totalCredit = 0;
    private int leftCredit = 0; // 剩余积分
    private int usedCredit = 0; // 已使用积分
    private int keepSignedDays = 0; // 用户持续签到天数
    private ScrollView scroll;

    private ArrayList<Top5Bean> creditBeanList = new ArrayList<Top5Bean>(); // 返回的前5位数据
    /**
     * Replaced by a new dialog on each request, and onEventMainThread dismisses whichever one is
     * current.
     */
    private Dialog loadingDialog;

    /**
     * 设置该activity启动方式
     */
    public static void showActivity(Context mContext) {
        // 需要判断是否有签到权限。如果没有则直接提示不能够进入。
        // 否则可以正常执行跳转代码。
        if (AccountManager.getInstance().getLoginPermission() != null
                && !AccountManager.getInstance().getLoginPermission().isSign()) {
            // Entry is refused only when a permission object exists and denies signing. A null
            // permission lets the screen open.
            Toast.makeText(mContext, R.string.noPermission, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(mContext, SignedMainPageActivity.class);
            mContext.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 需要使用layout布局加载页面
        setContentView(R.layout.activity_singed_main_page);
        // initView must run first, because setTopText and the adapter need the views found there.
        // The dialog created by getSignAllow is the one onEventMainThread later dismisses.
        initView();
        getSignAllow(); //请求获取签到状态，是否已签到
        // 统计进入签到有礼
        MobclickAgent.onEvent(this, "cmcc_sign");
    }

    private void setScrollBegin() {
        // Called after the list is resized so the page is shown from its top.
        scroll.scrollTo(0, 0);
    }

    /**
     * 由于listView包含在scrollView中导致listView只能显示一条记录。这里手动动态设置listView高度
     */
    private void setListViewHeight() {
        // Sums the natural heights of all rows and adds a divider between each pair. For example,
        // five rows of 50 px with a 1 px divider give 250 + 4 = 254 px.
        int toHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View listitem = mAdapter.getView(i, null, lvScoresList);
            listitem.measure(0, 0);
            // 计算子项View 的高度
            toHeight += listitem.getMeasuredHeight();

        }
        ViewGroup.LayoutParams params = lvScoresList.getLayoutParams();
        params.height = toHeight
                + lvScoresList.getDividerHeight()
                * Math.max(lvScoresList.getCount() - 1, 0);
        lvScoresList.setLayoutParams(params);
    }

    private void setTopText() {
        // The left text shows remaining fee and points, and the middle only the used fee. The
        // right shows totalCredit / 10 next to totalCredit, so a totalCredit of 355 shows 35 and
        // 355.
        tvTopLeft.setText(getString(R.string.left_fee_and_left_scores, leftFee, leftCredit));
        tvTopMiddle.setText(getString(R.string.used_fee_and_used_scores, usedFee));
        tvTopRight.setText(getString(R.string.total_fee_and_total_scores, totalCredit / 10, totalCredit));
    }

    /**
     * 数据填充以及按钮状态变化
     */
    private void setRelatedText() {
        // Both branches show the same day count. Only the label, colours and background differ
        // between the sign-able and signed states.
        if (!isSignedToday) {
            tvSign.setText("签到");
            tvSign.setTextColor(0xffffffff);
            tvSign.setBackgroundResource(R.drawable.contact_icon_sign);
            tvKeepSignedDays.setText("已连续签到" + keepSignedDays + "天");
            tvKeepSignedDays.setTextColor(0xff000000);
        } else {
            tvSign.setText("已签到");
            tvSign.setTextColor(0xff888888);
            tvSign.setBackgroundResource(R.drawable.contact_icon_sign_dis);
            tvKeepSignedDays.setText("已连续签到" + keepSignedDays + "天");
            tvKeepSignedDays.setTextColor(0xff888888);
        }
        setTopText();
    }


    @Override
    public void onEventMainThread(IEventType iEventType) {
        if (iEventType instanceof SigninEvent) {
            // Dismissed for every SigninEvent, whichever request it answers.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            SigninEvent event = (SigninEvent) iEventType;
            if (SigninEvent.EventType.GET_SIGNIN == event.getEvent()) {
                if (event.getEventResult() == SigninEvent.SUCCESS) { //错误码为0正确，可以获得签到信息
                    SigninBean bean = (SigninBean) event.getMsg();
                    SigninDataBean signinData = bean.getSignin();
                    // 获得的分数数据需要被转换为元
                    if (signinData != null) {
                        // If signinData is null, the fields keep their previous values, yet
                        // setRelatedText below still redraws them. Example: totalCredit 350 and
                        // leftCredit 120 give usedCredit 230, leftFee 12 and usedFee 23.
                        totalCredit = signinData.getTotalCredit();
                        leftCredit = signinData.getLeftCredit();
                        usedCredit = totalCredit - leftCredit;
                        totalFee = signinData.getFeeGot();
                        leftFee = leftCredit / 10;
                        usedFee = usedCredit / 10;
                        keepSignedDays = signinData.getContinuedSigninTimes();
                        // Only the value 1 counts as signed today. Any other value re-enables
                        // signing.
                        if (1 == signinData.getIsToday()) { // 当天已经签到了
                            isSignedToday = true;
                        } else {
                            isSignedToday = false;
                        }
                    }
                    setRelatedText();
                    // 积分排行列表
                    List<Top5Bean> list = bean.getTop5();
                    // A null or empty ranking leaves the previous rows in place.
                    if (list != null && list.size() != 0) {
                        creditBeanList.clear();
                        creditBeanList.addAll(list);
                        mAdapter.setList(creditBeanList);
                        mAdapter.notifyDataSetChanged();
                        setListViewHeight();
                        setScrollBegin();
                    }
                } else { // 是错误码
                    // A null or empty message shows no toast.
                    if (!TextUtils.isEmpty((String) event.getMsg())) {
                        Toast.makeText(this, (String) event.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    isSignedToday = true; // 出错时禁止再次签到
                    setRelatedText();
                }
            } else if (SigninEvent.EventType.MAKE_SIGNED == event.getEvent()) {
                if (event.getEventResult() == SigninEvent.SUCCESS) { // 签到成功。
                    // The day count shown is the cached value plus one. The getSignAllow call
                    // below then reloads every figure from the next GET_SIGNIN reply.
                    tvSign.setText("已签到");
                    tvSign.setTextColor(0xff888888);
                    tvSign.setBackgroundResource(R.drawable.contact_icon_sign_dis);
                    // 已连续签到多少天？
                    tvKeepSignedDays.setText("已连续签到" + (keepSignedDays + 1) + "天");
                    tvKeepSignedDays.setTextColor(0xff888888);
                    getSignAllow();
                } else {
                    // isSignedToday is unchanged here, so the user can tap to try again.
                    Toast.makeText(this, (String) event.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText("签到有礼");
        tvLeftText.setText("");
        tvRight.setText("");
        // 修改签到的右上角标签样式
        Drawable drawable = getResources().getDrawable(R.drawable.icon_gift);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvRight.setCompoundDrawables(drawable, null, null, null);
        scroll = (ScrollView) findViewById(R.id.scroll);
        tvTopLeft = (TextView) findViewById(R.id.tv_top_left);
        tvTopMiddle = (TextView) findViewById(R.id.tv_top_middle);
        tvTopRight = (TextView) findViewById(R.id.tv_top_right);
        tvSign = (TextView) findViewById(R.id.tv_sign);
        tvKeepSignedDays = (TextView) findViewById(R.id.tv_sign_keep_days);
        lvScoresList = (ListView) findViewById(R.id.lv_scores_list);

        // Runs before any data arrives, drawing zero figures and an empty list of height 0.
        setTopText();
        mAdapter = new MyAdapter(this, creditBeanList);
        lvScoresList.setAdapter(mAdapter);
        setListViewHeight();
        setScrollBegin();

        findViewById(R.id.sign_rl_btn).setOnClickListener(this);
    }

    @Override
    protected void clickRight() {
        super.clickRight();
        // 当前用户所在企业在禁止列表中时不能兑换
        String corpid = AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "";
        for (String cid : chinamobileCorpIds) {
            if (TextUtils.equals(cid, corpid)) {
                ToastUtil.showToast(this, R.string.sign_forbidden);
                return;
            }
        }
        // 保存当前的积分数据，传递至兑换界面展现
        String strDatas = leftFee + "," + leftCredit + "," + usedFee + "," + totalCredit / 10 + "," + totalCredit;
        SignedScoreExchangeActivity.showActivity(this, strDatas);
    }


    private void getSignAllow() {
        // Each call builds a new dialog and sends a new request, answered later by a GET_SIGNIN
        // event.
        loadingDialog = DialogFactory.getLoadingDialog(this, "获取签到…");
        loadingDialog.show();
        ActivityManager.getInstance().getSignin();
    }


    private void makeSigned() {
        loadingDialog = DialogFactory.getLoadingDialog(this, "正在签到…");
        loadingDialog.show();
        // The result arrives as a MAKE_SIGNED event. The analytics event below is logged on each
        // call, before any result is known.
        ActivityManager.getInstance().makeSigned();
        // 统计点击签到
        MobclickAgent.onEvent(this, "icon_sign");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sign_rl_btn: { // 签到点击
                // Taps while isSignedToday is true are ignored, including after a failed status
                // load.
                if (!isSignedToday) {
                    makeSigned();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Keeps its own copy of the ranking, filled by setList, and getCount follows that copy.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private ArrayList<Top5Bean> mList = null;

        public MyAdapter(Context context, ArrayList<Top5Bean> list) {
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);
            setList(list);
        }

        public void setList(ArrayList<Top5Bean> list) {
            if (mList != null) {
                mList.clear();
            } else {
                mList = new ArrayList<Top5Bean>();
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
            if (convertView == null) {
                // inflate()的作用就是将xml定义的布局显示出来。
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.scores_board_list_item, null);
                //给holder的xxx赋值
                holder.rl_img = (RelativeLayout) convertView.findViewById(R.id.rl_img);
                holder.tv_img = (TextView) convertView.findViewById(R.id.tv_img);
                holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
                holder.scores = (TextView) convertView.findViewById(R.id.tv_scores);

                // convertView 是当前的view
                // setTag(Object tag), 将任意对象与当前的View做关联.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 设置下方签到列表的背景
            if (position == 0) {
                // Positions 0 to 2 each get their own highlight background, and all others get
                // gray. The background is set on every call because recycled rows keep the
                // previous one.
                holder.rl_img.setBackgroundResource(R.drawable.signed_score_item_img_bg_hilight);
            } else if (position == 1) {
                holder.rl_img.setBackgroundResource(R.drawable.signed_score_item_img_bg_hilight1);
            } else if (position == 2) {
                holder.rl_img.setBackgroundResource(R.drawable.signed_score_item_img_bg_hilight2);
            } else {
                holder.rl_img.setBackgroundResource(R.drawable.signed_score_item_img_bg_gray);
            }
            //赋值
            holder.tv_img.setText((position + 1) + "");
            // The rank text set just above is position + 1, so the first row reads 1. Points and
            // phone come from the Top5Bean at that position.
            holder.scores.setText(mList.get(position).getCredit() + "积分");
            holder.phone.setText(mList.get(position).getPhone());
            return convertView;
        }
    }

    /**
     * Caches a row's views for recycling, with rl_img holding the rank background.
     */
    static class ViewHolder {
        public RelativeLayout rl_img;
        public TextView tv_img;
        public TextView scores;
        public TextView phone;
    }
}
