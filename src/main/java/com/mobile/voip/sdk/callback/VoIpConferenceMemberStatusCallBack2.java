/*
 * Delivers conference members' statuses with an integer status code.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.Member;

import java.util.List;

public interface VoIpConferenceMemberStatusCallBack2 {

    void onResult(List<Member> membersStatus, int statusCode);

}
