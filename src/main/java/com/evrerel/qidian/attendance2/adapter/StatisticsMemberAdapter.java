/*
 * Holds a list of UserBean members and shows each one in a RecyclerView row with its name, phone
 * and avatar. The owner builds the adapter with the crop_id, group_id and group_name values, then
 * calls refreshData to supply or replace the list. onCreateViewHolder inflates the one row layout.
 * onBindViewHolder fills each row and sets a click that passes the member's name, phone and user
 * id, with crop_id and group_name, to MonthRecordsActivity.showActivity.
 */
package com.evrerel.qidian.attendance2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.attendance2.activity.MonthRecordsActivity;
import com.evrerel.qidian.attendance2.bean.UserBean;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;

import java.util.List;

public class StatisticsMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept by reference, not copied, and stays null until refreshData is
     * first called.
     */
    private List<UserBean> listData;
    private Context mContext;
    private String crop_id;
    private String group_id;
    private String group_name;

    private class ItemHolderView extends RecyclerView.ViewHolder{
        ImageView iv_header;
        TextView tv_name;
        TextView tv_content;
        View rl_main;
        public ItemHolderView(View itemView) {
            super(itemView);
            rl_main = itemView.findViewById(R.id.main_rl);
            iv_header = (ImageView) itemView.findViewById(R.id.iv_header);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

    public StatisticsMemberAdapter(Context conxtex,String crop_id,String group_id,String group_name){
        this.mContext = conxtex;
        this.crop_id = crop_id;
        this.group_id = group_id;
        this.group_name = group_name;
    }

    /**
     * Replaces the whole list and redraws every row. For example, passing three users makes
     * getItemCount return 3.
     */
    public void refreshData(List<UserBean> listData){
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_statistics_member,null);
        return new ItemHolderView(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates ItemHolderView, whatever viewType
        // it is given.
        ItemHolderView viewHolder = (ItemHolderView) holder;
        viewHolder.tv_name.setText(listData.get(position).getName());
        viewHolder.tv_content.setText(listData.get(position).getPhone());
        viewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member is looked up in listData when the row is tapped, so it reflects the
                // list held at click time.
                UserBean userBean = listData.get(position);
                MonthRecordsActivity.showActivity(mContext,userBean.getName(), userBean.getPhone(),userBean.getUser_id(),crop_id,group_name);
            }
        });
        // Rows are recycled, so the avatar is cleared when the user id is null or empty; without
        // this the row would keep the previous member's picture.
        if (!TextUtils.isEmpty(listData.get(position).getUser_id())){
            HeadImgCreate.getAvatarBitmap(viewHolder.iv_header,listData.get(position).getUser_id(),0L,listData.get(position).getName());
        } else {
            viewHolder.iv_header.setImageDrawable(null);
        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 when no list has been set, so no rows are bound before refreshData runs.
        return listData == null ? 0 : listData.size();
    }


}
