/*
 * Drives a listing details screen: it loads one listing, a mortgage estimate (skipped for rentals)
 * and a short page of similar listings, then fills the property, description, location, finance,
 * contact, mortgage and similar sections of an inflated layout. The three loads run independently,
 * and each stores its result in a field before drawing its section, so `setupDetails` also draws
 * any section whose data arrived earlier or was restored from the saved bundle. Shortlist state
 * lives in `shortListed`; a shortlist fetch and local broadcasts for add, remove, login and logout
 * keep it current, and the options menu icon and title follow it. For condos, a price index chart
 * is also requested once the details are bound.
 */
package com.dormefen.android.apps.ui.listings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.LegacyGsonRequest;
import com.dormefen.android.apps.http.ListingDetailsRequest;
import com.dormefen.android.apps.http.ListingSearchRequest;
import com.dormefen.android.apps.http.MortgageCalculatorRequest;
import com.dormefen.android.apps.http.ShortlistsRequest;
import com.dormefen.android.apps.models.IMediaContent;
import com.dormefen.android.apps.models.ListingDetailItem;
import com.dormefen.android.apps.models.MortgageItem;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.models.SearchResultItem;
import com.dormefen.android.apps.models.SimpleTrackable;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.service.ClickStreamService;
import com.dormefen.android.apps.ui.BaseDetailsFragment;
import com.dormefen.android.apps.ui.GuruActivity;
import com.dormefen.android.apps.ui.ListingsActivity;
import com.dormefen.android.apps.ui.WebActivity;
import com.dormefen.android.apps.ui.agents.ContactAgentDialogFragment;
import com.dormefen.android.apps.ui.agents.ContactFragmentDelegate;
import com.dormefen.android.apps.ui.agents.ContactOptionsCallback;
import com.dormefen.android.apps.ui.mortgage.MortgageCalculatorActivity;
import com.dormefen.android.apps.ui.transactions.TransactionsActivity;
import com.dormefen.android.apps.util.AgentInfoUtils;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.ContactViewUtils;
import com.dormefen.android.apps.util.DeepLinkBuilder;
import com.dormefen.android.apps.util.IntentUtils;
import com.dormefen.android.apps.util.ShortlistUtil;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.dormefen.android.apps.util.ViewUtils;
import com.dormefen.android.apps.widget.CompositeTextWidget;
import com.dormefen.android.apps.widget.ContactView;
import com.dormefen.android.apps.widget.ExpandableKeyValueLayout;
import com.dormefen.android.apps.widget.ExpandableLinearLayout;
import com.dormefen.android.apps.widget.ListingDetailLocation;
import com.dormefen.android.apps.widget.RingChartView;
import com.dormefen.android.apps.widget.TrendsChart;
import com.dormefen.android.sdk.ApiCall;
import com.dormefen.android.sdk.GuruCallback;
import com.dormefen.android.sdk.GuruException;
import com.dormefen.android.sdk.annotation.NonNull;
import com.dormefen.android.sdk.trend.PropertyPriceIndexModel;
import com.dormefen.android.sdk.trend.TransactionType;
import com.obrolio.android.analytics.Gurulytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListingDetailsFragment extends BaseDetailsFragment<ListingDetailItem> implements ContactOptionsCallback {
    /**
     * Request code for the login screen opened by `ShortlistUtil.showLogin`; `onActivityResult`
     * matches on it to finish the pending shortlist add.
     */
    private static final int REQUEST_CODE_SHORTLIST = 0;

    /**
     * Page size for the similar listings search, which always asks for page 1, so at most this
     * many cards are requested.
     */
    private static final int SIMILAR_LISTING_COUNT = 3;

    /**
     * Bundle keys are prefixed with the class name so they can't clash with keys the base fragment
     * writes to the same bundle.
     */
    private static final String STATE_MORTGAGE = ListingDetailsFragment.class.getName() + ".STATE_MORTGAGE";
    private static final String STATE_SIMILAR_LISTINGS = ListingDetailsFragment.class.getName() + ".STATE_SIMILAR_LISTINGS";
    private static final String STATE_SHORTLISTED = ListingDetailsFragment.class.getName() + ".STATE_SHORTLISTED";
    private static final String STATE_MORTGAGE_VIEW_TRACKED = ListingDetailsFragment.class.getName() + ".STATE_MORTGAGE_VIEW_TRACKED";

    /**
     * Property type string sent with the price index request in `fetchTrends`.
     */
    private static final String TRENDS_PROPERTY_TYPE_CONDO = "condo";
    private static final String TRENDS_PROPERTY_TYPE_HDB = "hdb";

    /**
     * Map details label to view resource ID.
     */
    private static final List<Pair<Integer, Integer>> DETAILS_VISIBLE = new ArrayList<Pair<Integer, Integer>>() {{
        add(Pair.create(R.string.lst_posted, R.id.listing_posted));
        add(Pair.create(R.string.lst_property_type, R.id.listing_property_type));
        add(Pair.create(R.string.lst_size, R.id.listing_size));
        add(Pair.create(R.string.ANDROID_LABEL_CONSTRUCTED, R.id.listing_build_in));
        add(Pair.create(R.string.lst_lease_term, R.id.listing_lease_term));
    }};
    /**
     * Same pairing as above, but these seven rows are added with `addHiddenItem`, so they sit in
     * the part of the expandable layout that starts hidden.
     */
    private static final List<Pair<Integer, Integer>> DETAILS_HIDDEN = new ArrayList<Pair<Integer, Integer>>() {{
        add(Pair.create(R.string.lst_listing_type, R.id.listing_type));
        add(Pair.create(R.string.lst_furnishing, R.id.listing_furnishing));
        add(Pair.create(R.string.lst_tenure, R.id.listing_tenure));
        add(Pair.create(R.string.lst_developer_name, R.id.listing_developer_name));
        add(Pair.create(R.string.ANDROID_LABEL_SUB_TYPE, R.id.listing_sub_type));
        add(Pair.create(R.string.lst_electricity_supply, R.id.listing_electricity_voltage));
        add(Pair.create(R.string.lst_listing_id, R.id.listing_listing_id));
    }};

    /**
     * Mortgage estimate from the server, or null until it arrives. It stays null for rent listings
     * because that request is never made.
     */
    MortgageItem mortgageItem;
    /**
     * Similar listings from the search. Null means "not yet fetched", which is different from an
     * empty list. It is an `ArrayList` so it can go into the saved-state bundle.
     */
    ArrayList<SearchResultItem> similarListings;
    /**
     * Whether this listing is in the user's shortlist. It is changed only by the broadcast
     * receiver and `fetchShortList`, never directly by the menu click.
     */
    boolean shortListed;
    /**
     * Set once the mortgage section has been expanded and its view event sent. It is kept in saved
     * state, so the event fires at most once across recreation.
     */
    boolean mortgageViewTracked;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Account name of a matching agent account. It is written as a side effect of
     * `hasAgentAccount` and read when the agent menu item is tapped.
     */
    private String agentUserId;
    /**
     * Pending price index call, kept so `onDestroy` can cancel it.
     */
    private ApiCall trendsApiCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved fields are restored before any fetch, so `fetchDetails` and `onActivityCreated`
        // can see that the data is already present and skip the network.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mortgageItem = savedInstanceState.getParcelable(STATE_MORTGAGE);
            similarListings = savedInstanceState.getParcelableArrayList(STATE_SIMILAR_LISTINGS);
            shortListed = savedInstanceState.getBoolean(STATE_SHORTLISTED);
            mortgageViewTracked = savedInstanceState.getBoolean(STATE_MORTGAGE_VIEW_TRACKED);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts can arrive while the fragment is detached, and the handlers need the
                // activity to refresh the menu.
                if (getActivity() != null) {
                    switch (intent.getAction()) {
                        case "ShortlistUtil.ACTION_ADD":
                            String addedListingId = intent.getStringExtra("ShortlistUtil.EXTRA_ADD");
                            // Matching ignores case, so an added id of "ABC" still marks a listing
                            // whose details id is "abc" as shortlisted.
                            if (getDetailsId().equalsIgnoreCase(addedListingId)) {
                                shortListed = true;
                                getBaseActivity().supportInvalidateOptionsMenu();
                            }
                            break;
                        case "ShortlistUtil.ACTION_REMOVE":
                            String removedListingId = intent.getStringExtra("ShortlistUtil.EXTRA_REMOVE");
                            if (getDetailsId().equalsIgnoreCase(removedListingId)) {
                                shortListed = false;
                                getBaseActivity().supportInvalidateOptionsMenu();
                            }
                            break;
                        // After login, the shortlist is fetched again rather than assumed, because
                        // the logged-in user's list may or may not contain this listing.
                        case "UserPreferenceUtil.ACTION_LOGGED_IN":
                            fetchShortList();
                            break;
                        case "com.dormefen.android.apps.widget.ACTION_LOGOUT":
                            shortListed = false;
                            getBaseActivity().supportInvalidateOptionsMenu();
                            break;
                    }
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ShortlistUtil.ACTION_ADD");
        intentFilter.addAction("ShortlistUtil.ACTION_REMOVE");
        intentFilter.addAction("UserPreferenceUtil.ACTION_LOGGED_IN");
        intentFilter.addAction("com.dormefen.android.apps.widget.ACTION_LOGOUT");
        // Registered here and unregistered in `onDestroy`, so the receiver lives for the whole
        // fragment lifetime, including while its view is destroyed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The listing layout is inflated into the base fragment's container and attached right
        // away, so later `findViewById` calls on the root view can reach its sections.
        inflater.inflate(R.layout.listing_details_fragment, (ViewGroup) view.findViewById(R.id.base_details_container), true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The remote config default for the expanded state is applied only on first creation. On
        // recreation this step is skipped and whatever state the view already holds is kept.
        if (savedInstanceState == null) {
            final ExpandableLinearLayout mortgage = view.findViewById(R.id.mortgage_info_container);
            // A missing config value falls back to `false`, which leaves the mortgage panel
            // collapsed.
            mortgage.setExpanded(Gurulytics.getInstance(getContext()).getRemoteConfigUtil().getBooleanValue("ac_mortgage_state", false));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On recreation, `shortListed` comes from the bundle, so the network check runs only on a
        // fresh start.
        if (savedInstanceState == null) {
            fetchShortList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_MORTGAGE, mortgageItem);
        outState.putParcelableArrayList(STATE_SIMILAR_LISTINGS, similarListings);
        outState.putBoolean(STATE_SHORTLISTED, shortListed);
        outState.putBoolean(STATE_MORTGAGE_VIEW_TRACKED, mortgageViewTracked);
    }

    @Override
    public void onDestroy() {
        // Unregistering before `super.onDestroy()` stops broadcasts from reaching a fragment that
        // is being torn down.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        if (trendsApiCall != null) {
            // Cancelling stops a late price index result from trying to draw the trends chart.
            trendsApiCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflation order fixes the order of the items: the shortlist item first, then the share
        // item added by the base class, then the agent item.
        inflater.inflate(R.menu.menu_shortlist, menu);
        onCreateShareMenu(menu, inflater);
        inflater.inflate(R.menu.menu_agentnet, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both the icon and the title flip with `shortListed`. The receiver and `fetchShortList`
        // call `supportInvalidateOptionsMenu` to bring this method back after a change.
        menu.findItem(R.id.menu_shortlist).setIcon(shortListed ? R.drawable.ic_favorite_white_36dp : R.drawable.ic_favorite_border_white_36dp);
        menu.findItem(R.id.menu_shortlist).setTitle(shortListed ? R.string.menu_shortlist_remove : R.string.menu_shortlist);
        // Sharing needs the listing title and id, so the share item stays hidden until details are
        // loaded.
        menu.findItem(R.id.menu_share).setVisible(getDetails() != null);
        // `hasAgentAccount` also sets `agentUserId`, so the agent item becomes visible and its
        // deep link gets its user id in the same pass.
        menu.findItem(R.id.menu_agentnet).setVisible(hasAgentAccount());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final ListingDetailItem details = getDetails();
        // With no details loaded, every item falls through to the base class.
        if (details != null) {
            if (item.getItemId() == R.id.menu_shortlist) {
                // The analytics event reflects the state before the tap: "unsave" when the listing
                // is currently shortlisted, "save" otherwise.
                Analytics.Builder.createInstance(details)
                        .addAnalyticsEvent(getBaseActivity().getTrackableContext(), shortListed ? Analytics.Event.unsave : Analytics.Event.save)
                        .send(getActivity());
                if (!UserPreferenceUtil.isUserLoggedIn(getActivity())) {
                    // The add is put off until login returns `RESULT_OK` in `onActivityResult`.
                    // The user's tap is not lost, but if login is cancelled nothing is added.
                    ShortlistUtil.showLogin(this, REQUEST_CODE_SHORTLIST);
                } else {
                    if (shortListed) {
                        // Only the request is sent here. `shortListed` changes when the matching
                        // add or remove broadcast reaches the receiver.
                        ShortlistUtil.remove(getBaseActivity(), getBaseActivity(), getDetailsId());
                    } else {
                        ShortlistUtil.add(getBaseActivity(), getBaseActivity(), getDetailsId());
                    }
                }
                return true;
            } else if (item.getItemId() == R.id.menu_agentnet) {
                // `agentUserId` was captured by `hasAgentAccount` during menu preparation, which
                // is the only way this item becomes visible.
                startActivity(new Intent(Intent.ACTION_VIEW).setData(DeepLinkBuilder.agentnet(getActivity(), agentUserId)
                        .listing(details.getId(), details.getPropertyId())));
                return true;
            } else if (item.getItemId() == R.id.menu_share) {
                // The share URL is built by putting the listing id into the `SHARE_PROPERTY_URL`
                // template and making it absolute.
                startActivity(IntentUtils.buildShareTextIntent(
                        getActivity(),
                        getDetails().getTitle(),
                        AppUtils.getAbsoluteUrl(getString(R.string.SHARE_PROPERTY_URL, getDetails().getId()))
                ));

                // After sharing, this branch does not return `true`, so control continues to
                // `super.onOptionsItemSelected`.
                Analytics.Builder.createInstance(details)
                        .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.share)
                        .send(getBaseActivity());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SHORTLIST:
                if (resultCode == Activity.RESULT_OK) {
                    // The only other path into the shortlist add: this completes a tap that needed
                    // login first.
                    ShortlistUtil.add(getBaseActivity(), getBaseActivity(), getDetailsId());
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void fetchDetails() {
        // Details already restored or set are bound directly instead of being requested again.
        if (getDetails() == null) {
            getBaseActivity().addNewRequest(ListingDetailsRequest.createInstance(getActivity(), getDetailsId(), result -> {
                if (getActivity() != null) {
                    // A null result, or one without an id, is sent to the shared error listener
                    // with a null error, so it is handled the same way as a failed request.
                    if (result == null || TextUtils.isEmpty(result.getId())) {
                        getErrorResponseListener().onErrorResponse(null);
                    } else {
                        setDetails(result);
                    }
                }
            }, getErrorResponseListener()));
        } else {
            bindDetails();
        }

        // Rentals skip the mortgage request. The listing type here comes from the fragment
        // arguments, while the similar listings search below reads it from the activity intent.
        if (mortgageItem == null && !"rent".equalsIgnoreCase(getArguments().getString(ListingDetailsActivity.EXTRA_LISTING_TYPE))) {
            getBaseActivity().addNewRequest(MortgageCalculatorRequest.createInstance(getActivity(), getDetailsId(), result -> {
                // A null result leaves `mortgageItem` null, and the mortgage section is never
                // drawn. There is no error listener for this request.
                if (result != null) {
                    mortgageItem = result;
                    // make sure that fragment is still alive
                    if (isAdded()) {
                        setupMortgage();
                    }
                }
            }, null));
        }

        if (similarListings == null) {
            final String listingType = getActivity().getIntent().getStringExtra(ListingDetailsActivity.EXTRA_LISTING_TYPE);
            SearchCriteria similarListingsSearchCriteria = SearchCriteria.newSimilarListings(getDetailsId(), listingType);
            getBaseActivity().addNewRequest(ListingSearchRequest.createInstance(getBaseActivity().getContextWrapper(), similarListingsSearchCriteria, 1, SIMILAR_LISTING_COUNT,
                    null, result -> {
                        if (result != null && result.getCurrentItems() != null) {
                            // The result array is copied into an `ArrayList` so it can be
                            // parcelled in `onSaveInstanceState`.
                            similarListings = new ArrayList<>(Arrays.asList(result.getCurrentItems()));
                            // make sure that fragment is still alive
                            if (isAdded()) {
                                setupSimilarListings();
                            }
                        }
                    }, null));
        }
    }

    @Override
    protected boolean hasFinishedFetching() {
        // Loading counts as finished only when details, mortgage and similar listings are all
        // non-null.
        return getDetails() != null && mortgageItem != null && similarListings != null;
    }

    @Override
    protected boolean hasAgentBadge() {
        return true;
    }

    void fetchShortList() {
        // Membership uses `contains`, which is case-sensitive, unlike the case-insensitive
        // matching in the broadcast receiver. A null result counts as not shortlisted.
        final LegacyGsonRequest<ArrayList<String>> shortListsRequest = ShortlistsRequest.createGetRequest(getActivity(), result -> {
            if (getBaseActivity() != null) {
                shortListed = result != null && result.contains(getDetailsId());
                getBaseActivity().supportInvalidateOptionsMenu();
            }
        }, null);
        // When no request is returned, nothing is queued and `shortListed` keeps its current
        // value.
        if (shortListsRequest != null) {
            // This is queued as a session request, unlike the other requests in this class, which
            // use `addNewRequest`.
            getBaseActivity().addNewSessionRequest(shortListsRequest);
        }
    }

    @Override
    protected void setupDetails(final ListingDetailItem data) {
        // The menu is rebuilt first so the share and agent items, which depend on `getDetails()`,
        // show up as soon as details are drawn.
        getBaseActivity().invalidateOptionsMenu();
        populateProperty(data);
        populateDescription(data);
        populateLocation(data);
        populateFinance(data);
        populateContact(data);
        // This covers mortgage or similar data that arrived before the details, or was restored.
        // Data that arrives later is drawn by the request callbacks in `fetchDetails`.
        if (mortgageItem != null) {
            setupMortgage();
        }
        if (similarListings != null) {
            setupSimilarListings();
        }
    }

    @Override
    protected ClickStreamService.Section getTrackableSection() {
        return ClickStreamService.Section.listing;
    }

    @Override
    protected ContactFragmentDelegate.TrackableContact createTrackableContact() {
        // This returns null until details exist, and callers use that null to skip contact views
        // and the contact dialog.
        return getDetails() == null ? null : new ContactFragmentDelegate.TrackableContact(getDetails(), ClickStreamService.Section.listing,
                AgentInfoUtils.getPhoneNumber(getActivity(), getDetails().getContactInfo().getPhoneNumber()), getEmailBundle(getDetails()));
    }

    /**
     * Extras for the email enquiry flow. The section is stored as an enum ordinal, so whoever
     * reads it must map it back with the same enum order.
     */
    private Bundle getEmailBundle(final ListingDetailItem data) {
        final Bundle bundle = new Bundle();
        bundle.putString("com.dormefen.android.apps.extras.EXTRA_AGENT_ID", data.getContactInfo().getAgentId());
        bundle.putString("com.dormefen.android.apps.extras.EXTRA_LISTING_ID", getDetailsId());
        bundle.putString("com.dormefen.android.apps.extras.EXTRA_LISTING_URL", data.getUrl());
        bundle.putParcelable("com.dormefen.android.apps.ui.agents.EXTRA_TRACKABLE", data);
        bundle.putInt("com.dormefen.android.apps.ui.agents.EXTRA_TRACKABLE_SECTION", ClickStreamService.Section.listing.ordinal());
        bundle.putString("com.dormefen.android.apps.extras.EXTRA_ENQUIRY_TYPE", "LIST");
        return bundle;
    }

    @Override
    protected void showContactAgentDialog() {
        final ContactFragmentDelegate.TrackableContact trackableContact = createTrackableContact();
        // The analytics contact event is sent only when the dialog will actually be shown.
        if (getDetails() != null && trackableContact != null) {
            Analytics.Builder.createInstance(getDetails())
                    .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.contact)
                    .send(getActivity());
            final Bundle args = new Bundle();
            args.putParcelable(EXTRA_TRACKABLE_CONTACT, trackableContact);
            args.putParcelable("com.dormefen.android.apps.ui.agents.ContactAgentDialogFragment.EXTRA_CONTACT_INFO", getDetails().getAgentInfo());
            final DialogFragment fragment = (DialogFragment) ContactAgentDialogFragment.instantiate(getActivity(), ContactAgentDialogFragment.class.getName(), args);
            // Using the child fragment manager ties the dialog to this fragment's lifecycle. The
            // class name is the tag.
            fragment.show(getChildFragmentManager(), ContactAgentDialogFragment.class.getName());
        }
    }

    @Override
    public String getTextMessage() {
        final ListingDetailItem details = getDetails();
        // With no details, the result is an empty string rather than null.
        return details == null ? "" : ContactViewUtils.formatEmailMessage(getContext(), details.getAgentInfo().getName(),
                details.getType(), details.getTitle(), details.getPropertyType(), details.getAddress(), details.getPostalCode());
    }

    @Override
    public String getSMSMessage() {
        final ListingDetailItem details = getDetails();
        return details == null ? "" : ContactViewUtils.formatSmsMessage(getContext(), getDetails().getTypeCode(),
                getDetails().getTitle(), AppUtils.getAbsoluteUrl(
                        String.format(getContext().getString(R.string.SHARE_PROPERTY_URL), getDetailsId()
                        )));
    }

    @Override
    protected void bindDetails() {
        super.bindDetails();
        // Trends are requested only after the base binding, which assumes `getDetails()` is
        // non-null at this point.
        fetchTrends(getDetails());
    }

    private void fetchTrends(@NonNull final ListingDetailItem details) {
        // A resource flag turns the chart off entirely. Only condo listings ever send the request.
        if (getResources().getBoolean(R.bool.trends_chart_enabled)) {
            if (details.isCondo()) {
                // The listing type from the arguments picks the index: "rent" (case ignored) maps
                // to RENT, and anything else, including a missing value, maps to SALE.
                final TransactionType type = "rent".equalsIgnoreCase(getArguments().getString(ListingDetailsActivity.EXTRA_LISTING_TYPE))
                        ? TransactionType.RENT : TransactionType.SALE;
                // A new call replaces the field without cancelling any earlier one, so only the
                // latest call can be cancelled in `onDestroy`.
                trendsApiCall = getBaseActivity().getGuruApi().getPropertyPriceIndex(type, TRENDS_PROPERTY_TYPE_CONDO,
                        details.getDistrictCode(), new GuruCallback<PropertyPriceIndexModel>() {
                            @Override
                            public void onResult(final PropertyPriceIndexModel result) {
                                populateTrends(details, result);
                            }

                            @Override
                            public void onError(final GuruException error) {
                            }
                        });
            }
        }
    }

    private void populateProperty(final ListingDetailItem data) {

        final ViewGroup propertySection = getView().findViewById(R.id.listing_detail_property);

        final TextView propertyName = propertySection.findViewById(R.id.listing_property_name);
        propertyName.setText(data.getPropertyName());

        final TextView listingPrice = propertySection.findViewById(R.id.listing_price);
        listingPrice.setText(data.getPrice());

        final TextView region = propertySection.findViewById(R.id.listing_region);
        region.setText(data.getRegion());

        final TextView pricePerArea = propertySection.findViewById(R.id.listing_price_per_area);
        pricePerArea.setText(data.getPricePerArea());

        // Beds and baths are shown only when the value is non-empty. Otherwise the view keeps its
        // layout visibility.
        if (!TextUtils.isEmpty(data.getBedrooms())) {
            final TextView beds = propertySection.findViewById(R.id.listing_beds);
            beds.setVisibility(View.VISIBLE);
            beds.setText(data.getBedrooms());
        }

        if (!TextUtils.isEmpty(data.getBathrooms())) {
            final TextView baths = propertySection.findViewById(R.id.listing_baths);
            baths.setVisibility(View.VISIBLE);
            baths.setText(data.getBathrooms());
        }

        // Each row's value comes from `getBasicInfo` keyed by the view id in the pair, and the
        // label is the pair's string resource.
        final ExpandableKeyValueLayout propertyDetails = propertySection.findViewById(R.id.property_details);
        for (Pair<Integer, Integer> pair : DETAILS_VISIBLE) {
            propertyDetails.addItem(pair.first, data.getBasicInfo(pair.second));
        }
        for (Pair<Integer, Integer> pair : DETAILS_HIDDEN) {
            propertyDetails.addHiddenItem(pair.first, data.getBasicInfo(pair.second));
        }
    }

    private void populateDescription(final ListingDetailItem data) {

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final ViewGroup descriptionSection = getView().findViewById(R.id.listing_detail_description);

        final CompositeTextWidget descriptionWidget = descriptionSection.findViewById(R.id.description_widget);
        descriptionWidget.setHeaderText(data.getTitle());
        descriptionWidget.setContentText(data.getDescription());

        // The header count is the facility total. For example, 4 facilities show "4" and inflate
        // four text cells into the grid.
        final int facilityCount = data.getFacilities().length;
        if (facilityCount > 0) {
            final ExpandableLinearLayout facilities = descriptionSection.findViewById(R.id.facilities_layout);
            facilities.setVisibility(View.VISIBLE);
            facilities.setHeaderCountText(String.valueOf(facilityCount));
            final GridLayout propertyFacilities = descriptionSection.findViewById(R.id.facilities_block);
            for (String facility : data.getFacilities()) {
                // Inflating with attach set to false and then calling `addView` lets the cell take
                // its layout params from the grid without being attached twice.
                final TextView text = (TextView) inflater.inflate(R.layout.listing_detail_facility, propertyFacilities, false);
                text.setText(facility);
                propertyFacilities.addView(text);
            }
        }
        descriptionSection.setVisibility(View.VISIBLE);
    }

    private void populateLocation(final ListingDetailItem data) {

        ListingDetailLocation location = getView().findViewById(R.id.listing_detail_location);
        // The final `true` is passed straight to the location widget.
        location.bind(getBaseActivity(), data.getLatitude(), data.getLongitude(), data.getAddress(), true);
    }

    private void populateFinance(final ListingDetailItem data) {

        final ViewGroup financeSection = getView().findViewById(R.id.listing_detail_finance);

        final View otherProperties = financeSection.findViewById(R.id.other_properties);
        final View transactions = financeSection.findViewById(R.id.transactions);

        boolean showFinance = false;

        // The finance rows need a property id and a condo or HDB listing. Any other listing leaves
        // `showFinance` false, so this method does not make the section visible.
        if ((data.isCondo() || data.isHdb()) && data.getPropertyId() != null) {
            if (data.isCondo()) {
                // Explicitly show only if Listing is a Condo
                showFinance = true;
                otherProperties.setVisibility(View.VISIBLE);
                otherProperties.setOnClickListener((view) -> {
                    // The property id is sent as a string, and the final `false` is passed
                    // straight to the intent factory.
                    getBaseActivity().startActivityWithNoTransition(ListingsActivity.newCondoListingsIntent(getActivity(), data.getPropertyName(), String.valueOf(data.getPropertyId()), false));

                });
            }

            // The transactions row depends only on a resource flag, so an HDB listing with the
            // flag on shows only this row. With the flag off, it shows nothing here.
            if (getResources().getBoolean(R.bool.transactions_enabled)) {
                showFinance = true;
                transactions.setVisibility(View.VISIBLE);
                transactions.setOnClickListener((view) -> {
                    Analytics.Builder.createInstance(data)
                            .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.price)
                            .send(getActivity());
                    final GuruActivity current = getBaseActivity();
                    final Intent intent = new Intent(current, TransactionsActivity.class)
                            .putExtra(TransactionsActivity.EXTRA_PROPERTY_ID, String.valueOf(data.getPropertyId()));
                    if (data.isHdb()) {
                        // Group "H" is added only for HDB listings. Condos are sent with just the
                        // property id.
                        intent.putExtra(TransactionsActivity.EXTRA_PROPERTY_GROUP, "H");
                    }

                    getBaseActivity().startActivityWithNoTransition(intent);
                });
            }
        }

        // Only ever switched on here. `setupMortgage` can also make this section visible even when
        // no finance rows were shown.
        if (showFinance) {
            financeSection.setVisibility(View.VISIBLE);
        }

    }

    private void populateTrends(final ListingDetailItem details, final PropertyPriceIndexModel data) {
        // The price index arrives asynchronously, so the view may already be gone. In that case
        // the result is dropped.
        if (getView() != null) {
            final View parentView = getView().findViewById(R.id.listing_detail_trends);
            final TextView chartTitle = parentView.findViewById(R.id.trends_chart_title);
            chartTitle.setText(getString(R.string.trends_chart_title, details.getDistrictText()));
            final TrendsChart chart = parentView.findViewById(R.id.trends_chart);

            chart.bind(
                    data.getPriceTrends("All", System.currentTimeMillis(), Integer.MAX_VALUE),
                    data.getVolumeTrends("All", System.currentTimeMillis(), Integer.MAX_VALUE)
            );
            parentView.setVisibility(View.VISIBLE);
        }
    }

    private void populateContact(final ListingDetailItem data) {

        final FloatingActionButton agentBadge = getView().findViewById(R.id.agent_badge);
        // The agent photo fades into the badge, with `no_images_agent` as the fallback image and
        // the FAB size as the dimension.
        getBaseActivity().getAnimUtils().fadeInRoundedImage(getActivity(), agentBadge,
                data.getAgentInfo().getPhotoUrl(), R.drawable.no_images_agent, R.dimen.fab_size, false);

        final ContactFragmentDelegate.TrackableContact trackableContact = createTrackableContact();
        // When no contact can be built, both contact views keep their layout visibility.
        if (trackableContact != null) {
            final ContactView.ViewModel vm = ContactView.ViewModel.from(getBaseActivity().getContextWrapper(), data);

            // The full and pinned views are bound to the same view model and trackable contact, so
            // their actions match. Only the full view is tinted.
            final ContactView fullContactView = getView().findViewById(R.id.full_contact_view);
            fullContactView.setOnActionListener(getContactViewActionListener());
            fullContactView.bind(vm, trackableContact, getBaseActivity().getTrackableContext(),
                    getBaseActivity().getAnimUtils());

            ContactViewUtils.tintContactView(getBaseActivity(), fullContactView);

            fullContactView.setVisibility(View.VISIBLE);

            final ContactView pinnedContactView = getView().findViewById(R.id.pinned_contact_view);
            pinnedContactView.setOnActionListener(getContactViewActionListener());
            pinnedContactView.bind(vm, trackableContact, getBaseActivity().getTrackableContext(),
                    getBaseActivity().getAnimUtils());
            pinnedContactView.setVisibility(View.VISIBLE);
        }
    }

    void setupMortgage() {

        View view = getView();
        // This shows the finance section no matter what `populateFinance` decided, because the
        // mortgage panel lives inside it.
        view.findViewById(R.id.listing_detail_finance).setVisibility(View.VISIBLE);
        final ExpandableLinearLayout mortgage = view.findViewById(R.id.mortgage_info_container);
        // The collapsed header shows the short monthly repayment text, and the full figure goes in
        // the expanded body.
        mortgage.setHeaderCountText(mortgageItem.getSimpleMonthlyRepayment());
        // The trackable reads `mortgageItem` each time it is asked, so analytics always describe
        // the current mortgage data. The object type is mortgage and the owner type is agent.
        final SimpleTrackable simpleTrackable = new SimpleTrackable() {
            @Override
            public String getTrackedObjectId() {
                return ListingDetailsFragment.this.getDetailsId();
            }

            @Override
            public String getTrackedObjectName() {
                return mortgageItem.getObjectName();
            }

            @Override
            public Trackable.ObjectType getTrackedObjectType() {
                return Trackable.ObjectType.mortgage;
            }

            @Override
            public String getTrackedOwnerName() {
                return mortgageItem.getOwnerName();
            }

            @Override
            public Trackable.OwnerType getTrackedOwnerType() {
                return Trackable.OwnerType.agent;
            }
        };

        mortgage.setVisibility(View.VISIBLE);
        mortgage.setListener(expanded -> {
            // The view event fires on the first expansion only. Collapsing and expanding again, or
            // recreating the fragment, does not send it again.
            if (expanded && !mortgageViewTracked) {
                mortgageViewTracked = true;
                Analytics.Builder.createInstance(simpleTrackable)
                        .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.view)
                        .send(getActivity());
            }
        });
        ViewUtils.initTextView(mortgage.findViewById(R.id.mortgage_info_text), mortgageItem.getMortgageDesc());
        ViewUtils.initTextView(mortgage.findViewById(R.id.mortgage_monthly_payment), mortgageItem.getMonthlyRepayment());
        ViewUtils.initTextView(mortgage.findViewById(R.id.mortgage_interest), mortgageItem.getInterestLabel());
        ViewUtils.initTextView(mortgage.findViewById(R.id.mortgage_interest_suffix), mortgageItem.getInterestSuffix());
        ViewUtils.initTextView(mortgage.findViewById(R.id.mortgage_principal), mortgageItem.getPrincipalLabel());
        ViewUtils.initTextView(mortgage.findViewById(R.id.mortgage_principal_suffix), mortgageItem.getPrincipalSuffix());
        ViewUtils.initTextView(mortgage.findViewById(R.id.mortgage_button_label), mortgageItem.getMortgageButtonLabel());
        ViewUtils.initTextView(mortgage.findViewById(R.id.mortgage_button_promotext), mortgageItem.getMortgageButtonPromoText());


        final RingChartView ringChartView = mortgage.findViewById(R.id.mortgage_ring_chart);

        // The values and colours match by index: interest is drawn in the dark background colour
        // and principal in the accent colour.
        ringChartView.bind(new float[]{mortgageItem.getInterest(), mortgageItem.getPrincipal()},
                new int[]{R.color.background_dark, R.color.accent});

        mortgage.findViewById(R.id.mortgage_calculator).setOnClickListener(v -> {
            Analytics.Builder.createInstance(simpleTrackable)
                    .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.mortgagecalculate)
                    .send(getActivity());
            Intent intent = new Intent(getActivity(), MortgageCalculatorActivity.class);
            // The drawer is turned off, and the whole `MortgageItem` is passed so the calculator
            // starts from this listing's figures.
            intent.putExtra("com.dormefen.android.apps.ui.listings.MortgageCalculatorActivity.EXTRA_ENABLE_DRAWER", false);
            intent.putExtra("com.dormefen.android.apps.ui.mortgage.MortgageCalculatorFragment.EXTRA_MORTGAGE", mortgageItem);
            getBaseActivity().startActivityWithNoTransition(intent);
        });

        // An empty button URL hides the whole promo button, logo included. A missing logo hides
        // only the image.
        if (TextUtils.isEmpty(mortgageItem.getMortgageButtonUrl())) {
            mortgage.findViewById(R.id.mortgage_button_container).setVisibility(View.GONE);
        } else {
            final ImageView buttonLogo = mortgage.findViewById(R.id.mortgage_button_logo);
            if (!TextUtils.isEmpty(mortgageItem.getMortgageLogo())) {
                Picasso.with(getActivity()).load(mortgageItem.getMortgageLogo()).into(buttonLogo);
            } else {
                buttonLogo.setVisibility(View.GONE);
            }
            mortgage.findViewById(R.id.mortgage_button_container).setOnClickListener(v -> {
                Analytics.Builder.createInstance(simpleTrackable)
                        .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.mortgagebanner)
                        .send(getActivity());
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // `WebActivity` receives the button label as its title and the target URL in
                // `EXTRA_TEXT`.
                intent.putExtra(Intent.EXTRA_TITLE, mortgageItem.getMortgageButtonLabel());
                intent.putExtra(Intent.EXTRA_TEXT, mortgageItem.getMortgageButtonUrl());
                getBaseActivity().startActivityWithNoTransition(intent);
            });
        }
    }

    void setupSimilarListings() {
        // A new adapter is built on each call over the current `similarListings`, so repeated
        // setup replaces the list contents instead of adding to them.
        ViewGroup similarContainer = getView().findViewById(R.id.listing_detail_similar);
        similarContainer.setVisibility(View.VISIBLE);

        final SimilarPropertiesAdapter adapter = new SimilarPropertiesAdapter(getBaseActivity(), similarListings);
        RecyclerView list = getView().findViewById(R.id.similar_properties);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    private boolean hasAgentAccount() {
        // With no details or no activity there is nothing to match, so the agent menu item stays
        // hidden.
        if (getDetails() == null || getActivity() == null) {
            return false;
        }

        final String agentId = getDetails().getAgentInfo().getAgentId();

        final AccountManager am = AccountManager.get(getActivity());
        try {
            // Each account of the agent account type is checked. The first whose stored id user
            // data equals the listing's agent id wins, and its name becomes `agentUserId`.
            Account[] accounts = am.getAccountsByType(getString(R.string.agentnet_account_type));
            for (Account account : accounts) {
                if (TextUtils.equals(agentId, am.getUserData(account, getString(R.string.account_key_id)))) {
                    agentUserId = account.name;
                    return true;
                }
            }
        } catch (SecurityException e) {
            return false;
        }

        return false;
    }

    /**
     * Adapter for the horizontal similar listings row. It keeps the caller's list reference, so
     * its items are whatever that list holds.
     */
    static class SimilarPropertiesAdapter extends RecyclerView.Adapter<SimilarPropertyViewHolder> {
        private final LayoutInflater mInflater;
        private final List<SearchResultItem> mSimilarProperties;
        final GuruActivity mActivity;

        SimilarPropertiesAdapter(GuruActivity activity, List<SearchResultItem> similarProperties) {
            mActivity = activity;
            mSimilarProperties = similarProperties;
            mInflater = LayoutInflater.from(activity);
        }

        @Override
        public SimilarPropertyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SimilarPropertyViewHolder(mInflater.inflate(R.layout.card_item_listing, parent, false));
        }

        @Override
        public void onBindViewHolder(SimilarPropertyViewHolder holder, int position) {
            final SearchResultItem item = mSimilarProperties.get(position);

            holder.mName.setText(item.getTitle());
            holder.mAddress.setText(item.getAddress());
            holder.mBedsBaths.setText(item.getBedsBaths());
            holder.mPrice.setText(item.getSubtitle());

            // The thumbnail is cleared first so a recycled holder never shows the previous card's
            // image while loading, or when this item has no media.
            holder.mThumbnail.setImageDrawable(null);
            if (item.getMediaContents() != null && item.getMediaContents().length > 0) {
                // Only the first media entry is used. A null entry still triggers a load with a
                // null URL.
                final IMediaContent image = item.getMediaContents()[0];
                mActivity.getAnimUtils().fadeInImage(mActivity, holder.mThumbnail, image != null ? image.getContent() : null);
            }

            holder.itemView.setOnClickListener(v -> {
                // Tapping a card opens another details screen for that listing, passing its id and
                // listing type code, the same extras this screen reads.
                final Intent intent = new Intent(mActivity, ListingDetailsActivity.class);
                intent.putExtra(ListingDetailsActivity.EXTRA_ID, item.getId());
                intent.putExtra(ListingDetailsActivity.EXTRA_LISTING_TYPE, item.getListingTypeCode());
                mActivity.startActivityWithNoTransition(intent);
            });
        }

        @Override
        public int getItemCount() {
            return mSimilarProperties.size();
        }
    }
}
