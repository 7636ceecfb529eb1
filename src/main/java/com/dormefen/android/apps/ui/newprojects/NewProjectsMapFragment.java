/*
 * Shows new projects on a map, with a pager of detail cards and a header that gives the total
 * count. Criteria come from the fragment arguments or saved state, as in the list. buildRequest
 * turns a centre and radius into a request of at most 30 items. handleResponse passes the current
 * items on and writes the total into the header. Between onAttach and onDetach a content observer
 * collects the ids of projects recorded as viewed and rebuilds the pager so their cards show the
 * viewed marker. A change of criteria resets the location and searches the visible region again.
 */
package com.dormefen.android.apps.ui.newprojects;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.GsonRequest;
import com.dormefen.android.apps.http.NewProjectsRequest;
import com.dormefen.android.apps.models.IMediaContent;
import com.dormefen.android.apps.models.NewProject;
import com.dormefen.android.apps.models.NewProjectList;
import com.dormefen.android.apps.models.ProjectCriteria;
import com.dormefen.android.apps.ui.map.CompositeMapFragment;
import com.dormefen.android.sqlite.ObroLioContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Map fragment to show new projects
 */
public class NewProjectsMapFragment extends CompositeMapFragment<NewProject, NewProjectList>
        implements CriteriaCallbacks {

    /**
     * Argument key for the starting criteria; after recreation the saved state replaces it.
     */
    public static final String EXTRA_CRITERIA = NewProjectsMapFragment.class.getName() + ".EXTRA_CRITERIA";
    private static final String STATE_PROJECT_CRITERIA = "state:projectCriteria";

    private ProjectCriteria mProjectCriteria;

    /**
     * Ids reported as viewed by the content observer; it may hold duplicates, which contains()
     * does not mind.
     */
    final List<String> mViewedIds = new ArrayList<>();

    private TextView mHeaderText;

    /**
     * The Handler delivers onChange on the thread that created this fragment.
     */
    private final ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The project id is taken from the changed URI.
            String projectId = ObroLioContract.ProjectViews.getProjectId(uri);
            mViewedIds.add(projectId);
            // Setting the adapter again makes the pager build its pages anew so they show the new
            // viewed state, and the index is saved and restored so the visible card does not
            // change.
            int currentItem = mViewPager.getCurrentItem();
            mViewPager.setAdapter(mAdapter);
            mViewPager.setCurrentItem(currentItem);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // notifyForDescendants is true, so changes to per-project URIs below CONTENT_URI also
        // arrive.
        context.getContentResolver().registerContentObserver(ObroLioContract.ProjectViews.CONTENT_URI, true, mContentObserver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                mProjectCriteria = getArguments().getParcelable(EXTRA_CRITERIA);
            }
        } else {
            mProjectCriteria = savedInstanceState.getParcelable(STATE_PROJECT_CRITERIA);
        }
        if (mProjectCriteria == null) {
            mProjectCriteria = new ProjectCriteria(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Inflating the stub replaces it with the header layout, and the header's height is read
        // from its layout params.
        View header = ((ViewStub) view.findViewById(R.id.header_stub)).inflate();
        mHeaderText = (TextView) header.findViewById(R.id.header_title);

        View mapView = view.findViewById(R.id.map_view);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mapView.getLayoutParams();
        // Pushes the map below the header by the header's declared height, which works only when
        // the layout gives an exact height.
        params.topMargin = header.getLayoutParams().height;
        mapView.setLayoutParams(params);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_PROJECT_CRITERIA, mProjectCriteria);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the observer that onAttach registered.
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
    }

    @Override
    protected View inflateDetailsView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
                                      NewProject item) {
        View view = inflater.inflate(R.layout.new_project_map_item_layout, container, false);
        IMediaContent media = item.getCoverImage();
        getBaseActivity().getAnimUtils().fadeInImage(getActivity(), (ImageView) view.findViewById(R.id.givThumb),
                media != null ? media.getContent() : null);

        // A card counts as viewed if the server says so or if the observer has reported it in this
        // session.
        boolean viewed = item.isViewed() || mViewedIds.contains(item.getId());
        view.findViewById(R.id.viewed_indicator).setVisibility(viewed ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.line1)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.line5)).setText(item.getDisplayedAddress());
        TextView tvPriceLine = (TextView) view.findViewById(R.id.tv_price_line);

        // The price line is hidden when it is null or empty.
        if (TextUtils.isEmpty(item.getPriceLine())) {
            tvPriceLine.setVisibility(View.GONE);
        } else {
            tvPriceLine.setVisibility(View.VISIBLE);
            tvPriceLine.setText(item.getPriceLine());
        }
        ImageView ivDeveloperLogo = (ImageView) view.findViewById(R.id.iv_thumbnail_developer);
        String developerDisplayLogo = item.getDeveloperDisplayLogo();
        if (!TextUtils.isEmpty(developerDisplayLogo)) {
            ivDeveloperLogo.setVisibility(View.VISIBLE);
            getBaseActivity().getAnimUtils().fadeInImage(getActivity(), ivDeveloperLogo, developerDisplayLogo, 0, false);
        } else {
            ivDeveloperLogo.setVisibility(View.GONE);
        }

        // A tap opens the project's details screen.
        view.setOnClickListener(v -> {
            Intent intent = NewProjectDetailsActivity.newIntent(getActivity(), item.getId());
            getBaseActivity().startActivityWithNoTransition(intent);
        });
        view.setOnLongClickListener(v -> {
            // A long press moves the map to the project's coordinates with goToLocation; returning
            // true consumes the event.
            mMap.goToLocation(item.getLatitude(), item.getLongitude(), 16, true);
            return true;
        });
        return view;
    }

    /**
     * A failed request leaves the map and the header as they were.
     */
    @Override
    protected void handleErrorResponse() {

    }

    @Override
    protected void handleResponse(NewProjectList response) {
        // A null response changes nothing, so the header keeps its previous text.
        if (response != null) {
            handleResponse(response.getCurrentItems());
            mHeaderText.setText(getResources().getQuantityString(R.plurals.count_new_projects,
                    response.getTotalItems(), response.getTotalItems()));
        }
    }

    @Override
    protected GsonRequest buildRequest(double centerLatitude, double centerLongitude, double radius) {
        // Each request combines the location filter with the current criteria and is capped at 30
        // results.
        return new NewProjectsRequest.Builder(getBaseActivity().getContextWrapper(), getResponseListener(),
                getErrorResponseListener())
                .addLocation(new NewProjectsRequest.LocationFilter(centerLatitude, centerLongitude, radius))
                .setCriteria(mProjectCriteria)
                .setLimit(30)
                .create();
    }


    @Override
    public void onCriteriaChanged(ProjectCriteria criteria) {
        // The new criteria are stored before the location reset and the search, so any request
        // built afterwards uses them.
        mProjectCriteria = criteria;
        mCameraChangeLock = true;
        resetLocation();
        searchByVisibleRegion();
    }
}
