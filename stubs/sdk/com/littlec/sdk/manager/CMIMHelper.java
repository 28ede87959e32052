/*
 * Stand-in for the littlec IM SDK's entry point (com.littlec.sdk.manager.CMIMHelper): the managers the app calls and
 * the listener registration. init(...) is the host's set-up (done by the Application): it hands over the app's
 * preferences, whose HttpEqClient_url names the server the IM relay runs on.
 */
package com.littlec.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.littlec.sdk.utils.CMChatListener;

public class CMIMHelper {

    private static final CMAccountManager accountManager = new CMAccountManager();
    private static final CMMessageManager messageManager = new CMMessageManager();
    private static final CMGroupManager groupManager = new CMGroupManager();
    private static final HistoryMessageManager historyManager = new HistoryMessageManager();

    /** Host set-up: the app's preferences that hold its server address (key HttpEqClient_url). */
    public static void init(Context context, SharedPreferences appSettings) {
        ImLink.init(appSettings);
    }

    public static CMAccountManager getCmAccountManager() {
        return accountManager;
    }

    public static CMMessageManager getCmMessageManager() {
        return messageManager;
    }

    public static CMGroupManager getCmGroupManager() {
        return groupManager;
    }

    public static HistoryMessageManager getHistoryMessageManager() {
        return historyManager;
    }

    /** Adds the listeners given (either may be null); one equal to a listener already added is not added again. */
    public static void addListeners(CMChatListener.OnConnectionListener connectionListener,
                                    CMChatListener.CMMessageReceivedCallBack messageCallBack) {
        if (connectionListener != null) accountManager.addConnectionListener(connectionListener);
        if (messageCallBack != null) {
            synchronized (ImLink.callbacks) {
                ImLink.callbacks.add(messageCallBack);
            }
        }
    }

    /** Retries a dropped connection at once instead of after the growing back-off. */
    public static void resetAttempts() {
        ImLink.resetAttempts();
    }
}
