/*
 * Shows a multiple-choice list of reference-data rows whose type is the reference-key argument,
 * and reports the current picks to a parent SelectionChangeListener. onAttach resolves the
 * listener and the key, onCreateView sets the header and tap handling, and onActivityCreated
 * builds the adapter and restarts the loader. Each loaded cursor feeds both the adapter and
 * preselect. The map mSelection, keyed by abbreviation, is shared by the tap handler, preselect,
 * toggleSelection and clearSelection, and each of them hides the done button whenever it leaves
 * the map empty.
 */
package com.dormefen.android.apps.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.AutoSuggestItem;
import com.dormefen.android.apps.util.FragmentUtils;
import com.dormefen.android.sqlite.BaseContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationOptionsFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    public static final String EXTRA_REFERENCE_KEY = LocationOptionsFragment.class.getName()
            + ".EXTRA_REFERENCE_KEY";

    public static final String EXTRA_ITEM = LocationOptionsFragment.class.getName() + ".EXTRA_ITEM";

    /**
     * Maps each picked row's "abbreviation" to its "description"; because keys are unique, tapping
     * the same row twice adds and then removes one entry.
     */
    final ArrayMap<String, String> mSelection = new ArrayMap<>();

    SelectionChangeListener mListener;

    CursorAdapter mAdapter;

    View mButton;

    String mReferenceKey;

    private ListView mListView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment cannot report picks without this parent, so attaching under a parent that
        // lacks the interface fails at once.
        mListener = FragmentUtils.getParent(this, SelectionChangeListener.class);
        if (mListener == null) {
            throw new IllegalArgumentException(
                    "Parent must implement " + SelectionChangeListener.class.getName());
        }
        // Missing arguments or a missing key both become "", because a switch on a null String
        // throws NullPointerException in onCreateView and in the tap handler.
        mReferenceKey = getArguments() != null ? getArguments().getString(EXTRA_REFERENCE_KEY) : "";
        if (mReferenceKey == null) {
            mReferenceKey = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_options_fragment, container, false);
        // Populate headers.
        int title;
        // Any key other than the HDB estate one, including "", gets the districts header.
        switch (mReferenceKey) {
            case "RD_HDB_ESTATE":
                title = R.string.hdb_estates;
                break;
            case "RD_DISTRICT_CODE":
            default:
                title = R.string.districts;
                break;
        }
        ((TextView) view.findViewById(R.id.text_view)).setText(title);
        // Setup done button.
        mButton = view.findViewById(R.id.done_button);
        mButton.setOnClickListener(v -> mListener.onSelectionDone());
        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setOnItemClickListener((parent, view1, position, id) -> {
            // With a CursorAdapter this is the shared cursor moved to the tapped position; it is
            // null when no cursor is loaded yet.
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            if (cursor == null) {
                return;
            }
            toggleSelection(cursor);
            mButton.setVisibility(mSelection.isEmpty() ? View.GONE : View.VISIBLE);
            AutoSuggestItem autoSuggestItem = null;

            // Only these two keys build an item; for any other key it stays null, so the listener
            // gets null even when rows are picked.
            switch (mReferenceKey) {
                case "RD_HDB_ESTATE":
                    autoSuggestItem = AutoSuggestItem.fromHdbEstates(mSelection);
                    break;
                case "RD_DISTRICT_CODE":
                    autoSuggestItem = AutoSuggestItem.fromDistricts(mSelection);
                    break;
                default:
                    break;
            }
            // An empty map is always reported as null; for example, unchecking the only picked row
            // sends null and hides the done button.
            mListener.onSelectionChange(mSelection.isEmpty() ? null : autoSuggestItem);
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup and initialize adapter.
        mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_list_item_multiple_choice,
                null, new String[]{"description"}, new int[]{android.R.id.text1},
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        // mListView was set in onCreateView, which runs before onActivityCreated, so it is
        // non-null here.
        mListView.setAdapter(mAdapter);
        // Initialize the loader.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection returns every column, which covers the "abbreviation" and
        // "description" columns read in preselect and toggleSelection. The rows come back sorted
        // by description, ignoring case.
        return new CursorLoader(getActivity(), BaseContract.ReferenceData.CONTENT_URI, null,
                "reference_data_type=?", new String[]{mReferenceKey},
                "description COLLATE NOCASE ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        // This runs on every finished load, so a reload checks the preselected rows again and
        // re-adds them to the map.
        preselect(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    /**
     * Resets both the list's checked state and the map, but does not call the listener.
     */
    public void clearSelection() {
        mListView.clearChoices();
        mListView.requestLayout();
        mSelection.clear();
        mButton.setVisibility(View.GONE);
    }

    private void preselect(Cursor cursor) {
        // The item passed in the arguments says which abbreviations start out checked; with no
        // item or no values, nothing is preselected.
        AutoSuggestItem autoSuggestItem = getArguments().getParcelable(EXTRA_ITEM);
        if (autoSuggestItem == null || autoSuggestItem.getValues() == null || autoSuggestItem.getValues().length == 0) {
            return;
        }

        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        List<String> values = new ArrayList<>(Arrays.asList(autoSuggestItem.getValues()));
        do {
            boolean selected = values.contains(
                    cursor.getString(cursor.getColumnIndexOrThrow("abbreviation")));
            if (selected) {
                // The adapter shows this same cursor in the same order, so the cursor position
                // equals the list row to check.
                mListView.setItemChecked(cursor.getPosition(), true);
                mSelection.put(cursor.getString(cursor.getColumnIndexOrThrow("abbreviation")),
                        cursor.getString(cursor.getColumnIndexOrThrow("description")));
            }
        } while (cursor.moveToNext());
        mButton.setVisibility(mSelection.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Only the map is changed here; for example, tapping code "X" when it is absent stores X with
     * its description, and the next tap on X removes it.
     */
    void toggleSelection(Cursor cursor) {
        String code =
                cursor.getString(cursor.getColumnIndexOrThrow("abbreviation"));
        String name =
                cursor.getString(cursor.getColumnIndexOrThrow("description"));
        if (mSelection.containsKey(code)) {
            mSelection.remove(code);
        } else {
            mSelection.put(code, name);
        }
    }
}
