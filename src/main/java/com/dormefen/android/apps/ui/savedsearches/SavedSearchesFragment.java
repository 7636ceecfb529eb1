/*
 * Shows the saved searches in a list and lets a long press start a contextual action mode, in
 * which rows are checked and the checked alerts are deleted after the user confirms. The
 * action-mode flag and the set of checked alert ids are shared by the mode callback, the click
 * handlers and the adapter. The adapter redraws each check box from them whenever
 * notifyDataSetChanged runs. Loading and deleting go through the host activity's session request
 * queue, and the list is fetched again after every delete. A local logout broadcast is registered
 * in onAttach and unregistered in onDetach, and the empty-state view is added to the activity's
 * content view and removed in onDestroyView.
 */
package com.dormefen.android.apps.ui.savedsearches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.AlertRequest;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.ui.BaseArrayAdapter;
import com.dormefen.android.apps.ui.GuruActivity;
import com.dormefen.android.apps.ui.listings.SearchResultActivity;
import com.dormefen.android.apps.ui.search.PropertySearchActivity;
import com.dormefen.android.apps.util.AppUtils;

import java.util.HashSet;
import java.util.Set;

public class SavedSearchesFragment extends ListFragment {

    SavedSearchesAdapter mAdapter;
    View mEmptyView;
    ActionMode mActionMode;
    /**
     * Set true when the action mode is created and false when it is destroyed. The adapter reads
     * it to show check boxes, and the click handlers read it to choose between toggling a row and
     * opening its results.
     */
    boolean mIsInActionMode;

    ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_contextual_remove, menu);
            // The flag must be set before notifyDataSetChanged so every visible row rebinds with
            // its check box shown.
            mIsInActionMode = true;
            mAdapter.notifyDataSetChanged();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Remove stays disabled while nothing is checked. toggle calls invalidate, which runs
            // this again after each check or uncheck.
            menu.findItem(R.id.menu_remove).setEnabled(!mCheckedIds.isEmpty());
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_remove:
                    requestRemoveAlerts();
                    return true;

                default:
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mIsInActionMode = false;
            // Clearing here covers both ending after a delete and the user dismissing the mode, so
            // the next action mode starts with nothing checked.
            mCheckedIds.clear();
            mAdapter.notifyDataSetChanged();
        }

    };
    /**
     * Holds the alert ids of checked rows, keyed by id rather than by list position; being a set,
     * each id is held at most once.
     */
    Set<String> mCheckedIds = new HashSet<>();
    private BroadcastReceiver mReceiver;



    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dormefen.android.apps.widget.ACTION_LOGOUT");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getBaseActivity().startMainActivity();
            }
        };
        // Uses the context given to onAttach; the matching unregister happens in onDetach.
        LocalBroadcastManager.getInstance(activity).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setItemsCanFocus(false);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        // The content view is passed only for layout parameters and is not attached here. The view
        // is added explicitly below and stays hidden until it becomes the list's empty view.
        mEmptyView = inflater.inflate(R.layout.empty_alert, getBaseActivity().getContentView(), false);
        mEmptyView.findViewById(R.id.button_search).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), PropertySearchActivity.class);
            startActivity(intent);
        });
        mEmptyView.setVisibility(View.GONE);
        getBaseActivity().getContentView().addView(mEmptyView);
        // A long press starts the action mode only when none is active. Otherwise it returns
        // false, so the press is not consumed.
        getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            if (!mIsInActionMode) {
                // mActionMode must be assigned before toggle, because toggle calls invalidate on
                // it.
                mActionMode = getBaseActivity().startSupportActionMode(mActionModeCallback);
                toggle(view, position);
                return true;
            }
            return false;
        });
        mAdapter = new SavedSearchesAdapter(getActivity());
        setListAdapter(mAdapter);
        // Keeps the list hidden behind the progress indicator until the first fetch result
        // arrives.
        setListShown(false);
        fetchSavedSearches();
    }

    @Override
    public void onDestroyView() {
        getBaseActivity().getContentView().removeView(mEmptyView);
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (mIsInActionMode) {
            toggle(v, position);
        } else {
            goToPropertyList(mAdapter.getItem(position));
        }
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        mReceiver = null;
        super.onDetach();
    }

    /**
     * Flips the row's check box directly and mirrors the change in mCheckedIds. For example,
     * tapping an unchecked row with id "a" adds "a", and tapping it again removes it. This needs
     * an active mActionMode.
     */
    void toggle(View view, int position) {
        CheckBox cb = (CheckBox) view.findViewById(android.R.id.checkbox);
        cb.toggle();
        String alertId = mAdapter.getItem(position).getAlertId();
        if (mCheckedIds.contains(alertId)) {
            mCheckedIds.remove(alertId);
        } else {
            mCheckedIds.add(alertId);
        }
        mActionMode.invalidate();
    }

    /**
     * SearchResultActivity receives the criteria under "searchCriteria" and the flag "savedsearch"
     * set to true.
     */
    private void goToPropertyList(SearchCriteria searchCriteria) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("searchCriteria", searchCriteria);
        bundle.putBoolean("savedsearch", true);

        Intent i = new Intent(getActivity(), SearchResultActivity.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    void fetchSavedSearches() {
        getBaseActivity().addNewSessionRequest(AlertRequest.createGetRequest(
                getActivity(),
                alerts -> {
                    // Results that arrive after the fragment's view is gone are dropped, since the
                    // list and adapter views no longer exist.
                    if (getView() != null) {
                        mAdapter.clear();
                        mAdapter.addItems(alerts);
                        setListShown(true);

                        // The empty view is attached only after the first result, so the empty
                        // state does not show while loading.
                        if (getListView().getEmptyView() == null) {
                            getListView().setEmptyView(mEmptyView);
                        }
                    }
                },
                error -> handleErrorResponse()));
    }

    /**
     * Asks for confirmation first. On OK it queues a delete for the checked ids and then finishes
     * the action mode, whose onDestroyActionMode clears mCheckedIds and hides the check boxes.
     */
    void requestRemoveAlerts() {
        getBaseActivity().getAlertDialogBuilder()
                .setMessage(R.string.delete_alert_confirmation)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    getBaseActivity().addNewSessionRequest(AlertRequest.createDeleteRequest(
                            getActivity(),
                            mCheckedIds,
                            response -> fetchSavedSearches(),
                            error -> {
                                // The list is reloaded even on failure so it shows whatever the
                                // server now holds, and a snackbar reports the error.
                                fetchSavedSearches();
                                AppUtils.showSnackbar(getView(), R.string.ANDROID_ERROR_PLS_TRY_AGAIN);
                            }));
                    mActionMode.finish();
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Shows an error snackbar whose retry action runs fetchSavedSearches again.
     */
    void handleErrorResponse() {
        AppUtils.showSnackbar(getView(), R.string.ANDROID_ERROR_PLS_TRY_AGAIN, R.string.photo_retry,
                v -> fetchSavedSearches());
    }

    /**
     * Casts the host unconditionally, so this fragment must be hosted by a GuruActivity or a
     * ClassCastException is thrown.
     */
    GuruActivity getBaseActivity() {
        return (GuruActivity) getActivity();
    }

    /**
     * Binds each SearchCriteria to a row with its alert name, description and a selection check
     * box.
     */
    private class SavedSearchesAdapter extends BaseArrayAdapter<SearchCriteria> {

        private LayoutInflater mInflater;

        SavedSearchesAdapter(Context context) {
            super(context, R.layout.list_item_saved_search_2, R.id.line1);
            mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchCriteria item = getItem(position);
            View view;
            Holder holder;

            // Recycles convertView when given and reuses the Holder stored in its tag, so
            // findViewById runs only for newly inflated rows.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.list_item_saved_search_2, parent, false);

                holder = new Holder();
                holder.checkBox = (CheckBox) view.findViewById(android.R.id.checkbox);
                holder.text1 = (TextView) view.findViewById(android.R.id.text1);
                holder.text2 = (TextView) view.findViewById(android.R.id.text2);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) convertView.getTag();
            }

            holder.text1.setText(item.getAlertName());
            holder.text2.setText(item.getAlertDescription(getContext()));
            // INVISIBLE rather than GONE keeps the check box's space, so the text does not shift
            // when the mode starts or ends.
            holder.checkBox.setVisibility(mIsInActionMode ? View.VISIBLE : View.INVISIBLE);
            // Reset on every bind, so a recycled row never keeps the checked state of the item it
            // showed before.
            holder.checkBox.setChecked(mIsInActionMode && mCheckedIds.contains(item.getAlertId()) ? true : false);
            return view;
        }

    }

    /**
     * Caches the three child views of a row so they are looked up only once per inflated view.
     */
    private static class Holder {

        CheckBox checkBox;
        TextView text1;
        TextView text2;

    }

}
