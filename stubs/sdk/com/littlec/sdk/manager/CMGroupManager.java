/*
 * Stand-in for the littlec IM SDK's group manager (reached through CMIMHelper.getCmGroupManager()): group calls to the
 * IM relay, synchronous on the calling thread except getGroupListFromServer. The relay tells the other members.
 */
package com.littlec.sdk.manager;

import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.littlec.sdk.entity.CMGroup;
import com.littlec.sdk.entity.CMMember;
import com.littlec.sdk.utils.CMChatListener;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CMGroupManager {

    CMGroupManager() {
    }

    private static Object call(String method, String path, Object body)
            throws XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        try {
            return ImLink.call(method, path, body);
        } catch (ImLink.ImError e) {
            XMPPError.Condition c = e.code == 404 ? XMPPError.Condition.item_not_found
                    : e.code == 403 ? XMPPError.Condition.forbidden : XMPPError.Condition.bad_request;
            throw new XMPPException.XMPPErrorException(e.getMessage(), new XMPPError(c));
        } catch (IOException e) {
            throw new SmackException.NotConnectedException(e.getMessage());
        }
    }

    /** Creates a group of the logged-in user (its owner, nick ownerNick) and the members given. */
    public CMGroup createGroup(String name, String description, String ownerNick, List<CMMember> members)
            throws XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        JSONObject req = new JSONObject();
        req.put("name", name);
        req.put("description", description);
        req.put("nick", ownerNick);
        req.put("members", ImLink.toJson(members));
        return ImLink.group((JSONObject) call("POST", "im/groups", req));
    }

    public void inviteMembersToGroup(String groupId, List<CMMember> members)
            throws XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        JSONObject req = new JSONObject();
        req.put("members", ImLink.toJson(members));
        call("POST", "im/groups/" + ImLink.enc(groupId) + "/members", req);
    }

    public void exitGroup(String groupId) throws XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        call("POST", "im/groups/" + ImLink.enc(groupId) + "/exit", new JSONObject());
    }

    public void kickMemberFromGroup(String groupId, String memberId)
            throws XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        JSONObject req = new JSONObject();
        req.put("member", memberId);
        call("POST", "im/groups/" + ImLink.enc(groupId) + "/kick", req);
    }

    public void changeGroupName(String groupId, String name)
            throws XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        JSONObject req = new JSONObject();
        req.put("name", name);
        call("POST", "im/groups/" + ImLink.enc(groupId) + "/name", req);
    }

    public CMGroup getGroupInfoFromServer(String groupId)
            throws SmackException.NoResponseException, XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        return ImLink.group((JSONObject) call("GET", "im/groups/" + ImLink.enc(groupId), null));
    }

    public String getGroupNamefromServer(String groupId)
            throws SmackException.NoResponseException, XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        return getGroupInfoFromServer(groupId).getGroupName();
    }

    /** The owner is the first member. */
    public CMMember getGroupOwnerfromServer(String groupId)
            throws SmackException.NoResponseException, XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        return getGroupInfoFromServer(groupId).getMembers().get(0);
    }

    /** The groups the logged-in user is in; the answer comes on the main thread. */
    public void getGroupListFromServer(final CMChatListener.OnGroupListener listener) {
        final Handler main = ImLink.main();
        ImLink.worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray a = (JSONArray) call("GET", "im/groups", null);
                    final List<CMGroup> list = new ArrayList<>();
                    for (int i = 0; i < a.size(); i++) list.add(ImLink.group(a.getJSONObject(i)));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(list);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(e.getMessage());
                        }
                    });
                }
            }
        });
    }
}
