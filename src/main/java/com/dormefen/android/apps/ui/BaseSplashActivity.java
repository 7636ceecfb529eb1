/*
 * Runs the startup gate shown before the app's main screen. onCreate first settles the display
 * language, and if several languages exist and none is stored it shows LanguageSelectionFragment
 * and stops there. Otherwise it runs migration, starts ConfigDataService and chains a force-update
 * request into a site-maintenance request, both tagged with mRequestTag. goToNextActivity opens
 * the forwarded intent or DashboardActivity only once both mSiteChecked (set by the maintenance
 * reply) and mConfigurationLoaded (set by the local broadcast) are true. An outdated version or
 * active maintenance leaves the splash on screen with its stub view instead.
 */
package com.dormefen.android.apps.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.ForceUpdateRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.http.SiteMaintenanceRequest;
import com.dormefen.android.apps.models.Language;
import com.dormefen.android.apps.models.SimpleTrackable;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.service.ConfigDataService;
import com.dormefen.android.apps.ui.settings.LanguageSelectionFragment;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.FeedbackManager;
import com.dormefen.android.apps.util.LanguagesManager;
import com.dormefen.android.apps.util.MigrationHelper;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.obrolio.android.analytics.AdDelegate;
import com.obrolio.android.analytics.Gurulytics;

import java.util.List;

public class BaseSplashActivity extends GuruActivity {

    /**
     * When true in the launch intent, this lets an instance that is not the task root continue
     * past the early finish in onCreate.
     */
    public static final String EXTRA_LANGUAGE_CHANGE = "com.dormefen.android.apps.ui.SplashActivity.EXTRA_LANGUAGE_CHANGE";
    /**
     * Holds a Parcelable Intent that goToNextActivity starts in place of DashboardActivity; its
     * presence also keeps a non-root instance alive in onCreate.
     */
    public static final String EXTRA_FORWARD_INTENT = SplashActivity.class.getName() + ".EXTRA_FORWARD_INTENT";
    /**
     * Bundle that goToNextActivity merges into the forwarded intent's extras just before starting
     * it.
     */
    public static final String EXTRA_FORWARD_EXTRA = SplashActivity.class.getName() + ".EXTRA_FORWARD_EXTRA";

    private Intent mForwardIntent;
    private Analytics.Builder mTimingBuilder;
    private String mRequestTag;
    /**
     * Set by the maintenance listener and read together with mConfigurationLoaded in
     * goToNextActivity; neither flag is ever reset.
     */
    boolean mSiteChecked;
    boolean mConfigurationLoaded;
    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // continue initializing splash activity if default language is set
        // Check default language settings
        boolean languageSelected = checkDefaultLanguage();


        // checkDefaultLanguage runs above before this inflation, so the language it stores and
        // enforces is already set when the layout is built.
        setContentView(R.layout.splash_activity);

        // An instance launched on top of an existing task closes at once, unless it is a
        // language-change relaunch or carries a forward intent, leaving the task's current screens
        // in place.
        if (!isTaskRoot() && !getIntent().getBooleanExtra(EXTRA_LANGUAGE_CHANGE, false) && !getIntent().hasExtra(EXTRA_FORWARD_INTENT)) {
            finish();
        } else {
            // Stays null when no forward intent was supplied; goToNextActivity uses that null to
            // choose the dashboard.
            mForwardIntent = getIntent().getParcelableExtra(EXTRA_FORWARD_INTENT);
            AdDelegate.Interstitial.reload(this);

            // No language settled: hide the spinner and hand control to the picker. None of the
            // startup work below runs on this path, so mTimingBuilder, mRequestTag and mReceiver
            // stay null.
            if (!languageSelected) {
                findViewById(R.id.progress).setVisibility(View.GONE);

                Bundle args = new Bundle();
                // Forwarding data is passed to the picker only when a forward intent exists; a
                // forward extra on its own is dropped here.
                if (mForwardIntent != null) {
                    args.putParcelable(SplashActivity.EXTRA_FORWARD_INTENT, mForwardIntent);
                    if (getIntent().hasExtra(SplashActivity.EXTRA_FORWARD_EXTRA)) {
                        args.putParcelable(SplashActivity.EXTRA_FORWARD_EXTRA, getIntent().getBundleExtra(SplashActivity.EXTRA_FORWARD_EXTRA));
                    }
                }
                openFragment(android.R.id.content, LanguageSelectionFragment.class, args);
            } else {
                // Starts a screen timer. send is called in notifyAppOutdated, notifyMaintenance
                // and goToNextActivity, so whichever outcome ends the splash reports the elapsed
                // time.
                mTimingBuilder = Analytics.Builder.createInstance(new SimpleTrackable() {
                    @Override
                    public ObjectType getTrackedObjectType() {
                        return ObjectType.screen;
                    }

                    @Override
                    public String getTrackedObjectId() {
                        return SplashActivity.class.getName();
                    }
                }).time();

                // The class name plus the current millisecond count gives each instance its own
                // tag, so onDestroy cancels only this instance's two startup requests.
                mRequestTag = getClass().getName() + System.currentTimeMillis();


                MigrationHelper migrationHelper = new MigrationHelper();
                migrationHelper.migrate(getContextWrapper());

                AppUtils.checkLatestVersion(getContextWrapper(), this);


                // Fires when configuration loading is broadcast; it sets its flag and retries
                // navigation, which proceeds only if the site check has also passed.
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        mConfigurationLoaded = true;
                        goToNextActivity();
                    }
                };
                // Registered before loadConfiguration starts the service, so a broadcast sent
                // quickly is not missed.
                LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                        new IntentFilter("com.eldelor.android.consumer.action.ACTION_LOAD_CONFIGURATION"));
                loadConfiguration();
                // Runs alongside the configuration load, and its chain ends in
                // checkSiteMaintenance, so the two flags can be set in either order.
                checkForceUpdate();
                FeedbackManager.updateFeaturedVersion(getContextWrapper());
            }
        }

    }

    @Override
    protected void onDestroy() {
        // mReceiver is created only when the language was already settled, so it is null on the
        // picker and early-finish paths.
        if (null != mReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
        cancelAllRequestWithTag(mRequestTag);
        super.onDestroy();

    }

    @Override
    public ViewGroup getContentView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    private boolean checkDefaultLanguage() {
        boolean selected = false;
        List<Language> supportedLanguages = LanguagesManager.getSupportedLanguages(getContextWrapper());
        String defaultLanguage = UserPreferenceUtil.getDefaultLanguage(this);

        // With one supported language and nothing stored, that language's code is saved and true
        // is returned. With three supported and nothing stored, the method returns false and
        // changes nothing.
        if (supportedLanguages.size() <= 1 || !TextUtils.isEmpty(defaultLanguage)) {
            // only one supported language or a language already chosen:
            // continue initialize splash activity, after updating everything needed
            if (TextUtils.isEmpty(defaultLanguage)) {
                defaultLanguage = supportedLanguages.get(0).getCode();
            }
            UserPreferenceUtil.setDefaultLanguage(this, defaultLanguage);

            // The chosen code is persisted first and then applied to the base context's locale,
            // and the analytics user locale is refreshed to match.
            AppUtils.enforceApplicationLocale(getBaseContext(), defaultLanguage);
            // re-update logged user locale
            Gurulytics.getInstance(this).setUserLocale(UserPreferenceUtil.getDisplayedDefaultLanguage(this));
            selected = true;
        }

        return selected;
    }

    /**
     * First link of the startup chain: every outcome except an outdated version continues to
     * checkSiteMaintenance.
     */
    private void checkForceUpdate() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String minVersion) {
                // An empty minimum version, or compareAppVersion returning true for the installed
                // version, lets startup continue; any other reply shows the update screen.
                if (TextUtils.isEmpty(minVersion) || AppUtils.compareAppVersion(getContextWrapper().getVersion(), minVersion)) {
                    checkSiteMaintenance();
                } else {
                    notifyAppOutdated();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(Throwable error) {
                // A failed version check is logged but does not block startup; the chain moves on
                // to the maintenance check.
                Gurulytics.getInstance(BaseSplashActivity.this).trackException(error);
                checkSiteMaintenance();
            }
        };
        addNewRequestWithTag(ForceUpdateRequest.createInstance(this, listener, errorListener), mRequestTag);
    }

    /**
     * A dead end for startup: it sends the timing, reveals the update stub and wires its button to
     * goToPlayStore, with no navigation onward.
     */
    void notifyAppOutdated() {
        mTimingBuilder.send(this);

        findViewById(R.id.force_update_viewstub).setVisibility(View.VISIBLE);
        // btnUpdate is looked up only after the stub is made visible.
        findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.goToPlayStore(getContextWrapper());
            }
        });
    }

    /**
     * Also ends startup: it reports the timing and a separate app_maintenance event, then reveals
     * the maintenance stub.
     */
    void notifyMaintenance() {
        mTimingBuilder.send(this);

        SimpleTrackable trackable = new SimpleTrackable() {
            @Override
            public Trackable.ObjectType getTrackedObjectType() {
                return ObjectType.screen;
            }

        };

        Analytics.Builder.createInstance(trackable)
                .addAnalyticsEvent(getTrackableContext(), Analytics.Event.app_maintenance)
                .send(this);

        findViewById(R.id.maintenance_viewstub).setVisibility(View.VISIBLE);
    }

    /**
     * Check if current site is under maintenance or not
     */
    void checkSiteMaintenance() {
        Response.Listener<Boolean> listener = new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean isSiteMaintenance) {
                // A true reply stops startup at the maintenance screen; false marks the site as
                // checked and tries to leave.
                if (isSiteMaintenance) {
                    notifyMaintenance();
                } else {
                    mSiteChecked = true;
                    goToNextActivity();
                }
            }
        };

        addNewRequestWithTag(SiteMaintenanceRequest.createInstance(this, listener), mRequestTag);
    }

    /**
     * Called from both the config receiver and the maintenance listener; only the second of the
     * two to arrive gets past this check and navigates.
     */
    void goToNextActivity() {
        if (mSiteChecked && mConfigurationLoaded) {
            mTimingBuilder.send(this);

            if (mForwardIntent == null) {
                // Interstitial ads are set up only on the dashboard path. When ad_enabled is
                // false, an empty id is passed instead of the splash ad id.
                new AdDelegate.Interstitial().initInterstitialAds(this,
                        getResources().getBoolean(R.bool.ad_enabled) ? getString(R.string.admob_id_splash) : "");
                startActivity(new Intent(this, DashboardActivity.class));
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
            else {
                // Forward extras are merged in only at launch time, so they arrive on the intent
                // that gets started.
                if (getIntent().hasExtra(EXTRA_FORWARD_EXTRA)) {
                    mForwardIntent.putExtras(getIntent().getBundleExtra(EXTRA_FORWARD_EXTRA));
                }

                startActivity(mForwardIntent);
            }

            // Finishing here removes the splash from the back stack after either start.
            finish();
        }
    }

    private void loadConfiguration() {
        // Uses the same action string as the receiver's filter in onCreate; the explicit component
        // makes ConfigDataService the target.
        Intent intent = new Intent("com.eldelor.android.consumer.action.ACTION_LOAD_CONFIGURATION", null, this, ConfigDataService.class);
        startService(intent);
    }
}
