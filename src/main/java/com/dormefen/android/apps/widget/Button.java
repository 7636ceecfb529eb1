/*
 * An AppCompatButton whose label keeps the source text's letter case, except that the first letter
 * of each word becomes upper case. Both constructors call overrideTransformation, which turns off
 * all caps and installs CapWordsTransformationMethod. The method rewrites the text shown, not the
 * text stored.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;

import com.dormefen.android.apps.util.StringUtils;

/**
 * A button that capitalises the first letter of each word instead of showing all upper case.
 */
public class Button extends AppCompatButton {
    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        overrideTransformation();
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        overrideTransformation();
    }

    private void overrideTransformation() {
        // Must run before setTransformationMethod, because turning all caps off resets the
        // transformation method and would drop the one set below.
        setSupportAllCaps(false);
        setTransformationMethod(new CapWordsTransformationMethod());
    }

    private static class CapWordsTransformationMethod implements TransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            String result;

            if (source == null) {
                result = null;
            } else {
                // Splits on runs of whitespace and rejoins with single spaces, so "buy   now"
                // shows as "Buy Now"; letters after the first keep their case.
                String[] words = StringUtils.split(source.toString(), "\\s+");
                for (int i = 0; i < words.length; i++) {
                    // Empty pieces are skipped so charAt(0) is never called on an empty string.
                    if (!TextUtils.isEmpty(words[i])) {
                        words[i] = Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1);
                    }
                }
                result = StringUtils.join(" ", words);
            }

            return result;
        }

        /**
         * Focus changes need no change to the shown text, so this does nothing.
         */
        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused,
                                   int direction, Rect previouslyFocusedRect) {

        }
    }
}
