/*
 * Dialog for picking a from/to pair of reference-data values for one min/max search criterion.
 * createInstance packs the criterion type, reference type, title resource and initial from/to keys
 * into the arguments, and onCreateDialog reads them back to build a FromToSpinnerWidget. Both
 * spinners are filled from a single reference list loaded asynchronously, each preselected by its
 * own initial key. Every selection change in the widget is stored in the fields below, and OK
 * reports the last stored pair to the parent through FromToSelectionCallbacks, but only if a
 * change happened. Cancel closes the dialog without reporting anything.
 */
package com.dormefen.android.apps.ui.search;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.ReferenceData;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.ui.fragment.BaseDialogFragment;
import com.dormefen.android.apps.util.FragmentUtils;
import com.dormefen.android.apps.util.ReferenceDataUtil;
import com.dormefen.android.apps.widget.FromToSpinnerWidget;

public class FromToSelectionDialogFragment extends BaseDialogFragment {

    private static final String EXTRA_REFERENCE_TYPE = FromToSelectionDialogFragment.class.getName() + ".EXTRA_REFERENCE_TYPE";
    private static final String EXTRA_MIN_MAX_TYPE = FromToSelectionDialogFragment.class.getName() + ".EXTRA_MIN_MAX_TYPE";
    private static final String EXTRA_LAYBEL_ID = FromToSelectionDialogFragment.class.getName() + ".EXTRA_LAYBEL_ID";
    private static final String EXTRA_FROM_KEY = FromToSelectionDialogFragment.class.getName() + ".EXTRA_FROM_KEY";
    private static final String EXTRA_TO_KEY = FromToSelectionDialogFragment.class.getName() + ".EXTRA_TO_KEY";

    /**
     * The parent receiving the result; set on attach and cleared on detach.
     */
    FromToSelectionCallbacks mListener;
    ReferenceData mCurrentFrom;
    ReferenceData mCurrentTo;
    /**
     * Stays false until the widget reports a change, so OK with an untouched selection reports
     * nothing.
     */
    boolean mSelectionChanged = false;

    public static FromToSelectionDialogFragment createInstance(SearchCriteria.MinMaxCriteriaType type, String referenceType, int labelResId, String initialFromKey, String initialToKey) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_REFERENCE_TYPE, referenceType);
        // Stored as an ordinal and rebuilt with values() in onCreateDialog, so both sides depend
        // on the same enum order.
        bundle.putInt(EXTRA_MIN_MAX_TYPE, type.ordinal());
        bundle.putInt(EXTRA_LAYBEL_ID, labelResId);
        bundle.putString(EXTRA_FROM_KEY, initialFromKey);
        bundle.putString(EXTRA_TO_KEY, initialToKey);
        FromToSelectionDialogFragment fragment = new FromToSelectionDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = FragmentUtils.getParent(this, FromToSelectionCallbacks.class);
        // Fails as soon as the dialog attaches if no parent implements the callbacks, rather than
        // silently dropping the result later.
        if (mListener == null) {
            throw new IllegalArgumentException("host activity or fragment must implement " + FromToSelectionCallbacks.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        int labelResId = bundle.getInt(EXTRA_LAYBEL_ID);
        String referenceType = bundle.getString(EXTRA_REFERENCE_TYPE);
        SearchCriteria.MinMaxCriteriaType type = SearchCriteria.MinMaxCriteriaType.values()[bundle.getInt(EXTRA_MIN_MAX_TYPE)];
        String initialFromKey = bundle.getString(EXTRA_FROM_KEY);
        String initialToKey = bundle.getString(EXTRA_TO_KEY);

        FromToSpinnerWidget fromToSpinner = new FromToSpinnerWidget(getActivity());
        // Tags the widget with its criterion type.
        fromToSpinner.setTag(type);
        // Overwrites the pair on each change, so only the latest from/to values are reported.
        fromToSpinner.setOnSelectionChangedListener((from, to) -> {
            mCurrentTo = to;
            mCurrentFrom = from;
            mSelectionChanged = true;
        });

        // The list arrives later through a callback; the same list feeds both spinners, each
        // preselected by its own initial key.
        ReferenceDataUtil.getArrayListAsync(getActivity(), referenceType, true, list -> {
            fromToSpinner.setFromData(list, initialFromKey);
            fromToSpinner.setToData(list, initialToKey);
        });

        int padding = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        fromToSpinner.setPadding(0, padding, 0, 0);

        return getBaseActivity().getAlertDialogBuilder()
                .setTitle(labelResId)
                .setView(fromToSpinner)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    // mListener can be null if the dialog has detached by the time the button
                    // runs.
                    if (mListener != null && mSelectionChanged) {
                        mListener.onFromToSelected(type, referenceType, mCurrentFrom, mCurrentTo);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create();
    }

    /**
     * Implemented by the host to receive the criterion type, reference type and the chosen from
     * and to values.
     */
    public interface FromToSelectionCallbacks {
        void onFromToSelected(SearchCriteria.MinMaxCriteriaType type, String referenceType, ReferenceData from, ReferenceData to);
    }
}
