/*
 * Concrete application whose onCreate sets up analytics, chat, an account watcher, the API client
 * and leak detection in turn, then hands them and factory helpers to the rest of the app.
 * getGuruApi and getRefWatcher return null until onCreate has run. The account listener feeds the
 * base class's removal check and clears user preferences when the stored login is gone.
 */
package com.dormefen.android.apps;

import android.accounts.AccountManager;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.dormefen.android.apps.concurrent.MainThreadExecutor;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.content.ContextWrapper;
import com.dormefen.android.apps.models.Language;
import com.dormefen.android.apps.ui.map.GoogleMapWrapper;
import com.dormefen.android.apps.ui.map.IMapView;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.LanguagesManager;
import com.dormefen.android.apps.util.LocationHelper;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.dormefen.android.apps.widget.AlertDialogBuilder;
import com.dormefen.android.sdk.Configuration;
import com.dormefen.android.sdk.GuruApi;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.MapView;
import com.obrolio.android.analytics.Gurulytics;
import com.obrolio.android.analytics.GurulyticsConfiguration;
import com.obrolio.android.chat.GuruChat;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ObroLioApplication extends BaseObroLioApplication {
    private RefWatcher mRefWatcher;
    private GuruApi guruApi;

    /**
     * Throws ClassCastException if the application is not a ObroLioApplication. Returns null
     * until onCreate reaches LeakCanary.install.
     */
    public static RefWatcher getRefWatcher(Context context) {
        ObroLioApplication application = (ObroLioApplication) context.getApplicationContext();
        return application.mRefWatcher;
    }

    @Override
    public void onCreate() {
        // Called before anything else in onCreate, so any policy it sets covers every step that
        // follows.
        AppUtils.enableStrictMode();

        super.onCreate();

        Gurulytics.getInstance(this).init(
                new GurulyticsConfiguration()
                        .enableFirebase()
                        .enableCrashlytics()
                        .enableGoogleAnalytics(BuildConfig.GA_TRACKING_ID)
                        .enableAdjust(BuildConfig.ADJUST_APP_ID)
                        .enableGtm(BuildConfig.GTM_CONTAINER, getSupportedLocales())
                        .enableOneSignal(BuildConfig.GCM_SENDER_ID, BuildConfig.ONE_SIGNAL_APPID)
        );

        GuruChat.getInstance(this).setIdPrefix(BuildConfig.CHAT_UID_PREFIX);

        final AccountManager accountManager = AccountManager.get(this);
        // The trailing true makes AccountManager call the listener once right away with the
        // current accounts, so a removal made while the app was not running is caught at start.
        // The null handler delivers callbacks on the main thread.
        accountManager.addOnAccountsUpdatedListener(accounts -> {
            // Compares the accounts against the stored login email, and resets preferences,
            // passing true, only when the base check reports that account missing.
            if (handleAccountChanged(accounts, UserPreferenceUtil.getUserLoginEmail(ObroLioApplication.this))) {
                // User account diff, just reset all user preferences
                UserPreferenceUtil.resetUserPreference(ObroLioApplication.this, true);
            }
        }, null, true);

        // The country is parsed with valueOf from a string resource, so a value matching no
        // Configuration.Country constant throws IllegalArgumentException and stops startup.
        guruApi = GuruApi.createApi(new Configuration.Builder()
                        .withCountry(Configuration.Country.valueOf(getString(R.string.APPLICATION_COUNTRY)))
                        .withLocale(Locale.getDefault())
                        .withBaseUri(ServerConfig.getApiHost())
                        .withAccessToken(getString(R.string.APPLICATION_ACCESS_TOKEN))
                        .withCallbackExecutor(new MainThreadExecutor())
                        .withCacheDirectory(getCacheDir().getPath())
                        .withTimeout(ServerConfig.getTimeout(this))
                        .build()
        );

        // Installed last, so getRefWatcher returns null while the earlier services start.
        mRefWatcher = LeakCanary.install(this);
    }

    public AlertDialogBuilder getAlertDialogBuilder(Context context) {
        return new AlertDialogBuilder.AppCompatImpl(context);
    }

    public IMapView createMapView(Context context, MapView mapView, GoogleMapWrapper.MapReadyCallback callback, boolean tappable) {
        return new GoogleMapWrapper(context, mapView, callback, tappable);
    }

    public void requestLocationUpdate(Fragment context) {
        LocationHelper.add(context);
    }

    public void removeLocationUpdate(Fragment context) {
        LocationHelper.remove(context);
    }

    @Override
    public List<String> getSupportedLocales() {
        // Keeps the order of the language list and maps each entry to its code; an empty list
        // gives an empty result.
        List<Language> languages = LanguagesManager.getSupportedLanguages(new ContextWrapper(this));
        List<String> locales = new ArrayList<>(languages.size());
        for (Language language : languages) {
            locales.add(language.getCode());
        }
        return locales;
    }

    public GoogleApiAvailability getGoogleApiAvailabilityInstance() {
        return GoogleApiAvailability.getInstance();
    }

    public GuruApi getGuruApi() {
        return guruApi;
    }
}
