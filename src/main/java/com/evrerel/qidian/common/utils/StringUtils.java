package com.evrerel.qidian.common.utils;

/**
 * String checks used by the contact lists and the dial/SMS actions.
 */
public class StringUtils {

    /**
     * True for the ASCII letters a-z and A-Z (the letters of pinyin sort keys).
     */
    public static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * Removes the separators people write inside phone numbers (spaces, '-', '(' and ')').
     */
    public static String format(String phone) {
        return phone.replaceAll("[\\s\\-()]", "");
    }

    /**
     * True when the text is one or more digits.
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }

    /**
     * True for an 11-digit number starting with 1 (a mainland mobile number, operator not checked).
     */
    public static boolean isMobileNumWithOutCheck(String num) {
        return num != null && num.matches("1[0-9]{10}");
    }
}
