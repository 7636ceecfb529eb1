/*
 * Shows an agent's profile screen. It reads an agent from the launching intent and fills the
 * photo, name, description and two contact bars from it. It then requests fuller agent details;
 * once they arrive it refills the views and starts two listing searches whose totals fill the
 * for-sale and for-rent headers. The agent field is replaced by the fetched agent, so the menu and
 * header clicks act on the newest data. isResumed follows onResume/onPause so that an add-contact
 * intent built in a callback starts only while the screen is in the foreground.
 */
package com.dormefen.android.apps.ui.agents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.AgentDetailsRequest;
import com.dormefen.android.apps.http.ListingSearchRequest;
import com.dormefen.android.apps.models.Agent;
import com.dormefen.android.apps.models.IAgentInfo;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.models.SearchResultItems;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.service.ClickStreamService;
import com.dormefen.android.apps.ui.ListingsActivity;
import com.dormefen.android.apps.ui.SlidingMenuActivity;
import com.dormefen.android.apps.ui.search.PGConfigSearchFilter;
import com.dormefen.android.apps.util.AgentInfoUtils;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.ContactViewUtils;
import com.dormefen.android.apps.util.IntentUtils;
import com.dormefen.android.apps.widget.CompositeTextWidget;
import com.dormefen.android.apps.widget.ContactView;

public class NewAgentDetailsActivity extends SlidingMenuActivity {
  /**
   * Prefixed with the class name so the key cannot clash with extras set by other screens.
   */
  private static final String EXTRA_AGENT =
      NewAgentDetailsActivity.class.getName() + ".EXTRA_AGENT";

  /**
   * Starts as the agent from the intent and is replaced by the fetched Agent on success; the menu
   * handler and header click listeners read it at the time they run.
   */
  IAgentInfo agent;

  private FloatingActionButton agentPhoto;
  private TextView agentName;
  private TextView agentCompanyName;
  private CompositeTextWidget descriptionWidget;
  ContactView fullContactView;
  ContactView pinnedContactView;

  /**
   * Read by the add-contact callback, which may run after the user has left this screen.
   */
  boolean isResumed = false;

  /**
   * onCreate finishes the activity when this extra is absent, so callers should build their intent
   * here.
   */
  public static Intent newIntent(Context context, IAgentInfo agent) {
    return new Intent(context, NewAgentDetailsActivity.class)
        .putExtra(EXTRA_AGENT, agent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A missing bundle or missing agent finishes before setContentView, so no view lookups or
    // requests happen.
    Bundle extras = getIntent().getExtras();
    if (extras == null) {
      finish();
    } else {
      agent = extras.getParcelable(EXTRA_AGENT);

      // invalid agent
      if (agent == null) {
        finish();
      } else {
        // Order matters: fillViews writes to fields that setUpViews assigns, and fetchAgentDetails
        // comes last so its response refills views that are already bound.
        setContentView(R.layout.new_agent_details_activity);
        // Set up the views.
        setUpViews();

        // Fill initial views
        fillViews(agent);

        // Fetch agent details
        fetchAgentDetails();
      }
    }
  }

  @Override
  protected boolean isDrawerIndicatorEnabled() {
    return false;
  }

  @Override
  protected boolean hasCustomLayout() {
    return true;
  }

  @Override
  public ViewGroup getContentView() {
    return (ViewGroup) findViewById(android.R.id.content);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The add-contact item exists only when the device can handle that intent.
    if (IntentUtils.isAddContactAvailable(getPackageManager())) {
      getMenuInflater().inflate(R.menu.menu_addcontact, menu);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;

    int id = item.getItemId();
    if (id == R.id.menu_addcontact) {
      // With no phone number the item still counts as handled, but nothing is sent or started.
      if (!TextUtils.isEmpty(agent.getPhoneNumber())) {
        Analytics.Builder.createInstance(agent)
            .addAnalyticsEvent(getTrackableContext(), Analytics.Event.addcontact)
            .send(this);

        // The intent arrives through a callback, so the isResumed check keeps it from starting
        // after onPause.
        AgentInfoUtils.createAddContactIntent(this, getAnimUtils(), agent, wrappedIntent -> {
          // Start add contact intent only while the activity is running
          if (isResumed) {
            startActivity(wrappedIntent);
          }
        });
      }
    } else {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  @Override
  public void onResume() {
    super.onResume();
    isResumed = true;

    // Runs on every resume, so returning from another screen records another view.
    trackView(agent);
  }

  @Override
  protected void onPause() {
    super.onPause();
    isResumed = false;
  }

  private void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Remove default toolbar title.
    getSupportActionBar().setDisplayShowTitleEnabled(false);
  }

  private void setUpViews() {
    setupToolbar();

    agentPhoto = (FloatingActionButton) findViewById(R.id.agent_photo);
    agentName = (TextView) findViewById(R.id.agent_name);
    agentCompanyName = (TextView) findViewById(R.id.agent_company_name);

    descriptionWidget = (CompositeTextWidget) findViewById(R.id.description_widget);

    fullContactView = (ContactView) findViewById(R.id.full_contact_view);
    pinnedContactView = (ContactView) findViewById(R.id.pinned_contact_view);

    NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
    // Posting defers the first coordination until after layout, when positions are measured; later
    // updates come from the scroll listener.
    scrollView.post(() ->
        ContactViewUtils.coordinateContactBars(scrollView, fullContactView, pinnedContactView));

    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
                                 int oldScrollY) {
        ContactViewUtils.coordinateContactBars(v, fullContactView, pinnedContactView);
      }
    });
  }

  /**
   * Runs twice on success: with the intent's agent, then with the fetched one. The description
   * widget is only ever made visible here, never hidden.
   */
  void fillViews(IAgentInfo agent) {
    // Photo
    getAnimUtils().fadeInRoundedImage(
        this,
        agentPhoto,
        agent.getPhotoUrl(),
        R.drawable.no_images_agent,
        R.dimen.fab_size,
        false);

    // Agent name and company name
    agentName.setText(agent.getName());
    agentCompanyName.setText(agent.getCompanyName());

    // Set up description/detail
    if (!TextUtils.isEmpty(agent.getDescription())) {
      descriptionWidget.setHeaderText(agent.getName());
      descriptionWidget.setContentText(agent.getDescription());
      descriptionWidget.setVisibility(View.VISIBLE);
    }

    // Bind contact views
    ContactFragmentDelegate.TrackableContact trackableContact = createTrackableContact(agent);
    // One view model is shared by both contact bars; only the full bar is tinted.
    ContactView.ViewModel viewModel = ContactView.ViewModel.from(getContextWrapper(), agent);

    fullContactView.bind(viewModel, trackableContact, getTrackableContext(), getAnimUtils());
    ContactViewUtils.tintContactView(this, fullContactView);
    fullContactView.setVisibility(View.VISIBLE);

    pinnedContactView.bind(viewModel, trackableContact, getTrackableContext(), getAnimUtils());
    pinnedContactView.setVisibility(View.VISIBLE);
  }

  /**
   * count decides the header state: 0 hides it, a positive count shows that number (12 shows
   * "12"), and a negative count (the error path passes Integer.MIN_VALUE) shows the title with an
   * empty count that is still clickable.
   */
  void fillHeaderNext(@IdRes int container,
                      @StringRes int title,
                      int count,
                      boolean forRent) {
    ViewGroup headerView = (ViewGroup) findViewById(container);
    if (count == 0) {
      headerView.setVisibility(View.GONE);
    } else {
      ((TextView) headerView.findViewById(R.id.header_title)).setText(title);
      ((TextView) headerView.findViewById(R.id.header_count)).setText(count > 0 ?
          String.valueOf(count) : "");
      headerView.findViewById(R.id.header_count).setVisibility(View.VISIBLE);
      headerView.setVisibility(View.VISIBLE);
      // The listener reads the agent field at click time, so it opens listings for the latest
      // agent.
      headerView.setOnClickListener(v -> {
        Intent intent =
            ListingsActivity.newAgentListingIntent(this, agent.getName(), agent.getAgentId(), forRent);
        startActivity(intent);
      });
    }
  }

  void fetchAgentDetails() {
    addNewRequest(
        AgentDetailsRequest.createInstance(
            this,
            agent.getAgentId(),
            response -> {
              // A null response is ignored, leaving the views filled from the intent's agent.
              final Agent newAtAgent = (Agent) response;
              if (newAtAgent != null) {
                agent = newAtAgent;

                // Refresh the options menu for the updated agent
                supportInvalidateOptionsMenu();

                // fetch for sale/rent
                fetchListingsCount(newAtAgent.getAgentId(), SearchCriteria.ListingType.sale);
                // The two searches run independently, and each fills its own header whenever it
                // returns, in either order.
                fetchListingsCount(newAtAgent.getAgentId(), SearchCriteria.ListingType.rent);

                // fill view
                fillViews(newAtAgent);
              }
            },
            error -> {
              // try again
              handleErrorResponse();
            }));
  }

  /**
   * The retry action reruns the whole detail fetch; on success that also starts both listing
   * searches again.
   */
  void handleErrorResponse() {
    AppUtils.showSnackbar(findViewById(android.R.id.content),
        R.string.ANDROID_ERROR_PLS_TRY_AGAIN,
        R.string.photo_retry,
        view -> fetchAgentDetails());
  }

  /**
   * Starts from the default criteria for all group types of this listing type, then narrows them
   * to the one agent.
   */
  private SearchCriteria generateCriteria(final String agentId, SearchCriteria.ListingType listingType) {
    SearchCriteria searchCriteria = PGConfigSearchFilter.getDefaultSearchCriteria(
        this,
        SearchCriteria.GroupType.All,
        listingType);

    searchCriteria.setAgentId(agentId);
    return searchCriteria;
  }

  void fetchListingsCount(String agentId, SearchCriteria.ListingType listingType) {
    // Any listing type other than rent is treated as sale and uses the for-sale header.
    boolean forRent = listingType == SearchCriteria.ListingType.rent;

    @IdRes int headerContainer;
    @StringRes int titleRes;
    if (!forRent) {
      headerContainer = R.id.container_for_sale;
      titleRes = R.string.units_for_sale;
    } else {
      headerContainer = R.id.container_for_rent;
      titleRes = R.string.units_for_rent;
    }

    SearchCriteria searchCriteria = generateCriteria(agentId, listingType);

    // Only the total item count from the response is used, for the header.
    addNewRequest(
        ListingSearchRequest.createInstance(
            getContextWrapper(),
            searchCriteria,
            1,
            1,
            null,
            response -> {
              if (response != null) {
                fillHeaderNext(
                    headerContainer,
                    titleRes,
                    ((SearchResultItems) response).getTotalItems(),
                    forRent);
              }
            },
            error -> {
              // Integer.MIN_VALUE is negative, so the header stays visible with its title and a
              // blank count rather than being hidden.
              fillHeaderNext(headerContainer, titleRes, Integer.MIN_VALUE, forRent);
            }));
  }

  private ContactFragmentDelegate.TrackableContact createTrackableContact(IAgentInfo agent) {
    // The enquiry extras carry the agent id, the enquiry type, the agent itself and the section as
    // an enum ordinal, so a reader has to map the int back through the same enum order.
    Bundle enquiryData = new Bundle();
    enquiryData.putString("com.dormefen.android.apps.extras.EXTRA_AGENT_ID", agent.getAgentId());
    enquiryData.putString("com.dormefen.android.apps.extras.EXTRA_ENQUIRY_TYPE", "PROF");
    enquiryData.putParcelable("com.dormefen.android.apps.ui.agents.EXTRA_TRACKABLE", agent);
    enquiryData.putInt("com.dormefen.android.apps.ui.agents.EXTRA_TRACKABLE_SECTION",
        ClickStreamService.Section.agent_profile.ordinal());

    // The default contact is derived from the agent's phone number through AgentInfoUtils.
    String defaultContact = AgentInfoUtils.getPhoneNumber(this, agent.getPhoneNumber());

    return new ContactFragmentDelegate.TrackableContact(agent,
        ClickStreamService.Section.agent_profile,
        defaultContact,
        enquiryData);
  }

  /**
   * Records a view of the given trackable under the agent_profile section.
   */
  private void trackView(Trackable trackable) {
    Analytics.Builder.createInstance(trackable)
        .addViewInsightInfo(ClickStreamService.Section.agent_profile)
        .send(this);
  }
}
