/*
 * Holds one chat list row for an audio message. The constructor hands all its arguments to the
 * ViewHolder base, keeps its own copies of the row view, context, chat type and recipient, and
 * then runs findViews with the message's send/receive flag.
 */
package com.evrerel.qidian.message.holder;

import android.content.Context;
import android.view.View;

import com.evrerel.qidian.app.db.bean.Message;

import java.util.List;

public class AudioItemHolder extends ViewHolder {

    private View view;

    private Context context;

    private int chat_type;

    private String mCurrentRecipient;


    public AudioItemHolder(Context context, View convertView, Message message, int chat_type, String mCurrentRecipient) {
        super(context, convertView, message, chat_type, mCurrentRecipient);
        this.view = convertView;
        this.context = context;
        this.chat_type = chat_type;
        this.mCurrentRecipient = mCurrentRecipient;
        // findViews runs last in the constructor, after the fields are set, so an override that
        // reads view or context sees them filled.
        findViews(message.getSend_recv());
    }


    @Override
    public void findViews(int send_recv) {

    }

    @Override
    public void bindViewByMessage(List<Message> messageList, int position) {

    }

    @Override
    public void setListener(List<Message> messageList, int position) {
        super.setListener(messageList, position);
    }
}
