/*
 * Shows phone contacts in pinyin name order under letter headers, each row with a button that asks
 * a selection callback to add that contact. setData sorts the contacts and rebuilds mDatas through
 * ListItemUtil, and convert then draws each item by its type, asking callback.isCheckBoxEnable
 * with the phone number whether the button is active. Tapping the button shows an in-progress
 * label and passes the contact and the button to callback.onInvite. The caller then reports the
 * outcome through notifyInviteResult with that same button. getPositionForSection lets an alphabet
 * index jump to the first matching letter header.
 */
package com.evrerel.qidian.contact.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SectionIndexer;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.common.base.adapter.CommonAdapter;
import com.evrerel.qidian.common.base.adapter.ViewHolder;
import com.evrerel.qidian.common.utils.PinYinUtility;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.contact.activity.AddPhoneContactActivity;
import com.evrerel.qidian.contact.adapter.base.AdapterType;
import com.evrerel.qidian.contact.adapter.base.IContactBaseAdapter;
import com.evrerel.qidian.contact.adapter.base.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddPhoneMemberAdapter extends CommonAdapter<ListItem> implements IContactBaseAdapter,SectionIndexer {
    //群成员复选框点击回调
    private AddPhoneContactActivity.SelectCallBack2 callback;

    public AddPhoneMemberAdapter(Context context, ArrayList<ListItem> datas, int itemLayoutId,AddPhoneContactActivity.SelectCallBack2 callback) {
        super(context, datas, itemLayoutId);
        this.callback = callback;
        // The superclass receives datas as passed. When that is null, mDatas is replaced with an
        // empty list so lookups see zero rows.
        if (datas == null) {
            mDatas = new ArrayList<ListItem>();
        }
    }
    
    /**
     * 重新设定数据集，不会追加
     *
     * @param datas
     */
    public void setData(List<Contact> datas) {
        // Sorts the caller's list in place by PinYinUtility.compare on names, so the list must be
        // non-null and modifiable. The rebuilt mDatas then has its headers in the same order.
        Collections.sort(datas, new Comparator<Contact>() {
            @Override
            public int compare(Contact contact1, Contact contact2) {
                return PinYinUtility.compare(contact1.getName(), contact2.getName());
            }
        });
        // No notifyDataSetChanged follows here, so the caller must refresh the list view after
        // setting data.
        mDatas = ListItemUtil.buildDataList(ListItemUtil.NET, datas, null, false, false, true);
    }

    public AddPhoneMemberAdapter(Context context, int itmeLayoutId,AddPhoneContactActivity.SelectCallBack2 callback) {
        super(context, new ArrayList<ListItem>(), itmeLayoutId);
        this.callback = callback;
    }

    @Override
    public void convert(ViewHolder holder, ListItem t, int position) {

        if (t.getType() == ListItem.CONTACT) {
            Contact contact = (Contact) t.getData();
            if (contact != null) {
                displayContactItem(holder);
                displayDivider(holder, position);
                // A contact whose uid equals this marker gets no name text, and its avatar is
                // drawn with the label 新建 instead of a name.
                if ("a_dd_Contact".equals(contact.getUid())) {
                    holder.setViewVisibility(R.id.name_text, View.GONE);
                    HeadImgCreate.getAvatarBitmap((RoundImageView) holder.getView(R.id.avatar), contact.getUid(), 0L, "新建");
                } else {
                    holder.setViewVisibility(R.id.name_text, View.VISIBLE);
                    //设置头像、昵称
                    holder.setText(R.id.name_text, contact.getName());
                    HeadImgCreate.getAvatarBitmap((RoundImageView) holder.getView(R.id.avatar), contact.getUid(), 0L, contact.getName());
                }
                holder.setText(R.id.position_text, "");
                holder.setText(R.id.phonenumber_text, contact.getPhone());
                
                Button btn = (Button) holder.getView(R.id.btn_invite);
                // The tag carries the contact to the single shared buttonOnClickListener, which
                // has no other way to know the row.
                btn.setTag(contact);
                // Rows are recycled, so each branch sets text, colour and enabled state. If one
                // were skipped, a row would keep the previous row's button state. Example: when
                // the callback reports the phone as not enabled, the button reads 已添加 in cor4 and
                // is disabled.
                if(callback.isCheckBoxEnable(contact.getPhone())){
                	btn.setTextColor(mContext.getResources().getColor(R.color.cor0));
                	btn.setText("添加");
                	btn.setEnabled(true);
                }else{
                	btn.setTextColor(mContext.getResources().getColor(R.color.cor4));
                	btn.setText("已添加");
                	btn.setEnabled(false);
                }
                btn.setOnClickListener(buttonOnClickListener);
            }
        } else if (t.getType() == ListItem.CHARACTER) {
            displayCharacterItem(holder);
            holder.setText(R.id.section_text, (String) t.getData());
        } else if (t.getType() == ListItem.COMPANY) {
            // Company items are hidden by collapsing both the content and the section layout.
            holder.setViewVisibility(R.id.item_content_layout, View.GONE);
            holder.setViewVisibility(R.id.item_section_layout, View.GONE);
        } else if (t.getType() == ListItem.GROUP) {
            displayOptionItem(holder);
            displayDivider(holder, position);
            holder.setViewVisibility(R.id.name_text, View.VISIBLE);
            holder.setText(R.id.name_text, mContext.getString(R.string.group));
            HeadImgCreate.getAvatarBitmap((RoundImageView) holder.getView(R.id.contact_icon_image), "drawable://" + R.drawable.icon_header_more_group, 0L, "");
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position) {
        // Views without a ViewHolder tag are ignored before mDatas is indexed.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null)
            return;
        ListItem t = mDatas.get(position);
        if (t.getType() == ListItem.CONTACT) {
            Contact contact = (Contact) t.getData();

            if(!callback.isCheckBoxEnable(contact.getUid())){
            }
        }
    }

    /**
     * 邀请按钮监听
     */
    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	((Button)v).setText("添加中");
            Contact contact = (Contact)v.getTag();
            if(contact!=null){
            	if(callback!=null){
            		callback.onInvite(contact, v);
            	}
            }
        }
    };

    /**
     *
     * @return AdapterType.NORMAL：普通adapter项目，无索引
     *          AdapterType.INDEX：拥有字母索引功能的adapter项目
     */
    @Override
    public AdapterType getType() {
        // INDEX marks this adapter as one whose rows are reached through getPositionForSection.
        return AdapterType.INDEX;
    }

    @Override
    public Object[] getSections() {
        // Of the SectionIndexer methods, only getPositionForSection does a lookup. This one and
        // getSectionForPosition return fixed values.
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan over letter headers, comparing the first character of each header's sort key
        // with section. Example: section 'B' (66) with headers "A" then "B" skips "A" and returns
        // the index of "B". If no header matches, the result is -1. charAt(0) needs a non-empty
        // header name.
        for (int i = 0; i < getCount(); i++) {
            ListItem t = mDatas.get(i);
            if (t.getType() == ListItem.CONTACT) {
                continue;
            } else if (t.getType() == ListItem.CHARACTER) {
                String name = (String) t.getData();
                // The "群主" header never takes part in index matching.
                if (name.equals("群主"))
                    continue;
                char firstChar = name.toUpperCase().charAt(0);

                String fc = String.valueOf(firstChar);
                fc = PinYinUtility.getSorkKey(fc);
                // A header with an empty sort key is skipped, so a later header can still match.
                if(fc.length()==0){
                    continue;
                }
                if (fc.toUpperCase().charAt(0) == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 显示机构Item视图
     *
     * @param holder
     */
    private void displayOptionItem(ViewHolder holder) {
        holder.setViewVisibility(R.id.item_content_layout, View.VISIBLE);
        holder.setViewVisibility(R.id.item_section_layout, View.GONE);
        holder.setViewVisibility(R.id.btn_invite, View.GONE);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * 显示字母Item视图
     *
     * @param holder
     */
    private void displayCharacterItem(ViewHolder holder) {
        holder.setViewVisibility(R.id.item_content_layout, View.GONE);
        holder.setViewVisibility(R.id.item_section_layout, View.VISIBLE);
    }

    /**
     * 显示联系人Item视图
     *
     * @param holder
     */
    private void displayContactItem(ViewHolder holder) {
        holder.setViewVisibility(R.id.item_content_layout, View.VISIBLE);
        holder.setViewVisibility(R.id.item_section_layout, View.GONE);
        holder.setViewVisibility(R.id.btn_invite, View.VISIBLE);
    }

    /**
     * A contact row shows its bottom divider when it is last or when the next row is not a letter
     * header, and hides it before a header. The position + 1 == getCount() test runs first, which
     * keeps mDatas.get(position + 1) in range.
     */
    private void displayDivider(ViewHolder holder, int position) {
        //判断底部divider显示
        if ((position + 1) == getCount()) {
            //倒数最后一个item分割线
            holder.setViewVisibility(R.id.content_divider, View.VISIBLE);
        } else if (mDatas.get(position + 1).getType() == ListItem.CHARACTER) {
            //下一个Item为CHARACTERTYPE,不显示分割线
            holder.setViewVisibility(R.id.content_divider, View.GONE);
        } else {
            //显示分割线
            holder.setViewVisibility(R.id.content_divider, View.VISIBLE);
        }
    }

    /**
     * v must be the Button handed to onInvite. When flag is true, it becomes disabled and reads
     * 已添加 in cor4. When flag is false, it is re-enabled with 添加 in cor0, replacing the in-progress
     * label.
     */
    public void notifyInviteResult(boolean flag,View v){
    	if(flag){
    		v.setEnabled(false);
    		((Button)v).setText("已添加");
    		((Button)v).setTextColor(mContext.getResources().getColor(R.color.cor4));
    	}else{
    		((Button)v).setTextColor(mContext.getResources().getColor(R.color.cor0));
    		v.setEnabled(true);
    		((Button)v).setText("添加");
    	}
    }
}
