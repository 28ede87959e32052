/*
 * Binds grouped search results to RecyclerView rows. Each SearchInfo row is one category chosen by
 * searchType: a header label, up to three result slots and an optional "more" link.
 * onBindViewHolder sets the header for the type, links "more" to SearchTypeActivity and passes
 * each slot to onInitChildView. onInitChildView fills the slot's avatar, title and content and
 * sets what a tap opens. spanHeightColor colours the match of currentSearchStr, which is shared
 * state read at both bind and click time, so it should be set before rows are bound.
 */
package com.evrerel.qidian.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.GroupEQ;
import com.evrerel.qidian.app.db.daohelper.FoldersDaoHelper;
import com.evrerel.qidian.app.db.daohelper.GroupDaoHelper;
import com.evrerel.qidian.common.utils.ThemeUtil;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.mail.activity.MailDetailActivity;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.evrerel.qidian.search.activity.SearchTypeActivity;
import com.evrerel.qidian.search.bean.SearchChildInfo;
import com.evrerel.qidian.search.bean.SearchInfo;
import com.evrerel.qidian.task.activity.TaskDetailActivity;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewItemHolder> {
    /**
     * Used for launching detail screens, dp conversion and looking up the highlight colour.
     */
    private Context mContext = null;
    private List<SearchInfo> list;
    /**
     * Stays null until setCurrentSearchStr is called; spanHeightColor passes it to String.indexOf,
     * which throws on null, so it must be set before any row with non-empty text binds.
     */
    private String currentSearchStr = null;

    /**
     * Does not refresh rows; the caller must notify the adapter for existing rows to re-highlight.
     */
    public void setCurrentSearchStr(String currentSearchStr) {
        this.currentSearchStr = currentSearchStr;
    }

    /**
     * The list is kept as passed, not copied; getItemCount reads its size live, so changes to it
     * must be followed by a notify call.
     */
    public SearchAdapter(List<SearchInfo> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public SearchAdapter.ViewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_main_item, parent, false);
        return new SearchAdapter.ViewItemHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchAdapter.ViewItemHolder holder, int position) {
        final SearchInfo searchInfo = list.get(position);
        holder.child1Holder.search_result_rl.setVisibility(View.GONE);
        holder.child1Holder.search_result_rl.setVisibility(View.GONE);
        holder.child1Holder.search_result_rl.setVisibility(View.GONE);
        // Types 1 to 4 each pick their own label pair; any other value, including 0 (contacts, per
        // the click handling below), falls to the last branch.
        if (searchInfo.searchType == 4) {
            holder.search_type_tv.setText("邮件");
            holder.search_more_tv.setText("更多邮件");
        } else if (searchInfo.searchType == 1) {
            holder.search_type_tv.setText("聊天记录");
            holder.search_more_tv.setText("更多聊天记录");
        } else if (searchInfo.searchType == 2) {
            holder.search_type_tv.setText("事儿");
            holder.search_more_tv.setText("更多事儿");
        } else if (searchInfo.searchType == 3) {
            holder.search_type_tv.setText("事儿评论");
            holder.search_more_tv.setText("更多评论");
        } else {
            holder.search_type_tv.setText("联系人");
            holder.search_more_tv.setText("更多联系人");
        }
        if (searchInfo.hasMore) {
            holder.search_more_tv.setVisibility(View.VISIBLE);
        } else {
            holder.search_more_tv.setVisibility(View.GONE);
        }
        // A new listener is set on every bind so a recycled row opens the type of the item now
        // shown; currentSearchStr is read when clicked, not when bound.
        holder.search_more_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTypeActivity.showActivity(mContext, searchInfo.searchType, currentSearchStr);
            }
        });
        // A slot's divider shows only when the next slot has data, so no line is left hanging
        // under the last visible result.
        onInitChildView(holder.child1Holder, searchInfo.searchType, searchInfo.seachChild1Info);
        if (searchInfo.seachChild2Info != null) {
            holder.child1Holder.search_line_v.setVisibility(View.VISIBLE);
        } else {
            holder.child1Holder.search_line_v.setVisibility(View.GONE);
        }
        onInitChildView(holder.child2Holder, searchInfo.searchType, searchInfo.seachChild2Info);
        if (searchInfo.seachChild3Info != null) {
            holder.child2Holder.search_line_v.setVisibility(View.VISIBLE);
        } else {
            holder.child2Holder.search_line_v.setVisibility(View.GONE);
        }
        onInitChildView(holder.child3Holder, searchInfo.searchType, searchInfo.seachChild3Info);
        // The third slot's divider follows hasMore, because the next visible element is then the
        // "more" link.
        if (searchInfo.hasMore) {
            holder.child3Holder.search_line_v.setVisibility(View.VISIBLE);
        } else {
            holder.child3Holder.search_line_v.setVisibility(View.GONE);
        }
    }

    /**
     * Each step sets both states of visibility, padding and listener, because the holder is
     * recycled and may carry the previous item's settings.
     */
    private void onInitChildView(final ViewChildHolder childHolder, final int searchType, final SearchChildInfo seachChildInfo) {
        if (seachChildInfo != null) { //可以显示
            childHolder.search_result_rl.setVisibility(View.VISIBLE);
            if (seachChildInfo.resultHeadInfo != null) {
                // A head id beginning with "GROUP_" gets a group avatar with a small corner
                // radius; split("_")[1] takes the text after the prefix, e.g. "GROUP_123" gives
                // "123", which is looked up in the group table.
                if (seachChildInfo.resultHeadInfo[0].startsWith("GROUP_")) {
                    childHolder.search_result_head_iv.setRect_adius(10.0F);
                    String[] ids = seachChildInfo.resultHeadInfo[0].split("_");
                    GroupEQ group = GroupDaoHelper.getInstance().getGroupByGroupId(ids[1]);
                    if (group != null) {
                        // A known group's avatar is built from its member list; an unknown group
                        // gets the id only, with null members.
                        HeadImgCreate.getAvatarMultiBitmap(childHolder.search_result_head_iv, group.getGroup_id(), group.getMembers());
                    } else {
                        HeadImgCreate.getAvatarMultiBitmap(childHolder.search_result_head_iv, ids[1], null);
                    }
                } else {
                    // Person avatars need three head entries, and the second must parse as a long
                    // or parseLong throws.
                    childHolder.search_result_head_iv.setRect_adius(90.0F);
                    HeadImgCreate.getAvatarBitmap(childHolder.search_result_head_iv,
                            seachChildInfo.resultHeadInfo[0],
                            Long.parseLong(seachChildInfo.resultHeadInfo[1]),
                            seachChildInfo.resultHeadInfo[2]);
                }
            } else {
                // No head info still resets the avatar, so a recycled slot drops the old image.
                childHolder.search_result_head_iv.setRect_adius(90.0F);
                HeadImgCreate.getAvatarBitmap(childHolder.search_result_head_iv, null, 0L, null);
            }
            //判断是否显示内容行
            if (searchType == 0
                    || searchType == 2) {
                // Only contacts (0) and type 2 may hide the content line; when it is empty the
                // title gets 10dp of top padding instead. Every other type always shows the
                // content line with zero padding.
                if (TextUtils.isEmpty(seachChildInfo.resultContent)) {
                    childHolder.search_result_content_tv.setVisibility(View.GONE);
                    childHolder.search_result_title_tv.setPadding(0, ThemeUtil.dpToPx(mContext, 10), 0, 0);
                } else {
                    childHolder.search_result_content_tv.setVisibility(View.VISIBLE);
                    childHolder.search_result_title_tv.setPadding(0, 0, 0, 0);
                }
            } else {
                childHolder.search_result_content_tv.setVisibility(View.VISIBLE);
                childHolder.search_result_title_tv.setPadding(0, 0, 0, 0);
            }
            //显示title  名字，事儿主题
            if (searchType == 0 || searchType == 2) {
                // Only types 0 and 2 highlight the title; for all types the content line below is
                // highlighted.
                childHolder.search_result_title_tv.setText(spanHeightColor(seachChildInfo.resultTitle, currentSearchStr));
            } else {
                childHolder.search_result_title_tv.setText(seachChildInfo.resultTitle);
            }
            //显示内容
            childHolder.search_result_content_tv.setText(spanHeightColor(seachChildInfo.resultContent, currentSearchStr));
            //设置点击
            childHolder.search_result_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // resultId format depends on type: types 2 and 3 need a single long; type 1
                    // needs two longs joined by "#", e.g. "12#34" gives 12 and 34. Type 4 resolves
                    // the folder name at click time. Any other type makes the tap do nothing.
                    if (searchType == 0) {
                        ContactDetailActivity.showDetailActivity(mContext, seachChildInfo.resultId);
                    } else if (searchType == 2) {
                        TaskDetailActivity.showActivity(mContext, Long.parseLong(seachChildInfo.resultId));
                    } else if (searchType == 3) {
                        TaskDetailActivity.showActivityByDynamicId(mContext, Long.parseLong(seachChildInfo.resultId));
                    } else if (searchType == 1) {
                        String[] ids = seachChildInfo.resultId.split("#");
                        MessageActivity.startMessageActivityFromSearch(mContext, Long.parseLong(ids[0]), Long.parseLong(ids[1]));
                    } else if (searchType == 4) {
                        String folderName = FoldersDaoHelper.getInstance().getFolderNameById(seachChildInfo.mailExtraFolderId);
                        MailDetailActivity.showMailDetailActivity(mContext, null, seachChildInfo.resultId, folderName);
                    }
                }
            });
        } else {
            childHolder.search_result_rl.setVisibility(View.GONE);
            // Clearing the listener stops a hidden, recycled slot from still opening its old
            // result.
            childHolder.search_result_rl.setOnClickListener(null);
        }
    }

    //实现高亮
    private CharSequence spanHeightColor(String text, String searchStr) {
        // Null or empty text returns "" so setText still clears what a recycled view showed.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Only the first exact, case-sensitive match is coloured. E.g. text "hello world" and
        // search "wor": start 6, end 9, so characters 6–8 are coloured. With no match, the plain
        // text is returned.
        int startIndex = text.indexOf(searchStr);
        if (startIndex >= 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.bgcor3));
            int endIndex = startIndex + searchStr.length();
            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the match from taking the
            // colour.
            builder.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }
        return text;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * One result slot. Its RelativeLayout is both the visibility toggle and the click target, and
     * it contains the avatar, title, content and divider views.
     */
    private static class ViewChildHolder {
        RelativeLayout search_result_rl;
        RoundImageView search_result_head_iv;
        TextView search_result_title_tv;
        TextView search_result_content_tv;
        View search_line_v;

        ViewChildHolder(RelativeLayout view) {
            this.search_result_rl = view;
            search_result_head_iv = (RoundImageView) view.findViewById(R.id.search_result_head_iv);
            search_result_title_tv = (TextView) view.findViewById(R.id.search_result_title_tv);
            search_result_content_tv = (TextView) view.findViewById(R.id.search_result_content_tv);
            search_line_v = view.findViewById(R.id.search_line_v);
        }
    }

    /**
     * Looks up three slot layouts by fixed ids, so search_main_item must hold all three, each a
     * RelativeLayout, or the cast fails.
     */
    public static class ViewItemHolder extends RecyclerView.ViewHolder {
        TextView search_type_tv;
        TextView search_more_tv;
        ViewChildHolder child1Holder;
        ViewChildHolder child2Holder;
        ViewChildHolder child3Holder;

        public ViewItemHolder(View view) {
            super(view);
            search_type_tv = (TextView) view.findViewById(R.id.search_type_tv);
            search_more_tv = (TextView) view.findViewById(R.id.search_more_tv);
            child1Holder = new ViewChildHolder((RelativeLayout) view.findViewById(R.id.search_result1_rl));
            child2Holder = new ViewChildHolder((RelativeLayout) view.findViewById(R.id.search_result2_rl));
            child3Holder = new ViewChildHolder((RelativeLayout) view.findViewById(R.id.search_result3_rl));
        }
    }
}
