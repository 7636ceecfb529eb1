/*
 * Shows the rows of a Cursor of abbreviation/description pairs as a multiple choice list in a
 * dialog, and keeps the chosen rows in the ArrayMap passed to the constructor, keyed by
 * abbreviation. swapCursor rebuilds the checked row positions from that map. Each click in the
 * dialog updates both the checked positions and the map at once. Closing the dialog with OK or by
 * cancelling refreshes the joined label and notifies the listener.
 */
package com.dormefen.android.apps.ui.search;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.util.StringUtils;
import com.dormefen.android.apps.widget.AlertDialogBuilder;

/**
 * A {@link DialogSpinner} that shows the rows of a {@link Cursor} in a multiple choice
 * {@link ListView} and keeps the chosen entries in an {@link ArrayMap}.
 * <p/>
 */
class ArrayDialogSpinner extends DialogSpinner {
    final MultiChoiceCursorAdapter mAdapter;

    /**
     * Creates new class.
     * @param builder    builder used to show the choice dialog
     * @param view       a {@link View}
     * @param labelId    {@link android.content.res.Resources} id of label
     * @param titleId    {@link android.content.res.Resources} id of title
     * @param selections Map of the selected abbreviations to their descriptions
     */
    ArrayDialogSpinner(final AlertDialogBuilder builder, final View view, final int labelId,
            final int titleId, final ArrayMap<String, String> selections) {
        super(builder, view, labelId, titleId);

        // The adapter stores the caller's selections map itself rather than a copy, so every
        // toggle and clear is made directly on that map.
        mAdapter = new MultiChoiceCursorAdapter(mView.getContext(), selections);
        // Shows any preselected descriptions before the first cursor arrives.
        setText();
        view.setOnClickListener(v -> {
            // A new ListView is built on every click, so the checked rows have to be copied from
            // mChecked each time the dialog opens.
            final ListView listView = new ListView(mView.getContext());
            listView.setId(android.R.id.list);
            listView.setDivider(null);
            listView.setDividerHeight(0);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(mAdapter);
            final SparseBooleanArray booleanArray = mAdapter.mChecked;
            // Only positions recorded in mChecked are set. An abbreviation that has no row in the
            // current cursor simply has no checked item.
            for (int i = 0, count = booleanArray.size(); i < count; i++) {
                listView.setItemChecked(booleanArray.keyAt(i), booleanArray.valueAt(i));
            }

            // CHOICE_MODE_MULTIPLE already toggles the ListView's own check mark. This call keeps
            // the adapter's mChecked and the selections map in step with it.
            listView.setOnItemClickListener((parent, itemView, position, id) -> mAdapter.toggle(position));
            mBuilder.setTitle(mDialogTitle)
                    .setView(listView)
                    .setPositiveButton(android.R.string.ok,
                            (dialogInterface, i) -> setValues())
                    .setOnCancelListener(dialogInterface -> {
                        // Toggles have already changed the map, so cancelling applies them just as
                        // OK does. It only refreshes the label and notifies the listener.
                        setValues();
                        dialogInterface.dismiss();
                    })
                    .create()
                    .show();
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void swapCursor(final Cursor cursor) {
        mAdapter.swapCursor(cursor);

        // The spinner is clickable only when the cursor has at least one row. Both a null cursor
        // and an empty cursor disable it.
        final boolean enabled = cursor != null && cursor.getCount() > 0;
        mView.setEnabled(enabled);
        mLabelTextView.setEnabled(enabled);
        mSpinnerTextView.setEnabled(enabled);
        // A null cursor drops every selection. A new cursor keeps the map, and the adapter has
        // already recomputed the checked positions from it.
        if (cursor == null) {
            clearSelection();
        } else {
            setText();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearSelection() {
        // This empties the caller's map as well, because the adapter holds that same instance.
        mAdapter.mSelection.clear();
        // mChecked stays null until the adapter's first swapCursor call.
        if (mAdapter.mChecked != null) {
            mAdapter.mChecked.clear();
        }
        setText();
    }

    /**
     * Applies the current selection: refreshes the label, then notifies the listener if one is
     * set.
     */
    void setValues() {
        setText();
        if (mListener != null) {
            mListener.onSelectionChanged();
        }
    }

    /**
     * Shows the joined selected descriptions, or the spinner label when nothing is selected.
     */
    private void setText() {
        final String text = StringUtils.join(", ", mAdapter.mSelection.values());
        if (TextUtils.isEmpty(text)) {
            mSpinnerTextView.setText(mSpinnerLabel);
        } else {
            mSpinnerTextView.setText(text);
        }
    }

    /**
     * Custom adapter to used in {@link android.widget.ListView#setAdapter(android.widget.ListAdapter)}
     */
    private static class MultiChoiceCursorAdapter extends SimpleCursorAdapter {
        /**
         * Maps row positions in the current cursor to checked state. It is rebuilt on every cursor
         * swap.
         */
        private SparseBooleanArray mChecked;
        /**
         * Selected abbreviation mapped to description, shared with the enclosing spinner.
         */
        ArrayMap<String, String> mSelection;

        public MultiChoiceCursorAdapter(Context context,
                ArrayMap<String, String> selection) {
            // No cursor is given at construction. Rows bind the "description" column to text1.
            super(context, R.layout.dialog_multichoice_list_item, null,
                    new String[]{"description"},
                    new int[]{android.R.id.text1}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            mSelection = selection;
        }

        @Override
        public Cursor swapCursor(Cursor c) {
            // Positions are only valid for one cursor, so checks are recomputed on each swap, for
            // an empty map as well.
            mChecked = new SparseBooleanArray(c != null ? c.getCount() : 0);
            // For example, if the map holds key "A" and row 3 has abbreviation "A", position 3 is
            // marked true. The scan moves the cursor before it is handed to super.
            if (!mSelection.isEmpty() && c != null && c.moveToFirst()) {
                do {
                    final String abbreviation =
                            c.getString(c.getColumnIndexOrThrow("abbreviation"));
                    if (mSelection.containsKey(abbreviation)) {
                        mChecked.put(c.getPosition(), true);
                    }
                } while (c.moveToNext());
            }
            // The parent's swapCursor is called only after mChecked is rebuilt, so rows are never
            // shown with positions from the previous cursor.
            return super.swapCursor(c);
        }

        private void toggle(int position) {
            // get returns false for a missing key, so the first toggle of a row sets it to true.
            mChecked.put(position, !mChecked.get(position));
            // getItem positions the adapter's cursor on this row before its columns are read.
            final Cursor item = (Cursor) getItem(position);
            final String abbreviation =
                    item.getString(item.getColumnIndexOrThrow("abbreviation"));
            final String description =
                    item.getString(item.getColumnIndexOrThrow("description"));
            // Add or remove by abbreviation, so the map mirrors the checked state. A row checked
            // once holds key to description, and a second click removes it.
            if (mSelection.containsKey(abbreviation)) {
                mSelection.remove(abbreviation);
            } else {
                mSelection.put(abbreviation, description);
            }
        }
    }

}
