/*
 * Normalises a phone number by removing a leading +86 and stripping dashes, parentheses and
 * whitespace.
 */
package com.evrerel.qidian.common.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 电话号码工具类
 */
public class PhoneUtil {

    /**
     * 号码格式化，去除"+86"前缀以及"-"、"("、")"和空白字符
     */
    public static String formatPhonenum(String phonenumber) {
        if (TextUtils.isEmpty(phonenumber)) {
            return null;
        }
        // 去掉+86
        if (phonenumber.startsWith("+86")) {
            phonenumber = phonenumber.substring(3);
        }
        // Example: "+86 (010) 1234-5678" loses +86, then the spaces, parentheses and dash, and
        // gives "01012345678"; null or empty input returns null.
        Pattern p = Pattern.compile("-|\\(|\\)|\\s*|\t|\r|\n");
        Matcher m = p.matcher(phonenumber);
        return m.replaceAll("");
    }

}
