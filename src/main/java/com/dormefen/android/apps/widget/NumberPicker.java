package com.dormefen.android.apps.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link android.widget.NumberPicker} that can also report a value set from code to its
 * listener, as a user change would be.
 */
public class NumberPicker extends android.widget.NumberPicker {
    private OnValueChangeListener mListener;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnValueChangedListener(OnValueChangeListener onValueChangedListener) {
        super.setOnValueChangedListener(onValueChangedListener);
        mListener = onValueChangedListener;
    }

    /**
     * @param notifyChange true to call the listener when the value changes
     */
    public void setValue(int value, boolean notifyChange) {
        final int oldValue = getValue();
        setValue(value);
        if (notifyChange && mListener != null && oldValue != getValue()) {
            mListener.onValueChange(this, oldValue, getValue());
        }
    }
}
