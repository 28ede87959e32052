/*
 * Event object holding a SignInDataBean and an int flag, shaped like GetSignDataEvent but without
 * a message field.
 */
package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.bean.SignInDataBean;

public class GetSignDataEvent2 implements IEventType {
    /**
     * Defaults to 0, with the bean null, when the no-arg constructor is used; the two-argument
     * constructor sets both.
     */
    private int flag = 0;
    private SignInDataBean signInDataBean;

    public GetSignDataEvent2() {
    }

    public GetSignDataEvent2(int flag, SignInDataBean signInDataBean) {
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
}
