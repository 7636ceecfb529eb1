package com.dormefen.android.apps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A more generic version of RadioGroup: all children must implement Checkable and at most one
 * of them is checked at a time.
 */
public class CheckableGroup extends LinearLayout {
    /**
     * Stays NO_ID until a child is checked, either in XML or through check().
     */
    private int mCheckedId = View.NO_ID;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public CheckableGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof Checkable)) {
                // Enforced once inflation is done, so children added later are not checked.
                throw new InflateException("Children must implement Checkable");
            }
            if (((Checkable) child).isChecked() && mCheckedId > 0) {
                // A second checked child in the layout fails inflation.
                throw new InflateException("Only one checked child is allowed");
            }
            if (((Checkable) child).isChecked()) {
                mCheckedId = child.getId();
            }
            // This replaces any click listener the child already had, so every click goes through
            // check().
            child.setOnClickListener(view -> {
                // A compound button has already flipped itself; put back the state the group holds.
                ((Checkable) view).setChecked(view.getId() == mCheckedId);
                check(view.getId());
            });
        }
    }

    public void check(final int id) {
        // Negative ids, and ids not found under this group, are ignored. Checking the already
        // checked id does nothing and fires no callback.
        if (id >= 0 && findViewById(id) != null) {
            if (mCheckedId != id) {
                // toggle() flips rather than sets, so the old child must be turned off before the
                // id moves and the new one is turned on.
                toggleCurrentCheck();
                mCheckedId = id;
                toggleCurrentCheck();
                if (mOnCheckedChangeListener != null) {
                    // Fires only when the checked child actually changes.
                    mOnCheckedChangeListener.onCheckedChanged(this, id);
                }
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    private void toggleCurrentCheck() {
        // Finds nothing for NO_ID, so the first check() only turns the new child on.
        Checkable checkable = (Checkable) findViewById(mCheckedId);
        if (checkable != null) {
            checkable.toggle();
        }
    }

    /**
     * Interface definition for a callback to be invoked when a child in this
     * group has its checked state changed.
     */
    public interface OnCheckedChangeListener {
        /**
         * Called when another child of the group has been checked through {@link #check(int)}.
         *
         * @param group     the {@link CheckableGroup} in which the check
         *                  has changed
         * @param checkedId the id of the newly checked child
         */
        void onCheckedChanged(CheckableGroup group, int checkedId);
    }
}
