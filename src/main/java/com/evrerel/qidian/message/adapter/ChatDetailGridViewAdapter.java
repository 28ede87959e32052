/*
 * Binds a chat's member list to a grid: each Contact becomes a tile showing avatar, name and an
 * optional delete badge, and two sentinel entries act as "add" and "delete" buttons. Tile clicks
 * either launch contact selection, switch the hosting ChatDetailActivity into delete mode, confirm
 * a member's removal, or open the contact's detail screen. The adapter shares the delete-mode
 * flag, handler and loading dialog of that activity. Changes to the mode are shown by re-binding
 * every tile through notifyDataSetChanged.
 */
package com.evrerel.qidian.message.adapter;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.common.base.adapter.CommonAdapter;
import com.evrerel.qidian.common.base.adapter.ViewHolder;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.contact.activity.SelectContactActivity;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.activity.ChatDetailActivity;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChatDetailGridViewAdapter extends CommonAdapter<Contact> {

    /**
     * Compared against ChatDetailActivity.FROM_WITH_GROUP to choose which selection request the
     * add tile starts.
     */
    private int type;
    /**
     * Kept as the concrete activity type because the delete-mode flag, handler and loadingDialog
     * are read and written on it.
     */
    private ChatDetailActivity context;
    /**
     * Passed to the contact selection screen only when type marks a group chat.
     */
    private String group_id;

    public ChatDetailGridViewAdapter(ChatDetailActivity context, List<Contact> mDatas, int itemLayoutId, int type, String group_id) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        this.type = type;
        this.mDatas = mDatas;
        this.group_id = group_id;
    }

    @Override
    public void convert(ViewHolder holder, final Contact contact, final int position) {
        // The uids "plus" and "delete" are markers for action tiles, not real members. They get a
        // fixed drawable URI, no avatar time, an empty name and never show a delete badge.
        if (contact.getUid().equals("plus")) {
            HeadImgCreate.getAvatarBitmap((RoundImageView) holder.getView(R.id.riv_msg_detail_item_portrait), "drawable://2130838296", 0L, null);

            holder.getView(R.id.iv_msg_detail_item_delete).setVisibility(View.GONE);
            holder.setText(R.id.tv_msg_detail_item_name, "");
        } else if (contact.getUid().equals("delete")) {
            HeadImgCreate.getAvatarBitmap((RoundImageView) holder.getView(R.id.riv_msg_detail_item_portrait), "drawable://2130838297", 0L, null);

            holder.getView(R.id.iv_msg_detail_item_delete).setVisibility(View.GONE);
            holder.setText(R.id.tv_msg_detail_item_name, "");
        } else {
            HeadImgCreate.getAvatarBitmap((RoundImageView) holder.getView(R.id.riv_msg_detail_item_portrait), contact.getUid(), contact.getAvatarTime(), contact.getName());
            holder.setText(R.id.tv_msg_detail_item_name, contact.getName());
            // The badge appears only in delete mode and never on the signed-in user's own tile, so
            // the user is not offered self-removal.
            if (context.isInModeDelete() && !contact.getUid().equals(AccountManager.getInstance().getAccount().getUserId())) {
                holder.getView(R.id.iv_msg_detail_item_delete).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.iv_msg_detail_item_delete).setVisibility(View.GONE);
            }
        }
        // A new listener is attached on every bind because grid views are recycled, so each click
        // acts on the contact bound at this position.
        holder.getView(R.id.rl_msg_detail_item).setOnClickListener(new ItemOnClickListener(contact));
    }

    /**
     * Dispatches on the captured contact's uid. The two marker uids are action tiles and any other
     * uid is a real member.
     */
    private class ItemOnClickListener implements View.OnClickListener {

        private Contact contact;

        public ItemOnClickListener(Contact contact) {
            this.contact = contact;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_msg_detail_item:
                    if (contact.getUid().equals("plus")) {
                        // Both action tiles do nothing but show a network-error toast when no
                        // network is available.
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            MobclickAgent.onEvent(context, "ChatAddPerson");
                            // The add tile is inert while in delete mode.
                            if (!context.isInModeDelete()) {
                                // Builds the already-chosen list from real members, excluding both
                                // markers and the signed-in user. For example, entries [me, A, B,
                                // plus, delete] yield [A, B].
                                ArrayList<String> selectedPhoneList = new ArrayList<>();
                                for (Contact contact : mDatas) {
                                    if (!contact.getUid().equals("plus")
                                            && !contact.getUid().equals("delete")
                                                && !contact.getUid().equals(AccountManager.getInstance().getAccount().getUserId())) {
                                        selectedPhoneList.add(contact.getUid());
                                    }
                                }
                                if (type == ChatDetailActivity.FROM_WITH_GROUP) {
                                    SelectContactActivity.startSelectContactActivityByType(context, SelectContactActivity.REQ_FROM_MESSAGE_GROUP, selectedPhoneList, group_id);
                                } else {
                                    // Non-group chats use the multi-contact request and pass a
                                    // title string where group chats pass group_id.
                                    SelectContactActivity.startSelectContactActivityByType(context, SelectContactActivity.REQ_FROM_MESSAGE_MULTI, selectedPhoneList, "选择联系人");
                                }
                            }
                        } else {
                            ToastUtil.showToast(context, context.getString(R.string.hint_network_error));
                        }
                    } else if (contact.getUid().equals("delete")) {
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            MobclickAgent.onEvent(context, "ChatDeletePerson");
                            // Entering delete mode re-binds every tile so convert can show the
                            // badges. A tap while already in delete mode changes nothing.
                            if (!context.isInModeDelete()) {
                                context.setModeInDelete(true);
                                notifyDataSetChanged();
                            }
                        } else {
                            ToastUtil.showToast(context, context.getString(R.string.hint_network_error));
                        }
                    } else {
                        // In delete mode a tap on another member asks for confirmation. Outside
                        // it, the tap opens the contact's detail screen.
                        if (context.isInModeDelete()) {
                            if (context.isInModeDelete() && !contact.getUid().equals(AccountManager.getInstance().getAccount().getUserId())) {
                                Dialog dialog = DialogFactory.getConfirmDialog(context, "确定移除群成员" + contact.getName() + "？", "取消", "移除", null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // After confirmation the loading dialog is stored on the
                                        // activity. Then message code 4, carrying the contact
                                        // serialized under "contact", is posted to the activity's
                                        // handler 2000 ms later.
                                        context.loadingDialog = DialogFactory.getLoadingDialog(context, "正在移除群聊成员" + contact.getName() + "…");
                                        context.loadingDialog.show();
                                        Message message = context.handler.obtainMessage();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("contact", contact);
                                        message.setData(bundle);
                                        message.what = 4;
                                        context.handler.sendMessageDelayed(message, 2000);
                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            ContactDetailActivity.showDetailActivity(context, contact);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
