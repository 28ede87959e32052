/*
 * Shows one work moment in detail: the author, text, time and pictures at the top, a two-page
 * pager with a comment list fragment and a like list fragment, and a bottom bar for writing a
 * comment or a reply. initView reads the Intent extras through initPager, then sizes the layout
 * and sets up sharing. The fragments call back into the public methods here to update counters,
 * reply state, refresh indicators and scrolling. Sending a comment and deleting the moment each
 * run a MomentTask with a MomentParser callback. Leaving the page returns the moment under MOMENT,
 * with DELETE_MOMENT set to true after a deletion.
 */
package com.evrerel.qidian.workmoments.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.NetUtil;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.common.view.MyGridView;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.share.ShareHandler;
import com.evrerel.qidian.message.manager.EmojiManager;
import com.evrerel.qidian.message.utils.LinkMovementClickMethod;
import com.evrerel.qidian.workmoments.MomentShowAdapter;
import com.evrerel.qidian.workmoments.db.MomentResolver;
import com.evrerel.qidian.workmoments.entity.BaseResult;
import com.evrerel.qidian.workmoments.entity.CommentBean;
import com.evrerel.qidian.workmoments.entity.ImageBean;
import com.evrerel.qidian.workmoments.entity.MomentBean;
import com.evrerel.qidian.workmoments.entity.UserInfo;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;
import com.evrerel.qidian.workmoments.fragment.CommentFragment;
import com.evrerel.qidian.workmoments.fragment.LikeFragment;
import com.evrerel.qidian.workmoments.parser.MomentParser;
import com.evrerel.qidian.workmoments.task.MomentRequestType;
import com.evrerel.qidian.workmoments.task.MomentTask;
import com.evrerel.qidian.workmoments.util.ErrorCode;
import com.evrerel.qidian.workmoments.util.TextUtil;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.workmoments.util.UrlUtil;
import com.evrerel.qidian.workmoments.view.MeasureHackViewpager;
import com.evrerel.qidian.common.view.xlistview.MeasuredListView;
import com.evrerel.qidian.workmoments.view.ResizeLayout;
import com.evrerel.qidian.workmoments.view.ShareMomentWindow;
import com.evrerel.qidian.workmoments.view.pulltofresh.PullToRefreshBase;
import com.evrerel.qidian.workmoments.view.pulltofresh.PullToRefreshScrollView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈详情页 评论页和点赞页
 */

public class MomentDetailActivity extends BaseActivity {

    public static final String TAG = "detailactivity";
    //朋友圈标识
    public static final String MOMENT = "moment";
    //评论对象标识
    public static final String USER_INFO = "user_info";
    //动态失效标识
    public static final String DELETE_MOMENT = "delete_moment";
    /**
     * 输入法类型
     */
    public static final String IME_TYPE = "ime_type";
    /**
     * 动画持续时间
     */
    public static final int DURATION = 250;
    /**
     * 移动光标标识 评论
     */
    boolean isCursorLeft = true;

    /**
     * 页面类型 普通
     */
    public static final int TYPE_NORMAL = 1;
    /**
     * 页面类型 第一个评论的
     */
    public static final int TYPE_COMMENT_FIRST = 1 << 1;
    /**
     * 评论
     */
    public static final int TYPE_COMMENT = 1 << 2;
    /**
     * 点赞
     */
    public static final int TYPE_LIKE = 1 << 3;
    /**
     * 评论页
     */
    public static final int PAGE_COMMENT = 1;
    /**
     * 点赞页
     */
    public static final int PAGE_LIKE = 2;

    /**
     * 评论刷新标识
     */
    boolean isCommentRefresh = false;
    /**
     * 点赞刷新标识
     */
    boolean isLikeRefresh = false;
    /**
     * 评论最大长度
     */
    public static final int MAX_NUM = 2000;
    /**
     * 是否已自动滚动
     */
    boolean isForceScrolled = false;
    /**
     * 回复标识
     */
    boolean isReply = false;
    /**
     * The moment read from the MOMENT extra in initPager. When the extra is absent it stays null,
     * and neither the pager nor its fragments are created.
     */
    MomentBean mMoment;
    /**
     * Page 0 holds the comment fragment and page 1 the like fragment, in the order of mFragments.
     */
    MeasureHackViewpager mPager;
    /**
     * Whose comment a new entry answers. It starts as the USER_INFO extra or the moment's author,
     * and goes back to the author after a top-level send or a tap on the comment bar. When isReply
     * is set, its name fills the hint and its id becomes father_owner_id.
     */
    UserInfo userInfo;
    /**
     * Counts kept by refreshNum and refreshCommentNum; setResultData writes them back into mMoment
     * for the caller.
     */
    int mCommentNum;
    int mLikeNum;
    //输入内容
    CharSequence mChars = "";
    /**
     * Besides the text, its tag holds the comment id being replied to, which sendComment reads as
     * father_id when isReply is true.
     */
    EditText mEtComment;
    LinearLayout mLlLike;
    LinearLayout mLlComment;
    TextView tvLike;
    TextView tvLikeNum;
    TextView tvComment;
    TextView tvCommentNum;
    ImageView mIvAvatar;
    TextView tvName;
    TextView tvCompany;
    TextView tvTop;
    TextView tvContent;
    TextView tvTime;
    ImageView mIvEmoji;
    /**
     * Tab underline, sized in initCursorSize and slid by half a screen width with the two
     * translate animations.
     */
    View mCursor;
    /**
     * Emoji panel container; while it is visible, the keyboard listener leaves isSoftShow false.
     */
    View emojiView;
    /**
     * Reports keyboard shown or hidden through its state listener, and its first measured height
     * drives initHeight.
     */
    ResizeLayout llInput;
    ImageView ivTop;
    TextView tvWhole;
    /**
     * The index order matters: pull-to-refresh, onPageSelected and onClick all treat 0 as comments
     * and 1 as likes.
     */
    List<BaseFragment> mFragments;
    /**
     * Created on first use and reused afterwards; fillAfter keeps the cursor where the animation
     * ends.
     */
    Animation toLeftAnimation;
    Animation toRightAimation;
    TextView tvInputComment;
    CommentFragment mCommentFragment;
    LikeFragment mLikeFragment;
    PullToRefreshScrollView mScrollView;
    /**
     * True only when the keyboard reports itself shown while the emoji panel is hidden.
     */
    boolean isSoftShow;

    /**
     * Set when the Intent extra "src" equals "comment"; it chooses between auto-focusing the input
     * and hiding the moment header.
     */
    boolean isComment = false;

    /**
     * Time of the last over-length send attempt, used to hold back the too-long toast for 3000 ms.
     */
    long time;
    /**
     * Sending dialog, built once. Its cancel listener re-enables the view passed to the
     * sendComment call that built it.
     */
    Dialog mDialog;
    /**
     * Created in initShare only when a moment is present; share relies on it being non-null.
     */
    ShareHandler shareHandler;
    private RelativeLayout mParent;
    /**
     * Copy menu for the moment text, kept so onDestroy can dismiss it if it is still showing.
     */
    private Dialog mListDialog;
    /** 删除和转发  */
    ShareMomentWindow mShareWindow;
    /**
     * Delete confirmation, built once; its OK button runs deleteMoment.
     */
    Dialog mConfirmDialog;
    /**
     * Progress dialog shown while a delete request runs; both delete callbacks dismiss it.
     */
    Dialog mLoadingDialog;

    /**
     * Share page address on the release app server; it ends in "?" so query parameters can be
     * appended.
     */
    public static final String SHARE_OFFLINE = HttpEqClient.HTTP_APP_SERVER_RELEASE+"ecircle/share.html?";
    public static final String MOMENT_ID = "moment_id";
    public static final String POSITION = "position";

    /**
     * Passed to ShareMomentWindow when it is first built. It turns false only when the author's
     * phone is non-empty and differs from the logged-in account's phone.
     */
    boolean isMyself = true;


    /**
     * Only sets the layout; widget lookup and wiring happen in initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_detail);
    }

    /**
     * Hides the keyboard and closes the copy dialog so it is not left on a destroyed window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftInput();
        if (mListDialog!=null && mListDialog.isShowing()){
            mListDialog.dismiss();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void initView() {
        super.initView();
        // Reset before the author check below, so only that check can turn it false.
        isMyself = true;
        rlMore.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.GONE);
        tvLeftText.setText(R.string.moment_detail);
        tvRight.setEnabled(false);
        tvTitle.setText("");


        // rlMore, tvRight, tvLeftText and tvTitle above come from BaseActivity; the fields below
        // are bound from this page's layout.
        mParent = (RelativeLayout) findViewById(R.id.moment_detail);
        mLlComment = (LinearLayout) findViewById(R.id.ll_comment);
        mLlLike = (LinearLayout) findViewById(R.id.ll_like);
        mCursor = findViewById(R.id.view_cursor);
        llInput = (ResizeLayout) findViewById(R.id.ll_input);
        mIvEmoji = (ImageView) findViewById(R.id.iv_emoji);
        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mEtComment = (EditText) findViewById(R.id.et_comment);
        emojiView = findViewById(R.id.ll_face_container);
        tvLike = (TextView) findViewById(R.id.tv_like);
        tvLikeNum = (TextView) findViewById(R.id.tv_like_num);
        tvComment = (TextView) findViewById(R.id.tv_left);
        tvCommentNum = (TextView) findViewById(R.id.tv_comment_num);
        tvInputComment = (TextView) findViewById(R.id.tv_comment);
        tvWhole = (TextView) findViewById(R.id.tv_whole);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvCompany = (TextView) findViewById(R.id.tv_company);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTop = (TextView) findViewById(R.id.tv_top);
        ivTop = (ImageView) findViewById(R.id.iv_top);
        mPager = (MeasureHackViewpager) findViewById(R.id.pager_detail);
        mScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll);

        //隐藏页面没用的控件
        findViewById(R.id.tv_praise).setVisibility(View.GONE);
        tvWhole.setVisibility(View.GONE);
        tvTop.setVisibility(View.GONE);
        ivTop.setVisibility(View.GONE);
        // A "src" extra of "comment" means the page was opened to write a comment.
        Intent intent = getIntent();
        if(intent!=null){
            String src = intent.getStringExtra("src");
            if(src!=null&&"comment".equals(src))
                isComment = true;
        }
        // Order matters. initPager loads mMoment and creates mCommentFragment, which initHeight's
        // pre-draw listener, the author check and initShare all need.
        initCursorSize();
        initPager();

        initHeight();
        // A missing or empty author phone leaves isMyself true.
        if(mMoment!=null && mMoment.getUserinfo()!=null
                && !TextUtils.isEmpty(mMoment.getUserinfo().getPhone())
                &&!mMoment.getUserinfo().getPhone().equals(AccountManager.getInstance().getAccount().getPhone())){
            isMyself = false;
        }

        // With comments wanted but none yet, focus the input after 300 ms and show the keyboard,
        // so the request runs after the first layout.
        if(isComment&&mMoment!=null&&mMoment.getComment_num()==0) {
            mEtComment.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEtComment.requestFocus();
                    showSoftInput();
                }
            },300);
        }else if(isComment&&mMoment!=null&&mMoment.getComment_num()>0){
            findViewById(R.id.item_moment).setVisibility(View.GONE);
            hideSoftInput();
        }

        // All these clicks go to onClick below and are dispatched by view id.
        mLlLike.setOnClickListener(this);
        mLlComment.setOnClickListener(this);
        mIvEmoji.setOnClickListener(this);
        mEtComment.setOnClickListener(this);
        tvInputComment.setOnClickListener(this);
        mIvAvatar.setOnClickListener(this);
        tvName.setOnClickListener(this);

        // Refresh goes to the fragment of the current page. Pulling down reloads from the start
        // (true), and pulling up asks for the next page.
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if(mPager.getCurrentItem()==0){
                    mCommentFragment.getComment(true);
                }else{
                    mLikeFragment.getLikers(true);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if(mPager.getCurrentItem()==0){
                    mCommentFragment.loadMore();
                }else{
                    mLikeFragment.loadMore();
                }
            }

            @Override
            public void onPullUp() {
                findViewById(R.id.item_moment).setVisibility(View.VISIBLE);
            }
        });

        // Registered with empty callbacks; typing changes no state here.
        mEtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runs after initPager so shareHandler is created only when a moment was passed in.
        initShare();
    }

    /**
     * The share window is built once, so isMyself is fixed at the first tap. Dismissing it
     * restores full window opacity, and the keyboard is hidden before the window opens at the
     * bottom of mParent.
     */
    @Override
    protected void clickMore() {
        if (mShareWindow == null){
            mShareWindow = new ShareMomentWindow(this,isMyself);
            mShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
            mShareWindow.setSelectMoedListener(new ShareMomentWindow.OnSelectModeListener() {
                @Override
                public void onShareWX_Friend() {
                    share(SHARE_MEDIA.WEIXIN);
                }

                @Override
                public void onShareCircle() {
                    share(SHARE_MEDIA.WEIXIN_CIRCLE);
                }

                @Override
                public void onDelete() {
                    showConfirmDialog();
                }
            });
        }
        hideSoftInput();
        mShareWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);

    }
    /**
     * The share link is HttpEqClient.SHARE_URL as is; with no moment a toast is shown and
     * shareHandler stays null.
     */
    private void initShare(){
        if (mMoment!=null){
            shareHandler = new ShareHandler(this);
            StringBuffer sUrl = new StringBuffer();
            sUrl.append(HttpEqClient.SHARE_URL);
            shareHandler.initShare(sUrl.toString());
        }else {
            Toast.makeText(MomentDetailActivity.this,"动态为空",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs shareHandler from initShare, which exists only when a moment was present.
     */
    private void share(SHARE_MEDIA platform){
        shareHandler.share(platform);
    }

    /**
     * Changes the alpha of the whole activity window, from 0.0 (transparent) to 1.0 (opaque).
     */
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 恢复输入内容并设置光标位置
     */
    protected void setChars(boolean isOver) {
        // The selection end must be read before setText, which replaces the text and resets the
        // cursor. If it is past the new text, it is clamped to the new length. Example: the old
        // end was 12 and mChars has 8 chars, so the cursor lands at 8. When isOver is set, the
        // cursor goes to the end.
        Editable editable = mEtComment.getText();
        int selEndIndex = Selection.getSelectionEnd(editable);

        mEtComment.setText(mChars);
        int newLen = mEtComment.length();
        if(selEndIndex>newLen){
            selEndIndex = newLen;
        }
        if(isOver){
            mEtComment.setSelection(mEtComment.length());
        }else {
            mEtComment.setSelection(selEndIndex);
        }
    }


    /**
     * 输入布局初始化
     */
    private void initHeight() {

        // Returning false skips the draw until the input bar has a height. After that the listener
        // runs once and removes itself. It sets the scroll view's top margin to the header height.
        // The pager's minimum height becomes screen height − bottomMargin − topMargin − pager top
        // − status bar. Example: 1920 − 150 − 144 − 600 − 72 = 954. The input bar's height is then
        // passed to the comment fragment.
        ViewTreeObserver vto = llInput.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // 获取底部输入框高度
                if (llInput.getHeight() > 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView
                            .getLayoutParams();
                    params.topMargin = findViewById(R.id.ll_head).getHeight();
                    mScrollView.setLayoutParams(params);
                    int statusHeight = getStatusBarHeight();

                    mPager.setMinimumHeight(RCSApp.screen_height - params.bottomMargin - params.topMargin - mPager.getTop() -statusHeight);

                    llInput.getViewTreeObserver().removeOnPreDrawListener(this);

                    mCommentFragment.initHeight(llInput.getHeight());
                    return true;
                }
                return false;
            }
        });
        // isSoftShow counts the keyboard as shown only while the emoji panel is hidden; other
        // state codes change nothing.
        llInput.setOnKeyboardStateChangedListener(new ResizeLayout.IOnKeyboardStateChangedListener() {

            @Override
            public void onKeyboardStateChanged(int state) {
                // -2 键盘隐藏，-3 键盘弹出
                if (state == -2) {
                    isSoftShow = false;
                } else if (state == -3) {
                    if (emojiView.getVisibility() == View.VISIBLE) {
                        isSoftShow = false;
                    } else {
                        isSoftShow = true;
                    }
                }
            }
        });
    }

    /**
     * 获取状态栏的高度
     */
   public  int getStatusBarHeight() {
        // Looks up the platform "status_bar_height" dimension and returns 0 if the resource is
        // missing.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 根据屏幕宽度确定光标长度
     */
    private void initCursorSize() {
        // Example at 1080 px: the cursor is 270 wide with a left margin of 135 + 10 = 145. The
        // animations then move it by 540, half the screen.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCursor.getLayoutParams();
        params.width = RCSApp.screen_width / 4;
        params.leftMargin = (RCSApp.screen_width/8) + 10;
        mCursor.setLayoutParams(params);
    }

    /**
     * 初始化pager，并绑定数据
     */
    private void initPager() {
        // Without the MOMENT extra nothing here runs. If USER_INFO is given, this is reply mode,
        // and the "comment" extra must also be present, since its id is read straight away for the
        // input's tag.
        mMoment = (MomentBean) getIntent().getSerializableExtra(MOMENT);
        if (mMoment != null) {
            initDetail();
            userInfo = (UserInfo) getIntent().getSerializableExtra(USER_INFO);
            if (userInfo == null) {
                userInfo = mMoment.getUserinfo();
                mEtComment.setHint(getResources().getString(R.string.commnet_for_moment));
            } else {
                mEtComment.setHint(getResources().getString(R.string.comment_hint, userInfo.getName()));
                CommentBean mycomment = (CommentBean) getIntent().getSerializableExtra("comment");
                mEtComment.setTag(mycomment.getComment_id());//设置评论回复
                isReply = true;
            }
            // Also stores the counts that setResultData hands back to the caller.
            refreshNum(mMoment.getComment_num(), mMoment.getLike_num());
            String moment_id = mMoment.getMoment_id();
            // TextUtils.isEmpty is also true for null, so a null id reaches the fragments as "".
            if (TextUtils.isEmpty(moment_id)) {
                moment_id = "";
            }
            mLikeFragment = LikeFragment.newInstance(moment_id);
            mCommentFragment = CommentFragment.newInstance(moment_id);
            // The "comment_three" extra focuses the input and opens the keyboard right away, and
            // the comment fragment is told about it too.
            boolean isFromCommentThree = getIntent().getBooleanExtra("comment_three", false);

            if (isFromCommentThree) {
                mEtComment.requestFocus();
                showSoftInput();
            }
            mCommentFragment.setCommentThree(isFromCommentThree);
            // The "comment" extra's id, or "" when it is absent, goes to the comment fragment.
            CommentBean currentComment = (CommentBean) getIntent().getSerializableExtra("comment");
            if (currentComment != null) {
                mCommentFragment.setCommentId(currentComment.getComment_id());
            } else {
                mCommentFragment.setCommentId("");
            }
            mFragments = new ArrayList<>();
            mFragments.add(mCommentFragment);
            mFragments.add(mLikeFragment);
            // The adapter serves mFragments directly; the pager starts on the comments page.
            mPager.setAdapter(new DetailAdapter(getSupportFragmentManager()));
            mPager.setCurrentItem(0);
            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                    // The input bar exists only on the comments page. Moving to likes hides the
                    // keyboard and removes the bar, then the pager is asked to re-measure for the
                    // new page.
                    if (position == 0) {
                        cursorMoveToLeft();
                        llInput.setVisibility(View.VISIBLE);
                        llInput.setEnabled(true);
                    } else {
                        hideSoftInput();
                        cursorMoveToRight();
                        llInput.setVisibility(View.GONE);
                        llInput.setEnabled(false);
                    }
                    llInput.requestFocus();
                    mPager.measureHeight();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }
    }


    /**
     * 绑定数据，显示内容
     */
    private void initDetail() {
        // Expects the author info to be present with at least one organisation name, since get(0)
        // is read directly.
        if (mMoment != null) {
            tvName.setText(mMoment.getUserinfo().getName());
            tvCompany.setText(mMoment.getUserinfo().getOrgname().get(0));
            tvContent.setText(EmojiManager.addSmileySpans(mMoment.getContent()));
            tvContent.setMovementMethod(LinkMovementClickMethod.getInstance());
            // The long press opens a one-item menu whose entry 0 copies the shown text to the
            // clipboard. Returning false leaves the long click unconsumed.
            tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mListDialog = DialogFactory.getListDialog(MomentDetailActivity.this, null,
                            new String[]{"复制"},
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    switch (position) {
                                        case 0:
                                            ClipData clipData = ClipData.newPlainText("clip_text",
                                                    tvContent.getText());
                                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                            // 将ClipData内容放到系统剪贴板里。
                                            cm.setPrimaryClip(clipData);
                                            break;
                                    }
                                    mListDialog.dismiss();
                                }
                            });
                    return false;
                }
            });
            // The text view is hidden for a moment with no content, so only pictures and time
            // show.
            if (TextUtils.isEmpty(mMoment.getContent())) {
                tvContent.setVisibility(View.GONE);
            }
            DateUtil.setTime(tvTime, mMoment.getCreate_time());
            HeadImgCreate.getAvatarBitmap(mIvAvatar, mMoment.getUserinfo().getUid(), System.currentTimeMillis(),mMoment.getUserinfo().getName());
            setPics();
        }
    }


    /**
     * 绑定图片数据
     */
    private void setPics() {
        // Does nothing when there are no images. Otherwise it shows a 3-column grid, and tapping
        // an item opens CheckBigPicActivity with the whole list and the tapped index. The cast
        // needs getImageUrls to return an ArrayList.
        LinearLayout llPics = (LinearLayout) findViewById(R.id.llPics);
        final List<ImageBean> list = mMoment.getImageUrls();
        if (list != null && !list.isEmpty()) {
            MyGridView gridView = (MyGridView) getLayoutInflater().inflate(R.layout.view_pick_photo, null);
            gridView.setNumColumns(3);
            gridView.setAdapter(new MomentShowAdapter(this, list,9));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(MomentDetailActivity.this, CheckBigPicActivity.class);
                    intent.putParcelableArrayListExtra("pic_path", (ArrayList) list);
                    intent.putExtra("current_position", position);
                    startActivity(intent);
                }
            });
            // Old children are cleared first, so calling this again does not stack a second grid.
            llPics.removeAllViews();
            llPics.addView(gridView);
            llPics.setTag(list);
        }
    }

    /**
     * 发送回复
     */
    public void sendComment(final View v) {
        // Checks run in order: network, empty text, whitespace only, length over MAX_NUM, then
        // send. The pattern "[ \n]*" rejects text made only of spaces and newlines, such as "
        // \n". Length is counted before trimming.
        if(!NetUtil.getNetworkState(MomentDetailActivity.this)){
            Toast.makeText(MomentDetailActivity.this, R.string.network_ill,Toast.LENGTH_LONG).show();
        }else {
            if (mEtComment.getText() != null && !mEtComment.getText().toString().equals("")) {
                if(TextUtil.match("[ \n]*",mEtComment.getText().toString())){
                    Toast.makeText(MomentDetailActivity.this, R.string.publish_illegal,Toast.LENGTH_LONG).show();
                }else if(mEtComment.getText().length()>MAX_NUM){
                    if(time==0||System.currentTimeMillis()-time>3000)
                        Toast.makeText(MomentDetailActivity.this,
                                getResources().getString(R.string.comment_too_long,MAX_NUM),Toast.LENGTH_LONG).show();
                        // Updated on every over-length attempt, whether or not the toast above was
                        // shown.
                        time = System.currentTimeMillis();
                }else {
                    // The send view stays disabled while the request runs; sendCommentComplete or
                    // cancelling the dialog re-enables it.
                    v.setEnabled(false);
                    if (mDialog == null) {
                        mDialog = DialogFactory.getLoadingDialog(this,
                                getResources().getString(R.string.is_sending_comment), false, new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        v.setEnabled(true);
                                    }
                                });
                    }
                    mDialog.show();
                    CommentBean comment = new CommentBean();
                    comment.setContent(mEtComment.getText().toString().trim());
                    comment.setMoment_id(mMoment.getMoment_id());
                    comment.setOwner_id(mMoment.getUserinfo().getId());
                    // A reply points at the tagged comment id and the replied user. A top-level
                    // comment uses the moment id and its author as parent.
                    if (isReply) {
                        comment.setFather_id((String) mEtComment.getTag());
                        comment.setFather_owner_id(userInfo.getId());
                    } else {
                        comment.setFather_id(mMoment.getMoment_id());
                        comment.setFather_owner_id(mMoment.getUserinfo().getId());
                    }
                    // Result 1 clears the input, reloads the comments and resets to a top-level
                    // comment. CODE_MOMENT_DELETE leads to the deleted-moment dialog.
                    // CODE_COMMENT_DELETE removes the replied comment from the list. Anything else
                    // shows the failure toast.
                    new MomentTask(MomentRequestType.create_comment, this, new MomentParser() {

                        @Override
                        public void onFinish(Object obj) {
                            if (obj != null && obj instanceof BaseResult) {
                                BaseResult br = (BaseResult) obj;
                                if (br.getResult() == 1) {
                                    mEtComment.setText("");
                                    hideSoftInput();
                                    mCommentFragment.getComment(true);
                                    sendCommentComplete(v);
                                    emojiView.setVisibility(View.GONE);
                                    mEtComment.setHint(getResources().getString(R.string.commnet_for_moment));
                                    userInfo = mMoment.getUserinfo();
                                    isReply = false;
                                }else if(br.getResult()==ErrorCode.CODE_MOMENT_DELETE){
                                backToMainList();
                            }else if(br.getResult()==ErrorCode.CODE_COMMENT_DELETE){
                                sendCommentComplete(v);
                                ToastUtil.showToast(MomentDetailActivity.this,getString(R.string.comment_deleted));
                                mCommentFragment.removeComment();
                                userInfo = mMoment.getUserinfo();
                            }else{
                                sendCommentComplete(v);
                                Toast.makeText(MomentDetailActivity.this, EmojiManager.addSmileySpans(TextUtil.COMMENT_FAILED), Toast.LENGTH_LONG).show();
                            }
                            } else {
                                Toast.makeText(MomentDetailActivity.this, EmojiManager.addSmileySpans(TextUtil.COMMENT_FAILED), Toast.LENGTH_LONG).show();
                                sendCommentComplete(v);
                            }
                        }

                        @Override
                        public void onFailed(Object obj) {
                            sendCommentComplete(v);
                            Toast.makeText(MomentDetailActivity.this, EmojiManager.addSmileySpans(TextUtil.COMMENT_FAILED), Toast.LENGTH_LONG).show();
                        }
                    }, UrlUtil.createComment(), comment).execute(UrlUtil.OAUTH_TOKEN);
                }
            } else {
                Toast.makeText(MomentDetailActivity.this, R.string.no_comment_content, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * The dialog's button ends the page with the deletion result through setDeleteResult.
     */
    public void backToMainList() {
        Dialog dialog = DialogFactory.getBasicMessageDialog(this, "", getString(R.string.moment_deleted),
                getString(R.string.get_it), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setDeleteResult();
                    }
                });
        dialog.show();
    }
    /** 设置动态删除的结果 */
    protected void setDeleteResult() {
        // The caller gets RESULT_OK with the moment and DELETE_MOMENT true, and the page finishes.
        Intent data = new Intent();
        data.putExtra(MOMENT, mMoment);
        data.putExtra(MomentDetailActivity.DELETE_MOMENT, true);
        setResult(RESULT_OK, data);
        finish();
    }
    /**
     * Used on every send outcome to undo the disabled state and close the sending dialog.
     */
    private void sendCommentComplete(View v) {
        v.setEnabled(true);
        hideDialog();
    }

    public void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }


    /**
     * The base class handles the click first, then the view id selects the action.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_emoji:
                changeEmoji();
                break;
            // Name and avatar both open the author's personal page with the same extras, but only
            // when the network is up. The organisation list cast needs an ArrayList.
            case R.id.tv_name:
                 if(!NetUtil.getNetworkState(this)){
                     Toast.makeText(this,TextUtil.GET_DATA_FAILED,Toast.LENGTH_SHORT).show();
                     return;
                 }
                Intent intent = new Intent(this, MomentPersonalPageActivity.class);
                UserInfo user = mMoment.getUserinfo();
                intent.putExtra("ui_avatar", user.getAvatar());
                intent.putExtra("ui_name", user.getName());
                intent.putStringArrayListExtra("ui_orgname", (ArrayList<String>) user.getOrgname());
                intent.putExtra("ui_phone", user.getPhone());
                intent.putExtra("ui", user);
                startActivity(intent);
                break;
            case R.id.iv_avatar:
                if(!NetUtil.getNetworkState(this)){
                    Toast.makeText(this,TextUtil.GET_DATA_FAILED,Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent1 = new Intent(this, MomentPersonalPageActivity.class);
                UserInfo user1 = mMoment.getUserinfo();
                intent1.putExtra("ui_avatar", user1.getAvatar());
                intent1.putExtra("ui_name", user1.getName());
                intent1.putStringArrayListExtra("ui_orgname", (ArrayList<String>) user1.getOrgname());
                intent1.putExtra("ui_phone", user1.getPhone());
                intent1.putExtra("ui", user1);
                startActivity(intent1);
                break;
            // Tapping the comment bar always starts a top-level comment. It switches to the
            // comments page, clears reply mode and opens the keyboard.
            case R.id.tv_comment:
                if (mPager.getCurrentItem() != 0) {
                    mPager.setCurrentItem(0);
                }
                mEtComment.requestFocus();
                mEtComment.setHint(getResources().getString(R.string.commnet_for_moment));
                userInfo = mMoment.getUserinfo();
                isReply = false;
                showSoftInput();
                break;
            case R.id.ll_comment:
                if (mPager.getCurrentItem() != 0) {
                    mPager.setCurrentItem(0);
                }
                break;
            case R.id.ll_like:
                if (mPager.getCurrentItem() != 1) {
                    mPager.setCurrentItem(1);
                }
                break;
            // The two emoji tabs light the chosen one in light gray and load grid set 0 or 1 into
            // the panel.
            case R.id.message_emoji:
                findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#f2f2f2"));
                findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#ffffff"));
                EmojiManager.getInstance().initEmojiGrid(findViewById(R.id.ll_face_container), mEtComment, 0);
                break;
            case R.id.message_emoji_new:
                findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#f2f2f2"));
                findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#ffffff"));
                EmojiManager.getInstance().initEmojiGrid(findViewById(R.id.ll_face_container), mEtComment, 1);
                break;
            // Tapping the input closes the emoji panel so it does not sit alongside the keyboard.
            case R.id.et_comment:
                if(emojiView.getVisibility()==View.VISIBLE){
                    emojiView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }


    /**
     * The isCursorLeft guard stops the animation from replaying when the cursor is already on the
     * right. The like labels take cor3 and the comment labels cor2.
     */
    private void cursorMoveToRight() {
        if (toRightAimation == null) {
            toRightAimation = new TranslateAnimation(0, RCSApp.screen_width / 2, 0, 0);
            toRightAimation.setDuration(DURATION);
            toRightAimation.setFillAfter(true);
        }
        if (isCursorLeft) {
            mCursor.startAnimation(toRightAimation);
            isCursorLeft = false;
            tvLike.setTextColor(getResources().getColor(R.color.cor3));
            tvLikeNum.setTextColor(getResources().getColor(R.color.cor3));
            tvComment.setTextColor(getResources().getColor(R.color.cor2));
            tvCommentNum.setTextColor(getResources().getColor(R.color.cor2));
        }
    }

    /**
     * Mirrors cursorMoveToRight. It starts from half the screen width because the translation, not
     * the layout margin, moved the cursor.
     */
    private void cursorMoveToLeft() {
        if (toLeftAnimation == null) {
            toLeftAnimation = new TranslateAnimation(RCSApp.screen_width / 2, 0, 0, 0);
            toLeftAnimation.setDuration(DURATION);
            toLeftAnimation.setFillAfter(true);
        }
        if (!isCursorLeft) {
            mCursor.startAnimation(toLeftAnimation);
            isCursorLeft = true;
            tvLike.setTextColor(getResources().getColor(R.color.cor2));
            tvLikeNum.setTextColor(getResources().getColor(R.color.cor2));

            tvComment.setTextColor(getResources().getColor(R.color.cor3));
            tvCommentNum.setTextColor(getResources().getColor(R.color.cor3));
        }
    }


    /**
     * 显示表情
     */
    private void changeEmoji() {
        // The keyboard is hidden before toggling, and each time the panel opens its grid is reset
        // to emoji set 0.
        hideSoftInput();
        if (emojiView.getVisibility() == View.VISIBLE) {
            emojiView.setVisibility(View.GONE);
        } else {
            emojiView.setVisibility(View.VISIBLE);
            EmojiManager.getInstance().initEmojiGrid(findViewById(R.id.ll_face_container), mEtComment,0);
        }
    }

    /**
     * Hides the keyboard using the input field's window token.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtComment.getWindowToken(), 0);
    }

    /**
     * Back closes the emoji panel first, then the share window, and only then leaves with the
     * updated moment as result.
     */
    @Override
    public void onBackPressed() {
        if (emojiView.getVisibility() == View.VISIBLE) {
            emojiView.setVisibility(View.GONE);
        } else if (mShareWindow != null && mShareWindow.isShowing()){
            mShareWindow.dismiss();
        } else {
            hideSoftInput();
            setResultData();
            super.onBackPressed();
        }
    }

    /**
     * Writes the current counts into mMoment itself before returning it to the caller.
     */
    private void setResultData() {
        Intent data = new Intent();
        mMoment.setComment_num(mCommentNum);
        mMoment.setLike_num(mLikeNum);
        data.putExtra(MOMENT, mMoment);
        setResult(RESULT_OK, data);
    }

    /**
     * Closes the emoji panel first so the keyboard is not shown under it; SHOW_FORCED requests the
     * keyboard explicitly.
     */
    private void showSoftInput() {
        if (emojiView.getVisibility() == View.VISIBLE) {
            emojiView.setVisibility(View.GONE);
        }
        final InputMethodManager imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEtComment, InputMethodManager.SHOW_FORCED);
    }


    /**
     * A count of zero or below shows blank text with tag "0". A positive count shows the number
     * and stores it as a string tag.
     */
    public void refreshNum(int comment_num, int like_num) {
        mCommentNum = comment_num;
        mLikeNum = like_num;
        refreshCommentNum(comment_num);
        if (like_num > 0) {
            tvLikeNum.setText("" + like_num);
            tvLikeNum.setTag("" + like_num);
        } else {
            tvLikeNum.setText("");
            tvLikeNum.setTag("0");
        }
    }

    /**
     * Also mirrors the count onto the input bar's comment button.
     */
    private void refreshCommentNum(int comment_num) {
        mCommentNum = comment_num;
        if (comment_num > 0) {
            tvCommentNum.setText("" + comment_num);
            tvCommentNum.setTag("" + comment_num);
            tvInputComment.setText("" + comment_num);
        } else {
            tvCommentNum.setText("");
            tvCommentNum.setTag("0");
            tvInputComment.setText("");
        }
    }

    /**
     * 点击回复
     *
     * @param comment
     */
    public void onCommentClick(CommentBean comment) {
        // If the comment has no user info, the previous userInfo stays as the reply target. The
        // comment id goes into the input's tag for sendComment.
        if (comment.getUserinfo() != null) {
            userInfo = comment.getUserinfo();
        }
        mEtComment.setHint(getResources().getString(R.string.comment_hint, userInfo.getName()));
        mEtComment.setTag(comment.getComment_id());
        mEtComment.requestFocus();
        showSoftInput();
        isReply = true;
    }

    /**
     * 刷新完成
     *
     * @param pageType
     */
    public void refreshComplete(int pageType) {
        // The pull indicator stops only when neither page is still marked as refreshing. Finishing
        // comments while likes are marked leaves it running.
        if (pageType == PAGE_COMMENT) {
            isCommentRefresh = false;
            if (!isLikeRefresh) {
                mScrollView.onRefreshComplete();
            }
        } else {
            isLikeRefresh = false;
            if (!isCommentRefresh) {
                mScrollView.onRefreshComplete();
            }
        }
    }

    //滚动到评论列表位置并弹出输入法
    public void setScroll(MeasuredListView mListView) {
        // Runs once per activity. Average row height is the list height divided by its item count,
        // and the target is header + tab bar + one row. Example: 600 + 100 + 900/3 = 1000 against
        // an 800 view scrolls to 200. The keyboard opens after 500 ms.
        if (!isForceScrolled) {
            isForceScrolled = true;
            final View detail = findViewById(R.id.item_moment);
            final View cursor = findViewById(R.id.ll_cursor);
            int itemHeight = 0;
            if (mListView.getAdapter().getCount() > 0) {
                itemHeight = mListView.getLayoutParams().height / mListView.getAdapter().getCount();
            }
            final int total = detail.getHeight() + cursor.getHeight() + itemHeight;
            mScrollView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (total > mScrollView.getHeight()) {
                        mScrollView.getRefreshableView().scrollTo(0, total - mScrollView.getHeight());
                    }
                    showSoftInput();
                }
            },500);
        }
    }

    /**
     * The count comes from the displayed text, where blank means zero and nothing changes.
     * Example: "5" becomes 4, and "1" becomes 0, which shows as blank.
     */
    public void deleteCommentNum(){
        String text =  tvCommentNum.getText().toString();
        if(!TextUtils.isEmpty(text))
            {
            int num = Integer.parseInt(text);
            if(num>0){
                refreshCommentNum(num-1);
            }
        }
    }

    /**
     * Gives callers the moment object this page holds.
     */
    public MomentBean getMoment(){
        return mMoment;
    }

    /**
     * Pages come straight from mFragments, so there are two pages: comments at 0 and likes at 1.
     */
    class DetailAdapter extends FragmentPagerAdapter {
        public DetailAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
    /**
     * Built once and reused. Cancel has no listener; OK sends the delete request.
     */
    protected void showConfirmDialog() {
        if (mConfirmDialog == null) {
            mConfirmDialog = DialogFactory.getConfirmDialog(this, 0,
                    R.string.deleteMomentTip, android.R.string.cancel,
                    android.R.string.ok, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteMoment();
                        }
                    });
        }
        mConfirmDialog.show();
    }
    /**
     * Result 1 removes the local copy and finishes with the deletion result. CODE_MOMENT_DELETE
     * shows a toast and removes the local copy but keeps the page open. Other results only close
     * the progress dialog.
     */
    protected void deleteMoment(){
        if (mLoadingDialog == null){
            mLoadingDialog = DialogFactory.getLoadingDialog(this,getResources().getString(R.string.is_deleting_moment),false,null);
        }
        mLoadingDialog.show();
        String url = UrlUtil.delete_moment();
        new MomentTask(MomentRequestType.delete_moment, this, new MomentParser() {
            @Override
            public void onFinish(Object obj) {
                if (obj != null && obj instanceof BaseResult) {
                    BaseResult result = (BaseResult) obj;
                    if (result.getResult() == 1) {
                        removeMoment();

                        setDeleteResult();
                    }else if(result.getResult()==ErrorCode.CODE_MOMENT_DELETE){
                        ToastUtil.showToast(MomentDetailActivity.this, getString(R.string.moment_deleted));
                        removeMoment();

                    }
                }
                mLoadingDialog.dismiss();
            }

            @Override
            public void onFailed(Object obj) {
                ToastUtil.showToast(MomentDetailActivity.this, EmojiManager.addSmileySpans(TextUtil.GET_DATA_FAILED));
                mLoadingDialog.dismiss();
            }
        },url,mMoment).execute(UrlUtil.OAUTH_TOKEN);
    }
    /** 从数据库中删除动态 */
    protected void removeMoment(){
        // Deletes this moment from the local store through MomentResolver.
        new MomentResolver(this).deleteMoment(mMoment);
    }
    @Override
    protected void initList() {
        super.initList();
        // Adds the author name to the base class's mTextViews list.
        mTextViews.add(tvName);
    }

    /**
     * Applies the base class's resId to the tab cursor. The send button background is built from
     * resId and pressResId.
     */
    @Override
    public void resetResource() {
        super.resetResource();
        mCursor.setBackgroundResource(resId);
        findViewById(R.id.btn_send).setBackgroundDrawable(BitmapUtil.getColorCorner(resId,pressResId,this));
    }
}
