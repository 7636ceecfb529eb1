package com.dormefen.android.apps.util;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * This fragment, once added on a Fragment or Activity, will automatically track and report the user's
 * location.
 * <p/>
 * To obtain access to the location objects, the Fragment or Activity has to implement the
 * {@link com.dormefen.android.apps.util.LocationHelper.LocationChangeListener} interface.
 * <p/>
 * Example Usage! Can be called from an Activity or Fragment.
 * <p/>
 * LocationHelper.add(this);
 * <p/>
 * LocationHelper.remove(this);
 */

public class LocationHelper extends BaseFragment {

    /*
    * Define a request code to send to Google Play services
    * This code is returned in this fragment's onActivityResult
    */
    public static final int REQUEST_CODE_RESOLUTION = 1281;

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop. It must not be used
     * before onCreate.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * The last accepted fix. It stays null until the first update, which is always accepted.
     */
    Location mCurrentBestLocation;
    private final LocationRequest mLocationRequest = new LocationRequest();
    private final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks;
    private final GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener;
    private final LocationListener mLocationListener;
    /**
     * Requests updates every 30 s. The fastest interval is half of that: 30000 / 2 = 15000 ms.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 30000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value, but they may be less frequent.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * The class name is the fragment tag, so add and remove find the same single helper in each
     * FragmentManager.
     */
    private static final String TAG = LocationHelper.class.getCanonicalName();

    /**
     * This fragment, once created on a Fragment or Activity, will automatically track and report the user's location.
     */
    public LocationHelper() {
        // Build a LocationRequest for the location updates.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Updates start here once connected, and in onResume only if already connected. Both paths
        // are needed because either can happen first.
        mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                startLocationUpdates();
            }

            @Override
            public void onConnectionSuspended(int i) {
                // Reconnects right after a suspension. Updates restart through onConnected.
                mGoogleApiClient.connect();
            }
        };

        mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                // Only resolvable failures start a resolution, and its result arrives in
                // onActivityResult. Other failures leave the client disconnected until the next
                // onStart.
                if (connectionResult.hasResolution()) {
                    try {
                        // Start an Activity that tries to resolve the error
                        // Started from this fragment, so that the result comes back to its
                        // onActivityResult.
                        startIntentSenderForResult(connectionResult.getResolution().getIntentSender(),
                                REQUEST_CODE_RESOLUTION, null, 0, 0, 0, null);
                        /*
                         * Thrown if Google Play services canceled the original
                         * PendingIntent
                         */
                    } catch (IntentSender.SendIntentException e) {
                        // Log the error
                        e.printStackTrace();
                    }
                }
            }
        };

        mLocationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                // The listener only sees fixes that beat the current best one.
                if (isBetterLocation(location, mCurrentBestLocation)) {
                    mCurrentBestLocation = location;

                    // Notify the parent about the new location.
                    LocationChangeListener parent = FragmentUtils.getParent(LocationHelper.this, LocationChangeListener.class);
                    // When no parent implements the listener, the fix is still kept as the best
                    // but is not reported.
                    if (parent != null) {
                        parent.onLocationChange(mCurrentBestLocation);
                    }
                }
            }
        };
    }

    public static <T extends FragmentActivity> LocationHelper add(T parent) {
        return add(parent.getSupportFragmentManager());
    }

    public static <T extends Fragment> LocationHelper add(T parent) {
        return add(parent.getChildFragmentManager());
    }

    private static LocationHelper add(FragmentManager fragmentManager) {
        // Reuses an existing helper, so repeated add calls do not stack fragments.
        LocationHelper fragment = (LocationHelper) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new LocationHelper();
            // Added with a tag only and no container view; this fragment has no UI.
            fragmentManager.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    public static <T extends FragmentActivity> void remove(T parent) {
        remove(parent.getSupportFragmentManager());
    }

    public static <T extends Fragment> void remove(T parent) {
        remove(parent.getChildFragmentManager());
    }

    private static void remove(FragmentManager fragmentManager) {
        LocationHelper fragment = (LocationHelper) fragmentManager.findFragmentByTag(TAG);
        // Removing when no helper is attached does nothing.
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mOnConnectionFailedListener)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful resolution retries. A cancelled one leaves the client disconnected.
        if (requestCode == REQUEST_CODE_RESOLUTION) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                /*
                * Try the request again
                */
                    if (!mGoogleApiClient.isConnecting() &&
                            !mGoogleApiClient.isConnected()) {
                        // Guarded so that a connect already in progress, or already done, is not
                        // started again.
                        mGoogleApiClient.connect();
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the connection may still be pending; onConnected then starts the
        // updates.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates run only between onResume and onPause.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onStop() {
        // Disconnects before super.onStop, mirroring the connect after super.onStart.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationListener);
    }

    private void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
    }

    /**
     * 1000 * 60 * 2 = 120000 ms.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    boolean isBetterLocation(final Location location, final Location currentBestLocation) {
        boolean isBetter;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            isBetter = true;
        } else {
            // Check whether the new location fix is newer or older
            final long timeDelta = location.getTime() - currentBestLocation.getTime();
            // Example: a fix 130 s newer than the best is accepted whatever its accuracy; one 130
            // s older is always rejected.
            final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            final boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use the new location
            // because the user has likely moved
            if (isSignificantlyNewer) {
                isBetter = true;
                // If the new location is more than two minutes older, it must be worse
            } else if (isSignificantlyOlder) {
                isBetter = false;
            } else {

                // Check whether the new location fix is more or less accurate
                final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                // Accuracy is a radius in metres, so larger is worse. The int cast truncates, so
                // 10.4 against 10.0 gives delta 0 and counts as equal.
                final boolean isLessAccurate = accuracyDelta > 0;
                final boolean isMoreAccurate = accuracyDelta < 0;
                final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                final boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    isBetter = true;
                } else if (isNewer && !isLessAccurate) {
                    isBetter = true;
                } else {
                    // A newer but less accurate fix is accepted only if it is at most 200 m worse
                    // and from the same provider. Example: 50 m against 20 m, 30 s newer, same
                    // provider, is accepted.
                    isBetter = isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
                }
            }
        }

        return isBetter;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        return provider1 == null ? provider2 == null : provider1.equals(provider2);
    }

    /**
     * A interface class for listening to Location changed events.
     */
    public interface LocationChangeListener {

        /**
         * onLocationChange calls back a new Android Location object.
         *
         * @param location Android location object
         */
        void onLocationChange(Location location);

    }

}
