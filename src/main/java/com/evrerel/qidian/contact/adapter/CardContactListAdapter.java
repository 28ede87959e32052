/*
 * Lists saved card contacts in pinyin order with letter headers, in a mode chosen by ClickType. In
 * DETAIL mode, rows show a call button and open a detail screen on tap. In SELECT mode, rows show
 * a checkbox driven by a selection callback and by resultMap, which is keyed by phone number.
 * setData sorts the cards, rebuilds mDatas through ListItemUtil and refreshes, and convert then
 * draws each item by its type and the mode. Row taps and the checkbox listener both route changes
 * through onSelected or onUndoSelected and call refreshView on SUCCESS. remmoveItem deletes a card
 * from storage and from the list, and doCall places a call to a formatted numeric number.
 */
package com.evrerel.qidian.contact.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.CardContact;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.CardContactDaoHelper;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.base.adapter.BaseCheckAdapter;
import com.evrerel.qidian.common.base.adapter.ViewHolder;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.PinYinUtility;
import com.evrerel.qidian.common.utils.StringUtils;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.contact.activity.CardContactDetailActivity;
import com.evrerel.qidian.contact.activity.ContactsWithOrganizationListActivity;
import com.evrerel.qidian.contact.adapter.base.AdapterType;
import com.evrerel.qidian.contact.adapter.base.IContactBaseAdapter;
import com.evrerel.qidian.contact.adapter.base.ListItem;
import com.evrerel.qidian.contact.adapter.base.SelectResultType;
import com.evrerel.qidian.contact.fragment.CardContactFragment;
import com.evrerel.qidian.contact.utils.ClickType;
import com.evrerel.qidian.message.activity.GroupListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CardContactListAdapter extends BaseCheckAdapter implements IContactBaseAdapter, SectionIndexer {
    /**
     * Only the five-argument constructor sets this. SELECT-mode binding and clicks call it, so
     * that mode needs that constructor.
     */
    private CardContactFragment.SelectCallBack selectCallBack;
    /**
     * Holds the chosen entries keyed by phone number. convert reads it only to set checkbox state,
     * and skips that step when the map is null.
     */
    private HashMap<String, Contact> resultMap;
    /**
     * Read on every contact row by both convert and onItemClick to pick DETAIL or SELECT
     * behaviour. Only the five-argument constructor sets it.
     */
    private ClickType clickType;
    /**
     * Kept as an Activity because the detail screen, organisation list, group list and call intent
     * are all started from it.
     */
    public Activity mContext;

    /**
     * Sets only the context. clickType, resultMap and selectCallBack stay null.
     */
    public CardContactListAdapter(Activity context, int itemLayoutId) {
        super(context, new ArrayList<ListItem>(), itemLayoutId);
        this.mContext = context;
    }

    public CardContactListAdapter(Activity context, int itemLayoutId, ClickType type, HashMap<String, Contact> resultMap,CardContactFragment.SelectCallBack callBack) {
        super(context, new ArrayList<ListItem>(), itemLayoutId);
        this.mContext = context;
        this.clickType = type;
        this.resultMap = resultMap;
        this.selectCallBack = callBack;
    }

    /**
     * 重新设定数据集，不会追加
     *
     * @param datas
     */
    public void setData(List<CardContact> datas) {
        // Sorts the caller's list in place by PinYinUtility.compare on names, so it must be
        // non-null and modifiable.
        Collections.sort(datas, new Comparator<CardContact>() {
            @Override
            public int compare(CardContact contact1, CardContact contact2) {
                return PinYinUtility.compare(contact1.getName(), contact2.getName());
            }
        });
        // Builds the list with the CARD kind, replacing mDatas rather than appending, and then
        // redraws immediately.
        mDatas = ListItemUtil.buildDataList(ListItemUtil.CARD, datas, null, false, false, true);
        notifyDataSetChanged();
    }

    /**
     * Only contact rows are removed. The card is deleted through CardContactDaoHelper first, then
     * dropped from mDatas, then the list is redrawn. Header rows are ignored, a contact row with
     * null data shows a toast, and position must be within mDatas.
     */
    public void remmoveItem(int position) {
        ListItem t = mDatas.get(position);
        if (t == null)
            return;
        if (t.getType() == ListItem.CONTACT) {
            CardContact contact = (CardContact) t.getData();
            if (contact != null) {
                CardContactDaoHelper.getInstance().delete(contact);
                mDatas.remove(position);
                notifyDataSetChanged();
            } else {
                Toast.makeText(mContext, R.string.no_data, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public ListItem getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position) {
        // Views without a ViewHolder tag are ignored before mDatas is indexed.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null)
            return;
        ListItem t = mDatas.get(position);
        if (t == null)
            return;
        if (t.getType() == ListItem.CONTACT) {
            final CardContact contact = (CardContact) t.getData();
            if (contact != null) {
                // In DETAIL mode, a tap opens the card detail screen and records the
                // "address_carddetail" analytics event.
                if (clickType.getType() == ClickType.Type.DETAIL) {
                    CardContactDetailActivity.showDetailActivity(mContext, contact);
                    MobclickAgent.onEvent(mContext, "address_carddetail");
                } else if (clickType.getType() == ClickType.Type.SELECT) {
                    // In SELECT mode, a tap is ignored unless the callback enables this phone
                    // number.
                    if (selectCallBack.isCheckBoxEnable(contact.getPhone())) {
                        final CheckBox box = (CheckBox) holder.getView(R.id.select_check);
                        // A row tap toggles the box itself. A checked box is cleared before
                        // onUndoSelected. For an unchecked box, onSelected decides the result:
                        // CONTAIN checks the box, MAX_NUM leaves it cleared, and on SUCCESS the
                        // box is untouched here and refreshView runs.
                        if (box.isChecked()) {
                            box.setChecked(false);
                            SelectResultType result = selectCallBack.onUndoSelected(contact.getPhone());
                            if (result == SelectResultType.SUCCESS) {
                                selectCallBack.refreshView();
                            }
                        } else {
                            SelectResultType result = selectCallBack.onSelected(contact.getPhone(), contact);
                            if (result == SelectResultType.SUCCESS) {
                                selectCallBack.refreshView();
                            } else if (result == SelectResultType.CONTAIN) {
                                box.setChecked(true);
                            } else if (result == SelectResultType.MAX_NUM) {
                                box.setChecked(false);
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(mContext, R.string.no_data, Toast.LENGTH_SHORT).show();
            }
        } else if (t.getType() == ListItem.COMPANY) {
            // Company rows open the organisation list after logging an analytics event. Group rows
            // open the group list.
            MobclickAgent.onEvent(mContext, "ContactOrganizationChart");
            ContactsWithOrganizationListActivity.showActivity(mContext);
        } else if (t.getType() == ListItem.GROUP) {
            GroupListActivity.startGroupListActivity(mContext);
        }
    }

    @Override
    public boolean isContactLongVisible(Contact contact) {
        // Returns true for every contact.
        return true;
    }

    /**
     * @return AdapterType.NORMAL：普通adapter项目，无索引
     * AdapterType.INDEX：拥有字母索引功能的adapter项目
     */
    @Override
    public AdapterType getType() {
        return AdapterType.INDEX;
    }

    @Override
    public void convert(ViewHolder holder, ListItem t, int position) {
        if (t.getType() == ListItem.CONTACT) {
            final CardContact contact = (CardContact) t.getData();
            if (contact != null) {
                // DETAIL rows show name, phone and a call button, and leave position text empty.
                if (clickType.getType() == ClickType.Type.DETAIL) {
                    displayContactItem(holder);
                    holder.setText(R.id.name_text, contact.getName());
                    holder.setText(R.id.position_text, "");
                    holder.setText(R.id.phonenumber_text, contact.getPhone());
                    ((ImageView) holder.getView(R.id.phone_number_btn)).setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_phone_0));

                    // An empty small-image path falls back to the default avatar drawable.
                    // Otherwise the image is loaded with the name passed along.
                    if (TextUtils.isEmpty(contact.getImg_small())) {
                        holder.setImageResource(R.id.contact_icon_image, R.drawable.contact_touxiang_small);
                    } else {
                        HeadImgCreate.getCardSmallBitmap((ImageView) holder.getView(R.id.contact_icon_image), contact.getImg_small(), 0, contact.getName());
                    }
                    // A new listener is made on each bind so that it captures this row's contact.
                    // A recycled view then dials the number now shown. An empty phone number only
                    // shows a toast.
                    holder.getView(R.id.phone_number_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(contact.getPhone())) {
                                Toast.makeText(mContext, "该联系人无号码！", Toast.LENGTH_SHORT).show();
                            } else {
                                doCall(contact.getPhone());
                            }
                        }
                    });
                } else {
                    // SELECT rows hide the short number and the call controls and show the
                    // selection checkbox.
                    displaySelectContactItem(holder);
                    holder.setText(R.id.name_text, contact.getName());
                    holder.setViewVisibility(R.id.shortnumber_text, View.GONE);
                    holder.setText(R.id.phonenumber_text, contact.getPhone());
                    if (TextUtils.isEmpty(contact.getImg_small())) {
                        holder.setImageResource(R.id.contact_icon_image, R.drawable.contact_touxiang_small);
                    } else {
                        HeadImgCreate.getCardSmallBitmap((ImageView) holder.getView(R.id.contact_icon_image), contact.getImg_small(), 0, contact.getName());
                    }
                    CheckBox selectCheck = (CheckBox) holder.getView(R.id.select_check);
                    selectCheck.setOnClickListener(checkBoxOnClickListener);
                    // The tag lets the shared checkBoxOnClickListener find the row's contact.
                    selectCheck.setTag(contact);

                    // Both branches set the checked state from resultMap membership, so a recycled
                    // checkbox never keeps an earlier row's tick. Example: a disabled phone number
                    // that is in resultMap shows ticked but cannot be clicked. With a null
                    // resultMap, the checked state is left unchanged.
                    if (!selectCallBack.isCheckBoxEnable(contact.getPhone())) {
                        selectCheck.setEnabled(false);
                        selectCheck.setClickable(false);
                        if (resultMap != null) {
                            selectCheck.setChecked(resultMap.containsKey(contact.getPhone()));
                        }
                    } else {
                        selectCheck.setEnabled(true);
                        selectCheck.setClickable(true);
                        if (resultMap != null) {
                            if (resultMap.containsKey(contact.getPhone())) {
                                selectCheck.setChecked(true);
                            } else {
                                selectCheck.setChecked(false);
                            }
                        }
                    }
                    // The checkbox drawable is reapplied on every bind.
                    setSkin(holder);
                }
            }
        } else if (t.getType() == ListItem.CHARACTER) {
            // Letter headers end with both the content and the section layout hidden, so they draw
            // nothing. They still stay in mDatas for getPositionForSection. Items of other types
            // get no binding here.
            displayCharacterItem(holder);
            holder.setText(R.id.section_text, (String) t.getData());
            holder.setViewVisibility(R.id.section_text, View.GONE);
            holder.setViewVisibility(R.id.item_section_layout, View.GONE);
        }
    }

    /**
     * 复选框监听
     */
    private View.OnClickListener checkBoxOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Contact contact = (Contact) v.getTag();
            if (contact != null) {
                if (selectCallBack != null) {
                    CheckBox box = (CheckBox) v;
                    // The click has already toggled the box, so isChecked is the new state. When
                    // checking, only MAX_NUM reverts the box and any other non-success result
                    // leaves it checked. When unchecking, the view is refreshed on SUCCESS.
                    if (box.isChecked()) {
                        SelectResultType result = selectCallBack.onSelected(contact.getPhone(), contact);
                        if (result == SelectResultType.SUCCESS) {
                            selectCallBack.refreshView();
                        } else if (result == SelectResultType.MAX_NUM) {
                            box.setChecked(false);
                        } else {
                            box.setChecked(true);

                        }
                    } else {
                        SelectResultType result = selectCallBack.onUndoSelected(contact.getPhone());
                        if (result == SelectResultType.SUCCESS) {
                            selectCallBack.refreshView();
                        }
                    }
                }
            }
        }
    };

    @Override
    public int getPositionForSection(int section) {
        // Same lookup as AddPhoneMemberAdapter. section is a character code such as 'A' (65), "群主"
        // is skipped, and a header with an empty sort key is skipped.
        for (int i = 0; i < getCount(); i++) {
            ListItem t = mDatas.get(i);
            if (t.getType() == ListItem.CONTACT) {
                continue;
            } else if (t.getType() == ListItem.CHARACTER) {
                String name = (String) t.getData();
                if (name.equals("群主"))
                    continue;
                char firstChar = name.toUpperCase().charAt(0);

                String fc = String.valueOf(firstChar);
                fc = PinYinUtility.getSorkKey(fc);
                if (fc.length() == 0) {
                    continue;
                }
                if (fc.toUpperCase().charAt(0) == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Only getPositionForSection does a lookup. This method and getSections return fixed
        // values.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;

    }

    /**
     * 显示机构Item视图
     *
     * @param holder
     */
    private void displayOptionItem(ViewHolder holder) {
        holder.setViewVisibility(R.id.item_content_layout, View.VISIBLE);
        holder.setViewVisibility(R.id.item_section_layout, View.GONE);
        holder.setViewVisibility(R.id.contact_icon_image, View.VISIBLE);
        holder.setViewVisibility(R.id.position_text, View.GONE);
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
        // Unlike displaySelectContactItem, this shows position_text and leaves the selection views
        // as they are.
        holder.setViewVisibility(R.id.item_content_layout, View.VISIBLE);
        holder.setViewVisibility(R.id.item_section_layout, View.GONE);
        holder.setViewVisibility(R.id.contact_icon_image, View.VISIBLE);
        holder.setViewVisibility(R.id.position_text, View.VISIBLE);

    }

    /**
     * 显示联系人选择Item视图
     *
     * @param holder
     */
    private void displaySelectContactItem(ViewHolder holder) {
        // Hides the call button, phone list and more-icon and shows the selection area, so a
        // recycled DETAIL view shows no call controls.
        holder.setViewVisibility(R.id.item_content_layout, View.VISIBLE);
        holder.setViewVisibility(R.id.item_section_layout, View.GONE);
        holder.setViewVisibility(R.id.contact_icon_image, View.VISIBLE);
        holder.setViewVisibility(R.id.position_text, View.GONE);

        holder.setViewVisibility(R.id.select_rl, View.VISIBLE);
        holder.setViewVisibility(R.id.iv_show_more, View.GONE);
        holder.setViewVisibility(R.id.ll_phone_list, View.GONE);
        holder.setViewVisibility(R.id.phone_number_btn, View.GONE);
    }

    /**
     * An empty number does nothing. A formatted number that is not numeric shows
     * data_is_not_number. Otherwise an android.intent.action.CALL intent with a "tel:" URI is
     * started, and a SecurityException from startActivity is shown as permission_denial.
     */
    private void doCall(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            String phonenum = StringUtils.format(phone);
            if (StringUtils.isNumeric(phonenum)) {
                try {
                    Intent phone_intent = new Intent();
                    phone_intent.setAction("android.intent.action.CALL");
                    phone_intent.setData(Uri.parse("tel:" + phonenum));
                    mContext.startActivity(phone_intent);
                } catch (SecurityException e) {
                    Toast.makeText(mContext, R.string.permission_denial, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, R.string.data_is_not_number, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaces the row's checkbox button drawable with the one from
     * BitmapUtil.getCheckBoxDrawable.
     */
    @Override
    public void setSkin(ViewHolder holder) {
        CheckBox selectCheck = (CheckBox) holder.getView(R.id.select_check);
        Drawable drawable = BitmapUtil.getCheckBoxDrawable(mContext);
        selectCheck.setButtonDrawable(drawable);
    }

    /**
     * Same drawable change as the holder overload, for a CheckBox the caller already has.
     */
    public void setSkin(CheckBox selectCheck) {
        Drawable drawable = BitmapUtil.getCheckBoxDrawable(mContext);
        selectCheck.setButtonDrawable(drawable);
    }
}
