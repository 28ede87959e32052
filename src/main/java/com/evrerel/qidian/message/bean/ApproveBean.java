package com.evrerel.qidian.message.bean;

/**
 * Holds one user's id, state, name and phone. Only the state can change after construction,
 * through setUser_state.
 */
public class ApproveBean {

    private String user_id;
    private int user_state;
    private String name;
    private String tel;

    public ApproveBean(String user_id, int user_state, String name, String tel) {
        this.user_id = user_id;
        this.user_state = user_state;
        this.name = name;
        this.tel = tel;
    }

    public int getUser_state() {
        return user_state;
    }

    public String getName() {
        return name;
    }

    public void setUser_state(int user_state) {
        this.user_state = user_state;
    }

    public String getTel() {
        return tel;
    }

    public String getUser_id() {
        return user_id;
    }
}
