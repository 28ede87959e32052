/*
 * Binds one voice message row of a chat list and drives its playback and sending. The constructor
 * looks up either the received-side or the sent-side views once, chosen by the message's send_recv
 * value. Each bindViewByMessage call then runs four steps in order: reset common widgets and show
 * avatar, name, date and task tag; size the bubble from the duration; act on the send status;
 * attach listeners. A message whose status is 0 is sent from inside binding, and the status moves
 * 0 → 1 → 2 on success or 3 on failure, each change saved through MessageDaoHelper. Tapping plays
 * the audio with a frame animation, and long-pressing offers forward or delete.
 */
package com.evrerel.qidian.message.holder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.ScreenUtil;
import com.evrerel.qidian.common.utils.ThemeUtil;
import com.evrerel.qidian.common.utils.VoicePlayer;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.contact.activity.SelectContactActivity;
import com.evrerel.qidian.message.service.MessageSender;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.littlec.sdk.entity.CMMessage;
import com.littlec.sdk.utils.CMChatListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 语音消息条目Holder
 */
public class VoiceItemHolder extends ViewHolder {
    private RoundImageView riv_portrait;
    private TextView tv_date;
    private TextView tv_duration;
    private View view;
    private Contact contact;
    private VoiceItemOnClickListener voiceHolderOnclickListner;
    private ImageView iv_playing;
    private ImageView iv_playing_tip;
    private ImageView iv_task_tag;
    private Context context;
    private String mCurrentRecipient;
    private int chat_type;
    private TextView tv_tip_name;

    /**
     * Frame-animation drawables for the received and sent sides, shown while audio plays; onStart
     * casts the background to AnimationDrawable, so these must be animation resources.
     */
    private int fromAnim = R.drawable.msg_from_playing_voice;
    private int toAnim = R.drawable.msg_to_playing_voice;

    public VoiceItemHolder(Context context, View view, Message message, int chat_type, String mCurrentRecipient) {
        super(context, view, message, chat_type, mCurrentRecipient);
        this.view = view;
        this.context = context;
        this.chat_type = chat_type;
        this.mCurrentRecipient = mCurrentRecipient;
        // Views are resolved once here, so one holder serves only rows with the same send_recv
        // side.
        findViews(message.getSend_recv());
    }

    @Override
    public void findViews(int send_recv) {
        // Any nonzero send_recv takes the received layout; only the received side has the unplayed
        // tip and sender name, and only the sent side has the progress bar and retry button.
        if (send_recv != 0) {
            riv_portrait = (RoundImageView) view.findViewById(R.id.riv_msg_list_item_voice_from_portrait);
            tv_content = (TextView) view.findViewById(R.id.tv_msg_list_item_voice_from_content);

            tv_date = (TextView) view.findViewById(R.id.tv_msg_list_item_voice_from_date);
            tv_duration = (TextView) view.findViewById(R.id.tv_msg_list_item_voice_from_durations);

            iv_playing = (ImageView) view.findViewById(R.id.iv_msg_list_item_voice_from_playing);
            iv_playing_tip = (ImageView) view.findViewById(R.id.iv_msg_list_item_voice_from_playing_tip);
            iv_task_tag = (ImageView) view.findViewById(R.id.iv_msg_list_item_voice_from_tag_task);
            tv_tip_name = (TextView) view.findViewById(R.id.tv_msg_list_item_voice_from_tip_name);
        } else {
            riv_portrait = (RoundImageView) view.findViewById(R.id.riv_msg_list_item_voice_to_portrait);
            tv_content = (TextView) view.findViewById(R.id.tv_msg_list_item_voice_to_content);
            tv_date = (TextView) view.findViewById(R.id.tv_msg_list_item_voice_to_date);
            pb_loading = (ProgressBar) view.findViewById(R.id.pb_msg_list_item_voice_to);
            btn_error = (ImageView) view.findViewById(R.id.btn_msg_list_item_voice_to_retry);

            tv_duration = (TextView) view.findViewById(R.id.tv_msg_list_item_voice_to_durations);

            iv_playing = (ImageView) view.findViewById(R.id.iv_msg_list_item_voice_to_playing);
            iv_task_tag = (ImageView) view.findViewById(R.id.iv_msg_list_item_voice_to_tag_task);
        }
    }

    @Override
    public void bindViewByMessage(List<Message> messageList, int position) {
        // bindCommonView hides the progress and retry views first, and bindViews then shows them
        // by status, so this order must stay.
        bindCommonView(messageList, position);
        initVoiceItem(messageList.get(position));
        bindViews(messageList.get(position));
        setListener(messageList, position);
    }

    @Override
    public void setListener(List<Message> messageList, int position) {
        super.setListener(messageList, position);
        Message message = messageList.get(position);
        voiceHolderOnclickListner = new VoiceItemOnClickListener(message);
        tv_content.setOnClickListener(voiceHolderOnclickListner);
        // Only sent messages have a retry button; on received rows btn_error is never looked up.
        if (message.getSend_recv() == 0) {
            btn_error.setOnClickListener(voiceHolderOnclickListner);
        }
        tv_content.setOnLongClickListener(new VoiceItemOnLongClickListener(message));
    }

    private void bindCommonView(List<Message> messageList, int position) {
        Message message = messageList.get(position);

        // Progress and retry start hidden on sent rows; bindViews shows them again when the status
        // calls for it.
        if (message.getSend_recv() == 0) {
            pb_loading.setVisibility(View.GONE);
            btn_error.setVisibility(View.GONE);
        } else {
            // A play value of 1 marks a received voice not yet heard, and the tip shows it.
            if (message.getPlay() == 1) {
                iv_playing_tip.setVisibility(View.VISIBLE);
            } else {
                iv_playing_tip.setVisibility(View.GONE);
            }
            // 群聊时显示发送者名字
            if (chat_type == 1) {
                tv_tip_name.setVisibility(View.VISIBLE);
            } else {
                tv_tip_name.setVisibility(View.GONE);
            }
        }
        // The uid is the address text before the first underscore, so "abc_12" looks up "abc"; an
        // address with no underscore is used whole.
        contact = ContactDaoHelper.getInstance().getContactByUid(message.getAddress().split("_")[0]);
        if (contact != null) {
            HeadImgCreate.getAvatarBitmap(riv_portrait, contact.getUid(), contact.getAvatarTime(), contact.getName());
            // The click reads the contact field when tapped, which holds the contact from the most
            // recent bind.
            riv_portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactDetailActivity.showDetailActivity(context, contact);
                }
            });
            // The sender name is written only on received rows in group chat, where the tip view
            // was just made visible.
            if (message.getSend_recv() == 1 && tv_tip_name.getVisibility() == View.VISIBLE) {
                tv_tip_name.setText(contact.getName());
            }
        } else {
            if (message.getSend_recv() == 1 && tv_tip_name.getVisibility() == View.VISIBLE) {
                tv_tip_name.setText("未知成员");
            }
            // With no matching contact the avatar falls back to a placeholder and the portrait
            // click is cleared, so an earlier contact's listener does not linger.
            HeadImgCreate.getAvatarBitmap(riv_portrait, "", 0L, "未知");
            riv_portrait.setOnClickListener(null);
        }
        MsgUtils.setDateElement(context, position, messageList, tv_date);
        // A null or 0 task means no tag; both side paddings return to 0 so padding from an earlier
        // bind of this holder does not remain.
        if (message.getTask() == null || message.getTask() == 0) {
            iv_task_tag.setVisibility(View.GONE);
            tv_duration.setPadding(0, tv_duration.getPaddingTop(), 0, tv_duration.getPaddingBottom());
        } else {
            iv_task_tag.setVisibility(View.VISIBLE);
            // The 5dp gap goes on the side next to the tag: left padding for sent rows, right
            // padding for received ones.
            if (message.getSend_recv() == 0) {
                tv_duration.setPadding(ThemeUtil.dpToPx(context, 5), tv_duration.getPaddingTop(), tv_duration.getPaddingRight(), tv_duration.getPaddingBottom());
            } else {
                tv_duration.setPadding(tv_duration.getPaddingLeft(), tv_duration.getPaddingTop(), ThemeUtil.dpToPx(context, 5), tv_duration.getPaddingBottom());
            }
        }
    }

    /**
     * 消息列表中的语音条目，按语音时长设置宽度
     *
     * @param message
     */
    private void initVoiceItem(Message message) {
        ViewGroup.LayoutParams layoutParams = tv_content.getLayoutParams();
        int screen_width = ScreenUtil.getScreenWidth(context);
        // Integer division runs first: for a 1080px screen, 1080 / 10 = 108, times 6 gives a 648px
        // cap.
        int max_width = screen_width / 10 * 6;
        // The duration string must be a plain decimal integer, or parseInt throws
        // NumberFormatException.
        int voice_time = Integer.parseInt(message.getDuration());
        // Width grows 10px per second above a quarter-screen base: on a 1080px screen a 5s clip
        // gives 50 + 270 = 320px, while 60s gives 870px and is capped at 648.
        int rl_width = voice_time * 10 + screen_width / 4;

        if (rl_width < max_width) {
            layoutParams.width = rl_width;
        } else {
            layoutParams.width = max_width;
        }
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The duration text is shown with two single quotes after the number, e.g. 5''.
        tv_duration.setText(message.getDuration() + "''");

    }

    /**
     * Long-press menu items; their positions 0 and 1 are the cases handled in
     * VoiceItemOnLongClickListener.
     */
    private static final String[] VOICE_LONG_LIST_DATA = {"转发", "删除"};

    private void bindViews(final Message message) {
        // Status 0 means waiting to send, 1 sending, 2 sent and 3 failed; other values leave the
        // progress and retry views as bindCommonView left them.
        switch (message.getStatus()) {
            case 0:
                pb_loading.setVisibility(View.VISIBLE);
                // Sending starts from the bind itself, using the content as the audio source and
                // the parsed duration in whole units.
                MessageSender.getInstance().sendAudioMessage(chat_type, mCurrentRecipient, message.getContent(), Integer.parseInt(message.getDuration()), new CMChatListener.CMCallBack() {
                    @Override
                    public void onProgress(CMMessage cmMessage, int i) {

                    }

                    @Override
                    public void onSuccess(CMMessage cmMessage) {
                        MyLogger.getLogger().d( "MessageSender:send voice message success");
                        // The packet id from the result is saved together with status 2 so the
                        // stored message points to the delivered packet.
                        message.setPacket_id(cmMessage.getPacketId());
                        message.setStatus(2);
                        MessageDaoHelper.getInstance().updateData(message);

                    }

                    @Override
                    public void onError(CMMessage cmMessage, String s) {
                        MyLogger.getLogger().d( "MessageSender:send voice message fail:" + s);
                        // Failure still records the packet id, saves status 3 and calls
                        // showSendFailed.
                        message.setPacket_id(cmMessage.getPacketId());
                        message.setStatus(3);
                        MessageDaoHelper.getInstance().updateData(message);

                        showSendFailed();
                    }

                });

                // Status 1 is saved right after the send call, so a later bind of the same message
                // shows the spinner rather than starting a second send.
                message.setStatus(1);
                MessageDaoHelper.getInstance().updateData(message);
                break;
            case 1:
                // A send is in progress, so only the spinner shows.
                pb_loading.setVisibility(View.VISIBLE);
                break;
            case 2:
                pb_loading.setVisibility(View.GONE);
                break;
            case 3:
                pb_loading.setVisibility(View.GONE);
                // Failed sends show the retry button, whose click asks for confirmation before
                // resending.
                btn_error.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Holds the message from the bind that created it; the clicked view's id chooses play, or
     * retry on the sent side.
     */
    private class VoiceItemOnClickListener implements View.OnClickListener {
        private Message message;

        public VoiceItemOnClickListener(Message message) {
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_msg_list_item_voice_from_content:
                    // The first play clears the unheard flag and saves it, so later binds hide the
                    // tip.
                    if (message.getPlay() == 1) {
                        message.setPlay(0);
                        MessageDaoHelper.getInstance().updateData(message);
                    }
                    VoicePlayer.getInstance().playVoice(message.getContent(), false, new VoicePlayer.MediaPlayerCallback() {
                        @Override
                        public void onStart() {
                            // 开始播放语音时，更改状态
                            iv_playing.setBackgroundResource(fromAnim); // 设置语音播放帧动画
                            AnimationDrawable drawable = (AnimationDrawable) iv_playing.getBackground();
                            drawable.start();
                        }

                        @Override
                        public void onStop(boolean isComplete) {
                            // The background may already be reset or not yet animated, so it is
                            // checked before the cast.
                            Drawable d = iv_playing.getBackground();
                            if (d instanceof AnimationDrawable) {
                                ((AnimationDrawable) d).stop();
                            }
                            // Restores the still icon of the received side once playback ends.
                            iv_playing.setBackgroundResource(R.drawable.msg_from_voice_play); // 恢复默认背景
                        }
                    });
                    break;
                case R.id.tv_msg_list_item_voice_to_content:
                    VoicePlayer.getInstance().playVoice(message.getContent(), false, new VoicePlayer.MediaPlayerCallback() {
                        @Override
                        public void onStart() {
                            // 开始播放语音时，更改状态
                            iv_playing.setBackgroundResource(toAnim); // 设置语音播放帧动画
                            AnimationDrawable drawable = (AnimationDrawable) iv_playing.getBackground();
                            drawable.start();
                        }

                        @Override
                        public void onStop(boolean isComplete) {
                            Drawable d = iv_playing.getBackground();
                            if (d instanceof AnimationDrawable) {
                                ((AnimationDrawable) d).stop();
                            }
                            // Restores the still icon of the sent side once playback ends.
                            iv_playing.setBackgroundResource(R.drawable.msg_to_voice_play); // 恢复默认背景
                        }
                    });
                    break;
                case R.id.btn_msg_list_item_voice_to_retry:
                    // The context must be an Activity for the dialog; confirming only resets the
                    // status to 0 and saves it, and the resend starts when bindViews next sees
                    // status 0.
                    Dialog dialog = DialogFactory.getConfirmDialog((Activity) context, "重发该消息?", "取消", "确认",
                            null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    message.setStatus(0);
                                    MessageDaoHelper.getInstance().updateData(message);
                                }
                            });
                    dialog.show();
                    break;
            }
        }
    }

    /**
     * Shows a two-item menu for forwarding or deleting the bound message.
     */
    private class VoiceItemOnLongClickListener implements View.OnLongClickListener {
        private Message message;

        public VoiceItemOnLongClickListener(Message message) {
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            DialogFactory.getListDialog((Activity) context, VOICE_LONG_LIST_DATA, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pisition, long id) {
                    switch (pisition) {
                        case 0: // 转发
                            // Forwarding passes the message id as a string to the contact picker
                            // with the reply-from-message request type.
                            SelectContactActivity.startSelectContactActivityByType(context, SelectContactActivity.REQ_FROM_MESSAGE_REPLY, null, message.getId() + "");
                            break;

                        case 1: // 删除
                            // Deletion goes through MessageDaoHelper using the message id as a
                            // string; this listener does not remove the row from the list.
                            MessageDaoHelper.getInstance().deleteData(message.getId() + "");
                            break;
                    }
                }
            }).show();
            // Returning true consumes the long press so the normal click, which would start
            // playback, does not also fire.
            return true;
        }
    }
}
