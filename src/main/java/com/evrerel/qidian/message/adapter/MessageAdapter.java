/*
 * A chat ListView adapter that picks a row layout and holder class for each Message from its
 * content type and its send_recv direction. getView inflates a row through newView only when no
 * recycled view is given, builds the matching holder with getViewHolderByType and stores it in the
 * row's tag. bindViewByType then casts the holder back and hands the list and position to the
 * holder's bindViewByMessage. getItemViewType, newView, getViewHolderByType and bindViewByType all
 * switch on the same content type values and must stay in step. Content types 4 and 8 use one
 * layout for both directions.
 */
package com.evrerel.qidian.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.message.holder.AudioItemHolder;
import com.evrerel.qidian.message.holder.FileItemHolder;
import com.evrerel.qidian.message.holder.ImageTextItemHolder;
import com.evrerel.qidian.message.holder.JiMaoItemHolder;
import com.evrerel.qidian.message.holder.MailItemHolder;
import com.evrerel.qidian.message.holder.NotifyItemHolder;
import com.evrerel.qidian.message.holder.PicItemHolder;
import com.evrerel.qidian.message.holder.TextItemHolder;
import com.evrerel.qidian.message.holder.VideoItemHolder;
import com.evrerel.qidian.message.holder.ViewHolder;
import com.evrerel.qidian.message.holder.VoiceItemHolder;

import java.util.List;

/**
 * Description: 聊天消息列表的多类型item适配器，按消息内容类型和收发方向生成对应的布局和holder。
 */
public class MessageAdapter extends BaseMessageAdapter {

    /**
     * Passed to every holder and used for the blank row returned for unknown content types.
     */
    private Context context;
    /**
     * Kept as a reference, not a copy, so a caller that changes the list in place only needs
     * refreshAdapter.
     */
    private List<Message> msgList;
    private String mCurrentRecipient;
    private int chat_type;


    // =============================外部方法更新数据===============

    public MessageAdapter(Context context, List<Message> msgList, int chat_type, String mCurrentRecipient) {
        this.msgList = msgList;
        this.context = context;
        this.chat_type = chat_type;
        this.mCurrentRecipient = mCurrentRecipient;
        // Fills the inherited mInflater that newView uses to inflate every row layout.
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference; rows are rebound from the new list on the next layout pass.
     */
    public void refreshAdapterWithNewDatas(List<Message> msgList) {
        this.msgList = msgList;
        notifyDataSetChanged();
    }

    /**
     * For callers that changed the same list in place, such as appending a message.
     */
    public void refreshAdapter() {
        notifyDataSetChanged();
    }
    // ========================ListView绑定必须重载的方法===============================


    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids shift when messages are inserted before a
        // row.
        return position;
    }

    // ============================必须重载的方法===================================

    @Override
    public int getItemViewType(int position) {
        // 每种消息内容类型和收发方向（0为发送）对应一个view类型，未知类型返回-1
        int type_send_recv = msgList.get(position).getSend_recv();
        // Any send_recv other than 0 counts as received. Example: content type 1 with send_recv 1
        // gives 3, and content type 4 gives 14 in either direction; unlisted content types keep
        // -1.
        int type = -1;
        switch (msgList.get(position).getContent_type()) {
            case -2:   // 集猫
                type = type_send_recv == 0 ? 16 : 17;
                break;
            case 0:
                type = type_send_recv == 0 ? 0 : 1;
                break;
            case 1:
                type = type_send_recv == 0 ? 2 : 3;
                break;
            case 2:
                type = type_send_recv == 0 ? 4 : 5;
                break;
            case 3:
                type = type_send_recv == 0 ? 8 : 9;
                break;
            case 8:
                type = 15;
                break;
            case 7:
                type = type_send_recv == 0 ? 12 : 13;
                break;
            case 4:
                type = 14;
                break;
            case 5:
                type = type_send_recv == 0 ? 6 : 7;
                break;
            case 6:
                type = type_send_recv == 0 ? 10 : 11;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * 18 equals the distinct values 0 to 17 that getItemViewType returns, so a new message kind
     * needs its own numbers and a larger count here.
     */
    @Override
    public int getViewTypeCount() {
        // ViewTypeCount跟item类型总数一致
        return 18;
    }

    /**
     * 获取和结构相匹配的view实例
     *
     * @param position
     * @param convertView
     * @param viewGroup
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // 获取数据
        Message message = msgList.get(position);
        // ListView only passes back a convertView of the same view type, so a recycled row's tag
        // holds a holder of the class that bindViewByType will cast to.
        ViewHolder holder = null;
        if (convertView == null) {
            // 根据数据content_type和send_recv生成item结构
            convertView = newView(message, convertView, viewGroup);
            // newView returns null for content types it has no case for, so a plain untagged View
            // is returned and nothing is bound.
            if (convertView == null) {
                // 未知内容类型没有对应布局，返回空行
                return new View(context);
            }
            // 根据数据生成相匹配的holder
            holder = getViewHolderByType(message, convertView);
            // 将holder绑定item结构
            convertView.setTag(holder);
        } else {
            // The holder is reused as is; the bind step below loads the message at the current
            // position into it.
            holder = (ViewHolder) convertView.getTag();
        }
        // 将数据绑定含有view实例的holder对象实际绑定数据
        bindViewByType(holder, msgList, position);
        // Returns the row that was inflated or recycled above, now showing the message at this
        // position.
        return convertView;
    }

    // =============以下由getView内部调用===============

    /**
     * 根据消息类型生成structure UI
     *
     * @param message
     * @param view
     * @param viewGroup
     * @return
     */
    @Override
    public View newView(Message message, View view, ViewGroup viewGroup) {
        // 0 selects the "to" layout and any other value the "from" layout, matching the type
        // numbers in getItemViewType.
        int send_recv = message.getSend_recv();
        View returnView = null;
        switch (message.getContent_type()) {
            case -2:// 集猫
                // Inflating with a null parent means any layout parameters on the layout's root
                // are not applied to the row.
                returnView = send_recv == 0 ? mInflater.inflate(R.layout.msg_list_item_to_jimao, null) : mInflater.inflate(R.layout.msg_list_item_from_jimao, null);
                break;
            case 0:// 文本
                returnView = send_recv == 0 ? mInflater.inflate(R.layout.msg_list_item_to_text, null) : mInflater.inflate(R.layout.msg_list_item_from_text, null);
                break;
            case 1:// 图片
                returnView = send_recv == 0 ? mInflater.inflate(R.layout.msg_list_item_to_pic, null) : mInflater.inflate(R.layout.msg_list_item_from_pic, null);
                break;
            case 2:// 语音
                returnView = send_recv == 0 ? mInflater.inflate(R.layout.msg_list_item_to_voice, null) : mInflater.inflate(R.layout.msg_list_item_from_voice, null);
                break;
            case 3:// 视频
                returnView = send_recv == 0 ? mInflater.inflate(R.layout.msg_list_item_to_video, null) : mInflater.inflate(R.layout.msg_list_item_from_video, null);
                break;
            case 8:// 图文详情
                // One layout for both directions, matching the single view type 15.
                returnView = mInflater.inflate(R.layout.msg_list_item_detail, null);
                break;
            case 7:// 邮件
                returnView = send_recv == 0 ? mInflater.inflate(R.layout.msg_list_item_to_mail, null) : mInflater.inflate(R.layout.msg_list_item_from_mail, null);
                break;
            case 4:// 通知
                // One layout for both directions, matching the single view type 14.
                returnView = mInflater.inflate(R.layout.msg_list_item_notify, null);
                break;
            case 5:// 文件
                returnView = send_recv == 0 ? mInflater.inflate(R.layout.msg_list_item_to_file, null) : mInflater.inflate(R.layout.msg_list_item_from_file, null);
                break;
            case 6:// 音频
                returnView = send_recv == 0 ? mInflater.inflate(R.layout.msg_list_item_to_audio, null) : mInflater.inflate(R.layout.msg_list_item_from_audio, null);
                break;
        }
        return returnView;
    }

    /**
     * 根据message的类型，获取和view实例相匹配的view持有者
     *
     * @param message
     * @param view
     * @return
     */
    @Override
    public ViewHolder getViewHolderByType(Message message, View view) {
        // The message given here is the one that first created the row; the displayed data comes
        // from bindViewByMessage with the current position, so a recycled holder shows the right
        // message.
        ViewHolder returnHolder = null;
        switch (message.getContent_type()) {
            case -2:// 集猫
                returnHolder = new JiMaoItemHolder(context, view, message, chat_type, mCurrentRecipient);
                break;
            case 0:// 文本
                returnHolder = new TextItemHolder(context, view, message, chat_type, mCurrentRecipient);
                break;
            case 1:// 图片
                returnHolder = new PicItemHolder(context, view, message, chat_type, mCurrentRecipient);
                break;
            case 2:// 语音
                returnHolder = new VoiceItemHolder(context, view, message, chat_type, mCurrentRecipient);
                break;
            case 3:// 视频
                returnHolder = new VideoItemHolder(context, view, message, chat_type, mCurrentRecipient);
                break;
            case 8:// 图文
                returnHolder = new ImageTextItemHolder(context, view, message, chat_type, mCurrentRecipient);
                break;
            case 7:// 邮件
                returnHolder = new MailItemHolder(context, view, message, chat_type, mCurrentRecipient);
                break;
            case 4:// 通知
                returnHolder = new NotifyItemHolder(context, view, message, chat_type, mCurrentRecipient);
                break;
            case 5:// 文件
                returnHolder = new FileItemHolder(context, view, message, chat_type, mCurrentRecipient);
                break;
            case 6:// 音频
                returnHolder = new AudioItemHolder(context, view, message, chat_type, mCurrentRecipient);
                break;
        }
        // Stays null for unlisted content types, but getView never reaches this call for them
        // because newView returned null first.
        return returnHolder;
    }

    /**
     * 根据message类型，真正在listView的一行绑定数据
     *
     * @param holder
     * @param messageList
     * @param position    ListView的行索引
     */
    @Override
    public void bindViewByType(ViewHolder holder, List<Message> messageList, int position) {
        // Each cast assumes the holder was created for the same content type, which holds only
        // while newView, getViewHolderByType and getItemViewType agree; a mismatch throws
        // ClassCastException.
        switch (messageList.get(position).getContent_type()) {
            case -2:// 集猫
                // Unlisted content types match no case and nothing is bound.
                bindJiMaoView((JiMaoItemHolder) holder, messageList, position);
                break;
            case 0:// 文本类
                bindTextView((TextItemHolder) holder, messageList, position);
                break;
            case 1:// 图片类
                bindPicView((PicItemHolder) holder, messageList, position);
                break;
            case 2:// 语音
                bindVoiceView((VoiceItemHolder) holder, messageList, position);
                break;
            case 3:// 视频
                bindVideoView((VideoItemHolder) holder, messageList, position);
                break;
            case 8:// 图文
                bindTextAndPicView((ImageTextItemHolder) holder, messageList, position);
                break;
            case 7:// 邮件
                bindMailView((MailItemHolder) holder, messageList, position);
                break;
            case 4:// 通知
                bindNotifyView((NotifyItemHolder) holder, messageList, position);
                break;
            case 5:// 文件
                bindFileView((FileItemHolder) holder, messageList, position);
                break;
            case 6:// 音频
                bindAudioiew((AudioItemHolder) holder, messageList, position);
                break;
        }
    }


    // =========以下是根据消息类型来绑定相对应的view=============
    @Override
    public void bindJiMaoView(JiMaoItemHolder jiMaoItemHolder, List<Message> messageList, int posttion) {
        // Each bind method passes the whole list and the position to its holder rather than a
        // single message.
        jiMaoItemHolder.bindViewByMessage(messageList, posttion);
    }

    /**
     * 绑定文本数据到listView的一行中
     *
     * @param textItemHolder
     * @param messageList
     * @param posttion
     */
    @Override
    public void bindTextView(TextItemHolder textItemHolder, List<Message> messageList, int posttion) {
        // Same list-and-position hand-off as above, for text rows.
        textItemHolder.bindViewByMessage(messageList, posttion);
    }


    /**
     * 绑定图片数据到listView的一行中
     *
     * @param picItemHolder
     * @param messageList
     * @param posttion
     */
    @Override
    public void bindPicView(PicItemHolder picItemHolder, List<Message> messageList, int posttion) {
        // Same hand-off for picture rows.
        picItemHolder.bindViewByMessage(messageList, posttion);
    }

    @Override
    public void bindVoiceView(VoiceItemHolder voiceItemHolder, List<Message> messageList, int posttion) {
        // Same hand-off for voice rows.
        voiceItemHolder.bindViewByMessage(messageList, posttion);
    }

    @Override
    public void bindFileView(FileItemHolder baseMessageItemHolder, List<Message> messageList, int posttion) {
        // Same hand-off for file rows (content type 5).
        baseMessageItemHolder.bindViewByMessage(messageList, posttion);
    }

    @Override
    public void bindVideoView(VideoItemHolder baseMessageItemHolder, List<Message> messageList, int posttion) {
        // Same hand-off for video rows (content type 3).
        baseMessageItemHolder.bindViewByMessage(messageList, posttion);
    }

    @Override
    public void bindAudioiew(AudioItemHolder baseMessageItemHolder, List<Message> messageList, int posttion) {
        // Same hand-off for audio rows (content type 6).
        baseMessageItemHolder.bindViewByMessage(messageList, posttion);
    }

    @Override
    public void bindMailView(MailItemHolder baseMessageItemHolder, List<Message> messageList, int posttion) {
        // Same hand-off for mail rows (content type 7).
        baseMessageItemHolder.bindViewByMessage(messageList, posttion);
    }

    @Override
    public void bindNotifyView(NotifyItemHolder baseMessageItemHolder, List<Message> messageList, int posttion) {
        // Same hand-off for notify rows, which use one layout for both directions.
        baseMessageItemHolder.bindViewByMessage(messageList, posttion);
    }

    @Override
    public void bindTextAndPicView(ImageTextItemHolder imageTextItemHolder, List<Message> messageList, int posttion) {
        // Same hand-off for content type 8 rows, which use one layout for both directions.
        imageTextItemHolder.bindViewByMessage(messageList, posttion);
    }
}
