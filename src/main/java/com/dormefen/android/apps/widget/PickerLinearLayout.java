/*
 * Lets the user step through a fixed list of string options with minus and plus child views, and
 * reports each newly chosen index and string to an OnValuePickListener. The options come from a
 * string-array resource read in the constructor, but the two buttons are only found and wired in
 * onFinishInflate. selectIndex uses both buttons, so it, and selectItem which calls it, need
 * inflation to have finished. Clicks and selectItem both go through selectIndex, which ignores
 * out-of-range indexes and updates which buttons are enabled.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.View;

import com.dormefen.android.apps.R;

public class PickerLinearLayout extends LinearLayoutCompat {

    public static interface OnValuePickListener {
        void onValuePicked(int index, String value);
    }

    private View mSelectMinus;
    private View mSelectPlus;
    private String[] mOptions;
    /**
     * Starts at 0, the first option, and only changes through selectIndex.
     */
    int mCurrentIndex;

    private OnValuePickListener mOnValuePickListener;

    public PickerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.PickerLinearLayout, 0, 0);
        try {
            // Uses the first attribute of the styleable as the array resource and falls back to
            // search_filter_distance when the layout does not set it.
            mOptions = context.getResources().getStringArray(a.getResourceId(0, R.array.search_filter_distance));
        } finally {
            a.recycle();
        }

        // At least two options are required so that minus and plus each have somewhere to go.
        if (mOptions == null || mOptions.length < 2) {
            throw new IllegalArgumentException("option size could not be less than 2");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSelectMinus = findViewById(R.id.select_minus);
        mSelectPlus = findViewById(R.id.select_plus);

        mSelectMinus.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectIndex(mCurrentIndex - 1);
            }
        });

        mSelectPlus.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectIndex(mCurrentIndex + 1);
            }
        });
    }

    /**
     * Out-of-range indexes are dropped silently, which keeps both button clicks from stepping past
     * either end. With three options, index 2 disables plus and enables minus, and a later plus
     * click asks for 3, which is ignored. The listener is called before the buttons' enabled state
     * is updated.
     */
    void selectIndex(int index) {
        if (index >= 0 && index < mOptions.length) {
            mCurrentIndex = index;
            if (mOnValuePickListener != null) {
                mOnValuePickListener.onValuePicked(mCurrentIndex, mOptions[mCurrentIndex]);
            }
            mSelectMinus.setEnabled(mCurrentIndex != 0);
            mSelectPlus.setEnabled(mCurrentIndex != mOptions.length - 1);
        }
    }

    public void setOnValuePickListener(OnValuePickListener onValuePickListener) {
        this.mOnValuePickListener = onValuePickListener;
    }

    /**
     * The match is exact and case-sensitive, and the first equal option wins. A null or unknown
     * option leaves the selection and the listener untouched.
     */
    public void selectItem(String option) {
        if (option != null) {
            for (int i = 0; i < mOptions.length; i++) {
                if (mOptions[i].equals(option)) {
                    selectIndex(i);
                    break;
                }
            }
        }
    }

}
