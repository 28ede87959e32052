/*
 * Stand-in for the littlec IM SDK (com.littlec.sdk), which can't be had: the listener interfaces the app implements.
 * Written from the app's callers; the stand-in relays through the backend stand-in (see manager.ImLink).
 */
package com.littlec.sdk.utils;

import com.littlec.sdk.entity.AckMessage;
import com.littlec.sdk.entity.CMGroup;
import com.littlec.sdk.entity.CMMember;
import com.littlec.sdk.entity.CMMessage;
import com.littlec.sdk.entity.SystemMessage;

import java.util.List;

public class CMChatListener {

    public interface OnCMListener {
        void onSuccess();

        void onFailed(String reason);
    }

    public interface OnConnectionListener {
        void onReConnected();

        void onDisConnected();

        void onAccountConflict();

        void onAccountDestroyed();
    }

    /** Send progress and result; called on the main thread. */
    public interface CMCallBack {
        void onProgress(CMMessage message, int progress);

        void onSuccess(CMMessage message);

        void onError(CMMessage message, String reason);
    }

    /** Called on the main thread. */
    public interface OnGroupListener {
        void onSuccess(List<CMGroup> groups);

        void onFailed(String reason);
    }

    /** Incoming traffic; called on the SDK's receive thread. */
    public interface CMMessageReceivedCallBack {
        void onReceivedChatMessage(CMMessage message);

        void onReceivedGroupChatMessage(CMMessage message);

        void onReceivedCreateGroupMessage(CMMessage message, CMGroup group);

        void onReceivedExitGroupMessage(CMMessage message, String groupId);

        void onReceivedKickMemberMessage(CMMessage message, String groupId, CMMember member);

        void onReceivedSetGroupNameMessage(CMMessage message, String groupId, String name);

        void onReceivedMemberNickChangedMessage(CMMessage message, String groupId, String nick);

        void onReceivedInvitationMessage(CMMessage message);

        void onReceivedGroupDestoryedMessage(CMMessage message);

        void onReceivedAddMembersMessage(CMMessage message, String groupId, List<CMMember> members);

        void onReceivedSystemMessage(SystemMessage message);

        void onReceivedAckMessage(AckMessage message);

        void onReceivedToPullMessages(CMMessage lastMessage, int count);

        void onReceivedOwnerChangedMessage(CMMessage message, String groupId, CMMember owner);

        void onReceivedAdminChangedMessage(CMMessage message);

        void onReceivedJoinRequestMessage(CMMessage message);
    }
}
