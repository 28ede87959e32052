/*
 * Binds a list of Contact rows for a RecyclerView. refreshData swaps in the list and redraws. Each
 * bind fills the name, phone and avatar, and wires the delete icon to MyOnItemClickListener with
 * the row's current position. The owner removes the item and refreshes; the adapter does not
 * change the list itself.
 */
package com.evrerel.qidian.attendance2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;

import java.util.ArrayList;

/**
 * The members of an attendance group being edited: avatar, name, phone and a delete button that
 * reports the row's position to MyOnItemClickListener.
 */
public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface MyOnItemClickListener {
        void onClickDelete(int position);
    }

    private Context mContext;
    private ArrayList<Contact> listData;
    /**
     * When null, delete taps are ignored.
     */
    private MyOnItemClickListener mListener;

    public MemberAdapter(Context context) {
        mContext = context;
    }

    public void setMyOnItemClickListener(MyOnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the given list object itself, not a copy; later changes by the caller show only after
     * another notify. Passing null makes the count 0.
     */
    public void refreshData(ArrayList<Contact> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_group_member, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        Contact contact = listData.get(position);
        itemViewHolder.tv_name.setText(contact.getName());
        itemViewHolder.tv_phone.setText(contact.getPhone());
        // A null avatar time becomes 0L before unboxing into the long parameter.
        HeadImgCreate.getAvatarBitmap(itemViewHolder.iv_head, contact.getUid(), contact.getAvatarTime() == null ? 0L : contact.getAvatarTime(), contact.getName());
        // Each bind sets a new listener, replacing the one left on a recycled view.
        itemViewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at click time rather than captured at bind time, so it
                    // stays right after rows are inserted or removed. It can be
                    // RecyclerView.NO_POSITION (-1) while the row is being removed, so the
                    // listener must handle -1.
                    mListener.onClickDelete(itemViewHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Because of this null check, onBindViewHolder is never reached with a null list.
        return listData == null ? 0 : listData.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_head;
        ImageView iv_delete;
        TextView tv_name;
        TextView tv_phone;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_member_head);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_member_delete);
            tv_name = (TextView) itemView.findViewById(R.id.tv_member_name);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_member_phone);
        }
    }
}
