/*
 * Replaces the password field's displayed text with a sequence whose every character reads as '*'
 * but whose length matches the source, so the field shows one asterisk per typed character.
 */
package com.evrerel.qidian.main.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * 密码框中每个字符显示为 '*'。
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new PasswordCharSequence(source);
    }

    /**
     * Holds the live source rather than a copy, so length follows later edits to the text.
     */
    private static class PasswordCharSequence implements CharSequence {
        private final CharSequence mSource;

        PasswordCharSequence(CharSequence source) {
            mSource = source;
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public int length() {
            return mSource.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return mSource.subSequence(start, end);
        }

        @Override
        public String toString() {
            // Builds the asterisk string from the current length; for example, a 6-character
            // source gives "******".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length(); i++) {
                sb.append('*');
            }
            return sb.toString();
        }
    }
}
