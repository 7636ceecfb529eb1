/*
 * Shows a paged list of overseas projects in a ViewSwitcher. Its first child is the recycler list
 * and its second is an empty-results view with a search button. Pages are fetched fifteen at a
 * time using the current ProjectCriteria, and notifyUIChange sets the title to the result count
 * and flips to the empty view when nothing matched. When the arguments fix no advertiser or
 * country, a count request fills mFilterOptions, and the menu or search button opens
 * ProjectFilterActivity. The criteria it returns replace the current ones and reload the list.
 * Criteria and filter options survive recreation through the saved state.
 */
package com.dormefen.android.apps.ui.overseas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.OverseasCountRequest;
import com.dormefen.android.apps.http.OverseasRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.DeveloperProjectFilter;
import com.dormefen.android.apps.models.IDeveloperProjectFilter;
import com.dormefen.android.apps.models.OverseasProject;
import com.dormefen.android.apps.models.ProjectCriteria;
import com.dormefen.android.apps.models.SimpleTrackable;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.ui.BaseRecyclerListFragment;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class OverseasPropertyListFragment extends BaseRecyclerListFragment<OverseasProject> {
    /**
     * Argument keys are prefixed with the class name. Setting either one presets the criteria and
     * hides the filter menu.
     */
    public static final String EXTRAS_FILTER_COUNTRY_CODE =
            OverseasPropertyListFragment.class.getName() + ".EXTRAS_FILTER_COUNTRY_CODE";
    public static final String EXTRAS_FILTER_ADVERTISER_CODE =
            OverseasPropertyListFragment.class.getName() + ".EXTRAS_FILTER_ADVERTISER_CODE";
    private static final int REQUEST_FILTER = 0;
    private static final String STATE_PROJECT_CRITERIA =
            "state:projectCriteria";
    private static final String STATE_FILTER_OPTIONS = "state:filterOptions";
    /**
     * Null or empty until the country count request succeeds; while it is, showFilterOptions does
     * nothing.
     */
    ArrayList<IDeveloperProjectFilter> mFilterOptions;
    private ViewSwitcher mViewSwitcher;
    /**
     * Sent with every page request and to the filter screen, and replaced whole when the filter
     * screen returns OK.
     */
    private ProjectCriteria mProjectCriteria;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String advertiserCode = null;
        String countryCode = null;
        if (getArguments() != null) {
            advertiserCode = getArguments().getString(EXTRAS_FILTER_ADVERTISER_CODE);
            countryCode = getArguments().getString(EXTRAS_FILTER_COUNTRY_CODE);
        }
        // The filter menu appears only for the unrestricted list. A fixed advertiser or country
        // hides it, and onActivityCreated then also skips the count request.
        setHasOptionsMenu(TextUtils.isEmpty(advertiserCode) && TextUtils.isEmpty(countryCode));
        if (savedInstanceState == null) {
            mProjectCriteria = new ProjectCriteria(getActivity());
            // advertiserCode may still be null here, and it is passed on as is.
            mProjectCriteria.setDeveloperCode(advertiserCode);
            if (!TextUtils.isEmpty(countryCode)) {
                mProjectCriteria.setCountryCode(countryCode, null);
            }
        } else {
            // On recreation both values come back from the saved state. The filter options are
            // absent if they were never loaded, so mFilterOptions stays null and onActivityCreated
            // requests the counts again.
            mFilterOptions = savedInstanceState.getParcelableArrayList(STATE_FILTER_OPTIONS);
            mProjectCriteria = savedInstanceState.getParcelable(STATE_PROJECT_CRITERIA);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        mViewSwitcher = (ViewSwitcher) inflater.inflate(R.layout.overseas_list_fragment, container, false);
        // At this point the layout's only child is the empty view, so its search button is wired
        // before the list is inserted ahead of it.
        mViewSwitcher.getChildAt(0).findViewById(R.id.button_search).setOnClickListener(v -> showFilterOptions());
        // Inserting the list at index 0 pushes the empty view to index 1, which is the index pair
        // that notifyUIChange and refresh depend on.
        mViewSwitcher.addView(
                super.onCreateView(inflater, mViewSwitcher, savedInstanceState),
                0);
        mViewSwitcher.setDisplayedChild(0);

        return mViewSwitcher;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.loading));
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (hasOptionsMenu()) {
            if (mFilterOptions == null || mFilterOptions.isEmpty()) {
                getCountryCount();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean callSuper = true;
        if (item.getItemId() == R.id.menu_filter) {
            showFilterOptions();
            callSuper = false;
        }

        return callSuper ? super.onOptionsItemSelected(item) : true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only an OK result carrying non-null criteria changes anything; a cancelled filter keeps
        // the current list and criteria.
        if (requestCode == REQUEST_FILTER && resultCode == Activity.RESULT_OK) {
            final ProjectCriteria criteria = data.getParcelableExtra(ProjectFilterActivity.EXTRA_CRITERIA);
            if (criteria != null) {
                mProjectCriteria = criteria;
                refresh();
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFilterOptions != null) {
            outState.putParcelableArrayList(STATE_FILTER_OPTIONS, new ArrayList(mFilterOptions));
        }
        outState.putParcelable(STATE_PROJECT_CRITERIA, mProjectCriteria);
    }

    @Override
    public void refresh() {
        // Switches back to the list child and shows a loading title before the base class reloads,
        // so the empty view does not stay visible during the new fetch.
        mViewSwitcher.setDisplayedChild(0);
        setTitle(getString(R.string.loading));
        super.refresh();
    }

    @Override
    protected PaginatedRecyclerAdapter<OverseasProject> createAdapter() {
        return new DeveloperProjectListAdapter(
                getActivity(),
                getBaseActivity().getAnimUtils(),
                (itemView, item) -> handleItemClick((OverseasProject) item));
    }

    @Override
    protected void fetchData(final int pageNumber, final Response.Listener listener) {
        // Each page asks for 15 items using the criteria current at call time. A failure passes
        // the page number on, so only early-page failures offer a retry.
        getBaseActivity().addNewRequestWithTag(
                new OverseasRequest.Builder(getContext())
                        .setPageNumber(pageNumber)
                        .setLimit(15)
                        .setCriteria(mProjectCriteria)
                        .setListener(listener)
                        .setErrorListener(volleyError -> handleErrorResponse(pageNumber))
                        .build(),
                getClass().getName());
    }

    @Override
    protected void notifyUIChange() {
        // The total picks the plural form and also fills in the number. For example, 1 selects the
        // singular string and 20 the plural one, both taken from the adapter's total rather than
        // the loaded page.
        setTitle(getResources().getQuantityString(
                R.plurals.OverseasPropertyResults_OverseasProperties,
                mAdapter.getTotalItems(),
                mAdapter.getTotalItems()));
        mViewSwitcher.setDisplayedChild(mAdapter.isEmpty() ? 1 : 0);
        // An empty result also sends an empty analytics event tagged with the overseas object
        // type.
        if (mAdapter.isEmpty()) {
            Analytics.Builder
                    .createInstance(new SimpleTrackable() {
                        @Override
                        public Trackable.ObjectType getTrackedObjectType() {
                            return Trackable.ObjectType.overseas;
                        }
                    })
                    .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.empty)
                    .send(getActivity());
        }
    }

    void showFilterOptions() {
        // An early tap on the menu or search button, before the filter options load, is ignored.
        if (mFilterOptions != null && mFilterOptions.size() != 0) {
            startActivityForResult(new Intent(
                    getActivity(),
                    ProjectFilterActivity.class)
                    .putExtra(ProjectFilterActivity.EXTRA_OVERSEAS, true)
                    .putParcelableArrayListExtra(ProjectFilterActivity.EXTRA_FILTER_OPTIONS, mFilterOptions)
                    .putExtra(ProjectFilterActivity.EXTRA_CRITERIA, mProjectCriteria),
                    REQUEST_FILTER);
        }
    }

    private void getCountryCount() {
        // Each success replaces mFilterOptions with a new list copied from the returned filter
        // array, while an error leaves the previous value in place.
        getBaseActivity().addNewRequest(
                OverseasCountRequest.createInstance(
                        getActivity(),
                        response -> mFilterOptions =
                                new ArrayList((Arrays.asList((DeveloperProjectFilter[]) response))),
                        volleyError -> {
                            // Errors are ignored; the filter stays unavailable
                        }));
    }

    void handleItemClick(final OverseasProject listing) {
        startActivity(OverseasDetailsActivity.newIntent(getActivity(), listing.getId()));
    }

    void handleErrorResponse(final int pageNumber) {
        // Only a failure on page 0 or 1 shows a snackbar, and its retry reloads from the start;
        // failures on later pages show nothing here.
        if (pageNumber <= 1) {
            AppUtils.showSnackbar(getView(), R.string.ANDROID_ERROR_PLS_TRY_AGAIN, R.string.photo_retry, v -> refresh());
        }
    }
}
