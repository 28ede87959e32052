/*
 * Renders one chat-list row for a "JiMao" message and handles its taps. The constructor looks up
 * either the outgoing (send_recv 0) or incoming view set. bindViewByMessage then runs three steps
 * in order: bindCommonView fills the avatar, date and either the voice or the text variant;
 * bindViews reflects the send status and starts a send when the status is 0; setListener attaches
 * the click handlers. The send status, the play flag and deletions are written back through
 * MessageDaoHelper, so the next bind shows the new state.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.common.utils.ScreenUtil;
import com.evrerel.qidian.common.utils.ThemeUtil;
import com.evrerel.qidian.common.utils.VoicePlayer;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.utils.xutils.exception.HttpException;
import com.evrerel.qidian.common.utils.xutils.http.ResponseInfo;
import com.evrerel.qidian.common.utils.xutils.http.callback.RequestCallBack;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.message.jimao.activity.JiMaoReadActivity;
import com.evrerel.qidian.message.jimao.deckview.JiMaoInfo;
import com.evrerel.qidian.message.jimao.manager.JiMaoManager;
import com.evrerel.qidian.message.service.MessageSender;
import com.evrerel.qidian.message.utils.LinkMovementClickMethod;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.evrerel.qidian.task.manager.TaskMgr;
import com.littlec.sdk.entity.CMMessage;
import com.littlec.sdk.utils.CMChatListener;
import com.littlec.sdk.utils.MD5;

import java.io.File;
import java.util.List;

public class JiMaoItemHolder extends ViewHolder {

    private View view;

    private Context context;

    private RoundImageView riv_portrait;

    private TextView tv_duration;

    private TextView tv_date;
    private ImageView iv_playing;

    private ImageView iv_task_tag;
    private ImageView text_task_tag;

    private TextView text_content;
    private TextView text_jimao_read_tv;

    private TextView voice_jimao_read_tv;

    private ImageView iv_playing_tip;
    private TextView tv_tip_name;

    private RelativeLayout jimaovoice_layout;
    private RelativeLayout jimaotext_layout;

    private int chat_type;

    private String mCurrentRecipient;


    /**
     * Looks up the views in the constructor, so every later bind reuses the same references for
     * this row view.
     */
    public JiMaoItemHolder(Context context, View convertView, Message message, int chat_type, String mCurrentRecipient) {
        super(context, convertView, message, chat_type, mCurrentRecipient);
        this.view = convertView;
        this.context = context;
        this.chat_type = chat_type;
        this.mCurrentRecipient = mCurrentRecipient;
        findViews(message.getSend_recv());
    }

    private Contact contact;

    @Override
    public void findViews(int send_recv) {
        if (send_recv == 0) {
            riv_portrait = (RoundImageView) view.findViewById(R.id.riv_msg_list_item_text_to_portrait);
            tv_date = (TextView) view.findViewById(R.id.tv_msg_list_item_text_to_date);
            pb_loading = (ProgressBar) view.findViewById(R.id.pb_msg_list_item_text_to);
            btn_error = (ImageView) view.findViewById(R.id.btn_msg_list_item_text_to_retry);
            jimaotext_layout = (RelativeLayout) view.findViewById(R.id.tv_msg_list_item_jimaotext_to_layout);
            text_content = (TextView) view.findViewById(R.id.tv_msg_list_item_text_to_content);
            text_task_tag = (ImageView) view.findViewById(R.id.iv_msg_list_item_text_to_tag_task);
            text_jimao_read_tv = (TextView) view.findViewById(R.id.text_jimao_read_tv);
            jimaovoice_layout = (RelativeLayout) view.findViewById(R.id.tv_msg_list_item_jimaovoice_to_layout);
            tv_content = (TextView) view.findViewById(R.id.tv_msg_list_item_voice_to_content);
            tv_duration = (TextView) view.findViewById(R.id.tv_msg_list_item_voice_to_durations);
            iv_playing = (ImageView) view.findViewById(R.id.iv_msg_list_item_voice_to_playing);
            iv_task_tag = (ImageView) view.findViewById(R.id.iv_msg_list_item_voice_to_tag_task);
            voice_jimao_read_tv = (TextView) view.findViewById(R.id.voice_jimao_read_tv);
        } else {
            jimaotext_layout = (RelativeLayout) view.findViewById(R.id.tv_msg_list_item_jimaotext_from_layout);
            riv_portrait = (RoundImageView) view.findViewById(R.id.riv_msg_list_item_text_from_portrait);
            text_content = (TextView) view.findViewById(R.id.tv_msg_list_item_text_from_content);
            tv_date = (TextView) view.findViewById(R.id.tv_msg_list_item_text_from_date);
            text_task_tag = (ImageView) view.findViewById(R.id.iv_msg_list_item_text_from_tag_task);
            tv_tip_name = (TextView) view.findViewById(R.id.tv_msg_list_item_text_from_tip_name);
            jimaovoice_layout = (RelativeLayout) view.findViewById(R.id.tv_msg_list_item_jimaovoice_from_layout);
            tv_content = (TextView) view.findViewById(R.id.tv_msg_list_item_voice_from_content);
            tv_duration = (TextView) view.findViewById(R.id.tv_msg_list_item_voice_from_durations);
            iv_playing = (ImageView) view.findViewById(R.id.iv_msg_list_item_voice_from_playing);
            iv_playing_tip = (ImageView) view.findViewById(R.id.iv_msg_list_item_voice_from_playing_tip);
            iv_task_tag = (ImageView) view.findViewById(R.id.iv_msg_list_item_voice_from_tag_task);
        }
    }

    @Override
    public void bindViewByMessage(List<Message> messageList, int position) {
        bindCommonView(messageList, position);
        Message message = messageList.get(position);
        bindViews(message);
        setListener(messageList, position);
    }


    @Override
    public void setListener(List<Message> messageList, int position) {
        super.setListener(messageList, position);
        final Message message = messageList.get(position);
        text_content.setOnLongClickListener(new TextItemOnLongClickListener(message));
        tv_content.setOnLongClickListener(new TextItemOnLongClickListener(message));
        TextItemOnClickListener textItemOnClickListener = new TextItemOnClickListener(message);
        // The retry button and the read labels are looked up only for outgoing rows, so they are
        // wired only when send_recv is 0.
        if (message.getSend_recv() == 0) {
            btn_error.setOnClickListener(textItemOnClickListener);
            voice_jimao_read_tv.setOnClickListener(textItemOnClickListener);
            text_jimao_read_tv.setOnClickListener(textItemOnClickListener);
        }
        // Tapping the voice bubble plays the audio in both directions. TextItemOnClickListener
        // tells the views apart by their ID.
        tv_content.setOnClickListener(textItemOnClickListener);
    }


    private void bindCommonView(List<Message> messageList, int position) {
        Message message = messageList.get(position);
        // Outgoing rows start with the progress bar and the retry button hidden. bindViews shows
        // them again if the status calls for it.
        if (message.getSend_recv() == 0) {
            pb_loading.setVisibility(View.GONE);
            btn_error.setVisibility(View.GONE);
        } else {
            // The sender name above an incoming bubble is shown only when chat_type is 1. The
            // checks below read this visibility rather than chat_type.
            if (chat_type == 1) {
                tv_tip_name.setVisibility(View.VISIBLE);
            } else {
                tv_tip_name.setVisibility(View.GONE);
            }
        }

        // When the address contains an underscore, the part before the first one is used as a
        // contact uid. For example, "42_x" gives uid "42". Otherwise the whole address is looked
        // up as a number.
        if (message.getAddress().contains("_")) {
            contact = ContactDaoHelper.getInstance().getContactByUid(message.getAddress().split("_")[0]);
        } else {
            contact = ContactDaoHelper.getInstance().getContactByNum(message.getAddress());
        }
        if (contact != null) {
            HeadImgCreate.getAvatarBitmap(riv_portrait, contact.getUid(), contact.getAvatarTime(), contact.getName());
            // The click handler reads the contact field when it is tapped, not a copy. It
            // therefore opens whichever contact this row was bound to last.
            riv_portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactDetailActivity.showDetailActivity(context, contact);
                }
            });
            if (message.getSend_recv() == 1 && tv_tip_name.getVisibility() == View.VISIBLE) {
                tv_tip_name.setText(contact.getName());
            }
        } else {
            if (message.getSend_recv() == 1 && tv_tip_name.getVisibility() == View.VISIBLE) {
                tv_tip_name.setText("未知成员");
            }
            HeadImgCreate.getAvatarBitmap(riv_portrait, "", 0L, "未知");
            // Clears the avatar listener so a recycled row cannot open the previous message's
            // contact.
            riv_portrait.setOnClickListener(null);
        }

        MsgUtils.setDateElement(context, position, messageList, tv_date);
        // Decoding the message decides the layout. A type of "audio" shows the voice bubble, and
        // every other type falls through to the text bubble.
        JiMaoInfo jiMaoInfo = JiMaoManager.getInstance().format(message, false);

        if (jiMaoInfo.type.equals("audio")) {
            jimaotext_layout.setVisibility(View.GONE);
            jimaovoice_layout.setVisibility(View.VISIBLE);
            bindJIMaoVoiceView(jiMaoInfo, message);
        } else {
            jimaotext_layout.setVisibility(View.VISIBLE);
            jimaovoice_layout.setVisibility(View.GONE);
            bindJIMaoTextView(jiMaoInfo, message);
        }
    }


    /**
     * Shows the duration with two apostrophes after it. The duration also sets the bubble width
     * computed at the end of this method.
     */
    private void bindJIMaoVoiceView(JiMaoInfo jiMaoInfo, Message message) {
        tv_duration.setText(jiMaoInfo.duration + "''");
        if (message.getSend_recv() == 1) {
            // A play flag of 1 shows the unplayed-dot on incoming voice messages. Tapping the
            // bubble resets the flag to 0.
            if (message.getPlay() != null && message.getPlay() == 1) {
                iv_playing_tip.setVisibility(View.VISIBLE);
            } else {
                iv_playing_tip.setVisibility(View.GONE);
            }
        } else {//发出的计猫
            // The read label is shown only once the status is 2, which onSuccess in bindViews
            // sets.
            if (message.getStatus() != 2) {
                voice_jimao_read_tv.setVisibility(View.GONE);
            } else {
                voice_jimao_read_tv.setVisibility(View.VISIBLE);
                JSONArray unread_members = JSON.parseArray(jiMaoInfo.unread_members);
                // Label choice: an empty unread list shows "read", an action of 1 shows
                // "delivered", and anything else shows the unread count, such as "3 people
                // unread". Only the unread-count case uses the bgcor3 color.
                if (unread_members.size() == 0) {
                    voice_jimao_read_tv.setText("已读");
                    voice_jimao_read_tv.setTextColor(context.getResources().getColor(R.color.cor4));
                } else if (jiMaoInfo.action == 1) {
                    voice_jimao_read_tv.setText("已送达");
                    voice_jimao_read_tv.setTextColor(context.getResources().getColor(R.color.cor4));
                } else {
                    voice_jimao_read_tv.setText(unread_members.size() + "人未读");
                    voice_jimao_read_tv.setTextColor(context.getResources().getColor(R.color.bgcor3));
                }
            }
        }

        if (message.getTask() == null || message.getTask() == 0) {
            iv_task_tag.setVisibility(View.GONE);
            // Without a task tag, the left and right padding are set to zero. This also undoes the
            // 5dp added to a recycled row that last showed a tagged message.
            tv_duration.setPadding(0, tv_duration.getPaddingTop(), 0, tv_duration.getPaddingBottom());
        } else {
            iv_task_tag.setVisibility(View.VISIBLE);
            // Adds 5dp on the side where the tag sits: the left of outgoing bubbles and the right
            // of incoming ones.
            if (message.getSend_recv() == 0) {
                tv_duration.setPadding(ThemeUtil.dpToPx(context, 5), tv_duration.getPaddingTop(), tv_duration.getPaddingRight(), tv_duration.getPaddingBottom());
            } else {
                tv_duration.setPadding(tv_duration.getPaddingLeft(), tv_duration.getPaddingTop(), ThemeUtil.dpToPx(context, 5), tv_duration.getPaddingBottom());
            }
        }

        ViewGroup.LayoutParams layoutParams = tv_content.getLayoutParams();
        int screen_width = ScreenUtil.getScreenWidth(context);
        // The width grows by 10px per second on top of a quarter of the screen, capped at six
        // tenths of it. For a 1080px screen, the cap is 108*6=648. Ten seconds gives 100+270=370,
        // and forty seconds gives 400+270=670, which is capped to 648.
        int max_width = (screen_width / 10) * 6;
        int voice_time = jiMaoInfo.duration;
        int rl_width = voice_time * 10 + (screen_width / 4);
        if (rl_width < max_width) {
            layoutParams.width = rl_width;
        } else {
            layoutParams.width = max_width;
        }
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tv_content.setLayoutParams(layoutParams);
    }


    private void bindJIMaoTextView(JiMaoInfo jiMaoInfo, Message message) {
        text_content.setText(jiMaoInfo.content);
        // Uses the custom movement method so that links inside the text can be tapped.
        text_content.setMovementMethod(LinkMovementClickMethod.getInstance());
        if (message.getTask() == null || message.getTask() == 0) {
            text_task_tag.setVisibility(View.GONE);
        } else {
            text_task_tag.setVisibility(View.VISIBLE);
        }
        if (message.getSend_recv() == 0) {//发出的计猫
            if (message.getStatus() != 2) {
                text_jimao_read_tv.setVisibility(View.GONE);
            } else {
                text_jimao_read_tv.setVisibility(View.VISIBLE);
                JSONArray unread_members = JSON.parseArray(jiMaoInfo.unread_members);
                // Unlike the voice label, an empty unread list here shows "delivered" rather than
                // "read".
                if (jiMaoInfo.action == 1 || unread_members.size() == 0) {
                    text_jimao_read_tv.setText("已送达");
                    text_jimao_read_tv.setTextColor(context.getResources().getColor(R.color.cor4));
                } else {
                    text_jimao_read_tv.setText(unread_members.size() + "人未读");
                    text_jimao_read_tv.setTextColor(context.getResources().getColor(R.color.bgcor3));
                }
            }
        }
    }

    private void bindViews(Message message) {
        // Status values used here are: 0 means a send must start now, 1 means sending, 2 means
        // sent and 3 means failed.
        switch (message.getStatus()) {
            case 0:
                pb_loading.setVisibility(View.VISIBLE);
                // Sends the raw stored content to the current recipient. The callbacks store the
                // packet id and move the status to 2 on success, or to 3 on error, which also
                // shows the failure mark.
                MessageSender.getInstance().sendTextMessage(chat_type, mCurrentRecipient, message.getContent(), true, null, new CMChatListener.CMCallBack() {
                    @Override
                    public void onSuccess(CMMessage cmMessage) {
                        message.setPacket_id(cmMessage.getPacketId());
                        message.setStatus(2);
                        MessageDaoHelper.getInstance().updateData(message);
                    }

                    @Override
                    public void onProgress(CMMessage cmMessage, int i) {

                    }

                    @Override
                    public void onError(CMMessage cmMessage, String s) {
                        message.setPacket_id(cmMessage.getPacketId());
                        message.setStatus(3);
                        MessageDaoHelper.getInstance().updateData(message);
                        showSendFailed();
                    }
                });
                // Marks the message as sending right after starting the send. This way, a rebind
                // before the callback arrives lands in case 1 and does not send again.
                message.setStatus(1);
                MessageDaoHelper.getInstance().updateData(message);
                break;
            case 1:
                pb_loading.setVisibility(View.VISIBLE);
                break;
            case 2:
                pb_loading.setVisibility(View.GONE);
                break;
            case 3:
                showSendFailed();
                break;
            default:
                break;
        }
    }

    /**
     * Menu entries for the long-press dialog. The index of each entry must match the cases in
     * onItemClick below, where index 0 is "delete".
     */
    private static final String[] TEXT_LONG_LIST_DATA = new String[]{
            "删除"
    };

    private class TextItemOnLongClickListener implements View.OnLongClickListener {

        private Message message;

        public TextItemOnLongClickListener(Message message) {
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            DialogFactory.getListDialog((Activity) context, TEXT_LONG_LIST_DATA, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pisition, long id) {
                    switch (pisition) {
                        case 0:
                            // Deletes the row from the database by its id turned into a string.
                            MessageDaoHelper.getInstance().deleteData(message.getId() + "");
                            break;
                    }
                }
            }).show();
            // Returning true consumes the long press, so the bubble's click handler does not also
            // fire.
            return true;
        }
    }


    private class TextItemOnClickListener implements View.OnClickListener {

        private Message message;

        public TextItemOnClickListener(Message message) {
            this.message = message;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_msg_list_item_text_to_retry:
                    // Confirming a resend only sets the status back to 0 and saves it. The actual
                    // send starts in bindViews the next time this row is bound.
                    Dialog dialog = DialogFactory.getConfirmDialog((Activity) context, "重发该消息?", "取消", "确认", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            message.setStatus(0);
                            MessageDaoHelper.getInstance().updateData(message);
                        }
                    });
                    dialog.show();
                    break;
                case R.id.tv_msg_list_item_voice_to_content:
                case R.id.tv_msg_list_item_voice_from_content:
                    // Clears the unplayed flag on first play, which hides the incoming dot on the
                    // next bind.
                    if (message.getPlay() != null && message.getPlay() == 1) {
                        message.setPlay(0);
                        MessageDaoHelper.getInstance().updateData(message);
                    }
                    JiMaoInfo jiMaoInfo = JiMaoManager.getInstance().format(message, false);
                    // The local cache file is named after the MD5 of the content string, plus
                    // ".amr". The same content always maps to the same file, so later taps skip
                    // the download.
                    File newFile = new File(FileUtil.ACCOUNT_VOICE, MD5.Md5(jiMaoInfo.content) + ".amr");
                    if (newFile.exists()) {
                        play(newFile.getAbsolutePath());
                    } else {
                        // The content string is passed as the download source. The bubble is
                        // disabled while the download runs so that repeated taps cannot start
                        // parallel downloads, and it is enabled again on both success and failure.
                        TaskMgr.getInstance().downLoadFile(jiMaoInfo.content, newFile.getAbsolutePath(), new RequestCallBack<File>() {
                            @Override
                            public void onStart() {
                                tv_content.setEnabled(false);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                tv_content.setEnabled(true);
                                play(responseInfo.result.getAbsolutePath());
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                tv_content.setEnabled(true);
                            }
                        });
                    }
                    break;
                case R.id.text_jimao_read_tv:
                case R.id.voice_jimao_read_tv:
                    // Reads action and jid straight from the stored JSON content. The read-status
                    // screen opens for the jid unless the action is 1, the same action that shows
                    // the "delivered" label.
                    JSONObject jsonObject = JSON.parseObject(message.getContent());
                    if (jsonObject.getIntValue("action") != 1) {
                        JiMaoReadActivity.showActivity(context, jsonObject.getLongValue("jid"));
                    }
                    break;
            }
        }

        /**
         * Plays a local audio file. The bubble icon animates while the sound plays and returns to
         * its static image when playback stops.
         */
        void play(String voicePath) {
            VoicePlayer.getInstance().playVoice(voicePath, false, new VoicePlayer.MediaPlayerCallback() {
                @Override
                public void onStart() {
                    // The incoming and outgoing animation drawables differ, so the direction is
                    // chosen from send_recv at each start.
                    iv_playing.setBackgroundResource(message.getSend_recv() == 1 ? R.drawable.msg_from_playing_voice : R.drawable.msg_to_playing_voice2);
                    AnimationDrawable animationDrawable = (AnimationDrawable) iv_playing.getBackground();
                    animationDrawable.start();
                }

                @Override
                public void onStop(boolean isComple) {
                    Drawable drawable = iv_playing.getBackground();
                    // Checks the type before stopping, because the background may already be a
                    // static image if stop runs without a matching start.
                    if (drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) drawable).stop();
                    }
                    iv_playing.setBackgroundResource(message.getSend_recv() == 1 ? R.drawable.msg_from_voice_play : R.drawable.msg_to_voice2_play);
                }
            });
        }
    }
}
