/*
 * Abstract base activity that screens such as the splash extend to share locale, analytics and
 * networking. onCreate builds the IContext wrapper and applies the stored language. Lifecycle
 * callbacks report to Gurulytics, and onStart logs a view event through a trackable context that
 * reads referral and campaign from the launching intent. Requests pass through
 * addNewRequestWithTag, which checks connectivity, shows a snackbar when offline and hands
 * requests to a lazily built HttpClient. onDestroy cancels requests tagged with the class name,
 * closes the loading dialog and shuts down the animation helper.
 */
package com.dormefen.android.apps.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.dormefen.android.apps.ObroLioApplication;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.content.ContextWrapper;
import com.dormefen.android.apps.content.IContext;
import com.dormefen.android.apps.http.Cachable;
import com.dormefen.android.apps.http.GsonRequest;
import com.dormefen.android.apps.http.HttpClient;
import com.dormefen.android.apps.http.LegacyGsonRequest;
import com.dormefen.android.apps.models.Campaign;
import com.dormefen.android.apps.models.TrackableScreen;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.AnimUtils;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.NetworkUtil;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.dormefen.android.apps.widget.AlertDialogBuilder;
import com.dormefen.android.sdk.GuruApi;
import com.obrolio.android.analytics.Gurulytics;

import java.io.IOException;

public abstract class GuruActivity extends BaseFragmentActivity implements NetworkEnabled {

    /**
     * Written by startActivity with the sender's simple class name and read back by the started
     * activity's trackable context as its referral.
     */
    final static String EXTRA_REFERRAL = GuruActivity.class.getName() + ".EXTRA_REFERRAL";
    public static final String EXTRA_CAMPAIGN = GuruActivity.class.getName() + ".EXTRA_CAMPAIGN";
    private final AnimUtils mAnimUtils = new AnimUtils();
    private Snackbar mConnectionSnackbar;
    private IContext mContext;
    private HttpClient mHttpClient;
    /**
     * Each getter reads getIntent() at call time rather than caching, so it reflects whatever
     * intent the activity currently holds.
     */
    private final Analytics.TrackableContext mTrackableContext = new Analytics.TrackableContext() {
        @Override
        public String getReferral() {
            return getIntent().getStringExtra(EXTRA_REFERRAL);
        }

        @Override
        public String getName() {
            return GuruActivity.this.getClass().getSimpleName();
        }

        @Override
        public Campaign getCampaign() {
            return getIntent().getParcelableExtra(EXTRA_CAMPAIGN);
        }
    };
    private Dialog mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.enableStrictMode();
        super.onCreate(savedInstanceState);

        // Created after super.onCreate, so getContextWrapper returns null until then; subclasses
        // call it only after their own super.onCreate.
        mContext = new ContextWrapper(this);

        UserPreferenceUtil.keepUserSession(this, this);
        AppUtils.enforceApplicationLocale(getBaseContext(),
                UserPreferenceUtil.getDefaultLanguage(this));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Sent on every start, so each return to the foreground counts as another view.
        Analytics.Builder.createInstance(new TrackableScreen(this))
                         .addAnalyticsEvent(getTrackableContext(), Analytics.Event.view)
                         .send(this);
        Gurulytics.getInstance(this).reportStart(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Gurulytics.getInstance(this).reportResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Gurulytics.getInstance(this).reportPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Gurulytics.getInstance(this).reportStop(this);
    }

    @Override
    protected void onDestroy() {
        // Only requests tagged with the class name are cancelled here; requests added through
        // addNewRequest carry a null tag and are not covered.
        cancelAllRequestWithTag(getClass().getName());
        // The loading dialog is closed before super.onDestroy, while the window is still attached.
        dismissLoadingDialog();

        super.onDestroy();

        getAnimUtils().shutdown();

        // The destroyed activity is handed to the application's ref watcher as the last step.
        ObroLioApplication.getRefWatcher(this).watch(this);
    }

    protected <T extends Fragment> T openFragment(Class<T> fragmentClass) {
        // Both overloads delegate to the three-argument openFragment, using the id of
        // getContentView() as the container.
        return openFragment(getContentView().getId(), fragmentClass, null);
    }

    protected <T extends Fragment> T openFragment(
            Class<T> fragmentClass,
            Bundle arguments
    ) {
        return openFragment(getContentView().getId(), fragmentClass, arguments);
    }

    @Override
    public <T> boolean addNewRequest(GsonRequest<T> request) {
        return addNewRequestWithTag(request, null);
    }

    @Override
    public <T> boolean addNewRequestWithTag(GsonRequest<T> request, String tag) {
        // Example: offline with a non-Cachable request shows the snackbar and returns false;
        // offline with a Cachable request shows it and still queues it with hasConnection false.
        boolean hasConnection = hasNetworkConnection();
        if (!hasConnection) {
            notifyNoConnection();
        }

        if (hasConnection || request instanceof Cachable) {
            getHttpClient().addNewRequestWithTag(request, tag, hasConnection);
            return true;
        }

        return false;
    }

    @Override
    public <T> boolean addNewSessionRequest(LegacyGsonRequest<T> request) {
        // Session requests go through the normal path with a null tag.
        return addNewRequest(request);
    }

    @Override
    public void cancelAllRequestWithTag(String tag) {
        getHttpClient().cancelAllRequestWithTag(tag);
    }

    @Override
    public <T> T get(GsonRequest<T> request) throws IOException {
        // The current connectivity is passed along; the call can throw IOException.
        return getHttpClient().get(request, hasNetworkConnection());
    }

    protected boolean hasNetworkConnection() {
        return NetworkUtil.isNetworkAvailable(this);
    }

    public IContext getContextWrapper() {
        return mContext;
    }

    public AnimUtils getAnimUtils() {
        return mAnimUtils;
    }

    @Override
    public void startActivity(Intent intent) {
        // Mutates the caller's intent, so every activity started from here, including a forwarded
        // intent, carries this screen as its referral.
        intent.putExtra(EXTRA_REFERRAL, getClass().getSimpleName());
        super.startActivity(intent);
    }

    public Analytics.TrackableContext getTrackableContext() {
        return mTrackableContext;
    }

    public void showLoadingDialog(boolean isCancelable) {
        // Any earlier dialog is closed first, so at most one loading dialog is showing.
        dismissLoadingDialog();
        // The content root is passed as parent only for layout parameters; attachToRoot is false
        // because the dialog holds the view.
        mLoading = getAlertDialogBuilder().setView(getLayoutInflater().inflate(R.layout.loading,
                (ViewGroup) findViewById(android.R.id.content), false))
                                          .setCancelable(isCancelable)
                                          .create();
        mLoading.show();
    }

    public void dismissLoadingDialog() {
        // Does nothing when no dialog exists or it is already hidden.
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    public abstract ViewGroup getContentView();

    public AlertDialogBuilder getAlertDialogBuilder() {
        return ((ObroLioApplication) ObroLioApplication.getInstance())
                .getAlertDialogBuilder(this);
    }

    /**
     * Check whether map related program is installed
     *
     * @return true if map related program is available
     */
    public boolean hasMapPrerequisites() {
        boolean isGooglePlayServiceAvailable = true;
        int status = ((ObroLioApplication) getApplication()).getGoogleApiAvailabilityInstance()
                                                                 .isGooglePlayServicesAvailable(this);
        // Any nonzero status is treated as unavailable: a dialog offers to open the services
        // package and the method returns false.
        if (0 != status) {
            isGooglePlayServiceAvailable = false;

            getAlertDialogBuilder().setMessage(R.string.map_requires_play_services)
                                   .setPositiveButton(
                                           R.string.common_google_play_services_install_button,
                                           new DialogInterface.OnClickListener() {
                                               public static final String
                                                       PLAY_SERVICES_PKG_NAME =
                                                       "com.google.android.gms";

                                               @Override
                                               public void onClick(
                                                       DialogInterface dialog,
                                                       int which
                                               ) {
                                                   AppUtils.goToPlayStore(getContextWrapper(),
                                                           PLAY_SERVICES_PKG_NAME);
                                               }
                                           }
                                   )
                                   .create()
                                   .show();
        }

        return isGooglePlayServiceAvailable;
    }

    public GuruApi getGuruApi() {
        return ((ObroLioApplication) ObroLioApplication.getInstance()).getGuruApi();
    }

    private HttpClient getHttpClient() {
        // Created on first use and kept for the activity's life, so all requests share one client.
        if (null == mHttpClient) {
            mHttpClient = new HttpClient(this);
        }
        return mHttpClient;
    }

    private void notifyNoConnection() {
        // Built once and reused; isShownOrQueued keeps several offline requests in a row from
        // stacking snackbars.
        if (null == mConnectionSnackbar) {
            mConnectionSnackbar = Snackbar.make(findViewById(android.R.id.content),
                    R.string.no_internet_connection, Snackbar.LENGTH_SHORT);
        }

        if (!mConnectionSnackbar.isShownOrQueued()) {
            mConnectionSnackbar.show();
        }
    }
}
