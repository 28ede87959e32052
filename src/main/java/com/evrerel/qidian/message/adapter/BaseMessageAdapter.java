/*
 * Declares the view-type ids for chat message rows and the abstract binding contract that concrete
 * message adapters must implement. newView builds a row for a message and getViewHolderByType
 * supplies the matching holder. bindViewByType and the per-kind bind methods fill that holder.
 * Each bind method pairs with one holder class and receives the whole message list plus a
 * position, not a single message.
 */
package com.evrerel.qidian.message.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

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

public abstract class BaseMessageAdapter extends BaseAdapter {

    /**
     * For ids 0 to 13 and 16 to 17, the types come in pairs where the sent variant is even and the
     * received variant is the next odd number.
     */
    public static final int MESSAGE_TYPE_SENT_TXT = 0;
    public static final int MESSAGE_TYPE_RECV_TXT = 1;

    public static final int MESSAGE_TYPE_SENT_PIC = 2;
    public static final int MESSAGE_TYPE_RECV_PIC = 3;

    public static final int MESSAGE_TYPE_SENT_VOICE = 4;
    public static final int MESSAGE_TYPE_RECV_VOICE = 5;

    public static final int MESSAGE_TYPE_SENT_FILE = 6;
    public static final int MESSAGE_TYPE_RECV_FILE = 7;

    public static final int MESSAGE_TYPE_SENT_VIDEO = 8;
    public static final int MESSAGE_TYPE_RECV_VIDEO = 9;

    public static final int MESSAGE_TYPE_SENT_AUDIO = 10;
    public static final int MESSAGE_TYPE_RECV_AUDIO = 11;


    public static final int MESSAGE_TYPE_SENT_MAIL = 12;
    public static final int MESSAGE_TYPE_RECV_MAIL = 13;

    /**
     * Notify and text-and-pic are single types with no sent/received split, which is why the jimao
     * pair starts at 16.
     */
    public static final int MESSAGE_TYPE_NOTIFY = 14;


    public static final int MESSAGE_TYPE_TEXT_AND_PIC = 15;
    public static final int MESSAGE_TYPE_SENT_JIMAO = 16;
    public static final int MESSAGE_TYPE_RECV_JIMAO = 17;

    /**
     * One more than the highest id, 17, so all eighteen ids fall within 0 to count-1, the range
     * ListView requires of getItemViewType when this serves as the view type count. Adding a type
     * means raising this value.
     */
    public static final int MAX_TYPE_COUNT = 18;

    /**
     * Public and never assigned in this class, so whoever creates the adapter is responsible for
     * setting it before rows are inflated.
     */
    public LayoutInflater mInflater;

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    /**
     * Takes the message as well as convertView, so the layout chosen can depend on the message
     * kind while an existing view can still be reused.
     */
    public abstract View newView(Message m, View convertView, ViewGroup parent);

    /**
     * Receives the holder from getViewHolderByType along with the list and position, so an
     * implementation can cast the holder to the class that the bind method for that kind expects.
     */
    public abstract void bindViewByType(ViewHolder holder, List<Message> messageList, final int position);

    public abstract ViewHolder getViewHolderByType(Message m, View convertView);

    public abstract void bindTextView(TextItemHolder holderText, List<Message> messageList, final int position);

    public abstract void bindPicView(PicItemHolder holderImg, List<Message> messageList, final int position);

    public abstract void bindFileView(FileItemHolder holderBinFile, List<Message> messageList, final int position);

    public abstract void bindVoiceView(VoiceItemHolder holderVoice, List<Message> messageList, final int position);

    public abstract void bindVideoView(VideoItemHolder holderVideo, List<Message> messageList, final int position);

    /**
     * Pairs with AudioItemHolder, while bindVoiceView pairs with VoiceItemHolder, so audio and
     * voice messages bind through separate holders and types.
     */
    public abstract void bindAudioiew(AudioItemHolder holderAudio, List<Message> messageList, final int position);

    public abstract void bindMailView(MailItemHolder mailItemViewHolder, List<Message> messageList, final int position);

    public abstract void bindNotifyView(NotifyItemHolder notifyItemViewHolder, List<Message> messageList, final int position);

    public abstract void bindTextAndPicView(ImageTextItemHolder holder, List<Message> messageList, final int position);

    public abstract void bindJiMaoView(JiMaoItemHolder holder, List<Message> messageList, final int position);
}
