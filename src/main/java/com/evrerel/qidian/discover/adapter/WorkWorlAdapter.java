/*
 * Binds each post of the work feed list to a row. The author's name comes from the local contact
 * table by creator id, and MsgUtils formats the time. The three numbers come from counting the
 * elements of JSON-array strings. The list is held by reference, so whoever changes it must notify
 * the adapter. A row tap passes that post to the listener when one is set.
 */
package com.evrerel.qidian.discover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.evrerel.qidian.R;
import com.evrerel.qidian.discover.bean.WorkWorl;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.message.utils.MsgUtils;

import java.util.List;

/**
 * The rows of the "工作圈" list: author, time, text, and the numbers of pictures, likes and comments.
 */
public class WorkWorlAdapter extends RecyclerView.Adapter<WorkWorlAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(WorkWorl workWorl);
    }

    private final List<WorkWorl> list;
    private final Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public WorkWorlAdapter(List<WorkWorl> list, Context context) {
        this.list = list;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workworl, parent, false));
    }

    /**
     * Counts the elements of a JSON array given as text: "[\"a\",\"b\"]" gives 2, and null gives
     * 0. Text that is not a JSON array makes fastjson throw.
     */
    private static int count(String jsonArray) {
        JSONArray array = jsonArray == null ? null : JSON.parseArray(jsonArray);
        return array == null ? 0 : array.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final WorkWorl workWorl = list.get(position);
        // If no contact has this id, the raw creator id is shown as the name.
        Contact contact = ContactDaoHelper.getInstance().getDataById(workWorl.creator);
        holder.mNameTv.setText(contact == null ? workWorl.creator : contact.getName());
        holder.mTimeTv.setText(MsgUtils.getDetailFormattedTime(mContext, workWorl.createTime));
        holder.mContentTv.setText(workWorl.content);
        // okSize and talkSize are counted as JSON arrays, like images. They fill the format's
        // three numbers in the order pictures, likes, comments.
        holder.mCountTv.setText(mContext.getString(R.string.workworl_counts, count(workWorl.images),
                count(workWorl.okSize), count(workWorl.talkSize)));
        // A new listener on every bind makes a recycled row report the post now bound to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(workWorl);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mNameTv;
        TextView mTimeTv;
        TextView mContentTv;
        TextView mCountTv;

        public ViewHolder(View view) {
            super(view);
            mNameTv = (TextView) view.findViewById(R.id.name_tv);
            mTimeTv = (TextView) view.findViewById(R.id.time_tv);
            mContentTv = (TextView) view.findViewById(R.id.content_tv);
            mCountTv = (TextView) view.findViewById(R.id.count_tv);
        }
    }
}
