/*
 * Lists groups by name in a RecyclerView from a list passed to refreshData. Tapping a row opens
 * StatisticsMembersActivity for that group, passing its corporation ID, group ID and name. The
 * list is read again by position when the click happens.
 */
package com.evrerel.qidian.attendance2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.attendance2.activity.StatisticsMembersActivity;
import com.evrerel.qidian.attendance2.bean.GroupBean;

import java.util.List;

public class StatisticsGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    /**
     * Null before refreshData; getItemCount then reports no rows.
     */
    private List<GroupBean> listData;

    public StatisticsGroupAdapter(Context context) {
        mContext = context;
    }

    public void refreshData(List<GroupBean> listData) {
        this.listData = listData;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with a null parent means the root's layout_ attributes from
        // item_statistics_group are not applied, so the row gets RecyclerView's default layout
        // params.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_statistics_group, null);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        String name = listData.get(position).getName();
        // A null or empty name clears the text.
        if(!TextUtils.isEmpty(name)){
            itemViewHolder.tv_name.setText(name);
        } else {
            itemViewHolder.tv_name.setText("");
        }
        itemViewHolder.rl_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time picks the group when the row is clicked.
                toNextActivity(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listData == null ? 0 : listData.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        View rl_group;
        TextView tv_name;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rl_group = itemView.findViewById(R.id.rl_group);
            // In this layout the name view's id is tv_group_name.
            tv_name = (TextView) itemView.findViewById(R.id.tv_group_name);

        }
    }

    private void toNextActivity(int position){
        // Reads the corporation ID, group ID and name from the same list entry at click time.
        StatisticsMembersActivity.showActivity(mContext,listData.get(position).getCorpID(),listData.get(position).getGroupID(),listData.get(position).getName());
    }

}
