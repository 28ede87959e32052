/*
 * Shows one moment's comments in a measured list hosted by MomentDetailActivity, loads them page
 * by page, and lets the user copy or delete them. getComment builds a PageInfo cursor from the
 * first or last loaded comment and runs a MomentTask. Its parser callback merges the returned page
 * into mComments through addHeads or addTail, then notifies CommentAdapter and reports the comment
 * and like counts to the activity. mRemoveComment is shared state: item clicks and long clicks set
 * it, and deleteComment and removeComment act on whatever it last held. Most callbacks cast
 * getActivity() to MomentDetailActivity, so the fragment must be hosted there.
 */
package com.evrerel.qidian.workmoments.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.NetUtil;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.manager.EmojiManager;
import com.evrerel.qidian.message.utils.LinkMovementClickMethod;
import com.evrerel.qidian.workmoments.activity.MomentDetailActivity;
import com.evrerel.qidian.workmoments.activity.MomentPersonalPageActivity;
import com.evrerel.qidian.workmoments.entity.BaseResult;
import com.evrerel.qidian.workmoments.entity.CommentBean;
import com.evrerel.qidian.workmoments.entity.PageInfo;
import com.evrerel.qidian.workmoments.entity.UserInfo;
import com.evrerel.qidian.workmoments.entity.response.CommentListResult;
import com.evrerel.qidian.workmoments.parser.MomentParser;
import com.evrerel.qidian.workmoments.task.MomentRequestType;
import com.evrerel.qidian.workmoments.task.MomentTask;
import com.evrerel.qidian.workmoments.util.ErrorCode;
import com.evrerel.qidian.workmoments.util.ListViewUtil;
import com.evrerel.qidian.workmoments.util.TextUtil;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.workmoments.util.UrlUtil;
import com.evrerel.qidian.workmoments.view.CommentView;
import com.evrerel.qidian.workmoments.view.EmojiTextView;
import com.evrerel.qidian.common.view.xlistview.MeasuredListView;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseFragment {

	MeasuredListView mListView;
	/**
	 * Display order matters: on a pull the since_id cursor comes from index 0, and on load-more
	 * the max_id cursor comes from the last element.
	 */
	List<CommentBean> mComments;
	CommentAdapter mAdapter;
	ProgressBar mProgress;

	/**
	 * Set true when a load-more page returns fewer than 10 comments, or from a Boolean payload
	 * passed to onFailed.
	 */
	boolean isAll = false;
	Dialog mListDialog;
	Dialog mConfirmDialog;
	Dialog mLoadingDialog;

	String moment_id;
	/**
	 * The comment most recently clicked or long-pressed, which is the target of the copy/delete
	 * dialog and of deleteComment.
	 */
	CommentBean mRemoveComment;

	boolean isFromCommentThree = false;//是否是从点赞列表的三条评论中过来的
	String initialCommentId = "";//点赞列表的三个评论中，最后一个评论的Id，用于做max_id

	/**
	 * The id travels in the arguments Bundle; initView and getComment both read it back from
	 * there.
	 */
	public static CommentFragment newInstance(String moment_id) {
		CommentFragment mFragment = new CommentFragment();
		Bundle args = new Bundle();
		args.putString("moment_id", moment_id);
		mFragment.setArguments(args);
		return mFragment;
	}

	/**
	 * Must be called before the view is created, because initView starts the first load, and that
	 * load reads this flag to choose its cursor.
	 */
	public void setCommentThree(boolean isFromCommentThree) {
		this.isFromCommentThree = isFromCommentThree;
	}

	public void setCommentId(String comment_id) {
		this.initialCommentId = comment_id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept across view recreation, but initView still runs each time, so
		// the list and adapter are rebuilt and comments are fetched again from empty.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_refresh_list, null);
		}
		initView();
		return mRootView;
	}

	@Override
	protected void initView() {
		super.initView();

		mListView = (MeasuredListView) mRootView.findViewById(R.id.lv_data);
		mProgress = (ProgressBar) mRootView.findViewById(R.id.progress);
		mComments = new ArrayList<CommentBean>();
		mAdapter = new CommentAdapter();
		mListView.setAdapter(mAdapter);
		Bundle data = getArguments();
		if (data != null) {
			moment_id = data.getString("moment_id");
		}
		initList();

		mProgress.setVisibility(View.VISIBLE);
		// The first load runs as a pull on an empty list, so getComment picks its starting cursor
		// from the empty-list branch.
		getComment(true);

	}

	private void initList() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mComments directly, and the same comment is stored as the
				// delete target before the activity handles the tap.
				mRemoveComment = mComments.get(position);
				((MomentDetailActivity) getActivity()).onCommentClick(mRemoveComment);
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean consumed = true;
				mRemoveComment = mComments.get(position);
				if (!mRemoveComment.getUserinfo().getPhone().equals(AccountManager.getInstance().getAccount().getPhone())) {
					consumed = false;
					showListDialog(new String[]{"复制"}, mRemoveComment);
				} else {
					consumed = true;
					showListDialog(new String[]{"复制", "删除"}, mRemoveComment);
				}
				return consumed;
			}
		});
	}

	boolean mIsGetingData = false;

	/**
	 * Cursor rules, traced: with an empty list, since_id and max_id are both "0" (newest page),
	 * unless entry came from the three-comment preview, which sends max_id=initialCommentId. With
	 * comments 50..41 loaded, a pull sends since_id=50, and a load-more sends page=-1 and
	 * max_id=41. When initialCommentId is still set and the preview flag is off, a pull resets
	 * both to "0" for a full reload.
	 */
	public void getComment(final boolean isPull) {
		// Only one request runs at a time: the flag is raised just before execute and cleared in
		// both parser callbacks.
		if (mIsGetingData) {
			return;
		}
		mIsGetingData = false;
		final PageInfo mInfo = new PageInfo();
		if (mComments.isEmpty()) {
			if (isFromCommentThree) {
				mInfo.setMax_id(initialCommentId);
			}else {
				mInfo.setSince_id("0");
				mInfo.setMax_id("0");
			}
		} else {
			if (isFromCommentThree || TextUtils.isEmpty(initialCommentId)) {
				if (isPull) {
					mInfo.setSince_id(mComments.get(0).getComment_id());
				} else {
					mInfo.setPage(-1);
					mInfo.setMax_id(mComments.get(mComments.size() - 1).getComment_id());
				}
			}else {
				if (isPull) {
					mInfo.setSince_id("0");
					mInfo.setMax_id("0");
				}else {
					mInfo.setMax_id(mComments.get(mComments.size() - 1).getComment_id());
				}
			}
		}
		// The request URL combines the comment endpoint for this moment with the PageInfo cursor
		// parameters.
		String listStr = UrlUtil.getPageUrl(UrlUtil.getGetComment(moment_id), mInfo);
		Bundle mData = getArguments();
		if (mData != null) {
			moment_id = mData.getString("moment_id");
			// An empty moment_id ends the call with no request sent.
			if (TextUtils.isEmpty(moment_id)) {
				return;
			}
			MomentTask mCommentTask = new MomentTask(MomentRequestType.comment, getActivity(), new MomentParser() {

				@Override
				public void onFinish(Object result) {
					mIsGetingData = false;
					CommentListResult bean = null;
					// A null result, or one of another type, counts as a failure: a toast is shown
					// and the refresh indicator is stopped.
					if (result != null && result instanceof CommentListResult) {
						bean = (CommentListResult) result;
					} else {
						if (getActivity() != null) {
							ToastUtil.showToast(getActivity(), EmojiManager.addSmileySpans(TextUtil.GET_DATA_FAILED));
						}
						refreshComplete();
						return;
					}

					if (bean != null) {
						// 1 means success; CODE_MOMENT_DELETE means the moment itself is gone, so
						// the activity returns to the main list.
						if (bean.getResult() == 1) {
							List<CommentBean> mCommentNew = bean.getComments();
							if (mCommentNew != null) {
								MyLogger.getLogger(getClass().getName()).i("comment size = " + mCommentNew.size());
								if (isPull) {
									// The first pull after entering from the preview replaces the
									// partial list with the full one. Clearing the flag, or
									// initialCommentId in the branch below, makes later pulls use
									// the since_id cursor instead of reloading.
									if (isFromCommentThree) {
										mComments.clear();
										isFromCommentThree = false;
									}else {
										if (!isFromCommentThree && !TextUtils.isEmpty(initialCommentId)) {
											mComments.clear();
											initialCommentId = "";
										}
									}
									if (!mCommentNew.isEmpty()) {
										addHeads(mCommentNew);
									} else if ((getActivity() != null) && !(mInfo.getSince_id().equals("0"))) {
									}
								} else {
									if (!mCommentNew.isEmpty()) {
										addTail(mCommentNew);
									}
									// Ten is treated as the page size: a load-more returning 7
									// comments marks the list complete and shows the "no more"
									// toast.
									if (mCommentNew.size() < 10) {
										isAll = true;
										ToastUtil.showToast(getActivity(), EmojiManager.addSmileySpans(TextUtil.NO_MORE_LAST));

									}
								}
								// The adapter is notified at once. The measured list is sized from
								// its children, so its height is recomputed from tv_comment after a
								// 500 ms delay, and the adapter is notified again.
								mAdapter.notifyDataSetChanged();
								mListView.postDelayed(new Runnable() {

									@Override
									public void run() {
										ListViewUtil.setListViewHeightBasedOnChildren(mListView, R.id.tv_comment);
										mAdapter.notifyDataSetChanged();
									}
								}, 500);
								if (getActivity() != null) {
									// When the detail screen was opened to write or view a
									// comment, the activity scrolls to the list after each load.
									int index = getActivity().getIntent().getIntExtra("ime_type", MomentDetailActivity.TYPE_NORMAL);
									if (index == MomentDetailActivity.TYPE_COMMENT_FIRST || index == MomentDetailActivity.TYPE_COMMENT) {
										((MomentDetailActivity) getActivity()).setScroll(mListView);
									}
								}
								refreshComplete();
								refreshNum(bean.getComment_num(), bean.getLike_num());
							}
							// The counts reach the activity even when the response holds no
							// comment list.
							refreshNum(bean.getComment_num(), bean.getLike_num());
						} else if (bean.getResult() == ErrorCode.CODE_MOMENT_DELETE) {
							if (getActivity() != null) {
								MomentDetailActivity activity = (MomentDetailActivity) getActivity();
								activity.backToMainList();
							}
						}
					}
				}

				@Override
				public void onFailed(Object failed) {
					// The busy flag and refresh indicator are reset first, so a failed request
					// never blocks the next pull.
					mIsGetingData = false;
					refreshComplete();

					if (getActivity() != null) {
						// A Boolean payload is treated as the end-of-list signal and only matters
						// on load-more; a pull with it shows nothing. Any other payload shows the
						// generic failure toast.
						if (failed instanceof Boolean) {
							if (!isPull) {
								isAll = (Boolean) failed;
								ToastUtil.showToast(getActivity(), EmojiManager.addSmileySpans(TextUtil.NO_MORE_LAST));
							}
						} else {
							ToastUtil.showToast(getActivity(), EmojiManager.addSmileySpans(TextUtil.GET_DATA_FAILED));
						}
					}
				}
			}, listStr);
			mIsGetingData = true;
			mCommentTask.execute(UrlUtil.OAUTH_TOKEN);
		}
	}

	/**
	 * Walks the batch backwards and inserts each item at index 0, so the batch keeps its order at
	 * the front. Example: list [5,4] plus batch [8,7,6] inserts 6, then 7, then 8, giving
	 * [8,7,6,5,4]. Items already present, by equals, are skipped.
	 */
	protected void addHeads(List<CommentBean> mCommentNew) {//下拉刷新
		for (int i = mCommentNew.size() - 1; i > -1; i--) {
			CommentBean item = mCommentNew.get(i);
			if (!mComments.contains(item)) {
				mComments.add(0, item);
			}
		}
	}

	/**
	 * Appends in batch order, skipping comments already in the list by equals, so overlapping
	 * pages add no duplicates.
	 */
	protected void addTail(List<CommentBean> mCommentNew) {//上拉加载更多
		for (int i = 0; i < mCommentNew.size(); i++) {
			CommentBean item = mCommentNew.get(i);
			if (!mComments.contains(item)) {
				mComments.add(item);
			}
		}
	}

	/**
	 * Hides the first-load spinner and tells the activity that the comment page has finished
	 * refreshing.
	 */
	protected void refreshComplete() {
		if (mProgress.getVisibility() == View.VISIBLE) {
			mProgress.setVisibility(View.INVISIBLE);
		}
		if (getActivity() != null) {
			((MomentDetailActivity) getActivity()).refreshComplete(MomentDetailActivity.PAGE_COMMENT);
		}
	}

	protected void refreshNum(int comment, int like) {
		if (getActivity() != null) {
			MomentDetailActivity activity = (MomentDetailActivity) getActivity();
			activity.refreshNum(comment, like);
		}
	}

	/**
	 * Reserves space below the list; it needs initView to have run and the list to sit in a
	 * FrameLayout, or the cast fails.
	 */
	public void initHeight(int height) {
		FrameLayout.LayoutParams mLayoutParams = (android.widget.FrameLayout.LayoutParams) mListView.getLayoutParams();
		mLayoutParams.bottomMargin = height;
		mListView.setLayoutParams(mLayoutParams);
	}


	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mComments.size();
		}

		@Override
		public Object getItem(int position) {
			return mComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift whenever a comment is added or removed.
			return position;
		}

		/**
		 * A holder is built once per recycled CommentView, but the click listeners are rebound on
		 * every call because they capture this position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (getActivity() != null) {
				ViewHolder mHolder = null;
				if (convertView == null) {
					convertView = new CommentView(getActivity(), mListView);
					mHolder = new ViewHolder();
					mHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
					mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					mHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
					mHolder.tvCompany = (TextView) convertView.findViewById(R.id.tv_company);
					mHolder.tvComment = (EmojiTextView) convertView.findViewById(R.id.tv_comment);
					convertView.setTag(mHolder);
				} else {
					mHolder = (ViewHolder) convertView.getTag();
				}
				setData(mHolder, position);
			}
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					boolean consumed = true;
					mRemoveComment = mComments.get(position);
					// Only the author, matched by the account phone, is offered Delete. Everyone
					// else gets Copy alone.
					if (!mRemoveComment.getUserinfo().getPhone().equals(AccountManager.getInstance().getAccount().getPhone())) {
						consumed = true;
						showListDialog(new String[]{"复制"}, mRemoveComment);
					} else {
						consumed = true;
						showListDialog(new String[]{"复制", "删除"}, mRemoveComment);
					}
					return consumed;
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRemoveComment = mComments.get(position);
					((MomentDetailActivity) getActivity()).onCommentClick(mRemoveComment);
				}
			});
			return convertView;
		}

		/**
		 * A reply is formatted through the comment_content string with the replied-to user's name
		 * and the text. Each comment's user must carry at least one org name, since index 0 is
		 * read.
		 */
		private void setData(ViewHolder mHolder, int position) {
			final CommentBean comment = mComments.get(position);
			mHolder.tvName.setText(comment.getUserinfo().getName());
			mHolder.tvCompany.setText(comment.getUserinfo().getOrgname().get(0));
			DateUtil.setTime(mHolder.tvTime, comment.getCreate_time());
			String content = null;
			if (comment.getReplyUserinfo() != null) {
				content = getResources().getString(R.string.comment_content, comment.getReplyUserinfo().getName(),
						comment.getContent());
			} else {
				content = comment.getContent();
			}
			mHolder.tvComment.setUseDefault(true);

			mHolder.tvComment.getMLineCount(content);
			mHolder.tvComment.setMText(EmojiManager.addSmileySpans(content));
			mHolder.tvComment.setMovementMethod(LinkMovementClickMethod.getInstance());
			HeadImgCreate.getAvatarBitmap(mHolder.ivAvatar, comment.getUserinfo().getUid(), System.currentTimeMillis(), comment.getUserinfo().getName());
			if (comment.getUserinfo() != null) {
				View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The profile screen opens only when a network connection is available.
						// The cast needs getOrgname to hold an ArrayList.
						if (!NetUtil.getNetworkState(getActivity())) {
							Toast.makeText(getActivity(), TextUtil.GET_DATA_FAILED, Toast.LENGTH_SHORT).show();
						} else {
							Intent mIntent = new Intent(getActivity(), MomentPersonalPageActivity.class);
							UserInfo ui = comment.getUserinfo();
							mIntent.putExtra("ui_avatar", ui.getAvatar());
							mIntent.putExtra("ui_name", ui.getName());
							mIntent.putStringArrayListExtra("ui_orgname", (ArrayList<String>) ui.getOrgname());
							mIntent.putExtra("ui_phone", ui.getPhone());
							mIntent.putExtra("ui", ui);
							startActivity(mIntent);
						}
					}
				};
				mHolder.ivAvatar.setOnClickListener(listener);
				// Only the avatar and the name open the profile; the company line gets a null
				// listener.
				mHolder.tvCompany.setOnClickListener(null);
				mHolder.tvName.setOnClickListener(listener);
			}
			setSkin(mHolder);
		}

		class ViewHolder {
			ImageView ivAvatar;
			TextView tvName;
			TextView tvTime;
			TextView tvCompany;
			EmojiTextView tvComment;
		}

		/**
		 * The name colour follows the text colour currently set on BaseActivity.
		 */
		public void setSkin(ViewHolder holder) {
			holder.tvName.setTextColor(getActivity().getResources().getColor(BaseActivity.textColor));
		}
	}

	/**
	 * The copy text is captured when the dialog is built. Position 0 copies and 1 asks to delete,
	 * so Delete is reachable only when the two-item array is passed. Any choice dismisses the
	 * dialog.
	 */
	public void showListDialog(String[] content, CommentBean mListComment) {
		final String copyContent = mListComment.getContent();
		mListDialog = DialogFactory.getListDialog(getActivity(), null, content,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
							case 0://复制
								ClipData clipData = ClipData.newPlainText("clip_text", copyContent);
								ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
								cm.setPrimaryClip(clipData);
								break;
							case 1://删除
								showConfirmDialog();
								break;
							default:
								break;
						}
						mListDialog.dismiss();
					}
				});
		mListDialog.show();
	}

	/**
	 * Built once and reused. This works because the OK handler calls deleteComment, which reads
	 * mRemoveComment when clicked rather than when the dialog was created.
	 */
	public void showConfirmDialog() {
		if (mConfirmDialog == null) {
			mConfirmDialog = DialogFactory.getConfirmDialog(getActivity(), 0, R.string.deleteCommentTip,
					android.R.string.cancel, android.R.string.ok, null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 删除
							deleteComment();
						}
					});
		}
		mConfirmDialog.show();
	}

	/**
	 * The moment_id is stamped onto the comment because the comment itself is sent with the delete
	 * request.
	 */
	protected void deleteComment() {
		if (mLoadingDialog == null) {
			mLoadingDialog = DialogFactory.getLoadingDialog(getActivity(), getResources().getString(R.string.is_deleting_comment), false, null);
		}
		mLoadingDialog.show();
		String url = UrlUtil.delete_commente();
		mRemoveComment.setMoment_id(moment_id);
		MomentTask task = new MomentTask(MomentRequestType.delete_comment, getActivity(), new MomentParser() {

			@Override
			public void onFinish(Object result) {
				if (result != null && result instanceof BaseResult) {
					BaseResult mResult = (BaseResult) result;
					if (mResult.getResult() == 1) {
						removeComment();
					} else if (mResult.getResult() == ErrorCode.CODE_MOMENT_DELETE) {
						if (getActivity() != null) {
							MomentDetailActivity activity = (MomentDetailActivity) getActivity();
							activity.backToMainList();
						}
					} else if (mResult.getResult() == ErrorCode.CODE_COMMENT_DELETE) {
						if (getActivity() != null) {
							ToastUtil.showToast(getActivity(), getString(R.string.comment_deleted));
						}
						removeComment();
					}
				}
				// The loading dialog is dismissed for every outcome, including unrecognised result
				// codes, which change nothing.
				mLoadingDialog.dismiss();
			}

			@Override
			public void onFailed(Object failed) {
				ToastUtil.showToast(getActivity(), EmojiManager.addSmileySpans(TextUtil.GET_DATA_FAILED));
				mLoadingDialog.dismiss();
			}
		}, url, mRemoveComment);
		task.execute(UrlUtil.OAUTH_TOKEN);
	}

	/**
	 * The comment is removed by equals, and the activity lowers its displayed comment count.
	 */
	public void removeComment() {
		mComments.remove(mRemoveComment);
		mAdapter.notifyDataSetChanged();
		if (getActivity() != null) {
			MomentDetailActivity activity = (MomentDetailActivity) getActivity();
			activity.deleteCommentNum();
		}
	}

	/**
	 * Fetches the next older page using the last loaded comment as max_id.
	 */
	public void loadMore() {
		getComment(false);
	}

	/**
	 * Returns the live list held by the adapter, not a copy.
	 */
	public List<CommentBean> getmComments() {
		return mComments;
	}
}
