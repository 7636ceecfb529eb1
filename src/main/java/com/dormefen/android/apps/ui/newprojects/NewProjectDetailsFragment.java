/*
 * Shows a new project's details together with its first review and a set of recommendations.
 * fetchDetails starts the details request when no details are held, requests recommendations once
 * details exist, and requests reviews when none are held. hasFinishedFetching reports completion
 * only when all three results are present. Reviews can arrive before or after the details, so both
 * setupDetails and the reviews callback call setupReview. The review list is kept across
 * recreation through the saved-state Bundle.
 */
package com.dormefen.android.apps.ui.newprojects;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.NewProjectDetailsRequest;
import com.dormefen.android.apps.http.NewProjectsRequest;
import com.dormefen.android.apps.http.PropertyReviewsRequest;
import com.dormefen.android.apps.models.IDeveloperProjectDetails;
import com.dormefen.android.apps.models.NewProjectDetails;
import com.dormefen.android.apps.models.PropertyReviewItem;
import com.dormefen.android.apps.service.ClickStreamService;
import com.dormefen.android.apps.ui.agents.ContactOptionsCallback;
import com.dormefen.android.apps.ui.overseas.BaseDeveloperProjectDetailsFragment;
import com.dormefen.android.apps.ui.reviews.PropertyReviewActivity;
import com.dormefen.android.apps.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class NewProjectDetailsFragment extends BaseDeveloperProjectDetailsFragment {

    /**
     * Prefixed with the class name so the key cannot clash with keys the base class writes into
     * the same Bundle.
     */
    private static String STATE_PROP_REVIEW_ITEMS = NewProjectDetailsFragment.class.getName() + ".STATE_PROP_REVIEW_ITEMS";

    /**
     * Null means reviews have not been fetched yet, while an empty list means they were fetched
     * and there were none.
     */
    ArrayList<PropertyReviewItem> propertyReviewItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            propertyReviewItems = savedInstanceState.getParcelableArrayList(STATE_PROP_REVIEW_ITEMS);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored even when null, so a recreated fragment restores null and fetches the reviews
        // again.
        outState.putParcelableArrayList(STATE_PROP_REVIEW_ITEMS, propertyReviewItems);
    }

    @Override
    protected boolean shouldShowNearbyLandmarks() {
        return true;
    }

    @Override
    protected ClickStreamService.Section getTrackableSection() {
        return ClickStreamService.Section.new_project;
    }

    @Override
    protected void fetchDetails() {
        // When details are already held, only recommendations are requested and the view is bound
        // straight away.
        if (getDetails() == null) {
            getBaseActivity().addNewRequest(new NewProjectDetailsRequest(getBaseActivity().getContextWrapper(), getDetailsId(), details -> {
                // The response can arrive after the fragment has left its activity, and in that
                // case it is dropped.
                if (getActivity() != null) {
                    // A response without a project id is treated as a failure and sent to the
                    // shared error listener with a null error.
                    if (details == null || TextUtils.isEmpty(details.getId())) {
                        getErrorResponseListener().onErrorResponse(null);
                    } else {
                        setDetails(details);
                        // Recommendations are built from the details object, so they can only be
                        // requested after setDetails.
                        fetchRecommendations();
                    }
                }
            }, getErrorResponseListener()).create());
        } else {
            fetchRecommendations();
            bindDetails();
        }

        if (propertyReviewItems == null) {
            getBaseActivity().addNewRequest(PropertyReviewsRequest.createInstance(getActivity(), getDetailsId(), response -> {
                // A null response or null item array leaves the list null, so hasFinishedFetching
                // stays false.
                if (response != null && response.getCurrentItems() != null) {
                    propertyReviewItems = new ArrayList<>(Arrays.asList(response.getCurrentItems()));
                    // The list is kept even when the fragment is detached; setupDetails shows it
                    // later if it is still non-null.
                    if (isAdded()) {
                        setupReview();
                    }
                }
            }, null));
        }
    }

    void fetchRecommendations() {
        if (getRecommendations() == null) {
            // The cast expects the held details to be a NewProjectDetails; the request is made
            // only while no recommendations are held.
            getBaseActivity().addNewRequest(NewProjectsRequest.createRecommendationsRequest(getBaseActivity().getContextWrapper(), (NewProjectDetails) getDetails(), response -> {
                setRecommendations(response.getCurrentItems());
            }, null));
        }
    }

    @Override
    protected boolean hasFinishedFetching() {
        return getDetails() != null && propertyReviewItems != null && getRecommendations() != null;
    }

    @Override
    protected void setupDetails(IDeveloperProjectDetails projectDetails) {
        super.setupDetails(projectDetails);

        // Covers reviews that arrived before the details were bound.
        if (propertyReviewItems != null) {
            setupReview();
        }
    }

    void setupReview() {
        // Only the first review is shown; a project may have none
        final PropertyReviewItem reviewItem = propertyReviewItems.isEmpty() ? null : propertyReviewItems.get(0);
        if (reviewItem != null) {
            View view = getView();

            view.findViewById(R.id.review_container).setVisibility(View.VISIBLE);
            View readReviewButton = view.findViewById(R.id.read_review_button);

            TextView title = (TextView) view.findViewById(R.id.review_title);
            TextView excerpt = (TextView) view.findViewById(R.id.review_excerpt);

            title.setText(reviewItem.getTitle());
            // The excerpt is rendered as HTML and set only when non-empty; otherwise the view
            // keeps the text it already has.
            if (!TextUtils.isEmpty(reviewItem.getExcerpt())) {
                excerpt.setText(StringUtils.fromHtml(reviewItem.getExcerpt()));
            }

            // The listener holds on to this review and forwards it together with the contact, SMS
            // and email extras, so the review screen has the same contact options.
            readReviewButton.setOnClickListener(v -> {
                final Intent intent = new Intent(getActivity(), PropertyReviewActivity.class);
                intent.putExtra(PropertyReviewActivity.EXTRA_REVIEW_ITEM, reviewItem);

                intent.putExtra(ContactOptionsCallback.EXTRA_TRACKABLE_CONTACT, createTrackableContact());
                intent.putExtra(ContactOptionsCallback.EXTRA_SMS_TEXT, getSMSMessage());
                intent.putExtra(ContactOptionsCallback.EXTRA_EMAIL_TEXT, getTextMessage());

                startActivity(intent);
            });
        }
    }
}
