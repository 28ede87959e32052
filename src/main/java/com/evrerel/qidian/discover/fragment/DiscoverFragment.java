/*
 * Builds a home tab with three parts: a banner pager that advances on its own, a three-column grid
 * of plugin entries filtered by login permissions, and a scrolling marquee. onCreateView inflates
 * the layout once and calls initView, which wires the views and then calls initData. initData
 * loads the marquee from the server when online, or from the account's saved texts when offline,
 * then rebuilds the plugin list and the banner list. The banner timer runs only while this tab
 * (index 3 of the host activity) is resumed and stops in onPause. A ChangeCropEvent from EventBus
 * reruns initData.
 */
package com.evrerel.qidian.discover.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.ChangeCropEvent;
import com.evrerel.qidian.common.utils.JsonUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.common.view.AutoScrollView;
import com.evrerel.qidian.common.view.MarqueeTextView;
import com.evrerel.qidian.conference.asynctask.CommonUtil;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.discover.activity.RcsWebActivity;
import com.evrerel.qidian.discover.adapter.DisPlugAdapter;
import com.evrerel.qidian.discover.bean.BannerAd;
import com.evrerel.qidian.discover.bean.DisPlug;
import com.evrerel.qidian.discover.bean.MarqueeBean;
import com.evrerel.qidian.discover.bean.MarqueeResponse;
import com.evrerel.qidian.discover.widget.BannerView;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.task.adapter.DividerGridItemDecoration;
import com.evrerel.qidian.task.widget.CustomViewPager;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DiscoverFragment extends BaseFragment implements
		View.OnClickListener {

	private RecyclerView mPlugListview = null;
	private DisPlugAdapter mPlugAdapter = null;
	private List<DisPlug> mPlugList = new ArrayList<DisPlug>();
	/**
	 * The banner pager adapter, the timer task and the click handler all read this one list, so
	 * its size decides the page count and where auto-scroll wraps.
	 */
	private List<BannerAd> urlList = new ArrayList<BannerAd>();
	SamplePagerAdapter mBannerAdapter;
	BannerView mBannerView;
	FrameLayout mBannerLayout;
	CustomViewPager mCustomViewPager;
	MarqueeTextView marqueeTextView;

	/**
	 * Null means auto-scroll is stopped; startBannerRun and stopBannerRun use this to avoid
	 * running two timers.
	 */
	private Timer mRunTimer;

	/**
	 * Kept as a field so the divider is added only once, even when initView runs again on the
	 * cached root view.
	 */
	private DividerGridItemDecoration mPlugDivider;

	AutoScrollView mScrollView;

	public static DiscoverFragment newInstance() {
		return new DiscoverFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is needed for onEventMainThread and is undone in onDestroy; a second
		// register of the same instance would throw.
		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is cached across view recreations, but initView still runs every time
		// and rebinds all views and data.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_tab_discover,
					container, false);
		}
		initView();
		return mRootView;
	}

	protected void initView() {
		super.initView();
		tvLeft.setVisibility(View.GONE);
		tvLeft.setEnabled(false);
		tvLeftText.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		tvTitle.setText(R.string.mainTab);
		tvRight.setVisibility(View.GONE);
		tvRight.setEnabled(false);

		mBannerView = (BannerView) mRootView.findViewById(R.id.ads_bv);
		mBannerLayout = (FrameLayout) mRootView.findViewById(R.id.ads_fl);
		mCustomViewPager = (CustomViewPager) mRootView
				.findViewById(R.id.ads_vp);
		mBannerAdapter = new SamplePagerAdapter();
		mCustomViewPager.setAdapter(mBannerAdapter);

		mCustomViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int i, float v, int i1) {

					}

					@Override
					public void onPageSelected(int i) {
						mBannerView.setChangePosition(i);
					}

					@Override
					public void onPageScrollStateChanged(int i) {

					}
				});

		mPlugListview = (RecyclerView) mRootView.findViewById(R.id.plug_rv);
		mPlugListview.setHasFixedSize(true);
		mPlugListview.setItemAnimator(new DefaultItemAnimator());
		// Plugin entries are laid out in a grid of three columns.
		mPlugListview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
		if (mPlugDivider == null) {
			mPlugDivider = new DividerGridItemDecoration(getActivity());
			mPlugListview.addItemDecoration(mPlugDivider);
		}

		marqueeTextView = (MarqueeTextView) mRootView.findViewById(R.id.tvScroll);

		initData();

	}

	/**
	 * The text list may be null when offline with no account. The offset starts 100 beyond the
	 * scroll width, and both values come from the app's stored screen width.
	 */
	private void initMarquee(List<String> texts) {
		marqueeTextView.setScrollWidth(RCSApp.screen_width);
		marqueeTextView.setCurrentPosition(RCSApp.screen_width + 100);
		marqueeTextView.setSpeed(7);
		marqueeTextView.setText(texts);
	}

	/**
	 * When online, getMarquee works asynchronously, so the plugins and banners below are built
	 * before any marquee response arrives.
	 */
	protected void initData() {
		if(!NetworkUtil.isNetworkAvailable(RCSApp.getInstance())){
			marqueeTextView.setVisibility(View.VISIBLE);
			List<String> texts = null;
			Account account = AccountManager.getInstance().getAccount();
			if(account !=  null) {
				texts = account.getMarquee();
			}
			initMarquee(texts);
		} else {
			getMarquee();
		}
		initPlugin();
		initBanners();
	}

	/**
	 * Builds two banners from local drawables and sizes the pager by the aspect ratio of a third
	 * image.
	 */
	private void initBanners() {

		urlList.clear();

		BannerAd bannerAd = new BannerAd();
		bannerAd.imgId = R.drawable.banner_new;
		urlList.add(bannerAd);

		BannerAd bannerAd2 = new BannerAd();
		bannerAd2.imgId = R.drawable.banner03;

			urlList.add(bannerAd2);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds, only outWidth and outHeight are filled and no bitmap is
		// allocated.
		opts.inJustDecodeBounds = true;
		// 只解码边界，获取图片资源的宽高
		BitmapFactory.decodeResource(getResources(), R.drawable.banner_use, opts);
		opts.inJustDecodeBounds = false;
		int w = opts.outWidth;
		int h = opts.outHeight;

		FrameLayout.LayoutParams viewPagerParams = (FrameLayout.LayoutParams) mCustomViewPager
				.getLayoutParams();
		viewPagerParams.width = RCSApp.screen_width;
		// Multiplying before dividing keeps integer precision; for example, a 750x300 image on a
		// 1080 screen gives 1080 * 300 / 750 = 432.
		viewPagerParams.height = RCSApp.screen_width * h / w;
		mCustomViewPager.setLayoutParams(viewPagerParams);

		// The adapter must be told that the count changed; the indicator then receives the same
		// count (2).
		mCustomViewPager.getAdapter().notifyDataSetChanged();
		mBannerView.setToatlSize(urlList.size());

	}

	private void initPlugin() {
		mPlugList.clear();
		String[] names = getResources().getStringArray(R.array.maintab);
		// resIds[i] pairs with names[i], so the string array must keep this order and hold no more
		// than these 11 entries, or the index fails.
		int[] resIds = {
				R.drawable.icon_liuliang,
				R.drawable.icon_messaging1,
				R.drawable.icon_page,
				R.drawable.icon_phone,
				R.drawable.find_icon_announce_nor,
				R.drawable.find_icon_approve_nor,
				R.drawable.find_icon_attendance_nor,
				R.drawable.icon_new_kapqin,
				R.drawable.find_icon_commission_nor,
				R.drawable.find_icon_heshegnhuo,
				R.drawable.find_icon_shared_nor};

		for (int i = 0; i < names.length; i++) {

			// This entry shows if the login permission allows telconf. Without a permission
			// object, it falls back on a preference keyed by user id plus "_USER_ISTELCONF", and
			// it is hidden when there is no account at all.
			if (names[i].equals("随心议")) {
				if (AccountManager.getInstance().getLoginPermission() == null) {
					MyLogger.getLogger().e("loginPermission == null");
					Log.e("dbg", "loginPermission == null");
					if (AccountManager.getInstance().getAccount() != null) {
						boolean isTelConf = RCSApp
								.getInstance()
								.getPreferences()
								.getBoolean(
										AccountManager.getInstance()
												.getAccount().getUserId()
												+ "_USER_ISTELCONF", false);
						MyLogger.getLogger().e("isTelConf from sp : " + isTelConf);
						if (!isTelConf) {
							continue;
						}
					} else {
						continue;
					}
				} else if (!AccountManager.getInstance().getLoginPermission()
						.isTelconf()) {
					MyLogger.getLogger().e("loginPermission.isTelconf == false");
					Log.e("dbg", "loginPermission.isTelconf == false");
					continue;
				}

			}

			// This entry needs a non-null permission with the shared-platform flag set.
			if (names[i].equals("产品共享平台")) {
				if (AccountManager.getInstance().getLoginPermission() == null
						|| !AccountManager.getInstance().getLoginPermission()
								.isShared_platform()) {
					continue;
				}
			}

			DisPlug disPlug = new DisPlug(names[i], resIds[i]);
			mPlugList.add(disPlug);

		}

		// A new adapter is set on each call because the list was cleared and rebuilt.
		mPlugAdapter = new DisPlugAdapter(mPlugList, getActivity());

		mPlugListview.setAdapter(mPlugAdapter);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("dbg", "DiscoverFragment:onResume");
		// The host must be MainTabActivity. Index 3 is this tab, and only then do the timer and
		// the marquee refresh start, so hidden tabs do no work.
		if (((MainTabActivity) getActivity()).getCurrentIndex() == 3) {
			Log.e("dbg",
					"DiscoverFragment:onResume:currentIndex==discover_tab_id");
			startBannerRun();
			if(!NetworkUtil.isNetworkAvailable(RCSApp.getInstance())){
				marqueeTextView.setVisibility(View.VISIBLE);
				List<String> texts = null;
				Account account = AccountManager.getInstance().getAccount();
				if(account !=  null) {
					texts = account.getMarquee();
				}
				initMarquee(texts);
			} else {
				getMarquee();
			}
		}
		MobclickAgent.onEvent(getActivity(), "home_page");
		MobclickAgent.onPageStart("DiscoverFragment");

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping here keeps the timer from posting page changes while the fragment is not shown.
		stopBannerRun();

		MobclickAgent.onPageEnd("DiscoverFragment");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Pages are built on demand from urlList; each page is a plain ImageView.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urlList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			ImageView photoView = new ImageView(container.getContext());
			photoView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each page is added at full width and 200dp height inside the pager, whose own size
			// was set in initBanners.
			container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT,
					CommonUtil.dip2px(getActivity(), 200));
			BannerAd bannerAd = urlList.get(position);
			photoView.setImageResource(bannerAd.imgId);
			photoView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!NetworkUtil
							.isNetworkAvailable(DiscoverFragment.this
									.getActivity())) {
						ToastUtil.showToast(getActivity(), "网络未连接");
					} else {

						MobclickAgent.onEvent(DiscoverFragment.this
								.getActivity(), "DiscoverBanner");
						// Reads urlList at click time by the captured position.
						BannerAd bannerAd = urlList.get(position);
						// A banner without a URL falls back on its position: position 1 opens the
						// fixed life page, and position 0 does nothing.
						if(TextUtils.isEmpty(bannerAd.bannerUrl)) {
							if(position != 8) {
								if(position == 1) {
									String url = "https://life-portal.example/h5-web/page/navPage/";
									RcsWebActivity.showActivity(DiscoverFragment.this
											.getActivity(), "和生活", url, false);
								} else if(position == 0) {

								}
							}
						} else {
							RcsWebActivity.showActivity(DiscoverFragment.this
									.getActivity(), bannerAd.bannerTitle,
									bannerAd.bannerUrl, false);
						}

					}
				}
			});
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match.
			return view == object;
		}

	}

	/**
	 * Does nothing if a timer already runs or there are no banners. The first advance comes after
	 * 7 seconds, then one every 7 seconds.
	 */
	private void startBannerRun() {
		if (mRunTimer == null && urlList.size() != 0) {
			mRunTimer = new Timer();
			mRunTimer.schedule(new RunTimerTask(), 7000, 7000);
		}
	}

	private void stopBannerRun() {
		if (mRunTimer != null) {
			mRunTimer.cancel();
			mRunTimer.purge();
			// A cancelled java.util.Timer cannot schedule again, so it is dropped and
			// startBannerRun makes a new one.
			mRunTimer = null;
		}
	}

	private class RunTimerTask extends TimerTask {

		@Override
		public void run() {
			// TimerTask runs on the timer's background thread; post moves the page change onto the
			// UI thread.
			mCustomViewPager.post(new Runnable() {
				@Override
				public void run() {
					// Wraps to the first page. With 2 banners, item 1 gives next = 2, which is
					// greater than 1, so next becomes 0.
					int next = mCustomViewPager.getCurrentItem() + 1;
					if (next > (urlList.size() - 1)) {
						next = 0;
					}
					mCustomViewPager.setCurrentItem(next);
				}
			});
		}
	}

	@Override
	public void onEventMainThread(IEventType eventType) {
		// A change of company reloads the marquee, plugins and banners for the new context.
		if (eventType instanceof ChangeCropEvent) {
			initData();
		}
	}
	/**
	 * Fetches marquee texts for the logged-in corporation's id. With no account it returns and
	 * leaves the marquee's visibility unchanged.
	 */
	public void getMarquee() {
		if (AccountManager.getInstance().getAccount() == null) {
			return;
		}
		Corporation corporation = AccountManager.getInstance().getAccount()
				.getLoginCorporation();
		HttpEqClient.get("/neas_sc/v1/marquee/" + corporation.getCorp_id(),
				null, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						// On a failed request the marquee is hidden; any saved texts are not
						// shown.
						marqueeTextView.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseString) {
						MyLogger.getLogger(getClass().getName()).d(
								" onSuccess response = " + responseString);
						Object obj = JsonUtil.getObjectFromJson(responseString,
								MarqueeResponse.class);
						// Set true only when at least one non-empty message arrived; those texts
						// are saved on the account for offline use and then displayed.
						boolean flag = false;
						if (obj != null) {
							MarqueeResponse marqueeResponse = (MarqueeResponse) obj;
							List<MarqueeBean> marquees = marqueeResponse
									.getMarquees();
							List<String> texts = new ArrayList<String>();
							if (marquees != null && !marquees.isEmpty()) {
								for (MarqueeBean marqueeBean : marquees) {
									if (!TextUtils.isEmpty(marqueeBean.getMsg())) {
										texts.add(marqueeBean.getMsg());
										MyLogger.getLogger(getClass().getName())
												.d(" marquee text = "
														+ marqueeBean.getMsg());
									}
								}
								if (!texts.isEmpty()) {
									flag = true;
									Account account = AccountManager.getInstance().getAccount();
									if(account != null) {
										account.saveMarquee(texts);
									}
									marqueeTextView.setVisibility(View.VISIBLE);
									initMarquee(texts);
								}
							}
						}
						// Hides the marquee on unparsable JSON, a null or empty list, or messages
						// that are all empty.
						if (!flag) {
							marqueeTextView.setVisibility(View.GONE);
						}
					}
				});
	}
}
