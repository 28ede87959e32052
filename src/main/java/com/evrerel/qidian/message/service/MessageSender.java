/*
 * Builds outgoing chat messages for the SDK and saves pending outgoing rows in the local database.
 * Each send method wraps a recipient and a payload (text, image, audio, file or a business
 * payload) into a CMMessage. It then passes that message to one shared private sendMessage, which
 * checks connectivity, hands the message to the SDK message manager, and reports offline state or
 * exceptions through the caller's callback. The save methods build a local Message marked as
 * outgoing and unsent, tie it to a conversation, and insert it through MessageDaoHelper. One
 * lazily created instance holds the SDK message manager until release clears it.
 */
package com.evrerel.qidian.message.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.common.utils.NetUtil;
import com.evrerel.qidian.main.manager.AccountManager;
import com.littlec.sdk.entity.CMMessage;
import com.littlec.sdk.entity.messagebody.AtTextMessageBody;
import com.littlec.sdk.entity.messagebody.AudioMessageBody;
import com.littlec.sdk.entity.messagebody.FileMessageBody;
import com.littlec.sdk.entity.messagebody.ImageMessageBody;
import com.littlec.sdk.entity.messagebody.TextMessageBody;
import com.littlec.sdk.manager.CMIMHelper;
import com.littlec.sdk.manager.CMMessageManager;
import com.littlec.sdk.utils.CMChatListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 单例便于调用
 */

public class MessageSender {


    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance. Release sets it back to null, so the next getInstance call builds a new sender and
     * fetches the manager again.
     */
    private static volatile MessageSender mMessageSender;
    /**
     * Fetched once in the constructor and kept until release is called and a new sender is
     * created.
     */
    private CMMessageManager mCmMessageManager;

    private MessageSender() { mCmMessageManager = CMIMHelper.getCmMessageManager();}

    public static MessageSender getInstance() {
        if (mMessageSender == null) {
            synchronized (MessageSender.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (mMessageSender == null) {
                    mMessageSender = new MessageSender();
                }
            }
        }

        return mMessageSender;
    }

    /**
     * 发文本消息
     */
    public void sendTextMessage(int chat_type, String mCurrentRecipient, String text, boolean forJiMao,String atContactId_JSON, CMChatListener.CMCallBack callBack) {
        CMMessage message;
        // A null or empty mention string, or one that parses to no ids, yields a plain text body.
        // Only a JSON array with at least one id produces an at-text body. For example, ["a","b"]
        // parses to two ids and sends AtTextMessageBody with both, while [] falls back to
        // TextMessageBody.
        if (TextUtils.isEmpty(atContactId_JSON)) {
            message = new CMMessage(chat_type, mCurrentRecipient, new TextMessageBody(text));
        } else {
            List<String> atContactId_List = JSON.parseArray(atContactId_JSON, String.class);
            if (atContactId_List == null || atContactId_List.size() <= 0) {
                message = new CMMessage(chat_type, mCurrentRecipient, new TextMessageBody(text));
            } else {
                message = new CMMessage(chat_type, mCurrentRecipient, new AtTextMessageBody(text,atContactId_List));
            }
        }

        // The extra marker is set after the body is chosen, so it applies to plain and at-text
        // messages alike.
        if(forJiMao) {
            message.setExtra("jimao");
        }
        sendMessage(message, callBack);
    }

    /**
     * 发图片消息
     */
    public void sendImageMessage(int chat_type, String mCurrentRecipient, String filePath, CMChatListener.CMCallBack callBack) {
        // The body is built before sendMessage's try block, so anything thrown while wrapping the
        // file reaches the caller instead of the callback. The same holds for the audio and file
        // variants.
        CMMessage message = new CMMessage(chat_type, mCurrentRecipient, new ImageMessageBody(new File(filePath)));
        sendMessage(message, callBack);
    }

    /**
     * 发语音消息
     */
    public void sendAudioMessage(int chat_type, String mCurrentRecipient, String filePath, int duration, CMChatListener.CMCallBack callBack) {
        CMMessage message = new CMMessage(chat_type, mCurrentRecipient, new AudioMessageBody(new File(filePath), duration));
        sendMessage(message, callBack);
    }

    /**
     * 发送文件消息
     */
    public void sendFileMessage(int chat_type, String mCurrentRecipient, String filePath, CMChatListener.CMCallBack callBack) {
        CMMessage message = new CMMessage(chat_type, mCurrentRecipient, new FileMessageBody(new File(filePath)));
        sendMessage(message, callBack);
    }

    /**
     * 发送工作组回复消息
     */

    public void sendGroupTeamMessage(int ctype, String content, String contactUid, String contactPhone, CMChatListener.CMCallBack callBack) {
        // Fields are joined as tag pairs in a fixed order: user id, sender, creation time,
        // corporation id, then the reply fields that ctype selects.
        StringBuilder buf = new StringBuilder();
        buf.append("<user_id>" + contactUid + "</user_id>");
        buf.append("<sender>" + contactPhone + "</sender>");

        // The time has second precision and uses the device's default time zone, with a new
        // formatter on each call.
        buf.append("<create_time>" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "</create_time>");
        buf.append("<groupcode>" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id()+ "</groupcode>");
        // ctype 1 sends reply_type 2 with empty image tags and no summary. Any other ctype sends
        // reply_type 1 with the escaped content as the summary.
        if (ctype == 1) {
            buf.append("<reply_type>2</reply_type>");
            buf.append("<reply_imgs></reply_imgs>");
            buf.append("<imgs_measure></imgs_measure>");
        } else {
            buf.append("<reply_type>1</reply_type>");
            // The ampersand is replaced first so that the entities made for angle brackets are not
            // escaped a second time. For example, a<b&c becomes a&lt;b&amp;c.
            buf.append("<reply_summary>" + content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</reply_summary>");
        }
        // The tagged string travels as a business message built from the two fixed identifiers,
        // not as a chat body addressed to a recipient.
        CMMessage message = CMMessage.buildBizMessage("msggw1", "EEC_DEVTEAM_NOTIFY_PUSH", buf.toString());
        sendMessage(message, callBack);
    }

    /**
     * 发送消息
     */
    private void sendMessage(CMMessage message, CMChatListener.CMCallBack callBack) {
        // Exceptions from the connectivity check or from the SDK send become an onError call
        // carrying the exception text, so callers see these failures through the same callback.
        try {
            if(NetUtil.getNetworkState(RCSApp.getInstance())) {
                mCmMessageManager.sendMessage(message, callBack);
            } else {
                // When offline, the message is never handed to the SDK; the callback gets an error
                // with a fixed prompt text.
                callBack.onError(message, "网络未连接,请连接网络!");
            }

        } catch (Exception e) {
            callBack.onError(message, e.toString());
            e.printStackTrace();
        }
    }



    /**
     * 本地保存文本消息 准备开始发送
     */
    public void saveTextMessageAndReadyToSend(Conversation conversation, String text, long jimaoId,String atContactId_JSON){
        // send_recv, read and status all start at 0 for a row that has been saved but not yet
        // sent.
        Message msg = new Message();

        msg.setTime(new Date());
        msg.setSend_recv(0);
        msg.setRead(0);
        msg.setStatus(0);

        // A positive jimaoId stores that id with content type -2. Zero or a negative id stores 0
        // for both.
        if(jimaoId > 0) {
            msg.setJimaoId(jimaoId);
            msg.setContent_type(-2);
        } else {
            msg.setJimaoId(0);
            msg.setContent_type(0);
        }

        // The address is the user id and corporation id joined by an underscore, the same form
        // MessageService uses as its login name.
        msg.setAddress(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
        msg.setConversation_id(conversation.getId() +"");
        msg.setContent(text);
        // The packet id field holds the conversation's recipient address at save time.
        msg.setPacket_id(conversation.getRecipient_address());
        msg.setTask(0);
        // The mention JSON is stored unparsed, in the same form sendTextMessage accepts.
        msg.setAtContacts(atContactId_JSON);
        MessageDaoHelper.getInstance().addData(msg);
    }


    /**
     * 本地保存语音消息 准备开始发送
     */
    public void saveVoiceMessageAndReadyToSend(Conversation conversation, String filePaht, int duration){
        Message msg = new Message();

        msg.setTime(new Date());
        msg.setSend_recv(0);
        msg.setRead(0);
        msg.setStatus(0);
        // Voice rows use content type 2. The content field holds the file path, the duration is
        // stored as a decimal string, and the play flag starts at 0.
        msg.setContent_type(2);
        msg.setAddress(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
        msg.setConversation_id(conversation.getId() + "");
        msg.setContent(filePaht);
        msg.setPacket_id(conversation.getRecipient_address());
        msg.setDuration("" + duration);
        msg.setPlay(0);
        msg.setTask(0);
        msg.setJimaoId(0);

        MessageDaoHelper.getInstance().addData(msg);
    }

    /**
     * 本地保存图片消息 准备开始发送
     */
    public void saveImageMessageAndReadyToSend(Conversation conversation, String filePath){
        Message msg = new Message();

        msg.setTime(new Date());
        msg.setSend_recv(0);
        msg.setRead(0);
        msg.setStatus(0);
        // Image rows use content type 1 with the file path as content and no duration.
        msg.setContent_type(1);

        msg.setAddress(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
        msg.setConversation_id("" + conversation.getId());
        msg.setPacket_id(conversation.getRecipient_address());
        msg.setContent(filePath);
        msg.setTask(0);
        msg.setJimaoId(0);

        MessageDaoHelper.getInstance().addData(msg);
    }


    /**
     * 本地保存文件消息 准备开始发送
     */
    public void saveFileMessageAndReadyToSend(String mCurrentRecipient, String text, CMChatListener.CMCallBack callBack) {

    }

    /**
     * Only clears the static reference, so the next getInstance creates a new sender.
     * MessageService calls this when it stops the service.
     */
    public void release() {
        mMessageSender = null;
    }

}
