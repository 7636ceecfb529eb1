/*
 * Shows an autocomplete field of condo suggestions, pre-filled from an optional argument string,
 * and reports focus changes and chosen suggestions to a parent that implements
 * AutoSuggestCallbacks. The parent is looked up when the fragment attaches and cleared when it
 * detaches, so both listeners check it for null before calling it.
 */
package com.dormefen.android.apps.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.AutoSuggestRequest;
import com.dormefen.android.apps.models.AutoSuggestItem;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.util.FragmentUtils;

public class AutoSuggestFragment extends BaseFragment {

    public static final String EXTRA_AUTOSUGGEST_STRING = AutoSuggestFragment.class.getName() + ".EXTRA_AUTOSUGGEST_STRING";
    /**
     * Set in onAttach and cleared in onDetach; it stays null if no parent implementing the
     * interface is found.
     */
    AutoSuggestCallbacks mCallbacks = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallbacks = FragmentUtils.getParent(this, AutoSuggestCallbacks.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.condo_autosuggest_fragment, container, false);
        AutoCompleteTextView autocomplete = (AutoCompleteTextView) v.findViewById(R.id.condo_directory_autocomplete);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Seeds the field with the search text passed in the arguments.
            String autoSuggestStr = getArguments().getString(EXTRA_AUTOSUGGEST_STRING);
            autocomplete.setText(autoSuggestStr);
        }

        final AutoSuggestAdapter adapter = new AutoSuggestAdapter(getActivity(), AutoSuggestRequest.RequestType.Condo);

        autocomplete.setAdapter(adapter);

        autocomplete.setOnFocusChangeListener((v1, hasFocus) -> {
            if (mCallbacks != null) {
                mCallbacks.onAutoSuggestFocussed(hasFocus);
            }
        });

        autocomplete.setOnItemClickListener((parent, view, position, id) -> {
            // Uses the adapter's item at the clicked position; a null item or a missing parent
            // means nothing is reported.
            AutoSuggestItem autoSuggest = (AutoSuggestItem) adapter.getItem(position);
            if (autoSuggest != null && mCallbacks != null) {
                mCallbacks.onAutoSuggestItemSelected(autoSuggest);
            }
        });

        return v;
    }

    /**
     * Implemented by the hosting activity or fragment to receive the selected suggestion and the
     * field's focus state.
     */
    public interface AutoSuggestCallbacks {
        void onAutoSuggestItemSelected(AutoSuggestItem autoSuggest);
        void onAutoSuggestFocussed(boolean hasFocus);
    }

}
