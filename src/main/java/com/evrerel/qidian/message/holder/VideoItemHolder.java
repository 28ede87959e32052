/*
 * Holds a video message row but binds nothing: findViews and bindViewByMessage are empty, so the
 * inherited content, progress and retry views stay null.
 */
package com.evrerel.qidian.message.holder;

import android.content.Context;
import android.view.View;

import com.evrerel.qidian.app.db.bean.Message;

import java.util.List;

public class VideoItemHolder extends ViewHolder {
    /**
     * Copies of the constructor arguments, since the base class does not keep them.
     */
    private View view;
    private int chat_type;
    private Context context;
    private String mCurrentRecipient;

    public VideoItemHolder(Context context, View convertView, Message message, int chat_type, String mCurrentRecipient) {
        super(context, convertView, message, chat_type,mCurrentRecipient);
        this.view = convertView;
        this.context = context;
        this.chat_type = chat_type;
        this.mCurrentRecipient = mCurrentRecipient;
        findViews(message.getSend_recv());
    }


    @Override
    public void findViews(int isSend) {

    }

    @Override
    public void bindViewByMessage(List<Message> messageList, int position) {

    }

    @Override
    public void setListener(List<Message> messageList, int posttion) {
        // The base call still runs setSkin, which returns without effect because tv_content is
        // never assigned.
        super.setListener(messageList, posttion);
    }

}
