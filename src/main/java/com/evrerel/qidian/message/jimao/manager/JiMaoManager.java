/*
 * Turns feather-letter message content into JiMaoInfo and keeps read state current by fetching the
 * letter from the server. A fetch starts on three paths: opening a letter with refresh, receiving
 * a new letter, and receiving a read-state push. Each fetch posts a JiMaoEvent with ACTION_UPDATE.
 * If the letter is stored locally and was sent by this user, the fetch also saves the new content.
 * All state travels through the message store and EventBus; the singleton holds no data.
 */
package com.evrerel.qidian.message.jimao.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.app.event.message.JiMaoEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.message.jimao.deckview.JiMaoInfo;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import de.greenrobot.event.EventBus;

/**
 * 鸡毛信：解析消息中的鸡毛信内容；收到鸡毛信时向服务器取信（服务器记为已读并通知发信人）；
 * 收到阅读情况的推送时刷新本地那条鸡毛信。结果经 EventBus 发出 JiMaoEvent。
 */
public class JiMaoManager {

    private static JiMaoManager mJiMaoManager;

    private JiMaoManager() {
    }

    /**
     * Double-checked lazy creation. Only the first call creates the instance, even when several
     * threads call at once.
     */
    public static JiMaoManager getInstance() {
        if (mJiMaoManager == null) {
            synchronized (JiMaoManager.class) {
                if (mJiMaoManager == null) {
                    mJiMaoManager = new JiMaoManager();
                }
            }
        }
        return mJiMaoManager;
    }

    /**
     * 消息内容（服务器返回的鸡毛信 JSON）转成 JiMaoInfo。refresh 为 true 时再向服务器取一次最新的阅读情况。
     */
    public JiMaoInfo format(Message message, boolean refresh) {
        // When the content is not JSON, the result is a text info with jid 0.
        JiMaoInfo info = parse(message.getContent());
        // A jid of 0 means no letter id was parsed, so there is nothing to fetch.
        if (refresh && info.jid > 0) {
            fetch(info.jid);
        }
        return info;
    }

    /**
     * 收到一封鸡毛信：取信（即阅读）并通知界面
     */
    public void onReceiverMessage(Message message) {
        JiMaoInfo info = parse(message.getContent());
        // The ADD event is posted before the fetch, so the screen shows the letter at once. The
        // fetched read state follows as a separate UPDATE event.
        EventBus.getDefault().post(new JiMaoEvent(info, JiMaoEvent.ACTION_ADD));
        if (info.jid > 0) {
            fetch(info.jid);
        }
    }

    /**
     * 推送（module im_jimao / task_jimao，res_id 为鸡毛信ID）：阅读情况有变，刷新本地那条鸡毛信
     */
    public void receivePullInfo(JSONObject jsonObject) {
        // A missing res_id reads as 0 and is skipped below.
        long jid = jsonObject.getLongValue("res_id");
        if (jid > 0) {
            fetch(jid);
        }
    }

    private void fetch(final long jid) {
        // The request is started from the main thread's handler, so callers on any thread go
        // through the same path.
        RCSApp.getInstance().getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                HttpEqClient.get(HttpEqClient.Message.getJiMaoInfo(jid), null, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failed fetch is only logged. No event is posted, so screens keep their
                        // last state.
                        MyLogger.getLogger().d("JiMaoManager:get jimao " + jid + " failure [" + statusCode + "]" + responseString);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        JiMaoInfo info = parse(responseString);
                        // Looks up the stored copy of the letter by id so its content can be
                        // replaced.
                        Message message = MessageDaoHelper.getInstance().getJMMessage(jid);
                        // 自己发出的鸡毛信，内容换成最新的阅读情况
                        if (message != null && message.getSend_recv() == 0) {
                            // The raw server reply becomes the message content. Later format calls
                            // on this message parse the new read lists.
                            message.setContent(responseString);
                            MessageDaoHelper.getInstance().updateData(message);
                        }
                        // The update is posted even when there is no local copy, so an open
                        // reading screen still refreshes.
                        EventBus.getDefault().post(new JiMaoEvent(info, JiMaoEvent.ACTION_UPDATE));
                    }
                });
            }
        });
    }

    /**
     * Builds an info from content that may or may not be letter JSON.
     */
    private static JiMaoInfo parse(String content) {
        JiMaoInfo info = new JiMaoInfo();
        JSONObject json = null;
        try {
            json = JSON.parseObject(content);
        } catch (Exception e) {
            MyLogger.getLogger().e("JiMaoManager:not a jimao: " + content);
        }
        // Parsing failed or gave no object. The content is kept as plain text with jid 0 and empty
        // read and unread lists.
        if (json == null) {
            info.type = "text";
            info.content = content;
            info.unread_members = "[]";
            info.read_members = "[]";
            return info;
        }
        info.jid = json.getLongValue("jid");
        info.from = json.getString("from");
        // A missing type is treated as text.
        info.type = json.getString("type") == null ? "text" : json.getString("type");
        info.content = json.getString("content");
        info.duration = json.getIntValue("duration");
        // Arrays are kept as JSON strings. A missing array becomes "[]", so readers can always
        // parse them as an array.
        info.unread_members = json.getJSONArray("unread_members") == null ? "[]" : json.getJSONArray("unread_members").toJSONString();
        info.read_members = json.getJSONArray("read_members") == null ? "[]" : json.getJSONArray("read_members").toJSONString();
        info.action = json.getIntValue("action");
        return info;
    }
}
