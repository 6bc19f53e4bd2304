/*
 * Shows the password field's text as a CharSequence of the same length in which every character
 * reads as '*', while the typed text stays in the source.
 */
package com.braririx.ui;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import java.util.Arrays;

/**
 * Hides a password behind '*' characters, one per character typed, instead of the platform's dots.
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new AsteriskCharSequence(source);
    }

    /**
     * Reads through to the source, so it follows the text as it is edited.
     */
    private static class AsteriskCharSequence implements CharSequence {
        private final CharSequence source;

        AsteriskCharSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            // Every position maps to '*', so the shown text reveals only the length, e.g. "abc"
            // shows as "***".
            return '*';
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Wrapping the source's subsequence keeps the length in step, e.g. subSequence(1, 3)
            // of a five-character source gives two stars.
            return new AsteriskCharSequence(source.subSequence(start, end));
        }

        @Override
        public String toString() {
            char[] stars = new char[length()];
            Arrays.fill(stars, '*');
            return new String(stars);
        }
    }
}
