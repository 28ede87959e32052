package com.evrerel.qidian.discover.util;

import com.evrerel.qidian.common.utils.MyLogger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of a text with a 16-byte key, given as upper-case hex.
 */
public class AESUtil {

    public static String encrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            byte[] out = cipher.doFinal(plain.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            MyLogger.getLogger("AESUtil").e("", e);
            return null;
        }
    }
}
