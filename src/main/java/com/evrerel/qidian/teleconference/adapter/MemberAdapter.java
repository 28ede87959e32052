/*
 * Backs a list or grid of selected contacts with a BaseAdapter over a caller-supplied List, which
 * it edits in place. getView inflates or recycles a row and initView binds it: with the add flag
 * set the last entry becomes an add icon, otherwise the avatar, name and a delete button are
 * shown. The remove, setData, addData and addDataWithAdd methods change the backing list and then
 * notify the view; a delete tap removes the entry here and also tells the host appointment
 * activity.
 */
package com.evrerel.qidian.teleconference.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.teleconference.activity.TeleConferenceAppointmentActivity;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends BaseAdapter {
    List<Contact> mContacts;
    Context mContext;
    boolean isHasAdd; // 该布局控件的显示内容是否包括 "+"

    public MemberAdapter(Context context, List<Contact> mContacts, boolean isHasAdd) {
        this.mContacts = mContacts;
        this.mContext = context;
        this.isHasAdd = isHasAdd;
    }

    @Override
    public int getCount() {
        // The count includes the trailing add entry when the flag is set, since that entry is a
        // real element of the list.
        return mContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever an earlier entry is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Contact contact = mContacts.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_member, null);
            holder = new ViewHolder();

            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            // The layout's own scale type is saved once, so a recycled row that was last shown as
            // the add icon with CENTER can be restored when it later shows a contact.
            holder.avatarScaleType = holder.ivAvatar.getScaleType();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initView(holder, position);
        return convertView;
    }

    private void initView(final ViewHolder holder, final int position) {
        // The add entry reuses the avatar view and swaps its image, rather than showing a separate
        // view.
        if (isHasAdd && position == mContacts.size() - 1) {
            holder.tvName.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.GONE);
            holder.ivAvatar.setImageResource(R.drawable.icon_add);
            holder.ivAvatar.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            // Position 0 is never deletable.
            if (position == 0) {
                holder.ivDelete.setVisibility(View.GONE);
            } else {
                holder.ivDelete.setVisibility(View.VISIBLE);
            }
            holder.tvName.setVisibility(View.VISIBLE);
            holder.ivAvatar.setScaleType(holder.avatarScaleType);
            final Contact contact = mContacts.get(position);

            HeadImgCreate.getAvatarBitmap(holder.ivAvatar, contact.getUid(), contact.getAvatarTime(), contact.getName());
            String name = contact.getName();
            if (TextUtils.isEmpty(name)) {
                name = contact.getPhone();
            }
            holder.tvName.setText(name);
            // The position is captured per bind; the entry is removed and the adapter refreshed
            // before the activity is told which position went away.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mContacts.remove(position);
                    notifyDataSetChanged();
                    ((TeleConferenceAppointmentActivity) mContext).delete(position);
                }
            });
        }
    }

    /**
     * 从成员列表中根据position移除某个值
     *
     * @param position 位置
     */
    public void remove(int position) {
        mContacts.remove(position);
        notifyDataSetChanged();
    }

    /**
     * A null contact only refreshes the view. Otherwise entries are matched by phone number, the
     * loop runs to the end so the last match wins, and nothing is removed when no phone matches.
     */
    public void remove(Contact contact) {
        if (contact == null) {
            notifyDataSetChanged();
        } else {
            int index = -1;
            for (int i = 0; i < mContacts.size(); i++) {
                Contact c = mContacts.get(i);
                if (c.getPhone().equals(contact.getPhone())) {
                    index = i;
                }
            }
            if (index > -1) {
                remove(index);
            }
        }

    }

    /**
     * Keeps the given list reference itself rather than a copy, so later edits to that list by the
     * caller change what is shown.
     */
    public void setData(List<Contact> mContacts) {
        this.mContacts = mContacts;
        notifyDataSetInvalidated();
    }

    public void addData(List<Contact> mContacts) {
        // With the add flag, a non-empty input replaces the current contents, copied through a
        // temporary list, and an empty input leaves them untouched; without the flag the input is
        // appended.
        if (isHasAdd) {
            if (mContacts.size() > 0) {
                Log.e("zll", "hasadd");
                this.mContacts.clear();
                List<Contact> lists = new ArrayList<Contact>();
                for (int i = 0; i < mContacts.size(); i++) {

                    lists.add(mContacts.get(i));
                }
                this.mContacts.addAll(lists);
            }
        } else {
            Log.e("zll", "not hasadd");
            this.mContacts.addAll(mContacts);
        }

        notifyDataSetChanged();
    }

    public void addDataWithAdd(List<Contact> contacts) {
        // Inserts before the last entry, the add slot, so it stays last: [A, B, +] plus [X] gives
        // [A, B, X, +]. A list of one entry or none is left unchanged and no refresh is sent.
        if (this.mContacts.size() > 1) {
            this.mContacts.addAll(this.mContacts.size() - 1, contacts);
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        ImageView ivAvatar;
        ImageView ivDelete;
        TextView tvName;
        ImageView.ScaleType avatarScaleType;
    }
}
