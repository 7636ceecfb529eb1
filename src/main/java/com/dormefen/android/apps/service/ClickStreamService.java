/*
 * Sends click-stream tracking hits for listing views and leads as HTTP GET requests to the
 * tracking host. Callers build a ClickStreamIntent through createViewIntent or createLeadIntent,
 * which validates the tracked entity and stores the event type, channel and section as enum
 * ordinals, along with the base URI, region, user ID and app version as extras. When the service
 * handles the intent, onHandleIntent rebuilds the full query URL with getUrl, adding the device ID
 * and timestamp at send time. sendRequest then issues it and retries on an unsuccessful result.
 * Every request goes through the mHttpClient created in onCreate.
 */
package com.dormefen.android.apps.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dormefen.android.apps.ObroLioApplication;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.http.GsonRequest;
import com.dormefen.android.apps.http.HttpClient;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.util.LogUtils;
import com.dormefen.android.apps.util.NetworkUtil;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.obrolio.android.analytics.Gurulytics;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Response;

/**
 * Click stream tracking service.
 */
public class ClickStreamService extends IntentService {

    private static final String TAG = ClickStreamService.class.getSimpleName();

    /**
     * Counts retries after the first attempt; onHandleIntent passes MAX_RETRIES + 1, so one hit is
     * sent at most 3 times.
     */
    private static final int MAX_RETRIES = 2;

    /**
     * Built in onCreate, which the IntentService lifecycle runs before onHandleIntent, so it is
     * set before get uses it.
     */
    private HttpClient mHttpClient;


    // ------------------------------------------------
    //  Public classes
    // ------------------------------------------------

    /**
     * Click stream intent
     */
    public static final class ClickStreamIntent extends Intent {

        /**
         * Extra keys are fully qualified, which makes them unlikely to clash with other extras on
         * the intent.
         */
        private static final String EXTRA_BASE_URI = "com.dormefen.android.apps.service.ClickStreamService.ClickStreamIntent.EXTRA_BASE_URI";
        private static final String EXTRA_EVENT_TYPE = "com.dormefen.android.apps.service.ClickStreamService.ClickStreamIntent.EXTRA_EVENT_TYPE";
        private static final String EXTRA_CHANNEL = "com.dormefen.android.apps.service.ClickStreamService.ClickStreamIntent.EXTRA_CHANNEL";
        private static final String EXTRA_SECTION = "com.dormefen.android.apps.service.ClickStreamService.ClickStreamIntent.EXTRA_SECTION";
        private static final String EXTRA_REGION = "com.dormefen.android.apps.service.ClickStreamService.ClickStreamIntent.EXTRA_REGION";
        private static final String EXTRA_USER_ID = "com.dormefen.android.apps.service.ClickStreamService.ClickStreamIntent.EXTRA_USER_ID";
        private static final String EXTRA_APP_VERSION = "com.dormefen.android.apps.service.ClickStreamService.ClickStreamIntent.EXTRA_APP_VERSION";
        private static final String EXTRA_TRACKABLE = "com.dormefen.android.apps.service.ClickStreamService.ClickStreamIntent.EXTRA_TRACKABLE";

        /**
         * Query parameter names of the tracking URL that getUrl assembles.
         */
        private static final String QUERY_EVENT_TYPE = "event_type";
        private static final String QUERY_SOURCE = "source";
        private static final String QUERY_DEVICE_ID = "device_id";
        private static final String QUERY_CHANNEL = "channel";
        private static final String QUERY_SECTION = "section";
        private static final String QUERY_REGION = "region";
        private static final String QUERY_USER_ID = "user_id";
        private static final String QUERY_APP_VERSION = "app_version";
        private static final String QUERY_TIMESTAMP = "timestamp";
        private static final String QUERY_LISTING_TYPE = "listing_type";
        private static final String QUERY_LISTING_ID = "listing_id";
        private static final String QUERY_DEVELOPER_ID = "developer_id";
        private static final String QUERY_AGENT_ID = "agent_id";
        private static final String QUERY_PROPERTY_ID = "property_id";

        /**
         * Fixed value of the source parameter, appended to every hit.
         */
        private static final String SOURCE_MOBILE_ANDROID = "mobile-android";

        /**
         * Constant names are sent verbatim as listing_type: agent for agent-owned and agent
         * entities, dev for developer-owned projects.
         */
        private enum ListingType {
            agent,
            dev
        }

        /**
         * Creates an intent to track list
         * @param context This app's {@link Context}
         * @param section section within the app. cannot be null
         * @return the newly-created intent object, or null if tracked entity is invalid
         */
        @Nullable
        public static ClickStreamIntent createViewIntent(Context context, Trackable trackable, Section section) {
            // View events carry no channel, so no EXTRA_CHANNEL is set and getUrl omits the
            // channel parameter.
            return createIntent(context, trackable, EventType.listing_view, null, section);
        }

        /**
         * Creates an intent to track lead
         * @param context This app's {@link Context}
         * @param section section within the app. cannot be null
         * @return the newly-created intent object, or null if tracked entity is invalid
         */
        @Nullable
        public static ClickStreamIntent createLeadIntent(
                Context context, Trackable trackable, Channel channel, Section section
        ) {
            // Lead events must have a channel; createIntent rejects a null one and returns null.
            return createIntent(context, trackable, EventType.lead, channel, section);
        }

        /**
         * Creates an intent
         */
        @Nullable
        private static ClickStreamIntent createIntent(
                Context context, Trackable trackable, EventType eventType, Channel channel, Section section
        ) {
            // Every validation failure is thrown as IllegalArgumentException only to be reported
            // to Gurulytics and turned into a null return, so callers must check for null before
            // starting the service.
            try {
                if (trackable == null) {
                    throw new IllegalArgumentException("Tracked entity cannot be null");
                }
                if (trackable.getInsightTrackedType() == null) {
                    throw new IllegalArgumentException("Missing insight tracked type");
                }
                if (TextUtils.isEmpty(trackable.getTrackedObjectId())) {
                    throw new IllegalArgumentException("Missing tracked object ID");
                }
                // Only the agent_profile section may leave the owner ID empty; any other section,
                // including a null one, needs an owner ID here.
                if (!Section.agent_profile.equals(section) && TextUtils.isEmpty(trackable.getTrackedOwnerId())) {
                    throw new IllegalArgumentException("Missing tracked owner ID");
                }
                if (EventType.lead.equals(eventType) && channel == null) {
                    throw new IllegalArgumentException("Invalid channel");
                }
                // Needed before section.ordinal() below, which would throw on null.
                if (section == null) {
                    throw new IllegalArgumentException("Invalid section");
                }
            }
            catch (IllegalArgumentException exception) {
                Gurulytics.getInstance(context).trackException(exception);
                return null;
            }

            // create intent
            ClickStreamIntent intent = new ClickStreamIntent(context, ClickStreamService.class);

            // set EXTRA_EVENT_TYPE
            intent.putExtra(EXTRA_EVENT_TYPE, eventType.ordinal());

            // set EXTRA_CHANNEL
            if (channel != null) {
                // Enums are stored as ordinals and decoded in getUrl with values()[ordinal], so
                // the decoding holds only while the constant order stays the same; inserting a
                // constant in the middle shifts every later value.
                intent.putExtra(EXTRA_CHANNEL, channel.ordinal());
            }

            // set EXTRA_SECTION
            intent.putExtra(EXTRA_SECTION, section.ordinal());

            // set EXTRA_TRACKABLE
            intent.putExtra(EXTRA_TRACKABLE, trackable);

            // set EXTRA_BASE_URI
            intent.putExtra(EXTRA_BASE_URI, ServerConfig.getTrackHost());

            // set EXTRA_REGION
            intent.putExtra(EXTRA_REGION, context.getString(R.string.APPLICATION_COUNTRY).toLowerCase(Locale.ROOT));

            // set EXTRA_USER_ID
            if (UserPreferenceUtil.isUserLoggedIn(context)) {
                // The user ID is captured when the intent is created; when nobody is logged in the
                // extra is absent and getUrl leaves out user_id.
                intent.putExtra(EXTRA_USER_ID, UserPreferenceUtil.getUserId(context));
            }

            // set EXTRA_APP_VERSION
            intent.putExtra(EXTRA_APP_VERSION, "2.116.2");

            // The returned intent carries everything except the device ID and timestamp, which
            // getUrl adds later; the region was lowercased with Locale.ROOT so it does not vary
            // with the device locale.
            return intent;
        }

        /**
         * Private so instances come only from createIntent, after validation.
         */
        private ClickStreamIntent(Context context, Class<?> cls) {
            super(context, cls);
        }

        /**
         * Takes a plain Intent because that is what onHandleIntent receives. A missing
         * EXTRA_EVENT_TYPE or EXTRA_SECTION falls back to ordinal 0, which is lead and listing.
         * Enum names have '_' turned into '-', so listing_view is sent as listing-view. Example: a
         * lead by call in condo_directory gives
         * event_type=lead&source=mobile-android&device_id=…&channel=call&section=condo-directory&region=…,
         * followed by app_version, timestamp and the entity parameters.
         */
        static String getUrl(Intent intent) {
            Uri.Builder builder = Uri.parse(intent.getStringExtra(
                    EXTRA_BASE_URI
            )).buildUpon();

            // append event_type
            builder.appendQueryParameter(QUERY_EVENT_TYPE, EventType.values()[intent.getIntExtra(
                    EXTRA_EVENT_TYPE,
                    0
            )].name().replace(
                    '_',
                    '-'
            ));

            // append source
            builder.appendQueryParameter(QUERY_SOURCE, SOURCE_MOBILE_ANDROID);

            // append device_id
            String uid = Gurulytics.getInstance(ObroLioApplication.getInstance()).getDeviceUid();
            // The device UID comes from the application instance at send time; it is not stored in
            // the intent.
            builder.appendQueryParameter(QUERY_DEVICE_ID, uid);

            // append channel, only set for lead events
            if (intent.hasExtra(EXTRA_CHANNEL)) {
                builder.appendQueryParameter(QUERY_CHANNEL, Channel.values()[intent.getIntExtra(
                        EXTRA_CHANNEL,
                        0
                )].name().replace(
                        '_',
                        '-'
                ));
            }

            // append section
            builder.appendQueryParameter(QUERY_SECTION, Section.values()[intent.getIntExtra(
                    EXTRA_SECTION,
                    0
            )].name().replace(
                    '_',
                    '-'
            ));

            // append region
            builder.appendQueryParameter(QUERY_REGION, intent.getStringExtra(EXTRA_REGION));

            // append user_id
            if (intent.hasExtra(EXTRA_USER_ID)) {
                builder.appendQueryParameter(QUERY_USER_ID, intent.getStringExtra(EXTRA_USER_ID));
            }

            // append app_version
            builder.appendQueryParameter(QUERY_APP_VERSION, intent.getStringExtra(EXTRA_APP_VERSION));

            // append timestamp
            builder.appendQueryParameter(QUERY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));

            // get tracked entity
            Trackable trackable = (Trackable) intent.getParcelableExtra(EXTRA_TRACKABLE);

            // the following are dependent on tracked entity
            switch (trackable.getInsightTrackedType()) {
                // The switch relies on createIntent having checked that the tracked type is
                // non-null; the default case sends the hit with no entity parameters.
                case Listing:
                    // append listing id and owner id
                    addListingId(builder, trackable.getTrackedObjectId());
                    // A listing owner is sent as agent_id with listing_type=agent.
                    addAgentId(builder, trackable.getTrackedOwnerId());
                    break;

                case DeveloperProject:
                    // append listing id and owner id
                    addListingId(builder, trackable.getTrackedObjectId());
                    // Developer projects reuse listing_id but send the owner as developer_id with
                    // listing_type=dev.
                    addDeveloperId(builder, trackable.getTrackedOwnerId());
                    break;

                case Property:
                    // append property id and owner id
                    addPropertyId(builder, trackable.getTrackedObjectId());
                    // Property uses property_id instead of listing_id; its owner is again sent as
                    // an agent.
                    addAgentId(builder, trackable.getTrackedOwnerId());
                    break;

                case Agent:
                    // append agent id
                    addAgentId(builder, trackable.getTrackedObjectId());
                    // For an agent the tracked object is itself the agent, so its object ID fills
                    // agent_id and the owner ID is not used.
                    break;

                default:
                    break;
            }

            // build and return URL
            return builder.build().toString();
        }

        /**
         * Shared by the Listing, Property and Agent cases; each call also appends listing_type, so
         * each agent_id comes paired with listing_type=agent.
         */
        private static void addAgentId(Uri.Builder builder, String agentId) {
            // append agent id and listing_type
            builder.appendQueryParameter(QUERY_AGENT_ID, agentId);
            builder.appendQueryParameter(QUERY_LISTING_TYPE, ListingType.agent.name());
        }

        private static void addDeveloperId(Uri.Builder builder, String developerId) {
            // append developer id and listing_type
            builder.appendQueryParameter(QUERY_DEVELOPER_ID, developerId);
            builder.appendQueryParameter(QUERY_LISTING_TYPE, ListingType.dev.name());
        }

        private static void addListingId(Uri.Builder builder, String listingId) {
            builder.appendQueryParameter(QUERY_LISTING_ID, listingId);
        }

        private static void addPropertyId(Uri.Builder builder, String propertyId) {
            // append property id
            builder.appendQueryParameter(QUERY_PROPERTY_ID, propertyId);
        }
    }

    /**
     * Event types
     */
    public enum EventType {
        /**
         * lead is ordinal 0, the value getUrl falls back to when EXTRA_EVENT_TYPE is missing.
         */
        lead,
        listing_view
    }

    /**
     * Lead channels
     */
    public enum Channel {
        /**
         * Names go out with '_' replaced by '-', so app_form is sent as app-form.
         */
        call,
        sms,
        app_form
    }

    /**
     * Development sections
     */
    public enum Section {
        /**
         * listing is ordinal 0, the fallback for a missing EXTRA_SECTION; agent_profile is the one
         * section allowed without an owner ID.
         */
        listing,
        condo_directory,
        agent_profile,
        new_project,
        overseas_property,
        csa
    }


    // ------------------------------------------------
    //  ClickStreamService implementation
    // ------------------------------------------------

    /**
     * Class constructor
     */
    public ClickStreamService() {
        super(ClickStreamService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mHttpClient = new HttpClient(this, true);
    }

    /**
     * IntentService delivers intents one at a time on a worker thread, so the blocking HTTP call
     * stays off the main thread; a null intent is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String url = ClickStreamIntent.getUrl(intent);

            LogUtils.v(TAG, url);

            sendRequest(url, MAX_RETRIES + 1);
        }
    }

    /**
     * Recurses with one fewer attempt after each unsuccessful result. With retryLeft 3 the trace
     * is fail → 2, fail → 1, fail → 0, stop, so at most three requests are made. An IOException
     * ends the loop at once without retrying, and the outcome is not reported to the caller either
     * way.
     */
    private void sendRequest(String url, int retryLeft) {
        if (retryLeft != 0) {
            try {
                boolean isSuccessful = get(new Request(url));
                if (!isSuccessful) {
                    LogUtils.e(TAG, "Click stream request failed");

                    sendRequest(url, retryLeft - 1);
                }
            }
            catch (IOException e) {
                // eat for now
            }
        }
    }

    /**
     * Executes a {@link GsonRequest <Boolean>} through the HTTP client
     *
     * @param request The result will be parsed according to the request type
     * @return whether the request succeeded
     */
    protected boolean get(GsonRequest<Boolean> request) throws IOException {
        // Network availability is read again on every call, so each retry passes the current state
        // to HttpClient.get.
        return mHttpClient.get(request, NetworkUtil.isNetworkAvailable(this));
    }

    /**
     * This class is an HTTP request for tracking user events.
     */
    static class Request extends GsonRequest<Boolean> {

        Request(String url) {
            // 0 is the GET method
            super(0, url, Boolean.class, null, null, null);
        }

        /**
         * Returns whether this Boolean request was a success or not.
         */
        @Override
        protected Boolean parseResponse(Response response) throws IOException {
            // Only status 200 counts as success; any other code, including other 2xx codes such as
            // 204, yields false.
            return (response.code() == 200);
        }
    }

}
