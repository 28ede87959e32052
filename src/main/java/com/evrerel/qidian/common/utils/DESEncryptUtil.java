package com.evrerel.qidian.common.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with this build's own key; the cipher text travels as lower-case hex.
 * encode/decode keep the account's ids and tokens in the preferences; getEncode hides the user name,
 * password and phone number sent to the server.
 */
public class DESEncryptUtil {

    private static final String KEY = "qdK7#v2s";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String plain) {
        if (plain == null) {
            return "";
        }
        try {
            return toHex(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(UTF8)));
        } catch (Exception e) {
            // DES with a valid 8-byte key is always there
            throw new IllegalStateException(e);
        }
    }

    /**
     * The plain text of an encode() result; "" for text that is not one (empty, not hex, or made
     * with another key).
     */
    public static String decode(String hex) {
        if (hex == null || hex.length() == 0 || hex.length() % 2 != 0) {
            return "";
        }
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), UTF8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The form in which the login sends user name, password and phone number.
     */
    public static String getEncode(String plain) {
        return encode(plain);
    }

    private static Cipher cipher(int mode) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes(UTF8))));
        return cipher;
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
