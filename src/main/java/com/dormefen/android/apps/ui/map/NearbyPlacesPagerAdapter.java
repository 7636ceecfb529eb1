/*
 * A pager that creates one NearbyPlaceListFragment per page by pairing the type and the place list
 * at the same index of two parallel lists. The page count comes from the type list, so the place
 * list must have at least that many entries, in the same order. instantiateItem and destroyItem
 * keep a set of live fragments so that notifyMarkerClick can pass a map marker tap to every page
 * that currently exists.
 */
package com.dormefen.android.apps.ui.map;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dormefen.android.apps.models.IMapMarker;
import com.dormefen.android.apps.models.NearbyPlace;
import com.dormefen.android.apps.models.NearbyPlaceList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NearbyPlacesPagerAdapter extends FragmentStatePagerAdapter {

    private final List<NearbyPlaceType> mNearbyPlaceTypes;
    private final List<NearbyPlaceList> mNearbyPlacesList;

    // Tracks the currently instantiated fragments, eg, for notifyMarkerClick(IMapMarker marker).
    private final Set<NearbyPlaceListFragment> mFragments;

    /**
     * Both lists are stored as given; the pages read them again whenever getItem runs.
     */
    public NearbyPlacesPagerAdapter(FragmentManager fm, List<NearbyPlaceType> nearbyPlaceTypes, List<NearbyPlaceList> nearbyPlacesList) {
        super(fm);
        mNearbyPlaceTypes = nearbyPlaceTypes;
        mNearbyPlacesList = nearbyPlacesList;

        mFragments = new HashSet<>();
    }

    @Override
    public Fragment getItem(int position) {
        NearbyPlaceType type = mNearbyPlaceTypes.get(position);
        NearbyPlaceList nearbyPlaces = mNearbyPlacesList.get(position);
        return NearbyPlaceListFragment.createInstance(type, nearbyPlaces);
    }

    /**
     * Returning POSITION_NONE forces the pager to recreate all pages, so that getItem() is called
     * again on every notifyDataSetChanged().
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mNearbyPlaceTypes.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment restored from the FragmentManager rather than a new one;
        // either way it is recorded, and the Set ignores repeats.
        NearbyPlaceListFragment fragment = (NearbyPlaceListFragment) super.instantiateItem(container, position);
        mFragments.add(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        NearbyPlaceListFragment fragment = (NearbyPlaceListFragment) object;
        // Removing destroyed pages keeps notifyMarkerClick from reaching fragments that are no
        // longer shown.
        mFragments.remove(fragment);
    }

    /**
     * Notifies all instantiated fragments of a marker click.
     */
    public void notifyMarkerClick(IMapMarker marker) {
        for (NearbyPlaceListFragment fragment : mFragments) {
            // Markers that are not a NearbyPlace are ignored; each live page then checks for
            // itself whether it holds the place.
            if (marker instanceof NearbyPlace) {
                fragment.onNearbyPlaceClick((NearbyPlace) marker);
            }
        }
    }
}
