/*
 * Static checks for the phone numbers, names and passwords a user types, plus reading a
 * verification code from recent SMS and formatting a file size. Each validator returns false on
 * null instead of throwing. getVerifyCodeFromSms queries the SMS inbox through the app's content
 * resolver and returns null when nothing fits or the query fails.
 */
package com.evrerel.qidian.main.utils;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.utils.MyLogger;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帐号输入的校验与短信验证码读取。
 */
public class AccountUtils {

    /** 11 位手机号 */
    private static final Pattern TEL = Pattern.compile("^1\\d{10}$");
    /** 会议可拨打的号码：手机或固话（可带区号、分机的数字） */
    private static final Pattern TEL_TELECONF = Pattern.compile("^\\+?\\d{3,20}$");
    /** 姓名：汉字、字母、数字、空格和 · ，1 到 20 个字 */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9 ·.]{1,20}$");
    /** 密码：6 到 16 位字母或数字 */
    private static final Pattern PSW = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    /** 短信里的 4 位验证码 */
    private static final Pattern SMS_CODE = Pattern.compile("(?<!\\d)(\\d{4})(?!\\d)");

    public static boolean validateUserTel(String tel) {
        // Only the ordinary phone check trims first, so spaces around an otherwise valid number
        // are ignored.
        return tel != null && TEL.matcher(tel.trim()).matches();
    }

    public static boolean validateUserTelForTeleConf(String tel) {
        // Spaces and dashes are stripped before matching, so "010-1234 5678" is checked as
        // "01012345678".
        return tel != null && TEL_TELECONF.matcher(tel.replaceAll("[\\s-]", "")).matches();
    }

    public static boolean validateUserName(String name) {
        // The blank check rejects a name made only of spaces, which the pattern alone would
        // accept. The pattern itself runs on the untrimmed name.
        return name != null && !TextUtils.isEmpty(name.trim()) && NAME.matcher(name).matches();
    }

    public static boolean validateUserPsw(String psw) {
        return psw != null && PSW.matcher(psw).matches();
    }

    /**
     * 一分钟内最新一条含验证码的短信中的 4 位验证码，没有则为 null。
     */
    public static String getVerifyCodeFromSms() {
        Cursor cursor = null;
        try {
            // Only messages dated within the last 60000 ms are requested, newest first, so just
            // the first row is examined.
            cursor = RCSApp.getInstance().getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"body"}, "date > ?", new String[]{String.valueOf(System.currentTimeMillis() - 60000)},
                    "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                String body = cursor.getString(0);
                // If the newest message lacks the keyword, older messages in the window are not
                // tried. The lookarounds in the pattern keep a longer digit run such as 123456
                // from yielding a code.
                if (body != null && body.contains("验证码")) {
                    Matcher m = SMS_CODE.matcher(body);
                    if (m.find()) {
                        return m.group(1);
                    }
                }
            }
        } catch (Exception e) {
            MyLogger.getLogger().e("AccountUtils:getVerifyCodeFromSms", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 文件大小的显示文字，如 "512B"、"12.5K"、"1.2M"。
     */
    public static String getFileLength(long length) {
        // Each unit is 1024 of the one below. For 5000 bytes this gives 5000 / 1024 = 4.88, shown
        // as "4.9K", while sizes under 1024 keep whole bytes.
        DecimalFormat df = new DecimalFormat("#.#");
        if (length < 1024) {
            return length + "B";
        } else if (length < 1024 * 1024) {
            return df.format(length / 1024.0) + "K";
        } else if (length < 1024L * 1024 * 1024) {
            return df.format(length / (1024.0 * 1024)) + "M";
        }
        return df.format(length / (1024.0 * 1024 * 1024)) + "G";
    }
}
