/*
 * Adapter for the participant grid: for a host there is one more cell than there are contacts, and
 * that last position maps to no contact, which getView draws as the add cell. Clicks go to the
 * ICoferenceGridViewCallBack, as onAddContact for the add cell and onSelectContact for a
 * participant. Cells are recycled through a ViewHolder stored as the view's tag.
 */
package com.evrerel.qidian.conference.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Participant grid of the group call screen: one cell per participant, and for the host a
 * trailing "+" cell that adds participants.
 */
public class ConferenceMemberAdapter extends BaseAdapter {

    private Context mContext;
    private List<Contact> mContacts = new ArrayList<Contact>();
    private ICoferenceGridViewCallBack mCallBack;
    /**
     * Set at construction; decides whether the trailing add cell exists.
     */
    private boolean isHost;

    public ConferenceMemberAdapter(Context context, List<Contact> contacts, ICoferenceGridViewCallBack callBack, boolean isHost) {
        this.mContext = context;
        this.mCallBack = callBack;
        this.isHost = isHost;
        bindData(contacts);
    }

    public void bindData(List<Contact> contacts) {
        // The given list is held, not copied, and null becomes empty; only the field changes here,
        // so the grid shows new data after notifyDataSetChanged.
        mContacts = contacts == null ? new ArrayList<Contact>() : contacts;
    }

    @Override
    public int getCount() {
        // E.g. 3 contacts give 4 cells for the host: positions 0 to 2 are contacts and 3 is the
        // add cell.
        return isHost ? mContacts.size() + 1 : mContacts.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the list, only the host's last cell, give null, which getView takes as
        // the add cell.
        return position < mContacts.size() ? mContacts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout params from the XML are not applied
            // and the grid sizes the cell.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_conf_member, null);
            holder = new ViewHolder();
            holder.ivAvatar = (RoundImageView) convertView.findViewById(R.id.ivAvatar);
            holder.ivAdd = (RoundImageView) convertView.findViewById(R.id.ivAdd);
            holder.ivIsonline = (RoundImageView) convertView.findViewById(R.id.ivIsonline);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Online and delete marks are hidden for every cell, and the other visibilities are set in
        // both branches, because a recycled view may come from the other kind of cell.
        holder.ivIsonline.setVisibility(View.GONE);
        holder.ivDelete.setVisibility(View.GONE);
        final Contact contact = (Contact) getItem(position);
        if (contact == null) {
            holder.ivAvatar.setVisibility(View.GONE);
            holder.tvName.setVisibility(View.GONE);
            holder.ivAdd.setVisibility(View.VISIBLE);
            // A new listener is set on each bind so a recycled view does not keep the action of
            // its earlier cell.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallBack.onAddContact();
                }
            });
        } else {
            holder.ivAdd.setVisibility(View.GONE);
            holder.ivAvatar.setVisibility(View.VISIBLE);
            holder.tvName.setVisibility(View.VISIBLE);
            HeadImgCreate.getAvatarBitmap(holder.ivAvatar, contact.getUid(), contact.getAvatarTime(), contact.getName());
            // Falls back to the phone number when the name is null or empty.
            holder.tvName.setText(TextUtils.isEmpty(contact.getName()) ? contact.getPhone() : contact.getName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the final contact of this bind, so each cell reports
                    // its own participant.
                    mCallBack.onSelectContact(contact);
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        RoundImageView ivAvatar;
        RoundImageView ivAdd;
        RoundImageView ivIsonline;
        ImageView ivDelete;
        TextView tvName;
    }
}
