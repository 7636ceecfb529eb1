/*
 * A radio button that carries a string value from its first styled attribute and shows bold text
 * while checked. Any listener set through setOnCheckedChangeListener is wrapped by an internal
 * one. That wrapper first updates the typeface, then calls the stored client listener, then the
 * package-private widget listener used by the enclosing group. toggle lets a checked button
 * uncheck itself, which a plain RadioButton does not do.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.dormefen.android.apps.R;

public class SearchCriteriaRadioButton extends RadioButton {

    private String mValue = null;

    public SearchCriteriaRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.SearchCriteriaRadioButton, 0, 0);
        try {
            mValue = a.getString(0);
        } finally {
            a.recycle();
        }
        // Sets the first typeface here because the checked state from the layout is already
        // applied, while the typeface wrapper only exists once a listener is set.
        setTypeface(isChecked() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    OnCheckedChangeListener mListener;

    @Override
    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        this.mListener = listener;

        // Installed even when the listener is null, so typeface updates and widget callbacks keep
        // working without a client listener.
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setTypeface(isChecked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                if (mListener != null) {
                    mListener.onCheckedChanged(buttonView, isChecked);
                }
                if (mOnCheckedChangeWidgetListener != null) {
                    mOnCheckedChangeWidgetListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    public String getValue() {
        return this.mValue;
    }

    OnCheckedChangeListener mOnCheckedChangeWidgetListener;

    /**
     * Calls setOnCheckedChangeListener again with the stored client listener, so the wrapper gets
     * installed even if no client listener was ever set. Passing null keeps the wrapper but stops
     * the group callbacks.
     */
    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener onCheckedChangeWidgetListener) {
        mOnCheckedChangeWidgetListener = onCheckedChangeWidgetListener;
        setOnCheckedChangeListener(mListener);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
