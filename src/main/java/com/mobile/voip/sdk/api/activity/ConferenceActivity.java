/*
 * Keeps one lazily created shared instance that passes each conference event string to every
 * registered VoIpEventCallBack. The listener list is static, so it is shared rather than owned by
 * any one instance. destroy() empties the list and drops the instance, so the next getInstace()
 * call builds a fresh instance with no listeners.
 */
package com.mobile.voip.sdk.api.activity;

import com.evrerel.qidian.common.utils.MyLogger;
import com.mobile.voip.sdk.callback.VoIpEventCallBack;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConferenceActivity {

    private static ConferenceActivity instance;

    protected static final Collection<VoIpEventCallBack> eventCallBacks = new CopyOnWriteArrayList<VoIpEventCallBack>();


    public static ConferenceActivity getInstace() {
        if (instance == null) {
            instance = new ConferenceActivity();
        }
        return instance;
    }


    public void addEventCallBack(VoIpEventCallBack callBack) {
        // A null listener is ignored, and so is one already present by equals, so each listener is
        // called once per onEventCallback.
        if (callBack != null && !eventCallBacks.contains(callBack)) {
            eventCallBacks.add(callBack);
        }

    }

    private static final MyLogger sLogger = MyLogger.getLogger("ConferenceActivity");

    public void onEventCallback(String context) {
        sLogger.e("ConferenceActivity  onEventCallback!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        for (VoIpEventCallBack callBack : eventCallBacks) {
            if (callBack != null) {
                callBack.onEventCallBack(context);

            }
        }
    }

    public void destroy() {
        sLogger.d("destroy!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        clearEventCallBack();
        // Clearing the static list first matters because a new instance would otherwise inherit
        // the old listeners.
        instance = null;
    }

    private void clearEventCallBack() {
        if (eventCallBacks != null) {
            eventCallBacks.clear();
        }
    }


    public void removeEventCallBack(VoIpEventCallBack callBack) {
        eventCallBacks.remove(callBack);
    }
}
