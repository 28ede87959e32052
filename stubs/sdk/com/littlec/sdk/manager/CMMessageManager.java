/*
 * Stand-in for the littlec IM SDK's message manager (com.littlec.sdk.manager.CMMessageManager): uploads a media
 * body to the relay's file store, then hands the message to the IM relay, which delivers it.
 */
package com.littlec.sdk.manager;

import com.alibaba.fastjson.JSONObject;
import com.littlec.sdk.entity.CMMessage;
import com.littlec.sdk.entity.messagebody.FileMessageBody;
import com.littlec.sdk.utils.CMChatListener;

public class CMMessageManager {

    CMMessageManager() {
    }

    /** Sends on a worker thread; progress and the result come to the callback on the main thread. */
    public void sendMessage(final CMMessage message, final CMChatListener.CMCallBack callBack) {
        ImLink.worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ImLink.session == null) throw new IllegalStateException("not logged in");
                    if (message.getMessageBody() instanceof FileMessageBody) {
                        FileMessageBody body = (FileMessageBody) message.getMessageBody();
                        if (body.getOriginalUri() == null) {
                            ImLink.upload(body, new ImLink.Progress() {
                                @Override
                                public void update(final int percent) {
                                    ImLink.main().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callBack.onProgress(message, percent);
                                        }
                                    });
                                }
                            });
                        }
                    }
                    JSONObject r = (JSONObject) ImLink.call("POST", "im/send", ImLink.toJson(message));
                    message.setFrom(r.getString("from"));
                    message.setGuid(r.getString("guid"));
                    message.setTime(r.getLongValue("time"));
                    ImLink.main().post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(message);
                        }
                    });
                } catch (final Exception e) {
                    ImLink.main().post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError(message, String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        });
    }
}
