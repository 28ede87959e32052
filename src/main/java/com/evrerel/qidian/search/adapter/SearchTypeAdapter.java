/*
 * Shows the results of one search category in a RecyclerView, with an optional header row at the
 * top and a result row for each other entry. onCreateViewHolder picks the layout from the value of
 * getItemViewType, and onBindViewHolder fills in either the header title or the row's avatar,
 * title and content. The category code given to the constructor decides which texts are
 * highlighted, how the row is laid out, and which detail screen a tap opens. The search string is
 * read at bind time, so a value passed to setCurrentSearchStr applies only to rows bound after it.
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
import com.evrerel.qidian.app.db.daohelper.GroupDaoHelper;
import com.evrerel.qidian.common.utils.ThemeUtil;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.mail.activity.MailDetailActivity;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.evrerel.qidian.search.bean.SearchChildInfo;
import com.evrerel.qidian.task.activity.TaskDetailActivity;

import java.util.List;

/**
 * adapter 搜索列表的table类adapter
 */
public class SearchTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SearchChildInfo> list;
    private Context             mContext       = null;
    private String              currentSearchStr = null;
    /**
     * Set once by the constructor, and both the bind logic and the row click listener branch on
     * it. The default -1 matches none of the click branches.
     */
    private
    int                         searchType     = -1;//0 联系人 1 短信 2 任务 3 任务动态 4 邮件


    public SearchTypeAdapter(List<SearchChildInfo> list, Context mContext, int searchType) {
        this.list = list;
        this.mContext = mContext;
        this.searchType = searchType;
    }

    /**
     * Rows already on screen keep their old highlighting until they are bound again, for example
     * after a notifyDataSetChanged call.
     */
    public void setCurrentSearchStr(String str) {
        this.currentSearchStr = str;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // View type 0 gets the header layout and any other value gets the result row layout,
        // matching the two values getItemViewType returns.
        if (viewType == 0) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_head_item, parent, false);
            holder = new ViewHeadHolder(convertView);
        } else {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_child_item, parent, false);
            holder = new ViewItemHolder(convertView);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        SearchChildInfo childInfo = list.get(position);
        // Only position 0 can be a header, and only when its resultId is non-empty. Every other
        // position, and position 0 with an empty or null resultId, is a result row.
        if (!TextUtils.isEmpty(childInfo.resultId) && position == 0) return 0;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final SearchChildInfo seachChildInfo = list.get(position);
        if (holder instanceof ViewHeadHolder) {         //绑定头部
            ViewHeadHolder realViewHolder = (ViewHeadHolder) holder;
            realViewHolder.search_type_tv.setText(seachChildInfo.resultTitle);
        } else {
            ViewItemHolder realViewHolder = (ViewItemHolder) holder;
            // Holders are recycled, so the row container is made visible again on every bind.
            realViewHolder.search_result_rl.setVisibility(View.VISIBLE);
            if (seachChildInfo.resultHeadInfo != null) {
                // A first head entry such as "GROUP_42" splits on "_" into ["GROUP", "42"], and
                // the id "42" is looked up. A known group gets a combined avatar from its members,
                // and an unknown one is drawn from the id alone.
                if(seachChildInfo.resultHeadInfo[0].startsWith("GROUP_")){GroupEQ group = null;
                    String[] ids = seachChildInfo.resultHeadInfo[0].split("_");
                    group = GroupDaoHelper.getInstance().getGroupByGroupId(ids[1]);
                    if(group != null){
                        HeadImgCreate.getAvatarMultiBitmap(realViewHolder.search_result_head_iv,group.getGroup_id(),group.getMembers());
                    }else{
                        HeadImgCreate.getAvatarMultiBitmap(realViewHolder.search_result_head_iv,ids[1],null);
                    }
                }else{
                    // Outside the group case the head info needs at least three entries: a string,
                    // a number read with Long.parseLong, and another string.
                    HeadImgCreate.getAvatarBitmap(realViewHolder.search_result_head_iv, seachChildInfo.resultHeadInfo[0], Long.parseLong(seachChildInfo.resultHeadInfo[1]), seachChildInfo.resultHeadInfo[2]);
                }
            } else {
                HeadImgCreate.getAvatarBitmap(realViewHolder.search_result_head_iv, null, 0L, null);
            }

            // Titles are highlighted only for categories 0 and 2, while the content line is
            // highlighted for every category.
            if (searchType == 0 || searchType == 2) {
                realViewHolder.search_result_title_tv.setText(spanHeightColor(seachChildInfo.resultTitle, currentSearchStr));
            } else {
                realViewHolder.search_result_title_tv.setText(seachChildInfo.resultTitle);
            }
            realViewHolder.search_result_content_tv.setText(spanHeightColor(seachChildInfo.resultContent, currentSearchStr));

            // For categories 0 and 2, an empty content line is hidden and the title gets 10dp of
            // top padding. Every branch sets both visibility and padding, so a recycled holder
            // never keeps values from the row it showed before.
            if(searchType == 0 || searchType == 2){
                if (!TextUtils.isEmpty(seachChildInfo.resultContent)) {
                    realViewHolder.search_result_content_tv.setVisibility(View.VISIBLE);
                    realViewHolder.search_result_title_tv.setPadding(0, 0, 0, 0);
                } else {
                    realViewHolder.search_result_content_tv.setVisibility(View.GONE);
                    realViewHolder.search_result_title_tv.setPadding(0, ThemeUtil.dpToPx(mContext, 10), 0, 0);
                }
            }else{
                realViewHolder.search_result_content_tv.setVisibility(View.VISIBLE);
                realViewHolder.search_result_title_tv.setPadding(0, 0, 0, 0);
            }

            //设置点击事件
            realViewHolder.search_result_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this position's item and is replaced on every bind.
                    // Category 1 ids look like "12#34" and split into the longs 12 and 34.
                    // Categories 2 and 3 parse the whole id as a long, and categories 0 and 4 pass
                    // it on as a string.
                    if (searchType == 0) {
                        ContactDetailActivity.showDetailActivity(mContext, seachChildInfo.resultId);
                    } else if (searchType == 2) {
                        TaskDetailActivity.showActivity(mContext, Long.parseLong(seachChildInfo.resultId));
                    } else if(searchType == 3){
                        TaskDetailActivity.showActivityByDynamicId(mContext, Long.parseLong(seachChildInfo.resultId));
                    } else if (searchType == 1) {
                        String[] ids = seachChildInfo.resultId.split("#");
                        MessageActivity.startMessageActivityFromSearch(mContext, Long.parseLong(ids[0]), Long.parseLong(ids[1]));
                    } else if(searchType == 4){
                        MailDetailActivity.showMailDetailActivity(mContext,null, seachChildInfo.resultId,null);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public static class ViewHeadHolder extends RecyclerView.ViewHolder {
        TextView search_type_tv;

        public ViewHeadHolder(View itemView) {
            super(itemView);
            search_type_tv = (TextView) itemView.findViewById(R.id.search_type_tv);
        }
    }

    /**
     * Views are looked up once here and reused by every later bind of this holder.
     */
    public static class ViewItemHolder extends RecyclerView.ViewHolder {
        TextView      search_result_title_tv;
        TextView      search_result_content_tv;
        RelativeLayout search_result_rl;
        RoundImageView search_result_head_iv;


        public ViewItemHolder(View itemView) {
            super(itemView);
            search_result_rl = (RelativeLayout) itemView.findViewById(R.id.search_result_rl);
            search_result_head_iv = (RoundImageView) itemView.findViewById(R.id.search_result_head_iv);
            search_result_title_tv = (TextView) itemView.findViewById(R.id.search_result_title_tv);
            search_result_content_tv = (TextView) itemView.findViewById(R.id.search_result_content_tv);
        }
    }

    /**
     * Returns "" for empty content, and the plain content when the search string does not occur.
     * Otherwise it returns a copy with only the first occurrence colored. For content "hello
     * world" and search "wor", start is 6 and end is 9, so characters 6 to 8 take the color.
     */
    private CharSequence spanHeightColor(String content, String currentSearchStr) {
        CharSequence result = null;
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        int start = content.indexOf(currentSearchStr);
        if (start >= 0) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
            int end = start + currentSearchStr.length();
            spannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.cor7)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            result = spannableStringBuilder;
        } else {
            result = content;
        }
        return result;
    }

}
