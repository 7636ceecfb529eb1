package com.dormefen.android.apps.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A text field for a number. Grouping separators are ignored when reading it, and the decimal
 * separator is the locale's unless a custom one is set.
 */
public class NumericEditText extends EditText {
    private final List<NumericValueWatcher> mWatchers = new ArrayList<>();
    private char mDecimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
    private String mDefaultText;

    public NumericEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copied so a watcher may remove itself while being notified.
                for (NumericValueWatcher watcher : new ArrayList<>(mWatchers)) {
                    if (TextUtils.isEmpty(s)) {
                        watcher.onCleared();
                    } else {
                        watcher.onChanged(getNumericValue());
                    }
                }
            }
        });
    }

    public void addNumericValueChangedListener(NumericValueWatcher watcher) {
        mWatchers.add(watcher);
    }

    public void removeAllNumericValueChangedListeners() {
        mWatchers.clear();
    }

    public void setCustomDecimalSeparator(char decimalSeparator) {
        mDecimalSeparator = decimalSeparator;
    }

    /**
     * Shows the value in the given format, e.g. "%.2f", and keeps that text for {@link #clear()}.
     */
    public void setDefaultNumericValue(double value, String format) {
        mDefaultText = String.format(Locale.US, format, value).replace('.', mDecimalSeparator);
        setText(mDefaultText);
    }

    /**
     * Puts the default value back, or empties the field when there is none.
     */
    public void clear() {
        setText(mDefaultText);
    }

    /**
     * @return the number shown, or NaN when the field is empty or holds no number.
     */
    public double getNumericValue() {
        final StringBuilder number = new StringBuilder();
        for (char c : getText().toString().toCharArray()) {
            if (Character.isDigit(c) || c == '-') {
                number.append(c);
            } else if (c == mDecimalSeparator) {
                number.append('.');
            }
        }
        try {
            return Double.parseDouble(number.toString());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public interface NumericValueWatcher {
        void onChanged(double numericValue);

        void onCleared();
    }
}
