/*
 * Shows the users who liked one moment, inside MomentDetailActivity, fetching the list page by
 * page and rendering it through an inner adapter. newInstance stores the moment id; onCreateView
 * runs initView and then initData, which resets state and starts a pull refresh. getLikers builds
 * paging parameters from the current list and runs a MomentTask, whose callback merges new likers
 * at the head or tail of mLikers, redraws the list, and reports counts and completion back to the
 * activity. The activity is cast to MomentDetailActivity in several places, so the fragment must
 * be hosted there.
 */
package com.evrerel.qidian.workmoments.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.common.utils.NetUtil;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.message.manager.EmojiManager;
import com.evrerel.qidian.workmoments.activity.MomentDetailActivity;
import com.evrerel.qidian.workmoments.activity.MomentPersonalPageActivity;
import com.evrerel.qidian.workmoments.entity.LikerBean;
import com.evrerel.qidian.workmoments.entity.PageInfo;
import com.evrerel.qidian.workmoments.entity.UserInfo;
import com.evrerel.qidian.workmoments.entity.response.LikerListResult;
import com.evrerel.qidian.workmoments.parser.MomentParser;
import com.evrerel.qidian.workmoments.task.MomentRequestType;
import com.evrerel.qidian.workmoments.task.MomentTask;
import com.evrerel.qidian.workmoments.util.ListViewUtil;
import com.evrerel.qidian.workmoments.util.TextUtil;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.workmoments.util.UrlUtil;
import com.evrerel.qidian.common.view.xlistview.MeasuredListView;

import java.util.ArrayList;
import java.util.List;

public class LikeFragment extends BaseFragment {
    MeasuredListView mListView;
    /**
     * Backing list for the adapter. Its first entry's like_id becomes since_id for pulls and its
     * last entry's like_id becomes max_id for loading more, so new items must be merged at the
     * matching end.
     */
    List<LikerBean> mLikers;
    LikeAdapter mAdapter;
    String moment_id;
    /**
     * Rebuilt on every request and read again by the callbacks to check since_id.
     */
    PageInfo info;
    /**
     * Set when a load-more page returns fewer than 10 likers or onFailed reports true; afterwards
     * loadMore shows the no-more toast without a request.
     */
    boolean isAll = false;
    ProgressBar mProgress;

    /**
     * The id is stored under the same "moment_id" key that initData reads back.
     */
    public static LikeFragment newInstance(String ids) {
        LikeFragment f = new LikeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("moment_id", ids);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is reused if it already exists, but initView and initData still run each
        // time, so the list is cleared and fetched again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_refresh_list, null);
        }

        initView();
        initData();
        return mRootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mProgress = (ProgressBar) mRootView.findViewById(R.id.progress);
        mListView = (MeasuredListView) mRootView.findViewById(R.id.lv_data);
    }

    @Override
    protected void initData() {
        // Initialises the list before the adapter is attached, so getCount never sees a null list;
        // with no arguments or an empty id no request is made.
        super.initData();
        mLikers = new ArrayList<>();
        isAll = false;
        mAdapter = new LikeAdapter();
        mListView.setAdapter(mAdapter);
        Bundle B = getArguments();
        if (B != null) {
            moment_id = B.getString("moment_id");
            if (!TextUtils.isEmpty(moment_id)) {
                pullRefresh();
            }
        }

    }

    /**
     * An empty list always starts from since_id and max_id "0", whatever isPull is. A pull with
     * items asks for likers after the first entry. Load-more asks for page -1 before the last
     * entry.
     */
    public void getLikers(final boolean isPull) {
        info = new PageInfo();
        //设置分页参数
        if (mLikers.isEmpty()) {
            info.setSince_id("0");
            info.setMax_id("0");
        } else if (isPull) {
            info.setSince_id(mLikers.get(0).getLike_id());
        } else {
            // Ten is treated as a full page: with 7 likers loaded, loadMore only shows the no-more
            // toast and ends the refresh, without sending a request.
            if (isAll || mLikers.size() < 10) {
                ToastUtil.showToast(getActivity(), EmojiManager.addSmileySpans(TextUtil.NO_MORE_LAST));
                refreshComplete();
                return;
            }
            info.setPage(-1);
            info.setMax_id(mLikers.get(mLikers.size() - 1).getLike_id());
        }
        // The URL is built from the moment's like URL plus the paging fields in info, and the task
        // is executed with the OAuth token.
        new MomentTask(MomentRequestType.like, getActivity(), new MomentParser() {
            @Override
            public void onFinish(final Object obj) {
                // Posting to the list view makes the list and toast work run on the UI thread.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or unexpected result object counts as a failure.
                        if (obj == null || !(obj instanceof LikerListResult)) {
                            if (getActivity() != null)
                                ToastUtil.showToast(getActivity(), EmojiManager.addSmileySpans(TextUtil.GET_DATA_FAILED));
                            refreshComplete();
                            return;
                        }
                        LikerListResult result = (LikerListResult) obj;
                        List<LikerBean> newLikers = result.getLikers();
                        // A result code other than 1 or a missing list only ends the refresh,
                        // without a message.
                        if (result.getResult() != 1 || newLikers == null) {
                            refreshComplete();
                            return;
                        }
                        if (isPull) {
                            if (!newLikers.isEmpty()) {
                                addHeads(newLikers);
                            } else if (getActivity() != null && !info.getSince_id().equals("0")) {
                            }
                        } else {
                            if (!newLikers.isEmpty()) {
                                addTail(newLikers);
                            } else if (getActivity() != null) {
                                ToastUtil.showToast(getActivity(), EmojiManager.addSmileySpans(TextUtil.NO_MORE_LAST));
                            }
                            // A short page marks the end: a load-more that returns 4 likers sets
                            // isAll, so the next loadMore stops early.
                            if (newLikers.size() < 10)
                                isAll = true;
                        }
                        // MeasuredListView's height is recalculated from its children half a
                        // second after the adapter is notified.
                        mAdapter.notifyDataSetInvalidated();
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ListViewUtil.setListViewHeightBasedOnChildren(mListView, 0);
                            }
                        }, 500);
                        // When the detail screen was opened with ime_type TYPE_LIKE, the activity
                        // is handed this list to scroll to.
                        if (getActivity() != null && getActivity().getIntent().getIntExtra("ime_type", MomentDetailActivity.TYPE_NORMAL) == MomentDetailActivity.TYPE_LIKE) {
                            ((MomentDetailActivity) getActivity()).setScroll(mListView);
                        }

                        // Passes both the comment and like counts from the response to the
                        // activity.
                        refreshNum(result);
                        refreshComplete();
                    }
                });

            }

            @Override
            public void onFailed(Object obj) {
                // The refresh always ends first. A Boolean on load-more is copied into isAll; any
                // other object shows the failure toast.
                refreshComplete();
                if (getActivity() != null) {
                    if (obj instanceof Boolean) {
                        if (isPull) {
                            if (!info.getSince_id().equals("0")) {
                            }
                        } else {
                            isAll = (boolean) obj;
                            ToastUtil.showToast(getActivity(), EmojiManager.addSmileySpans(TextUtil.NO_MORE_LAST));
                        }
                    } else
                        ToastUtil.showToast(getActivity(), EmojiManager.addSmileySpans(TextUtil.GET_DATA_FAILED));
                }


            }
        }, UrlUtil.getPageUrl(UrlUtil.getGetLike(moment_id), info)).execute(UrlUtil.OAUTH_TOKEN);

    }

    /**
     * Called on every exit path of a request so the progress bar is hidden and the activity's like
     * page stops refreshing.
     */
    private void refreshComplete() {
        if (mProgress.getVisibility() == View.VISIBLE) {
            mProgress.setVisibility(View.INVISIBLE);
        }
        if (getActivity() != null) {
            ((MomentDetailActivity) getActivity()).refreshComplete(MomentDetailActivity.PAGE_LIKE);
        }
    }

    /**
     * Walks the batch backwards, inserting each item at index 0, so the batch keeps its order at
     * the front: [C] plus [A, B] becomes [B, C], then [A, B, C]. Entries that the list already
     * contains, by equals, are skipped.
     */
    protected void addHeads(List<LikerBean> newLikers) {
        LikerBean liker;
        for (int i = newLikers.size() - 1; i > -1; i--) {
            liker = newLikers.get(i);
            if (!mLikers.contains(liker))
                mLikers.add(0, liker);
        }
    }

    /**
     * Appends in batch order and also skips entries that are already present, so overlapping pages
     * add no duplicate rows.
     */
    protected void addTail(List<LikerBean> newLikers) {
        LikerBean liker;
        for (int i = 0; i < newLikers.size(); i++) {
            liker = newLikers.get(i);
            if (!mLikers.contains(liker))
                mLikers.add(liker);
        }
    }

    protected void refreshNum(LikerListResult result) {
        if (getActivity() != null) {
            MomentDetailActivity activity = (MomentDetailActivity) getActivity();
            activity.refreshNum(result.getComment_num(), result.getLike_num());
        }

    }

    /**
     * Pull and load-more differ only in the isPull flag passed to getLikers.
     */
    public void pullRefresh() {
        getLikers(true);
    }

    public void loadMore() {
        getLikers(false);
    }

    class LikeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLikers.size();
        }

        @Override
        public Object getItem(int position) {
            return mLikers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids shift when a pull inserts likers at the head.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getActivity() != null) {
                ViewHolder holder;
                if (convertView == null) {
                    // Row views are inflated once and their child views cached in a ViewHolder
                    // stored as the view's tag.
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_like, null);
                    holder = new ViewHolder();
                    holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.tvCompany = (TextView) convertView.findViewById(R.id.tv_company);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                setData(holder, position);
            }

            return convertView;
        }

        /**
         * Binds the name, the time, the first organisation name and the avatar. The company text
         * is cleared explicitly because a recycled row still shows the previous liker's value.
         */
        private void setData(ViewHolder holder, int position) {
            final LikerBean liker = mLikers.get(position);
            if (liker.getUserinfo() != null) {
                holder.tvName.setText(liker.getUserinfo().getName());
                DateUtil.setTime(holder.tvTime, liker.getCreate_time());
                if (liker.getUserinfo().getOrgname() != null && !liker.getUserinfo().getOrgname().isEmpty()) {
                    holder.tvCompany.setText(liker.getUserinfo().getOrgname().get(0));
                } else {
                    holder.tvCompany.setText("");
                }
                HeadImgCreate.getAvatarBitmap(holder.ivAvatar,liker.getUserinfo().getUid(),System.currentTimeMillis(),liker.getUserinfo().getName());

            }
            if (liker.getUserinfo() != null) {
                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Without a network connection, tapping only shows the failure message.
                        if (!NetUtil.getNetworkState(getActivity())) {
                            Toast.makeText(getActivity(), TextUtil.GET_DATA_FAILED, Toast.LENGTH_SHORT).show();
                        } else {
                            // Passes the avatar, name, organisation list and phone as separate
                            // extras and also the whole UserInfo object.
                            Intent i = new Intent(getActivity(), MomentPersonalPageActivity.class);
                            UserInfo ui = liker.getUserinfo();
                            i.putExtra("ui_avatar", ui.getAvatar());
                            i.putExtra("ui_name", ui.getName());
                            i.putStringArrayListExtra("ui_orgname", (ArrayList<String>) ui.getOrgname());
                            i.putExtra("ui_phone", ui.getPhone());
                            i.putExtra("ui", ui);
                            startActivity(i);
                        }
                    }
                };
                holder.tvName.setOnClickListener(listener);
                // Only the name and avatar open the personal page; any listener on the company
                // text is removed.
                holder.tvCompany.setOnClickListener(null);
                holder.ivAvatar.setOnClickListener(listener);
            }
            setSkin(holder);
        }

        /**
         * The name colour comes from BaseActivity.textColor and is applied again each time a row
         * is bound.
         */
        private void setSkin(ViewHolder holder) {
            holder.tvName.setTextColor(getResources().getColor(BaseActivity.textColor));
        }

        class ViewHolder {
            ImageView ivAvatar;
            TextView tvName;
            TextView tvTime;
            TextView tvCompany;
        }

    }

    /**
     * Returns the live list that the adapter reads, not a copy.
     */
    public List<LikerBean> getmLikers() {
        return mLikers;
    }
}
