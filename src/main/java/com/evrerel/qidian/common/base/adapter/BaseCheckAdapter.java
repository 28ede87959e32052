/*
 * Renders a sectioned contact picker in which each row is a letter header, a group entry or a
 * contact with a checkbox. For a contact, the checkbox state comes from several checks in turn:
 * phone visibility, phone validity, whether the contact is the logged-in user, and a phone match
 * against mSelectContacts or against the static mResults list of the activity chosen by
 * requestFrom. Tapping the checkbox and tapping the row apply the same cap against maxIndex. They
 * then post a ContactUpdateEvent, with 0 to add or 1 to remove. The adapter itself never edits
 * either selection list. mSelectContacts must be set before contact rows are bound or tapped.
 */
package com.evrerel.qidian.common.base.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.teleconference.ContactUpdateEvent;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.contact.activity.SelectOrgContactActivity;
import com.evrerel.qidian.contact.adapter.base.ListItem;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.utils.AccountUtils;
import com.evrerel.qidian.teleconference.activity.SelectMemberActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class BaseCheckAdapter extends CommonAdapter<ListItem> {

    /**
     * Cap on the combined selection count, default 10. For example, 3 preselected contacts plus 7
     * results gives 10 >= 10, so a new check is reverted and a toast is shown.
     */
    int maxIndex = 10;
    /**
     * Contacts chosen earlier. A row whose phone matches one of them is shown disabled, and every
     * entry counts toward the cap.
     */
    protected List<Contact> mSelectContacts;
    // -1: teleconference member selection; 120: the current user may be unchecked too
    protected int requestFrom = -1;
    /**
     * In conference mode, true makes the count one less than the plain sum: 4 + 6 - 1 = 9, which
     * stays under a cap of 10.
     */
    protected boolean hasAdd = false;

    public BaseCheckAdapter(Context context, List<ListItem> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, ListItem item, int position) {
        // Delegates so that subclasses can override the whole binding step.
        initHolder(holder, item, position);
    }

    protected void initHolder(ViewHolder holder, ListItem item, int position) {
        // Runs on every bind because row views are recycled.
        setSkin(holder);
        if (item.getType() == ListItem.CONTACT) {
            Contact contact = (Contact) item.getData();
            if (null != contact) {
                displayContactItem(holder);
                displayDivider(holder, position);
                holder.setText(R.id.name_text, contact.getName());
                RoundImageView headImageView = holder.getView(R.id.avatar);
                HeadImgCreate.getAvatarBitmap(headImageView, contact.getUid(), contact.getAvatarTime(), contact.getName());
                CheckBox checkBox = holder.getView(R.id.select_check);
                checkBox.setOnClickListener(checkBoxOnClickListener);
                checkBox.setTag(contact);
                // The first failing check wins. A hidden contact, then an empty or invalid phone,
                // disables the box. The current user is enabled and checked. A contact already in
                // mSelectContacts is disabled. Anyone else is enabled and checked only if found in
                // the active result list.
                if (!isContactLongVisible(contact)) {
                    checkBox.setEnabled(false);
                    checkBox.setClickable(false);
                } else {
                    if (TextUtils.isEmpty(contact.getPhone())
                            || !AccountUtils.validateUserTelForTeleConf(contact.getPhone())) {
                        checkBox.setEnabled(false);
                        checkBox.setClickable(false);
                    } else {
                        if (checkContactIsMyself(contact)) {
                            checkBox.setEnabled(true);
                            checkBox.setClickable(true);
                            checkBox.setChecked(true);
                        } else {
                            if (checkContact(contact, mSelectContacts)) {
                                checkBox.setEnabled(false);
                                checkBox.setClickable(false);
                            } else {
                                checkBox.setEnabled(true);
                                checkBox.setClickable(true);
                                // If the chosen result list is null, the checked state is left as
                                // the recycled view had it.
                                if (requestFrom == -1) {
                                    if (SelectMemberActivity.mResults != null) {
                                        if (checkContact(contact, SelectMemberActivity.mResults)) {
                                            checkBox.setChecked(true);
                                        } else {
                                            checkBox.setChecked(false);
                                        }
                                    }
                                } else {
                                    if (SelectOrgContactActivity.mResults != null) {
                                        if (checkContact(contact, SelectOrgContactActivity.mResults)) {
                                            checkBox.setChecked(true);
                                        } else {
                                            checkBox.setChecked(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Sign-in mode re-enables the box whatever the earlier checks decided, including
                // disabled hidden or preselected contacts. It then refreshes the checked state
                // from the result list that matches requestFrom.
                if (requestFrom == SelectOrgContactActivity.REQ_FROM_SIGN_IN){
                    checkBox.setEnabled(true);
                    checkBox.setClickable(true);
                    if (requestFrom == -1) {
                        if (SelectMemberActivity.mResults != null) {
                            if (checkContact(contact, SelectMemberActivity.mResults)) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        }
                    } else {
                        if (SelectOrgContactActivity.mResults != null) {
                            if (checkContact(contact, SelectOrgContactActivity.mResults)) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        }
                    }
                }
            }
        } else if (item.getType() == ListItem.CHARACTER) {
            displayCharacterItem(holder);
            holder.setText(R.id.section_text, (String) item.getData());
        } else if (item.getType() == ListItem.GROUP) {
            // The group entry hides the checkbox and uses a fixed label and a built-in avatar
            // source instead of contact data.
            displayOptionItem(holder);
            displayDivider(holder, position);
            holder.setText(R.id.name_text, mContext.getString(R.string.group));
            RoundImageView headImageView = holder.getView(R.id.avatar);
            HeadImgCreate.getAvatarBitmap(headImageView, "drawable://2130837746", 0L, "");
        }
    }

    /**
     * The system has already toggled the box when onClick runs, so isChecked is the new state. A
     * new check is tested against the cap before anything is posted. An uncheck posts type 1 with
     * no cap test. Outside sign-in mode, a tap on the current user is undone.
     */
    public View.OnClickListener checkBoxOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Contact mContact = (Contact) view.getTag();
            if (null != mContact) {
                if (requestFrom == SelectOrgContactActivity.REQ_FROM_SIGN_IN || !checkContactIsMyself(mContact)){
                    if (((CheckBox) view).isChecked()) {
                        if (requestFrom == -1) {
                            int currentNum = 0;
                            if (hasAdd) {
                                // Requires SelectMemberActivity.mResults to be non-null when the
                                // box is checked in this mode.
                                currentNum = mSelectContacts.size() + SelectMemberActivity.mResults.size() - 1;
                            } else {
                                currentNum = mSelectContacts.size() + SelectMemberActivity.mResults.size();
                            }
                            if (currentNum >= maxIndex) {
                                ((CheckBox) view).setChecked(false);
                                ToastUtil.showToast(mContext, String.format(mContext.getString(R.string.conference_max_num), maxIndex));
                            } else {
                                EventBus.getDefault().post(new ContactUpdateEvent(mContact, 0));
                            }
                        } else {
                            // Requires the org result list to be non-null here. For example, 2
                            // preselected plus 8 results with maxIndex 10 gives 10, so the check
                            // is reverted.
                            final int currentNum = mSelectContacts.size() + SelectOrgContactActivity.mResults.size();
                            if (currentNum >= maxIndex) {
                                ((CheckBox) view).setChecked(false);
                                ToastUtil.showToast(mContext, String.format(mContext.getString(R.string.group_select_max_num), maxIndex));
                            } else {
                                EventBus.getDefault().post(new ContactUpdateEvent(mContact, 0));
                            }
                        }

                    } else {
                        EventBus.getDefault().post(new ContactUpdateEvent(mContact, 1));
                    }
                } else {
                    // the current user always stays checked
                    ((CheckBox) view).setChecked(true);
                }
            }
        }
    };

    /**
     * The row-tap path. It reaches the checkbox through the ViewHolder stored in the row's tag,
     * and disabled boxes ignore the tap. A row click does not toggle the checkbox itself, so the
     * box is flipped by hand before the same cap logic runs. The current user outside sign-in mode
     * is left untouched.
     */
    public void onItemCheck(AdapterView<?> parent, View view, int position) {
        CheckBox checkBox = ((ViewHolder) view.getTag()).getView(R.id.select_check);
        if (checkBox.isEnabled()) {
            Contact mContact = (Contact) checkBox.getTag();
            if (requestFrom == SelectOrgContactActivity.REQ_FROM_SIGN_IN || !checkContactIsMyself(mContact)){
                checkBox.setChecked(!checkBox.isChecked());
                if (checkBox.isChecked()) {
                    if (requestFrom == -1) {
                        int currentNum = 0;
                        if (hasAdd) {
                            currentNum = mSelectContacts.size() + SelectMemberActivity.mResults.size() - 1;
                        } else {
                            currentNum = mSelectContacts.size() + SelectMemberActivity.mResults.size();
                        }

                        if (currentNum >= maxIndex) {
                            checkBox.setChecked(false);
                            ToastUtil.showToast(mContext, String.format(mContext.getString(R.string.conference_max_num), maxIndex));
                        } else {
                            EventBus.getDefault().post(new ContactUpdateEvent(mContact, 0));
                        }
                    } else {
                        final int currentNum = mSelectContacts.size() + SelectOrgContactActivity.mResults.size();
                        if (currentNum >= maxIndex) {
                            checkBox.setChecked(false);
                            ToastUtil.showToast(mContext, String.format(mContext.getString(R.string.group_select_max_num), maxIndex));
                        } else {
                            EventBus.getDefault().post(new ContactUpdateEvent(mContact, 0));
                        }
                    }
                } else {
                    EventBus.getDefault().post(new ContactUpdateEvent(mContact, 1));
                }
            }
        }
    }

    /**
     * Matches by phone equality, not object identity, and stops at the first hit. An empty list
     * gives false. Every entry must have a non-null phone.
     */
    private boolean checkContact(Contact contact, List<Contact> selectContacts) {
        boolean isChecked = false;
        for (Contact c : selectContacts) {
            if (c.getPhone().equals(contact.getPhone())) {
                isChecked = true;
                break;
            }
        }
        return isChecked;
    }

    /**
     * Compares against the logged-in account's phone. In initHolder this runs only after the
     * contact's phone was found non-empty.
     */
    private boolean checkContactIsMyself(Contact selectContact) {
        String myPhone = AccountManager.getInstance().getAccount().getPhone();
        return selectContact.getPhone().equals(myPhone);
    }

    public boolean isContactLongVisible(Contact contact) {
        // A null phone_visible counts as hidden. Only exactly 1 passes, and the DAO must also
        // report the contact as visible.
        return ContactDaoHelper.getInstance().isContactVisible(contact) && contact.getPhone_visible() != null && contact.getPhone_visible() == 1;
    }

    public void setSkin(ViewHolder holder) {
        CheckBox checkBox = holder.getView(R.id.select_check);
        Drawable dr = BitmapUtil.getCheckBoxDrawable(mContext);
        // Reapplied on each bind so that every recycled row gets the current checkbox drawable.
        checkBox.setButtonDrawable(dr);
    }

    private void displayOptionItem(ViewHolder holder) {
        holder.setViewVisibility(R.id.item_content_layout, View.VISIBLE);
        holder.setViewVisibility(R.id.item_section_layout, View.GONE);
        holder.setViewVisibility(R.id.select_check, View.GONE);
    }

    /**
     * The checkbox is not touched here because it sits in the content layout, which is hidden.
     */
    private void displayCharacterItem(ViewHolder holder) {
        holder.setViewVisibility(R.id.item_content_layout, View.GONE);
        holder.setViewVisibility(R.id.item_section_layout, View.VISIBLE);
    }

    private void displayContactItem(ViewHolder holder) {
        holder.setViewVisibility(R.id.item_content_layout, View.VISIBLE);
        holder.setViewVisibility(R.id.item_section_layout, View.GONE);
        holder.setViewVisibility(R.id.select_check, View.VISIBLE);
    }

    /**
     * On the last row (position + 1 == getCount()) the divider always shows. This guard also keeps
     * the mDatas.get(position + 1) lookup in range. For example, with a count of 5, position 4 is
     * the last row.
     */
    private void displayDivider(ViewHolder holder, int position) {
        if ((position + 1) == getCount()) {
            holder.setViewVisibility(R.id.content_divider, View.VISIBLE);
        } else {
            ListItem nextItem = mDatas.get(position + 1);
            // no divider right before a section header
            if (nextItem.getType() == ListItem.CHARACTER) {
                holder.setViewVisibility(R.id.content_divider, View.GONE);
            } else {
                holder.setViewVisibility(R.id.content_divider, View.VISIBLE);
            }
        }
        if (position >= 7 && position == getCount() - 1) {
        }

        // Padding is reset to zero on every bind so that recycled rows never keep a previous
        // padding.
        holder.setPadding(R.id.item_content_layout, 0, 0, 0, 0);
    }

    /**
     * Only affects later cap checks. Boxes that are already checked stay checked even if they now
     * exceed the new limit.
     */
    public void setMaxIndex(int max) {
        maxIndex = max;
    }
}
