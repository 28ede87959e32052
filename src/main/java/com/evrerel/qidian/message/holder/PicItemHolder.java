/*
 * Binds one chat-list row for an image message, either outgoing (send_recv 0) or incoming
 * (send_recv 1), and picks which set of view ids to look up once, at construction. Each bind fills
 * the avatar, sender label, date and to-do tag, then sizes and loads the image bubble and applies
 * the send status, then attaches the click handlers. An outgoing message in status 0 is handed to
 * MessageSender during binding, and the send callbacks write status 2 or 3 and the returned image
 * URLs back through MessageDaoHelper. Tapping the bubble opens a viewer over every image message
 * in the list, tapping the error icon offers a resend, and a long press offers forward or delete.
 */
package com.evrerel.qidian.message.holder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.photoviewcb.ImageShowActivity;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.contact.activity.SelectContactActivity;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.evrerel.qidian.message.service.MessageSender;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.evrerel.qidian.message.view.BubbleImageView;
import com.littlec.sdk.entity.CMMessage;
import com.littlec.sdk.entity.messagebody.ImageMessageBody;
import com.littlec.sdk.utils.CMChatListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片类型item的ViewHolder
 */
public class PicItemHolder extends ViewHolder {

    /**
     * Long-press menu labels; the index of each entry is the position handled in
     * PicItemOnLongClickListener, where 0 forwards and 1 deletes.
     */
    private static final String PIC_LONG_LIST_DATA[] = {"转发", "删除"};
    private RoundImageView riv_portrait;
    private BubbleImageView bubbleImageView;
    private TextView tv_percent;
    private TextView tv_date;
    private LinearLayout ll_msg_list_item_pic_to_loading_panel;
    private TextView tv_tip_name; //群发信息时用来提示用户是来自哪个advisor
    private ImageView iv_task_tag;//判断是否是代办  task=0为普通消息，task=非0时是代办
    private View view;
    /**
     * Looked up from the message address on every bind; the avatar click listener reads this field
     * when the click happens, so it opens whichever contact the row was last bound to.
     */
    private Contact contact;

    private Context context;
    private int chat_type;
    /**
     * Conversation target that is passed to MessageSender, together with chat_type, when a pending
     * image is sent.
     */
    private String mCurrentRecipient;

    public PicItemHolder(Context context, View view, Message message, int chat_type, String mCurrentRecipient) {
        super(context, view, message, chat_type, mCurrentRecipient);
        this.view = view;
        this.context = context;
        this.chat_type = chat_type;
        this.mCurrentRecipient = mCurrentRecipient;
        // The views that get looked up depend on the message direction, so a holder built for one
        // direction has only the fields of that layout filled.
        findViews(message.getSend_recv());
    }

    @Override
    public void findViews(int send_recv) {
        // Outgoing rows also get the progress bar, percent text, error button and loading panel.
        // Incoming rows get the sender label instead, so those other fields stay as the superclass
        // leaves them.
        if (send_recv == 0) {//send to
            riv_portrait = (RoundImageView) view.findViewById(R.id.riv_msg_list_item_pic_to_portrait);
            bubbleImageView = (BubbleImageView) view.findViewById(R.id.biv_msg_list_item_pic_to_pic);
            tv_date = (TextView) view.findViewById(R.id.tv_msg_list_item_pic_to_date);
            pb_loading = (ProgressBar) view.findViewById(R.id.pb_msg_list_item_pic_to_loading);
            tv_percent = (TextView) view.findViewById(R.id.tv_msg_list_item_pic_to_loading_persent);
            btn_error = (ImageView) view.findViewById(R.id.btn_msg_list_item_to_pic_error);
            iv_task_tag = (ImageView) view.findViewById(R.id.iv_msg_list_item_pic_to_tag_task);
            ll_msg_list_item_pic_to_loading_panel = (LinearLayout) view.findViewById(R.id.ll_msg_list_item_pic_to_loading_panel);
        } else {//send from
            riv_portrait = (RoundImageView) view.findViewById(R.id.riv_msg_list_item_pic_from_portrait);
            bubbleImageView = (BubbleImageView) view.findViewById(R.id.biv_msg_list_item_pic_from_pic);
            tv_date = (TextView) view.findViewById(R.id.tv_msg_list_item_pic_from_date);
            iv_task_tag = (ImageView) view.findViewById(R.id.iv_msg_list_item_pic_from_tag_task);
            tv_tip_name = (TextView) view.findViewById(R.id.tv_msg_list_item_pic_from_tip_name);
        }
    }

    @Override
    public void bindViewByMessage(List<Message> messages, int position) {
        // Each step reads messages.get(position). New listeners are built on every bind, so a
        // recycled row never keeps handlers for the message it showed before.
        bindCommonView(messages, position);
        bindViews(messages.get(position));
        setListener(messages, position);
    }

    @Override
    public void setListener(final List<Message> messages, final int position) {
        final Message message = messages.get(position);
        PicItemOnClickListener picItemOnClickListener = new PicItemOnClickListener(messages, position);
        // btn_error is looked up only for outgoing rows, so the error click is wired just for
        // them.
        if (message.getSend_recv()==0) {//send to
            btn_error.setOnClickListener(picItemOnClickListener);
        }
        bubbleImageView.setOnClickListener(picItemOnClickListener);
        bubbleImageView.setOnLongClickListener(new PicItemOnLongClickListener(message));
    }

    private void bindCommonView(List<Message> messages, int position) {
        final Message message = messages.get(position);
        // The sender label exists only in the incoming layout. It is shown for chat_type 1 and
        // hidden otherwise, and that visibility later decides whether a name is written into it.
        if (message.getSend_recv()==1) {//send from
            if (chat_type==1) {//是群发信息 展示消息来源
                tv_tip_name.setVisibility(View.VISIBLE);
            }else {
                tv_tip_name.setVisibility(View.GONE);
            }
        }

        // An address that contains an underscore is looked up as a uid, using the part before the
        // first underscore: "abc_42" gives uid "abc". Any other address is looked up as a number.
        if (message.getAddress().contains("_")) {//uid = address.split("_")[0]
            contact = ContactDaoHelper.getInstance().getContactByUid(message.getAddress().split("_")[0]);
        }else {
            contact = ContactDaoHelper.getInstance().getContactByNum(message.getAddress());
        }
        if (contact != null) {
            HeadImgCreate.getAvatarBitmap(riv_portrait, contact.getUid(), contact.getAvatarTime(),contact.getName());
            riv_portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//跳转至名片
                    ContactDetailActivity.showDetailActivity(context,contact);
                }
            });
            if (message.getSend_recv()==1) {//send from
                if (tv_tip_name.getVisibility()==View.VISIBLE) {//是群发信息 展示消息来源
                    tv_tip_name.setText(contact.getName());
                }
            }
        }else {

            if (message.getSend_recv()==1) {//send from
                if (tv_tip_name.getVisibility()==View.VISIBLE) {//是群发信息 展示消息来源
                    tv_tip_name.setText("未知成员");
                }
            }
            // Without a contact, a generic avatar is drawn and the avatar click is cleared, so a
            // recycled row cannot open the previous row's contact.
            HeadImgCreate.getAvatarBitmap(riv_portrait,"",0L,"未知");
            riv_portrait.setOnClickListener(null);
        }
        MsgUtils.setDateElement(context, position, messages,tv_date);
        // A null task counts the same as 0, a plain message with no to-do tag.
        if (message.getTask() == null || message.getTask() == 0) {//普通消息
            iv_task_tag.setVisibility(View.GONE);
        } else {//代办
            iv_task_tag.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews(final Message message) {
        loadBubbleBitmap(message,bubbleImageView);
        // Status values, per the case comments: 0 waiting to send, 1 sending, 2 sent, 3 failed.
        switch (message.getStatus()) {
            case 0://准备发送数据
                bubbleImageView.setLoadingCovered();
                //loading 开始转动，百分比显示
                btn_error.setVisibility(View.GONE);
                ll_msg_list_item_pic_to_loading_panel.setVisibility(View.VISIBLE);
                //开始发送
                MessageSender.getInstance().sendImageMessage(chat_type, mCurrentRecipient, message.getContent(), new CMChatListener.CMCallBack() {
                    @Override
                    public void onSuccess(CMMessage cmMessage) {
                        MyLogger.getLogger().d("MessageSender:send pic message success");
                        ImageMessageBody imageMessageBody = (ImageMessageBody) cmMessage.getMessageBody();
                        Log.e("PicItemHolder",imageMessageBody.getSmallUri()+" "+imageMessageBody.getMiddleUri()+" "+imageMessageBody.getOriginalUri());
                        message.setOrigin_url(imageMessageBody.getOriginalUri());
                        message.setThumb_url(imageMessageBody.getSmallUri());
                        message.setMiddle_url(imageMessageBody.getMiddleUri());
                        message.setScale(Float.intBitsToFloat(imageMessageBody.getHeight()) / Float.intBitsToFloat(imageMessageBody.getWidth()) + "");
                        message.setPacket_id(cmMessage.getPacketId());
                        // On success the network URLs and packet id are stored and status 2 is
                        // saved, so later binds take the sent branch and can load from those URLs.
                        message.setStatus(2);
                        MessageDaoHelper.getInstance().updateData(message);
                    }

                    @Override
                    public void onError(CMMessage cmMessage, String s) {
                        MyLogger.getLogger().d("MessageSender:send pic message fail:" + s);
                        message.setPacket_id(cmMessage.getPacketId());
                        message.setStatus(3);
                        MessageDaoHelper.getInstance().updateData(message);
                        showSendFailed();
                    }

                    @Override
                    public void onProgress(CMMessage cmMessage, int progress) {
                        // A negative progress value is shown as 0: -1 becomes "0%".
                        if (progress < 0) {
                            progress = 0;
                        }
                        tv_percent.setText(progress+"%");
                    }
                });
                // Status moves to 1 and is saved right after the send starts, so a later bind of
                // the same message takes case 1 and does not start a second send. The callbacks
                // then replace it with 2 or 3.
                message.setStatus(1);
                MessageDaoHelper.getInstance().updateData(message);
                break;
            case 1://正在发送数据
                // Case 1 only shows the panel; the percent text is updated by the callback of the
                // send that was started in case 0.
                btn_error.setVisibility(View.GONE);
                ll_msg_list_item_pic_to_loading_panel.setVisibility(View.VISIBLE);
                break;
            case 2://发送成功
                bubbleImageView.clearLoadingCovered();
                ll_msg_list_item_pic_to_loading_panel.setVisibility(View.GONE);
                btn_error.setVisibility(View.GONE);
                break;
            case 3://发送失败
                bubbleImageView.clearLoadingCovered();
                ll_msg_list_item_pic_to_loading_panel.setVisibility(View.GONE);
                btn_error.setVisibility(View.VISIBLE);
                // Any other status value leaves the bubble, panel and error button as they were.
                break;
        }
    }


    /**
     * 直接判断消息的类型，加载bitmap，优先加载本地图片
     * 并按图片宽高比定制气泡的长宽
     */
    public void loadBubbleBitmap(Message message, BubbleImageView bubbleImageView) {

        MyLogger.getLogger().e("id: " + message.getPacket_id() + "content: " + message.getContent()+" thumb_url: "+message.getThumb_url());
        // Empty content marks a received image, which has no local path. Its height-to-width ratio
        // comes from the stored scale string.
        if (message.getContent().equals("")) {//空 from
            float h_w = Float.parseFloat(message.getScale());
            ViewGroup.LayoutParams layoutParams = bubbleImageView.getLayoutParams();

            // For a tall image the width is IMAGE_MIN_WIDTH and the height follows the ratio, but
            // a height above 1.5 × that width is cut to 1.33 ×. A ratio of 2.0 gives 2.0 × MIN,
            // which is over the limit, so the height becomes 1.33 × MIN; a ratio of 1.2 keeps 1.2
            // × MIN.
            if (h_w > 1.0f) {//w为短边
                layoutParams.width = MessageActivity.IMAGE_MIN_WIDTH;
                layoutParams.height = (int) (MessageActivity.IMAGE_MIN_WIDTH * h_w);
                if (layoutParams.height > MessageActivity.IMAGE_MIN_WIDTH * 1.5) {
                    layoutParams.height = (int) (MessageActivity.IMAGE_MIN_WIDTH * 1.33);
                }

            } else {//h为短边
                // For a wide or square image the width is IMAGE_MAX_WIDTH and the height is that
                // width times the ratio: a ratio of 0.5 gives half of IMAGE_MAX_WIDTH.
                layoutParams.width = MessageActivity.IMAGE_MAX_WIDTH;
                layoutParams.height = (int) (MessageActivity.IMAGE_MAX_WIDTH * h_w);

            }

            // The thumbnail URL is preferred and the middle URL is the fallback. The URL is
            // trimmed and written back on the in-memory message, not saved. If both are empty
            // nothing is loaded, so the bubble keeps whatever image it last showed.
            if (!TextUtils.isEmpty(message.getThumb_url())) {
                message.setThumb_url(message.getThumb_url().trim());
                ImageLoader.getInstance().displayImage(message.getThumb_url(), bubbleImageView);
            } else if (!TextUtils.isEmpty(message.getMiddle_url())) {
                message.setMiddle_url(message.getMiddle_url().trim());
                ImageLoader.getInstance().displayImage(message.getMiddle_url(), bubbleImageView);
            }
        } else if (new File(message.getContent()).exists()) {//非空 to
            float h_w;
            if (message.getScale() == null || message.getScale().equals("")) {
                int[] w_h = BitmapUtil.getImgRectHandle(message.getContent());
                h_w =  Float.intBitsToFloat(w_h[1]) / Float.intBitsToFloat(w_h[0]);
            } else {
                h_w = Float.parseFloat(message.getScale());
            }
            ViewGroup.LayoutParams layoutParams = bubbleImageView.getLayoutParams();
            if (h_w > 1.0f) {//w为短边
                layoutParams.width = MessageActivity.IMAGE_MIN_WIDTH;
                layoutParams.height = (int) (MessageActivity.IMAGE_MIN_WIDTH * h_w);
                if (layoutParams.height > MessageActivity.IMAGE_MIN_WIDTH * 1.5) {
                    layoutParams.height = (int) (MessageActivity.IMAGE_MIN_WIDTH * 1.33);
                }

            } else {//h为短边
                layoutParams.width = MessageActivity.IMAGE_MAX_WIDTH;
                layoutParams.height = (int) (MessageActivity.IMAGE_MAX_WIDTH * h_w);
                // Only local-file images get this floor: a computed height under 150 is replaced
                // by IMAGE_MIN_WIDTH. Received images have no such floor.
                if ((int) (MessageActivity.IMAGE_MAX_WIDTH * h_w) < 150) {
                    layoutParams.height = MessageActivity.IMAGE_MIN_WIDTH;
                }
            }
            ImageLoader.getInstance().displayImage("file://" + message.getContent(), bubbleImageView);
        } else {
            // Outgoing image whose local file is gone falls back to the network URLs without
            // resizing, so the bubble keeps the layout size set by its previous bind.
            if (!TextUtils.isEmpty(message.getThumb_url())) {
                message.setThumb_url(message.getThumb_url().trim());
                ImageLoader.getInstance().displayImage(message.getThumb_url(), bubbleImageView);
            } else if (!TextUtils.isEmpty(message.getMiddle_url())) {
                message.setMiddle_url(message.getMiddle_url().trim());
                ImageLoader.getInstance().displayImage(message.getMiddle_url(), bubbleImageView);
            }
        }
    }



    /**
     * One instance per bind serves the bubble and, for outgoing rows, the error button, and it
     * dispatches on the clicked view's id.
     */
    private class PicItemOnClickListener implements View.OnClickListener {
        private Message message;
        private ArrayList<String> img_sources;//用于跳转
        /**
         * Index of the clicked image within img_sources, not the adapter position. getImgMessage
         * sets it during construction, because the constructor's position parameter hides this
         * field. It stays 0 if the id is not found.
         */
        private int position;

        public PicItemOnClickListener(List<Message> messages, int position) {
            this.message = messages.get(position);
            //判断是否是本地相册位址，是的话拼接file://
            img_sources = getImgMessage(messages, messages.get(position).getId());
        }

        @Override
        public void onClick(View v) {
            // Both bubble ids open the image viewer at the same index; the error-button id asks
            // for a resend instead.
            switch (v.getId()) {
                case R.id.biv_msg_list_item_pic_from_pic://from
                    ImageShowActivity.showActivity(context, img_sources, position);
                    break;
                case R.id.btn_msg_list_item_to_pic_error://to
                    final Dialog dialog_resend = DialogFactory.getConfirmDialog((Activity) context, "重发该消息?", "取消", "确认", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resend only resets the status to 0 and saves it. The actual send
                            // happens in bindViews the next time this message is bound with status
                            // 0.
                            message.setStatus(0);
                            MessageDaoHelper.getInstance().updateData(message);
                        }
                    });
                    dialog_resend.show();
                    break;
                case R.id.biv_msg_list_item_pic_to_pic://to
                    ImageShowActivity.showActivity(context, img_sources, position);
                    break;
                default:
            }
        }

        /**
         * Gathers one source per image message (content_type 1) in list order, so the viewer's
         * order matches the chat. For the list [text, imgA, text, imgB] with imgB clicked, the
         * sources are [A, B] and position is 1.
         */
        private ArrayList<String> getImgMessage(List<Message> messages, long msg_id) {
            ArrayList<String> img_sources = new ArrayList<>();
            for (Message msg : messages) {
                if (msg.getContent_type() == 1) {
                    if (msg.getContent().equals("")) {//from
                        img_sources.add(msg.getMiddle_url());
                    } else if (new File(msg.getContent()).exists()) {//to
                        img_sources.add("file://" + msg.getContent());
                    } else {//本地文件不存在，使用网络路径
                        img_sources.add(msg.getMiddle_url());
                    }
                    // The match is by database id, so the index stays correct even when non-image
                    // messages sit between images.
                    if (msg.getId() == msg_id) {
                        position = img_sources.size() - 1;
                    }
                }
            }
            return img_sources;
        }

    }

    private class PicItemOnLongClickListener implements View.OnLongClickListener {
        private Message message;

        public PicItemOnLongClickListener(Message message) {
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            // The context is cast to Activity for dialogs, so this holder must be built with an
            // Activity context or the cast fails.
            Dialog dialog = DialogFactory.getListDialog((Activity) context, PIC_LONG_LIST_DATA, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pisition, long id) {
                    switch (pisition) {
                        case 0://转发
                            // Forwarding passes only the message id, as a string, to the contact
                            // picker.
                            SelectContactActivity.startSelectContactActivityByType(context,SelectContactActivity.REQ_FROM_MESSAGE_REPLY,null,message.getId() + "");
                            break;
                        case 1://删除
                            // Deletion removes the record by id from the database; this code does
                            // not touch the list or the row itself.
                            MessageDaoHelper.getInstance().deleteData(message.getId() + "");

                            break;
                    }
                }
            });
            dialog.show();
            // Returning true consumes the long press, so the bubble's click listener does not also
            // fire and open the viewer.
            return true;//拦截轻触事件
        }
    }

}
