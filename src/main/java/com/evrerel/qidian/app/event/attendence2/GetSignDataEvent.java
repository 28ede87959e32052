/*
 * Event object holding a SignInDataBean, an int flag and a text message; the two-argument
 * constructor fills only the flag and the bean, so the message has to come through setMsg.
 */
package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.bean.SignInDataBean;

public class GetSignDataEvent implements IEventType {
    private int flag = 0;
    private SignInDataBean signInDataBean;
    /**
     * Stays null unless setMsg is called, since neither constructor assigns it.
     */
    private String msg;

    public GetSignDataEvent() {
    }

    public GetSignDataEvent(int flag, SignInDataBean signInDataBean) {
        this.flag = flag;
        this.signInDataBean = signInDataBean;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public SignInDataBean getSignInDataBean() {
        return signInDataBean;
    }

    public void setSignInDataBean(SignInDataBean signInDataBean) {
        this.signInDataBean = signInDataBean;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
