/*
 * Stand-in for the littlec IM SDK's history manager (com.littlec.sdk.manager.HistoryMessageManager): asks the IM relay
 * for earlier messages of a conversation; answers on the calling thread.
 */
package com.littlec.sdk.manager;

import com.alibaba.fastjson.JSONArray;
import com.littlec.sdk.entity.CMMessage;
import com.littlec.sdk.entity.MessageHistory;

import java.util.ArrayList;
import java.util.List;

public class HistoryMessageManager {

    public interface HistoryMessageCallback {
        void Success(List<CMMessage> messages);

        void RequestedAll();

        void Error(int errorCode, int sequenceId);
    }

    HistoryMessageManager() {
    }

    public void getChatMessages(MessageHistory history, HistoryMessageCallback callback) {
        get(0, history, callback);
    }

    public void getGroupChatMessages(MessageHistory history, HistoryMessageCallback callback) {
        get(1, history, callback);
    }

    private void get(int chatType, MessageHistory h, HistoryMessageCallback callback) {
        JSONArray a;
        try {
            a = (JSONArray) ImLink.call("GET", "im/history?type=" + chatType + "&id=" + ImLink.enc(h.getId())
                    + "&guid=" + ImLink.enc(h.getGuid()) + "&count=" + h.getCount() + "&inverse=" + h.isInverse(), null);
        } catch (ImLink.ImError e) {
            callback.Error(e.code, 0);
            return;
        } catch (Exception e) {
            callback.Error(-1, 0);
            return;
        }
        List<CMMessage> list = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) list.add(ImLink.fromJson(a.getJSONObject(i)));
        callback.Success(list);
        if (list.size() < h.getCount()) callback.RequestedAll();
    }
}
