/*
 * Shows a condo development's details page on top of the shared details fragment: it loads the
 * property record and fills the name, address, basic info rows, description and facilities,
 * location, an optional transactions button, and two tappable counts of units for sale and for
 * rent. fetchDetails starts up to three network requests. The details request ends in setDetails,
 * and each count request stores its total in forSaleCount or forRentCount. Both counts use -1 for
 * not yet known and survive recreation through the saved state bundle. setupListingCount runs from
 * setupDetails and from each count response, and draws a row only once both the details and that
 * count exist.
 */
package com.dormefen.android.apps.ui.condo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.ListingSearchRequest;
import com.dormefen.android.apps.http.PropertyDetailsRequest;
import com.dormefen.android.apps.models.PropertyDetails;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.service.ClickStreamService;
import com.dormefen.android.apps.ui.BaseDetailsFragment;
import com.dormefen.android.apps.ui.ListingsActivity;
import com.dormefen.android.apps.ui.agents.ContactFragmentDelegate;
import com.dormefen.android.apps.ui.search.PGConfigSearchFilter;
import com.dormefen.android.apps.ui.transactions.TransactionsActivity;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.ViewUtils;
import com.dormefen.android.apps.widget.CompositeTextWidget;
import com.dormefen.android.apps.widget.ExpandableKeyValueLayout;
import com.dormefen.android.apps.widget.ExpandableLinearLayout;
import com.dormefen.android.apps.widget.ListingDetailLocation;

import java.util.ArrayList;
import java.util.List;

public class CondoDetailsFragment extends BaseDetailsFragment<PropertyDetails> {

    /**
     * Argument key; when true, the details id is sent as is instead of being prefixed with "PG_".
     */
    public static final String EXTRA_IS_EXTERNAL_ID = CondoDetailsFragment.class.getName() + ".EXTRA_IS_EXTERNAL_ID";
    /**
     * Saved state keys for the two counts, so a recreated fragment keeps them and does not request
     * them again.
     */
    private static final String STATE_FOR_SALE_COUNT = CondoDetailsFragment.class.getName()
            + ".STATE_FOR_SALE_COUNT";
    private static final String STATE_FOR_RENT_COUNT = CondoDetailsFragment.class.getName()
            + ".STATE_FOR_RENT_COUNT";

    private boolean isExternalId;
    /**
     * -1 means not fetched yet; any other value, including 0 from a null response, counts as
     * fetched.
     */
    int forSaleCount;
    int forRentCount;

    /**
     * Each pair is a label string resource and the id passed to PropertyDetails.getBasicInfo;
     * these rows are always shown, in this order.
     */
    private static final List<Pair<Integer, Integer>> BASIC_INFO_VISIBLE = new ArrayList<Pair<Integer, Integer>>(4) {
        {
            add(Pair.create(R.string.condo_profile_2_average_psf, R.id.listing_psf));
            add(Pair.create(R.string.condo_profile_2_type, R.id.listing_type));
            add(Pair.create(R.string.condo_profile_2_subtype, R.id.listing_sub_type));
            add(Pair.create(R.string.condo_profile_2_tenure, R.id.listing_tenure));
        }
    };

    /**
     * Same pairing as above, but these rows are added as hidden items of the expandable layout.
     */
    private static final List<Pair<Integer, Integer>> BASIC_INFO_HIDDEN = new ArrayList<Pair<Integer, Integer>>(4) {
        {
            add(Pair.create(R.string.condo_profile_2_constructed_year, R.id.listing_build_in));
            add(Pair.create(R.string.condo_profile_2_developer, R.id.listing_developer_name));
            add(Pair.create(R.string.condo_profile_2_total_units, R.id.listing_total_units));
            add(Pair.create(R.string.lst_listing_id, R.id.listing_listing_id));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            isExternalId = args.getBoolean(EXTRA_IS_EXTERNAL_ID);
        }

        // A fresh start sets both counts to -1 so fetchDetails requests them; a restored bundle
        // without the keys also falls back to -1.
        if (savedInstanceState == null) {
            forSaleCount = -1;
            forRentCount = -1;
        } else {
            forSaleCount = savedInstanceState.getInt(STATE_FOR_SALE_COUNT, -1);
            forRentCount = savedInstanceState.getInt(STATE_FOR_RENT_COUNT, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        final LinearLayout detailsContainer = (LinearLayout) view.findViewById(R.id.base_details_container);
        // The condo layout is attached inside the base container, and the later lookups of
        // sale_units_layout, rent_units_layout and the other condo views depend on it.
        inflater.inflate(R.layout.condo_details_fragment, detailsContainer, true);

        // no price for condo
        view.findViewById(R.id.price).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(STATE_FOR_SALE_COUNT, forSaleCount);
        outState.putInt(STATE_FOR_RENT_COUNT, forRentCount);
    }

    @Override
    protected void fetchDetails() {
        if (getDetails() == null) {
            // For example, id "123" becomes "PG_123" unless the id was passed as external.
            final String propertyId = isExternalId ? getDetailsId() : "PG_" + getDetailsId();
            getBaseActivity().addNewRequest(PropertyDetailsRequest.createInstance(getBaseActivity().getContextWrapper(),
                    propertyId,
                    details -> {
                        // The response can arrive after the fragment has left its activity, in
                        // which case it is dropped.
                        if (getActivity() != null) {
                            // A record whose two ids are both zero is treated as not found and
                            // reported through the error listener with a null error.
                            if (details == null || (details.getPropertyId() == 0 && details.getPropertyIdPg() == 0)) {
                                getErrorResponseListener().onErrorResponse(null);
                            } else {
                                setDetails(details);
                            }
                        }
                    },
                    getErrorResponseListener()));

        } else {
            // Details are already held, so the views are rebound without another request.
            bindDetails();
        }

        // Counts are fetched separately from the details and only while still unknown, so a
        // restored fragment skips them.
        if (forSaleCount == -1) {
            fetchListingCount(SearchCriteria.ListingType.sale);
        }

        if (forRentCount == -1) {
            fetchListingCount(SearchCriteria.ListingType.rent);
        }
    }

    private void fetchListingCount(final SearchCriteria.ListingType listingType) {
        final SearchCriteria criteria = PGConfigSearchFilter.getDefaultSearchCriteria();
        // Uses the raw details id, without the "PG_" prefix that the details request may add.
        criteria.setPropertyId(getDetailsId());
        criteria.setListingType(listingType == SearchCriteria.ListingType.sale ? "sale" : "rent");
        // Only the total item count of the response is read, and no error listener is passed.
        getBaseActivity().addNewRequest(ListingSearchRequest.createInstance(getBaseActivity().getContextWrapper(),
                criteria, 1, 1, null,
                response -> {
                    final int count;
                    // A null response is stored as 0, which also marks the count as fetched, so it
                    // is not requested again.
                    if (response != null) {
                        count = response.getTotalItems();
                    } else {
                        count = 0;
                    }

                    if (listingType == SearchCriteria.ListingType.sale) {
                        forSaleCount = count;
                    } else {
                        forRentCount = count;
                    }

                    // The field is updated even when detached so it can be saved, but the views
                    // are only touched while the fragment is added.
                    if (isAdded()) {
                        setupListingCount(listingType);
                    }
                }, null));
    }

    @Override
    protected boolean hasFinishedFetching() {
        // The base class can treat loading as done only when the details and both counts have
        // arrived.
        return getDetails() != null && forSaleCount != -1 && forRentCount != -1;
    }

    @Override
    protected boolean hasAgentBadge() {
        // Condo pages show no agent badge.
        return false;
    }

    @Override
    protected void setupDetails(PropertyDetails data) {
        // getView is used without a null check, so this must run only while the view exists.
        final View view = getView();
        ViewUtils.initTextView((TextView) view.findViewById(R.id.development_name), data.getPropertyName());
        ViewUtils.initTextView((TextView) view.findViewById(R.id.address), data.getFullAddress());

        populateBasicInfoSection(data);
        populateDescriptionSection(data);
        populateViewTransactions(data);

        // setup location
        ((ListingDetailLocation) getView().findViewById(R.id.listing_detail_location))
                .bindPropertyDetails(getBaseActivity(), data);

        // Draws any count that arrived before the details; a count still at -1 is drawn later by
        // its own response callback.
        setupListingCount(SearchCriteria.ListingType.sale);
        setupListingCount(SearchCriteria.ListingType.rent);
    }

    @Override
    protected ClickStreamService.Section getTrackableSection() {
        // Click-stream events from this page are filed under the condo directory section.
        return ClickStreamService.Section.condo_directory;
    }

    /**
     * Condo pages have no agent to contact, so this is left empty.
     */
    @Override
    protected void showContactAgentDialog() {
        // do nothing
    }

    @Override
    protected ContactFragmentDelegate.TrackableContact createTrackableContact() {
        // No contact is tracked because this page has no agent to contact.
        return null;
    }

    void setupListingCount(final SearchCriteria.ListingType listingType) {
        final int count = listingType == SearchCriteria.ListingType.sale ? forSaleCount : forRentCount;
        // Returns quietly until both inputs exist, so calls from either setupDetails or a count
        // callback are harmless.
        if (getDetails() == null || count == -1) {
            return;
        }
        final ViewGroup container = (ViewGroup) getView().findViewById((listingType == SearchCriteria.ListingType.sale
                ? R.id.sale_units_layout
                : R.id.rent_units_layout));
        final TextView title = (TextView) container.findViewById(R.id.header_title);
        title.setText(listingType == SearchCriteria.ListingType.sale ? R.string.units_for_sale
                : R.string.units_for_rent);
        final TextView view = ((TextView) container.findViewById(R.id.header_count));
        view.setText(String.valueOf(count));
        view.setVisibility(View.VISIBLE);
        // Tapping the row opens the listings of that type for this condo.
        container.setOnClickListener(v -> gotoListingsActivity(listingType));
        container.setVisibility(View.VISIBLE);
    }


    void gotoListingsActivity(final SearchCriteria.ListingType listingType) {
        if (getDetails() != null) {
            // The last argument is true for rent and false for sale, and the condo is identified
            // by getPropertyIdPg as a string.
            final Intent intent = ListingsActivity.newCondoListingsIntent(getActivity(),
                    getDetails().getPropertyName(),
                    String.valueOf(getDetails().getPropertyIdPg()),
                    listingType != SearchCriteria.ListingType.sale
            );
            getBaseActivity().startActivityWithNoTransition(intent);
        }
    }

    private void populateBasicInfoSection(final PropertyDetails data) {
        final ExpandableKeyValueLayout basicInfoContainer = (ExpandableKeyValueLayout) getView()
                .findViewById(R.id.basic_info_list);
        // Visible rows are added before hidden ones, each group in the order of its list.
        for (final Pair<Integer, Integer> pair : BASIC_INFO_VISIBLE) {
            basicInfoContainer.addItem(pair.first, data.getBasicInfo(getContext(), pair.second));
        }
        for (final Pair<Integer, Integer> pair : BASIC_INFO_HIDDEN) {
            basicInfoContainer.addHiddenItem(pair.first, data.getBasicInfo(getContext(), pair.second));
        }
    }

    private void populateDescriptionSection(final PropertyDetails data) {
        final ViewGroup descriptionSection = (ViewGroup) getView().findViewById(R.id.description_section);
        final CompositeTextWidget descriptionWidget = (CompositeTextWidget) descriptionSection.findViewById(R.id.description_widget);
        descriptionWidget.setHeaderText(data.getPropertyName());
        descriptionWidget.setContentText(data.getDescription());

        // getFacilityNames is read without a null check, and the facilities block stays hidden
        // when the array is empty.
        final int totalFacilities = data.getFacilityNames().length;
        if (totalFacilities > 0) {
            final ExpandableLinearLayout facilitiesLayout = (ExpandableLinearLayout) descriptionSection.findViewById(R.id.facilities_layout);
            facilitiesLayout.setVisibility(View.VISIBLE);
            facilitiesLayout.setHeaderCountText(String.valueOf(totalFacilities));

            final GridLayout propertyFacilities = (GridLayout) facilitiesLayout.findViewById(R.id.facilities_block);
            // Clears chips from an earlier bind so rebinding does not duplicate them.
            propertyFacilities.removeAllViews();
            for (final String facility : data.getFacilityNames()) {
                // Inflated with attachToRoot false and then added, so each chip gets layout params
                // from the grid.
                final TextView text = (TextView) LayoutInflater.from(getBaseActivity()).inflate(
                        R.layout.listing_detail_facility, propertyFacilities, false);
                text.setText(facility);
                propertyFacilities.addView(text);
            }
        }
        // The section is shown even when there are no facilities, since the name and description
        // are always set.
        descriptionSection.setVisibility(View.VISIBLE);
    }

    private void populateViewTransactions(final PropertyDetails data) {
        // A boolean resource gates the feature; when false, the button and its shadow keep their
        // layout visibility.
        if (getResources().getBoolean(R.bool.transactions_enabled)) {
            final View viewTransactionsButton = getView().findViewById(R.id.btn_view_transactions);
            final TextView title = (TextView) viewTransactionsButton.findViewById(R.id.header_title);
            title.setText(R.string.transactions_button_text);
            viewTransactionsButton.setOnClickListener(v -> {
                // The analytics event is sent before navigating, using the same property data that
                // was bound.
                Analytics.Builder
                        .createInstance(data)
                        .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.price)
                        .send(getBaseActivity());
                final Intent intent = new Intent(getBaseActivity(), TransactionsActivity.class);
                // The transactions screen receives getPropertyIdPg as a string, the same id used
                // for the listings intent.
                intent.putExtra(TransactionsActivity.EXTRA_PROPERTY_ID, String.valueOf(data.getPropertyIdPg()));
                getBaseActivity().startActivityWithNoTransition(intent);
            });
            viewTransactionsButton.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.card_shadow_view_transactions).setVisibility(View.VISIBLE);
        }
    }
}
