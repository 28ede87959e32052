/*
 * Lists contacts with an avatar, a name and a phone number, and reports a tapped contact to an
 * optional OnItemClickListener. The caller's list is read directly by position and size, so edits
 * to it show after the adapter is notified. The avatar is loaded through HeadImgCreate using the
 * contact's uid, avatar time and name.
 */
package com.evrerel.qidian.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;

import java.util.List;

public class ContactChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference from the constructor; getItemCount and onBindViewHolder read it directly,
     * so it must not be null.
     */
    private List<Contact> list;

    private Context mContext;
    private boolean needContent = true;


    public ContactChoiceAdapter(List<Contact> list, Context context, boolean needContent) {
        this.list = list;
        this.mContext = context;
        this.needContent = needContent;
    }

    /**
     * Rows bound before this call have no click handler until they are bound again, so set the
     * listener before the list is shown or notify afterwards.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(Contact contacts);
    }

    private OnItemClickListener mOnItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_choice_item, parent, false);
        return new ViewItemHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,final int position) {

        final Contact contact = list.get(position);

        ViewItemHolder holder = (ViewItemHolder) viewHolder;

        holder.mTitleTv.setText(contact.getName());
        holder.mContentTv.setText(contact.getPhone());

        // The contact's avatar time is passed along with the uid, so HeadImgCreate has it when
        // picking the picture; the name is passed as well.
        HeadImgCreate.getAvatarBitmap(holder.mHeadIv, contact.getUid(),contact.getAvatarTime(),contact.getName());

        // A click handler is attached only when a listener exists at bind time; the check inside
        // onClick covers the listener being cleared later.
        if (mOnItemClickListener != null) {
            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(contact);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * A static holder, so it keeps no reference to the adapter; all fields are public for direct
     * access in onBindViewHolder.
     */
    public static class ViewItemHolder extends RecyclerView.ViewHolder {
        public RoundImageView mHeadIv;
        public TextView mTitleTv;
        public TextView mContentTv;
        public RelativeLayout mCardView;
        public View mLine;

        public ViewItemHolder(View view) {
            super(view);
            mCardView = (RelativeLayout) view.findViewById(R.id.main_rl);
            mHeadIv = (RoundImageView) view.findViewById(R.id.head_iv);
            mTitleTv = (TextView) view.findViewById(R.id.name_tv);
            mContentTv = (TextView) view.findViewById(R.id.content_tv);
            mLine = view.findViewById(R.id.line);
        }
    }

}
