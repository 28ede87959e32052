package com.evrerel.qidian.conference.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The server's answer to creating a group call: the conference id and the conference line
 * ("phone") that calls the participants.
 */
public class CreateConfInfo {

    private String conferenceId;
    private String phone;

    public CreateConfInfo(String response) {
        JSONObject object = JSON.parseObject(response);
        if (object != null) {
            conferenceId = object.getString("conf_id");
            phone = object.getString("phone");
        }
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public String toString() {
        return "CreateConfInfo{conferenceId=" + conferenceId + ", phone=" + phone + "}";
    }
}
