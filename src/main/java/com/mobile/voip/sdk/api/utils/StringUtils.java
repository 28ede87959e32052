/*
 * Static helpers that validate passwords, usernames, mobile numbers and date strings, and zero-pad
 * one-digit numbers.
 */
package com.mobile.voip.sdk.api.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class StringUtils {

	/**
	 * 账户与密码验证 1.大小写英文字母(a~z/A~Z)，阿拉伯数字(0~9)，标点符号(空格除外)
	 * 
	 * @param passWord
	 * @return
	 */
	public static boolean checkPassWord(String passWord) {
		// Passes only for 6 to 32 characters, each a letter, digit or a character in isValidSign's
		// list; "abc12!" passes, "abc 12" fails on the space.
		boolean flag = true;
		if (TextUtils.isEmpty(passWord)
				|| passWord.length() < 6
				|| passWord.length() > 32) {
			return false;
		}
		try {
			for (char c : passWord.toCharArray()) {
				if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
						|| (c >= '0' && c <= '9') || isValidSign(c))) {
					return false;
				}
			}
		} catch (Exception ex) {
		}
		return flag;
	}

	private static boolean isValidSign(final char c) {
		// Any character in this string counts, including the outer parentheses.
		String signStr = "(`~!@#$%^&*()-=_+[]{}|\\;:',./<>?)";
		return signStr.contains(Character.toString(c));
	}

	/**
	 * 把一位数字转成两位，如 4 转成04,9转成09.超过两位数字则返回原数字的字符串格式
	 * 
	 * @param time
	 * @return
	 */
	public static String single2Double(int time) {
		// 4 gives "04" and 12 stays "12"; -4 is already two characters, so it stays "-4".
		String t = String.valueOf(time);
		if (t.length() == 1) {
			t = "0" + t;
		}
		return t;
	}

	/**
	 * 判断是否符合yyyy-mm-dd hh:mm的日期格式
	 * 
	 * @param inDate
	 *            字符串形式的日期值
	 * @return 合规的字符串
	 */
	public static String checkValidDate(String inDate) {

		if (inDate == null)
			return null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The trimmed input must have the pattern's 16 characters, and non-lenient parsing rejects
		// values such as month 13; on success the untrimmed input is returned.
		if (inDate.trim().length() == dateFormat.toPattern().length()) {
			dateFormat.setLenient(false);
			try {
				// parse input
				dateFormat.parse(inDate.trim());
			} catch (ParseException pe) {
				return null;
			}
			return inDate;
		}
		return null;
	}
	
	/**
	 * 账户验证 1.大小写英文字母(a~z/A~Z)，阿拉伯数字(0~9)，标点符号(_)
	 * 
	 * @param userName
	 * @return
	 */
	public static boolean checkUserName(String userName) {
		if (TextUtils.isEmpty(userName)) {
			return false;
		} else {
			// matches needs the whole string to fit, so "a_b1" passes and "a-b" fails.
			return userName.matches("[0-9A-Za-z_]{1,50}$");
		}
	}
	
	public static boolean isMobileNO(String mobiles) {
		// Exactly 11 digits starting with 1: "12345678901" passes, "2345678901" fails.
		String telRegex = "[1]\\d{10}";
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		}
		else {
			return mobiles.matches(telRegex);
 		} 
	}
}
