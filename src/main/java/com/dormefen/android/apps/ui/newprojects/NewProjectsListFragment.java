/*
 * Shows new projects as a paged list whose query depends on three values: project criteria, an
 * optional location filter taken from the map's visible region, and a sort choice. All three come
 * back from saved state after recreation, and the criteria can also come from fragment arguments.
 * When any of them changes, through onLocationChanged, onCriteriaChanged or the sort dialog,
 * refresh() shows the loading text and then hands off to the base list class. fetchData builds
 * each page's request from whatever values are current at that moment. notifyUIChange reports the
 * total to the activity and shows either the count with a sort action or nothing.
 */
package com.dormefen.android.apps.ui.newprojects;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.GsonRequest;
import com.dormefen.android.apps.http.NewProjectsRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.IDeveloperProject;
import com.dormefen.android.apps.models.NewProject;
import com.dormefen.android.apps.models.NewProjectList;
import com.dormefen.android.apps.models.ProjectCriteria;
import com.dormefen.android.apps.models.SimpleTrackable;
import com.dormefen.android.apps.models.SortChoice;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.ui.BaseRecyclerListFragment;
import com.dormefen.android.apps.ui.GuruActivity;
import com.dormefen.android.apps.ui.ListingsObserver;
import com.dormefen.android.apps.ui.map.LocationAware;
import com.dormefen.android.apps.ui.overseas.DeveloperProjectListAdapter;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.FragmentUtils;
import com.dormefen.android.apps.util.MapUtils;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Shows the list of new projects
 */
public class NewProjectsListFragment extends BaseRecyclerListFragment<NewProject>
        implements LocationAware, CriteriaCallbacks {

    /**
     * Argument key for the starting criteria; it is read only on a fresh create, because saved
     * state wins after recreation.
     */
    public static final String EXTRA_CRITERIA = NewProjectsListFragment.class.getName() + ".EXTRA_CRITERIA";
    private static final String STATE_PROJECT_CRITERIA = "state:projectCriteria";
    private static final String STATE_LOCATION_FILTER = "state:locationFilter";
    private static final String STATE_SORT_CHOICE = "state:sortChoice";

    /**
     * Null is possible only if onCriteriaChanged passes null, since onCreate falls back to default
     * criteria.
     */
    private ProjectCriteria mProjectCriteria;
    /**
     * Null until onLocationChanged gets a region, and set back to null when the region is null; it
     * is handed to the request builder either way.
     */
    private NewProjectsRequest.LocationFilter mLocationFilter;
    /**
     * Null until the user picks an option from the sort dialog.
     */
    SortChoice mSortChoice;

    private TextView mHeaderText;
    private TextView mHeaderAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are used only on a first create; after recreation the saved values replace
        // them, so a user's later changes survive rotation.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                mProjectCriteria = getArguments().getParcelable(EXTRA_CRITERIA);
            }
        } else {
            mProjectCriteria = savedInstanceState.getParcelable(STATE_PROJECT_CRITERIA);
            mLocationFilter = savedInstanceState.getParcelable(STATE_LOCATION_FILTER);
            mSortChoice = savedInstanceState.getParcelable(STATE_SORT_CHOICE);
        }
        // Fills in defaults when neither the arguments nor the saved state held criteria.
        if (mProjectCriteria == null) {
            mProjectCriteria = new ProjectCriteria(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // refresh and notifyUIChange write to these two views, so they need onViewCreated to have
        // run first.
        mHeaderText = (TextView) getHeaderView().findViewById(R.id.header_title);
        mHeaderText.setText(R.string.loading);

        mHeaderAction = (TextView) getHeaderView().findViewById(R.id.header_action);
        mHeaderAction.setOnClickListener(v -> onSortClicked());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_PROJECT_CRITERIA, mProjectCriteria);
        outState.putParcelable(STATE_LOCATION_FILTER, mLocationFilter);
        outState.putParcelable(STATE_SORT_CHOICE, mSortChoice);
    }

    @Override
    public void onLocationChanged(VisibleRegion visibleRegion) {
        if (visibleRegion == null) {
            mLocationFilter = null;
        } else {
            // The filter is the centre of the visible bounds plus a radius that MapUtils derives
            // from the same region.
            mLocationFilter = new NewProjectsRequest.LocationFilter(
                    visibleRegion.latLngBounds.getCenter().latitude,
                    visibleRegion.latLngBounds.getCenter().longitude,
                    MapUtils.getVisibleRadius(visibleRegion));
        }
        // Any region change, including clearing it, re-queries from the start.
        refresh();
    }

    @Override
    public void onCriteriaChanged(ProjectCriteria criteria) {
        mProjectCriteria = criteria;
        refresh();
    }

    @Override
    public void refresh() {
        // Replaces the old count so a stale total is not shown while the new query loads.
        mHeaderText.setText(R.string.loading);
        super.refresh();
    }

    @Override
    protected int getHeaderResource() {
        return R.layout.list_header;
    }

    @Override
    protected PaginatedRecyclerAdapter<NewProject> createAdapter() {
        // The adapter is typed to NewProject, so the cast of the clicked IDeveloperProject holds.
        return new DeveloperProjectListAdapter<NewProject>(getActivity(), getBaseActivity().getAnimUtils(),
                (View itemView, IDeveloperProject item) -> handleItemClick((NewProject) item));
    }

    @Override
    protected void fetchData(int page, Response.Listener listener) {
        GsonRequest<NewProjectList> request = new NewProjectsRequest.Builder(getBaseActivity().getContextWrapper(),
                listener, error -> {
            // Only a failure on the first page reaches the parent's error handler; failures on
            // later pages are dropped here.
            if (page <= 1) {
                Response.ErrorListener searchErrorHandler =
                        FragmentUtils.getParent(NewProjectsListFragment.this, Response.ErrorListener.class);
                if (searchErrorHandler != null) {
                    searchErrorHandler.onErrorResponse(error);
                }
            }
        }).addPage(page).setCriteria(mProjectCriteria).addLocation(mLocationFilter).addSortChoice(mSortChoice).create();
        // Each request is tagged with this class's name.
        getBaseActivity().addNewRequestWithTag(request, getClass().getName());
    }

    @Override
    protected void notifyUIChange() {
        if (getActivity() instanceof ListingsObserver) {
            ((ListingsObserver) getActivity()).onListingsChanged(mAdapter.getTotalItems(), null);
        }
        // The total picks the plural form, e.g. 1 gives the singular string and 7 the plural one,
        // with the number filled in.
        if (mAdapter.getTotalItems() > 0) {
            getHeaderView().setVisibility(View.VISIBLE);
            mHeaderText.setText(
                    getResources().getQuantityString(R.plurals.count_new_projects, mAdapter.getTotalItems(),
                            mAdapter.getTotalItems()));
            mHeaderAction.setText(R.string.Toolbar_Sort);
        } else {
            // INVISIBLE rather than GONE keeps the header's space in the layout.
            getHeaderView().setVisibility(View.INVISIBLE);
        }
    }

    void handleItemClick(NewProject item) {
        // Passes on the campaign extra from the host activity's intent, which may be null.
        Intent intent = NewProjectDetailsActivity.newIntent(getActivity(), item.getId())
                .putExtra(GuruActivity.EXTRA_CAMPAIGN, (Parcelable) getActivity().getIntent().getParcelableExtra(
                        GuruActivity.EXTRA_CAMPAIGN));
        getBaseActivity().startActivityWithNoTransition(intent);
    }

    void onSortClicked() {
        // first holds the labels and second the matching choices, so the tapped index selects from
        // both.
        final Pair<String[], SortChoice[]> choices = SortChoice.generateNewProject(getActivity());
        getBaseActivity()
                .getAlertDialogBuilder()
                .setItems(choices.first, (DialogInterface dialog, int item) -> {
                    dialog.dismiss();
                    // Set before refresh so the new request carries this sort.
                    mSortChoice = choices.second[item];
                    refresh();
                    // The sort event is sent with project as its object type, after the refresh
                    // has begun.
                    Analytics.Builder.createInstance(new SimpleTrackable() {
                        @Override
                        public Trackable.ObjectType getTrackedObjectType() {
                            return Trackable.ObjectType.project;
                        }
                    })
                            .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.sort)
                            .send(getActivity());
                })
                .create().show();
    }
}
