/*
 * Binds a contact picker list made of section headers, one group entry and contacts with check
 * boxes, and turns taps into selection calls on a SelectContactActivity callback. setData sorts
 * contacts by pinyin and rebuilds mDatas through ListItemUtil. convert then draws each row and
 * sets each check box from the shared result map, so a refreshView after a selection change is
 * what brings the boxes in line with that map. A tap on the box and a tap on the row both go
 * through the callback's onSelected or onUndoSelected, and a MAX_NUM result leaves the box clear.
 */
package com.evrerel.qidian.contact.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.SectionIndexer;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.common.base.adapter.CommonAdapter;
import com.evrerel.qidian.common.base.adapter.ViewHolder;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.PinYinUtility;
import com.evrerel.qidian.common.utils.ThemeUtil;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.contact.activity.SelectContactActivity;
import com.evrerel.qidian.contact.adapter.base.AdapterType;
import com.evrerel.qidian.contact.adapter.base.IContactBaseAdapter;
import com.evrerel.qidian.contact.adapter.base.ListItem;
import com.evrerel.qidian.contact.adapter.base.SelectResultType;
import com.evrerel.qidian.message.activity.GroupListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SelectContactListAdapter extends CommonAdapter<ListItem> implements IContactBaseAdapter, SectionIndexer {

    /**
     * Decides whether a contact may be toggled and records selections. onItemClick and convert use
     * it without a null check, so it must be set before contact rows are bound or tapped.
     */
    private SelectContactActivity.SelectCallBack callback;
    /**
     * Selected contacts keyed by uid, held by reference from the constructor. convert reads it to
     * tick boxes, so changes the callback makes show up on the next bind. When it is null, box
     * check state is not set at all.
     */
    private HashMap<String, Contact> mResultMap = null;
    private Context context;
    /**
     * When true, the last row of a list with at least eight rows gets extra bottom padding in
     * displayDivider.
     */
    private boolean isShowRemove;

    public void setShowRemove(boolean isShowRemove) {
        this.isShowRemove = isShowRemove;
    }

    /**
     * Every contact check box shares this listener, and the box's tag holds its Contact. Android
     * has already toggled the box when onClick runs, so isChecked is the new state.
     */
    private View.OnClickListener checkBoxOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Contact contact = (Contact) v.getTag();
            if (contact == null || callback == null) return;

            if (((CheckBox) v).isChecked()) {
                SelectResultType result = callback.onSelected(contact.getUid(), contact);
                // The callback refused because the limit is reached, so the tick the user just
                // made is undone.
                if (result == SelectResultType.MAX_NUM) {
                    ((CheckBox) v).setChecked(false);
                }

            } else {
                callback.onUndoSelected(contact.getUid());
            }

            // Called for every outcome, including a refused selection, so the list redraws from
            // the result map.
            callback.refreshView();
        }
    };


    public SelectContactListAdapter(Context context, int itemLayoutId, HashMap<String, Contact> resultMap, SelectContactActivity.SelectCallBack callback) {
        super(context, new ArrayList<ListItem>(), itemLayoutId);
        this.callback = callback;
        mResultMap = resultMap;
        this.context = context;
    }

    public SelectContactListAdapter(Context context, List<ListItem> mDatas, int itemLayoutId, HashMap<String, Contact> resultMap, SelectContactActivity.SelectCallBack callback) {
        super(context, mDatas, itemLayoutId);
        // A null list is replaced with an empty one so that mDatas.get and size lookups in this
        // class do not hit null.
        if (this.mDatas == null)
            this.mDatas = new ArrayList<ListItem>();

        this.callback = callback;
        mResultMap = resultMap;
        this.context = context;
    }

    /**
     * Sorts the given list in place, so the caller's list order changes. It then replaces mDatas
     * with rows built from it; ListItemUtil adds the headers and, depending on the flags, the
     * company and group rows.
     */
    public void setData(List<Contact> contacts, boolean isShowCompany, boolean isShowGroup) {
        //对列表内容按字母进行排序
        Collections.sort(contacts, new Comparator<Contact>() {
            public int compare(Contact o1, Contact o2) {
                return PinYinUtility.compare(o1.getName(), o2.getName());
            }
        });

        mDatas = ListItemUtil.buildDataList(ListItemUtil.NET, contacts, null, isShowCompany, isShowGroup, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position) {
        // Rows without a ViewHolder tag are ignored.
        ViewHolder holder = (ViewHolder) v.getTag();

        if (holder != null) {
            ListItem item = mDatas.get(position);

            if (item.getType() == ListItem.CONTACT) {
                Contact contact = (Contact) item.getData();

                // Taps on disabled contacts do nothing.
                if (callback.isCheckBoxEnable(contact.getUid())) {
                    CheckBox checkBox = (CheckBox) holder.getView(R.id.select_check);

                    // Unlike the box listener, the box has not been toggled yet here, so isChecked
                    // is the state before the tap and the handler flips it itself.
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);

                        if (callback.onUndoSelected(contact.getUid()) == SelectResultType.SUCCESS) {
                            callback.refreshView();
                        }

                    } else {
                        SelectResultType result = callback.onSelected(contact.getUid(), contact);

                        // On SUCCESS the box is not ticked here; only refreshView is called.
                        // CONTAIN means the contact is already selected, so the box is shown
                        // ticked, while MAX_NUM keeps it clear.
                        if (result == SelectResultType.SUCCESS) {
                            callback.refreshView();

                        } else if (result == SelectResultType.CONTAIN) {
                            checkBox.setChecked(true);

                        } else if (result == SelectResultType.MAX_NUM) {
                            checkBox.setChecked(false);

                        }

                    }
                }
            } else if (item.getType() == ListItem.GROUP) { // 群组
               // For reply forwarding, the group list is opened with the message to send, and
               // nothing happens if the activity has no reply message. Any other request opens the
               // group list for selection. The context is cast to SelectContactActivity, so the
               // adapter must be built with that activity in this case.
               if(SelectContactActivity.mRequestFrom == SelectContactActivity.REQ_FROM_MESSAGE_REPLY){//转发请求

                   Message replyMessage = ((SelectContactActivity)context).getReplyMessage();
                   if(replyMessage != null){

                       GroupListActivity.startGroupListActivityToTransmit(context,replyMessage);
                   }

               }else {
                   GroupListActivity.startGroupListActivityFromSelected(context);
               }
            }
        }
    }


    @Override
    public AdapterType getType() {
        return AdapterType.SELECT_CONTACT;
    }


    @Override
    public void convert(ViewHolder holder, ListItem item, int position) {
        // Applies the check box drawable on every bind, whatever the row type.
        setSkin(holder);
        if (item.getType() == ListItem.CHARACTER) {  //章节

            displayCharacterItem(holder);
            holder.setText(R.id.section_text, (String) item.getData());

        } else if (item.getType() == ListItem.GROUP) { //选项

            displayOptionItem(holder);
            displayDivider(holder, position);

            holder.setText(R.id.name_text, mContext.getString(R.string.group));
            HeadImgCreate.getAvatarBitmap((RoundImageView) holder.getView(R.id.avatar),"drawable://2130837746",0L,"");


        } else if (item.getType() == ListItem.CONTACT) { //联系人

            Contact contact = (Contact) item.getData();

            if (contact != null) {
                displayContactItem(holder);
                displayDivider(holder, position);

                holder.setText(R.id.name_text, contact.getName());
                // The avatar is looked up by uid, avatar time and name.
                HeadImgCreate.getAvatarBitmap((RoundImageView) holder.getView(R.id.avatar),contact.getUid(),contact.getAvatarTime(),contact.getName());



                CheckBox checkBox = (CheckBox) holder.getView(R.id.select_check);
                // Listener and tag are set on every bind because rows are recycled, and the tag is
                // how the shared listener knows which contact the box belongs to.
                checkBox.setOnClickListener(checkBoxOnClickListener);
                checkBox.setTag(contact);


                // Disabled boxes still show whether the contact is in the result map, so a contact
                // selected earlier appears ticked but cannot be changed.
                if (!callback.isCheckBoxEnable(contact.getUid())) {  //checkbox 不可点击

                    checkBox.setEnabled(false);
                    checkBox.setClickable(false);
                    if (mResultMap != null) {
                        checkBox.setChecked(mResultMap.containsKey(contact.getUid()));
                    }

                } else {                    //checkbox可点击

                    checkBox.setEnabled(true);
                    checkBox.setClickable(true);

                    //设置之前已选中联系人显示
                    if (mResultMap != null) {
                        if (mResultMap.containsKey(contact.getUid())) {
                            checkBox.setChecked(true);
                        } else {
                            checkBox.setChecked(false);
                        }
                    }
                }
            }
        }
    }


    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex is compared as a character code, so 'B' (66) returns the first header whose
        // sort key starts with B. Headers titled "群主" and headers with an empty sort key are
        // skipped.
        for (int i = 0; i < getCount(); i++) {
            ListItem item = mDatas.get(i);
            if (item.getType() == ListItem.CHARACTER) {
                String section = (String) item.getData();
                if(section.equals("群主")){
                    continue;
                }
                // Only the header's first character, upper-cased, is turned into a sort key. The
                // key's first character is the value that gets matched.
                char firstChar = section.toUpperCase().charAt(0);
                String fc = String.valueOf(firstChar);
                fc = PinYinUtility.getSorkKey(fc);
                if (null == fc || fc.length() == 0) {
                    continue;
                }
                if (fc.toUpperCase().charAt(0) == sectionIndex) {
                    return i;
                }
            }
        }
        // Returns -1 when no header matches the index.
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 展示选项item
     *
     * @param holder
     */
    private void displayOptionItem(ViewHolder holder) {
        holder.setViewVisibility(R.id.item_content_layout, View.VISIBLE);
        holder.setViewVisibility(R.id.item_section_layout, View.GONE);
        holder.setViewVisibility(R.id.select_check, View.GONE);
    }

    /**
     * 展示章节item
     *
     * @param holder
     */
    private void displayCharacterItem(ViewHolder holder) {
        holder.setViewVisibility(R.id.item_content_layout, View.GONE);
        holder.setViewVisibility(R.id.item_section_layout, View.VISIBLE);
    }

    /**
     * 展示联系人item
     *
     * @param holder
     */
    private void displayContactItem(ViewHolder holder) {
        holder.setViewVisibility(R.id.item_content_layout, View.VISIBLE);
        holder.setViewVisibility(R.id.item_section_layout, View.GONE);
        holder.setViewVisibility(R.id.select_check, View.VISIBLE);
    }


    /**
     * Shows the bottom divider unless the next row is a section header; the last row always keeps
     * it. Example: for rows [header A, contact, header B], the contact at position 1 hides its
     * divider because position 2 is a header.
     */
    private void displayDivider(ViewHolder holder, int position) {
        if (position + 1 == getCount()) {
            holder.setViewVisibility(R.id.content_divider, View.VISIBLE);
        } else {
            // 如果分割线后面是章节，则设置分割线不可见
            ListItem item = mDatas.get(position + 1);
            if (item.getType() == ListItem.CHARACTER) {
                holder.setViewVisibility(R.id.content_divider, View.GONE);
            } else {
                holder.setViewVisibility(R.id.content_divider, View.VISIBLE);
            }
        }

        // Example: with 10 rows and isShowRemove set, position 9 gets 55dp of bottom padding.
        // Every other row is reset to zero because recycled views may still carry that padding.
        if(position>=7 && position == getCount()-1 && isShowRemove){
            holder.setPadding(R.id.item_content_layout,0,0,0, ThemeUtil.dpToPx(mContext,55));
        }else {
            holder.setPadding(R.id.item_content_layout,0,0,0,0);
        }

    }

    /**
     * Fetches a check box drawable from BitmapUtil on each call and sets it as the box's button
     * image.
     */
    public void setSkin(ViewHolder holder) {
        CheckBox checkBox = (CheckBox) holder.getView(R.id.select_check);
        Drawable drawable = BitmapUtil.getCheckBoxDrawable(mContext);
        checkBox.setButtonDrawable(drawable);
    }

}
