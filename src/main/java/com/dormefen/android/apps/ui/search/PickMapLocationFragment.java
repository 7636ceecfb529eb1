/*
 * Fragment that lets the user pick a location by panning a map, starting from a location in
 * arguments or saved state, or else from a device location request. Camera moves only once both
 * the map is ready and a location is known, whichever comes second. A device location request
 * posts a 5 s timeout that, if still without a location while resumed, stops updates and shows an
 * error panel offering retry or typing a location. Each camera change sends a reverse-geocode
 * request for the map center, and the parent SelectionChangeListener receives the result only if
 * the center has not moved since.
 */
package com.dormefen.android.apps.ui.search;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.dormefen.android.apps.ObroLioApplication;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.GeocodeRequest;
import com.dormefen.android.apps.http.GsonRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.AutoSuggestItem;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.ui.map.GoogleMapWrapper;
import com.dormefen.android.apps.ui.map.IMapView;
import com.dormefen.android.apps.util.FragmentUtils;
import com.dormefen.android.apps.util.LocationHelper;
import com.dormefen.android.apps.util.MapUtils;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

public class PickMapLocationFragment extends BaseFragment implements GoogleMapWrapper.MapReadyCallback, LocationHelper.LocationChangeListener {
    public static final String EXTRA_LOCATION = PickMapLocationFragment.class.getName() + ".EXTRA_LOCATION";

    private static final String STATE_LOCATION = "state:location";
    /**
     * Milliseconds, passed to postDelayed.
     */
    private static final int TIME_OUT = 5000;

    /**
     * Set in onAttach and cleared in onDetach; the geocode callback checks it before use.
     */
    SelectionChangeListener mListener;
    Location mLocation;
    protected IMapView mMap;
    /**
     * The first camera change leaves the snippet visible; each later one hides it.
     */
    boolean mFirstTimeLock = true;

    private final Handler mHandler = new Handler();

    private View mProgress;
    private View mSnippet;
    private ViewSwitcher mViewSwitcher;
    View mErrorView;

    boolean mIsResumed;
    boolean mIsMapReady;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws if no parent implements SelectionChangeListener, so mListener is non-null while
        // attached.
        mListener = FragmentUtils.getParent(this, SelectionChangeListener.class);

        if (mListener == null) {
            throw new IllegalArgumentException("Parent must implement " + SelectionChangeListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read only on first creation; after recreation the saved location wins,
        // keeping the one last received.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                mLocation = getArguments().getParcelable(EXTRA_LOCATION);
            }
        } else {
            mLocation = savedInstanceState.getParcelable(STATE_LOCATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pick_location_map_layout, container, false);

        mViewSwitcher = (ViewSwitcher) root.findViewById(R.id.map_view_switcher);
        mProgress = root.findViewById(R.id.progress);
        mSnippet = root.findViewById(R.id.snippet);
        mMap = ((ObroLioApplication) getActivity().getApplication())
                .createMapView(getActivity(),
                        (MapView) root.findViewById(R.id.map_view),
                        this,
                        false);
        root.findViewById(R.id.btn_done)
                .setOnClickListener(v -> mListener.onSelectionDone());
        root.findViewById(R.id.btn_reset)
                .setOnClickListener(v -> goToCurrentLocation());

        // Device location is requested only when no starting location was given.
        if (mLocation == null) {
            requestLocationUpdate();
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        mMap.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResumed = true;
        mMap.onResume();
    }

    @Override
    public void onStop() {
        mMap.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map writes its state into the same bundle as the location.
        mMap.onSaveInstanceState(outState);
        outState.putParcelable(STATE_LOCATION, mLocation);
    }

    @Override
    public void onPause() {
        mIsResumed = false;
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Removes a pending timeout so it cannot run after detach, when it would use getView and
        // mListener.
        mHandler.removeCallbacks(mTimeoutCheckRunnable);
    }

    @Override
    public void onDestroy() {
        mMap.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mMap.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onMapReady() {
        mIsMapReady = true;
        // Turns off the map's own my-location display; centering is driven by mLocation instead.
        mMap.toggleMyLocation(getActivity(), false);
        mMap.setOnCameraChangeListener(() -> handleCameraChange());
        goToCurrentLocation();
    }

    @Override
    public void onLocationChange(Location location) {
        // A null location is stored but does not stop updates; the first non-null one stops them
        // and moves the camera.
        mLocation = location;
        if (location != null) {
            removeLocationUpdate();
            goToCurrentLocation();
        }
    }

    void goToCurrentLocation() {
        if (mIsMapReady && mLocation != null) {
            // The switcher moves to its second child only once, the first time a location is
            // shown.
            if (mViewSwitcher.getDisplayedChild() == 0) {
                mViewSwitcher.setDisplayedChild(1);
            }
            mMap.goToLocation(mLocation.getLatitude(),
                    mLocation.getLongitude(),
                    MapUtils.getDefaultZoomLocation(getActivity()),
                    true);
        }
    }

    void handleCameraChange() {
        if (!mFirstTimeLock) {
            mSnippet.setVisibility(View.GONE);
        } else {
            mFirstTimeLock = false;
        }

        // The center is captured so the response can be matched against where the map is now.
        final LatLng pos = mMap.getCenter();

        final GsonRequest request =
                GeocodeRequest.createInstance(
                        getActivity(),
                        pos.latitude,
                        pos.longitude,
                        (Response.Listener<String>) response -> {
                            // Stale responses are dropped when the map has moved on, and nothing
                            // is delivered after detach.
                            if (mListener != null && mMap.getCenter().equals(pos)) {
                                String address;
                                if (TextUtils.isEmpty(response)) {
                                    // With an empty geocode result the label is the raw
                                    // coordinates, e.g. "1.3, 103.8".
                                    address = pos.latitude + ", " + pos.longitude;
                                } else {
                                    address = response;
                                }

                                AutoSuggestItem item = AutoSuggestItem.fromLocation(address, pos.latitude, pos.longitude);
                                mListener.
                                        onSelectionChange(item);
                            }
                        },
                        null);

        // Cancels earlier geocode requests with this tag, so only the latest camera position is
        // looked up.
        getBaseActivity().cancelAllRequestWithTag(getClass().getName());
        getBaseActivity().addNewRequestWithTag(request, getClass().getName());

    }

    private final Runnable mTimeoutCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // request timeout
            if (mLocation == null && mIsResumed) {
                removeLocationUpdate();
                // The first timeout makes the stub visible and wires the error view's buttons;
                // later timeouts only show it again.
                if (mErrorView == null) {
                    getView().findViewById(R.id.error_stub)
                            .setVisibility(View.VISIBLE);
                    mErrorView = getView().findViewById(R.id.error);
                    mErrorView.findViewById(R.id.btn_retry)
                            .setOnClickListener(v -> requestLocationUpdate());
                    mErrorView.findViewById(R.id.btn_type_location)
                            .setOnClickListener(v -> mListener.onSelectionCancel());
                } else {
                    mErrorView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    void removeLocationUpdate() {
        // After detach there is no activity and nothing is changed.
        if (getActivity() != null) {
            mProgress.setVisibility(View.GONE);
            ((ObroLioApplication) getActivity().getApplication())
                    .removeLocationUpdate(this);
        }
    }

    void requestLocationUpdate() {
        if (getActivity() != null) {
            if (mErrorView != null) {
                mErrorView.setVisibility(View.GONE);
            }
            mProgress.setVisibility(View.VISIBLE);
            // Removing before posting restarts the 5 s window, so repeated retries leave only one
            // pending timeout.
            mHandler.removeCallbacks(mTimeoutCheckRunnable);
            mHandler.postDelayed(mTimeoutCheckRunnable, TIME_OUT);
            ((ObroLioApplication) getActivity().getApplication())
                    .requestLocationUpdate(this);
        }
    }
}
