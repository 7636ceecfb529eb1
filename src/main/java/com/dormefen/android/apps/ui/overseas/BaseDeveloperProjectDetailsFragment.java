/*
 * Fills a developer-project details screen in a fragment that extends a generic details fragment.
 * Once details are loaded, setupDetails writes the header texts and then the basic info,
 * description, location and contact sections. Recommendations can arrive before or after the
 * details, so both paths call setupRecommendations, which waits until details exist and the
 * fragment is attached; the array is also kept in the saved state. A trackable contact built from
 * the details drives the contact views and the contact dialog, and subclasses decide whether the
 * map shows nearby landmarks.
 */
package com.dormefen.android.apps.ui.overseas;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.IDeveloperProject;
import com.dormefen.android.apps.models.IDeveloperProjectDetails;
import com.dormefen.android.apps.ui.BaseDetailsFragment;
import com.dormefen.android.apps.ui.agents.ContactAgentDialogFragment;
import com.dormefen.android.apps.ui.agents.ContactFragmentDelegate;
import com.dormefen.android.apps.ui.agents.ContactOptionsCallback;
import com.dormefen.android.apps.util.AgentInfoUtils;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.ContactViewUtils;
import com.dormefen.android.apps.util.IntentUtils;
import com.dormefen.android.apps.util.ViewUtils;
import com.dormefen.android.apps.widget.CompositeTextWidget;
import com.dormefen.android.apps.widget.ContactView;
import com.dormefen.android.apps.widget.ExpandableKeyValueLayout;
import com.dormefen.android.apps.widget.ExpandableLinearLayout;
import com.dormefen.android.apps.widget.ListingDetailLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseDeveloperProjectDetailsFragment extends BaseDetailsFragment<IDeveloperProjectDetails>
        implements ContactOptionsCallback {
    
    /**
     * Each pair holds a label string resource and the id that getBasicInfo uses to pick the value;
     * list order is the order the rows are added as always-visible rows.
     */
    private static final List<Pair<Integer, Integer>> BASIC_INFO_VISIBLE = new ArrayList<Pair<Integer, Integer>>(4) {
        {
            add(Pair.create(R.string.ANDROID_LABEL_CONSTRUCTED, R.id.listing_build_in));
            add(Pair.create(R.string.lst_tenure, R.id.listing_tenure));
            add(Pair.create(R.string.lst_developer_name, R.id.listing_developer_name));
            add(Pair.create(R.string.lst_property_type, R.id.listing_property_type));
        }
    };
    /**
     * Same pairing as the visible list, but these rows go in as hidden items of the expandable
     * layout.
     */
    private static final List<Pair<Integer, Integer>> BASIC_INFO_HIDDEN = new ArrayList<Pair<Integer, Integer>>(4) {
        {
            add(Pair.create(R.string.listing_psf, R.id.listing_psf));
            add(Pair.create(R.string.lst_listing_type, R.id.listing_type));
            add(Pair.create(R.string.lst_land_area, R.id.listing_land_area));
            add(Pair.create(R.string.lst_listing_id, R.id.listing_listing_id));
        }
    };
    /**
     * Prefixed with the class name so the key cannot clash with keys the superclass writes into
     * the same Bundle.
     */
    private static final String STATE_RECOMMENDATIONS =
            BaseDeveloperProjectDetailsFragment.class.getName() + ".STATE_RECOMMENDATIONS";
    /**
     * Stays null until a subclass calls setRecommendations or onCreate restores it from saved
     * state.
     */
    private IDeveloperProject[] recommendations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // getParcelableArray returns a Parcelable[], which cannot be cast to
            // IDeveloperProject[]; copyOf with the target array class builds a typed array and
            // throws ArrayStoreException if any element is not an IDeveloperProject.
            Parcelable[] recommendations = savedInstanceState.getParcelableArray(STATE_RECOMMENDATIONS);
            if (recommendations != null) {
                this.recommendations =
                        Arrays.copyOf(recommendations, recommendations.length, IDeveloperProject[].class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is true, so the project layout becomes a child of base_details_container
        // and the returned view is still the base fragment's root.
        inflater.inflate(R.layout.developer_project_details_fragment,
                (ViewGroup) view.findViewById(R.id.base_details_container), true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        onCreateShareMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sharing needs the title and URL, so it runs only once details are loaded; super is still
        // called for every item.
        if (getDetails() != null && item.getItemId() == R.id.menu_share) {
            startActivity(IntentUtils.buildShareTextIntent(getActivity(), getDetails().getTitle(),
                    getDetails().getWebpageUrl()));
            Analytics.Builder
                    .createInstance(getDetails())
                    .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.share)
                    .send(getBaseActivity());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides share until details exist, matching the null check in onOptionsItemSelected.
        menu.findItem(R.id.menu_share).setVisible(getDetails() != null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes null when no recommendations are set; onCreate then leaves the field null.
        outState.putParcelableArray(STATE_RECOMMENDATIONS, recommendations);
    }

    @Override
    protected void setupDetails(IDeveloperProjectDetails data) {
        // These views are looked up on every call, so getView must be non-null when the details
        // arrive.
        TextView priceView = (TextView) getView().findViewById(R.id.price);
        TextView nameView = (TextView) getView().findViewById(R.id.development_name);
        TextView addressView = (TextView) getView().findViewById(R.id.address);

        ViewUtils.initTextView(priceView, data.getPriceInText());
        ViewUtils.initTextView(nameView, data.getDevelopmentName());
        ViewUtils.initTextView(addressView, data.getDisplayedAddress());
        
        populateBasicInfoSection(data);
        populateDescriptionSection(data);
        populateLocation(data);
        populateContactSection(data);

        // Covers recommendations set before the details: setupRecommendations skipped them then,
        // because getDetails was null.
        if (getRecommendations() != null) {
            setupRecommendations();
        }
    }

    /**
     * Passed to the location widget as its last bind argument.
     */
    protected abstract boolean shouldShowNearbyLandmarks();

    @Override
    protected void showContactAgentDialog() {
        ContactFragmentDelegate.TrackableContact trackableContact =
                createTrackableContact();
        // Both checks are needed in effect only once: createTrackableContact already returns null
        // when there are no details.
        if (getDetails() != null && trackableContact != null) {

            Analytics
                    .Builder
                    .createInstance(getDetails())
                    .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.contact)
                    .send(getActivity());

            Bundle args = new Bundle();
            args.putParcelable(EXTRA_TRACKABLE_CONTACT, trackableContact);
            // The dialog reads its arguments under these literal keys, so they must match the
            // names it expects exactly.
            args.putParcelable("com.dormefen.android.apps.ui.agents.ContactAgentDialogFragment.EXTRA_CONTACT_INFO",
                    getDetails().getContactInfo());
            args.putBoolean("com.dormefen.android.apps.ui.agents.ContactAgentDialogFragment.EXTRA_HAS_AGENT_PROFILE",
                    false);

            // Built through Fragment.instantiate with the args Bundle and shown in the child
            // fragment manager, tagged with the dialog class name.
            DialogFragment contactAgentDialog = (DialogFragment) ContactAgentDialogFragment.instantiate(getActivity(),
                    ContactAgentDialogFragment.class.getName(), args);
            contactAgentDialog.show(getChildFragmentManager(), ContactAgentDialogFragment.class.getName());
        }
    }

    @Override
    protected boolean hasAgentBadge() {
        return false;
    }

    @Override
    protected ContactFragmentDelegate.TrackableContact createTrackableContact() {
        // Returns null without details; showContactAgentDialog and populateContactSection both
        // skip their work on null.
        return getDetails() == null ? null : new ContactFragmentDelegate.TrackableContact(getDetails(), getTrackableSection(),
                AgentInfoUtils.getPhoneNumber(getActivity(), getDetails().getContactInfo().getPhoneNumber()),
                getEmailBundle(getDetails()));
    }

    /**
     * Enquiry extras for email; the section is stored as its enum ordinal, so the reader must map
     * it back with the same enum order. The enquiry type is fixed to "DEV".
     */
    private Bundle getEmailBundle(IDeveloperProjectDetails details) {
        Bundle b = new Bundle();
        b.putString("com.dormefen.android.apps.extras.EXTRA_AGENT_ID", details.getDeveloperId());
        b.putString("com.dormefen.android.apps.extras.EXTRA_LISTING_ID", details.getId());
        b.putString("com.dormefen.android.apps.extras.EXTRA_LISTING_URL", details.getWebpageUrl());
        b.putParcelable("com.dormefen.android.apps.ui.agents.EXTRA_TRACKABLE", details);
        b.putInt("com.dormefen.android.apps.ui.agents.EXTRA_TRACKABLE_SECTION",
                getTrackableSection().ordinal());
        b.putString("com.dormefen.android.apps.extras.EXTRA_ENQUIRY_TYPE", "DEV");
        return b;
    }

    @Override
    public String getTextMessage() {
        IDeveloperProjectDetails details = getDetails();
        // Returns an empty string instead of null when details are missing; the last formatter
        // argument is always null here.
        return details == null ? "" : ContactViewUtils.formatEmailMessage(getContext(), details.getDeveloperName(),
                details.getListingType(getContext()), details.getDevelopmentName(), details.getPropertyTypeLabel(),
                details.getDisplayedAddress(), null);
    }

    @Override
    public String getSMSMessage() {
        IDeveloperProjectDetails details = getDetails();
        return details == null ? "" : ContactViewUtils.formatSmsMessage(getContext(), details.getListingType(getActivity()),
                details.getTitle(), details.getWebpageUrl());
    }

    /**
     * Redraws at once; if details are not loaded yet the call does nothing visible, and
     * setupDetails draws the list later.
     */
    protected void setRecommendations(IDeveloperProject[] recommendations) {
        this.recommendations = recommendations;
        setupRecommendations();
    }

    protected IDeveloperProject[] getRecommendations() {
        return recommendations;
    }

    protected void setupRecommendations() {
        // isAdded guards against a fragment that is detached when recommendations arrive, since
        // getView and getContext are used below.
        if (getDetails() != null && isAdded()) {
            final ViewGroup rll = (ViewGroup) getView().findViewById(R.id.listing_detail_recommendations);
            ((TextView) rll.findViewById(R.id.similar_title)).setText(R.string.recommendations);
            RecyclerView similarProperties = (RecyclerView) getView().findViewById(R.id.similar_properties);
            // Horizontal, non-reversed list; the section is made visible only after its adapter is
            // set.
            similarProperties.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            similarProperties.setAdapter(new RecommendationListAdapter(recommendations, getBaseActivity().getAnimUtils()));
            rll.setVisibility(View.VISIBLE);
        }
    }

    private void populateBasicInfoSection(IDeveloperProjectDetails details) {
        ExpandableKeyValueLayout basicInfoView = (ExpandableKeyValueLayout) getView().findViewById(R.id.basic_info_list);
        // Every visible row is added before any hidden row, so the hidden rows come after the four
        // visible ones.
        for (Pair<Integer, Integer> item : BASIC_INFO_VISIBLE) {
            basicInfoView.addItem(item.first, details.getBasicInfo(getContext(), item.second));
        }
        for (Pair<Integer, Integer> item : BASIC_INFO_HIDDEN) {
            basicInfoView.addHiddenItem(item.first, details.getBasicInfo(getContext(), item.second));
        }
    }

    private void populateDescriptionSection(IDeveloperProjectDetails details) {
        ViewGroup descriptionSection = (ViewGroup) getView().findViewById(R.id.description_section);
        CompositeTextWidget descriptionView = (CompositeTextWidget) descriptionSection.findViewById(R.id.description_widget);
        descriptionView.setHeaderText(details.getTitle());
        descriptionView.setContentText(details.getDescription());

        // Each block is shown only when its text is non-empty; see populateExpandableLayout.
        populateExpandableLayout((ExpandableLinearLayout) descriptionSection.findViewById(R.id.key_features_layout), details.getKeyFeatures());
        populateExpandableLayout((ExpandableLinearLayout) descriptionSection.findViewById(R.id.facilities_layout), details.getFacilities());
        populateExpandableLayout((ExpandableLinearLayout) descriptionSection.findViewById(R.id.nearby_amenities_layout), details.getNearbyAmenities());

        descriptionSection.setVisibility(View.VISIBLE);
    }

    private void populateExpandableLayout(ExpandableLinearLayout layout, String content) {
        // TextUtils.isEmpty is true for both null and "", so missing content leaves the layout at
        // its inflated visibility.
        if (!TextUtils.isEmpty(content)) {
            ((TextView) layout.getExpandedView()).setText(content);
            layout.setVisibility(View.VISIBLE);
        }
    }

    private void populateLocation(IDeveloperProjectDetails details) {
        ListingDetailLocation location = (ListingDetailLocation) getView().findViewById(R.id.listing_detail_location);
        location.bind(getBaseActivity(),
                details.getLatitude(),
                details.getLongitude(),
                details.getDisplayedAddress(),
                shouldShowNearbyLandmarks());
    }

    /**
     * One view model and one trackable contact are bound to two views, the full contact view and
     * the pinned one; only the full view is tinted. With no details neither view is shown.
     */
    private void populateContactSection(IDeveloperProjectDetails details) {
        ContactFragmentDelegate.TrackableContact trackableContact =
                createTrackableContact();
        if (trackableContact != null) {
            ContactView.ViewModel viewModel = ContactView.ViewModel.from(getBaseActivity().getContextWrapper(),
                    details);

            ContactView contactView = (ContactView) getView().findViewById(R.id.full_contact_view);
            contactView.setOnActionListener(getContactViewActionListener());
            contactView.bind(viewModel, trackableContact, getBaseActivity().getTrackableContext(),
                    getBaseActivity().getAnimUtils());
            ContactViewUtils.tintContactView(getBaseActivity(), contactView);
            contactView.setVisibility(View.VISIBLE);

            ContactView pinnedView = (ContactView) getView().findViewById(R.id.pinned_contact_view);
            pinnedView.setOnActionListener(getContactViewActionListener());
            pinnedView.bind(viewModel, trackableContact, getBaseActivity().getTrackableContext(),
                    getBaseActivity().getAnimUtils());
            pinnedView.setVisibility(View.VISIBLE);
        }
    }
}
