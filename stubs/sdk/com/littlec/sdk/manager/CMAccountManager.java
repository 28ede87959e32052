/*
 * Stand-in for the littlec IM SDK's account manager (reached through CMIMHelper.getCmAccountManager()): logs in to
 * the IM relay of the backend stand-in, starts receiving, logs out.
 */
package com.littlec.sdk.manager;

import com.littlec.sdk.utils.CMChatListener;

public class CMAccountManager {

    CMAccountManager() {
    }

    /** Logs in on a worker thread; the result comes to the listener on that thread, then receiving starts. */
    public void doLogin(final String name, final String password, final CMChatListener.OnCMListener listener) {
        ImLink.worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ImLink.login(name, password);
                } catch (Exception e) {
                    listener.onFailed(e.getMessage());
                    return;
                }
                listener.onSuccess();
                ImLink.startPolling();
            }
        });
    }

    public void addConnectionListener(CMChatListener.OnConnectionListener listener) {
        if (!ImLink.connectionListeners.contains(listener)) ImLink.connectionListeners.add(listener);
    }

    /** Ends the session on the relay and stops receiving; the listeners added are dropped. */
    public void doLogOut() {
        ImLink.logout();
        ImLink.connectionListeners.clear();
        synchronized (ImLink.callbacks) {
            ImLink.callbacks.clear();
        }
    }
}
