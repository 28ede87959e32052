/*
 * Binds a flat list of header and contact rows to a list view and draws each contact row in one of
 * three modes picked by the ClickType: detail mode shows numbers and a call button, select mode
 * lets the user pick one or more long numbers per contact, and short mode picks the short number.
 * setData or setRelateData rebuild mDatas through ListItemUtil, convert then fills each recycled
 * row, and onItemClick plus several click listeners handle taps on it. Selection state is not held
 * here: each pick or unpick goes to the SelectCallBack, which answers with a SelectResultType and
 * is asked to refreshView on success, while resultMap, keyed by number, is read to decide which
 * boxes are drawn checked. getPositionForSection lets a side index jump to the first header whose
 * letter matches.
 */
package com.evrerel.qidian.contact.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.RelateContact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.base.adapter.BaseCheckAdapter;
import com.evrerel.qidian.common.base.adapter.ViewHolder;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.PinYinUtility;
import com.evrerel.qidian.common.utils.StringUtils;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.contact.activity.NetContactFragment;
import com.evrerel.qidian.contact.adapter.base.AdapterType;
import com.evrerel.qidian.contact.adapter.base.IContactBaseAdapter;
import com.evrerel.qidian.contact.adapter.base.ListItem;
import com.evrerel.qidian.contact.adapter.base.SelectResultType;
import com.evrerel.qidian.contact.utils.ClickType;
import com.evrerel.qidian.teleconference.manager.TeleConferenceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactIndexListAdapter extends BaseCheckAdapter implements IContactBaseAdapter, SectionIndexer {
    /**
     * Picks the row layout convert draws and how onItemClick reacts; it is read for every contact
     * row, so the two-argument constructor, which leaves it null, suits only data without contact
     * rows.
     */
    private ClickType clickType;
    /**
     * Numbers already picked, keyed by the phone string; only containsKey is used here, and when
     * it is null (shorter constructors) the box checked states are not set from it.
     */
    private HashMap<String, Contact> resultMap;
    /**
     * Receiver of every select and unselect in select and short modes; only the five-argument
     * constructor sets it.
     */
    private NetContactFragment.SelectCallBack selectCallBack;
    /**
     * Passed with mCorpId to the detail screen when a contact is opened in detail mode.
     */
    private String mOrgId;
    /**
     * The Activity used to inflate child rows, show toasts, open screens and start calls.
     */
    protected Activity mContext;
    private String mCorpId;

    /**
     * Starts with an empty row list; rows arrive later through setData or setRelateData.
     */
    public ContactIndexListAdapter(Activity context, int itemLayoutId) {
        super(context, new ArrayList<ListItem>(), itemLayoutId);
        this.mContext = context;
    }

    public ContactIndexListAdapter(Activity context, int itemLayoutId, ClickType clickType) {
        super(context, new ArrayList<ListItem>(), itemLayoutId);
        this.mContext = context;
        this.clickType = clickType;
    }

    /**
     * The full form needed by select and short modes, since both use resultMap and selectCallBack.
     */
    public ContactIndexListAdapter(Activity context, int itemLayoutId, ClickType clickType,
                                   HashMap<String, Contact> resultMap, NetContactFragment.SelectCallBack selectCallBack) {
        super(context, new ArrayList<ListItem>(), itemLayoutId);
        this.mContext = context;
        this.clickType = clickType;
        this.resultMap = resultMap;
        this.selectCallBack = selectCallBack;
    }

    /**
     * Replaces the whole row list in NET mode rather than merging, then redraws, so rows from an
     * earlier call are dropped.
     */
    public void setData(List<Contact> list) {
        mDatas = ListItemUtil.buildDataList(ListItemUtil.NET, list, null, false, false, false);
        notifyDataSetChanged();
    }

    /**
     * Same as setData but for related contacts; both feed the same builder with the same flags.
     */
    public void setRelateData(List<RelateContact> list) {
        mDatas = ListItemUtil.buildDataList(ListItemUtil.NET, list, null, false, false, false);
        notifyDataSetChanged();
    }


    /**
     * Returns early when the tapped view has no ViewHolder tag or the row is not a contact, so
     * header taps do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View v, int position) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder != null) {
            ListItem info = mDatas.get(position);
            if (info == null || info.getType() != ListItem.CONTACT) {
                return;
            }
            final Contact contact = (Contact) info.getData();
            if (contact != null) {
                // Detail mode opens the contact screen with the current org and corp ids and logs
                // an analytics event.
                if (clickType.getType() == ClickType.Type.DETAIL) {
                    ContactDetailActivity.showDetailActivity(mContext, contact, getOrgId(), getCorpId());
                    MobclickAgent.onEvent(mContext, "address_companydetail");
                } else if (clickType.getType() == ClickType.Type.SELECT) {
                    boolean isVisiable = isContactLongVisible(contact);
                    String[] phones = contact.getPhone_arr().split(",");
                    if (isVisiable) {
                        // Two or more visible numbers mean the tap only expands or collapses the
                        // per-number list and flips the arrow icon; picking happens in that list.
                        if (phones.length >= 2) {
                            LinearLayout ll = holder.getView(R.id.ll_phone_list);
                            if (ll.getVisibility() == View.VISIBLE) {
                                ll.setVisibility(View.GONE);
                                holder.setImageResource(R.id.iv_show_more, R.drawable.select_down_arrow);
                            } else {
                                ll.setVisibility(View.VISIBLE);
                                holder.setImageResource(R.id.iv_show_more, R.drawable.select_up_arrow);
                            }
                        } else {
                            // With a single number the whole row toggles it, but only when the
                            // callback still allows changing that number.
                            if (selectCallBack.isCheckBoxEnable(contact.getPhone())) {
                                CheckBox checkBox = (CheckBox) holder.getView(R.id.select_check);
                                // The row tap does not toggle the box by itself, so the code flips
                                // it by hand: unchecking first, then reporting the undo and
                                // refreshing only on success.
                                if (checkBox.isChecked()) {
                                    Log.e("zll", "select: " + checkBox.isChecked());
                                    checkBox.setChecked(false);
                                    if (selectCallBack.onUndoSelected(contact.getPhone()) == SelectResultType.SUCCESS) {
                                        selectCallBack.refreshView();
                                    }

                                } else {
                                    Log.e("zll", "select: " + checkBox.isChecked());
                                    // SUCCESS refreshes the list, CONTAIN means the number is
                                    // already picked so the box is shown checked, MAX_NUM keeps it
                                    // unchecked; any other result leaves the box as it was.
                                    SelectResultType result = selectCallBack.onSelected(contact.getPhone(), contact);
                                    if (result == SelectResultType.SUCCESS) {
                                        selectCallBack.refreshView();
                                    } else if (result == SelectResultType.CONTAIN) {
                                        checkBox.setChecked(true);
                                    } else if (result == SelectResultType.MAX_NUM) {
                                        checkBox.setChecked(false);
                                    }
                                }
                            }
                        }
                    } else {
                        // Hidden long number: the first entry is skipped, so three entries mean
                        // two visible numbers and an expandable list, matching the size test in
                        // convert.
                        if (phones.length >= 3) {
                            LinearLayout ll = holder.getView(R.id.ll_phone_list);
                            if (ll.getVisibility() == View.VISIBLE) {
                                ll.setVisibility(View.GONE);
                                holder.setImageResource(R.id.iv_show_more, R.drawable.select_down_arrow);
                            } else {
                                ll.setVisibility(View.VISIBLE);
                                holder.setImageResource(R.id.iv_show_more, R.drawable.select_up_arrow);
                            }
                        } else {
                            // Entry 1 is the only visible number in this branch, the one convert
                            // shows as the row's number.
                            String phone = phones[1];

                            if (selectCallBack.isCheckBoxEnable(phone)) {
                                CheckBox checkBox = (CheckBox) holder.getView(R.id.select_check);
                                if (checkBox.isChecked()) {
                                    checkBox.setChecked(false);
                                    if (selectCallBack.onUndoSelected(phone) == SelectResultType.SUCCESS) {
                                        selectCallBack.refreshView();
                                    }
                                } else {
                                    SelectResultType result = selectCallBack.onSelected(phone, contact);
                                    if (result == SelectResultType.SUCCESS) {
                                        selectCallBack.refreshView();
                                    } else if (result == SelectResultType.CONTAIN) {
                                        checkBox.setChecked(true);
                                    } else if (result == SelectResultType.MAX_NUM) {
                                        checkBox.setChecked(false);
                                    }
                                }
                            }
                        }
                    }

                } else if (clickType.getType() == ClickType.Type.SHORT) {
                    String shortphone = contact.getShortphone();
                    if (selectCallBack.isCheckBoxEnable(shortphone)) {
                        CheckBox checkBox = (CheckBox) holder.getView(R.id.select_check);
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            if (selectCallBack.onUndoSelected(shortphone) == SelectResultType.SUCCESS) {
                                selectCallBack.refreshView();
                            }
                        } else {
                            SelectResultType result = selectCallBack.onSelected(shortphone, contact);
                            if (result == SelectResultType.SUCCESS) {
                                selectCallBack.refreshView();
                            } else if (result == SelectResultType.CONTAIN) {
                                checkBox.setChecked(true);
                            } else if (result == SelectResultType.MAX_NUM) {
                                checkBox.setChecked(false);
                            }
                        }
                    }
                }
            } else {
                // A contact row whose data is null shows a no-data toast instead of acting.
                Toast.makeText(mContext, R.string.no_data, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean isContactLongVisible(Contact contact) {
        // True only when the DAO helper treats the contact as visible and phone_visible is exactly
        // 1; null is checked before unboxing, and null or 0 both give false.
        return ContactDaoHelper.isContactVisible(contact) && contact.getPhone_visible() != null && contact.getPhone_visible() == 1;
    }

    public void setOrgId(String orgId) {
        this.mOrgId = orgId;
    }

    public String getOrgId() {
        return mOrgId;
    }

    public void setCorpId(String corpId) {
        this.mCorpId = corpId;
    }

    public String getCorpId() {
        return mCorpId;
    }

    @Override
    public AdapterType getType() {
        // Reports this adapter as the index kind to code that handles IContactBaseAdapter.
        return AdapterType.INDEX;
    }

    @Override
    public void convert(final ViewHolder holder, ListItem info, int position) {
        if (info.getType() == ListItem.CONTACT) {
            final Contact contact = (Contact) info.getData();
            if (contact != null) {
                if (clickType.getType() == ClickType.Type.DETAIL) {
                    displayContactItem(holder);
                    holder.
                            setText(R.id.name_text, contact.getName());
                    holder.setViewVisibility(R.id.phonenumber_text, View.VISIBLE);
                    holder.setViewVisibility(R.id.shortnumber_text, View.VISIBLE);
                    // A visible contact shows its long number and the enabled phone icon; the
                    // short number shows only if it is non-empty and not "0", and phone_visible of
                    // 0 hides the long number again.
                    if (ContactDaoHelper.isContactVisible(contact)) {
                        holder.setText(R.id.phonenumber_text, contact.getPhone());

                        ImageView iv = holder.getView(R.id.phone_number_btn);
                        iv.setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_phone_0));

                        if (!TextUtils.isEmpty(contact.getShortphone()) && !contact.getShortphone().equals("0")) {
                            holder.setText(R.id.shortnumber_text, contact.getShortphone());
                        } else {
                            holder.getView(R.id.shortnumber_text).setVisibility(View.GONE);
                        }
                        if (contact.getPhone_visible() != null && contact.getPhone_visible() == 0) {
                            holder.setViewVisibility(R.id.phonenumber_text, View.GONE);
                        } else {
                            holder.setViewVisibility(R.id.phonenumber_text, View.VISIBLE);
                        }

                    } else {
                        // A contact the DAO helper hides shows no numbers and the disabled phone
                        // icon.
                        holder.getView(R.id.phonenumber_text).setVisibility(View.GONE);
                        holder.getView(R.id.shortnumber_text).setVisibility(View.GONE);
                        ImageView iv = holder.getView(R.id.phone_number_btn);
                        iv.setImageResource(R.drawable.icon_phone_dis);
                    }
                    // The avatar is loaded only when the contact has a uid; the name is passed
                    // along with the uid and avatar time.
                    if (!TextUtils.isEmpty(contact.getUid())) {
                        HeadImgCreate.getAvatarBitmap((RoundImageView) holder.getView(R.id.contact_icon_image), contact.getUid(), contact.getAvatarTime(), contact.getName());
                    }
                    if (ContactDaoHelper.isContactVisible(contact)) {
                        // A fresh listener is bound for each bind so it captures this row's
                        // contact.
                        holder.getView(R.id.phone_number_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Builds the dial list from phone_arr, dropping the first entry
                                // when phone_visible is 0, then adds the short number (if
                                // non-empty and not "0") and the fixed number (if non-empty).
                                // Example: "a,b" with phone_visible 0, short "6" and empty fixed
                                // gives ["b", "6"].
                                ArrayList<String> phones = new ArrayList<>();
                                String[] phone_arr = contact.getPhone_arr().split(",");
                                String phone = contact.getPhone();
                                for (int i = 0; i < phone_arr.length; i++) {
                                    String p = phone_arr[i];

                                    if (contact.getPhone_visible() != null && contact.getPhone_visible() == 0) {
                                        if (i != 0) {
                                            phones.add(p);
                                        }
                                    } else {
                                        phones.add(p);
                                    }
                                }
                                if (!TextUtils.isEmpty(contact.getShortphone()) && !contact.getShortphone().equals("0")) {
                                    phones.add(contact.getShortphone());
                                }
                                if (!TextUtils.isEmpty(contact.getFixed_phone())) {
                                    phones.add(contact.getFixed_phone());
                                }
                                final String[] phone_array = phones.toArray(new String[phones.size()]);
                                // The RadioButton is passed to DialogFactory with the list; when
                                // an entry is tapped its checked state picks between doCall and a
                                // two-party call through TeleConferenceManager.
                                final RadioButton leftBtn = new RadioButton(mContext);
                                DialogFactory.getExListDialog(mContext, contact.getName(), phone_array, new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                if (leftBtn.isChecked()) {
                                                    doCall(phone_array[position]);
                                                } else {
                                                    // Short and fixed numbers are refused on the
                                                    // conference path with a toast; only entries from
                                                    // phone_arr go through.
                                                    if (phone_array[position].equals(contact.getShortphone()) || phone_array[position].equals(contact.getFixed_phone())) {
                                                        Toast.makeText(mContext, "该类型号码不支持语音拨号", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        TeleConferenceManager.getInstance().twoUserConference(phone_array[position]);
                                                    }
                                                }
                                            }
                                        },
                                        leftBtn);
                                MobclickAgent.onEvent(mContext, "icon_company_call");
                            }
                        });
                    } else {
                        // Hidden contacts get their listener cleared, because a recycled row may
                        // still hold one bound for a visible contact.
                        holder.getView(R.id.phone_number_btn).setOnClickListener(null);
                    }
                } else if (clickType.getType() == ClickType.Type.SELECT) {
                    displaySelectContactItem(holder);
                    holder.
                            setText(R.id.name_text, contact.getName());
                    holder.setViewVisibility(R.id.shortnumber_text, View.GONE);
                    holder.setViewVisibility(R.id.phone_number_btn, View.GONE);

                    if (!TextUtils.isEmpty(contact.getUid())) {
                        HeadImgCreate.getAvatarBitmap((RoundImageView) holder.getView(R.id.contact_icon_image), contact.getUid(), contact.getAvatarTime(), contact.getName());
                    }

                    // visiablePhones lists the numbers the user can see and pick: all entries when
                    // the long number is visible, otherwise every entry after the first.
                    boolean isVisiable = isContactLongVisible(contact);
                    String[] phones = contact.getPhone_arr().split(",");
                    ArrayList<String> visiablePhones = new ArrayList<>();

                    if (isVisiable) {
                        holder.setText(R.id.phonenumber_text, contact.getPhone());
                        holder.setViewVisibility(R.id.phonenumber_text, View.VISIBLE);
                        for (String p : phones) {
                            visiablePhones.add(p);
                        }
                        // Two or more visible numbers build the child list and show the arrow;
                        // createPhoneList leaves the list collapsed, and the code below may open
                        // it.
                        if (phones.length >= 2) {
                            createPhoneList(holder, visiablePhones, contact);
                            holder.setViewVisibility(R.id.iv_show_more, View.VISIBLE);
                            holder.setImageResource(R.id.iv_show_more, R.drawable.select_down_arrow);
                        } else {
                            holder.setViewVisibility(R.id.ll_phone_list, View.GONE);
                            holder.setViewVisibility(R.id.iv_show_more, View.GONE);
                        }
                    } else {
                        // With the long number hidden the row shows entry 1, or an empty text when
                        // phone_arr has one entry.
                        String phone = phones.length > 1 ? phones[1] : "";
                        holder.setText(R.id.phonenumber_text, phone);
                        holder.setViewVisibility(R.id.phonenumber_text, View.VISIBLE);
                        for (int i = 1; i < phones.length; i++) {
                            visiablePhones.add(phones[i]);
                        }
                        // This size test equals phones.length of 3 or more, the same threshold
                        // onItemClick uses for a hidden long number.
                        if (visiablePhones.size() >= 2) {
                            createPhoneList(holder, visiablePhones, contact);
                            holder.setViewVisibility(R.id.iv_show_more, View.VISIBLE);
                            holder.setImageResource(R.id.iv_show_more, R.drawable.select_down_arrow);
                        } else {
                            holder.setViewVisibility(R.id.ll_phone_list, View.GONE);
                            holder.setViewVisibility(R.id.iv_show_more, View.GONE);
                        }
                    }

                    final CheckBox checkBox = holder.getView(R.id.select_check);
                    // The contact is kept in the tag so the shared checkBoxOnClickListenerLong
                    // knows which row was tapped.
                    checkBox.setOnClickListener(checkBoxOnClickListenerLong);
                    checkBox.setTag(contact);
                    // This stays true only when isCheckBoxEnable is false for every visible
                    // number, including when there are none. Despite the name, it means no number
                    // can still be toggled. The row box is then locked and unchecked, and a list of
                    // two or more is left open.
                    boolean allPhoneSelected = true;
                    for (String phone : visiablePhones) {
                        if (selectCallBack.isCheckBoxEnable(phone)) {
                            allPhoneSelected = false;
                        }
                    }
                    if (allPhoneSelected) {
                        checkBox.setEnabled(false);
                        checkBox.setClickable(false);
                        checkBox.setChecked(false);
                        if (visiablePhones.size() >= 2) {
                            holder.setViewVisibility(R.id.ll_phone_list, View.VISIBLE);
                            holder.setImageResource(R.id.iv_show_more, R.drawable.select_up_arrow);
                        } else {
                            holder.setViewVisibility(R.id.ll_phone_list, View.GONE);
                        }
                    } else {
                        checkBox.setEnabled(true);
                        checkBox.setClickable(true);
                        // llvisible turns true when any number is already picked or locked, so the
                        // list opens to show it; allchecked stays true only when every number that
                        // can be toggled is in resultMap. Example: numbers "b" and "c", "b" picked
                        // and "c" free: the list opens and the row box is unchecked.
                        if (resultMap != null) {

                            boolean llvisible = false;
                            boolean allchecked = true;
                            for (String phone : visiablePhones) {

                                if (resultMap.containsKey(phone) || !selectCallBack.isCheckBoxEnable(phone)) {
                                    llvisible = true;
                                }
                                if (!resultMap.containsKey(phone) && selectCallBack.isCheckBoxEnable(phone)) {
                                    allchecked = false;
                                }
                            }
                            if (llvisible) {
                                if (visiablePhones.size() >= 2) {
                                    holder.setViewVisibility(R.id.ll_phone_list, View.VISIBLE);
                                    holder.setImageResource(R.id.iv_show_more, R.drawable.select_up_arrow);
                                } else {
                                    holder.setViewVisibility(R.id.ll_phone_list, View.GONE);
                                }
                            } else {
                                holder.setViewVisibility(R.id.ll_phone_list, View.GONE);
                            }

                            checkBox.setChecked(allchecked);
                        }
                    }
                    // The arrow toggles the child list and its icon the same way a row tap does in
                    // onItemClick.
                    holder.getView(R.id.iv_show_more).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LinearLayout ll = holder.getView(R.id.ll_phone_list);
                            if (ll.getVisibility() == View.VISIBLE) {
                                ll.setVisibility(View.GONE);
                                holder.setImageResource(R.id.iv_show_more, R.drawable.select_down_arrow);
                            } else {
                                ll.setVisibility(View.VISIBLE);
                                holder.setImageResource(R.id.iv_show_more, R.drawable.select_up_arrow);
                            }
                        }
                    });
                    // Reapplies the box drawable on every bind.
                    setSkin(holder);


                } else if (clickType.getType() == ClickType.Type.SHORT) {
                    displaySelectContactItemShort(holder);
                    holder.
                            setText(R.id.name_text, contact.getName());
                    holder.setViewVisibility(R.id.phonenumber_text, View.GONE);
                    holder.getView(R.id.shortnumber_text).setVisibility(View.VISIBLE);
                    // Short mode shows only the short number; the long number text is hidden.
                    holder.setText(R.id.shortnumber_text, contact.getShortphone());


                    if (!TextUtils.isEmpty(contact.getUid())) {
                        HeadImgCreate.getAvatarBitmap((RoundImageView) holder.getView(R.id.contact_icon_image), contact.getUid(), contact.getAvatarTime(), contact.getName());
                    }

                    CheckBox checkBox = holder.getView(R.id.select_check);
                    checkBox.setOnClickListener(checkBoxOnClickListenerShort);
                    checkBox.setTag(contact);
                    // A short number that can't be toggled locks the box. Either way the checked
                    // state comes from resultMap when a map was supplied.
                    if (!selectCallBack.isCheckBoxEnable(contact.getShortphone())) {
                        checkBox.setEnabled(false);
                        checkBox.setClickable(false);
                        if (resultMap != null) {
                            checkBox.setChecked(resultMap.containsKey(contact.getShortphone()));
                        }
                    } else {
                        checkBox.setEnabled(true);
                        checkBox.setClickable(true);
                        if (resultMap != null) {
                            if (resultMap.containsKey(contact.getShortphone())) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        }
                    }
                    setSkin(holder);

                }
            }
        }
    }

    /**
     * Rebuilds the child rows from scratch each bind, since removeAllViews clears those left from
     * a recycled row. Each number gets its own row with a text and box, and both the row and the
     * box report picks to the callback.
     */
    private void createPhoneList(ViewHolder holder, ArrayList<String> phones, final Contact contact) {
        LinearLayout llPhoneList = holder.getView(R.id.ll_phone_list);
        llPhoneList.removeAllViews();

        // show stays false in this method, so it ends with the list collapsed and a down arrow;
        // convert may reopen it afterwards.
        boolean show = false;
        for (int i = 0; i < phones.size(); i++) {
            final String phone = phones.get(i);
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_contact, llPhoneList, false);
            TextView tv = (TextView) view.findViewById(R.id.tv_item_contact);
            tv.setText(phone);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_item_check);
            setSkin(checkBox);
            // A tap on the child row does not toggle its box, so the handler flips it by hand,
            // like onItemClick.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectCallBack.isCheckBoxEnable(phone)) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            if (selectCallBack.onUndoSelected(phone) == SelectResultType.SUCCESS) {
                                selectCallBack.refreshView();
                            }
                        } else {
                            SelectResultType result = selectCallBack.onSelected(phone, contact);
                            if (result == SelectResultType.SUCCESS) {
                                selectCallBack.refreshView();
                            } else if (result == SelectResultType.CONTAIN) {
                                checkBox.setChecked(true);
                            } else if (result == SelectResultType.MAX_NUM) {
                                checkBox.setChecked(false);
                            }
                        }
                    }
                }
            });
            // A CheckBox has already toggled itself before onClick runs, so isChecked here is the
            // new state: unchecked means undo, checked means select, and MAX_NUM turns it back
            // off.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectCallBack.isCheckBoxEnable(phone)) {
                        if (!checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            if (selectCallBack.onUndoSelected(phone) == SelectResultType.SUCCESS) {
                                selectCallBack.refreshView();
                            }
                        } else {
                            SelectResultType result = selectCallBack.onSelected(phone, contact);
                            if (result == SelectResultType.SUCCESS) {
                                selectCallBack.refreshView();
                            } else if (result == SelectResultType.CONTAIN) {
                                checkBox.setChecked(true);
                            } else if (result == SelectResultType.MAX_NUM) {
                                checkBox.setChecked(false);
                            }
                        }
                    }
                }
            });

            // Locked numbers get a disabled box; only numbers that can be toggled take their
            // checked state from resultMap.
            if (!selectCallBack.isCheckBoxEnable(phone)) {
                checkBox.setEnabled(false);
                checkBox.setClickable(false);
            } else {
                checkBox.setEnabled(true);
                checkBox.setClickable(true);
                if (resultMap != null) {
                    if (resultMap.containsKey(phone)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }
            }


            // Rows are added in visiablePhones order, so the list matches the order of phone_arr.
            llPhoneList.addView(view);
        }
        if (show) {
            llPhoneList.setVisibility(View.VISIBLE);
            holder.setImageResource(R.id.iv_show_more, R.drawable.select_up_arrow);
        } else {
            llPhoneList.setVisibility(View.GONE);
            holder.setImageResource(R.id.iv_show_more, R.drawable.select_down_arrow);
        }
    }

    /**
     * Handles the row box in select mode after it has toggled itself; the first entry is skipped
     * when the long number is hidden, as elsewhere.
     */
    private View.OnClickListener checkBoxOnClickListenerLong = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Contact contact = (Contact) v.getTag();
            if (contact != null && selectCallBack != null) {
                if (((CheckBox) v).isChecked()) {
                    // The box stays checked if at least one number returned SUCCESS; numbers
                    // answering CONTAIN or MAX_NUM do not count. Example: two numbers answering
                    // SUCCESS then MAX_NUM leave it checked, while all CONTAIN leaves it
                    // unchecked.
                    boolean allchecked = false;
                    boolean isVisiable = isContactLongVisible(contact);
                    int index = 0;
                    String[] phones = contact.getPhone_arr().split(",");
                    if (!isVisiable) index++;
                    for (int i = index; i < phones.length; i++) {
                        SelectResultType result = selectCallBack.onSelected(phones[i], contact);
                        if (result == SelectResultType.SUCCESS) {
                            allchecked = true;
                            continue;
                        }
                    }
                    if (allchecked) {
                        ((CheckBox) v).setChecked(true);
                    } else {
                        ((CheckBox) v).setChecked(false);
                    }
                } else {
                    // Unchecking undoes every visible number and ignores each result.
                    boolean isVisiable = isContactLongVisible(contact);
                    int index = 0;
                    String[] phones = contact.getPhone_arr().split(",");
                    if (!isVisiable) index++;
                    for (int i = index; i < phones.length; i++) {
                        selectCallBack.onUndoSelected(phones[i]);
                    }
                }
                // Refreshes after either path, so the child boxes and row state are redrawn from
                // the callback's data.
                selectCallBack.refreshView();
            }
        }
    };

    /**
     * Handles the short-mode row box after it has toggled itself: a new check selects the short
     * number and reverts on MAX_NUM, an uncheck undoes it.
     */
    private View.OnClickListener checkBoxOnClickListenerShort = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Contact contact = (Contact) v.getTag();
            if (contact != null && selectCallBack != null) {
                if (((CheckBox) v).isChecked()) {
                    // CONTAIN leaves the box checked with no refresh, since the number is already
                    // picked.
                    SelectResultType result = selectCallBack.onSelected(contact.getShortphone(), contact);
                    if (result == SelectResultType.SUCCESS)
                        selectCallBack.refreshView();
                    else if (result == SelectResultType.MAX_NUM)
                        ((CheckBox) v).setChecked(false);
                } else {
                    if (selectCallBack.onUndoSelected(contact.getShortphone()) == SelectResultType.SUCCESS)
                        selectCallBack.refreshView();
                }
            }
        }
    };

    // 根据首字母查找对应分组的位置
    @Override
    public int getPositionForSection(int section) {
        // Walks rows in order and returns the first header whose first letter, uppercased and
        // passed through PinYinUtility.getSorkKey, begins with the section as a char code; section
        // 66 matches a key starting with "B". Returns -1 when no header matches.
        for (int i = 0; i < getCount(); i++) {
            ListItem info = mDatas.get(i);
            if (info.getType() == ListItem.CONTACT) {
                continue;
            } else if (info.getType() == ListItem.CHARACTER) {
                String str = (String) info.getData();
                if (str.equals("群主")) //群主没有对应的索引，跳过
                    continue;
                // Only the first character of the header text is used.
                char firstChar = str.toUpperCase().charAt(0);
                String fc = String.valueOf(firstChar);
                fc = PinYinUtility.getSorkKey(fc);

                // A header with an empty sort key is skipped, so a later header can still match.
                if (fc.length() == 0)
                    continue;

                if (fc.toUpperCase().charAt(0) == section) {
                    return i;
                }
            }
        }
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
     * Detail layout: hides the selection area, arrow and child list and shows the call button.
     */
    private void displayContactItem(ViewHolder holder) {
        holder.setViewVisibility(R.id.item_content_layout, View.VISIBLE);
        holder.setViewVisibility(R.id.contact_icon_image, View.VISIBLE);
        holder.setViewVisibility(R.id.select_rl, View.GONE);
        holder.setViewVisibility(R.id.iv_show_more, View.GONE);
        holder.setViewVisibility(R.id.ll_phone_list, View.GONE);
        holder.setViewVisibility(R.id.phone_number_btn, View.VISIBLE);


    }

    /**
     * Select layout: shows the box and arrow with the list collapsed; convert then hides the arrow
     * when a contact has fewer than two numbers.
     */
    private void displaySelectContactItem(ViewHolder holder) {
        holder.setViewVisibility(R.id.item_content_layout, View.VISIBLE);
        holder.setViewVisibility(R.id.contact_icon_image, View.VISIBLE);
        holder.setViewVisibility(R.id.select_rl, View.VISIBLE);
        holder.setViewVisibility(R.id.iv_show_more, View.VISIBLE);
        holder.setViewVisibility(R.id.ll_phone_list, View.GONE);
        holder.setViewVisibility(R.id.phone_number_btn, View.GONE);
    }

    /**
     * Short layout: shows the box but no arrow, child list or call button.
     */
    private void displaySelectContactItemShort(ViewHolder holder) {
        holder.setViewVisibility(R.id.item_content_layout, View.VISIBLE);
        holder.setViewVisibility(R.id.contact_icon_image, View.VISIBLE);
        holder.setViewVisibility(R.id.select_rl, View.VISIBLE);
        holder.setViewVisibility(R.id.iv_show_more, View.GONE);
        holder.setViewVisibility(R.id.ll_phone_list, View.GONE);
        holder.setViewVisibility(R.id.phone_number_btn, View.GONE);
    }

    /**
     * Empty numbers are ignored; the number is formatted first and must be numeric, otherwise a
     * toast says it is not a number.
     */
    private void doCall(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            String s = StringUtils.format(phone);
            if (StringUtils.isNumeric(s)) {
                // ACTION_CALL needs the call permission, so a SecurityException is caught and
                // shown as a permission toast instead of crashing.
                try {
                    Intent phoneIntent = new Intent();
                    phoneIntent.setAction(Intent.ACTION_CALL);
                    phoneIntent.setData(Uri.parse("tel:" + s));
                    mContext.startActivity(phoneIntent);
                } catch (SecurityException e) {
                    Toast.makeText(mContext, R.string.permission_denial,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, R.string.data_is_not_number,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void setSkin(ViewHolder holder) {
        CheckBox checkBox = holder.getView(R.id.select_check);
        Drawable drawable = BitmapUtil.getCheckBoxDrawable(mContext);
        checkBox.setButtonDrawable(drawable);
    }

    /**
     * The same drawable for a child row box built in createPhoneList.
     */
    public void setSkin(CheckBox checkBox) {
        Drawable drawable = BitmapUtil.getCheckBoxDrawable(mContext);
        checkBox.setButtonDrawable(drawable);
    }
}
