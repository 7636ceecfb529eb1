/*
 * Shows agents fetched from one URL passed in the arguments, using the paginated recycler base
 * class. onCreate reads the URL and picks the title and empty-state text from either the category
 * or the search query. fetchData sends a session request for that same URL whatever page is asked
 * for. When the base class reports a change, the title becomes the agent count, and a zero count
 * reveals an empty view added as a ViewStub to the activity's content view. Taps open agent
 * details with a shared-element transition, and request errors show a retry snackbar.
 */
package com.dormefen.android.apps.ui.agents;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.AgentRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.IAgentInfo;
import com.dormefen.android.apps.models.SimpleTrackable;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.ui.BaseRecyclerListFragment;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.AnimUtils;
import com.dormefen.android.apps.util.AppUtils;

/**
 * Fragment responsible for displaying a list of agents.
 */
public final class AgentListFragment extends BaseRecyclerListFragment<IAgentInfo> {

    private String mAgentsUrl;

    private String mEmptyTitle;
    private View mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle b = getArguments();

        // Category wins over query when both extras exist. With neither, mEmptyTitle stays null
        // and the title is left unchanged.
        if (b.containsKey(AgentListActivity.EXTRA_CATEGORY)) {
            String category = b.getString(AgentListActivity.EXTRA_CATEGORY);
            mEmptyTitle = getString(R.string.empty_agent_title, category);
            setTitle(category);
        } else if (b.containsKey(AgentListActivity.EXTRA_QUERY)) {
            String query = b.getString(AgentListActivity.EXTRA_QUERY);
            mEmptyTitle = getString(R.string.empty_agent_search_title, query);
            setTitle(query);
        }
        
        // The arguments are dereferenced without a null check throughout onCreate.
        mAgentsUrl = b.getString(AgentListActivity.EXTRA_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stub inflates lazily. Once it does, the listener replaces mEmptyView with the
        // inflated layout, so later visibility, ordering and removal calls act on the real view.
        mEmptyView = new ViewStub(getActivity(), R.layout.empty_agent);
        ((ViewStub) mEmptyView).setOnInflateListener((stub, inflated) -> mEmptyView = inflated);
        getBaseActivity().getContentView().addView(mEmptyView);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Removes whichever view is current, the stub or its inflated layout, so recreating the
        // view does not stack a second empty view.
        getBaseActivity().getContentView().removeView(mEmptyView);
        super.onDestroyView();
    }

    @Override
    protected void notifyUIChange() {
        // The total count both selects the plural form and fills its placeholder.
        setTitle(getResources().getQuantityString(R.plurals.ANDROID_NUMBER_OF_AGENTS,
                mAdapter.getTotalItems(), mAdapter.getTotalItems()));
        if(mAdapter.getTotalItems() == 0) {
            handleEmptyResponse();
        }
    }

    @Override
    protected PaginatedRecyclerAdapter<IAgentInfo> createAdapter() {
        return new AgentListAdapter(getActivity(), new AnimUtils(), (view, agentInfo) -> {
            final Intent intent = NewAgentDetailsActivity.newIntent(getActivity(), agentInfo);
            final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    getActivity(),
                    view,
                    getString(R.string.transition_agent_info_view));
            ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
        });
    }

    @Override
    protected void fetchData(int page, Response.Listener listener) {
        fetchFeaturedAgents(listener);
    }

    private void fetchFeaturedAgents(Response.Listener listener) {
        getBaseActivity().addNewSessionRequest(
                AgentRequest.createInstance(
                        getActivity(),
                        mAgentsUrl,
                        listener,
                        (Response.ErrorListener) volleyError -> {
                            // The error can arrive after the fragment has detached; with no
                            // activity, the snackbar is skipped.
                            if (getActivity() != null) {
                                handleErrorResponse();
                            }
                        })
        );
    }

    private void handleEmptyResponse() {

        SimpleTrackable trackable = new SimpleTrackable() {
            @Override
            public Trackable.ObjectType getTrackedObjectType() {
                return Trackable.ObjectType.agent;
            }
        };

        Analytics.Builder.createInstance(trackable)
                .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.empty)
                .send(getActivity());

        // Pull-to-refresh is disabled while the empty state is shown.
        mRefreshLayout.setEnabled(false);

        // On the first call this is still the stub, and setting it VISIBLE inflates it, which lets
        // the listener swap in the real view.
        mEmptyView.bringToFront();
        mEmptyView.setVisibility(View.VISIBLE);

        ((TextView) getActivity().findViewById(R.id.empty_agent_title)).setText(mEmptyTitle);

        // The empty view's button finishes the host activity.
        getActivity().findViewById(R.id.button_search)
                .setOnClickListener(v -> getActivity().finish());
    }


    void handleErrorResponse() {
        // The retry action calls the base class's refresh.
        AppUtils.showSnackbar(getView(), R.string.ANDROID_ERROR_PLS_TRY_AGAIN,
                R.string.photo_retry, v -> refresh());
    }
}
