package com.dormefen.android.apps.ui.search;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dormefen.android.apps.widget.AlertDialogBuilder;

/**
 * A spinner-like row that picks reference data in a dialog. The row holds a label
 * ({@code android.R.id.text1}) and the chosen value ({@code android.R.id.text2}); the choices come
 * from a cursor with the {@link #LOADER_PROJECTION} columns.
 */
public abstract class DialogSpinner {

    /**
     * Columns the choice cursors must have, in this order.
     */
    public static final String[] LOADER_PROJECTION = {"_id", "abbreviation", "description"};

    final AlertDialogBuilder mBuilder;
    final View mView;
    final TextView mLabelTextView;
    final TextView mSpinnerTextView;
    final int mSpinnerLabel;
    final int mDialogTitle;
    OnSelectionChangedListener mListener;

    /**
     * @param builder      builder used to show the choice dialog
     * @param view         the row, holding the label and value text views
     * @param spinnerLabel text shown while nothing is selected
     * @param dialogTitle  title of the choice dialog
     */
    DialogSpinner(AlertDialogBuilder builder, View view, int spinnerLabel, int dialogTitle) {
        mBuilder = builder;
        mView = view;
        mSpinnerLabel = spinnerLabel;
        mDialogTitle = dialogTitle;
        mLabelTextView = (TextView) view.findViewById(android.R.id.text1);
        mSpinnerTextView = (TextView) view.findViewById(android.R.id.text2);
    }

    public void setSelectionChangeListener(OnSelectionChangedListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the choices; a null cursor clears the selection.
     */
    public abstract void swapCursor(Cursor cursor);

    public abstract void clearSelection();

    /**
     * Called after the user changed the selection.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }
}
