/*
 * Builds a vertical list of key/value rows, split into rows shown at once and rows kept gone until
 * the user taps a "Read More" label. Children stay in a fixed order: visible rows, then hidden
 * rows, then the label. The two counters mark where each group ends, so new rows are inserted at
 * the right index. A LayoutTransition animates rows as they appear.
 */
package com.dormefen.android.apps.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormefen.android.apps.R;

public class ExpandableKeyValueLayout extends LinearLayoutCompat {
    /**
     * Number of rows in the visible group, which is also the index where hidden rows start; the
     * indices assume the layout holds no children besides those added here.
     */
    int totalVisibleItems = 0;
    int totalHiddenItems = 0;
    /**
     * True when built from code; when attributes are passed, the styled value (default false)
     * replaces it.
     */
    private boolean allowEmptyValue = true;

    public ExpandableKeyValueLayout(Context context) {
        super(context);
        init();
    }

    public ExpandableKeyValueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        retrieveCustomAttributes(attrs);
        init();
    }

    public ExpandableKeyValueLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        retrieveCustomAttributes(attrs);
        init();
    }

    public void addItem(@StringRes int key, CharSequence value) {
        // A row with a null or empty value is dropped unless empty values are allowed.
        if (allowEmptyValue || !TextUtils.isEmpty(value)) {
            View item = inflateItem(key, value);
            item.setVisibility(View.VISIBLE);
            // Goes at the end of the visible group, ahead of hidden rows and the label; with
            // children v0, v1, h0, label and a count of 2, the row lands at index 2 and the count
            // becomes 3.
            addView(item, totalVisibleItems++);
        }
    }

    public void addHiddenItem(@StringRes int key, CharSequence value) {
        if (allowEmptyValue || !TextUtils.isEmpty(value)) {
            View item = inflateItem(key, value);
            item.setVisibility(View.GONE);
            // Goes after the last hidden row and just before the label, which always sits last
            // once it exists.
            addView(item, totalVisibleItems + totalHiddenItems++);

            if (totalHiddenItems == 1) {
                // Add "Read More" button for the 1st time only
                addReadMoreButton();
            }
        }
    }

    public void setAllowEmptyValue(boolean allowEmpty) {
        allowEmptyValue = allowEmpty;
    }

    private View inflateItem(@StringRes int key, CharSequence value) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.listing_name_value_item, this, false);
        TextView tvName = (TextView) view.findViewById(R.id.name);
        // The key is a string resource id, so the TextView resolves it.
        tvName.setText(key);
        TextView tvValue = (TextView) view.findViewById(R.id.value);
        tvValue.setText(value);

        return view;
    }

    private void addReadMoreButton() {
        TextView readMoreView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.read_more_label, this, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        readMoreView.setGravity(Gravity.CENTER);

        readMoreView.setOnClickListener(view -> {
            // Show all hidden items, and hide "Read More"
            for (int i = 0; i < totalHiddenItems; i++) {
                // Hidden rows fill the indices directly after the visible group, so offsetting by
                // the visible count reaches each one.
                getChildAt(totalVisibleItems + i).setVisibility(View.VISIBLE);
            }

            view.setVisibility(View.GONE);
        });

        // Appended as the last child, so later hidden rows are inserted ahead of it.
        addView(readMoreView, getChildCount(), params);
    }

    private void retrieveCustomAttributes(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ExpandableKeyValueLayout, 0, 0);

        try {
            // Reads the first attribute of the styleable, defaulting to false.
            allowEmptyValue = a.getBoolean(0, false);

        } finally {
            a.recycle();
        }
    }

    private void init() {
        setOrientation(VERTICAL);

        // Layout transitions require Android 3.0 (level 11)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayoutTransition(new LayoutTransition());
        }
    }
}
