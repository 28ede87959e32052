/*
 * A ListView with a pull-down header that starts a refresh and a footer that loads more, either on
 * click or automatically when the list is scrolled to the bottom. The constructor adds the header
 * and a wrapper holding a one-pixel line plus the footer, and init hides the header with a
 * negative top padding equal to its height. onTouchEvent drives a STATE machine (DONE,
 * PULL_To_REFRESH, RELEASE_To_REFRESH, REFRESHING) and changes the header padding, while onScroll
 * decides whether pulling is allowed and whether the footer shows. Work is handed out through
 * OnRefreshListener; the caller must answer with onRefreshComplete or onDoMoreComplete to reset
 * the header, the footer text and the isDoMore guard.
 */
package com.evrerel.qidian.workmoments.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.conference.asynctask.CommonUtil;

import java.lang.reflect.Field;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Set true by setonRefreshListener and by onScroll whenever position 0 (the header) is the
	 * first visible item; pull gestures are handled only while this and isPullToFresh are both
	 * true.
	 */
	private boolean isRefreshable = false;// 标记是否能显示并开始最初的刷新工作
	/**
	 * Toggled by setRefreshAble; false turns off all pull handling without touching scroll or
	 * load-more logic.
	 */
	private boolean isPullToFresh=true;
	private View header, footer;// 头视图，底部视图
	/**
	 * Used both as the negative top padding that hides the header and as the drag threshold for
	 * switching to RELEASE_To_REFRESH.
	 */
	private int headerContentHeight;// 头视图的高度，用来隐藏头视图
	private int footerContentHeight;
	private RotateAnimation animation;// 下拉刷新转换为松开刷新，箭头翻转为向上
	private RotateAnimation reverseAnimation;// 松开刷新转换为下拉刷新，箭头翻转为向下
	private RotateAnimation pullAnimation;// 进度条效果
	private OnRefreshListener refreshListener;// 该类型的刷新实现接口
	/**
	 * Makes startY be captured once per gesture, on DOWN or on the first MOVE; cleared on every
	 * ACTION_UP.
	 */
	private boolean isRecored;// 是否已经记录了按下的Y值
	private boolean isBack;// 向上的箭头翻转为向下刷新图标，此项标记记录了是否已经向下了
	private boolean isDoMore = false;// 上拉加载更多开始的标志
	private boolean isLoadAll = false;// 是否已经加载全部项
	/**
	 * Switched by openAudoload and closeAudoload; when true, onScroll calls doMore as soon as the
	 * list bottom is reached.
	 */
	private boolean isAudoDomore = false;//记录是否自动加载更多
	private TextView text_refresh, text_footer;
	private ImageView image_refresh;// 小箭头图片
	private ProgressBar progress, progress_footer;// 进度条
	private Context mContext;
	private LinearLayout footerParent;
	private View view;
	/**
	 * Finger travel is divided by this before it becomes header padding, so a 200 px drag moves
	 * the header 100 px.
	 */
	private int RATIO = 2;
	private int android_version = Build.VERSION.SDK_INT;// 获取API版本
	private OnScrollChangeListener scrollChangeListener;
	/**
	 * Adapter count saved when an automatic load starts, compared in onDoMoreComplete to see
	 * whether any rows arrived.
	 */
	private int curCount = 0;
	
	/**
	 * Only swaps the fields; the views already added to the list and the heights measured in init
	 * stay as they were.
	 */
	public void setHeader(View header,View footer){
		this.header = header;
		this.footer = footer;
	}

	/**
	 * The footer is nested in footerParent under a 1 px line that starts invisible; footerParent
	 * is what the list holds, while clicks, visibility and text act on the inner footer.
	 */
	@SuppressLint("NewApi")
	public RefreshListView(Context context, View header, View footer,
			BaseAdapter adapter,boolean isLoadAll) {
		super(context);
		footerParent = new LinearLayout(context);
		footerParent.setOrientation(LinearLayout.VERTICAL);
		footerParent.setPadding(0, 0, 0, 0);
		footerParent.setGravity(Gravity.CENTER_HORIZONTAL);
		
		view = new View(context);
		view.setBackgroundColor(getResources().getColor(R.color.cor2));
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
		view.setLayoutParams(layout);
		view.setVisibility(View.INVISIBLE);
		footerParent.addView(view);
		footerParent.addView(footer);
		
		mContext = context;
		this.header = header;
		this.footer = footer;
		this.adapter = adapter;
		this.isLoadAll = isLoadAll;
		addHeaderView(header);
		addFooterView(footerParent);
		setAdapter(adapter);
		setDividerHeight(0);
		setFooterDividersEnabled(false);
		setHeaderDividersEnabled(false);
		setCacheColorHint(0);
		setOverScrollMode(OVER_SCROLL_NEVER);
		
		// Any failure here, a missing internal field or a NoSuchMethodError from setScrollBarSize,
		// is only logged, and the list keeps its default scroll bar.
		try {
			int size = CommonUtil.dip2px(mContext, 4.0f);
			setScrollBarSize(size);
			// 通过反射替换竖直滚动条的滑块图片
			Field f = View.class.getDeclaredField("mScrollCache");
			f.setAccessible(true);
			Object scrollabilityCache = f.get(this);
			
			f = f.getType().getDeclaredField("scrollBar");
			f.setAccessible(true);
			Object scrollBarDrawable = f.get(scrollabilityCache);
			f = f.getType().getDeclaredField("mVerticalThumb");
			f.setAccessible(true);
			Drawable drawable = getResources().getDrawable(R.drawable.scrollbar_thumb_vertical);
			f.set(scrollBarDrawable, drawable);
		} catch (Exception e) {
			MyLogger.getLogger("all").e("",e);
		} catch (NoSuchMethodError e) {
			MyLogger.getLogger("all").e("",e);
		}
		
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		int w = android.view.View.MeasureSpec.makeMeasureSpec(0,
				android.view.View.MeasureSpec.UNSPECIFIED);
		int h = android.view.View.MeasureSpec.makeMeasureSpec(0,
				android.view.View.MeasureSpec.UNSPECIFIED);
		measure(w, h);
		this.setOnScrollListener(this);// 设置滑动事件
		// 设置上拉加载更多监听事件
		this.footer.setOnClickListener(new MyFooterListener());
		init();
	}

	/**
	 * Header and footer are measured before layout so their heights are known; the footer stays
	 * GONE until onScroll shows it.
	 */
	private void init() {
		measureView(header);
		measureView(footer);
		headerContentHeight = header.getMeasuredHeight();
		footerContentHeight = footer.getMeasuredHeight();
		header.setPadding(0, -headerContentHeight, 0, 0);

		// 初始化控件
		image_refresh = (ImageView) header.findViewById(R.id.refresh_image);
		text_refresh = (TextView) header.findViewById(R.id.refresh_text);
		progress = (ProgressBar) header.findViewById(R.id.progressBarImage);
		text_footer = (TextView) footer.findViewById(R.id.text_footer);
		progress_footer = (ProgressBar) footer
				.findViewById(R.id.progress_footer);

		// The arrow flips to -180 in 250 ms and back in 200 ms, with fillAfter keeping the final
		// angle; pullAnimation spins the progress bar one turn per second with no end (repeat -1).
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		pullAnimation = new RotateAnimation(-360, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		pullAnimation.setInterpolator(new LinearInterpolator());
		pullAnimation.setDuration(1000);
		pullAnimation.setFillAfter(true);
		pullAnimation.setRepeatCount(-1);

		if (isLoadAll) {
			progress_footer.setVisibility(View.GONE);
			text_footer.setText("已加载全部");
		} else {
			progress_footer.setVisibility(View.GONE);
			text_footer.setText("点击加载更多");
		}
		state = STATE.DONE;
		isRefreshable = false;
		footer.setVisibility(View.GONE);
	}

	// /////////////////////////////////////////////////
	// ///////////////// 事件处理 /////////////////////
	// ////////////////////////////////////////////////
	// 刷新状态控制变量
	private enum STATE {
		/**
		 * LOADING is treated like REFRESHING in onTouchEvent; MORE only resets the footer padding
		 * in changeHeaderViewByState.
		 */
		RELEASE_To_REFRESH, PULL_To_REFRESH, REFRESHING, DONE, LOADING, MORE
	}

	STATE state;
	int startY;
	int upY;
	int lastY;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(isRefreshable && isPullToFresh){
		switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
                if (isRecored == false) {
                        isRecored = true;
                        startY = (int) ev.getY();
                }
                break;
        case MotionEvent.ACTION_UP:
                // REFRESHING is left alone on release; a short pull (PULL) goes back to DONE and
                // hides the header, while a full pull (RELEASE) switches to REFRESHING and calls
                // the listener.
                if (state == STATE.REFRESHING || state == STATE.LOADING) {
                } else {
                	if (state == STATE.PULL_To_REFRESH) {
                        state = STATE.DONE;
                        changeHeaderViewByState();
                	}
                    if (state == STATE.RELEASE_To_REFRESH) {
                        state = STATE.REFRESHING;
                        changeHeaderViewByState();
                        onLvRefresh();
                    }
                }
                isRecored = false;
                isBack = false;

                break;

        case MotionEvent.ACTION_MOVE:
                int tempY = (int) ev.getY();
                if ((isRecored == false)) {
                        isRecored = true;
                        startY = tempY;
                }
                // With headerContentHeight 120: a 150 px drag gives 75 < 120, so PULL with padding
                // -120+75 = -45; at 240 px, 120 >= 120 gives RELEASE and padding 0; at 300 px the
                // padding is 30 and the header stretches; dragging back to 0 or above the start
                // gives DONE.
                if (state != STATE.REFRESHING && isRecored == true
                                && state!=STATE.LOADING) {
                        if (state == STATE.RELEASE_To_REFRESH) {
                                // Keeps the list pinned to its top while the header stretches, so
                                // the drag does not scroll rows.
                                setSelection(0);
                                if (((tempY - startY) / RATIO < headerContentHeight)
                                                && (tempY - startY) > 0) {//下拉不可以刷新
                                        state = STATE.PULL_To_REFRESH;
                                        changeHeaderViewByState();
                                } else if (tempY - startY <= 0) {
                                        state = STATE.DONE;
                                        changeHeaderViewByState();
                                }
                        }
                        if (state == STATE.PULL_To_REFRESH) {
                                setSelection(0);
                                if (((tempY - startY) / RATIO >= headerContentHeight)) {//下拉可以刷新
                                        state = STATE.RELEASE_To_REFRESH;
                                        isBack = true;
                                        changeHeaderViewByState();
                                } else if (tempY - startY <= 0) {//一次下拉
                                        state = STATE.DONE;
                                        changeHeaderViewByState();
                                }
                        }
                        // Checked after the other branches, so one MOVE can take DONE straight to
                        // PULL once the finger is below startY.
                        if(state == STATE.DONE){
                        	if(tempY - startY > 0){//再次下拉
                        		state = STATE.PULL_To_REFRESH;
                                changeHeaderViewByState();
                        	}
                        }

                        if (state == STATE.PULL_To_REFRESH) {
                        	//下拉可以刷新
                                header.setPadding(0, -1 * headerContentHeight+(tempY - startY) / RATIO, 0, 0);                        	
                        }
                        if (state == STATE.RELEASE_To_REFRESH) {
                                header.setPadding(0, (tempY - startY) / RATIO - headerContentHeight, 0, 0);

                        }

                }
                break;
		}
		}

		// Cleared even when pull handling is off, so the next gesture always records a new startY.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			isRecored = false;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Shows the refreshing header without changing state and without calling the listener.
	 */
	public void beginRefreshingState() {
		header.setPadding(0, 0, 0, 0);
		progress.clearAnimation();
		progress.setVisibility(View.VISIBLE);
		progress.startAnimation(pullAnimation);
		image_refresh.clearAnimation();
		image_refresh.setVisibility(View.GONE);
		text_refresh.setText("正在加载...");
		header.invalidate();
	}
	
	/**
	 * Setting isDoMore here makes doMore ignore clicks and auto-load until onDoMoreComplete clears
	 * it.
	 */
	public void beginDoMoreState(){
		isDoMore = true;
		text_footer.setText("加载中...");
		progress_footer.setVisibility(View.VISIBLE);
	}

	// 当拖动状态发生改变
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:// 松开刷新
			progress.clearAnimation();
			progress.setVisibility(View.GONE);
			image_refresh.setVisibility(View.VISIBLE);
			image_refresh.clearAnimation();
			image_refresh.startAnimation(animation);
			text_refresh.setText("松开即刻刷新...");
			break;
		case PULL_To_REFRESH:// 下拉刷新
			progress.clearAnimation();
			progress.setVisibility(View.GONE);
			image_refresh.setVisibility(View.VISIBLE);
			if (isBack) {
				isBack = false;
			}
			image_refresh.clearAnimation();
			image_refresh.startAnimation(reverseAnimation);// 箭头翻转到初始状态
			text_refresh.setText("下拉可以刷新...");
			break;
		case REFRESHING:// 正在加载
			header.setPadding(0, 0, 0, 0);
			progress.setVisibility(View.VISIBLE);
			progress.clearAnimation();
			progress.startAnimation(pullAnimation);
			image_refresh.clearAnimation();
			image_refresh.setVisibility(View.GONE);
			text_refresh.setText("正在加载...");
			header.invalidate();
			break;

		case DONE:// 刷新完毕
			header.setPadding(0, -1 * headerContentHeight, 0, 0);
			break;
		case MORE:
			footer.setPadding(0, 0, 0, 0);
			break;
		}
	}

	// 拖动滑动条时
	private void move(int curY) {

	}

	// 放手之后的处理
	private void up(int upY) {
	}

	// 加载更多，点击底部视图或滑动到底部自动加载时执行
	private void doMore() {
		// Nothing happens once everything is loaded or while a load is running, so repeated clicks
		// or scroll events call onDoMore only once per load.
		if(!isLoadAll && !isDoMore){
	        isDoMore = true;
	        text_footer.setText("加载中...");
	        progress_footer.setVisibility(View.VISIBLE);
	        if (refreshListener != null) {
	                refreshListener.onDoMore(this);
	        }
		}
	}

	        	
	/**
	* 计算headView的参数
	* 
	* @param child
	*/
	private void measureView(View child) {
	// A view with a fixed positive height is measured exactly; any other height is measured
	// UNSPECIFIED to get its natural height.
	ViewGroup.LayoutParams params = child.getLayoutParams();
	if (params == null) {
	        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0,
	        params.width);
	int lpHeight = params.height;
	int childHeightSpec;
	if (lpHeight > 0) {
	        childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
	                MeasureSpec.EXACTLY);
	} else {
	        childHeightSpec = MeasureSpec.makeMeasureSpec(0,
	                MeasureSpec.UNSPECIFIED);
	}
	child.measure(childWidthSpec, childHeightSpec);
	}
	// /////////////////////////////////////////////////
	// ///////////////// 滑动事件 ////////////////////
	// ////////////////////////////////////////////////


	int firstV = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwarded first, so outside listeners see every scroll event whatever happens next.
		if(scrollChangeListener != null)
			scrollChangeListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		
		// Near the top (first visible position 0 or 1) the footer is hidden, unless a load is
		// running; further down it is shown.
		if(firstVisibleItem == 0 || firstVisibleItem == 1){
			if(footer.getVisibility() != View.GONE && !isDoMore){
					footer.setVisibility(View.GONE);
			}
		}else{
			if(footer.getVisibility() != View.VISIBLE){
				footer.setVisibility(View.VISIBLE);
			}
		}
		this.firstV = firstVisibleItem;
		this.totalCount = totalItemCount;
		// The last child's bottom matching the list height means the list is scrolled fully down.
		if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
			View lastVisibleItemView = getChildAt(getChildCount() - 1);
            if (lastVisibleItemView.getBottom() == getHeight()) {
                    if (footer.getVisibility() == View.VISIBLE && !isDoMore) {
                    	if(isAudoDomore){
                    		// 滑动到底部时自动加载更多
                    		handTo = true;
                    		firstV =firstVisibleItem;
                    		curCount = getAdapter().getCount();
                    		doMore();
                    	}
                    }
            }
		}
		if (firstVisibleItem == 0) {
			isRefreshable = true;
		} else {
			isRefreshable = false;
		}
	}
	
	/**
	 * Registering a listener also enables pulling straight away.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}
	
	public void setScrollChangeListener(OnScrollChangeListener scrollChangeListener){
		this.scrollChangeListener = scrollChangeListener; 
	}

	int totalCount;

	// 触发刷新
	private void onLvRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		}
	}

	private class MyFooterListener implements OnClickListener {
		@Override
		public void onClick(View v) {
				doMore();
		}
	};

	// 手动刷新控件到正常状态
	public void onRefreshComplete(boolean isLoadAll) {
		// Hides the header and updates the footer text; isDoMore is not touched here.
		state = STATE.DONE;
		changeHeaderViewByState();
		setDoMore(isLoadAll);
	}

	// 手动刷新控件到完成更多状态
	public void onDoMoreComplete(boolean isLoadAll) {
		// If an automatic load added no rows, the list is moved up 1 px over 100 ms, so the last
		// row is no longer exactly at the bottom edge.
		if(!isLoadAll){
			if(footer.getVisibility() != View.GONE && handTo){
				// 自动加载后条目数未变化时，轻微滚动列表
				if(getAdapter().getCount() == curCount){
					handTo = false;
					smoothScrollBy(-1, 100);
				}
			}
		}
		setDoMore(isLoadAll);
		// isDoMore is cleared on a later message, so scroll callbacks that run before that message
		// still see a load in progress.
		post(new Runnable() {
			
			@Override
			public void run() {
				isDoMore = false;
			}
		});
	}

	/**
	 * Both branches hide the progress bar; only the text differs, and the stored flag makes doMore
	 * refuse further loads when true.
	 */
	public void setDoMore(boolean isLoadAll) {
		if (isLoadAll) {
			progress_footer.setVisibility(View.GONE);
			text_footer.setText("已加载全部");
		} else {
			progress_footer.setVisibility(View.GONE);
			text_footer.setText("点击加载更多");
		}
		this.isLoadAll = isLoadAll;
	}

	// 首项可见时隐藏头视图
	public void backCurrentView() {
		// firstV holds the first visible position from the latest onScroll, so the header is
		// hidden again only when the list is at its top.
		if(firstV == 0)
			header.setPadding(0, -1 * headerContentHeight, 0, 0);
	}
	
	/**
	 * Returns the 1 px line above the footer, which stays invisible unless the caller shows it.
	 */
	public View getBottomLine(){
		return view;
	}
	
	public View getFooterView(){
		return footerParent;
	}
	
	public View getHeaderView(){
		return header;
	}

	public void setRefreshAble(boolean isRefreshAble){
		this.isPullToFresh = isRefreshAble;
	}
	
	public void openAudoload(){
		this.isAudoDomore = true;
	}
	
	public void closeAudoload(){
		this.isAudoDomore = false;
	}
	
	/**
	 * Ignores the argument, so footer dividers can never be turned back on.
	 */
	@Override
	public void setFooterDividersEnabled(boolean footerDividersEnabled) {
		super.setFooterDividersEnabled(false);
	}
	
	@Override
	public void setDividerHeight(int height) {
		// Any height passed in is replaced with 0, which keeps the list without dividers.
		super.setDividerHeight(0);
	}
	
	private BaseAdapter adapter;
	boolean handTo = false;
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollChangeListener != null)
			scrollChangeListener.onScrollStateChanged(view, scrollState);
		
	}
	
	/**
	 * onRefresh comes from a released pull and onDoMore from a footer click or auto-load; each
	 * must be followed by the matching complete call.
	 */
	public static interface OnRefreshListener {
		public void onRefresh(RefreshListView list);
		public void onDoMore(RefreshListView list);
	}
	
	public static interface OnScrollChangeListener {
		public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount);
		public void onScrollStateChanged(AbsListView view, int scrollState);
	}
}
