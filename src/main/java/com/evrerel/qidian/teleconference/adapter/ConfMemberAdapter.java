/*
 * Renders the member grid of a teleconference screen, reusing MemberAdapter's contact list, flags
 * and data methods but with its own item layout and holder. getView inflates or recycles a row and
 * passes it to initMemberView, which either shows the trailing add tile or fills in the avatar,
 * name, status badge and delete button for a contact. Delete taps are forwarded to whichever of
 * the two conference activities hosts the adapter, and this class does not change the list itself.
 */
package com.evrerel.qidian.teleconference.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.teleconference.activity.TeleConfDetailActivity;
import com.evrerel.qidian.teleconference.activity.TeleConferenceAppointmentActivity;

import java.util.List;

public class ConfMemberAdapter extends MemberAdapter {

    /**
     * When false, no row shows the delete button; when true, every contact row except position 0
     * shows it.
     */
    boolean isShowDelete;

    public ConfMemberAdapter(Context context, List<Contact> mContacts, boolean isHasAdd, boolean isShowDelete) {
        super(context, mContacts, isHasAdd);
        this.isShowDelete = isShowDelete;
    }

    /**
     * A recycled row keeps whatever visibility its last bind left, which is why initMemberView
     * sets each of its views again on every call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_conf_member, null);
            holder = new ViewHolder();

            holder.ivIsonline = (RoundImageView) convertView.findViewById(R.id.ivIsonline);
            holder.ivAvatar = (RoundImageView) convertView.findViewById(R.id.ivAvatar);
            holder.ivAdd = (RoundImageView) convertView.findViewById(R.id.ivAdd);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initMemberView(holder, position);
        return convertView;
    }

    private void initMemberView(final ViewHolder holder, final int position) {
        // With the add flag set, the last list entry is drawn as the add tile instead of its
        // contact, so the list holds one entry more than there are members; for a list of 4 with
        // the flag, positions 0 to 2 are members and 3 is the tile.
        if (isHasAdd && position == mContacts.size() - 1) {
            holder.tvName.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.GONE);
            holder.ivAdd.setVisibility(View.VISIBLE);
            holder.ivIsonline.setVisibility(View.GONE);
            holder.ivAvatar.setVisibility(View.GONE);
        } else {
            holder.ivAvatar.setVisibility(View.VISIBLE);
            holder.ivAdd.setVisibility(View.GONE);
            // The first member never gets a delete button, whatever isShowDelete says.
            if (position == 0) {
                holder.ivDelete.setVisibility(View.GONE);
            } else {
                if (isShowDelete) {
                    holder.ivDelete.setVisibility(View.VISIBLE);
                } else {
                    holder.ivDelete.setVisibility(View.GONE);
                }
            }
            holder.tvName.setVisibility(View.VISIBLE);
            final Contact contact = mContacts.get(position);

            // "online" hides the badge, while "offline" and "calling" show it; any other message,
            // null included, hides it as well.
            if (contact.getMessage() != null && contact.getMessage().equals("online")) {
                if (holder.ivIsonline.getVisibility() == View.VISIBLE) {
                    holder.ivIsonline.setVisibility(View.GONE);
                }
            } else if (contact.getMessage() != null && contact.getMessage().equals("offline")) {
                if (holder.ivIsonline.getVisibility() == View.GONE) {
                    holder.ivIsonline.setVisibility(View.VISIBLE);
                }
            } else if (contact.getMessage() != null && contact.getMessage().equals("calling")) {
                if (holder.ivIsonline.getVisibility() == View.GONE) {
                    holder.ivIsonline.setVisibility(View.VISIBLE);
                }
            } else {
                holder.ivIsonline.setVisibility(View.GONE);
            }

            HeadImgCreate.getAvatarBitmap(holder.ivAvatar, contact.getUid(), contact.getAvatarTime(), contact.getName());
            holder.ivAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String name = contact.getName();
            // A contact with a null or empty name is labelled by its phone number instead.
            if (TextUtils.isEmpty(name)) {
                name = contact.getPhone();
            }
            holder.tvName.setText(name);

            // The listener is set again on every bind, so a recycled row reports the position it
            // now shows rather than the one it was built for; when the host context is neither
            // activity, the tap does nothing.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mContext instanceof TeleConferenceAppointmentActivity) {
                        ((TeleConferenceAppointmentActivity) mContext).delete(position);
                    } else if (mContext instanceof TeleConfDetailActivity) {

                        ((TeleConfDetailActivity) mContext).deleteMember(position);
                    }
                }
            });
            setSkin(holder);
        }
    }

    /**
     * Uses the colour resource whose id is held in the static NewBaseActivity.resId, read at bind
     * time, as the avatar background.
     */
    public void setSkin(ViewHolder holder) {
        holder.ivAvatar.setBackgroundColor(mContext.getResources().getColor(
                NewBaseActivity.resId));
    }

    /**
     * Unlike MemberAdapter's private holder, this one carries the separate add-tile and
     * online-badge views of item_conf_member.
     */
    class ViewHolder {
        RoundImageView ivAvatar;
        RoundImageView ivAdd;
        TextView tvName;
        ImageView ivDelete;
        RoundImageView ivIsonline;
    }

}
