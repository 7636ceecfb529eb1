/*
 * Base screen for showing one fetched item with an image gallery, contact bars and analytics.
 * onCreate reads the item id from the arguments and restores any saved item. onViewCreated wires
 * the scroll view, the two contact bars and the agent badge. onActivityCreated installs the
 * toolbar and then either calls the subclass fetch or binds what it already has. A subclass hands
 * its fetched item to setDetails, which rebuilds the menu and binds. Binding hides the progress
 * view, sends the view event once, adds the photo slider and finally calls setupDetails.
 */
package com.dormefen.android.apps.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.ImageSummaryProvider;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.service.ClickStreamService;
import com.dormefen.android.apps.ui.agents.ContactFragmentDelegate;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.ui.photos.PhotosSliderFragment;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.ContactViewUtils;
import com.dormefen.android.apps.util.FeedbackManager;
import com.dormefen.android.apps.widget.ContactView;

/**
 * T must provide image summaries and be trackable, because binding passes the same object to the
 * photo slider and to the analytics builder.
 */
public abstract class BaseDetailsFragment<T extends ImageSummaryProvider & Trackable> extends BaseFragment {
    /**
     * Argument key holding the item id; prefixing the class name keeps it apart from other extras
     * in the bundle.
     */
    public static final String EXTRA_ID = BaseDetailsFragment.class.getName() + ".EXTRA_ID";

    private static final String STATE_DETAILS = BaseDetailsFragment.class.getName() + ".STATE_DETAILS";

    private static final String STATE_VIEW_TRACKED = BaseDetailsFragment.class.getName() + ".STATE_VIEW_TRACKED";

    /**
     * Null when the fragment has no arguments or the arguments lack EXTRA_ID.
     */
    private String detailsId;

    /**
     * Stays null until setDetails runs or saved state restores it; bindDetails does nothing while
     * it is null.
     */
    private T details;

    /**
     * Saved with the instance state, so a screen rebuilt after rotation does not send a second
     * view event.
     */
    private boolean viewTracked;

    private Toolbar toolbar;

    private View progress;

    /**
     * Built on first request and then reused for every later caller.
     */
    private ContactView.OnActionListener contactViewActionListener;

    private Response.ErrorListener errorListener;

    /**
     * @return {@code true} if details object has been bound to the view, {@code false} otherwise
     */
    protected abstract boolean hasFinishedFetching();

    /**
     * Shows the dialog to contact the user/agent of the details
     */
    protected abstract void showContactAgentDialog();

    /**
     * Called from onActivityCreated when hasFinishedFetching is false, and again from the retry
     * action of the error snackbar.
     */
    protected abstract void fetchDetails();

    /**
     * Called last in bindDetails, only with non-null details while the fragment is added, after
     * progress is hidden and the gallery is set up.
     */
    protected abstract void setupDetails(T details);

    /**
     * May return null, in which case trackContact sends nothing.
     */
    protected abstract ContactFragmentDelegate.TrackableContact createTrackableContact();

    /**
     * Checked once in onViewCreated to either show a clickable badge or hide it.
     */
    protected abstract boolean hasAgentBadge();

    protected abstract ClickStreamService.Section getTrackableSection();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.detailsId = getArguments() == null ? null : getArguments().getString(EXTRA_ID);
        if (savedInstanceState != null) {
            // Restoring the item lets bindDetails redraw the screen after recreation from the
            // saved copy.
            this.details = savedInstanceState.getParcelable(STATE_DETAILS);
            this.viewTracked = savedInstanceState.getBoolean(STATE_VIEW_TRACKED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.details_fragment, container, false /* attachToRoot */);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        progress = view.findViewById(R.id.progress);

        final ContactView fullContactView = (ContactView) view.findViewById(R.id.full_contact_view);
        final ContactView pinnedContactView = (ContactView) view.findViewById(R.id.pinned_contact_view);
        NestedScrollView nestedScrollView = (NestedScrollView) view.findViewById(R.id.details);
        // Each scroll change lets ContactViewUtils adjust the full and pinned contact bars against
        // the current scroll position.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v,
                    int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                ContactViewUtils.coordinateContactBars(v, fullContactView, pinnedContactView);
            }
        });

        FloatingActionButton agentBadge = (FloatingActionButton) view.findViewById(R.id.agent_badge);
        // A badge shown here can still be hidden later by setUpImageGallery when the item has no
        // media.
        if (hasAgentBadge()) {
            getBaseActivity().getAnimUtils().fadeInRoundedImage(getActivity(),
                    agentBadge, R.drawable.no_images_agent, R.dimen.fab_size, false);
            agentBadge.setOnClickListener(v -> showContactAgentDialog());
        } else {
            agentBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar is looked up in onViewCreated, so it exists by the time the activity adopts
        // it as the action bar.
        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getBaseActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
        setHasOptionsMenu(true);

        // A null state means a fresh start rather than a recreation, so the launch is recorded and
        // the feedback prompt offered only then.
        if (savedInstanceState == null) {
            FeedbackManager.recordAppLaunch(getBaseActivity());
            FeedbackManager.showFeedbackPrompt(getBaseActivity(), getBaseActivity().getSupportFragmentManager());
        }

        if (!hasFinishedFetching()) {
            fetchDetails();
        } else {
            bindDetails();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a parcelable under its key so onCreate can read it back.
        outState.putParcelable(STATE_DETAILS, details);
        outState.putBoolean(STATE_VIEW_TRACKED, viewTracked);
    }

    protected String getDetailsId() {
        return detailsId;
    }

    protected T getDetails() {
        return details;
    }

    protected void setDetails(T details) {
        this.details = details;

        // The options menu is invalidated so it is rebuilt once the item is known.
        getBaseActivity().supportInvalidateOptionsMenu();
        bindDetails();
    }

    protected void bindDetails() {
        // don't bind views when resources are not present
        if (details == null || !isAdded()) return;

        // The progress view stays visible until a non-null item is bound.
        progress.setVisibility(View.GONE);

        // The flag is set before sending, so later binds skip the event.
        if (!viewTracked) {
            viewTracked = true;
            trackView();
        }

        setUpImageGallery();

        setupDetails(details);
    }

    private void trackView() {
        Analytics.Builder.createInstance(details, getBaseActivity().getTrackableContext().getCampaign())
                .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.view)
                .addViewInsightInfo(getTrackableSection())
                .send(getActivity());
    }

    private void setUpImageGallery() {
        // Null or empty media hides both the gallery container and the agent badge.
        if (details.getMediaContents() == null || details.getMediaContents().length == 0) {
            getView().findViewById(R.id.image_gallery_container).setVisibility(View.GONE);
            getView().findViewById(R.id.agent_badge).setVisibility(View.GONE);
        } else if (getChildFragmentManager()
                .findFragmentByTag(PhotosSliderFragment.class.getName()) == null) {
            // This branch runs only when no slider is tagged in the child manager, so rebinding
            // does not add a second slider.
            Bundle bundle = new Bundle();
            // The whole item is passed as the media source for the slider.
            bundle.putParcelable("com.dormefen.android.apps.extras.EXTRA_MEDIA", details);
            openFragment(R.id.image_gallery_container, PhotosSliderFragment.class.getName(), bundle);
        }
    }

    /**
     * The channel is call only for Event.call; sms and chat both fall to the sms channel.
     */
    protected void trackContact(final Analytics.Event contactEvent) {
        final ContactFragmentDelegate.TrackableContact trackableContact = createTrackableContact();
        if (trackableContact != null) {
            Analytics.TrackableContext trackableContext = getBaseActivity().getTrackableContext();
            Analytics.Builder.createInstance(trackableContact, trackableContext.getCampaign())
                    .addAnalyticsEvent(trackableContext, contactEvent)
                    .addLeadInsightInfo(
                            trackableContact.getTrackableSection(),
                            contactEvent.equals(Analytics.Event.call) ? ClickStreamService.Channel.call : ClickStreamService.Channel.sms)
                    .send(getContext());
        }
    }

    protected ContactView.OnActionListener getContactViewActionListener() {
        // Created once and cached; photo clicks open the contact dialog, while call, sms and chat
        // clicks only record analytics.
        if (contactViewActionListener == null) {
            contactViewActionListener = new ContactView.SimpleOnActionListener() {
                @Override
                public void onPhotoClicked() {
                    showContactAgentDialog();
                }

                @Override
                public void onCallClicked() {
                    trackContact(Analytics.Event.call);
                }

                @Override
                public void onSmsClicked() {
                    trackContact(Analytics.Event.sms);
                }

                @Override
                public void onChatClicked() {
                    trackContact(Analytics.Event.chat);
                }
            };
        }

        return contactViewActionListener;
    }

    protected Response.ErrorListener getErrorResponseListener() {
        if (errorListener == null) {
            // Built once; the snackbar's retry action calls fetchDetails again, so one failed
            // fetch can be repeated any number of times.
            errorListener = error -> AppUtils.showSnackbar(getView(), R.string.ANDROID_ERROR_PLS_TRY_AGAIN, R.string.photo_retry,
                    v -> fetchDetails());
        }

        return errorListener;
    }
}
