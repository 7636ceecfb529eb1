/*
 * Shows the user's shortlisted listings in a paginated list. For page 1, fetchData first loads the
 * shortlisted IDs into the adapter and then runs a listing search for those IDs; later pages
 * search with the stored IDs. Local broadcasts keep the list in step: a removal drops the item at
 * once, an addition marks a refresh for onResume, and a logout closes the activity. A contextual
 * action mode lets the user pick items and remove them after confirming, and its flags and the
 * chosen sort are restored after recreation. An empty view is added to the activity's content view
 * and shown whenever the adapter has no data.
 */
package com.dormefen.android.apps.ui.savedproperties;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.LegacyGsonRequest;
import com.dormefen.android.apps.http.ListingSearchRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.http.ShortlistsRequest;
import com.dormefen.android.apps.models.SearchResultItem;
import com.dormefen.android.apps.models.SortChoice;
import com.dormefen.android.apps.ui.BaseRecyclerListFragment;
import com.dormefen.android.apps.ui.listings.ListingDetailsActivity;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.ShortlistUtil;

import java.util.ArrayList;
import java.util.Set;

public class SavedPropertiesFragment extends BaseRecyclerListFragment<SearchResultItem> {

    private static final String STATE_SORT_CHOICE = SavedPropertiesFragment.class.getName() + ".STATE_SORT_CHOICE";
    private static final String STATE_IN_ACTION_MODE = SavedPropertiesFragment.class.getName() + ".STATE_IN_ACTION_MODE";
    private static final String STATE_ACTION_MODE_ENABLED = SavedPropertiesFragment.class.getName() + ".STATE_ACTION_MODE_ENABLED";
    /**
     * Marks where the heart image goes in the empty text; the string resource must contain it,
     * since a missing placeholder gives index -1 and setSpan would throw.
     */
    private static final String EMPTY_TEXT_ICON_PLACEHOLDER = "_";

    /**
     * Created once in createAdapter and reused when the view is recreated; it holds the
     * shortlisted IDs and the current selection.
     */
    SavedPropertiesListAdapter mAdapter;
    private BroadcastReceiver mReceiver;
    SortChoice mSortChoice;
    /**
     * Set by the add broadcast and read in onResume, so new items are loaded from the server once
     * the fragment is back in front.
     */
    boolean mPendingAdded;
    /**
     * True from onCreateActionMode until onDestroyActionMode; it hides the edit item and the sort
     * action and keeps pull-to-refresh off.
     */
    boolean mIsInActionMode;
    /**
     * Whether the remove item is enabled; the adapter's selection listener sets it to true only
     * when the selection is not empty.
     */
    boolean mActionModeEnabled;
    ActionMode mActionMode;

    private View mEmptyView;
    private TextView mHeaderAction, mHeaderText;

    ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_contextual_remove, menu);
            // Set before the options menu is invalidated, so onPrepareOptionsMenu sees the new
            // state and hides edit and sort.
            mIsInActionMode = true;
            mAdapter.startSelection();
            getBaseActivity().supportInvalidateOptionsMenu();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuItem item = menu.findItem(R.id.menu_remove);
            item.setEnabled(mActionModeEnabled);
            // Pull-to-refresh is turned off while selecting, so the list cannot reload under the
            // current selection; onDestroyActionMode turns it back on.
            mRefreshLayout.setEnabled(false);
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.menu_remove) {
                getBaseActivity().getAlertDialogBuilder()
                        .setPositiveButton(R.string.yes, (dialog, which) -> {
                            // Each selected ID is passed to ShortlistUtil.remove; the adapter's
                            // remove is only called from the ACTION_REMOVE receiver, not here.
                            Set<String> selection = mAdapter.getSelection();
                            for (String id : selection) {
                                ShortlistUtil.remove(getBaseActivity(), getBaseActivity(), id);
                            }
                            // Finishing runs onDestroyActionMode, which clears the selection and
                            // resets the flags.
                            mActionMode.finish();
                        })
                        .setNegativeButton(R.string.no, null)
                        .setMessage(R.string.saved_properties_remove_property_confirmation_msg)
                        .create()
                        .show();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mRefreshLayout.setEnabled(true);
            mIsInActionMode = false;
            mAdapter.clearSelection();
            getBaseActivity().supportInvalidateOptionsMenu();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Null when no sort was chosen before recreation.
        if (savedInstanceState != null) {
            mSortChoice = savedInstanceState.getParcelable(STATE_SORT_CHOICE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new receiver is built on each attach and unregistered in onDetach.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts can arrive after the activity is gone; the handlers need it, so they
                // are skipped.
                if (getActivity() == null) {
                    return;
                }

                switch (intent.getAction()) {
                    case "ShortlistUtil.ACTION_ADD":
                        mPendingAdded = true;
                        break;

                    case "ShortlistUtil.ACTION_REMOVE":
                        // Removes the item whose ID is in the extra, then recomputes the menu, the
                        // header count and the empty view.
                        mAdapter.remove(intent.getStringExtra("ShortlistUtil.EXTRA_REMOVE"));
                        getBaseActivity().supportInvalidateOptionsMenu();
                        checkToToggleEmptyView();
                        break;
                    case "com.dormefen.android.apps.widget.ACTION_LOGOUT":
                        onLogout();
                        break;

                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ShortlistUtil.ACTION_ADD");
        intentFilter.addAction("ShortlistUtil.ACTION_REMOVE");
        intentFilter.addAction("com.dormefen.android.apps.widget.ACTION_LOGOUT");
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Returns whether the adapter is empty; fetchData uses the result to decide whether to run the
     * search. The view is brought to the front because it sits beside the list in the activity's
     * content view.
     */
    boolean checkToToggleEmptyView() {
        boolean isDataEmpty = mAdapter.isEmpty();
        if (!isDataEmpty) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.bringToFront();
            mEmptyView.setVisibility(View.VISIBLE);
        }
        return isDataEmpty;
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        mReceiver = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the content view as parent for layout params but not attached; it is added
        // by hand below and removed in onDestroyView.
        mEmptyView = inflater.inflate(R.layout.empty_saved_properties, getBaseActivity().getContentView(), false);
        // Put an image span in the string
        final String emptyText = getString(R.string.empty_saved_properties_text);
        final int pos = emptyText.indexOf(EMPTY_TEXT_ICON_PLACEHOLDER);
        final Spannable inactiveSpannable = new SpannableString(emptyText);
        // The span covers only the placeholder: for a placeholder at index 10 it spans 10 to 11.
        inactiveSpannable.setSpan(new ImageSpan(getActivity(), R.drawable.heart_inactive), pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        final Spannable activeSpannable = new SpannableString(emptyText);
        activeSpannable.setSpan(new ImageSpan(getActivity(), R.drawable.heart_active), pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        final TextView emptyTextView = (TextView) mEmptyView.findViewById(R.id.empty_saved_properties_text);
        emptyTextView.setText(inactiveSpannable);
        // Tapping swaps between the active and inactive heart, using equality with activeSpannable
        // to decide which one is shown.
        emptyTextView.setOnClickListener(v -> emptyTextView.setText(
                (!emptyTextView.getText().equals(activeSpannable)) ? activeSpannable : inactiveSpannable));
        mEmptyView.setVisibility(View.GONE);
        getBaseActivity().getContentView().addView(mEmptyView);

        // The header lookups come after the base view is created.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mHeaderText = (TextView)getHeaderView().findViewById(R.id.header_title);
        mHeaderAction = (TextView) getHeaderView().findViewById(R.id.header_action);
        mHeaderAction.setText(R.string.Toolbar_Sort);
        mHeaderAction.setOnClickListener(v -> onSortClicked());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The saved flags are read here because reopening the action mode needs the activity.
        // mActionModeEnabled is restored first so onPrepareActionMode enables remove correctly.
        super.onActivityCreated(savedInstanceState); {
            if (savedInstanceState != null) {
                mIsInActionMode = savedInstanceState.getBoolean(STATE_IN_ACTION_MODE);
                if (mIsInActionMode) {
                    mActionModeEnabled = savedInstanceState.getBoolean(STATE_ACTION_MODE_ENABLED);
                    mActionMode = getBaseActivity().startSupportActionMode(mActionModeCallback);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the view added in onCreateView, so recreating the view does not stack empty
        // views in the activity.
        getBaseActivity().getContentView().removeView(mEmptyView);
        super.onDestroyView();
    }

    @Override
    protected void notifyUIChange() {
        checkToToggleEmptyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before refreshing, so several additions lead to one reload.
        if (mPendingAdded) {
            mPendingAdded = false;
            this.refresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SORT_CHOICE, mSortChoice);
        // Saved so onActivityCreated can reopen the action mode with the same remove state.
        outState.putBoolean(STATE_IN_ACTION_MODE, mIsInActionMode);
        outState.putBoolean(STATE_ACTION_MODE_ENABLED, mActionModeEnabled);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null) {
            inflater.inflate(R.menu.menu_edit, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() != null) {
            MenuItem edit = menu.findItem(R.id.menu_edit);
            // Edit is offered only outside action mode and when there are items.
            edit.setVisible(!mIsInActionMode && !mAdapter.isEmpty());

            getHeaderView().setVisibility(mAdapter.isEmpty() ? View.GONE : View.VISIBLE);
            // The count comes from the ID list, not from the rows loaded so far.
            mHeaderText.setText(getResources().getQuantityString(R.plurals.count_saved_properties, mAdapter.getIds().size(), mAdapter.getIds().size()));
            // INVISIBLE rather than GONE, so the header keeps its layout during selection.
            mHeaderAction.setVisibility(mIsInActionMode ? View.INVISIBLE : View.VISIBLE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit) {
            // Starting the mode runs onCreateActionMode, which sets the flag and starts selection
            // in the adapter.
            mActionMode = getBaseActivity().startSupportActionMode(mActionModeCallback);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getHeaderResource() {
        return R.layout.list_header;
    }

    @Override
    protected BaseRecyclerListFragment.PaginatedRecyclerAdapter<SearchResultItem> createAdapter() {
        // The second listener gets whether the selection is empty. It opens the action mode if it
        // isn't open yet, then invalidates it so onPrepareActionMode applies the new remove state.
        if (mAdapter == null) {
            mAdapter = new SavedPropertiesListAdapter(getActivity(), getBaseActivity().getAnimUtils(),
                    (view, o) -> handleItemClick((SearchResultItem) o),
                    (isEmpty) -> {
                        if (!mIsInActionMode) {
                            mActionMode = getBaseActivity().startSupportActionMode(mActionModeCallback);
                        }
                        mActionModeEnabled = !isEmpty;
                        mActionMode.invalidate();
                    });
        }
        return mAdapter;
    }

    void handleItemClick(SearchResultItem item) {
        // Items without an ID are ignored.
        if (!TextUtils.isEmpty(item.getId())) {
            Intent intent = new Intent(getActivity(), ListingDetailsActivity.class);
            intent.putExtra(ListingDetailsActivity.EXTRA_ID, item.getId());
            intent.putExtra(ListingDetailsActivity.EXTRA_LISTING_TYPE, item.getListingTypeCode());
            getBaseActivity().startActivityWithNoTransition(intent);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void fetchData(int page, Response.Listener listener) {
        // Cancels earlier requests with this tag so stale page responses don't reach the listener.
        getBaseActivity().cancelAllRequestWithTag(getClass().getName());

        // Page 1 is two steps, shortlist IDs then search; other pages search directly with the IDs
        // already stored. If no shortlist request is created, nothing is fetched.
        if (page == 1) {
            LegacyGsonRequest<ArrayList<String>> request = ShortlistsRequest.createGetRequest(getActivity(), (Response.Listener) o -> {
                if (getActivity() != null) {
                    mAdapter.setIds((ArrayList<String>) o);

                    // With IDs, refresh is enabled only outside action mode and the search is
                    // queued. With none, the spinner stops and refresh stays off, since there is
                    // nothing to search.
                    if (!checkToToggleEmptyView()) {
                        mRefreshLayout.setEnabled(!mIsInActionMode);
                        getBaseActivity().addNewRequestWithTag(getSearchRequest(page, listener), getClass().getName());
                    } else {
                        mRefreshLayout.hideRefreshing();
                        mRefreshLayout.setEnabled(false);
                    }

                    getBaseActivity().supportInvalidateOptionsMenu();
                }
            }, error -> handleErrorResponse());
            if (request != null) {
                getBaseActivity().addNewSessionRequest(request);
            }
        } else {
            getBaseActivity().addNewRequestWithTag(getSearchRequest(page, listener), getClass().getName());
        }
    }

    /**
     * Builds the search from the adapter's IDs, the page and the current sort; a failure shows the
     * retry snackbar.
     */
    ListingSearchRequest getSearchRequest(int page, Response.Listener listener) {
        return ListingSearchRequest.createInstance(getBaseActivity().getContextWrapper(), mAdapter.getIds(), page, mSortChoice, listener,
                volleyError -> handleErrorResponse());
    }

    void onLogout() {
        getActivity().finish();
    }

    /**
     * Returns true only when an open action mode was finished, so the caller can tell whether the
     * call was handled.
     */
    public boolean closeActionMode() {
        if (mIsInActionMode) {
            mActionMode.finish();
            return true;
        }
        return false;
    }

    void onSortClicked() {
        // The labels and choices are parallel arrays, so the tapped index picks the matching
        // SortChoice; refresh then reloads with it through getSearchRequest.
        final Pair<String[], SortChoice[]> choices = SortChoice.generateSavedProperties(getActivity());
        getBaseActivity().getAlertDialogBuilder().setItems(choices.first, (dialog, item) -> {
            dialog.dismiss();
            mSortChoice = choices.second[item];
            refresh();
        }).create().show();
    }

    /**
     * The snackbar's retry action calls refresh, which starts again from the shortlist fetch.
     */
    void handleErrorResponse() {
        AppUtils.showSnackbar(getView(),
                R.string.ANDROID_ERROR_PLS_TRY_AGAIN,
                R.string.photo_retry,
                v -> refresh());
    }
}
