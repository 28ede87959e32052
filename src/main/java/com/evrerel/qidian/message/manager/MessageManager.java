/*
 * Holds no state of its own and hands out the MessageSender and MessageReceiver singletons from
 * one shared access point.
 */
package com.evrerel.qidian.message.manager;

import com.evrerel.qidian.message.service.MessageReceiver;
import com.evrerel.qidian.message.service.MessageSender;

public class MessageManager {

    private static MessageManager mMessageManager;

    private MessageManager (){

    }

    /**
     * Double-checked lazy creation under the class lock, as in GroupManager.
     */
    public static MessageManager getInstance() {
        if (mMessageManager == null) {
            synchronized (MessageManager.class) {
                if (mMessageManager == null) {
                    mMessageManager = new MessageManager();
                }
            }
        }
        return mMessageManager;
    }
    public MessageSender getMessageSender() {
        return MessageSender.getInstance();
    }
    public MessageReceiver getMessageReceiver() {
        return  MessageReceiver.getInstance();
    }

}
