package com.evrerel.qidian.workmoments.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.moment.MomentNotifyEvent;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.NetUtil;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.common.view.MyGridView;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.mail.helper.Utility;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.manager.EmojiManager;
import com.evrerel.qidian.message.utils.LinkMovementClickMethod;
import com.evrerel.qidian.workmoments.MomentCommentAdapter;
import com.evrerel.qidian.workmoments.MomentShowAdapter;
import com.evrerel.qidian.workmoments.RCSSharedPreferences;
import com.evrerel.qidian.workmoments.db.MomentResolver;
import com.evrerel.qidian.workmoments.entity.BaseResult;
import com.evrerel.qidian.workmoments.entity.CommentBean;
import com.evrerel.qidian.workmoments.entity.CompanyBean;
import com.evrerel.qidian.workmoments.entity.ImageBean;
import com.evrerel.qidian.workmoments.entity.InfoHead;
import com.evrerel.qidian.workmoments.entity.LikerBean;
import com.evrerel.qidian.workmoments.entity.MomentBean;
import com.evrerel.qidian.workmoments.entity.PageInfo;
import com.evrerel.qidian.workmoments.entity.UnreadNotify;
import com.evrerel.qidian.workmoments.entity.UserInfo;
import com.evrerel.qidian.workmoments.parser.MomentParser;
import com.evrerel.qidian.workmoments.task.MomentRequestType;
import com.evrerel.qidian.workmoments.task.MomentTask;
import com.evrerel.qidian.workmoments.util.ErrorCode;
import com.evrerel.qidian.workmoments.util.TextUtil;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.workmoments.util.UrlUtil;
import com.evrerel.qidian.workmoments.view.CompanySelectWindow;
import com.evrerel.qidian.workmoments.view.EmojiTextView;
import com.evrerel.qidian.workmoments.view.NoScrollListView;
import com.evrerel.qidian.workmoments.view.pulltofresh.PullToRefreshBase;
import com.evrerel.qidian.workmoments.view.pulltofresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WorkMomentMainActivity extends BaseActivity {

    DisplayMetrics dm;
    /**
     * 获取参数界面点击的跳转，true 表示列表界面跳转过来，false 表示从空界面跳转过来
     */
    private boolean IS_MOMENT_LIST = false;

    MomentAdatper mAdapter;// 信息list适配器
    List<MomentBean> mMoments;// 所有信息内容
    MomentBean mMoment;// 单条信息内容
    List<Integer> mLoadedList;// 选完加载完内容的信息
    FrameLayout mContent;
    ProgressBar mProgressbar;
    CompanyBean mCompany;// 企业信息
    View llCompany;// 下拉菜单的布局
    Dialog mLoadingDialog;// 进度提示框
    Dialog mConfirmDialog;// 删除提示框
    CompanySelectWindow mCompanySelectWindow;// 选择企业显示窗口
    TextView mTvCount;// 个数
    ImageView mTvNotify;// 通知
    public static final int MOMENT_PUBLISH = 1002;// 发布信息列表
    public static final int MOMENT_NOTIFY = 1003;// 通知界面列表
    public static final int MOMENT_DETAIL = 1004;// 信息详细内容
    public static final int MOMENT_PERSONALE = 1005;// 个人内容
    private static final int MAX_PRAISERS_NUM = 4;// 最多修饰个数
    private static final int MAX_COMMENTS_NUM = 3;// 最多修饰评论个数
    private static final int FONT_SIZE = 15;// 字体
    View emptyView;
    PullToRefreshListView mMomentList;
    boolean isNotEmpty;
    MomentBean removeMoment;
    TextView mNotifyCount;
    private View view;
    public static final String CHINA_MObile_GROUP_CODE = "1286";// 中国移动标识
    public static final int MAX_LINE = 6; // 内容默认显示行数

    private static final int TYPE_NOPIC = 100;
    private static final int TYPE_ONEPIC = 101;
    private static final int TYPE_PICS = 102;

    boolean isAll;
    int mContentWidth;
    boolean isFirst;
    Spinner mSpinner;
    PageInfo info;
    int notifyUnread;

    public static final String NOTIFY_UNREAD = "notify_unread";// 通知红点
    public static final String NOTIFY_REFRESH = "notify_refresh";// 刷新

    boolean isScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workmoment);
        initView();
        initData();
    }

    @Override
    protected void initData() {

        mLoadedList = new ArrayList<Integer>();
        getMoments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrerel.chinamobile.notify.action_chinamobile");
        registerReceiver(mBroadcast, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBroadcast != null) {
            unregisterReceiver(mBroadcast);
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    private void getMoments() {
        try {
            MomentResolver momentResolver = new MomentResolver(WorkMomentMainActivity.this);
            String uid = AccountManager.getInstance().getAccount().getUserId();

            List<MomentBean> data = momentResolver.getNextPage(uid, System.currentTimeMillis(), 10);
            if (data == null || data.isEmpty()) {
                mMomentList.setVisibility(View.GONE);
                mProgressbar.setVisibility(View.VISIBLE);
                isNotEmpty = true;
            } else {
                mMoments.addAll(data);
                mAdapter.notifyDataSetInvalidated();
                isNotEmpty = false;
            }
            IS_MOMENT_LIST = true;
            isFirst = true;
            pullDataFromServer(true);
            mMomentList.setRefreshing(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得未读红点
     */
    private void getNotifyNum() {

        MomentTask task = new MomentTask(MomentRequestType.notify_red_dot, this, new MomentParser() {

            @Override
            public void onFinish(Object obj) {
                if (obj != null && obj instanceof UnreadNotify) {
                    UnreadNotify un = (UnreadNotify) obj;
                    notifyUnread = un.getComment_unread() + un.getLike_unread();
                    RCSSharedPreferences.putInt("circle_notify_type", notifyUnread);
                    setNotifyCount(notifyUnread);
                }
            }

            @Override
            public void onFailed(Object obj) {

            }
        }, UrlUtil.getNotifyRedDot());
        task.execute(UrlUtil.OAUTH_TOKEN);
    }

    /**
     * 设置未读红点数显示
     * 
     * @param count
     */
    protected void setNotifyCount(int count) {
        EventBus.getDefault().post(new MomentNotifyEvent(count));
        if (count < 1) {
            mTvCount.setVisibility(View.GONE);
        } else {
            if (count < 10) {
                mTvCount.setText("" + count);
                mTvCount.setBackgroundResource(R.drawable.nav_tip_nm);
            } else if (count < 100) {
                mTvCount.setText("" + count);
                mTvCount.setBackgroundResource(R.drawable.nav_tip_long);
            } else {
                mTvCount.setText("99+");
                mTvCount.setBackgroundResource(R.drawable.nav_tip_long);
            }
            mTvCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求最新动态数据
     * 
     * @param isPull
     */
    private void pullDataFromServer(boolean isPull) {
        getNotifyNum();

        if (index == 0) return;

        info = new PageInfo();
        String url;
        if (!isPull) {
            if (isAll) {
                ToastUtil.showToast(WorkMomentMainActivity.this, EmojiManager.addSmileySpans(TextUtil.NO_MORE_LAST));
                mMomentList.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mMomentList.onRefreshComplete();
                    }
                }, 500);
                return;
            }
            info.setPage(-1);
        }

        if (mMoments != null && !mMoments.isEmpty() && !isFirst) {
            int nearpos;
            if (isPull) {
                nearpos = 0;
                info.setSince_id(mMoments.get(nearpos).getMoment_id());
            } else {
                nearpos = mMoments.size() - 1;
                info.setMax_id(mMoments.get(nearpos).getMoment_id());
                if (isAll) {
                    ToastUtil.showToast(WorkMomentMainActivity.this, EmojiManager.addSmileySpans(TextUtil.NO_MORE_LAST));
                    mMomentList.onRefreshComplete();
                    return;
                }
            }

            url = UrlUtil.getPageUrl(UrlUtil.getPublicTimeline(mCompany), info);
        } else {
            info.setSince_id("0");
            info.setMax_id("0");
            url = UrlUtil.getPageUrl(UrlUtil.getPublicTimeline(mCompany), info);
        }

        MomentTask momentTask = new MomentTask(MomentRequestType.timeline, WorkMomentMainActivity.this, new MomentParser() {

            @Override
            public void onFinish(Object obj) {
                if (obj != null && obj instanceof List) {

                    @SuppressWarnings("unchecked")
                    List<MomentBean> refreshMoments = (List<MomentBean>) obj;
                    if (refreshMoments != null) {
                        if (isPull) {
                            if (!refreshMoments.isEmpty()) {
                                isNotEmpty = false;

                                // 重新获取数据时清空缓存moments
                                if (isFirst) {
                                    mMoments.clear();
                                }

                                addHead(refreshMoments);
                                if (mCompany == null || mCompany.getGroupCode().equals(CHINA_MObile_GROUP_CODE)) {
                                    MomentResolver momentResolver = new MomentResolver(WorkMomentMainActivity.this);
                                    momentResolver.addAllMomments(mMoments);
                                }
                                mAdapter.notifyDataSetChanged();
                            } else if (!info.getSince_id().equals("0") && !isFirst) {
                                ToastUtil.showToastPull(WorkMomentMainActivity.this, EmojiManager.addSmileySpans(TextUtil.NO_MORE_NEWS));
                            }
                            isFirst = false;
                            mMomentList.setVisibility(View.VISIBLE);
                            mProgressbar.setVisibility(View.INVISIBLE);
                        } else {
                            if (!refreshMoments.isEmpty()) {
                                isNotEmpty = false;
                                addTail(refreshMoments);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showToastPull(WorkMomentMainActivity.this, EmojiManager.addSmileySpans(TextUtil.NO_MORE_LAST));
                            }

                            if (refreshMoments.size() < 10) {
                                isAll = true;
                            }
                        }
                        mMomentList.onRefreshComplete();
                        return;
                    }
                }
                ToastUtil.showToast(WorkMomentMainActivity.this, EmojiManager.addSmileySpans(TextUtil.GET_DATA_FAILED));
                mProgressbar.setVisibility(View.INVISIBLE);
                mMomentList.onRefreshComplete();
                if (mMoments.isEmpty() && isNotEmpty) {
                    mContent.removeAllViews();
                    IS_MOMENT_LIST = false;
                    mContent.addView(emptyView);
                }
            }

            @Override
            public void onFailed(Object obj) {
                isFirst = false;
                mMomentList.onRefreshComplete();
                mProgressbar.setVisibility(View.INVISIBLE);
                if (obj instanceof Boolean) {
                    if (isPull) {
                        ToastUtil.showToastPull(WorkMomentMainActivity.this, EmojiManager.addSmileySpans(TextUtil.NO_MORE_NEWS));
                    } else {
                        isAll = (Boolean) obj;
                        ToastUtil.showToast(WorkMomentMainActivity.this, EmojiManager.addSmileySpans(TextUtil.NO_MORE_LAST));
                    }
                } else {
                    ToastUtil.showToast(WorkMomentMainActivity.this, EmojiManager.addSmileySpans(TextUtil.GET_DATA_FAILED));
                }
            }
        }, url);

        String str = HttpEqClient.HTTP_APP_SERVER + "oauth/token?appkey=" + HttpEqClient.APP_KEY;
        MyLogger.getLogger("pullDataFromServer").d("url:" + str);
        momentTask.execute(UrlUtil.OAUTH_TOKEN);
    }

    private void addHead(List<MomentBean> refreshMoments) {

        if (mMoments != null && mMoments.size() >= 0) {
            for (int i = 0; i < mMoments.size();) {
                if (mMoments.get(i).getTop()) {
                    mMoments.remove(i);
                } else {
                    i++;
                }
            }
        }

        int size = refreshMoments.size() - 1;
        for (int i = size; i > -1; i--) {
            MomentBean moment = refreshMoments.get(i);
            if (!mMoments.contains(moment)) {
                mMoments.add(0, moment);
            }
        }
    }

    private void addTail(List<MomentBean> refreshMoments) {
        int size = refreshMoments.size();
        for (int i = 0; i < size; i++) {
            MomentBean moment = refreshMoments.get(i);
            if (!mMoments.contains(moment)) {
                mMoments.add(moment);
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mTvNotify = (ImageView) findViewById(R.id.iv_notify);
        mNotifyCount = (TextView) findViewById(R.id.tv_count);

        mContent = (FrameLayout) findViewById(R.id.fl_content);
        mTvCount = (TextView) findViewById(R.id.tv_count);

        mProgressbar = (ProgressBar) findViewById(R.id.progress);
        llCompany = findViewById(R.id.llCompany);

        mMoments = new ArrayList<MomentBean>();
        view = findViewById(R.id.view);
        view.setVisibility(View.GONE);

        emptyView = getLayoutInflater().inflate(R.layout.view_no_moment, null);
        mAdapter = new MomentAdatper();

        mMomentList = (PullToRefreshListView) findViewById(R.id.listMoments);
        mMomentList.setAdapter(mAdapter);
        mMomentList.setMode(PullToRefreshBase.Mode.BOTH);

        initMomentList();

        int count = this.getIntent().getIntExtra(NOTIFY_UNREAD, 0);

        setNotifyCount(count);
    }

    @Override
    protected void initList() {
        super.initList();
        mPressViews.add(findViewById(R.id.iv_right));
        mPressViews.add(findViewById(R.id.iv_notify));
    }

    private void initMomentList() {

        // 刷新监听
        mMomentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullDataFromServer(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isFirst) {
                    pullDataFromServer(false);
                } else {
                    pullDataFromServer(true);
                }
            }

            @Override
            public void onPullUp() {
            }
        });

        // 列表项点击事件
        mMomentList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0 && position <= mMoments.size()) {// 不是head
                    Intent intent;
                    try {
                        intent = new Intent(WorkMomentMainActivity.this, MomentDetailActivity.class);
                        intent.putExtra("moment", mMoments.get(position - 1));
                        intent.putExtra("position", position);
                        startActivityForResult(intent, MOMENT_DETAIL);
                    } catch (Exception e) {
                        MyLogger.getLogger(getClass().getName()).d(e.toString());
                        // 跳转异常
                    }
                }

            }
        });

        // 列表滑动时暂停加载图片
        mMomentList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    protected void loadingPics() {
        mAdapter.notifyDataSetInvalidated();
    }

    public void publishMoment(View view) {
        Intent intent = new Intent(WorkMomentMainActivity.this, MomentPublishActivity.class);
        startActivityForResult(intent, MOMENT_PUBLISH);
        MobclickAgent.onEvent(this, "icon_ecircle_publish");
    }

    public void onNotify(View view) {
        Intent intent = new Intent(WorkMomentMainActivity.this, MomentNotifyActivity.class);
        startActivityForResult(intent, MOMENT_NOTIFY);
    }

    public void onPublish(View view) {
        publishMoment(view);
    }

    public void onCompanySelect(View view) {
        if (mCompanySelectWindow == null) {
            mCompanySelectWindow = new CompanySelectWindow(this, llCompany.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            mCompanySelectWindow.setCompanySelectListener(new CompanySelectWindow.OnCompanySelectListener() {

                @Override
                public void OnCompanySellect(CompanyBean company) {
                    mCompany = company;
                    tvLeftText.setText(company.getName());
                    mCompanySelectWindow.dismiss();
                    isFirst = true;
                    isAll = false;
                    mMomentList.setVisibility(View.INVISIBLE);
                    mProgressbar.setVisibility(View.VISIBLE);
                    pullDataFromServer(true);
                }
            });
            mCompanySelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            });
        }
        mCompanySelectWindow.showAsDropDown(view);
    }

    protected void setArrow(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLeftText.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra(NOTIFY_REFRESH, notifyUnread == 0 ? true : false);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    protected void clickRight() {
        super.clickRight();
        Intent intent = new Intent(WorkMomentMainActivity.this, MomentPublishActivity.class);
        startActivityForResult(intent, MOMENT_PUBLISH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MOMENT_PUBLISH:
                    if (mMoments == null) {
                        mMoments = new ArrayList<MomentBean>();
                    }

                    mContent.removeView(emptyView);
                    if (!IS_MOMENT_LIST) {
                        mContent.addView(mMomentList);
                    }
                    mMomentList.setRefreshing();
                    mMomentList.getRefreshableView().setSelection(0);
                    break;
                case MOMENT_DETAIL:
                case MOMENT_NOTIFY:
                    if (data != null) {
                        MomentBean moment = (MomentBean) data.getSerializableExtra("moment");
                        if (moment != null) {
                            boolean isDelete = data.getBooleanExtra("delete_moment", false);
                            for (int i = 0; i < mMoments.size(); i++) {
                                MomentBean m = mMoments.get(i);
                                if (m.getMoment_id().equals(moment.getMoment_id())) {
                                    if (isDelete) {
                                        removeMoment = m;
                                        removeMoment();
                                    } else {
                                        m.setComment_num(moment.getComment_num());
                                        m.setLike_num(moment.getLike_num());

                                        m.setCommentsList(moment.getCommentsList());
                                        m.setLikesList(moment.getLikesList());
                                        new MomentResolver(this).updateMoment(moment);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case MOMENT_PERSONALE:
                    if (data != null) {
                        ArrayList<MomentBean> mDeList = (ArrayList<MomentBean>) data.getSerializableExtra("moment");
                        if (mDeList != null && mDeList.size() > 0) {
                            for (int i = 0; i < mDeList.size(); i++) {

                                MomentBean m = mDeList.get(i);

                                for (int j = 0; j < mMoments.size(); j++) {
                                    MomentBean n = mMoments.get(j);
                                    if (m != null && n != null) {
                                        if (m.getMoment_id().equals(n.getMoment_id())) {

                                            removeMoment = m;
                                            removeMoments();
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }

                        }
                    }
                default:
                    break;
            }

        }
        getNotifyNum();
    }

    protected void removeMoment() {
        mMoments.remove(removeMoment);
        mAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();

        new MomentResolver(this).deleteMoment(removeMoment);
    }

    private void removeMoments() {
        mMoments.remove(removeMoment);
        new MomentResolver(this).deleteMoment(removeMoment);
    }

    private class PraiserClickableSpan extends ClickableSpan {

        private UserInfo mUserInfo;
        private MomentBean mMoment;
        private int index;

        public PraiserClickableSpan(MomentBean mb, int index) {
            this.mMoment = mb;
            this.index = index;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

            if (NetUtil.getNetworkState(WorkMomentMainActivity.this)) {

                mUserInfo = mMoment.getLikesList().get(index).getUserinfo();

                Intent intent = new Intent(WorkMomentMainActivity.this, MomentPersonalPageActivity.class);
                intent.putExtra("ui_avatar", mUserInfo.getAvatar());
                intent.putExtra("ui_name", mUserInfo.getName());
                intent.putStringArrayListExtra("ui_orgname", (ArrayList<String>) mUserInfo.getOrgname());
                intent.putExtra("ui_phone", mUserInfo.getPhone());
                intent.putExtra("ui", mUserInfo);
                startActivityForResult(intent, MOMENT_PERSONALE);
            } else {
                Toast.makeText(WorkMomentMainActivity.this, TextUtil.GET_DATA_FAILED, Toast.LENGTH_SHORT).show();
            }
        }
    }

    class ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvCompany;
        TextView tvTop;
        ImageView ivTop;
        EmojiTextView tvContent;
        TextView tvWhole;
        MyGridView gridView;
        LinearLayout llPics;
        TextView tvPraise;
        TextView tvComment;
        TextView tvTime;
        TextView tvDelete;
        RelativeLayout rlPraiseComment;
        TextView tvPraisers;
        ImageView ivPraiser;
        View line1;
        NoScrollListView lvComment;
        ImageView ivPic;

        TextView tvNewContent;
    }

    class MomentAdatper extends BaseAdapter {

        @Override
        public int getCount() {

            return mMoments.size();
        }

        @Override
        public Object getItem(int position) {
            return mMoments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            int picNums = 0;
            MomentBean moment = mMoments.get(position);
            if (moment.getImageUrls() != null && !moment.getImageUrls().isEmpty()) {
                picNums = moment.getImageUrls().size();
            }
            return picNums == 0 ? TYPE_NOPIC : (picNums == 1 ? TYPE_ONEPIC : TYPE_PICS);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);

            final ViewHolder holder;

            if (type == TYPE_NOPIC) {
                convertView = getLayoutInflater().inflate(R.layout.item_moment, parent, false);
            } else if (type == TYPE_ONEPIC) {
                convertView = getLayoutInflater().inflate(R.layout.item_moment_onepic, parent, false);
            } else {
                convertView = getLayoutInflater().inflate(R.layout.item_moment_pic, parent, false);
            }

            if (convertView.getTag() == null) {
                holder = getViewolder(convertView);
                if (type == TYPE_ONEPIC) {
                    holder.ivPic = (ImageView) convertView.findViewById(R.id.one_pic);
                }
                if (type == TYPE_PICS) {
                    holder.llPics = (LinearLayout) convertView.findViewById(R.id.llPics);
                    holder.gridView = (MyGridView) convertView.findViewById(R.id.myPics);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            setData(holder, position);
            return convertView;
        }

        private ViewHolder getViewolder(View convertView) {
            ViewHolder holder = new ViewHolder();

            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvCompany = (TextView) convertView.findViewById(R.id.tv_company);
            holder.tvTop = (TextView) convertView.findViewById(R.id.tv_top);
            holder.ivTop = (ImageView) convertView.findViewById(R.id.iv_top);
            holder.tvContent = (EmojiTextView) convertView.findViewById(R.id.tv_content);
            holder.tvWhole = (TextView) convertView.findViewById(R.id.tv_whole);
            holder.tvPraise = (TextView) convertView.findViewById(R.id.tv_praise);
            holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.rlPraiseComment = (RelativeLayout) convertView.findViewById(R.id.rl_comment_praise);
            holder.tvPraisers = (TextView) convertView.findViewById(R.id.tv_praisers);
            holder.ivPraiser = (ImageView) convertView.findViewById(R.id.iv_praise);
            holder.line1 = convertView.findViewById(R.id.line1);
            holder.lvComment = (NoScrollListView) convertView.findViewById(R.id.lv_comment);

            holder.tvNewContent = (TextView) convertView.findViewById(R.id.tv_new_content);

            return holder;
        }

        private void setData(final ViewHolder holder, final int position) {
            final MomentBean moment = mMoments.get(position);

            if (moment.getTop()) {
                holder.tvTop.setVisibility(View.VISIBLE);
                holder.ivTop.setVisibility(View.VISIBLE);
            } else {
                holder.tvTop.setVisibility(View.INVISIBLE);
                holder.ivTop.setVisibility(View.INVISIBLE);
            }

            HeadImgCreate.getAvatarBitmap(holder.ivAvatar, moment.getUserinfo().getUid(), System.currentTimeMillis(), moment.getUserinfo().getName());

            holder.tvName.setText(moment.getUserinfo().getName());

            if (moment.getUserinfo().getOrgname() != null && !moment.getUserinfo().getOrgname().isEmpty()) {
                holder.tvCompany.setText(moment.getUserinfo().getOrgname().get(0));
            } else {
                holder.tvCompany.setText("");
            }
            DateUtil.setTime(holder.tvTime, moment.getCreate_time());

            // 获取全部
            setNewContent(holder, moment, moment.isShowAll(), position);

            holder.tvNewContent.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (position >= 0) {
                        Intent intent = new Intent(WorkMomentMainActivity.this, MomentDetailActivity.class);
                        intent.putExtra("moment", mMoments.get(position));
                        intent.putExtra("position", position);
                        startActivityForResult(intent, MOMENT_DETAIL);
                    }
                }
            });

            boolean isHasPic = false;

            // 判读是否有图片
            if (moment.getImageUrls() != null && !moment.getImageUrls().isEmpty()) {
                isHasPic = true;
            }

            if (isHasPic) {
                if (moment.getImageUrls().size() == 1) {
                    ImageLoader.getInstance().displayImage(moment.getImageUrls().get(0).getSmall_link(), holder.ivPic);
                    holder.ivPic.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(WorkMomentMainActivity.this, CheckBigPicActivity.class);
                            intent.putParcelableArrayListExtra("pic_path", (ArrayList<? extends Parcelable>) moment.getImageUrls());
                            intent.putExtra("current_position", position);
                            startActivity(intent);
                        }
                    });
                } else {
                    setPicture(holder.llPics, holder.gridView, moment.getImageUrls(), position);
                }
            }

            if (moment.getComment_num() > 0) {
                holder.tvComment.setText(moment.getComment_num() + "");
            } else {
                holder.tvComment.setText("");
            }

            if (moment.getLike_num() > 0) {
                holder.tvPraise.setText(moment.getLike_num() + "");
            } else {
                holder.tvPraise.setText("");
            }
            setLike(holder.tvPraise, moment);

            new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 打开好友详情页
                    ContactDetailActivity.showDetailActivity(WorkMomentMainActivity.this, moment.getUserinfo().getUid());
                }
            };
            setPraisers(holder, moment);
            setComment(holder, moment);

            // 设置评论点击事件

            holder.tvComment.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WorkMomentMainActivity.this, MomentDetailActivity.class);
                    intent.putExtra("moment", mMoments.get(position));
                    intent.putExtra("position", position);
                    intent.putExtra("src", "comment");
                    startActivityForResult(intent, MOMENT_DETAIL);

                }
            });
            // 设置点赞点击事件
            holder.tvPraise.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.setEnabled(false);
                    likeMoment(moment, position, v);
                }
            });

            // 显示全部文字显示点击事件
            holder.tvWhole.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (holder.tvWhole != null && holder.tvWhole.getText() != null && holder.tvWhole.getText().equals(getResources().getString(R.string.whole_word))) {
                        mMoments.get(position).setShowAll(true);
                        setNewContent(holder, moment, true, position);
                    } else if (holder.tvWhole != null && holder.tvWhole.getText() != null && holder.tvWhole.getText().equals(getResources().getString(R.string.pack_up))) {
                        mMoments.get(position).setShowAll(false);
                        setNewContent(holder, moment, false, position);
                    }
                    mMomentList.setSelection(position + 1);
                }
            });

            // 打开个人动态页
            OnClickListener listener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!NetUtil.getNetworkState(WorkMomentMainActivity.this)) {
                        Toast.makeText(WorkMomentMainActivity.this, TextUtil.GET_DATA_FAILED, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(WorkMomentMainActivity.this, MomentPersonalPageActivity.class);
                        UserInfo ui = moment.getUserinfo();
                        intent.putExtra("ui_avatar", ui.getAvatar());
                        intent.putExtra("ui_name", ui.getName());
                        intent.putStringArrayListExtra("ui_orgname", (ArrayList<String>) ui.getOrgname());
                        intent.putExtra("ui_phone", ui.getPhone());
                        intent.putExtra("ui", ui);
                        startActivityForResult(intent, MOMENT_PERSONALE);
                    }
                }
            };

            holder.tvName.setOnClickListener(listener);
            holder.tvCompany.setOnClickListener(null);
            holder.ivAvatar.setOnClickListener(listener);
            holder.tvTime.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WorkMomentMainActivity.this, MomentDetailActivity.class);
                    intent.putExtra("moment", mMoments.get(position));
                    intent.putExtra("position", position);
                    startActivityForResult(intent, MOMENT_DETAIL);
                }
            });

            // 根据信息是否是自己，显示删除按钮
            if (AccountManager.getInstance().getAccount() == null) {
                holder.tvDelete.setVisibility(View.GONE);
                MyLogger.getLogger(getClass().getName()).e(" account is null!!");
            } else {
                if (moment.getUserinfo() == null) {
                    MyLogger.getLogger(getClass().getName()).e(" userinfo is null!!");
                }

                if (moment.getUserinfo().getPhone().equals(AccountManager.getInstance().getAccount().getPhone())) {
                    holder.tvDelete.setVisibility(View.VISIBLE);
                } else {
                    holder.tvDelete.setVisibility(View.GONE);
                }
            }
            holder.tvDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeMoment = moment;
                    showConfirmDialog();
                }
            });

            setSkin(holder);
        }

        protected void showConfirmDialog() {
            if (mConfirmDialog == null) {
                mConfirmDialog = DialogFactory.getConfirmDialog(WorkMomentMainActivity.this, 0, R.string.deleteMomentTip, android.R.string.cancel, android.R.string.ok, null, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteMoment();
                    }
                });
            }

            mConfirmDialog.show();
        }

        /**
         * 设置评论显示效果
         * 
         * @param holder 控件管理类
         * @param moment 内容数据
         */
        private void setComment(ViewHolder holder, final MomentBean moment) {
            List<CommentBean> comments = moment.getCommentsList();
            if (comments == null || comments.size() == 0) {
                holder.lvComment.setVisibility(View.GONE);
            } else {
                holder.lvComment.setVisibility(View.VISIBLE);
                int fontsize = Utility.dip2px(WorkMomentMainActivity.this, FONT_SIZE);
                MomentCommentAdapter adapter = new MomentCommentAdapter(WorkMomentMainActivity.this, moment, comments, MAX_COMMENTS_NUM, fontsize);
                holder.lvComment.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                holder.lvComment.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(WorkMomentMainActivity.this, MomentDetailActivity.class);
                        intent.putExtra("moment", moment);
                        int pos = -1;
                        for (int i = 0; i < mMoments.size(); i++) {
                            if (mMoments.get(i).getMoment_id().equals(moment.getMoment_id())) {
                                pos = i;
                                break;
                            }
                        }
                        if (pos == -1) {
                            Toast.makeText(WorkMomentMainActivity.this, "动态ID错误！", Toast.LENGTH_SHORT).show();
                        } else {
                            intent.putExtra("position", pos);
                            intent.putExtra("src", "comment");
                            startActivityForResult(intent, MOMENT_DETAIL);
                        }
                    }
                });
            }
        }

        /**
         * 设置点赞人效果
         * 
         * @param holder 控件管理类
         * @param moment 内容数据
         */
        private void setPraisers(ViewHolder holder, final MomentBean moment) {
            List<LikerBean> likers = moment.getLikesList();
            if (likers == null || likers.size() == 0) {
                holder.tvPraisers.setVisibility(View.GONE);
                holder.ivPraiser.setVisibility(View.GONE);
                holder.line1.setVisibility(View.GONE);
            } else {
                holder.tvPraisers.setVisibility(View.VISIBLE);
                holder.ivPraiser.setVisibility(View.VISIBLE);
                holder.line1.setVisibility(View.VISIBLE);
                int fontsize = Utility.dip2px(WorkMomentMainActivity.this, FONT_SIZE);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.clearSpans();
                int len;
                if (likers.size() > MAX_PRAISERS_NUM) {
                    len = MAX_PRAISERS_NUM;
                } else {
                    len = likers.size();
                }

                ssb.append("      ");
                ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new AbsoluteSizeSpan(fontsize), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                for (int i = 0; i < len; i++) {
                    UserInfo praiser = likers.get(i).getUserinfo();
                    ssb.append(praiser.getName());

                    ssb.setSpan(new PraiserClickableSpan(moment, i), ssb.length() - praiser.getName().length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new AbsoluteSizeSpan(fontsize), ssb.length() - praiser.getName().length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(getResources().getColor(NewBaseActivity.textColor)), ssb.length()
                            - praiser.getName().length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (i != len - 1) {
                        ssb.append("，");
                        ssb.setSpan(new AbsoluteSizeSpan(fontsize), ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new ForegroundColorSpan(Color.BLACK), ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                if (moment.getLike_num() > MAX_PRAISERS_NUM) {
                    ssb.append(" ...");
                    ssb.setSpan(new ForegroundColorSpan(Color.BLACK), ssb.length() - 4, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new AbsoluteSizeSpan(fontsize), ssb.length() - 4, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.tvPraisers.setText(ssb);

                holder.tvPraisers.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        protected void deleteMoment() {
            if (mLoadingDialog == null) {
                mLoadingDialog = DialogFactory.getLoadingDialog(WorkMomentMainActivity.this, getResources().getString(R.string.is_deleting_moment), false, null);
            }
            mLoadingDialog.show();

            String url = UrlUtil.delete_moment();
            MomentTask task = new MomentTask(MomentRequestType.delete_moment, WorkMomentMainActivity.this, new MomentParser() {

                @Override
                public void onFinish(Object obj) {
                    if (obj != null && obj instanceof BaseResult) {
                        BaseResult result = (BaseResult) obj;
                        if (result.getResult() == 1) {
                            removeMoment();
                        } else if (result.getResult() == ErrorCode.CODE_MOMENT_DELETE) {
                            ToastUtil.showToast(WorkMomentMainActivity.this, getString(R.string.moment_deleted));
                            removeMoment();
                        }

                    }

                    mLoadingDialog.dismiss();
                }

                @Override
                public void onFailed(Object obj) {
                    ToastUtil.showToast(WorkMomentMainActivity.this, EmojiManager.addSmileySpans(TextUtil.GET_DATA_FAILED));
                    mLoadingDialog.dismiss();
                }
            }, url, removeMoment);
            task.execute(UrlUtil.OAUTH_TOKEN);
        }

        /**
         * 设置点赞显示效果
         * 
         * @param tvPraise 显示与隐藏
         * @param moment 数据信息
         */
        private void setLike(TextView tvPraise, final MomentBean moment) {

            Drawable drawable = getResources().getDrawable(R.drawable.icon_like_nm);
            if (moment.getLiked() != null) {
                if (moment.getLiked().equals("1")) {// 1已赞，0 未赞
                    tvPraise.setTextColor(getResources().getColor(NewBaseActivity.textColor));
                    drawable = BitmapUtil.tintDrawable(getResources().getDrawable(R.drawable.icon_like_pre), ColorStateList.valueOf(getResources().getColor(NewBaseActivity.resId)));

                } else {
                    tvPraise.setTextColor(getResources().getColor(R.color.cor6));
                }
            } else {
                tvPraise.setTextColor(getResources().getColor(R.color.cor6));
            }

            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            tvPraise.setCompoundDrawables(drawable, null, null, null);
        }

        /**
         * 点赞或取消赞
         * 
         * @param moment 数据管理类
         */
        private void likeMoment(final MomentBean moment, final int position, final View v) {
            MobclickAgent.onEvent(WorkMomentMainActivity.this, "icon_ecircle_click");

            MomentTask task = new MomentTask(MomentRequestType.like_it, WorkMomentMainActivity.this, new MomentParser() {

                @Override
                public void onFinish(Object obj) {
                    if (obj != null && obj instanceof BaseResult) {
                        BaseResult result = (BaseResult) obj;
                        if (result.getResult() == 1) {
                            int likeNum = moment.getLike_num();
                            if ("1".equals(moment.getLiked())) {
                                moment.setLiked("0");

                                if (likeNum > 0) {
                                    moment.setLike_num(likeNum - 1);
                                }
                                String phone = AccountManager.getInstance().getAccount().getPhone();
                                for (int i = 0; i < moment.getLikesList().size(); i++) {
                                    LikerBean liker = moment.getLikesList().get(i);
                                    UserInfo currentUser = liker.getUserinfo();
                                    if (currentUser.getPhone().equals(phone)) {
                                        moment.getLikesList().remove(i);
                                        break;
                                    }
                                }
                            } else {
                                moment.setLiked("1");
                                moment.setLike_num(likeNum + 1);
                                UserInfo myself = new UserInfo();
                                Account account = AccountManager.getInstance().getAccount();
                                String id = UrlUtil.UID + "_" + UrlUtil.GID;
                                myself.setId(id);
                                myself.setName(account.getName());
                                myself.setGid(UrlUtil.GID);
                                myself.setLeaderPhoneVisibility(1);
                                myself.setPhone(account.getPhone());

                                List<String> orgname = new ArrayList<String>();
                                List<Corporation> corporations = account.getCorporationList();
                                for (Corporation corporation : corporations) {
                                    orgname.add(corporation.getCorp_name() + "(" + corporation.getConfigInfo());
                                }
                                myself.setOrgname(orgname);
                                LikerBean newLiker = new LikerBean();
                                newLiker.setCreate_time("");
                                newLiker.setLike_id("");
                                newLiker.setUserinfo(myself);
                                if (moment.getLikesList() == null) {
                                    moment.setLikesList(new ArrayList<LikerBean>());
                                }
                                moment.getLikesList().add(0, newLiker);
                            }

                            new MomentResolver(WorkMomentMainActivity.this).updateMoment(moment);

                            updateMoment(moment, position);

                            v.setEnabled(true);
                            return;

                        } else if (result.getResult() == ErrorCode.CODE_MOMENT_DELETE) {
                            ToastUtil.showToast(WorkMomentMainActivity.this, getString(R.string.moment_deleted));
                            removeMoment = moment;
                            removeMoment();

                            v.setEnabled(true);
                            return;
                        }
                    }
                    ToastUtil.showToast(WorkMomentMainActivity.this, EmojiManager.addSmileySpans(TextUtil.GET_DATA_FAILED));
                    v.setEnabled(true);

                }

                @Override
                public void onFailed(Object obj) {

                    v.setEnabled(true);

                    ToastUtil.showToast(WorkMomentMainActivity.this, EmojiManager.addSmileySpans(TextUtil.GET_DATA_FAILED));
                }
            }, UrlUtil.getLike(), moment);

            task.execute(UrlUtil.OAUTH_TOKEN);
        }

        protected void updateMoment(MomentBean moment, int position) {

            if (mMomentList != null) {
                int start = mMomentList.getRefreshableView().getFirstVisiblePosition();
                int end = mMomentList.getRefreshableView().getLastVisiblePosition();

                // 跳过列表头部
                int first = start;
                if (start == 0) {
                    first = 1;
                }

                for (int i = first; i <= end; i++) {
                    MomentBean currentMoment = (MomentBean) mMomentList.getRefreshableView().getItemAtPosition(i);

                    if (currentMoment != null && currentMoment.getMoment_id().equals(moment.getMoment_id())) {
                        View view = mMomentList.getRefreshableView().getChildAt(i - start);

                        refreshMomentView(moment, view);
                        break;
                    }
                }
            }
        }

        private void refreshMomentView(MomentBean moment, View view) {
            ViewHolder holder = getViewolder(view);

            if (moment.getLike_num() > 0) {
                holder.tvPraise.setText(moment.getLike_num() + "");
            } else {
                holder.tvPraise.setText("");
            }
            setLike(holder.tvPraise, moment);
            setPraisers(holder, moment);
            setSkin(holder);
        }

        public void head_zoomOut(View v, UserInfo userInfo) {
            Intent intent = new Intent();
            String originLink = userInfo.getAvatar();
            if (originLink != null && !originLink.equals("")) {
                originLink = originLink.replace("middle/", "original/real/").replace("_middle", "");
            }
            intent.putExtra("photoUrl", originLink);
            intent.putExtra("name", userInfo.getName());
            intent.setClass(WorkMomentMainActivity.this, InfoHead.class);
            startActivity(intent);
        }

        private void setNewContent(ViewHolder holder, final MomentBean moment, boolean flag, final int position) {

            if (moment.getContent() == null || moment.getContent().equals("")) {
                holder.tvNewContent.setVisibility(View.GONE);
                holder.tvWhole.setVisibility(View.GONE);
                return;
            }
            holder.tvNewContent.setVisibility(View.VISIBLE);
            CharSequence chars = EmojiManager.addSmileySpans(moment.getContent());
            holder.tvNewContent.setText(chars);
            holder.tvNewContent.setMovementMethod(LinkMovementClickMethod.getInstance());
            if (moment.getLineCount() > 0) {
                doTextShow(moment.getLineCount(), holder, flag);
            } else {
                // 布局完成后才能取得行数
                holder.tvNewContent.post(new Runnable() {
                    @Override
                    public void run() {
                        int lineCount = holder.tvNewContent.getLineCount();
                        doTextShow(lineCount, holder, flag);
                        moment.setLineCount(lineCount);

                    }
                });
            }
        }

        // 处理内容的显示
        private void doTextShow(int lineCount, ViewHolder holder, boolean flag) {
            if (lineCount > MAX_LINE) {
                holder.tvWhole.setVisibility(View.VISIBLE);
                if (!flag) {
                    holder.tvNewContent.setMaxLines(MAX_LINE);
                    holder.tvWhole.setText(getResources().getString(R.string.whole_word));
                } else {
                    holder.tvWhole.setText(getResources().getString(R.string.pack_up));
                    holder.tvNewContent.setMaxLines(lineCount);
                }
            } else {
                holder.tvWhole.setVisibility(View.GONE);
            }
        }

        private void setContent(ViewHolder holder, MomentBean moment, boolean flag, int position) {

            List<ImageBean> images = moment.getImageUrls();

            holder.tvContent.setMaxLines(MAX_LINE);
            if (images != null && !images.isEmpty() && images.size() > 3) {
            }
            CharSequence chars = EmojiManager.addSmileySpans(moment.getContent());

            holder.tvContent.setVisibility(View.INVISIBLE);
            holder.tvContent.setMText(chars);
            holder.tvContent.setMovementMethod(LinkMovementClickMethod.getInstance());

            holder.tvContent.measure(0, 0);
            if(mContentWidth <= 0) getContentWidth(holder.tvContent);
            holder.tvContent.measureContentHeight(mContentWidth,false);

            int lineCount = holder.tvContent.getMLineCount(chars.toString());
            if (lineCount > MAX_LINE) {
                holder.tvWhole.setVisibility(View.VISIBLE);
            } else {
                holder.tvWhole.setVisibility(View.GONE);
            }

            if (!flag) {
                holder.tvContent.setMaxLines(MAX_LINE);
                holder.tvWhole.setText(getResources().getString(R.string.whole_word));
                mMomentList.setSelection(position + 1);
            } else {
                holder.tvWhole.setText(getResources().getString(R.string.pack_up));
                holder.tvContent.setMaxLines(lineCount);
                mMomentList.setSelection(position + 1);
            }

            if(moment.getContent() == null || moment.getContent().equals("")) {
                holder.tvContent.setVisibility(View.GONE);
            } else {
                holder.tvContent.setVisibility(View.VISIBLE);
            }
        }

        private void setPicture(LinearLayout llPics, MyGridView gridView, final List<ImageBean> list, final int position) {
            if(list == null || list.isEmpty())return;
            int right;
            if (list.size() == 4) {
                gridView.setNumColumns(2);
                right = (RCSApp.screen_width - (Utility.dip2px(WorkMomentMainActivity.this, 90) + 15) * 2);
                llPics.setPadding(0, 0, right, 0);
            } else {
                right = (RCSApp.screen_width - (Utility.dip2px(WorkMomentMainActivity.this, 90) + 15) * 3);
                llPics.setPadding(0, 0, right, 0);
                gridView.setNumColumns(3);
            }

            gridView.setSelector(android.R.color.transparent);

            gridView.setAdapter(new MomentShowAdapter(WorkMomentMainActivity.this, list, 9));

            gridView.setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener() {

                @Override
                public boolean onTouchBlankPosition() {
                    if (position >= 0) {
                        Intent intent = new Intent(WorkMomentMainActivity.this, MomentDetailActivity.class);
                        intent.putExtra("moment", mMoments.get(position));
                        intent.putExtra("position", position);
                        startActivityForResult(intent, MOMENT_DETAIL);
                    }
                    return true;
                }
            });

            gridView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(WorkMomentMainActivity.this, CheckBigPicActivity.class);
                    intent.putParcelableArrayListExtra("pic_path", (ArrayList<? extends Parcelable>) list);
                    intent.putExtra("current_position", position);
                    startActivity(intent);

                }
            });

            llPics.setTag(list);
        }

        public void setSkin(ViewHolder holder) {
            holder.tvWhole.setTextColor(getResources().getColor(NewBaseActivity.textColor));
            holder.tvName.setTextColor(getResources().getColor(NewBaseActivity.textColor));
            Drawable drawable = BitmapUtil.tintDrawable(getResources().getDrawable(R.drawable.icon_like_default), ColorStateList.valueOf(getResources().getColor(NewBaseActivity.resId)));
            holder.ivPraiser.setImageDrawable(drawable);
        }
    }

    public void getContentWidth(EmojiTextView tvContent) {
        int margin = getResources().getDimensionPixelSize(R.dimen.public_padding_12);
        int imageWidth = getResources().getDimensionPixelSize(R.dimen.public_padding_40);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
        mContentWidth = RCSApp.screen_width - 2 * margin - imageWidth - params.leftMargin - params.rightMargin;
    }

    BroadcastReceiver mBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.evrerel.chinamobile.notify.action_chinamobile".equals(action)) {
                getNotifyNum();
            }
        }
    };

    int index = 1;

    /**
     * 获得当前滚动状态
     */
    public boolean getScrollState() {
        return isScroll;
    }
}
