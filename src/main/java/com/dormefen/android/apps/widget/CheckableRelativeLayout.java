/*
 * Keeps a checked flag for a list row, exposes it to the drawable state as state_checked so
 * background selectors can react, and passes every setChecked call down to each direct child that
 * implements Checkable. toggle goes through setChecked, so the drawable refresh and the child
 * updates happen in that one place.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A list row that can be checked. Its checked state is passed to the {@link Checkable} children,
 * such as a {@link CheckedImageView} thumbnail.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            // The drawable state is rebuilt only when the flag really changes;
            // refreshDrawableState calls onCreateDrawableState again.
            refreshDrawableState();
        }
        // Children are set even when the flag did not change, so a child added or reused since the
        // last change is brought in line; only direct children are visited, not deeper
        // descendants.
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is asked for so that mergeDrawableStates has room for the single
        // state_checked entry.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
