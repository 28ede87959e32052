/*
 * Shows a paged, pull-to-refresh list of notifications about the user's work moments: comments on
 * their moment, replies to comments in it, replies to their comments, and likes. initView builds
 * the adapter, wires the list listeners, reads the unread flag from the arguments and calls
 * refreshData, which clears the list and calls getNotify. getNotify builds a PageInfo from the
 * newest or oldest loaded notification id and runs a MomentTask. The task's parser callbacks merge
 * the results into mNotifyList and end in completeFresh, which redraws the list. NotifyAdapter
 * draws each row through setData, setMoment and setUserInfo, and taps open the moment detail or
 * the author's personal page.
 */
package com.evrerel.qidian.workmoments.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.NetUtil;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.message.manager.EmojiManager;
import com.evrerel.qidian.workmoments.activity.MomentDetailActivity;
import com.evrerel.qidian.workmoments.activity.MomentPersonalPageActivity;
import com.evrerel.qidian.workmoments.entity.MomentBean;
import com.evrerel.qidian.workmoments.entity.NotifyBean;
import com.evrerel.qidian.workmoments.entity.PageInfo;
import com.evrerel.qidian.workmoments.entity.UserInfo;
import com.evrerel.qidian.workmoments.entity.response.NotifyListResult;
import com.evrerel.qidian.workmoments.parser.MomentParser;
import com.evrerel.qidian.workmoments.task.MomentRequestType;
import com.evrerel.qidian.workmoments.task.MomentTask;
import com.evrerel.qidian.workmoments.util.TextUtil;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.workmoments.util.UrlUtil;
import com.evrerel.qidian.workmoments.view.EmojiTextView;
import com.evrerel.qidian.workmoments.view.pulltofresh.PullToRefreshBase;
import com.evrerel.qidian.workmoments.view.pulltofresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class MomentNotifyFragment extends BaseFragment {
	public static final String UNREAD = "unread";
	/**
	 * Notification type codes compared with getNotify_type(). Types 1 to 3 are comment kinds that
	 * carry a comment object, and type 4 is a like that carries a like object instead. setMaxId,
	 * setSinceId, setData and both click handlers branch on these codes.
	 */
	public static final int COMMENT_FOR_MY_MOMENT = 1;
	public static final int COMMENT_FOR_COMMENT_IN_MY_MOMENT = 2;
	public static final int COMMENT_FOR_MY_COMMENT = 3;
	public static final int LIKE_FOR_MY_MOMENT = 4;
	public static final int MOMENT_MAX_LINE = 2;
	UserInfo ui = null;
	NotifyAdapter mAdapter;
	PullToRefreshListView mListView;
	List<NotifyBean> mNotifyList;
	FrameLayout mContent;
	ProgressBar mProgressBar;
	/**
	 * isAll is set once an older-page request returns fewer than 10 entries or none, and it stops
	 * later pull-ups from sending a request. isRefresh is true only during refreshData's first
	 * load, where it suppresses the "no more news" toast. isUnread picks the URL passed to
	 * UrlUtil.getGetNotify.
	 */
	boolean isAll, isRefresh, isUnread;// 是否已经加载所有数据

	/**
	 * The flag travels in the fragment arguments and is read back in initView, so it is still
	 * there when the system recreates the fragment.
	 */
	public static MomentNotifyFragment newInstance(boolean isUnread) {
		MomentNotifyFragment fragment = new MomentNotifyFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(UNREAD, isUnread);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated only once and then reused, but initView still runs on every
		// call, so the adapter and the list are rebuilt and the data is fetched again.
		if (mRootView == null) {
			mRootView = (FrameLayout) inflater.inflate(
					R.layout.fragment_moment_notify, null);
		}
		initView();
		MyLogger.getLogger(getClass().getName()).i(
				"MomentNotify onCreateView isUnread = " + isUnread);
		return mRootView;
	}

	/** 加载页面控件数据 */
	@Override
	protected void initView() {
		super.initView();
		mContent = (FrameLayout) mRootView.findViewById(R.id.fl_notify);
		mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progress);
		// 头部
		getActivity().getLayoutInflater().inflate(
				R.layout.plugincenter_listview_header, null);
		// 底部
		getActivity().getLayoutInflater().inflate(
				R.layout.plugincenter_listview_footer, null);
		// 适配器
		mAdapter = new NotifyAdapter();
		mNotifyList = new ArrayList<NotifyBean>();

		mListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.listNotify);
		mListView.setAdapter(mAdapter);
		if (mContent.getChildCount() < 2) {
			mContent.addView(mListView);
		}

		// Pull-down asks for entries newer than the first item, and pull-up asks for entries older
		// than the last item. Both clear isRefresh so that an empty answer may show a toast.
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isRefresh = false;
						getNotify(true);
					}

					@Override
					public void onPullUp() {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isRefresh = false;
						getNotify(false);
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is never treated as a data row, so the entry index is position - 1.
				// For comment types 1 to 3, the comment and its author are passed as well; a like
				// passes only the moment.
				if (position > 0) {
					final NotifyBean notify = mNotifyList.get(position - 1);
					Intent intent = new Intent(getActivity(),
							MomentDetailActivity.class);
					intent.putExtra("moment", notify.getMoment());
					intent.putExtra("position", position);
					intent.putExtra("src", "comment");
					if (notify.getNotify_type() < LIKE_FOR_MY_MOMENT
							&& notify.getNotify_type() > 0) {
						intent.putExtra("user_info", notify.getComment()
								.getUserinfo());
						intent.putExtra("comment", notify.getComment());
					}
					startActivityForResult(intent, 1005);
				}

			}
		});
		// The adapter reads the mNotifyList field on every call, so this replacement list is the
		// one it shows.
		mNotifyList = new ArrayList<NotifyBean>();
		Bundle bundle = getArguments();
		if (bundle != null)
			isUnread = bundle.getBoolean(UNREAD);
		refreshData();
	}

	/** 重新加载数据 */
	public void refreshData() {
		// The list is hidden behind the progress bar until completeFresh runs. isAll is reset so
		// that pull-up can page again.
		mNotifyList.clear();
		mListView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		isRefresh = true;
		isAll = false;
		getNotify(true);

	}

	/** 获取通知 */
	public void getNotify(final boolean isPull) {
		final PageInfo info = new PageInfo();
		// With nothing loaded yet, since and max are both "0" and the first page is requested.
		// Pull-down uses the id of the newest entry (index 0). Pull-up uses page -1 and the id of
		// the oldest entry.
		if (mNotifyList.isEmpty()) {
			info.setSince_id("0");
			info.setMax_id("0");
		} else if (isPull) {
			setSinceId(info);
		} else {
			if (isAll) {
				ToastUtil.showToast(getActivity(),
						EmojiManager.addSmileySpans(TextUtil.NO_MORE_LAST));
				// When everything is loaded, no request is sent, and completeFresh is posted 500
				// ms later to close the pull-up indicator.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						completeFresh();
					}
				}, 500);
				return;

			}
			info.setPage(-1);
			setMaxId(info);
		}

		String listStr = UrlUtil.getPageUrl(
				UrlUtil.getGetNotify(isUnread), info);
		MomentTask momentTask = new MomentTask(MomentRequestType.notify,
				getActivity(), new MomentParser() {
					@Override
					public void onFinish(Object obj) {
						// A null list or a result of another type falls through to the "get data
						// failed" toast below.
						if (obj != null && obj instanceof NotifyListResult) {
							NotifyListResult result = (NotifyListResult) obj;
							List<NotifyBean> notifyList = result
									.getNotifyList();
							if (notifyList != null) {
								if (isPull) {
									// Newer entries are inserted at index 0 so the list stays
									// newest first. Older pages are appended at the end.
									if (!notifyList.isEmpty())
										mNotifyList.addAll(0, notifyList);
									else {
										// The toast is shown only when entries were already loaded
										// (the since id is not "0") and this is not the first
										// load.
										if (getActivity() != null
												&& !info.getSince_id().equals(
														"0") && !isRefresh)
											ToastUtil
													.showToastPull(
															getActivity(),
															EmojiManager
																	.addSmileySpans(TextUtil.NO_MORE_NEWS));
									}
								} else {
									if (!notifyList.isEmpty()) {
										mNotifyList.addAll(notifyList);
										// A page is taken as full at 10 entries. For example, 7
										// returned entries set isAll, so the next pull-up only
										// shows the "no more" toast.
										if (notifyList.size() < 10)
											isAll = true;
									} else {
										if (getActivity() != null)
											ToastUtil
													.showToast(
															getActivity(),
															EmojiManager
																	.addSmileySpans(TextUtil.NO_MORE_LAST));
										isAll = true;
									}
								}
								completeFresh();
								return;
							}
						}
						if (getActivity() != null)
							ToastUtil.showToast(getActivity(),
									EmojiManager
											.addSmileySpans(TextUtil.GET_DATA_FAILED));
						completeFresh();
					}

					@Override
					public void onFailed(Object obj) {
						// completeFresh runs first, so the indicator closes even when the fragment
						// is no longer attached to an activity.
						completeFresh();
						if (getActivity() != null) {
							// A Boolean payload is treated as "no data". For an older-page
							// request, its value becomes isAll. Any other payload shows the
							// generic failure toast.
							if (obj instanceof Boolean) {
								if (isPull) {
									if (!info.getSince_id().equals("0") && !isRefresh) {
										ToastUtil
												.showToastPull(
														getActivity(),
														EmojiManager
																.addSmileySpans(TextUtil.NO_MORE_NEWS));
									}
								} else {
									isAll = (Boolean) obj;
									ToastUtil
											.showToast(
													getActivity(),
													EmojiManager
															.addSmileySpans(TextUtil.NO_MORE_LAST));
								}
							} else {
								ToastUtil
										.showToast(
												getActivity(),
												EmojiManager
														.addSmileySpans(TextUtil.GET_DATA_FAILED));
							}
						}
					}
				}, listStr);
		momentTask.execute(UrlUtil.OAUTH_TOKEN);
	}

	/**
	 * Every path that ends a request comes here. It stops the refresh indicator, redraws the rows
	 * and swaps the progress bar for the list.
	 */
	protected void completeFresh() {
		mListView.onRefreshComplete();
		mAdapter.notifyDataSetChanged();
		mListView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);

	}

	/**
	 * The oldest entry is the last one. Its id comes from the like for type 4 and from the comment
	 * otherwise. getNotify calls this only when the list is not empty.
	 */
	private void setMaxId(final PageInfo info) {
		NotifyBean notify = mNotifyList.get(mNotifyList.size() - 1);
		if (notify.getNotify_type() == LIKE_FOR_MY_MOMENT)
			info.setMax_id(notify.getLike().getLike_id());
		else
			info.setMax_id(notify.getComment().getComment_id());
	}

	/**
	 * The newest entry sits at index 0. Its id is chosen the same way as in setMaxId.
	 */
	private void setSinceId(final PageInfo info) {
		NotifyBean notify = mNotifyList.get(0);
		if (notify.getNotify_type() == LIKE_FOR_MY_MOMENT)
			info.setSince_id(notify.getLike().getLike_id());
		else
			info.setSince_id(notify.getComment().getComment_id());
	}

	/**
	 * The adapter holds no list of its own. It reads mNotifyList directly, so changes appear once
	 * completeFresh calls notifyDataSetChanged.
	 */
	class NotifyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNotifyList.size();
		}

		@Override
		public Object getItem(int position) {
			return mNotifyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated once, and their child lookups are cached in the tag. Recycled
			// views reuse that holder and are rebound by setData.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_moment_notify, null);
				holder = new ViewHolder();
				holder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.ivPic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvCompany = (TextView) convertView
						.findViewById(R.id.tv_company);
				holder.tvComment = (EmojiTextView) convertView
						.findViewById(R.id.tv_comment);
				holder.tvContent = (EmojiTextView) convertView
						.findViewById(R.id.tv_content);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			setData(holder, position);
			return convertView;
		}
	}

	class ViewHolder {
		ImageView ivAvatar;
		ImageView ivPic;
		TextView tvName;
		TextView tvCompany;
		EmojiTextView tvComment;
		EmojiTextView tvContent;
		TextView tvTime;
	}

	/**
	 * The name colour is applied again on every bind from BaseActivity.textColor.
	 */
	public void setSkin(final ViewHolder holder) {
		holder.tvName.setTextColor(getActivity().getResources().getColor(BaseActivity.textColor)); 
	}

	public void setData(final ViewHolder holder, final int position) {
		final NotifyBean notify = mNotifyList.get(position);
		MomentBean moment = notify.getMoment();
		UserInfo userinfo = null;
		String time = "", phone = "", comment = "";
		// Types 2 and 3 format the name of the replied-to comment's author together with the new
		// comment through R.string.comment_content. A like shows a fixed string. An unknown type
		// leaves the user null and the text empty.
		switch (notify.getNotify_type()) {
		case COMMENT_FOR_MY_MOMENT:
			userinfo = notify.getComment().getUserinfo();
			comment = notify.getComment().getContent();
			time = notify.getComment().getCreate_time();
			break;
		case COMMENT_FOR_COMMENT_IN_MY_MOMENT:
			userinfo = notify.getComment().getUserinfo();
			comment = getResources()
					.getString(
							R.string.comment_content,
							notify.getReply_comment().getUserinfo().getName(),
							notify.getComment().getContent());
			time = notify.getComment().getCreate_time();
			break;
		case COMMENT_FOR_MY_COMMENT:
			userinfo = notify.getComment().getUserinfo();
			comment = notify.getComment().getContent();
			comment = getResources()
					.getString(
							R.string.comment_content,
							notify.getReply_comment().getUserinfo().getName(),
							notify.getComment().getContent());
			time = notify.getComment().getCreate_time();
			break;
		case LIKE_FOR_MY_MOMENT:
			userinfo = notify.getLike().getUserinfo();
			comment = getResources().getString(R.string.like_somebody);
			time = notify.getLike().getCreate_time();
			break;
		default:
			break;
		}
		if (userinfo != null) {
			setUserInfo(userinfo, holder);
			phone = userinfo.getPhone();
		} else {
			// Clearing these fields stops a recycled row from showing the previous entry's name
			// and company.
			holder.tvName.setText("");
			holder.tvCompany.setText("");
		}
		DateUtil.setTime(holder.tvTime, time);
		holder.tvComment
				.setMText(EmojiManager.addSmileySpans(comment));
		setMoment(moment, holder);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UserInfo ui = null;
				// The user is picked again from the type at click time, so the listener needs
				// nothing from the bind besides the notification itself.
				if (notify.getNotify_type() == COMMENT_FOR_MY_MOMENT
						|| notify.getNotify_type() == COMMENT_FOR_COMMENT_IN_MY_MOMENT
						|| notify.getNotify_type() == COMMENT_FOR_MY_COMMENT)
					ui = notify.getComment().getUserinfo();
				else if (notify.getNotify_type() == LIKE_FOR_MY_MOMENT)
					ui = notify.getLike().getUserinfo();

				if (ui != null) {
					// Without a network connection, a failure toast is shown instead of opening
					// the personal page.
					if (!NetUtil.getNetworkState(getActivity())) {
						Toast.makeText(getActivity(), TextUtil.GET_DATA_FAILED, Toast.LENGTH_SHORT)
								.show();
					} else {
						Intent intent = new Intent(getActivity(),
								MomentPersonalPageActivity.class);
						intent.putExtra("ui_avatar", ui.getAvatar());
						intent.putExtra("ui_name", ui.getName());
						intent.putStringArrayListExtra("ui_orgname", (ArrayList<String>) ui.getOrgname());
						intent.putExtra("ui_phone", ui.getPhone());
						intent.putExtra("ui", ui);
						startActivity(intent);
					}
				} else {
					Toast.makeText(getActivity(), "当前用户信息无法获取", Toast.LENGTH_SHORT)
							.show();
				}

			}
		};
		holder.tvName.setOnClickListener(listener);
		// The company text gets no click handler, so a recycled view keeps no older one.
		holder.tvCompany.setOnClickListener(null);
		holder.ivAvatar.setOnClickListener(listener);
		setSkin(holder);
	}

	private void setMoment(final MomentBean moment, final ViewHolder holder) {
		// The thumbnail is the small link of the first image. It is hidden when there are no
		// images, so a recycled row does not keep an old picture.
		if (moment.getImageUrls() != null && !moment.getImageUrls().isEmpty()) {
			holder.ivPic.setVisibility(View.VISIBLE);
			String url = moment.getImageUrls().get(0).getSmall_link();
			ImageLoader.getInstance().displayImage(url, holder.ivPic);
		} else {
			holder.ivPic.setVisibility(View.GONE);
		}
		String momentContent = moment.getContent();
		holder.tvContent.setMaxLines(MOMENT_MAX_LINE);
		// Content is prefixed with the moment author's name through R.string.moment_content. Empty
		// content shows only the author's name.
		if (!TextUtils.isEmpty(momentContent)) {
			CharSequence content = EmojiManager.addSmileySpans(getResources()
					.getString(R.string.moment_content,
							moment.getUserinfo().getName(), momentContent));
			holder.tvContent.getMLineCount(content.toString());
			holder.tvContent.setMText(content);
		} else {
			holder.tvContent.setMText(moment.getUserinfo().getName());
		}
	}

	private void setUserInfo(final UserInfo userinfo, final ViewHolder holder) {
			// The avatar is produced from the uid, the current time and the name. The company text
			// shows only the first organisation name.
			HeadImgCreate.getAvatarBitmap(holder.ivAvatar, userinfo.getUid(),System.currentTimeMillis(),userinfo.getName());

		holder.tvName.setText(userinfo.getName());
		holder.tvCompany.setText(userinfo.getOrgname().get(0));
	}

}
