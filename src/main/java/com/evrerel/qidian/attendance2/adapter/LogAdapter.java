/*
 * Binds log entries to RecyclerView rows, all inflated from one layout. Each row shows the entry's
 * time, then either its text (type 0) or an image that ImageLoader loads from the content string
 * (type 1). Text rows open WriteLogActivity with the adapter's time and canInsert values. Image
 * rows open a single-image view and, when canInsert is true, show a delete icon. A delete is only
 * reported through OnDeleteLogListener with the entry id; listData stays unchanged until
 * refreshData is called again.
 */
package com.evrerel.qidian.attendance2.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.attendance2.activity.ShowSingleImageActivity;
import com.evrerel.qidian.attendance2.activity.WriteLogActivity;
import com.evrerel.qidian.attendance2.bean.LogBean;
import com.evrerel.qidian.common.utils.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class LogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Decides whether image rows show the delete icon, and is handed on to WriteLogActivity.
     */
    private boolean canInsert;
    private Activity mContext;
    private List<LogBean> listData;
    /**
     * Passed unchanged to WriteLogActivity; not used for display.
     */
    private String time;

    public LogAdapter(Activity context,String time, boolean canInsert){
        mContext = context;
        this.canInsert = canInsert;
        this.time = time;
    }
    public void refreshData(List<LogBean> listData){
        this.listData = listData;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.log_item_text, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            MyViewHolder myViewHolder = (MyViewHolder) holder;

            LogBean logBean = listData.get(position);
            int type = logBean.getType();

        // getTime() is read as milliseconds since the epoch and shown with hour and minute before
        // the date.
        String formatTime = DateUtil.getTimeStr(new Date(logBean.getTime()),"HH:mm yyyy-MM-dd");
        myViewHolder.tv_time.setText(formatTime);
            // Only types 0 and 1 set the views; any other type leaves content, image and listeners
            // as the holder's last binding set them.
            if (type == 0){
                //文字
                myViewHolder.rl_image.setVisibility(View.GONE);
                myViewHolder.tv_content.setVisibility(View.VISIBLE);
                myViewHolder.tv_content.setText(logBean.getContent());
                myViewHolder.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the editor with the entry's id and text, plus the adapter's time
                        // and canInsert.
                        WriteLogActivity.showActivity(mContext,time,listData.get(position).getId(),listData.get(position).getContent(),canInsert);
                    }
                });
            }else if(type == 1){
                //图片
                myViewHolder.rl_image.setVisibility(View.VISIBLE);
                myViewHolder.tv_content.setVisibility(View.GONE);
                // The delete icon's visibility is set both ways on each bind because holders are
                // recycled between rows.
                if(canInsert){
                    myViewHolder.iv_delete.setVisibility(View.VISIBLE);
                }else {
                    myViewHolder.iv_delete.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(logBean.getContent(),myViewHolder.iv_content);
                myViewHolder.iv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowSingleImageActivity.showActivity(mContext,listData.get(position).getContent());
                    }
                });
                myViewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a registered listener the delete tap does nothing.
                        if(onDeleteLogListener != null){
                            onDeleteLogListener.onDelete(listData.get(position).getId());
                        }
                    }
                });
            }
    }

    @Override
    public int getItemCount() {
        return listData== null?0:listData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the default type, and onCreateViewHolder ignores viewType anyway.
        return super.getItemViewType(position);
    }
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_time;
        TextView tv_content;
        ImageView iv_content;
        ImageView iv_delete;
        View rl_image;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            iv_content = (ImageView) itemView.findViewById(R.id.iv_content);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            rl_image = itemView.findViewById(R.id.rl_image);
        }
    }
    /**
     * Set by the host to act on deletes; may stay null.
     */
    private OnDeleteLogListener onDeleteLogListener;
    public void setOnDeleteLogListener(OnDeleteLogListener onDeleteLogListener){
        this.onDeleteLogListener = onDeleteLogListener;
    }
    public interface OnDeleteLogListener{
        void onDelete(int id);
    }
}
