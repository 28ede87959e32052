/*
 * Shows the device's local contacts as a sorted, sectioned list and draws each row in one of two
 * modes picked by clickType: detail mode, where a tap opens the contact and a phone button offers
 * a call or a two-party conference, and select mode, where checkboxes let the user pick contacts
 * or single numbers. setData sorts the contacts and rebuilds mDatas as ListItems of contacts,
 * letter headers, company and group entries; convert draws each row, onItemClick handles row taps,
 * and getPositionForSection maps an index letter to its header row. The adapter keeps no selection
 * of its own: selectCallBack decides whether a number may be toggled, records picks and refreshes,
 * while resultMap is only read to restore checked states. As written, isContactLongVisible returns
 * true, so convert and onItemClick take the branches that use every entry of the phone string.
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
import com.evrerel.qidian.app.db.bean.LocalContact;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.base.adapter.BaseCheckAdapter;
import com.evrerel.qidian.common.base.adapter.ViewHolder;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.PinYinUtility;
import com.evrerel.qidian.common.utils.StringUtils;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.contact.activity.ContactsWithOrganizationListActivity;
import com.evrerel.qidian.contact.activity.LocalContactDetailActivity;
import com.evrerel.qidian.contact.adapter.base.AdapterType;
import com.evrerel.qidian.contact.adapter.base.IContactBaseAdapter;
import com.evrerel.qidian.contact.adapter.base.ListItem;
import com.evrerel.qidian.contact.adapter.base.SelectResultType;
import com.evrerel.qidian.contact.fragment.LocalContactFragment;
import com.evrerel.qidian.contact.utils.ClickType;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.activity.GroupListActivity;
import com.evrerel.qidian.teleconference.manager.TeleConferenceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LocalContactListAdapter extends BaseCheckAdapter implements IContactBaseAdapter, SectionIndexer {

    /**
     * Chooses between detail and select behaviour for contact rows; only the five-argument
     * constructor sets it.
     */
    private ClickType clickType;
    /**
     * Phone numbers that are currently chosen, keyed by number; this adapter only calls
     * containsKey on it to restore checkbox states, and a null map leaves those states as they
     * are.
     */
    private HashMap<String, Contact> resultMap;
    /**
     * Owner of the selection logic: isCheckBoxEnable false marks a number that cannot be toggled,
     * onSelected and onUndoSelected return a SelectResultType, and refreshView is called after a
     * successful change.
     */
    private LocalContactFragment.SelectCallBack selectCallBack;

    /**
     * Used to start activities, show toasts, inflate the per-number rows and load string
     * resources.
     */
    protected Activity mContext;

    /**
     * Leaves clickType, resultMap and selectCallBack null.
     */
    public LocalContactListAdapter(Activity context, int layoutResID) {
        super(context, new ArrayList<ListItem>(), layoutResID);
        mContext = context;
    }

    public LocalContactListAdapter(Activity context, int layoutResID, ClickType clickType, HashMap<String, Contact> resultMap, LocalContactFragment.SelectCallBack selectCallBack) {
        super(context, new ArrayList<ListItem>(), layoutResID);
        mContext = context;
        this.clickType = clickType;
        this.resultMap = resultMap;
        this.selectCallBack = selectCallBack;
    }

    /**
     * Sorts the caller's list in place, so the caller sees the new order as well.
     */
    public void setData(List<LocalContact> contactList) {
        Collections.sort(contactList, new Comparator<LocalContact>() {
            public int compare(LocalContact contact1, LocalContact contact2) {
                return PinYinUtility.compare(contact1.getName(), contact2.getName());
            }
        });

        // The built list replaces mDatas entirely, so earlier items and headers are dropped before
        // the redraw.
        mDatas = ListItemUtil.buildDataList(ListItemUtil.LOCAL, contactList, null, false, false, true);
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position) {
        // Views without a ViewHolder tag are ignored, so a tap on such a view does nothing.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            ListItem info = mDatas.get(position);
            if (info != null)
                if (info.getType() == ListItem.CONTACT) {	// 联系人项
                    final LocalContact contact = (LocalContact) info.getData();
                    if (contact != null) {
                        // Detail mode opens the contact's detail screen and records an analytics
                        // event; no selection takes place.
                        if (clickType.getType() == ClickType.Type.DETAIL) {
                            LocalContactDetailActivity.showDetailActivity(mContext, contact);
//                            点击个人资料页的时候，事件名称：address_persondetail
                            MobclickAgent.onEvent(mContext,"address_persondetail");
                        } else {
                            // This class always gets true here, so the first branch below is the
                            // one it uses.
                            boolean visible = isContactLongVisible(contact);
                            Log.e("LocalContact","local contact: " + contact.getName());
                            // phones stays null when the contact has no phone string; the visible
                            // branch checks for that before reading its length.
                            String[] phones = null;
                            if(contact.getPhone_arr() != null){
                                phones = contact.getPhone_arr().split(",");
                            }

//                            长按可见的情况下
                            if(visible){

                                // With two or more numbers, for example "a,b", a tap only expands
                                // or collapses the sub-list and flips the arrow, and the early
                                // return keeps it from also selecting the contact.
                                if (phones != null && phones.length >= 2) { // 号码数量大于等于2，则点击显示该联系人的所有号码
                                    LinearLayout ll = (LinearLayout)holder.getView(R.id.ll_phone_list);
                                    if(ll.getVisibility() == View.VISIBLE){
                                        ll.setVisibility(View.GONE);
                                        holder.setImageResource(R.id.iv_show_more,R.drawable.select_down_arrow);
                                    }else{
                                        holder.setImageResource(R.id.iv_show_more,R.drawable.select_up_arrow);
                                        ll.setVisibility(View.VISIBLE);
                                    }
                                    return;
                                }else{
                                    // With one number or none, the tap selects contact.getPhone()
                                    // rather than an entry of phones, and a number the callback
                                    // reports as not enabled ignores the tap.
                                    if (!selectCallBack.isCheckBoxEnable(contact.getPhone())) {
                                        return;
                                    }else{
                                        CheckBox checkBox = (CheckBox)holder.getView(R.id.select_check);
                                        // A checked box is cleared first, and the list is
                                        // refreshed only when the undo reports SUCCESS.
                                        if(checkBox.isChecked()){
                                            checkBox.setChecked(false);
                                            if(selectCallBack.onUndoSelected(contact.getPhone()) == SelectResultType.SUCCESS ){
                                                selectCallBack.refreshView();
                                            }
                                        }else{
//                                        这里的phone选择反选无法保证已经筛选过了
                                            SelectResultType result = selectCallBack.onSelected(contact.getPhone(),contact);
                                            // SUCCESS refreshes the list, CONTAIN means the number
                                            // was already chosen so the box is shown ticked, and
                                            // MAX_NUM keeps it unticked because the pick was
                                            // refused.
                                            if(result == SelectResultType.SUCCESS){
                                                // 选择成功，刷新列表
                                                selectCallBack.refreshView();
                                            }else if(result == SelectResultType.CONTAIN){
                                                // 当前号码已经被选择，此处更新当前checkbox为已选中状态
                                                checkBox.setChecked(true);
                                            }else if(result == SelectResultType.MAX_NUM){
                                                checkBox.setChecked(false);
                                            }
                                        }
                                        return;
                                    }
                                }
                            }
                            /* 长按不可见的情况下，即显示中间号码为默认号码的情况
                             * 1、如果号码数量大于2，则点击显示该联系人的所有号码
                             * 2、否则直接选中该联系人的中间号码
                             */
                            else {
                                // This branch skips the first entry, so three entries such as
                                // "a,b,c" leave b and c to choose from, and a tap only expands or
                                // collapses them.
                                if(phones.length >= 3){    //当号码数量大于2且显示中间号码为默认号码，则点击显示该联系人的所有号码
                                    LinearLayout ll = (LinearLayout)holder.getView(R.id.ll_phone_list);
                                    if(ll.getVisibility() == View.VISIBLE){
                                        ll.setVisibility(View.GONE);
                                        holder.setImageResource(R.id.iv_show_more,R.drawable.select_down_arrow);
                                    }else{
                                        ll.setVisibility(View.VISIBLE);
                                        holder.setImageResource(R.id.iv_show_more,R.drawable.select_up_arrow);
                                    }
                                }else{				//当号码数量小于3时
                                        // With fewer than three entries, the second entry is the
                                        // one selected; for "a,b" the tap picks b.
                                        String phone = phones[1];	//此时选择phones[1]的号码
                                        if (!selectCallBack.isCheckBoxEnable(phone)) {
                                            return;
                                        }else{
                                            CheckBox checkBox = (CheckBox)holder.getView(R.id.select_check);
                                            if(checkBox.isChecked()){
                                                checkBox.setChecked(false);
                                                if(selectCallBack.onUndoSelected(phone) == SelectResultType.SUCCESS ){
                                                    selectCallBack.refreshView();
                                                }
                                            }else{
//                                        这里的phone选择反选无法保证已经筛选过了
                                                SelectResultType result = selectCallBack.onSelected(phone,contact);
                                                if(result == SelectResultType.SUCCESS){
                                                    // 选择成功，刷新列表
                                                    selectCallBack.refreshView();
                                                }else if(result == SelectResultType.CONTAIN){
                                                    // 当前号码已经被选择，此处更新当前checkbox为已选中状态
                                                    checkBox.setChecked(true);
                                                }else if(result == SelectResultType.MAX_NUM){
                                                    checkBox.setChecked(false);
                                                }
                                            }
                                            return;
                                        }
                                    }
                            }
                        }
                    } else {
                        // A contact row whose data is null only shows a "no data" toast.
                        Toast.makeText(mContext, R.string.no_data, Toast.LENGTH_SHORT).show();
                    }
                } else if (info.getType() == ListItem.COMPANY) {	// 组织架构项
                    MobclickAgent.onEvent(mContext,"ContactOrganizationChart");
                    ContactsWithOrganizationListActivity.showActivity(mContext);
                } else if (info.getType() == ListItem.GROUP) {	// 群组项
                    GroupListActivity.startGroupListActivity(mContext);
                }
        }
    }

    /**
     * Returning true makes every entry of the phone string count as a visible number in convert,
     * onItemClick and the main checkbox listener.
     */
    @Override
    public boolean isContactLongVisible(Contact contact) {
//        本地通讯录默认长按可见
        return true;
    }

    @Override
    public AdapterType getType() {
        return AdapterType.INDEX;
    }

    /**
     * Rows are recycled, so each branch resets visibility through one of the display helpers
     * before it fills in text and icons.
     */
    @Override
    public void convert(final ViewHolder holder, final ListItem listItem, int pos) {
        if (listItem.getType() == ListItem.CONTACT) {	// 联系人项
            final LocalContact contact = (LocalContact) listItem.getData();
            if (contact != null) {
                if (clickType.getType() == ClickType.Type.DETAIL) {
                    // In detail mode the position line is blanked and the main number is shown
                    // under the name.
                    displayContactItem(holder);
                    holder.setText(R.id.name_text, contact.getName());
                    holder.setText(R.id.position_text, "");
                    holder.setText(R.id.phonenumber_text, contact.getPhone());
                    ((ImageView)holder.getView(R.id.phone_number_btn)).setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_phone_0));

                    // The avatar is loaded with a time of 0L, the same value used when the contact
                    // has no uid in select mode.
                    HeadImgCreate.getAvatarBitmap((RoundImageView)holder.getView(R.id.contact_icon_image),
                            contact.getUid(), 0L, contact.getName());

                    // The phone button lists every entry of the comma-separated phone string in a
                    // dialog that is given leftBtn.
                    holder.getView(R.id.phone_number_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // TextUtils.isEmpty covers both a null and an empty phone string, and
                            // in either case only a toast is shown.
                            if (TextUtils.isEmpty(contact.getPhone_arr())){
                                Toast.makeText(mContext,"该联系人无号码！",Toast.LENGTH_SHORT).show();
                            }else {
                                final String[] phone_arr = contact.getPhone_arr().split(",");

                                RadioButton leftBtn = new RadioButton(mContext);
                                DialogFactory.getExListDialog(mContext,contact.getName(),phone_arr,new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        // leftBtn's checked state at the moment of the tap decides
                                        // between a direct call and a two-user conference to the
                                        // same number.
                                        if (leftBtn.isChecked()){
                                            doCall(phone_arr[i]);
                                        }else{
                                            TeleConferenceManager.getInstance().twoUserConference(phone_arr[i]);
                                        }
                                    }
                                },leftBtn);
                            }
                        }
                    });
                } else {
                    /* 选择通讯录的通讯录列表显示*/
                    displaySelectContactItem(holder);
                    holder.setText(R.id.name_text, contact.getName());
                    // The select screen shows neither a short number nor the call button.
                    holder.setViewVisibility(R.id.shortnumber_text, View.GONE);		//选择通讯录界面无短号
                    holder.setViewVisibility(R.id.phone_number_btn, View.GONE);	// 不显示电话按钮
                    /* 显示联系人头像 */
                    if(!TextUtils.isEmpty(contact.getUid())){
                        HeadImgCreate.getAvatarBitmap((RoundImageView)holder.getView(R.id.contact_icon_image),
                                contact.getUid(), contact.getAvatarTime(), contact.getName());
                    }else{
                        HeadImgCreate.getAvatarBitmap((RoundImageView)holder.getView(R.id.contact_icon_image),
                                contact.getUid(), 0L, contact.getName());
                    }

                    /* 此时仅有默认号码可见，其他号码折叠显示*/
                    boolean visible = isContactLongVisible(contact);
                    // visiblePhones collects the numbers shown as sub-rows, and the main checkbox
                    // state is later worked out from them.
                    String Phone_arr = contact.getPhone_arr();
                    String[] phones = null;
                    if(Phone_arr != null){
                        phones = contact.getPhone_arr().split(",");
                    }
                    final ArrayList<String> visiblePhones = new ArrayList<>();	// 可见号码列表

                    // Here every entry is kept; "a,b" gives visiblePhones [a, b], while the text
                    // line still shows contact.getPhone().
                    if (visible) {	//长按可见时全部号码可见
                        holder.setText(R.id.phonenumber_text, contact.getPhone());
                        holder.setViewVisibility(R.id.phonenumber_text, View.VISIBLE);

                        if (phones != null) {
                            for (String str: phones){
                                visiblePhones.add(str);
                            }
                        }
                        // Fewer than two numbers hides both the sub-list and the arrow, so the
                        // main checkbox alone stands for the contact.
                        if (phones != null && phones.length >= 2) {
                            createPhoneList(holder,visiblePhones, contact);
                            holder.setViewVisibility(R.id.iv_show_more,View.VISIBLE);
                            holder.setImageResource(R.id.iv_show_more,R.drawable.select_down_arrow);
                        }else{
                            holder.setViewVisibility(R.id.ll_phone_list, View.GONE);
                            holder.setViewVisibility(R.id.iv_show_more, View.GONE);
                        }
                    }

                    else {
                            // The first entry is skipped: "a,b,c" shows b and gives visiblePhones
                            // [b, c].
                            String phone = phones[1];				// 显示列表中最上边的号码

                            holder.setText(R.id.phonenumber_text, phone);
                            holder.setViewVisibility(R.id.phonenumber_text, View.VISIBLE);
                            for (int i = 1; i < phones.length; i++) {
                                visiblePhones.add(phones[i]);
                            }
                            if(visiblePhones.size() >= 2){
                                createPhoneList(holder,visiblePhones, contact);
                                holder.setViewVisibility(R.id.iv_show_more, View.VISIBLE);
                                holder.setImageResource(R.id.iv_show_more,R.drawable.select_down_arrow);
                            }else{
                                holder.setViewVisibility(R.id.ll_phone_list, View.GONE);
                                holder.setViewVisibility(R.id.iv_show_more, View.GONE);
                            }
                        }

                    // One shared listener serves every row's main checkbox, so the contact is
                    // passed to it through the tag set here.
                    final CheckBox checkBox = (CheckBox) holder.getView(R.id.select_check);
                    checkBox.setOnClickListener(checkBoxOnClickListener);
                    checkBox.setTag(contact);

                    // allPhoneSelected stays true only when no number in visiblePhones is enabled,
                    // which also holds when visiblePhones is empty.
                    boolean allPhoneSelected = true;	// 手机是否全部已选
                    for (String phone : visiblePhones) {
                        if (selectCallBack.isCheckBoxEnable(phone)) {
                            allPhoneSelected = false;
                        }
                    }

                    // When every number is locked, the main checkbox is disabled and the sub-list
                    // is expanded if there are two or more numbers.
                    if (allPhoneSelected) {						//判断手机是否全部在上次选择列表中
                        checkBox.setEnabled(false);				//上次已经选择
                        checkBox.setClickable(false);
                        if(visiblePhones.size() >= 2){
                            holder.setViewVisibility(R.id.ll_phone_list, View.VISIBLE);
                            holder.setImageResource(R.id.iv_show_more, R.drawable.select_up_arrow);
                        }else{
                            holder.setViewVisibility(R.id.ll_phone_list, View.GONE);
                        }
                    } else {
                        checkBox.setEnabled(true);
                        checkBox.setClickable(true);
                        // When resultMap is null, the expansion and checked state of an enabled
                        // row are not changed here.
                        if (resultMap != null) {						//判断checkbox的选择状态
                            boolean llvisible = false;
                            boolean allchecked = true;
                            // llvisible turns true if any number is chosen now or locked, and
                            // allchecked turns false if any enabled number is missing from
                            // resultMap; with [a, b], a chosen and b free, the list opens and the
                            // box stays unticked.
                            for (String phone : visiblePhones){
                                if (resultMap.containsKey(phone) || !selectCallBack.isCheckBoxEnable(phone)) {
                                    // 当前phone已在选择的列表中或者已经存在于上次选择的列表中，则将此项选择列表打开
                                    llvisible = true;		//有已选择的号码，展开列表

                                }
                                if (!resultMap.containsKey(phone) && selectCallBack.isCheckBoxEnable(phone)) { // 不在当前选择列表中，则将当前的checkbox为未选择状态
                                    allchecked = false;		//有未选择的
                                }
                            }

                            if(llvisible){
                                if(visiblePhones.size() >= 2){
                                    holder.setViewVisibility(R.id.ll_phone_list, View.VISIBLE);
                                    holder.setImageResource(R.id.iv_show_more,R.drawable.select_up_arrow);
                                }else{
                                    holder.setViewVisibility(R.id.ll_phone_list, View.GONE);
                                }
                            }else{
                                holder.setViewVisibility(R.id.ll_phone_list, View.GONE);
                            }
                                // The main box is ticked only when every enabled number is already
                                // in resultMap.
                                checkBox.setChecked(allchecked);
                        }

                    }
                    // The arrow only expands or collapses the sub-list and never changes the
                    // selection.
                    holder.getView(R.id.iv_show_more).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LinearLayout ll = (LinearLayout)holder.getView(R.id.ll_phone_list);
                            if(ll.getVisibility() == View.VISIBLE){
                                ll.setVisibility(View.GONE);
                                holder.setImageResource(R.id.iv_show_more,R.drawable.select_down_arrow);
                            }else{
                                ll.setVisibility(View.VISIBLE);
                                holder.setImageResource(R.id.iv_show_more,R.drawable.select_up_arrow);
                            }
                        }
                    });
                    // Applies the checkbox drawable from BitmapUtil to the main checkbox.
                    setSkin(holder);
                }

            }
        } else if (listItem.getType() == ListItem.CHARACTER) {	// 字母分组项
            // Header rows stay in mDatas so getPositionForSection can find them, but the section
            // text and layout are hidden right after displayCharacterItem shows them.
            displayCharacterItem(holder);
            holder.setText(R.id.section_text,(String) listItem.getData());
            holder.setViewVisibility(R.id.section_text, View.GONE);
            holder.setViewVisibility(R.id.item_section_layout, View.GONE);
        } else if (listItem.getType() == ListItem.COMPANY) {	// 组织架构项
            holder.setViewVisibility(R.id.item_content_layout, View.GONE);
            holder.setViewVisibility(R.id.item_section_layout, View.GONE);
            displayOptionItem(holder);
            // The company row is labelled with the corporation name of the logged-in account, and
            // its icon comes from a drawable URI string passed where a uid normally goes.
            holder.setText(R.id.name_text,AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_name());
            HeadImgCreate.getAvatarBitmap((RoundImageView)holder.getView(R.id.contact_icon_image),
                    "drawable://2130837747", 0L, "");
        } else if (listItem.getType() == ListItem.GROUP) {	// 群组项
            displayOptionItem(holder);
            // The group row is labelled with the group string resource and uses a drawable URI
            // string for its icon.
            holder.setText(R.id.name_text, mContext.getString(R.string.group));
            HeadImgCreate.getAvatarBitmap((RoundImageView)holder.getView(R.id.contact_icon_image),
                    "drawable://2130837746", 0L, "");
        }
    }

    /**
     * 利用动态的view自动生成联系人号码列表
     * @param holder
     * @param phones 号码列表
     * @param contact 当前联系人
     */
    private void createPhoneList(ViewHolder holder , ArrayList<String> phones, final Contact contact){
        // Old sub-rows are removed first, because a recycled holder would otherwise pile up rows
        // from earlier bindings.
        LinearLayout llPhoneList = (LinearLayout) holder.getView(R.id.ll_phone_list);
        llPhoneList.removeAllViews();
        boolean show = false;
        for(int i=0; i < phones.size(); i++){
            final String phone = phones.get(i);     //当前处理的号码
            // Inflated with attachToRoot false so the layout params of ll_phone_list apply, then
            // added by hand at the end of each pass.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_contact, llPhoneList, false);

            TextView tv = (TextView) view.findViewById(R.id.tv_item_contact);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_item_check);
            setSkin(checkBox);
            tv.setText(phone);

            //点击整条列表进行选择的回调
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!selectCallBack.isCheckBoxEnable(phone)) {        // 当前号码不可选
                        return;
                    } else {
                        if (checkBox.isChecked()) {                        // 当前checkbox为选中状态
                            checkBox.setChecked(false);
                            if (selectCallBack.onUndoSelected(phone) == SelectResultType.SUCCESS) {
                                selectCallBack.refreshView();
                            }
                        } else {                                        // 当前号码为未选择状态
                            SelectResultType result = selectCallBack.onSelected(phone, contact);
                            if (result == SelectResultType.SUCCESS) { // 选择成功，刷新列表
                                selectCallBack.refreshView();
                            } else if (result == SelectResultType.CONTAIN) {  // 当前号码已经被选择，此处更新当前checkbox为已选中状态
                                checkBox.setChecked(true);
                            } else if (result == SelectResultType.MAX_NUM) {
                                checkBox.setChecked(false);
                            }
                        }
                    }
                }
            });
            //点击checkbox进行选择的回调
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!selectCallBack.isCheckBoxEnable(phone)) {        // 当前号码不可选
                        return;
                    } else {
                        // By the time onClick runs, Android has already toggled the checkbox, so
                        // the test is the reverse of the row listener's: unticked now means the
                        // user just cleared it.
                        if (!checkBox.isChecked()) {                        // 点击后取消选中
                            checkBox.setChecked(false);
                            if (selectCallBack.onUndoSelected(phone) == SelectResultType.SUCCESS) {
                                selectCallBack.refreshView();
                            }
                        } else {                                        // 点击后选中
                            SelectResultType result = selectCallBack.onSelected(phone, contact);
                            if (result == SelectResultType.SUCCESS) { // 选择成功，刷新列表
                                selectCallBack.refreshView();
                            } else if (result == SelectResultType.CONTAIN) {  // 当前号码已经被选择，此处更新当前checkbox为已选中状态
                                checkBox.setChecked(true);
                            } else if (result == SelectResultType.MAX_NUM) {
                                checkBox.setChecked(false);
                            }
                        }
                    }
                }
            });
            //根据是否被选择的状态进行赋值
            if(!selectCallBack.isCheckBoxEnable(phone)){ // 当前号码是否已经被选择（当前checkbox的状态）
                // A number the callback reports as not enabled is shown as locked and cannot be
                // toggled.
                checkBox.setEnabled(false);
                checkBox.setClickable(false);
            }else{  //当前号码为未被选择
                // Enabled numbers take their ticked state from resultMap; when resultMap is null
                // the box keeps whatever state it already has.
                checkBox.setEnabled(true);
                checkBox.setClickable(true);
                if(resultMap != null){					//已有已选择列表
                    if(resultMap.containsKey(phone)){	//当前号码对应的联系人是否已选择
                        checkBox.setChecked(true);
                    }else{
                        checkBox.setChecked(false);
                    }
                }

            }
            llPhoneList.addView(view);
        }
        if(show){
            holder.setImageResource(R.id.iv_show_more,R.drawable.select_up_arrow);
            llPhoneList.setVisibility(View.VISIBLE);
        }else{
            llPhoneList.setVisibility(View.GONE);
        }
    }

    /**
     * Scans mDatas for the first letter header that matches section, a character code; for section
     * 'B' (66), a header "b" is upper-cased to "B", mapped through getSorkKey and compared, and
     * its index is returned. Returns -1 when no header matches.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            ListItem listItem = mDatas.get(i);
            if (listItem.getType() == ListItem.CHARACTER) {	// 字母分组项
                String l = (String)listItem.getData();
                // A header equal to this literal never takes part in index lookups.
                if (l.equals("群主")) {
                    continue;
                }

                // 都转大写
                char firstChar = l.toUpperCase().charAt(0);
                String fc = String.valueOf(firstChar);

                //将一些特殊字符转为字母
                fc = PinYinUtility.getSorkKey(fc);

                // A header with an empty sort key is skipped, so a later header can still match.
                if (fc.length() == 0) {
                    continue;
                }
                // Compares the first upper-case letter of the sort key with section as a char
                // code.
                if (fc.toUpperCase().charAt(0) == section) {		//字符首字母转化为ASCII码进行比较
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0, so only getPositionForSection carries real index data.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // No section labels are supplied.
        return null;
    }

    /**
     * 功能介绍：显示常用选项
     * @param holder viewHolder
     */
    private void displayOptionItem(ViewHolder holder) {
        // Company and group rows show only an icon and a name; selection controls, the arrow, the
        // sub-list, the call button and the number text are all hidden or cleared.
        holder.setViewVisibility(R.id.item_content_layout, View.VISIBLE);
        holder.setViewVisibility(R.id.item_section_layout, View.GONE);
        holder.setViewVisibility(R.id.contact_icon_image, View.VISIBLE);
        holder.setViewVisibility(R.id.position_text, View.GONE);
        holder.setText(R.id.phonenumber_text, "");
        holder.setViewVisibility(R.id.select_rl, View.GONE);
        holder.setViewVisibility(R.id.iv_show_more, View.GONE);
        holder.setViewVisibility(R.id.ll_phone_list, View.GONE);
        holder.setViewVisibility(R.id.phone_number_btn, View.GONE);
    }

    /**
     * 功能介绍：显示字符item
     * @param holder viewHolder
     */
    private void displayCharacterItem(ViewHolder holder) {
        // Shows only the section layout, for letter headers.
        holder.setViewVisibility(R.id.item_content_layout, View.GONE);
        holder.setViewVisibility(R.id.item_section_layout, View.VISIBLE);
    }

    /**
     * 功能介绍：显示联系人item
     * @param holder viewHolder
     */
    private void displayContactItem(ViewHolder holder) {
        // Detail-mode contact rows show the position line and the call button and hide every
        // selection control.
        holder.setViewVisibility(R.id.item_content_layout, View.VISIBLE);
        holder.setViewVisibility(R.id.item_section_layout, View.GONE);
        holder.setViewVisibility(R.id.contact_icon_image, View.VISIBLE);
        holder.setViewVisibility(R.id.position_text, View.VISIBLE);
        holder.setViewVisibility(R.id.phone_number_btn, View.VISIBLE);
        holder.setViewVisibility(R.id.select_rl, View.GONE);
        holder.setViewVisibility(R.id.iv_show_more, View.GONE);
        holder.setViewVisibility(R.id.ll_phone_list, View.GONE);
    }

    /**
     * Select-mode contact rows show the selection area and the arrow; convert hides the arrow
     * again when there are fewer than two numbers.
     */
    private void displaySelectContactItem(ViewHolder holder) {
        holder.setViewVisibility(R.id.item_content_layout, View.VISIBLE);
        holder.setViewVisibility(R.id.item_section_layout, View.GONE);
        holder.setViewVisibility(R.id.contact_icon_image, View.VISIBLE);
        holder.setViewVisibility(R.id.position_text, View.GONE);
        holder.setViewVisibility(R.id.select_rl, View.VISIBLE);
        holder.setViewVisibility(R.id.iv_show_more, View.VISIBLE);
        holder.setViewVisibility(R.id.ll_phone_list, View.GONE);
        holder.setViewVisibility(R.id.phone_number_btn,View.GONE);
    }

    /**
     * An empty number does nothing. Otherwise the number is formatted, must pass isNumeric, and is
     * dialled through ACTION_CALL with a tel: URI.
     */
    private void doCall(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            String s = StringUtils.format(phone);
            if (StringUtils.isNumeric(s)) {
                try {
                    Intent phoneIntent = new Intent();
                    phoneIntent.setAction(Intent.ACTION_CALL);
                    phoneIntent.setData(Uri.parse("tel:" + s));
                    mContext.startActivity(phoneIntent);
                } catch (SecurityException e) {
                    Toast.makeText(mContext, R.string.permission_denial, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, R.string.data_is_not_number, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Applies the checkbox drawable from BitmapUtil to the row's main select_check box.
     */
    @Override
    public void setSkin(ViewHolder holder) {
        CheckBox checkBox = (CheckBox) holder.getView(R.id.select_check);
        Drawable drawable = BitmapUtil.getCheckBoxDrawable(mContext);
        checkBox.setButtonDrawable(drawable);
    }

    /**
     * Same drawable, applied to a single checkbox; createPhoneList uses it for each per-number
     * box.
     */
    public void setSkin(CheckBox checkBox){
        Drawable drawable = BitmapUtil.getCheckBoxDrawable(mContext);
        checkBox.setButtonDrawable(drawable);
    }

    /**
     * checkBox点击事件的具体实现
     */
    private View.OnClickListener checkBoxOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The contact comes from the tag set in convert. Android has already toggled the box,
            // so isChecked true means the user has just ticked it.
            Contact contact = (Contact) view.getTag();
            if (contact != null && selectCallBack != null) {
                if (((CheckBox) view).isChecked()) {
                    // The box ends up ticked if at least one onSelected call returns SUCCESS; with
                    // [a, b], a returning CONTAIN and b SUCCESS, it is ticked, and if both return
                    // CONTAIN it is unticked.
                    boolean allchecked = false;

                    boolean visible = isContactLongVisible(contact);
                    int index = 0;
                    String[] phones = contact.getPhone_arr().split(",");
                    // Skips the first entry when numbers are not visible, the same rule convert
                    // and onItemClick follow.
                    if(!visible){	//当前为长按为不可见
                        index++;
                    }
                    for(int i = index;i < phones.length;i++){
                        SelectResultType result = selectCallBack.onSelected(phones[i], contact);
                        if(result == SelectResultType.SUCCESS){
                            allchecked = true;			//选择成功
                        }
                    }

                    //选择完毕后判断当前选择状态
                    if(allchecked){
                        ((CheckBox) view).setChecked(true);
                    }else{
                        ((CheckBox) view).setChecked(false);
                    }

                } else {		//当checkbox未选择

                    boolean visible = isContactLongVisible(contact);
                    int index = 0;
                    String[] phones = contact.getPhone_arr().split(",");
                    if(!visible){
                        index++;
                    }
                    // Unticking clears every number of the contact and ignores each undo result.
                    for(int i = index;i < phones.length;i++){
                        selectCallBack.onUndoSelected(phones[i]);
                    }
                }
                // Both paths end with a refresh, so rows are redrawn from the callback's updated
                // state.
                selectCallBack.refreshView();
            }

        }

    };
}
