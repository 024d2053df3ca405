package com.hikvision.petrel.common.data;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import java.util.Arrays;

/**
 * Shows every character of a password field as '*', including the one just typed.
 */
public class PasswordMask extends PasswordTransformationMethod {

    private static final char MASK = '*';

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedText(source);
    }

    /**
     * Reads through to the field's text, so later edits show without a new transformation.
     */
    private static class MaskedText implements CharSequence {
        private final CharSequence source;

        MaskedText(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            return MASK;
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return new MaskedText(source.subSequence(start, end));
        }

        @Override
        public String toString() {
            char[] chars = new char[length()];
            Arrays.fill(chars, MASK);
            return new String(chars);
        }
    }
}
