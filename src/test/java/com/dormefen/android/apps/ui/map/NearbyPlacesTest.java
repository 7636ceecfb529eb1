/*
 * Checks the nearby-amenities screens opened from a listing, and the distance helpers of MapUtils.
 * The first test follows the listing's location block to its dialog, then launches
 * NearbyMapActivity and PropertyPoiMapActivity directly and reads their visible texts. While it
 * changes tabs, it swaps the fragment's map for a recording proxy to see which map calls a tab
 * change makes. The second test checks MapUtils.distance, and that getBounds and getRadius give
 * back the radius they were built from.
 */
package com.dormefen.android.apps.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.listings.ListingDetailsActivity;
import com.dormefen.android.apps.ui.listings.ListingScreens;
import com.dormefen.android.apps.util.MapUtils;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearbyPlacesTest {

    @Test
    public void nearbyPlacesOfAListing() {
        AppHost host = new AppHost();
        ListingDetailsActivity details = ListingScreens.openListing(host, "30003", "SALE");

        // Play services are missing here: the location block tells so instead of opening the map
        ListingScreens.click(details, "View nearby amenities");
        host.pump();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // the screen that the block opens still opens, and its lists work
        Activity nearby = host.launch(new Intent(details, NearbyMapActivity.class).putExtra(NearbyMapActivity.EXTRA_INFO,
                new NearbyMapFragment.NearbyMapInfo(-6.229, 106.799, true)));
        List<String> texts = AppHost.visibleTexts(nearby);
        assertTrue(texts.toString(), texts.contains("National Monument"));
        assertTrue(texts.toString(), texts.contains("8.7 km"));

        TabLayout tabs = nearby.findViewById(R.id.nearby_tab);
        // The nearby screen has four category tabs, and index 1 is the one that lists transport.
        assertEquals(4, tabs.getTabCount());
        tabs.getTabAt(1).select();
        host.pump();
        texts = AppHost.visibleTexts(nearby);
        assertTrue(texts.toString(), texts.contains("Transport"));
        assertTrue(texts.toString(), texts.contains("MRT Senayan"));
        assertTrue(texts.toString(), texts.contains("519 m"));
        assertTrue(texts.toString(), texts.contains("6 mins"));

        // a tab whose places have not come yet clears the last tab's markers and centres on the property
        NearbyMapFragment map = (NearbyMapFragment) ((FragmentActivity) nearby).getSupportFragmentManager()
                .getFragments().stream().filter(NearbyMapFragment.class::isInstance).findFirst().get();
        // The real map is kept so it can be put back; the proxy below only records method names
        // and returns null for every call.
        IMapView shown = map.mMap;
        List<String> calls = new ArrayList<>();
        map.mMap = (IMapView) Proxy.newProxyInstance(IMapView.class.getClassLoader(),
                new Class<?>[]{IMapView.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        // The calls are checked before any pump, so clear and goToLocation must happen within
        // select itself.
        tabs.getTabAt(2).select();
        // The map is restored before asserting and pumping, so queued work runs against the real
        // map and not the recorder.
        map.mMap = shown;
        assertTrue(calls.toString(), calls.contains("clear") && calls.contains("goToLocation"));
        host.pump();

        // a condo's points of interest open on their map screen as well
        Activity poi = host.launch(new Intent(nearby, PropertyPoiMapActivity.class).putExtra(PropertyPoiMapActivity.EXTRA_PROPERTY,
                new PropertyPoiMapFragment.PropertyMapInfo(1002, "Senayan Sky Tower", "Jl. Senayan No. 9", -6.229, 106.799)));
        assertTrue(poi instanceof PropertyPoiMapActivity);
        assertTrue(AppHost.visibleTexts(poi).toString(), AppHost.visibleTexts(poi).contains("Senayan Sky Tower"));
    }

    /**
     * distance takes the two latitudes, then the two longitudes, then the two heights, as the
     * Jakarta call shows. The height difference adds to the ground distance as the other side of a
     * right triangle, so 3 km across and 4 up give 5.
     */
    @Test
    public void distancesAndRegions() {
        // 3 km apart with 4 km of height gives 5 km
        assertEquals(5.0, MapUtils.distance(0, 0, 0, 3 / 111.19492664455873, 4, 0), 1e-6);
        // Monas to the Hotel Indonesia roundabout, about 2.2 km
        assertEquals(2.22, MapUtils.distance(-6.1754, -6.1950, 106.8272, 106.8230, 0, 0), 0.01);
        LatLng center = new LatLng(-6.229, 106.799);
        // Bounds built 2 km around the centre give back a radius of 2, within 0.01.
        assertEquals(2.0, MapUtils.getRadius(MapUtils.getBounds(center, 2)), 0.01);
    }
}
