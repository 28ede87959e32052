/*
 * Shows one person's timeline of work moments below a background header row. Pulling down loads
 * newer entries from the server and pulling up loads older ones. Whose timeline to request comes
 * from the launch extras. pullDataFromServer builds a paging request, and its callbacks merge the
 * parsed page into mMoments, which the inner adapter draws as one row per moment after the header
 * row. Sentinel moments with ids "-1" (empty timeline) and "-2" (end of history) are kept at the
 * end of the list. Detail pages opened from rows report edits and deletions through
 * onActivityResult, and collected deletions are handed back to this activity's caller when it
 * finishes.
 */
package com.evrerel.qidian.workmoments.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.common.view.MyGridView;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.mail.helper.Utility;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.manager.EmojiManager;
import com.evrerel.qidian.message.utils.LinkMovementClickMethod;
import com.evrerel.qidian.workmoments.MomentShowAdapter;
import com.evrerel.qidian.workmoments.db.MomentResolver;
import com.evrerel.qidian.workmoments.entity.BaseResult;
import com.evrerel.qidian.workmoments.entity.ContactInfo;
import com.evrerel.qidian.workmoments.entity.ImageBean;
import com.evrerel.qidian.workmoments.entity.InfoHead;
import com.evrerel.qidian.workmoments.entity.MomentBean;
import com.evrerel.qidian.workmoments.entity.PageInfo;
import com.evrerel.qidian.workmoments.entity.UserInfo;
import com.evrerel.qidian.workmoments.parser.MomentParser;
import com.evrerel.qidian.workmoments.task.MomentRequestType;
import com.evrerel.qidian.workmoments.task.MomentTask;
import com.evrerel.qidian.workmoments.util.ErrorCode;
import com.evrerel.qidian.workmoments.util.TextUtil;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.workmoments.util.UrlUtil;
import com.evrerel.qidian.workmoments.view.EmojiTextView;
import com.evrerel.qidian.workmoments.view.pulltofresh.PullToRefreshBase;
import com.evrerel.qidian.workmoments.view.pulltofresh.PullToRefreshBase.Mode;
import com.evrerel.qidian.workmoments.view.pulltofresh.PullToRefreshBase.OnRefreshListener2;
import com.evrerel.qidian.workmoments.view.pulltofresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The list, the paging flags and the identity of the viewed person live on the activity, so the
 * adapter, the paging callbacks and onActivityResult all read and change the same mMoments list.
 */
public class MomentPersonalPageActivity extends BaseActivity implements OnClickListener
{

    /**最大显示行数*/
    public static final int MAX_LINE = 6;
   
    /**
     * Container whose children are all removed when a load ends with no moments and no page has
     * ever returned any.
     */
    FrameLayout flContent;
    /**背景图*/
    ImageView ivBackgroundImage;
    /**朋友圈列表*/
    PullToRefreshListView lvMomentList;
    /**
     * The adapter reads mMoments directly, so every change to that list must be followed by a
     * notify call before the rows reflect it.
     */
    MomentAdatper mAdapter;
    /**
     * Paging parameters for the request being built; pullDataFromServer replaces it with a fresh
     * PageInfo on every call, so ids from an earlier request are not carried into the next one.
     */
    PageInfo info;
    /**
     * Index 0 supplies since_id for newer pages and the last element supplies max_id for older
     * pages; adapter row n shows element n-1, and any "-1" or "-2" sentinel is placed at the end.
     */
    List<MomentBean> mMoments;
    
    /**加载状态*/
    ProgressBar pbLoading;
    /**没有更多历史数据*/
    boolean noMoreHistory;
    /**第一次进入该页面*/
    boolean isFirst;
    /**是否正在滑动*/
    boolean isScroll;
    /**是否显示朋友圈列表*/
    private boolean  IS_MOMENT_LIST = false;
    /**待删除的朋友圈*/
    MomentBean removeMoment;
    
    /**获取到联系人详情*/
    private UserInfo userInfo;
    
    /**通过联系人详情进入该页面*/
    boolean fromContactDetail = false;
    boolean fromWorkMoment = false;
    
    /**
     * Pixel width used to measure content text; stays at zero until getContentWidth fills it the
     * first time setContent needs it.
     */
    int mContentWidth;
    
    /**
     * These four values are read from separate extras only when no ContactInfo is passed at
     * launch.
     */
    private String phone;
    private String avatarUrl;
    private String name;
    private ArrayList<String> orgName;
    
    RoundImageView rivAvatar;
    TextView tvName;
    TextView tvCompany;
    
    List<Integer> mLoadedList;
    
    /**记录第二个item初始的y值*/
    private int top = -1;
    
    /**
     * Viewed person passed as a parcelable; when present it takes precedence over userInfo for the
     * timeline request, the header row and the avatar taps.
     */
    private ContactInfo contactInfo;
    
    /** 是否已加载到朋友圈数据*/
    boolean isEmpty;
    Dialog mConfirmDialog;
    
    Dialog mLoadingDialog;
    
    /**
     * View types returned by getItemViewType: a moment without pictures (also used for sentinel
     * rows), with exactly one picture, with several, and the background header at adapter position
     * 0.
     */
    private static final int TYPE_NOPIC = 100;
    private static final int TYPE_ONEPIC = 101;
    private static final int TYPE_PICS = 102;
    private static final int TYPE_BG = 103;
    
    /** 请求码-朋友圈详情界面*/
    public static final int MOMENT_DETAIL = 1004;
    /**
     * Collects the moments deleted from the detail page, in arrival order.
     */
    private ArrayList<MomentBean> mDeleteBean = null;
    
    @Override
    public void finish() {
        // A result is set only when a detail page reported at least one deletion, so closing the
        // page without deletions leaves the result untouched.
        if(mDeleteBean != null && mDeleteBean.size() > 0){
            setDeleteResult();
        }
        super.finish();
    }
    protected void setDeleteResult()
    {
        // The whole deletion list goes under the key "moment" with RESULT_OK, in the order the
        // detail pages reported them.
        Intent data = new Intent();
        data.putExtra("moment",mDeleteBean);
        this.setResult(RESULT_OK,data);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key closes the page through finish(), so the collected results are still
        // delivered.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initView must run before initData, because initData ends in getMoments, which uses the
        // adapter, the progress bar and the list view created in initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_page);
        
        initView();
        initData();
    }
    @Override
    protected void initData()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            // Two launch forms are accepted: a ContactInfo under "bloggerinfo", or separate
            // avatar, phone, name and organization extras plus a UserInfo under "ui". With a
            // ContactInfo, userInfo is forced to null so every later check picks the contact.
            contactInfo = (ContactInfo)intent.getParcelableExtra("bloggerinfo");
            if(contactInfo == null){
                avatarUrl = intent.getStringExtra("ui_avatar");
                phone = intent.getStringExtra("ui_phone");
                name = intent.getStringExtra("ui_name");
                orgName = intent.getStringArrayListExtra("ui_orgname");
                userInfo = (UserInfo)intent.getSerializableExtra("ui");
            }else{
                userInfo = null;
            }
        }
        mLoadedList = new ArrayList<Integer>();
        
        // Created here, before any detail page can return, because onActivityResult adds to this
        // list on every reported deletion.
        mDeleteBean = new ArrayList<MomentBean>();
        
        getMoments();
    }
    @Override
    protected void initView()
    {
    	// Clears the shared title bar and hides its right button and divider so the background row
    	// shows through; the scroll listener later tints the bar as the list moves.
    	super.initView();
    	tvTitle.setText("");
		tvLeftText.setText("");
		tvRight.setVisibility(View.GONE);
		line.setVisibility(View.INVISIBLE);
		
        flContent = (FrameLayout)findViewById(R.id.fl_content);
        ivBackgroundImage = (ImageView)findViewById(R.id.iv_background_image);
        pbLoading = (ProgressBar)findViewById(R.id.pb_loading);
        rivAvatar = (RoundImageView)findViewById(R.id.riv_avatar);
        tvName = (TextView)findViewById(R.id.tv_name);
        tvCompany = (TextView)findViewById(R.id.tv_company);
        //朋友圈列表
        mMoments = new ArrayList<MomentBean>();
        // mMoments must already exist when the adapter is attached, because getCount reads its
        // size as soon as the list asks for rows.
        mAdapter = new MomentAdatper();
        lvMomentList = (PullToRefreshListView)findViewById(R.id.ptrlv_moments);
        lvMomentList.setAdapter(mAdapter);
        // Mode.BOTH enables both gestures: pull down for newer moments, pull up for older ones.
        lvMomentList.setMode(Mode.BOTH);
        initMomentList();
        
        // The title-bar name and company come from the logged-in account; the viewed person's own
        // name, company and avatar are filled into the background row built in getView.
        Account account = AccountManager.getInstance().getAccount();
        tvName.setText(account.getName());
        tvCompany.setText(account.getLoginCorporation().getCorp_name());
        
        rivAvatar.setOnClickListener(this);

    }
   
    /**初始化我的朋友圈列表*/
    @SuppressWarnings("unchecked")
	private void initMomentList()
    {
        lvMomentList.setOnRefreshListener(new OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // A pull-down always asks for moments newer than the first item, or reloads from
                // scratch while the list is nearly empty.
                pullDataFromServer(true);
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
              //首次加载时按下拉刷新处理
                if (isFirst)
                {
                    pullDataFromServer(true);
                }
                else
                {
                    pullDataFromServer(false);
                }

            }

            @Override
            public void onPullUp() {
                
            }
        });
        
        lvMomentList.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The click position runs one ahead of the adapter position, so 1 is the
                // background row and 2 maps to mMoments[0]; the upper bound size+1 keeps the index
                // inside the list. Example: position 4 opens mMoments[2]. Sentinel rows open
                // nothing.
                if(position > 1){//含头部
                	if (position <= mMoments.size()+1){
                	    try {
                		MomentBean currentMb = mMoments.get(position-2);
                		if (!currentMb.getMoment_id().equals("-1") && !currentMb.getMoment_id().equals("-2")) {//-1表示列表为空
                			Intent intent = new Intent(MomentPersonalPageActivity.this,
                					MomentDetailActivity.class);
                			intent.putExtra("moment", currentMb);
                			intent.putExtra("position", position-2);
                			// The detail page answers through onActivityResult under
                			// MOMENT_DETAIL, which is how edits and deletions come back to this
                			// list.
                			startActivityForResult(intent, MOMENT_DETAIL);
                		}
                	    } catch (Exception e) {
               		MyLogger.getLogger(getClass().getName()).d(e.toString());
                		return;
                	    }
                	}
                }
            }});
        
        // The inner ListView's scroll position drives the title bar: transparent at the top,
        // fading in while the tracked row climbs, and the solid theme background once scrolled
        // further.
        final ListView lvReal = lvMomentList.getRefreshableView();
        if(lvReal!=null){
        	
        	//滑动监听事件
        	lvReal.setOnScrollListener(new OnScrollListener()
        	{
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
					
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{
					if(firstVisibleItem == 1){//滚动到第二个item时顶部的线
						View loadingChild = lvReal.getChildAt(0);
						loadingChild.measure(0, 0);
							// The child at index 2 of the visible views is the row whose screen
							// position is tracked; while it is not laid out the bar stays
							// transparent.
							View secondChild = lvReal.getChildAt(2);
							if(secondChild == null){
								tvLeftText.setTextColor(Color.parseColor("#ffffff"));
								rlHead.setBackgroundColor(getResources().getColor(
	        							android.R.color.transparent));
							}else{
								int[] locs = new int[2];
								secondChild.getLocationOnScreen(locs);
								if(top ==-1){//记录初始位置
									top = locs[1];
								}else{
									// Only upward movement past the recorded start changes the
									// bar; within 54dp of the screen top it switches to the theme
									// background resource, otherwise its alpha grows as the row
									// rises.
									if(locs[1]<top){
										if(locs[1]<Utility.dip2px(MomentPersonalPageActivity.this, 54)){
											tvLeftText.setTextColor(Color.parseColor("#ffffff"));
				        					rlHead.setBackgroundResource(NewBaseActivity.resId);
				        					
										}else{
											// Alpha is 255 - 255*y/top with integer division.
											// Example: top 600 and y 300 give changeColor 127 and
											// alpha 128, so the bar becomes 0x80FFFFFF; a y just
											// under top gives an alpha near 0.
											int changeColor = 255 * locs[1] / top;
											tvLeftText.setTextColor(Color.parseColor("#ffffff"));
				        					rlHead.setBackgroundColor( 0x00FFFFFF | ((255 - changeColor) << 24)); 
										}
									}
								}
							}
					}else if(firstVisibleItem ==0){
						// With the background row at the top of the screen, the bar is fully
						// transparent.
						tvLeftText.setTextColor(Color.parseColor("#ffffff"));
						rlHead.setBackgroundColor(getResources().getColor(
    							android.R.color.transparent));
					}else{
						// Once the list has scrolled past the first two positions, the bar keeps
						// the solid theme background.
						tvLeftText.setTextColor(Color.parseColor("#ffffff"));
						rlHead.setBackgroundResource(NewBaseActivity.resId);
					}

				}
        	});
        }
        
        
    }
    
    /***
     * 获取朋友圈
     */
    private void getMoments()
    {
    	MomentResolver momentResolver = new MomentResolver(MomentPersonalPageActivity.this);
		// Reads a local page of up to 10 moments for the account phone, older than the current
		// time.
		List<MomentBean> moments = momentResolver.getNextPage(AccountManager.getInstance().getAccount().getPhone(), System.currentTimeMillis(), 10);
		if (moments == null) {
			moments = new ArrayList<MomentBean>();
		}	
		moments.clear();
		if(moments!=null&&!moments.isEmpty()){//先从本地获取
			mAdapter.notifyDataSetInvalidated();
			isEmpty = true;
		}else{//拉取最近一页数据
			pbLoading.setVisibility(View.VISIBLE);
		}
		// Marks the list as shown and sets isFirst, so the first server result replaces mMoments
		// and a pull-up made before that result also reloads from scratch; setRefreshing puts the
		// list into its refreshing state.
		IS_MOMENT_LIST = true;
        isFirst = true;
        lvMomentList.setRefreshing(true);
    }

    private void pullDataFromServer(final boolean isPull)
    {
        // isPull true asks for newer moments, false for older ones; the request identity is the
        // contact's tele when a contact was passed, otherwise the userInfo uid.
        info = new PageInfo();
        if (!isPull)
        {
            
            // Once history has run out, a pull-up sends no request: it appends one "-2" footer
            // unless the last item is already a sentinel, shows a toast, and ends the refresh
            // state 500 ms later.
            if (noMoreHistory)
            {//没有更多历史时，添加“没有更多”占位项
                if(mMoments.size()>=1){
                    MomentBean mblast = mMoments.get(mMoments.size()-1);
                    if(!mblast.getMoment_id().equals("-2")&&!mblast.getMoment_id().equals("-1")){
                        MomentBean mbEmpty = new MomentBean();
                        mbEmpty.setMoment_id("-2");
                        mMoments.add(mbEmpty);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                ToastUtil.showToast(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans(TextUtil.NO_MORE_LAST));
                
                lvMomentList.postDelayed(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        lvMomentList.onRefreshComplete();
                    }
                }, 500);
                
                return;
                
            }
            // Every older-page request that reaches the server carries page -1.
            info.setPage(-1);
        }
        String listStr = "";
        // A reload from scratch (first load, or at most one item, which may be only a sentinel)
        // sends since_id and max_id "0" for the latest page. Example: a list holding only the "-1"
        // placeholder takes this branch.
        if(mMoments ==null || mMoments.size()<=1 || isFirst){
            info.setSince_id("0");
            info.setMax_id("0");
            
            // Without either identity no timeline URL can be built, so the call only shows a toast
            // and returns.
            if(contactInfo == null && userInfo == null ){
                Toast.makeText(this, "个人主页用户uid不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // The contact's tele is preferred as the timeline user id; userInfo's uid is used only
            // when no contact was passed.
            if(contactInfo != null){
                listStr = UrlUtil.getPageUrl(UrlUtil.getUserTimeline(null, contactInfo.tele),info);
            }else if(userInfo != null){
                listStr = UrlUtil.getPageUrl(UrlUtil.getUserTimeline(null, userInfo.getUid()),info);
            }
        }else{
            if (!noMoreHistory)
            {
                // since_id from the first item fetches entries newer than it; max_id from the last
                // item fetches entries older than it.
                if (isPull)
                    info.setSince_id(mMoments.get(0).getMoment_id());
                else
                    info.setMax_id(mMoments.get(mMoments.size() - 1).getMoment_id());
                
                if(contactInfo == null && userInfo == null ){
                    Toast.makeText(this, "个人主页用户uid不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if(contactInfo != null){
                    listStr = UrlUtil.getPageUrl(UrlUtil.getUserTimeline(null, contactInfo.tele),info);
                }else if(userInfo != null){
                    listStr = UrlUtil.getPageUrl(UrlUtil.getUserTimeline(null, userInfo.getUid()),info);
                }
            }
            else
            { 
                if (!isPull)
                {
                    ToastUtil.showToast(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans(TextUtil.NO_MORE_LAST));
                }
                else
                {
                    // After history has run out, newer moments can still be fetched, anchored on
                    // the first item.
                    info.setSince_id(mMoments.get(0).getMoment_id());
                }
            
                if(contactInfo == null && userInfo == null ){
                    Toast.makeText(this, "个人主页用户uid不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if(contactInfo != null){
                    listStr = UrlUtil.getPageUrl(UrlUtil.getUserTimeline(null, contactInfo.tele),info);
                }else if(userInfo != null){
                    listStr = UrlUtil.getPageUrl(UrlUtil.getUserTimeline(null, userInfo.getUid()),info);
                }
            }
        }
        

        // The task carries the timeline URL in listStr and this parser; it is executed against the
        // token URL built below, and the callbacks merge its result into mMoments.
        MomentTask task = new MomentTask(MomentRequestType.timeline, this, new MomentParser()
        {
            @SuppressWarnings("unchecked")
			@Override
            public void onFinish(Object obj)
            {
                if (obj != null)
                {
                    
                    if (obj instanceof List)
                    {
                        List<MomentBean> refreshMoments = (List<MomentBean>)obj;
                        if (refreshMoments != null)
                        {
                            // Pull-down path: new moments go to the top of the list.
                            if (isPull)
                            {
                                if (!refreshMoments.isEmpty())
                                {
                                	// isEmpty becomes true whenever any page returns moments and
                                	// is never reset here, so a later empty result does not clear
                                	// flContent.
                                	isEmpty = true;
                                    // A first load replaces whatever was in mMoments, including
                                    // any sentinel.
                                    if (isFirst)
                                        mMoments.clear();
                                    addHead(refreshMoments);
                                    //去掉空列表占位项
                                    if(mMoments.size()>=1){
                                        // The "-1" placeholder is dropped once real moments
                                        // arrive, so the empty prompt and real rows never show
                                        // together.
                                        MomentBean mblast = mMoments.get(mMoments.size()-1);
                                        if(mblast.getMoment_id().equals("-1")){
                                            mMoments.remove(mMoments.size()-1);
                                        }  
                                    }
                                    
                                    // The whole merged list, not only the new page, is written to
                                    // the local store.
                                    MomentResolver momentResolver = new MomentResolver(MomentPersonalPageActivity.this);
									momentResolver.addAllMomments(mMoments);

                                    // Fewer than 10 on the first load means the whole timeline
                                    // fits in one page, so history is closed at once with a "-2"
                                    // footer. Example: 7 moments give 7 rows plus the footer, and
                                    // later pull-ups stop requesting.
                                    if (isFirst && refreshMoments.size() < 10)
                                    {//首次加载不足一页
                                        noMoreHistory = true;
                                        MomentBean mbEmpty = new MomentBean();
                                        mbEmpty.setMoment_id("-2");
                                        mMoments.add(mbEmpty);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                                else
                                {//没有数据则显示“没有更多新闻了”
                                    //空列表时添加占位项
                                    if(mMoments.isEmpty()){
                                        // The "-1" placeholder is added only to a list that is
                                        // otherwise empty.
                                        MomentBean mbEmpty = new MomentBean();
                                        mbEmpty.setMoment_id("-1");
                                        mMoments.add(mbEmpty);
                                    }
                                    // The no-new-items toast appears only for an incremental pull,
                                    // not for a first or from-scratch load where since_id is "0".
                                    if (!info.getSince_id().equals("0") && !isFirst)
                                        ToastUtil.showToastPull(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans(TextUtil.NO_MORE_NEWS));
                                    mAdapter.notifyDataSetChanged();
                                }
                                // After any pull-down result, later pull-ups fetch older pages
                                // instead of reloading from scratch.
                                isFirst = false;
                                 
                                lvMomentList.setVisibility(View.VISIBLE);
                                pbLoading.setVisibility(View.INVISIBLE);
                            }
                            else
                            {//上拉加载历史，拉取更多数据

                               
                                // Pull-up path: older moments are appended after the existing
                                // ones.
                                if(!refreshMoments.isEmpty()){
                                	isEmpty = true;

                                     //去掉空列表占位项
                                     if(mMoments.size()>=1){
                                         MomentBean mb = mMoments.get(mMoments.size()-1);
                                         if(mb.getMoment_id().equals("-1")){
                                             mMoments.remove(mMoments.size()-1);
                                         }  
                                     }
                                     
                                     addTail(refreshMoments);
                                     mAdapter.notifyDataSetChanged();
                                }else{
                                    ToastUtil.showToastPull(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans(TextUtil.NO_MORE_LAST));
                                }
                                
                                //小于一页则显示没有更多历史
                                if (refreshMoments.size() < 10)
                                {
                                    // A short page closes history. The footer is not added after a
                                    // "-1" placeholder, so an empty timeline shows one prompt row,
                                    // not two.
                                    noMoreHistory = true;
                                    if(mMoments.size()>=1){
                                        MomentBean mb = mMoments.get(mMoments.size()-1);
                                        if(!mb.getMoment_id().equals("-1")){
                                            MomentBean mbEmpty = new MomentBean();
                                            mbEmpty.setMoment_id("-2");
                                            mMoments.add(mbEmpty);
                                        }  
                                    }else{
                                        // An empty list receives the footer alone.
                                        MomentBean mbEmpty = new MomentBean();
                                        mbEmpty.setMoment_id("-2");
                                        mMoments.add(mbEmpty);
                                    }
                                    
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            // Every list result ends the refresh here and returns, so the shared
                            // tail below runs only for a null or non-list result.
                            lvMomentList.onRefreshComplete();
                            if(!refreshMoments.isEmpty()){
                                for(int i=0;i<refreshMoments.size();i++){
                                    MyLogger.getLogger(getClass().getName()).i("momentId = "+refreshMoments.get(i).getMoment_id());
                                }
                            }
                            return;
                        }
                    }
                }
                else
                {    
					Log.e("xyz obj==null", "xyz obj==null");
                    // A null result keeps the current rows and only reports the failure.
                    ToastUtil.showToast(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans(TextUtil.GET_DATA_FAILED));
                    pbLoading.setVisibility(View.INVISIBLE);
                }
                
                lvMomentList.onRefreshComplete();
                
                // flContent is emptied only when the list is empty and no page has ever returned
                // moments; IS_MOMENT_LIST is cleared with it.
                if (mMoments.isEmpty() && !isEmpty)
                {
                    flContent.removeAllViews();
                    IS_MOMENT_LIST = false;
                }
            }
            
            @Override
            public void onFailed(Object obj)
            {
                // A failure also ends the first-load phase, so the next pull-up asks for older
                // pages instead of reloading.
                isFirst = false;
                lvMomentList.onRefreshComplete();
                pbLoading.setVisibility(View.INVISIBLE);
                // A Boolean failure is treated as "nothing more". For pull-down it only shows a
                // toast; for pull-up its value becomes noMoreHistory, so true stops further
                // history requests. Any other failure value shows the generic error toast.
                if (obj instanceof Boolean)
                {
                    if (isPull)
                    {
                          ToastUtil.showToastPull(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans(TextUtil.NO_MORE_NEWS));
                    }
                    else
                    {
                        noMoreHistory = (Boolean)obj;
                        ToastUtil.showToast(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans(TextUtil.NO_MORE_LAST));
                    }
                }
                else
                {
                    ToastUtil.showToast(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans(TextUtil.GET_DATA_FAILED));
                }
            }
        }, listStr);
        
        // Token endpoint with the app key; this is the URL the task is executed with, while the
        // timeline URL travels inside the task.
        String url = HttpEqClient.HTTP_APP_SERVER + "oauth/token?appkey=" + HttpEqClient.APP_KEY;
        MyLogger.getLogger("pullDataFromServer").d("url:"+url);
        task.execute(url);
    }
    
    private void addHead(List<MomentBean> refreshMoments)
    {
        // Walks the page from last to first, inserting each moment at index 0, so the page keeps
        // its order at the top. Example: list [D] and page [A,B,C] give [C,D], then [B,C,D], then
        // [A,B,C,D]. Any moment that contains already finds is skipped.
        int size = refreshMoments.size() - 1;
        for (int i = size; i > -1; i--)
        {
            MomentBean moment = refreshMoments.get(i);
            if (!mMoments.contains(moment))
            {
                mMoments.add(0, moment);
            }
            
        }
    }
    
    private void addTail(List<MomentBean> refreshMoments)
    {
        // Appends in page order, skipping any moment that contains already finds, so a page
        // overlapping the current tail adds only the new entries.
        int size = refreshMoments.size();
        for (int i = 0; i < size; i++)
        {
            MomentBean moment = refreshMoments.get(i);
            if (!mMoments.contains(moment))
            {
                mMoments.add(moment);
            }
        }
    }
    
    public void doBack(View view) 
    {
        // Routed through finish so that collected deletions are returned to the caller.
        finish();
    }
    
   
    /**
     * Position 0 is the background header; position n ≥ 1 shows mMoments[n-1], and sentinel
     * moments render as plain prompt rows in the no-picture layout.
     */
    class MomentAdatper extends BaseAdapter
    {
        
        @Override
        public int getCount()
        {
            // One extra row for the background header. Example: 3 moments give 4 rows.
            return mMoments.size()+1;
        }
        
        @Override
        public Object getItem(int position)
        {
            // The header row has no backing moment, so it yields null.
            return position == 0 ? null : mMoments.get(position - 1);
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public int getItemViewType(int position)
        {
        	// The type follows the image count: a sentinel or a moment without images gives
        	// TYPE_NOPIC, one image gives TYPE_ONEPIC, and two or more give TYPE_PICS. Example: 4
        	// image URLs give TYPE_PICS.
        	int type = TYPE_NOPIC;
        	if(position == 0){
        		type = TYPE_BG;
        	}else{
        		MomentBean moment = mMoments.get(position-1);
        		if(!moment.getMoment_id().equals("-1") && !moment.getMoment_id().equals("-2")){
        			int picNums = 0;
        			if(moment.getImageUrls()!=null&&!moment.getImageUrls().isEmpty()){
        				picNums = moment.getImageUrls().size();
        			} 
        			if(picNums != 0){
        				if(picNums == 1){

        					type = TYPE_ONEPIC;
        				}else{
        					type = TYPE_PICS;
        				}
        			}
        		}
        	}
        	return type;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        { 

           // Each call inflates a fresh layout for its type in place of the view passed in, so the
           // holder is built on the new view.
           ViewHolder holder = null;
           int type = getItemViewType(position);
           if (type == TYPE_NOPIC)
           {
               convertView = getLayoutInflater().inflate(R.layout.item_moment_personal, null);
           }
           else if(type == TYPE_ONEPIC){
        	   convertView = getLayoutInflater().inflate(R.layout.item_moment_onepic_personal, null);
	   }
           else if (type == TYPE_PICS)
           {
               convertView = getLayoutInflater().inflate(R.layout.item_moment_pic_personal, null);
           }
           else if(type == TYPE_BG)
           {
		// Background row: identity comes from contactInfo first, else from userInfo; with neither,
		// the row keeps its layout defaults.
		convertView = getLayoutInflater().inflate(R.layout.item_moment_background_personal, null);
		if(convertView.getTag() == null){
			holder = new ViewHolder();
			holder.tvBgName = (TextView)convertView.findViewById(R.id.tv_name);
			holder.rivBgAvatar= (RoundImageView)convertView.findViewById(R.id.riv_avatar);
			holder.ivBg = (ImageView)convertView.findViewById(R.id.iv_background_image);
			holder.tvBgCompany = (TextView)convertView.findViewById(R.id.tv_company);

			if(contactInfo != null){
				HeadImgCreate.getAvatarBitmap(holder.rivBgAvatar, contactInfo.tele, System.currentTimeMillis(), contactInfo.name);
	    	holder.tvBgCompany.setText(contactInfo.organizationName);
	    	holder.tvBgName.setText(contactInfo.name);
	    	}else if(userInfo != null){

	    		HeadImgCreate.getAvatarBitmap(holder.rivBgAvatar, userInfo.getUid(), System.currentTimeMillis(), userInfo.getName());
	    		// The company shown is the first organization name, or empty text when the list is
	    		// null or empty.
	    		if(userInfo.getOrgname() !=null  && userInfo.getOrgname().size() > 0){
	    			holder.tvBgCompany.setText(userInfo.getOrgname().get(0));
                }else{
					holder.tvBgCompany.setText("");
				}
				holder.tvBgName.setText(userInfo.getName());
			}
			// Avatar tap: with a contact, opens InfoHead on the full-size picture URL; with only
			// userInfo, opens the contact detail page; with neither, shows a toast.
			holder.rivBgAvatar.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(contactInfo == null && userInfo == null ){
        				Toast.makeText(MomentPersonalPageActivity.this, "用户信息不能为空", Toast.LENGTH_SHORT).show();
        			}else{
        				if(contactInfo != null){
        					Intent intent = new Intent();
								String url = contactInfo.imag;
								if(url == null)
								{
									Toast.makeText(MomentPersonalPageActivity.this, "用户头像无法获取", Toast.LENGTH_SHORT).show();
								}
								
								else{
									if(url != null && !url.equals("")){
										// Turns the medium-size link into the original one by
										// string replacement. Example: ".../middle/p_middle.jpg"
										// becomes ".../original/real/p.jpg". An empty URL is
										// passed on unchanged.
										url = url.replace("middle/", "original/real/").replace("_middle", "");
									}
									intent.putExtra("photoUrl", url);
        				intent.putExtra("name", contactInfo.name);
									intent.setClass(MomentPersonalPageActivity.this, InfoHead.class);
									
									startActivity(intent);
								}

        				}else if(userInfo != null){
        					ContactDetailActivity.showDetailActivity(MomentPersonalPageActivity.this, userInfo.getUid());
        			}
        		}
				}
			});
			// A name tap acts only on a page opened with userInfo; on a page opened with a contact
			// it does nothing.
			holder.tvBgName.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					if(contactInfo == null && userInfo == null ){
        				Toast.makeText(MomentPersonalPageActivity.this, "用户信息不能为空", Toast.LENGTH_SHORT).show();
        			}else{
        				if(contactInfo == null && userInfo != null){
        					ContactDetailActivity.showDetailActivity(MomentPersonalPageActivity.this, userInfo.getUid());
						}
        			}
				}
			});
    		}else
    		{
    			holder = (ViewHolder)convertView.getTag();
    		}
    		// The background drawable is applied again on every bind, resolved through
    		// NewBaseActivity.getDrawableId for bg_0.
    		holder.ivBg.setBackgroundResource(NewBaseActivity.getDrawableId(R.drawable.bg_0));
    		
    		return convertView;
    	}

           // From here on position is at least 1, so currentMb is this row's moment, possibly a
           // sentinel.
           final MomentBean currentMb = mMoments.get(position-1);

           if (convertView.getTag() == null)
           {
               holder = new ViewHolder();
               holder.tvContent = (EmojiTextView)convertView.findViewById(R.id.tv_content);
               holder.tvWhole = (TextView)convertView.findViewById(R.id.tv_whole);
               holder.tvPraise = (TextView)convertView.findViewById(R.id.tv_praise);
               holder.tvComment= (TextView)convertView.findViewById(R.id.tv_comment);
               holder.tvTime1 = (TextView)convertView.findViewById(R.id.tv_time1); 
               holder.tvTime2 = (TextView)convertView.findViewById(R.id.tv_time2); 
               holder.vTimeline1 = convertView.findViewById(R.id.v_timeline1); 
               holder.vTimeline2 =  convertView.findViewById(R.id.v_timeline2);
               holder.ivGreydot = (ImageView)convertView.findViewById(R.id.iv_greydot);
               holder.vbottomline = convertView.findViewById(R.id.bottomline); 
               // Timeline pieces per row: "-1" hides both, "-2" keeps only vTimeline2, the first
               // moment (position 1) keeps only vTimeline1, and every other moment shows both.
               if(currentMb.getMoment_id().equals("-1")){
                    holder.vTimeline2.setVisibility(View.GONE);
                    holder.vTimeline1.setVisibility(View.GONE);
               }else if(currentMb.getMoment_id().equals("-2")){
                    holder.vTimeline2.setVisibility(View.VISIBLE);
                    holder.vTimeline1.setVisibility(View.GONE);
               }else if(position ==1){
                   holder.vTimeline2.setVisibility(View.GONE);
                   holder.vTimeline1.setVisibility(View.VISIBLE);
               }else{
                   holder.vTimeline2.setVisibility(View.VISIBLE);
                   holder.vTimeline1.setVisibility(View.VISIBLE);
               }
           
               holder.tvNewContent = (TextView)convertView.findViewById(R.id.tv_new_content); 
           
                   // The picture views exist only in the one-picture and multi-picture layouts, so
                   // they are looked up only for those types and stay null otherwise.
                   if(type == TYPE_ONEPIC){
                       holder.ivPic = (ImageView)convertView.findViewById(R.id.one_pic);
                   }
                   if(type == TYPE_PICS){
                       holder.llPics = (LinearLayout)convertView.findViewById(R.id.llPics);
                       holder.gridView = (MyGridView)convertView.findViewById(R.id.myPics);
                   }
               convertView.setTag(holder);
           }
           else
           {
               holder = (ViewHolder)convertView.getTag();
              
           }
           
           
           

           // Real moments are bound by setData; sentinel rows hide the times, counters and toggle
           // and show a grey prompt in tvNewContent instead.
           if(!currentMb.getMoment_id().equals("-1") && !currentMb.getMoment_id().equals("-2")  ){
               setData(holder,position);
           }else{
                   holder.tvWhole.setVisibility(View.GONE);
                   holder.tvPraise.setVisibility(View.GONE);
                   holder.tvComment.setVisibility(View.GONE);
                   holder.tvTime1.setVisibility(View.GONE); 
                   holder.tvTime2.setVisibility(View.GONE); 
                   holder.vTimeline1.setVisibility(View.GONE); 

                   
                   if(currentMb.getMoment_id().equals("-1")){
                       holder.vTimeline2.setVisibility(View.GONE);
                       // The empty prompt depends on whether this is the user's own page: a
                       // contact is matched by tele against the account user id, a userInfo by
                       // phone against the account phone.
                       if(contactInfo != null){
                           if(contactInfo.tele.equals( AccountManager.getInstance().getAccount().getUserId())){
                                holder.tvNewContent.setText("   大家都在等你发动态哦～");
                           }else{
                                holder.tvNewContent.setText("   Ta在用心感受，什么都没留下...");
                           }
                       }else if(userInfo != null){
                           if(userInfo.getPhone().equals( AccountManager.getInstance().getAccount().getPhone())){
                                holder.tvNewContent.setText("   大家都在等你发动态哦～");
                           }else{
                                holder.tvNewContent.setText("   Ta在用心感受，什么都没留下...");
                           }
                       }
                       
                      
                   }else if(currentMb.getMoment_id().equals("-2")){
                       holder.vTimeline2.setVisibility(View.VISIBLE);
                       holder.tvNewContent.setText("没有更多的了");
                   }
                   
                   // Opaque light grey, so the prompt row stands apart from real content; the
                   // bottom line is hidden but keeps its space.
                   holder.tvNewContent.setTextColor(0xFFBBBBBB);
                   holder.vbottomline.setVisibility(View.INVISIBLE);
           } 
          
           return convertView;
        }
        
        private void setData(final ViewHolder holder, final int position)
        {
            final MomentBean moment = mMoments.get(position-1);

            // Time labels are hidden (INVISIBLE keeps their space) when this moment falls on the
            // same day as the one above it; position 1 keeps them as the layout sets them.
            // Example: two moments from one day show the date only on the first.
            if (position > 1)
            {
                String time1 = mMoments.get(position-1).getCreate_time();
                String time2 = mMoments.get(position-2).getCreate_time();

                if (DateUtil.isSameDay(time1, time2))
                {//是否同一天
                    holder.tvTime1.setVisibility(View.INVISIBLE);
                    holder.tvTime2.setVisibility(View.INVISIBLE);
                }
                else
                {
                    holder.tvTime1.setVisibility(View.VISIBLE);
                    holder.tvTime2.setVisibility(View.VISIBLE);
                }
            }
            
            
            // Both labels are filled from create_time even when hidden, so they hold the right
            // text if later shown.
            DateUtil.setTime2(holder.tvTime1,holder.tvTime2, moment.getCreate_time());

            // Tapping the text opens the detail page for this row's moment; the position checks
            // hold for any row setData binds, since it runs only for positions 1 to
            // mMoments.size().
            holder.tvNewContent.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    MyLogger.getLogger().e("position="+position);
                        if (position>0)
                        {
                            if (position <= mMoments.size()+1){
                        	    try{
                            		MomentBean currentMb = moment;
                            		if (!currentMb.getMoment_id().equals("-1") && !currentMb.getMoment_id().equals("-2")) {//-1表示列表为空
                            			Intent intent = new Intent(MomentPersonalPageActivity.this,
                            					MomentDetailActivity.class);
                            			intent.putExtra("moment", currentMb);
                            			intent.putExtra("position", position-2);
                            			startActivityForResult(intent, MOMENT_DETAIL);
                            		}
                            	    } catch (Exception e) {
                           		MyLogger.getLogger(getClass().getName()).d(e.toString());
                            		return;
                            	    }
                            }
                        }
                }
            });
            
            // The expanded or collapsed state is read from the bean, so it survives the row being
            // rebound.
            setNewContent(holder,moment,moment.isShowAll(),position);
            
            boolean isHasPic;
            if (moment.getImageUrls() != null && !moment.getImageUrls().isEmpty())
                isHasPic = true;
            else
                isHasPic = false;
            // One image shows its small link in ivPic; two or more go to the grid built by
            // setPicture.
            if (isHasPic)
            {
                if(moment.getImageUrls().size() ==1 ){
                    ImageLoader.getInstance().displayImage(moment.getImageUrls().get(0).getSmall_link(), holder.ivPic);
                    holder.ivPic.setOnClickListener(new OnClickListener()
                    {
                        
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(MomentPersonalPageActivity.this, CheckBigPicActivity.class);
                            // The cast requires getImageUrls to return an ArrayList; the viewer
                            // opens at index 0.
                            intent.putParcelableArrayListExtra("pic_path", (ArrayList<ImageBean>)moment.getImageUrls());
                           intent.putExtra("current_position", 0);
                           startActivity(intent);
                            }
                    });

                }else{
                    setPicture(holder.llPics, holder.gridView, moment.getImageUrls(), position);
                }
            }
            
         
            // Zero counts show empty text instead of "0".
            if(moment.getComment_num()>0){
                holder.tvComment.setText(""+moment.getComment_num());
            }else{
                holder.tvComment.setText("");
            }
            if(moment.getLike_num()>0){
                holder.tvPraise.setText(""+moment.getLike_num());
            }else{
                holder.tvPraise.setText("");
            }
            setLike(holder.tvPraise,moment);
            holder.tvComment.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(MomentPersonalPageActivity.this,MomentDetailActivity.class);
                    intent.putExtra("moment", mMoments.get(position-1));
                    intent.putExtra("position", position-1);
                    intent.putExtra("src", "comment");
                    startActivityForResult(intent,MOMENT_DETAIL);
                    }
                });
            holder.tvPraise.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    //防止连点
                    v.setEnabled(false);
                    // The button stays disabled until a like callback branch re-enables it, so a
                    // second tap cannot send another request while one is running.
                    likeMoment(moment,position,v);
                }
        
            });
            holder.tvWhole.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // The toggle's current label decides the action: the "whole" label expands and
                    // "pack up" collapses. The choice is saved on the bean so a rebind keeps it.
                    if(holder.tvWhole!=null && holder.tvWhole.getText()!= null && holder.tvWhole.getText().equals(getResources().getString(R.string.whole_word))){
                        mMoments.get(position-1).setShowAll(true);
                        setNewContent(holder,moment,true,position);
                      

                    }else if(holder.tvWhole!=null && holder.tvWhole.getText()!= null && holder.tvWhole.getText().equals(getResources().getString(R.string.pack_up))){

                        mMoments.get(position-1).setShowAll(false);
                        setNewContent(holder,moment,false,position);
                    }
                        // setSelection takes a list position, one ahead of the adapter position,
                        // so this brings the same row to the top after its height changes.
                        lvMomentList.setSelection(position+1);
                }
            });
            
            
            new OnClickListener(){

                @Override
                public void onClick(View v)
                {
					ContactDetailActivity.showDetailActivity(MomentPersonalPageActivity.this, userInfo.getUid());
								
				}
            };
            
            
            // Both time labels open the detail page for this moment.
            holder.tvTime1.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(MomentPersonalPageActivity.this,MomentDetailActivity.class);
                    intent.putExtra("moment", mMoments.get(position-1));
                    intent.putExtra("position", position-1);
                    startActivityForResult(intent, MOMENT_DETAIL);
                }
            
            });
            
            holder.tvTime2.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v)
                {
                        Intent intent = new Intent(MomentPersonalPageActivity.this,MomentDetailActivity.class);
                        intent.putExtra("moment", mMoments.get(position-1));
                        intent.putExtra("position", position-1);
                        startActivityForResult(intent, MOMENT_DETAIL);
                }
            
            });
                 
           // Applies the theme text colour to the toggle after all other binding.
           setSkin(holder);
        }
        
        private void setLike(TextView tvPraise,MomentBean moment){
            Drawable drawable = getResources().getDrawable(R.drawable.icon_like_nm);
    		// A liked value of "1" gives the highlight colour and the pressed icon tinted with the
    		// theme colour; any other value, including null, gives the normal colour and icon.
    		if (moment.getLiked()!=null){
    			if(moment.getLiked().equals("1")){
    				tvPraise.setTextColor(getResources().getColor(R.color.cor4));
    				drawable = BitmapUtil.tintDrawable(getResources().getDrawable(R.drawable.icon_like_pre),
    					    ColorStateList.valueOf(getResources().getColor(NewBaseActivity.resId))); 
    			}else{
    				tvPraise.setTextColor(getResources().getColor(R.color.cor6));
    			} 
    		
    		}else{
    			tvPraise.setTextColor(getResources().getColor(R.color.cor6));
    		} 
    		// setCompoundDrawables uses the drawable's own bounds, so they are set to its
    		// intrinsic size first or the icon would not appear.
    		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),  
                    drawable.getIntrinsicHeight());  
    		tvPraise.setCompoundDrawables(drawable, null, null, null); 
        }
        /*
         * 放大头像
         */
       public void head_zoomOut(View v, UserInfo userInfo){
    	   Intent intent = new Intent();
    	   String originLink = userInfo.getAvatar();
    	   
    	   // A null avatar does nothing; a non-empty one is rewritten to its original-size link
    	   // before InfoHead opens.
    	   if(originLink != null){
    		   if(originLink!=null&&!originLink.equals("")){
          			originLink = originLink.replace("middle/", "original/real/").replace("_middle", "");
              }
    		   
    		   intent.putExtra("photoUrl", originLink);
    	       intent.putExtra("name", userInfo.getName());
    	       intent.setClass(MomentPersonalPageActivity.this, InfoHead.class);
    	      startActivity(intent);
    		   
    	   }
       }
        
        private void setNewContent(ViewHolder holder, MomentBean moment, boolean flag, int position)
        {
            // Null or empty content hides both the text and the toggle.
            if(moment.getContent()!= null && !moment.getContent().equals("")){
                holder.tvNewContent.setVisibility(View.VISIBLE);
                CharSequence chars = EmojiManager.addSmileySpans(moment.getContent());
                
                holder.tvNewContent.setText(chars);
                //不设置无法实现点击
                holder.tvNewContent.setMovementMethod(LinkMovementClickMethod.getInstance());
                
                // The line count is cached on the bean; 0 means not measured yet, so a runnable
                // posted to the view reads getLineCount after layout, caches it, and then applies
                // the collapse.
                if(moment.getLineCount()>0)
                {
                    doTextShow(moment.getLineCount(), holder, flag);
                }else{
                    holder.tvNewContent.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            int lineCount = holder.tvNewContent.getLineCount();
                            moment.setLineCount(lineCount);
                            doTextShow(lineCount, holder, flag);
                        }
                    });
                }
                
               
            }else{
                holder.tvNewContent.setVisibility(View.GONE);
                holder.tvWhole.setVisibility(View.GONE);
            }
        }
        
        
        private void doTextShow(int lineCount, ViewHolder holder, boolean flag)
        {
            // More than MAX_LINE lines shows the toggle: collapsed caps the text at 6 lines,
            // expanded raises the cap to the full count. Example: 9 lines collapsed show 6 and the
            // "whole" label; expanded show 9 and "pack up". At 6 or fewer the toggle is hidden.
            if(lineCount>MAX_LINE){
                
                holder.tvWhole.setVisibility(View.VISIBLE);
               
                if (!flag)
                {
                    holder.tvNewContent.setMaxLines(MAX_LINE);
                    holder.tvWhole.setText(getResources().getString(R.string.whole_word));
                }
                else
                {
                    holder.tvWhole.setText(getResources().getString(R.string.pack_up));
                    holder.tvNewContent.setMaxLines(lineCount);
                }
            }else{
                holder.tvWhole.setVisibility(View.GONE);
            }
        }
        
        private void setContent(ViewHolder holder, MomentBean moment, boolean flag,int position)
        {
            List<ImageBean> images = moment.getImageUrls();
            holder.tvContent.setMaxLines(MAX_LINE);
            if (images != null && !images.isEmpty() && images.size() > 3)
            {
            }
            
            
            CharSequence chars = EmojiManager.addSmileySpans(moment.getContent());
            
            // The text stays INVISIBLE while it is set and measured, and is made visible or gone
            // only at the end according to the content.
            holder.tvContent.setVisibility(View.INVISIBLE);
            holder.tvContent.setMText(chars);
            //不设置无法实现点击
            holder.tvContent.setMovementMethod(LinkMovementClickMethod.getInstance());
            holder.tvContent.measure(0, 0);
            // The content width is computed once, from this view's layout params, and reused for
            // later rows.
            if (mContentWidth <= 0)
                getContentWidth(holder.tvContent);
            holder.tvContent.measureContentHeight(mContentWidth, false);
            // The line count comes from the EmojiTextView measurement at mContentWidth, not from a
            // laid-out TextView.
            int lineCount = holder.tvContent.getMLineCount(chars.toString());
            
            
            if (lineCount > MAX_LINE)
            {
                holder.tvWhole.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tvWhole.setVisibility(View.GONE);
            }
            
            // Both branches move the selection to this row, so the list stays on it after
            // expanding or collapsing.
            if (!flag)
            {
                holder.tvContent.setMaxLines(MAX_LINE);
                holder.tvWhole.setText(getResources().getString(R.string.whole_word));
                
                lvMomentList.setSelection(position+1);
            }
            else
            {
                holder.tvWhole.setText(getResources().getString(R.string.pack_up));
                holder.tvContent.setMaxLines(lineCount);
                lvMomentList.setSelection(position+1);
            }
            if(moment.getContent()!= null && !moment.getContent().equals("")){
                holder.tvContent.setVisibility(View.VISIBLE);
            }else{
                holder.tvContent.setVisibility(View.GONE);
            }
        }
        /***
        * 
        * 创建网格，并显示
        *
        * @param  list 图片列表
        */
       private void setPicture(LinearLayout llPics,MyGridView gridView,final List<ImageBean> list, final int position)
       {
           if (list != null && !list.isEmpty())
           {
               
               // Four images form a 2x2 grid; any other count uses 3 columns.
               if(list.size()==4){
                   gridView.setNumColumns(2);
                   // Right padding is the width left over after a 57dp margin and the column
                   // cells. Example: if the screen is 1080 px wide, dip2px gives 171 for 57 and
                   // 270 for 90, so two columns leave 1080 - 171 - 2*285 = 339 px.
                   int right = RCSApp.screen_width - Utility.dip2px(MomentPersonalPageActivity.this, 57) 
                           - (Utility.dip2px(MomentPersonalPageActivity.this, 90)+15)*2;
                   llPics.setPadding(0, 0, right, 0);
               }else{
                   
                   // With three columns and the same sizes, the padding is 1080 - 171 - 3*285 = 54
                   // px.
                   int right = RCSApp.screen_width - Utility.dip2px(MomentPersonalPageActivity.this, 57) 
                           - (Utility.dip2px(MomentPersonalPageActivity.this, 90)+15)*3;
                   llPics.setPadding(0, 0, right, 0);
                   gridView.setNumColumns(3);
               }
               gridView.setSelector(android.R.color.transparent);
               gridView.setAdapter(new MomentShowAdapter(MomentPersonalPageActivity.this,list,
                       9));
               // A touch on the blank part of the grid opens the moment's detail page as a row tap
               // would, and returning true consumes the touch.
               gridView.setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener()
               {
                   
                   @Override
                   public boolean onTouchBlankPosition()
                   {//面板空白处

                    if (position>=0)
                        {
                            Intent intent = new Intent(MomentPersonalPageActivity.this,
                                    MomentDetailActivity.class);
                            intent.putExtra("moment", mMoments.get(position-1));
                            intent.putExtra("position", position-1);
                            
                            startActivityForResult(intent, MOMENT_DETAIL);
                        }
                        return true;
                   }
               });
               
               gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                @Override
	                public void onItemClick(AdapterView<?> parent, View view, int position,
	                        long id) {
	                    // Here position is the tapped image's index, shadowing the row position;
	                    // the viewer receives the whole list and opens at that image.
	                    Intent intent = new Intent(MomentPersonalPageActivity.this,
	                            CheckBigPicActivity.class);
	                    intent.putParcelableArrayListExtra("pic_path", (ArrayList<ImageBean>)list);
	                    intent.putExtra("current_position", position);
	                    startActivity(intent);
	                }
			});
               llPics.setTag(list);
           }
            
       }
      
        private void likeMoment(final MomentBean moment, final int position, final View v){
            // The moment is sent with the like URL, and the task is executed against the token
            // URL.
            new MomentTask(MomentRequestType.like_it, MomentPersonalPageActivity.this, new MomentParser()
            {
                @Override
                public void onFinish(Object obj)
                {
                    
                    if (obj != null && obj instanceof BaseResult)
                    {
                        BaseResult result = (BaseResult)obj;
                        // Result 1 means the server accepted, so the like is toggled locally.
                        // Example: liked "1" with 3 likes becomes "0" with 2; not liked with 0
                        // becomes "1" with 1. The count never drops below zero.
                        if (result.getResult() == 1)
                        {//服务器确认成功
                        	    int likeNum = moment.getLike_num();
	                   if("1".equals(moment.getLiked())){
	                        	moment.setLiked("0");
	                        	if(likeNum >0){
	                        	    moment.setLike_num(likeNum>0?likeNum-1:likeNum);
	                        	}
	                   }else{
	                       moment.setLiked("1");
	                       moment.setLike_num(likeNum+1);
	                   }
	                   
	                     // The toggled moment is saved to the local store before the list is
	                     // redrawn.
	                     new MomentResolver(MomentPersonalPageActivity.this).updateMoment(moment);
	                     mAdapter.notifyDataSetChanged();
	                    v.setEnabled(true);
	                   
                        }
                        else if (result.getResult() == ErrorCode.CODE_MOMENT_DELETE)
                        {
                            // The server reports the moment as deleted, so it is removed from the
                            // list and from the local store.
                            ToastUtil.showToast(MomentPersonalPageActivity.this, getString(R.string.moment_deleted));
                            
                            removeMoment = moment;
                            removeMoment();
                            v.setEnabled(true);
                        }
                        else  
                        {//其他错误，请求失败
                            ToastUtil.showToast(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans(TextUtil.GET_DATA_FAILED));
                            v.setEnabled(true);
                        }
                    }
                    else
                    {//其他错误，请求失败
                        ToastUtil.showToast(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans(TextUtil.GET_DATA_FAILED));
                        v.setEnabled(true);
                    }
                    
                }

                @Override
                public void onFailed(Object obj)
                {
                    v.setEnabled(true);
                    ToastUtil.showToast(MomentPersonalPageActivity.this, EmojiManager.addSmileySpans(TextUtil.GET_DATA_FAILED));
                }
                
            }, UrlUtil.getLike(),moment).execute(UrlUtil.OAUTH_TOKEN);
        }
        
        protected void updateMoment(MomentBean moment,int position)
        {
            //刷新已显示的条目
            if(lvMomentList!=null){
                // Scans the visible list positions from first+1 to last+1, matches by moment id,
                // and rebinds that child in place through getView; the child index is the list
                // position minus the first visible position.
                int start = lvMomentList.getRefreshableView().getFirstVisiblePosition(); 
                int end = lvMomentList.getRefreshableView().getLastVisiblePosition(); 
                for(int i=start+1;i<=end+1;i++){ 
          
                    MomentBean currentMoment = (MomentBean) lvMomentList.getRefreshableView().getItemAtPosition(i); 
                    if(currentMoment.getMoment_id().equals(moment.getMoment_id())){
                        View view = lvMomentList.getRefreshableView().getChildAt(i - start); 
                        TextView tv = (TextView)view.findViewById(R.id.tv_content);
                        tv.getText().toString();
                        mAdapter.getView(position, view, lvMomentList.getRefreshableView());
                        break;
                    }
                } 
            }
        }

		/**
		 * One holder class serves both row kinds: the Bg fields are filled only for the header row
		 * and the rest only for moment rows.
		 */
		private class ViewHolder { 
            EmojiTextView tvContent;
            RoundImageView rivBgAvatar;
            TextView tvNewContent;
            TextView tvWhole;
            TextView tvBgCompany ;
            TextView tvBgName;
            TextView tvTime1;
            TextView tvTime2;
            TextView tvPraise,tvComment;
            ImageView ivGreydot;
            ImageView ivPic;
            ImageView ivBg;
            MyGridView gridView;
            LinearLayout llPics; 
            View vTimeline1,vTimeline2,vbottomline;
        }
        
        /**
         * Toggle text takes the theme colour from NewBaseActivity.textColor.
         */
        public void setSkin(ViewHolder holder){
            holder.tvWhole.setTextColor(getResources().getColor(NewBaseActivity.textColor));
        }
        
    }
    public void getContentWidth(EmojiTextView tvContent) {
        // The text's layout params must be LinearLayout.LayoutParams for this cast to succeed.
        int margin = getResources().getDimensionPixelSize(R.dimen.public_padding_12);
        int imageWidth = getResources().getDimensionPixelSize(R.dimen.public_padding_40);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
        // Width is the screen width minus two margins, the image width and the view's own side
        // margins. Example: 1080 px screen, 36 px margin, 120 px image and no side margins give
        // 1080 - 72 - 120 = 888.
        mContentWidth = RCSApp.screen_width - (margin * 2) - imageWidth - params.leftMargin
                - params.rightMargin;
}
	public boolean getScrollState()
    {
        return isScroll;
    }
	@Override
	protected void onResume()
	{
	    super.onResume();
	}   
	@Override
	protected void onPause()
	{
	    super.onPause();
	}
    @Override
    public void onClick(View v) 
    {
    	super.onClick(v);
        switch(v.getId())
        {
        	   case R.id.riv_avatar:
        		   // The uid stays empty when the page was opened with a ContactInfo, since only
        		   // userInfo supplies one here.
        		   String uid = "";
        		   if(userInfo != null){
        			   uid = userInfo.getUid();
        		   }
        		   ContactDetailActivity.showDetailActivity(MomentPersonalPageActivity.this, uid);
        		   break;
            default:
                break;
        }
    }
    
 
    public void onLeftClick() {
    	// Routed through finish so that collected deletions are returned to the caller.
    	finish();
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only for RESULT_OK, and only for requests made under MOMENT_DETAIL.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case MOMENT_DETAIL:
                    if(data!=null){
                        MomentBean moment = (MomentBean)data.getSerializableExtra("moment");
                        if(moment!=null){
                        	// Deleted moments are recorded for the result, so the caller drops
                        	// them from its list too.
                        	boolean isDelete = data.getBooleanExtra("delete_moment", false);
                        	// The moment is recorded as deleted even when it is no longer in
                        	// mMoments.
                        	if (isDelete) mDeleteBean.add(moment);
                            // Matches by moment id and stops at the first match: a deletion
                            // removes the entry and its stored row, otherwise the comment and like
                            // counts are copied and the returned moment is saved.
                            for(int i=0;i<mMoments.size();i++){
                                MomentBean m = mMoments.get(i);
                                if(m.getMoment_id().equals(moment.getMoment_id())){
                                    //删除
                                    if(isDelete){
                                        // removeMoment works on this field, so it is set just
                                        // before the call.
                                        removeMoment = m;
                                        removeMoment();
                                    }else{
                                    //更新
                                        m.setComment_num(moment.getComment_num());
                                        m.setLike_num(moment.getLike_num());
                                        new MomentResolver(MomentPersonalPageActivity.this).updateMoment(moment);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                            
                            
                            // When a deletion leaves only the "-2" footer, the footer becomes the
                            // "-1" empty prompt. Example: one moment plus footer, the moment is
                            // deleted, and the remaining row switches to the empty prompt.
                            if(mMoments.size()>=1){
                                MomentBean mb = mMoments.get(mMoments.size()-1);
                                if(mb.getMoment_id().equals("-2") && mMoments.size()==1){ 
                                    mb.setMoment_id("-1");
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }
    
	protected void removeMoment()
	{
	    // Removal from the list uses the removeMoment field, which every caller sets first; remove
	    // finds the entry by equals.
	    mMoments.remove(removeMoment);
		mAdapter.notifyDataSetChanged();//先在界面移除，再从数据库删除
		new MomentResolver(MomentPersonalPageActivity.this).deleteMoment(removeMoment);
	}
}
