package com.dormefen.android.apps.ui.map;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormefen.android.apps.http.GsonRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.IMapMarker;
import com.dormefen.android.apps.util.MapUtils;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A map searched by its visible region: every camera move sends {@link #buildRequest} for the
 * region's centre and radius, the items of the response become markers, and a pager at the bottom
 * shows the details of the tapped marker. A host activity that is {@link LocationAware} is told
 * each region before it is searched.
 *
 * @param <T> the items shown as markers
 * @param <R> the response of the search request (the name hides the R class here)
 */
public abstract class CompositeMapFragment<T extends IMapMarker, R> extends BaseMapFragment
        implements GoogleMapWrapper.MapReadyCallback {

    protected final MarkerManager mMarkerManager = new MarkerManager();
    protected ViewPager mViewPager;
    protected PagerAdapter mAdapter;
    protected boolean mIsResumed;
    /**
     * While set, the next camera change runs no search; that change clears it.
     */
    protected boolean mCameraChangeLock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.dormefen.android.apps.R.layout.composite_map_fragment, container, false);
        mMap = new GoogleMapWrapper(getActivity(), (MapView) view.findViewById(com.dormefen.android.apps.R.id.map_view), this, false);
        mAdapter = new DetailsPagerAdapter(savedInstanceState);
        mViewPager = (ViewPager) view.findViewById(com.dormefen.android.apps.R.id.composite_map_pager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Paging centres the map on the page's marker without searching again.
                final T item = mMarkerManager.getItem(position);
                if (item != null) {
                    mMarkerManager.select(mMap, position);
                    mCameraChangeLock = true;
                    mMap.goToLocation(item.getLatitude(), item.getLongitude());
                }
            }
        });
        toggleDetailsView(false);
        return view;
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMap.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        mIsResumed = false;
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mMap.onStop();
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMap.onLowMemory();
    }

    @Override
    public void onDestroy() {
        getBaseActivity().cancelAllRequestWithTag(getClass().getName());
        mMap.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapReady() {
        mMap.setOnCameraChangeListener(this::onCameraChange);
        mMap.setOnMarkerClickListener(this::handleMarkerClick);
        mMap.setOnMapClickListener(position -> toggleDetailsView(false));
        resetLocation();
    }

    /**
     * Moves the map to the country's default view.
     */
    protected void resetLocation() {
        mMap.goToLocation(MapUtils.getDefaultCenterLat(getActivity()), MapUtils.getDefaultCenterLng(getActivity()),
                MapUtils.getZoomLevelCountry(getActivity()), false);
    }

    void onCameraChange() {
        if (mCameraChangeLock) {
            mCameraChangeLock = false;
        } else {
            // The host is told first, so a request built from its criteria sees the new region.
            if (getActivity() instanceof LocationAware) {
                ((LocationAware) getActivity()).onLocationChanged(mMap.getVisibleRegion());
            }
            searchByVisibleRegion();
        }
    }

    /**
     * Sends the search for the visible region, replacing one still running.
     */
    @SuppressWarnings("unchecked")
    protected void searchByVisibleRegion() {
        final LatLng center = mMap.getCenter();
        final GsonRequest request = buildRequest(center.latitude, center.longitude, mMap.getVisibleRadius());
        if (request != null && getBaseActivity() != null) {
            getBaseActivity().cancelAllRequestWithTag(getClass().getName());
            getBaseActivity().addNewRequestWithTag(request, getClass().getName());
        }
    }

    /**
     * Shows the items as the map's markers and pages.
     */
    protected void handleResponse(T[] items) {
        toggleDetailsView(false);
        mMarkerManager.init(items, mMap);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the details page of the tapped marker.
     *
     * @return true when the marker is one of the items
     */
    protected boolean handleMarkerClick(IMapMarker item) {
        final int position = mMarkerManager.indexOf(item);
        if (position < 0) {
            return false;
        }
        toggleDetailsView(true);
        mViewPager.setCurrentItem(position, false);
        mMarkerManager.select(mMap, position);
        return true;
    }

    protected void toggleDetailsView(boolean show) {
        mViewPager.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected Response.Listener<R> getResponseListener() {
        return response -> {
            if (getActivity() != null) {
                handleResponse(response);
            }
        };
    }

    protected Response.ErrorListener getErrorResponseListener() {
        return error -> {
            if (getActivity() != null) {
                handleErrorResponse();
            }
        };
    }

    protected abstract GsonRequest buildRequest(double latitude, double longitude, double distance);

    protected abstract void handleResponse(R response);

    protected abstract void handleErrorResponse();

    protected abstract View inflateDetailsView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, T item);

    /**
     * The items on the map, in page order, and their marker icons: the selected one, the
     * favourites, and the rest.
     */
    protected class MarkerManager {
        final List<T> mItems = new ArrayList<>();
        final List<String> mFavoriteIds = new ArrayList<>();
        int mSelected = -1;

        /**
         * Replaces the markers; items without both coordinates are left out.
         */
        public void init(T[] items, IMapView map) {
            map.clear();
            mItems.clear();
            mSelected = -1;
            if (items != null) {
                for (T item : items) {
                    if (item.getLatitude() != null && item.getLongitude() != null) {
                        mItems.add(item);
                        map.addMarker(item, getIcon(mItems.size() - 1));
                    }
                }
            }
        }

        public void notifyFavoritesChanged(IMapView map, List<String> favoriteIds) {
            mFavoriteIds.clear();
            mFavoriteIds.addAll(favoriteIds);
            for (int i = 0; i < mItems.size(); i++) {
                map.setMarkerIcon(mItems.get(i), getIcon(i));
            }
        }

        void select(IMapView map, int position) {
            final int previous = mSelected;
            mSelected = position;
            if (previous >= 0 && previous < mItems.size()) {
                map.setMarkerIcon(mItems.get(previous), getIcon(previous));
            }
            map.setMarkerIcon(mItems.get(position), getIcon(position));
        }

        /**
         * @return the item at the position, or null outside the list
         */
        public T getItem(int position) {
            return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
        }

        public int getCount() {
            return mItems.size();
        }

        int indexOf(IMapMarker item) {
            return mItems.indexOf(item);
        }

        private int getIcon(int position) {
            final T item = mItems.get(position);
            if (position == mSelected) {
                return com.dormefen.android.apps.R.drawable.condo_selected;
            }
            return item.isFavourite() || mFavoriteIds.contains(item.getId())
                    ? com.dormefen.android.apps.R.drawable.heart_active : com.dormefen.android.apps.R.drawable.condo_unselected;
        }
    }

    private class DetailsPagerAdapter extends PagerAdapter {
        private final Bundle mSavedInstanceState;

        DetailsPagerAdapter(Bundle savedInstanceState) {
            mSavedInstanceState = savedInstanceState;
        }

        @Override
        public int getCount() {
            return mMarkerManager.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = inflateDetailsView(LayoutInflater.from(container.getContext()), container,
                    mSavedInstanceState, mMarkerManager.getItem(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt whenever the items change.
            return POSITION_NONE;
        }
    }
}
