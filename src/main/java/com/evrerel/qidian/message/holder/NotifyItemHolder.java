/*
 * Binds a notification row in the message list. The constructor stores the context and row view
 * and looks up the content and date text views right away. Each bind sets the date label through
 * MsgUtils, which uses the message's position in the list, and then shows the message content as
 * plain text.
 */
package com.evrerel.qidian.message.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.message.utils.MsgUtils;

import java.util.List;

/**
 * 通知类型item的ViewHolder
 */
public class NotifyItemHolder extends ViewHolder {

    private TextView tv_content;
    private TextView tv_date;

    private View view;
    private Context context;
    private int chat_type;
    private String mCurrentRecipient;

    public NotifyItemHolder(Context context, View view, Message message, int chat_type, String mCurrentRecipient) {
        super(context, view, message, chat_type, mCurrentRecipient);
        this.view = view;
        this.context = context;
        this.chat_type = chat_type;
        this.mCurrentRecipient = mCurrentRecipient;
        // The view lookup does not depend on direction, so the send_recv value passed here has no
        // effect.
        findViews(message.getSend_recv());
    }

    @Override
    public void findViews(int send_recv) {
        // A notification row has only these two views, and there is no portrait, status or error
        // button to look up.
        tv_content = (TextView) view.findViewById(R.id.tv_msg_list_item_notify_content);
        tv_date = (TextView) view.findViewById(R.id.tv_msg_list_item_notify_date);
    }

    @Override
    public void bindViewByMessage(List<Message> messages, int position) {
        bindCommonView(messages, position);
    }

    @Override
    public void setListener(final List<Message> messages, final int position) {
        // No listeners are added here, so any click handling comes entirely from the superclass.
        super.setListener(messages, position);
    }

    private void bindCommonView(List<Message> messages, int position) {
        Message message = messages.get(position);
        // The whole list and the position are passed rather than just this message, so the date
        // can be worked out relative to the neighbouring rows.
        MsgUtils.setDateElement(context, position, messages,tv_date);
        tv_content.setText(message.getContent());
    }

}
