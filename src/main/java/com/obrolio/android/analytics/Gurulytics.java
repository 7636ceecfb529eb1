/*
 * Provides one app-wide analytics facade that sends each call to whichever services its
 * configuration turns on: Google Tag Manager, Google Analytics, Firebase, Crashlytics, Adjust and
 * a push utility. getInstance builds a single Impl on the application context. init must then be
 * called once with a GurulyticsConfiguration, because every other Impl method reads that
 * configuration. Lifecycle reports, events, exceptions and user identity go only to the services
 * whose id is non-empty or whose flag is set. The push utility is chosen per call from the
 * configuration, and the remote-config helper starts as a defaults-only object that init may
 * replace with a Firebase-backed one.
 */
package com.obrolio.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obrolio.android.analytics.models.GurulyticsAgent;
import com.obrolio.android.analytics.models.GurulyticsUser;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

public abstract class Gurulytics {

    static final String TAG = Gurulytics.class.getSimpleName();

    /**
     * Lazily created by getInstance and shared for the life of the process; nothing here assigns
     * it anywhere else.
     */
    private static Gurulytics instance;

    /**
     * Defaults-only helper until initRemoteConfigUtil replaces it, so a reference taken before
     * init keeps returning the defaults.
     */
    protected RemoteConfigUtil remoteConfigUtil = new RemoteConfigUtil();

    public abstract void init(GurulyticsConfiguration config);

    public abstract void reportStart(Activity activity);

    public abstract void reportResume(Activity activity);

    public abstract void reportPause(Activity activity);

    public abstract void reportStop(Activity activity);

    public abstract void track(String event, String category, Map<String, Object> parameters);

    public abstract void trackException(Throwable exception);

    public abstract void identifyUser(GurulyticsUser user);

    public abstract void removeUserIdentifier();

    public abstract void setUserLocale(String locale);

    public abstract void incrementUserCounter(String key, int value);

    public abstract String getDeviceUid();

    /**
     * Synchronized so that concurrent first calls build only one Impl. The application context is
     * stored so the singleton holds no Activity. The result is always an Impl, and after the first
     * call the context argument is not used.
     */
    public synchronized static Gurulytics getInstance(Context context) {
        if (instance == null) {
            instance = new Impl(context.getApplicationContext());
        }
        return instance;
    }

    public RemoteConfigUtil getRemoteConfigUtil() {
        return remoteConfigUtil;
    }

    /**
     * Builds a parameter map from alternating keys and values, e.g. mapOf("screen", "home",
     * "count", 3) gives {screen=home, count=3}. An odd count or a non-String key throws
     * IllegalArgumentException. Null values are kept, and a repeated key keeps its last value
     * because HashMap.put overwrites.
     */
    public static Map<String, Object> mapOf(Object... values) {
        if (values.length % 2 != 0) {
            throw new IllegalArgumentException("expected even number of key-value pairs");
        }
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < values.length; i += 2) {
            if (!(values[i] instanceof String)) {
                throw new IllegalArgumentException("key is not a string: " + values[i]);
            }
            map.put((String) values[i], values[i + 1]);
        }
        return map;
    }

    static void log(String msg) {
    }

    /**
     * Forwards calls to the service SDKs. Its configuration field is null until init, so every
     * other method needs init to have run first.
     */
    static class Impl extends Gurulytics {

        final Context context;
        GurulyticsConfiguration configuration;

        private static final String DEVICE_UID_UNDEFINED = "DEVICE_UID_UNDEFINED";

        /**
         * Stays empty until init calls generateDeviceUid.
         */
        private String deviceUid = "";

        private final PushUtil pushUtil = new PushUtil();
        /**
         * Set only by initPushUtil, and only when a OneSignal app id is configured.
         */
        private OneSignalPushUtil oneSignalUtil;
        /**
         * Created lazily under this object's lock by initGoogleAnalytics, called either from the
         * background task in init or from getTracker.
         */
        private Tracker gaTracker;

        public Impl(Context context) {
            this.context = context;
        }

        @Override
        public void init(GurulyticsConfiguration config) {
            this.configuration = config;
            // The device id is generated first because OneSignalPushUtil.init, reached through
            // initPushUtil below, reads it back through getInstance.
            generateDeviceUid();

            if (config.crashlytics) {
                initFabric();
            }
            if (!TextUtils.isEmpty(config.gtmContainer)) {
                initTagManager();
            }
            if (!TextUtils.isEmpty(config.gaTrackingId)) {
                // Google Analytics setup runs off the main thread. initGoogleAnalytics is
                // synchronized and returns early once the tracker exists, so if this task and a
                // getTracker call race they still produce one tracker.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        initGoogleAnalytics();
                        return null;
                    }
                }.execute();
            }

            initPushUtil();

            // Swaps in the Firebase remote config only if a FirebaseApp is already registered for
            // this context.
            initRemoteConfigUtil();

            if (!TextUtils.isEmpty(config.adjustAppId)) {
                initAdjust(config.adjustAppId);
            }
        }

        @Override
        public void reportStart(Activity activity) {
            if (!TextUtils.isEmpty(configuration.gaTrackingId)) {
                GoogleAnalytics.getInstance(context).reportActivityStart(activity);
            }
        }

        @Override
        public void reportResume(Activity activity) {
            Adjust.getDefaultInstance().onResume();
            // With OneSignal configured, this sends a timestamp at most once per 24 hours; with
            // the base PushUtil it does nothing.
            getPushUtils().sendLastActiveTime(activity);
        }

        @Override
        public void reportPause(Activity activity) {
            Adjust.getDefaultInstance().onPause();
        }

        @Override
        public void reportStop(Activity activity) {
            if (!TextUtils.isEmpty(configuration.gaTrackingId)) {
                GoogleAnalytics.getInstance(context).reportActivityStop(activity);
            }
        }

        /**
         * Sends the event to Tag Manager's data layer with the original map, and to Firebase as a
         * Bundle of strings. parameters must be non-null whenever either service is on. category
         * is passed to neither service.
         */
        @Override
        public void track(String event, String category, Map<String, Object> parameters) {
            if (!TextUtils.isEmpty(configuration.gtmContainer)) {
                TagManager.getInstance(context).getDataLayer().pushEvent(event, parameters);
            }
            if (configuration.firebaseEnabled) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                    // Null values are dropped; every other value is sent as its toString text.
                    if (entry.getValue() != null) {
                        String key = entry.getKey();
                        String value = entry.getValue().toString();
                        // Keys, values and the event name are cut to the FA_ limits. A
                        // 30-character key keeps its first 24 characters, a 50-character value its
                        // first 36, and a 40-character event name its first 32.
                        key = key.length() > FA_EVENT_PARAM_NAME_MAX_LEN ? TextUtils.substring(key, 0, FA_EVENT_PARAM_NAME_MAX_LEN) : key;
                        value = value.length() > FA_EVENT_PARAM_VALUE_MAX_LEN ? TextUtils.substring(value, 0, FA_EVENT_PARAM_VALUE_MAX_LEN) : value;
                        bundle.putString(key, value);
                    }
                }
                event = event.length() > FA_EVENT_NAME_MAX_LEN ? TextUtils.substring(event, 0, FA_EVENT_NAME_MAX_LEN) : event;
                FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
            }
        }

        /**
         * Sends a non-fatal hit that carries only the exception message. If the background task
         * has not built the tracker yet, getTracker builds it on this thread.
         */
        @Override
        public void trackException(Throwable exception) {
            if (!TextUtils.isEmpty(configuration.gaTrackingId) && exception != null) {
                getTracker().send(new HitBuilders.ExceptionBuilder().setDescription(exception.getMessage()).setFatal(false).build());
            }
        }

        @Override
        public void identifyUser(GurulyticsUser user) {
            if (configuration.crashlytics) {
                Crashlytics.setUserIdentifier(user.getId());
            }
            // The user id must parse as an int, because Integer.valueOf throws
            // NumberFormatException for any other text.
            getPushUtils().sendUserIdentifier(Integer.valueOf(user.getId()), user.getEmail());
            if (configuration.firebaseEnabled) {
                // Checks Firebase again so that a FirebaseApp registered after init still gets a
                // Firebase remote config; each call creates a new instance.
                initRemoteConfigUtil();
                setFirebaseUser(user, FirebaseAnalytics.getInstance(context));
            }
        }

        @Override
        public void removeUserIdentifier() {
            getPushUtils().removeUserIdentifier();
        }

        @Override
        public void setUserLocale(String locale) {
            getPushUtils().updateLanguage(locale);
            if (configuration.firebaseEnabled) {
                FirebaseAnalytics.getInstance(context).setUserProperty(FA_USER_LOCALE, locale);
            }
        }

        @Override
        public void incrementUserCounter(String key, int value) {
        }

        @Override
        public String getDeviceUid() {
            return deviceUid;
        }

        /**
         * OneSignal is chosen whenever its app id is set, matching initPushUtil. Otherwise the
         * base PushUtil, whose methods do nothing, receives the call.
         */
        PushUtil getPushUtils() {
            if (!TextUtils.isEmpty(configuration.oneSignalAppId)) {
                return oneSignalUtil;
            } else {
                return pushUtil;
            }
        }

        private void initFabric() {
            log("Init Fabric");
            // Registers Crashlytics through Fabric with its core explicitly enabled.
            Fabric.with(context, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        }

        private void initPushUtil() {
            if (!TextUtils.isEmpty(configuration.oneSignalAppId)) {
                log("Init OneSignal " + configuration.oneSignalAppId);
                oneSignalUtil = new OneSignalPushUtil(configuration.gcmSenderId, configuration.oneSignalAppId);
                oneSignalUtil.init(context);
            }
        }

        private void initRemoteConfigUtil() {
            // Both conditions are required: Firebase must be on in the configuration, and at least
            // one FirebaseApp must already exist.
            if (configuration.firebaseEnabled && !FirebaseApp.getApps(context).isEmpty()) {
                remoteConfigUtil = new FirebaseRemoteConfigUtil(context);
            }
        }

        private void generateDeviceUid() {
            deviceUid = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // ANDROID_ID can be null or empty; in that case a fixed marker string is used, so
            // after init callers never get an empty id.
            if (deviceUid == null || deviceUid.isEmpty()) {
                deviceUid = DEVICE_UID_UNDEFINED;
            }
        }

        /**
         * Synchronized with initGoogleAnalytics, so no caller sees the tracker while it is still
         * being set up.
         */
        private synchronized Tracker getTracker() {
            if (gaTracker == null) {
                initGoogleAnalytics();
            }
            return gaTracker;
        }

        private void initTagManager() {
            log("Init TagManager " + configuration.gtmContainer);
            PendingResult<ContainerHolder> pendingResult =
                    TagManager.getInstance(context).loadContainerPreferNonDefault(configuration.gtmContainer, -1);
            // Runs once the container loads and registers AdjustCallback under the function name
            // adjust, so container tags can fire Adjust events. A null holder or container is
            // skipped.
            pendingResult.setResultCallback(holder -> {
                if (holder != null && holder.getContainer() != null) {
                    holder.getContainer().registerFunctionCallTagCallback("adjust", new AdjustCallback());
                }
            });
        }

        synchronized void initGoogleAnalytics() {
            if (gaTracker != null) {
                return;
            }
            log("Init Google Analytics " + configuration.gaTrackingId);
            gaTracker = GoogleAnalytics.getInstance(context).newTracker(configuration.gaTrackingId);
            // Turns on automatic activity tracking and uncaught-exception reporting for the
            // tracker.
            gaTracker.enableAutoActivityTracking(true);
            gaTracker.enableExceptionReporting(true);
        }

        void initAdjust(String appToken) {
            log("Init Adjust " + appToken);
            // Always uses the production environment with error-only logging. The onResume and
            // onPause calls in reportResume and reportPause go to this same default instance.
            String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            LogLevel logLevel = LogLevel.ERROR;
            AdjustConfig adjustConfig = new AdjustConfig(context, appToken, environment);
            adjustConfig.setLogLevel(logLevel);
            Adjust.getDefaultInstance().onCreate(adjustConfig);
        }

        /**
         * Bridges Tag Manager function-call tags to Adjust events.
         */
        class AdjustCallback implements Container.FunctionCallTagCallback {

            public static final String GTM_FUNCTION_NAME = "adjust";

            private static final String EVENT_TOKEN = "event_token";

            /**
             * Takes event_token out of the tag's parameters, which also removes it from the map
             * passed in, and sends the remaining entries as partner parameters. For
             * {event_token=t1, plan=gold, note=""} it tracks event t1 with plan=gold and skips the
             * empty note. A missing or empty token sends nothing.
             */
            @Override
            public void execute(String tagName, Map<String, Object> parameters) {
                if (parameters.containsKey(EVENT_TOKEN)) {
                    String eventToken = String.valueOf(parameters.remove(EVENT_TOKEN));
                    if (!TextUtils.isEmpty(eventToken)) {
                        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
                        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                            String value = String.valueOf(entry.getValue());
                            if (!TextUtils.isEmpty(value)) {
                                adjustEvent.addPartnerParameter(entry.getKey(), value);
                            }
                        }
                        Adjust.getDefaultInstance().trackEvent(adjustEvent);
                    }
                }
            }
        }

        /**
         * Lengths used by track to truncate Firebase event names, parameter names and parameter
         * values.
         */
        private static final int FA_EVENT_NAME_MAX_LEN = 32;
        private static final int FA_EVENT_PARAM_NAME_MAX_LEN = 24;
        private static final int FA_EVENT_PARAM_VALUE_MAX_LEN = 36;
        /**
         * User property names written by setFirebaseUser and setUserLocale.
         */
        private static final String FA_USER_ID = "id";
        private static final String FA_USER_NAME = "name";
        private static final String FA_USER_EMAIL = "email";
        private static final String FA_USER_PHONE = "phone";
        private static final String FA_USER_ROLE = "role";
        private static final String FA_USER_AGENCY = "agency";
        private static final String FA_USER_ACCOUNT_TYPE = "account_type";
        private static final String FA_USER_ACCOUNT_RULE = "account_rule";
        private static final String FA_USER_EXPIRY_DATE = "expiry_date";
        private static final String FA_USER_LOCALE = "app_locale";

        /**
         * Copies the user's fields to Firebase user properties. Agents also get agency, account
         * type, account rule and expiry date.
         */
        private void setFirebaseUser(GurulyticsUser user, FirebaseAnalytics analytics) {
            // Firebase only takes Strings.

            // User Fields
            analytics.setUserProperty(FA_USER_ID, user.getId());
            analytics.setUserProperty(FA_USER_NAME, user.getName());
            analytics.setUserProperty(FA_USER_EMAIL, user.getEmail());
            analytics.setUserProperty(FA_USER_PHONE, user.getPhone());
            analytics.setUserProperty(FA_USER_ROLE, user.getRole());

            // Agent Fields
            if (user instanceof GurulyticsAgent) {
                GurulyticsAgent agent = (GurulyticsAgent) user;
                analytics.setUserProperty(FA_USER_AGENCY, agent.getAgency());
                analytics.setUserProperty(FA_USER_ACCOUNT_TYPE, agent.getAccountType());
                analytics.setUserProperty(FA_USER_ACCOUNT_RULE, agent.getAccountRule());
                // The expiry date must be non-null. It is formatted as a date only, in the
                // device's locale and time zone, so the stored text can differ between devices.
                analytics.setUserProperty(FA_USER_EXPIRY_DATE, DateUtils.formatDateTime(context, agent.getExpiryDate().getTime(), DateUtils.FORMAT_SHOW_DATE));
            }
        }

    }

    /**
     * Does nothing on every call and reports a null device id.
     */
    static class NoOp extends Gurulytics {

        @Override
        public void init(GurulyticsConfiguration config) {
        }

        @Override
        public void reportStart(Activity activity) {
        }

        @Override
        public void reportResume(Activity activity) {
        }

        @Override
        public void reportPause(Activity activity) {
        }

        @Override
        public void reportStop(Activity activity) {
        }

        @Override
        public void track(String event, String category, Map<String, Object> parameters) {
        }

        @Override
        public void trackException(Throwable exception) {
        }

        @Override
        public void identifyUser(GurulyticsUser user) {
        }

        @Override
        public void removeUserIdentifier() {
        }

        @Override
        public void setUserLocale(String locale) {
        }

        @Override
        public void incrementUserCounter(String key, int value) {
        }

        @Override
        public String getDeviceUid() {
            return null;
        }
    }
}
