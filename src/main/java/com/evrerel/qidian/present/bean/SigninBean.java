package com.evrerel.qidian.present.bean;

import java.util.List;

/**
 * Reply of GET activity/{uid}/signin: the user's sign-in counters and the five users with the most credit.
 */
public class SigninBean {
    SigninDataBean signin;
    List<Top5Bean> top5;

    public SigninDataBean getSignin() {
        return signin;
    }

    public void setSignin(SigninDataBean signin) {
        this.signin = signin;
    }

    public List<Top5Bean> getTop5() {
        return top5;
    }

    public void setTop5(List<Top5Bean> top5) {
        this.top5 = top5;
    }
}
