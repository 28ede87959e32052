package com.evrerel.qidian.present.bean;

/**
 * One entry of "user_lists" in the invite-allow reply (invite/{corp}/{uid}/users_allow); nothing reads its fields.
 */
public class RecommandBean {
}
