/*
 * A multi-select group of SearchCriteriaRadioButton children that tracks which child ids are
 * checked and reports their string values to an OnValueChangedListener. After inflation,
 * generateMap builds the id-to-value map that check, setCheckedValue and the reported values all
 * depend on, and it rejects children that are not such buttons or have no id. A pass-through
 * hierarchy listener gives each added button a CheckedStateTracker, so a click flows from the
 * button's widget listener into changeCheckedId, which updates the set and notifies. clearCheck
 * turns that tracking off while it unchecks and then sends one notification.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchCriteriaRadioGroup extends LinearLayout {

    /**
     * Filled only in onFinishInflate, so buttons added later have no entry: check ignores them and
     * their values are left out of notifications.
     */
    private Map<Integer, String> mResourceStringMap = new HashMap<Integer, String>();

    /**
     * A HashSet, so duplicates collapse and the order of reported values is not defined.
     */
    private Set<Integer> mCheckedIds;

    /**
     * True while clearCheck() unchecks the children, so that their individual
     * check changes are not tracked.
     */
    boolean mProtectFromCheckedChange = false;

    public SearchCriteriaRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mCheckedIds = new HashSet<Integer>();
        // Calls the super method because this class's own override only stores the caller's
        // listener inside the pass-through listener.
        super.setOnHierarchyChangeListener(mPassThroughListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        generateMap();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        if (child instanceof SearchCriteriaRadioButton) {
            final SearchCriteriaRadioButton button = (SearchCriteriaRadioButton) child;
            // A button checked in the layout counts as soon as it is added. During inflation the
            // map is still empty, so such a notification lists no values.
            if (button.isChecked()) {
                changeCheckedId(button.getId(), true);
            }
        } else {
            throw new IllegalArgumentException(
                    "SearchCriteriaRadioGroup can only have SearchCriteriaRadioButton as child");
        }
    }

    final CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener = new CheckedStateTracker();

    /**
     * Only checks; other checked buttons stay checked. The setChecked call reaches changeCheckedId
     * through the button's wrapper and the tracker.
     */
    public void check(int id) {
        if (this.mResourceStringMap.containsKey(id)) {
            setCheckedStateForView(id, true);
        }
    }

    /**
     * Notifies even when the set did not change, for example when an id that is already present is
     * added again.
     */
    void changeCheckedId(int id, boolean add) {
        if (add) {
            mCheckedIds.add(id);
        } else {
            mCheckedIds.remove(id);
        }
        notifyValueChangeListener();
    }

    /**
     * The flag makes the tracker return early for each uncheck. This keeps mCheckedIds from being
     * changed while it is being iterated, and it means the listener gets one notification with an
     * empty list instead of one per button.
     */
    public void clearCheck() {
        mProtectFromCheckedChange = true;
        for (Integer id : mCheckedIds) {
            setCheckedStateForView(id, false);
        }
        mCheckedIds.clear();
        notifyValueChangeListener();
        mProtectFromCheckedChange = false;
    }

    /**
     * Builds a fresh list on each call and skips ids that have no entry in the map.
     */
    private void notifyValueChangeListener() {
        if (mOnValueChangedListener != null) {
            List<String> values = new ArrayList<String>();
            for (Integer id : mCheckedIds) {
                if (this.mResourceStringMap.containsKey(id)) {
                    values.add(this.mResourceStringMap.get(id));
                }
            }
            mOnValueChangedListener.onValueChanged(values);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        View checkedView = findViewById(viewId);
        if (checkedView != null && checkedView instanceof SearchCriteriaRadioButton) {
            ((SearchCriteriaRadioButton) checkedView).setChecked(checked);
        }
    }

    /**
     * Runs once after inflation. An id-less child throws because the map is keyed by id.
     */
    private void generateMap() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof SearchCriteriaRadioButton) {
                if (v.getId() == View.NO_ID) {
                    throw new InflateException(
                            "SearchCriteriaRadioGroup children should have an id");
                }
                SearchCriteriaRadioButton child = (SearchCriteriaRadioButton) v;
                this.mResourceStringMap.put(v.getId(), child.getValue());
            } else {
                throw new InflateException(
                        "SearchCriteriaRadioGroup can only have SearchCriteriaRadioButton as child");
            }
        }
    }

    public interface OnValueChangedListener {
        void onValueChanged(List<String> values);
    }

    private OnValueChangedListener mOnValueChangedListener;

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mOnValueChangedListener = listener;
    }

    /**
     * Case-insensitive. If several buttons share a value, the first one in HashMap iteration order
     * wins. null means no match.
     */
    private Integer getCheckedId(String value) {
        if (value != null) {
            for (Map.Entry<Integer, String> entry : this.mResourceStringMap.entrySet()) {
                if (entry != null && value.equalsIgnoreCase(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    public void setCheckedValue(String value) {
        Integer checkedId = getCheckedId(value);
        if (checkedId != null) {
            check(checkedId);
        }
    }

    /**
     * Returns a set of the ids of the child radio buttons which are currently checked.
     * 
     * @return A set of the ids of the checked radio buttons in this group.
     */
    public Set<Integer> getCheckedRadioButtonIds() {
        // Returns the group's own set rather than a copy, so changes made by the caller alter the
        // group's tracking.
        return mCheckedIds;
    }

    private final PassThroughHierarchyChangeListener mPassThroughListener = new PassThroughHierarchyChangeListener();

    private class PassThroughHierarchyChangeListener implements
            ViewGroup.OnHierarchyChangeListener {
        ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener;

        public void onChildViewAdded(View parent, View child) {
            // Only direct button children of this group get the tracker. The caller's own listener
            // still sees every change.
            if (parent == SearchCriteriaRadioGroup.this && child instanceof SearchCriteriaRadioButton) {
                ((SearchCriteriaRadioButton) child)
                        .setOnCheckedChangeWidgetListener(mChildOnCheckedChangeListener);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewAdded(parent, child);
            }
        }

        public void onChildViewRemoved(View parent, View child) {
            if (parent == SearchCriteriaRadioGroup.this && child instanceof SearchCriteriaRadioButton) {
                ((SearchCriteriaRadioButton) child).setOnCheckedChangeWidgetListener(null);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }
        }
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // the user listener is delegated to our pass-through listener
        mPassThroughListener.mOnHierarchyChangeListener = listener;
    }

    private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // ignore changes made by clearCheck()
            if (mProtectFromCheckedChange) {
                return;
            }

            // Keyed by the button's id, so the button must be one of the group's id-bearing
            // children for its value to be reported.
            changeCheckedId(buttonView.getId(), isChecked);
        }
    }
}
