package com.evrerel.qidian.app.event.attendence2;

/**
 * A punch's answer: flag 1 done (result = the text shown in the slot, sign_state = its state code), else failed with msg.
 */
public class SignInEvent extends FlagMsgEvent {
    private String result;
    private int sign_state;

    public SignInEvent() {
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getSign_state() {
        return sign_state;
    }

    public void setSign_state(int sign_state) {
        this.sign_state = sign_state;
    }
}
