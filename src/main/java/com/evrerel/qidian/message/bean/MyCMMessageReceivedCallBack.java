package com.evrerel.qidian.message.bean;

import com.littlec.sdk.entity.AckMessage;
import com.littlec.sdk.entity.CMGroup;
import com.littlec.sdk.entity.CMMember;
import com.littlec.sdk.entity.CMMessage;
import com.littlec.sdk.entity.SystemMessage;
import com.littlec.sdk.utils.CMChatListener;

import java.util.List;

/**
 * 同一子类的所有回调实例用equals判断时视为相等，便于在集合中去重
 */

public abstract class MyCMMessageReceivedCallBack implements CMChatListener.CMMessageReceivedCallBack {

    /**
     * Every instance holds the same constant, so equality comes down to the runtime class alone.
     * Making this differ per instance would stop duplicate listeners of one subclass from
     * collapsing in a set.
     */
    private String flag = "same";

    /**
     * Every callback here is empty, so a subclass overrides only the events it handles and ignores
     * the rest.
     */
    @Override
    public void onReceivedChatMessage(CMMessage cmMessage) {

    }

    @Override
    public void onReceivedGroupChatMessage(CMMessage cmMessage) {

    }

    @Override
    public void onReceivedCreateGroupMessage(CMMessage cmMessage, CMGroup cmGroup) {

    }

    @Override
    public void onReceivedExitGroupMessage(CMMessage cmMessage, String s) {

    }

    @Override
    public void onReceivedKickMemberMessage(CMMessage cmMessage, String s, CMMember cmMember) {

    }

    @Override
    public void onReceivedSetGroupNameMessage(CMMessage cmMessage, String s, String s1) {

    }

    @Override
    public void onReceivedMemberNickChangedMessage(CMMessage cmMessage, String s, String s1) {

    }

    @Override
    public void onReceivedInvitationMessage(CMMessage cmMessage) {

    }

    @Override
    public void onReceivedGroupDestoryedMessage(CMMessage cmMessage) {

    }

    @Override
    public void onReceivedAddMembersMessage(CMMessage cmMessage, String s, List<CMMember> list) {

    }

    @Override
    public void onReceivedSystemMessage(SystemMessage systemMessage) {

    }

    @Override
    public void onReceivedAckMessage(AckMessage ackMessage) {

    }

    @Override
    public void onReceivedToPullMessages(CMMessage cmMessage, int i) {

    }

    @Override
    public void onReceivedOwnerChangedMessage(CMMessage cmMessage, String s, CMMember cmMember) {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() rather than instanceof keeps two different subclasses unequal, even though
        // they share the same flag.
        if (o == null || getClass() != o.getClass()) return false;

        MyCMMessageReceivedCallBack that = (MyCMMessageReceivedCallBack) o;

        if (flag != null ? !flag.equals(that.flag) : that.flag != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // All instances hash alike, which stays consistent with equals; a hash set therefore holds
        // at most one listener per subclass.
        return flag != null ? flag.hashCode() : 0;
    }
}
