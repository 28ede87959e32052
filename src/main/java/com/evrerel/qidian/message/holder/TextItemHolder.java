/*
 * Shows one text chat message in a list row and, for a message with status 0, sends it and saves
 * each status change through MessageDaoHelper. The constructor looks up the row's views once,
 * choosing the "to" or "from" set by the message's send_recv. bindViewByMessage then runs
 * bindCommonView, bindViews and setListener in that order. bindCommonView stores the resolved
 * contact in a field, and bindViews reads that field for chat_type 2. Long-press and retry
 * listeners are rebuilt on each bind, so they act on the message of the latest bind.
 */
package com.evrerel.qidian.message.holder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.ThemeUtil;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.contact.activity.SelectContactActivity;
import com.evrerel.qidian.message.manager.EmojiManager;
import com.evrerel.qidian.message.service.MessageSender;
import com.evrerel.qidian.message.utils.LinkMovementClickMethod;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.littlec.sdk.entity.CMMessage;
import com.littlec.sdk.utils.CMChatListener;

import java.util.List;

/**
 * 文字聊天消息对象
 *
 */
public class TextItemHolder extends ViewHolder {
    /**
     * Entries are forward, copy and delete, and their positions must match the case numbers in
     * TextItemOnLongClickListener (0, 1, 2).
     */
    private static final String[] TEXT_LONG_LIST_DATA = new String[]{
            "转发", "复制", "删除"};

    /**
     * Captured once in the constructor from the layout's own padding, so a task-tagged bind that
     * changed the padding can be undone by a later bind.
     */
    private int default_padding_left = 0;
    private int default_padding_right = 0;
    private TextView tv_date;
    private ImageView iv_task_tag;
    private RoundImageView riv_portrait;
    private TextView tv_tip_name;

    private View.OnLongClickListener onLongClickListener;


    /**
     * The row view passed to the constructor; findViews looks up every child widget in it.
     */
    private View view;
    private int chat_type;
    private Context context;
    /**
     * Set by bindCommonView on each bind and read later by bindViews and by the portrait click
     * listener, which reads the field when the user clicks rather than the value it held at bind
     * time.
     */
    private Contact contact;

    /**
     * Recipient passed straight to sendTextMessage for every chat_type other than 2.
     */
    private String mCurrentRecipient;

    public TextItemHolder(Context context, View convertView, Message message, int chat_type, String mCurrentRecipient) {
        super(context, convertView, message, chat_type,mCurrentRecipient);
        this.view = convertView;
        this.context = context;
        this.chat_type = chat_type;
        this.mCurrentRecipient = mCurrentRecipient;
        // Views are chosen by the constructing message's send_recv, so later binds assume messages
        // with that same value.
        findViews(message.getSend_recv());
        default_padding_left = tv_content.getPaddingLeft();
        default_padding_right = tv_content.getPaddingRight();
    }

    @Override
    public void findViews(int isSend) {
        // send_recv 0 selects the "to" widgets, the only branch that assigns pb_loading and
        // btn_error. Any other value selects the "from" widgets, the only branch that assigns
        // tv_tip_name.
        if (isSend == 0) {
            riv_portrait = (RoundImageView) view.findViewById(R.id.riv_msg_list_item_text_to_portrait);
            tv_content = (TextView) view.findViewById(R.id.tv_msg_list_item_text_to_content);
            tv_date = (TextView) view.findViewById(R.id.tv_msg_list_item_text_to_date);
            pb_loading = (ProgressBar) view.findViewById(R.id.pb_msg_list_item_text_to);
            btn_error = (ImageView) view.findViewById(R.id.btn_msg_list_item_text_to_retry);
            iv_task_tag = (ImageView) view.findViewById(R.id.iv_msg_list_item_text_to_tag_task);
        } else {
            riv_portrait = (RoundImageView) view.findViewById(R.id.riv_msg_list_item_text_from_portrait);
            tv_content = (TextView) view.findViewById(R.id.tv_msg_list_item_text_from_content);
            tv_date = (TextView) view.findViewById(R.id.tv_msg_list_item_text_from_date);
            iv_task_tag = (ImageView) view.findViewById(R.id.iv_msg_list_item_text_from_tag_task);
            tv_tip_name = (TextView) view.findViewById(R.id.tv_msg_list_item_text_from_tip_name);
        }

    }

    @Override
    public void bindViewByMessage(List<Message> messageList, int position) {
        // bindCommonView must run first because it sets the contact field that bindViews needs for
        // chat_type 2.
        bindCommonView(messageList, position);
        bindViews(messageList.get(position));
        setListener(messageList, position);
    }

    @Override
    public void setListener(List<Message> messageList, int position) {
        // Rebuilt on every bind so the long-press and retry actions refer to the message now
        // shown, not to one from an earlier bind.
        super.setListener(messageList, position);
        final Message message = messageList.get(position);
        onLongClickListener = new TextItemOnLongClickListener(message);
        tv_content.setOnLongClickListener(onLongClickListener);
        // Only send_recv 0 rows have the retry button.
        if (message.getSend_recv() == 0) {
            btn_error.setOnClickListener(new TextItemOnClickListener(message));
        }
    }

    /**
     * 绑定通用视图
     *
     * @param messageList
     */
    private void bindCommonView(List<Message> messageList, int position) {
        Message message = messageList.get(position);
        // The sender name label is shown only for chat_type 1 rows with send_recv other than 0,
        // and the later name updates check this visibility.
        if (message.getSend_recv() == 0) {
            pb_loading.setVisibility(View.GONE);
            btn_error.setVisibility(View.GONE);
        } else {
            if (chat_type == 1) {
                tv_tip_name.setVisibility(View.VISIBLE);
            } else {
                tv_tip_name.setVisibility(View.GONE);
            }
        }
        tv_content.setText(EmojiManager.addSmileySpans(message.getContent()));
        // An address with an underscore is looked up by the part before the first one, so "abc_12"
        // resolves uid "abc". An address without one is treated as a number.
        if (message.getAddress().contains("_")) {
            contact = ContactDaoHelper.getInstance().getContactByUid(message.getAddress().split("_")[0]);
        } else {
            contact = ContactDaoHelper.getInstance().getContactByNum(message.getAddress());
        }
        // A resolved contact gets its own avatar and a click that opens its details. Otherwise a
        // placeholder avatar is drawn and the portrait click is cleared, so a listener left from
        // an earlier bind does not open a stale contact.
        if (contact != null) {
            HeadImgCreate.getAvatarBitmap(riv_portrait,contact.getUid()
                    ,contact.getAvatarTime(),contact.getName());

            riv_portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactDetailActivity.showDetailActivity(context,contact);
                }
            });
            if (message.getSend_recv() == 1) {
                if (tv_tip_name.getVisibility() == View.VISIBLE) {
                    tv_tip_name.setText(contact.getName());
                }
            }
        } else {
            if (message.getSend_recv() == 1) {
                if (tv_tip_name.getVisibility() == View.VISIBLE) {
                    tv_tip_name.setText("未知成员");
                }
            }
            HeadImgCreate.getAvatarBitmap(riv_portrait,""
                    ,0l,"未知");

            riv_portrait.setOnClickListener(null);
        }

        MsgUtils.setDateElement(context,position,messageList, tv_date);
        // Lets link spans in the content react to taps.
        tv_content.setMovementMethod(LinkMovementClickMethod.getInstance());


        // A null task and a task of 0 are treated alike as untagged.
        if (message.getTask() != null && message.getTask() != 0) {

            iv_task_tag.setVisibility(View.VISIBLE);
            if (message.getSend_recv() == 0) {
                // The extra 15dp goes on the left for send_recv 0 and on the right otherwise,
                // leaving room for the task tag beside the text.
                tv_content.setPadding(ThemeUtil.dpToPx(context, 15), tv_content.getPaddingTop(), tv_content.getPaddingRight(), tv_content.getPaddingBottom());
            } else {
                tv_content.setPadding(tv_content.getPaddingLeft(), tv_content.getPaddingTop(), ThemeUtil.dpToPx(context, 15), tv_content.getPaddingBottom());
            }
        } else {
            iv_task_tag.setVisibility(View.GONE);
            // Restores the padding captured in the constructor, undoing a 15dp change from an
            // earlier bind of a task message.
            tv_content.setPadding(default_padding_left, tv_content.getPaddingTop(), default_padding_right, tv_content.getPaddingBottom());
        }
    }


    private void bindViews(final Message message) {
        // Statuses used here: 0 is waiting to be sent, 1 is sending, 2 is set on send success, 3
        // is set on send failure.
        switch (message.getStatus()) {
            case 0:
                pb_loading.setVisibility(View.VISIBLE);
                // The status is saved as 1 before the send call, so a later bind sees 1 and only
                // shows progress instead of sending the same message again.
                message.setStatus(1);
                //更新状态为发送中
                MessageDaoHelper.getInstance().updateData(message);
                // A chat_type 2 message whose contact could not be resolved is marked failed (3)
                // and saved without any send attempt, because the group call needs the contact's
                // uid and phone.
                if (chat_type == 2 && contact == null) {
                    message.setStatus(3);
                    MessageDaoHelper.getInstance().updateData(message);
                    showSendFailed();
                } else if (chat_type == 2) {
                    MessageSender.getInstance().sendGroupTeamMessage(0, message.getContent(), contact.getUid(), contact.getPhone(), new CMChatListener.CMCallBack() {
                        @Override
                        public void onProgress(CMMessage cmMsg, int progress) {
                            //Nothing to do
                        }

                        @Override
                        public void onSuccess(CMMessage cmMsg) {
                            // The packet id from the SDK message is stored together with the new
                            // status in one update.
                            message.setPacket_id(cmMsg.getPacketId());
                            message.setStatus(2);
                            MessageDaoHelper.getInstance().updateData(message);
                        }

                        @Override
                        public void onError(CMMessage cmMsg, String errMsg) {
                            // The packet id is kept on failure too, and the row is switched to the
                            // failed view.
                            message.setPacket_id(cmMsg.getPacketId());
                            message.setStatus(3);
                            MessageDaoHelper.getInstance().updateData(message);
                            showSendFailed();
                        }
                    });
                }else {
                    MessageSender.getInstance().sendTextMessage(chat_type, mCurrentRecipient, message.getContent(), false, message.getAtContacts(), new CMChatListener.CMCallBack() {
                        @Override
                        public void onProgress(CMMessage cmMsg, int i) {

                        }

                        @Override
                        public void onSuccess(CMMessage cmMessage) {
                            message.setPacket_id(cmMessage.getPacketId());
                            message.setStatus(2);
                            MessageDaoHelper.getInstance().updateData(message);
                        }

                        @Override
                        public void onError(CMMessage cmMessage, String s) {
                            // Only this path logs the SDK's error text before marking the message
                            // failed.
                            MyLogger.getLogger(getClass().getName()).e(s);
                            message.setPacket_id(cmMessage.getPacketId());
                            message.setStatus(3);
                            MessageDaoHelper.getInstance().updateData(message);
                            showSendFailed();
                        }
                    });
                }

                break;
            case 1:
                pb_loading.setVisibility(View.VISIBLE);
                break;
            case 2:
                pb_loading.setVisibility(View.GONE);
                break;
            // A stored failure shows the failed state on every bind without retrying. Only the
            // retry button's confirm step resets the status.
            case 3:
                showSendFailed();
                break;
            default:
                break;
        }

    }

    private class TextItemOnLongClickListener implements View.OnLongClickListener {

        private Message message;

        public TextItemOnLongClickListener(Message message) {
            super();
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            // Casts context to Activity, so the holder must be built with an Activity context for
            // the dialog to open.
            DialogFactory.getListDialog((Activity) context, TEXT_LONG_LIST_DATA, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pisition,
                                        long id) {
                    switch (pisition) {
                        case 0:
                            // Forwards by passing the message id as a string, for example id 42
                            // becomes "42", with the message-reply request type.
                            SelectContactActivity.startSelectContactActivityByType(context,
                                    SelectContactActivity.REQ_FROM_MESSAGE_REPLY, null, message.getId() + "");
                            break;
                        case 1:
                            MsgUtils.copyMessage(context, message);
                            Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            // Deletes the database record only. This holder does not change the
                            // shown list.
                            MessageDaoHelper.getInstance().deleteData(message.getId() + "");
                            break;
                        default:
                            break;
                    }

                }
            }).show();

            // Returning true consumes the long press so no other long-click handling runs on the
            // content view.
            return true;
        }

    }

    private class TextItemOnClickListener implements View.OnClickListener {

        private Message message;

        public TextItemOnClickListener(Message message) {
            super();
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            // Asks for confirmation before resending. "取消" only closes the dialog because its
            // handler is null.
            Dialog dialog = DialogFactory.getConfirmDialog((Activity) context, "重发该消息?", "取消", "确认", null, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Resets the status to 0 and saves it. A later bind then takes the status 0
                    // branch of bindViews and sends the message again.
                    message.setStatus(0);
                    MessageDaoHelper.getInstance().updateData(message);
                }
            });
            dialog.show();
        }
    }


}
