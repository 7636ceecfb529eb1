/*
 * Builds two full-width text views in code and stacks them in a clickable vertical layout: a 12sp
 * label on top and a 16sp value below. The label starts from the android:hint attribute of the XML
 * tag, and both texts can be replaced later; getLabel reads back whatever the label currently
 * shows.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A criterion row of a filter form: a small label above the chosen value. The label is taken
 * from {@code android:hint} and can be changed with {@link #setLabel(String)}.
 */
public class SearchCriteriaWidget extends LinearLayout {
    /**
     * obtainStyledAttributes returns values in the order of this array, so index 0 in the
     * constructor is the hint.
     */
    private static final int[] ATTRS = {android.R.attr.hint};

    private final TextView mLabel;
    private final TextView mText;

    public SearchCriteriaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);

        mLabel = new TextView(context);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            // getText gives null when the tag has no hint, which leaves the label empty.
            mLabel.setText(typedArray.getText(0));
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading the hint throws.
            typedArray.recycle();
        }

        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLabel(String label) {
        mLabel.setText(label);
    }

    public String getLabel() {
        // Reads the text the label currently shows, whether it came from the hint or from
        // setLabel.
        return mLabel.getText().toString();
    }

    public void setText(String text) {
        mText.setText(text);
    }
}
