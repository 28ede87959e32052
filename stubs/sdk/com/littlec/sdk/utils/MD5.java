/*
 * Stand-in for the littlec IM SDK's MD5 helper (com.littlec.sdk.utils.MD5): lower-case hex MD5 of a string's UTF-8 bytes.
 */
package com.littlec.sdk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class MD5 {

    public static String Md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
