/*
 * Shows a clickable view that opens a dialog listing the rows of a cursor, with the spinner's own
 * label always added as the first row. Choosing a row puts one entry, code to description, into
 * the selection map, updates the spinner text and notifies the listener. The selection map is the
 * one passed to the constructor and is changed in place, so the caller sees every change.
 * swapCursor must supply data before the list has any rows.
 */
package com.dormefen.android.apps.ui.search;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.util.StringUtils;
import com.dormefen.android.apps.widget.AlertDialogBuilder;

/**
 * An implementation of {@link DialogSpinner} for a single selection.
 */
public class SingleDialogSpinner extends DialogSpinner {
    final SimpleCursorAdapter mAdapter;
    private final ArrayMap<String, String> mSelection;

    public SingleDialogSpinner(AlertDialogBuilder builder, final View view, int spinnerLabel, int dialogTitle, ArrayMap<String, String> selection) {
        super(builder, view, spinnerLabel, dialogTitle);
        mSelection = selection;

        // The adapter starts with no cursor and shows the "description" column in text1. Flag 2
        // registers a content observer.
        mAdapter = new SimpleCursorAdapter(mView.getContext(), R.layout.dialog_list_item, null, new String[]{"description"}, new int[]{android.R.id.text1}, 2);
        setText();

        // Each click builds a new dialog from the shared builder, so the list always shows the
        // adapter's current cursor.
        view.setOnClickListener(v -> {
            mBuilder.setTitle(mDialogTitle)
                    .setAdapter(mAdapter, (dialog, which) -> {
                        setValue(which);
                        dialog.dismiss();
                    })
                    .create()
                    .show();
        });
    }

    @Override
    public void swapCursor(Cursor cursor) {
        mAdapter.swapCursor(cursor != null ? wrap(cursor) : null);
        // This counts the caller's cursor, not the wrapped one. The wrapped cursor always has the
        // label row, so it would never read as empty.
        boolean hasData = cursor != null && cursor.getCount() > 0;
        mView.setEnabled(hasData);
        mLabelTextView.setEnabled(hasData);
        mSpinnerTextView.setEnabled(hasData);

        // Only a null cursor clears the selection. An empty cursor disables the views but keeps
        // any earlier choice.
        if (cursor == null) {
            clearSelection();
        }
    }

    @Override
    public void clearSelection() {
        mSelection.clear();
        setText();
    }

    /**
     * Wrap a cursor by injecting an item at the beginning of the cursor (i.e. place it at position 0).
     *
     * @param cursor the cursor to wrap.
     * @return the wrapped cursor.
     */
    private Cursor wrap(final Cursor cursor) {
        MatrixCursor defaultCursor = new MatrixCursor(LOADER_PROJECTION);
        // This row sits at position 0 of every list. Picking it passes index 0 to setValue like
        // any other row.
        defaultCursor.addRow(new String[]{"-1", null, mSpinnerTextView.getResources().getString(mSpinnerLabel)});
        final Cursor[] cursors = {defaultCursor, cursor};
        return new MergeCursor(cursors);
    }

    /**
     * Sets the selection value from the adapter and the selected index.
     *
     * @param which index of the selection
     */
    void setValue(int which) {
        // If the index is out of range, moveToPosition returns false, and the selection and
        // listener stay unchanged.
        if (mAdapter.getCursor().moveToPosition(which)) {
            final String code = mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("abbreviation"));
            final String description = mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("description"));
            mSelection.clear();
            // The map always ends with exactly one entry. An empty code stores null instead of its
            // description. For example, code "A" with description "Flat" gives {A: Flat}, and the
            // spinner shows "Flat".
            mSelection.put(code, TextUtils.isEmpty(code) ? null : description);
            setText();
            if (mListener != null) {
                mListener.onSelectionChanged();
            }
        }
    }

    private void setText() {
        // If the joined description text is empty, the spinner falls back to the label resource.
        final String label = StringUtils.join("", mSelection.values());
        if (TextUtils.isEmpty(label)) {
            mSpinnerTextView.setText(mSpinnerLabel);
        } else {
            mSpinnerTextView.setText(label);
        }
    }
}
