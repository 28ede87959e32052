package com.mobile.voip.sdk.model;

/**
 * The account of the current VoIP login
 */
public class AccountSave {

    public static String account;

    public static String passWord;
}
