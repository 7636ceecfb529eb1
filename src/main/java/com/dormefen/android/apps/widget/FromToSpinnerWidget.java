/*
 * Shows two pickers for choosing a "from" and a "to" entry out of reference data lists. Each list
 * starts with an "Any" entry at position 0. Each picker mirrors its position into a field, and
 * after each change the pair is checked so that "from" never ranks above "to", moving the other
 * picker when it would. The listener hears only about selections that passed that check.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.ReferenceData;
import com.dormefen.android.apps.models.ReferenceDataArrayList;

public class FromToSpinnerWidget extends LinearLayout {
    final ReferenceDataArrayList mFromData;
    final ReferenceDataArrayList mToData;
    private final NumberPicker mFromPicker;
    private final NumberPicker mToPicker;
    OnSelectionChangedListener mListener;
    int mSelectedFromPosition;
    int mSelectedToPosition;

    public FromToSpinnerWidget(Context context) {
        super(context);
        mSelectedFromPosition = 0;
        mSelectedToPosition = 0;
        // Both lists begin with a null-keyed "Any" entry, so position 0 always means no limit.
        mFromData = new ReferenceDataArrayList();
        mToData = new ReferenceDataArrayList();

        inflate(context, R.layout.from_to_number_picker, this);

        mFromPicker = (NumberPicker) findViewById(R.id.np_from);
        mToPicker = (NumberPicker) findViewById(R.id.np_to);

        mFromData.add(new ReferenceData(null, context.getString(R.string.ANDROID_ANY)));
        mToData.add(new ReferenceData(null, context.getString(R.string.ANDROID_ANY)));

        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setFromData(ReferenceDataArrayList data, String initialSelectedKey) {
        if (data == null) {
            throw new IllegalArgumentException("Data set cannot be null");
        }

        // New entries are appended after the existing ones, after "Any".
        mFromData.addAll(data);
        setData(mFromPicker, mFromData, initialSelectedKey, Side.From);
    }

    public void setToData(ReferenceDataArrayList data, String initialSelectedKey) {
        if (data == null) {
            throw new IllegalArgumentException("Data set cannot be null");
        }

        mToData.addAll(data);
        setData(mToPicker, mToData, initialSelectedKey, Side.To);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener selectionChangedListener) {
        mListener = selectionChangedListener;
    }

    private void setData(NumberPicker picker, ReferenceDataArrayList data, String initialSelectedKey, Side side) {
        picker.setMinValue(0);
        // The list always holds at least the "Any" entry, so the maximum is never below 0.
        picker.setMaxValue(data.size() - 1);
        picker.setWrapSelectorWheel(false);
        picker.setDisplayedValues(data.getValueStringArray());

        // The field is set before the picker so both agree from the start.
        int selection = getPosition(data, initialSelectedKey);
        setSelection(side, selection);

        picker.setValue(selection);

        picker.setOnValueChangedListener((numberPicker, oldVal, newVal) -> {
            setSelection(side, newVal);
            // When validate had to move a picker, the listener is not called for this change.
            if (validate(side)) {
                if (mListener != null) {
                    mListener.onSelectionChanged(mFromData.get(mSelectedFromPosition), mToData.get(mSelectedToPosition));
                }
            }
        });
    }

    private int getPosition(ReferenceDataArrayList data, String key) {
        int position = data.findMatchingKey(key);
        // A key that is absent, or null, resolves to position 0, the "Any" entry.
        if (position < 0) {
            position = 0;
        }

        return position;
    }

    void setSelection(Side side, int position) {
        switch (side) {
            case From:
                mSelectedFromPosition = position;
                break;

            case To:
                mSelectedToPosition = position;
                break;
        }

    }

    // Keeps the "from" value from exceeding the "to" value; returns false when a picker had to be adjusted
    boolean validate(Side side) {
        boolean valid = true;
        // Either side at "Any" means no bound, so nothing is compared.
        if (mSelectedFromPosition != 0 && mSelectedToPosition != 0) {
            if (mFromData.get(mSelectedFromPosition).compareTo(mToData.get(mSelectedToPosition)) > 0) {
                switch (side) {
                    case From:
                        // A "from" above the "to" pulls the "to" picker to the same key in the
                        // "to" list, or to "Any" when the key is absent there.
                        mToPicker.setValue(getPosition(mToData, mFromData.get(mSelectedFromPosition).key), true);
                        break;

                    case To:
                        // The "from" position is taken from the "to" entry's key, so "from" drops
                        // back to match "to", or to "Any" when the key is absent in the "from"
                        // list.
                        mSelectedFromPosition = getPosition(mFromData, mToData.get(mSelectedToPosition).key);
                        mFromPicker.setValue(getPosition(mFromData, mFromData.get(mSelectedFromPosition).key), true);
                        break;
                }

                valid = false;
            }
        }

        return valid;
    }

    enum Side {
        From, To
    }

    public interface OnSelectionChangedListener {
        public void onSelectionChanged(ReferenceData from, ReferenceData to);
    }
}
