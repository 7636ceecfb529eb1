/*
 * Loads an overseas project's details, then its recommendations, and reports to the base fragment
 * when both are present. fetchDetails requests details only when none are held. A valid response
 * is stored and then chains into fetchRecommendations, which builds its request from those stored
 * details, so recommendations must always follow details. Nearby landmarks are turned off for this
 * screen, and click-stream events are tagged with the overseas property section.
 */
package com.dormefen.android.apps.ui.overseas;

import android.text.TextUtils;

import com.dormefen.android.apps.http.OverseaDetailsRequest;
import com.dormefen.android.apps.http.OverseasRequest;
import com.dormefen.android.apps.models.Overseas;
import com.dormefen.android.apps.models.OverseasProjectDetails;
import com.dormefen.android.apps.service.ClickStreamService;

public class OverseasDetailsFragment extends BaseDeveloperProjectDetailsFragment {
    @Override
    protected boolean shouldShowNearbyLandmarks() {
        return false;
    }

    @Override
    protected ClickStreamService.Section getTrackableSection() {
        return ClickStreamService.Section.overseas_property;
    }

    @Override
    protected void fetchDetails() {
        // Details that are already held skip the network entirely: only the recommendations
        // request can run, and the held details are bound at once.
        if (getDetails() == null) {
            getBaseActivity().addNewRequest(
                    OverseaDetailsRequest.createInstance(getContext(),
                            getDetailsId(), response -> {
                                OverseasProjectDetails listing =
                                        (OverseasProjectDetails) response;
                                // A null activity means the fragment was detached before the reply
                                // arrived, so the response is dropped without touching any state.
                                if (getActivity() != null) {
                                    // A null listing or one with an empty id counts as a failure
                                    // and goes to the shared error listener with no error object.
                                    if (listing != null
                                            && !TextUtils.isEmpty(listing.getId())) {
                                        setDetails(listing);
                                        fetchRecommendations();
                                    } else {
                                        getErrorResponseListener()
                                                .onErrorResponse(null);
                                    }
                                }
                            }, getErrorResponseListener()));
        } else {
            fetchRecommendations();
            bindDetails();
        }
    }

    @Override
    protected boolean hasFinishedFetching() {
        // Both parts must be non-null. The recommendations request passes no error listener, so if
        // it fails nothing here ever sets the recommendations.
        return getDetails() != null && getRecommendations() != null;
    }

    void fetchRecommendations() {
        if (getRecommendations() == null) {
            getBaseActivity().addNewRequest(
                    OverseasRequest.createRecommendationsRequest(getContext(),
                            (OverseasProjectDetails) getDetails(),
                            response -> setRecommendations(((Overseas) response).getCurrentItems()), null));
        }
    }
}
