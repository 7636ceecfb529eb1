/*
 * Tests the search-results map and the points-of-interest map by putting a dynamic proxy for
 * IMapView into BaseMapFragment's mMap field. giveMap answers map queries from a fixed
 * LatLngBounds and records each added marker with its icon in the caller's map. The tests then
 * call onMapReady and the other map callbacks by hand and check the search criteria, the header
 * and the recorded markers.
 */
package com.dormefen.android.apps.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.IMapMarker;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.ui.ListMapSwitchActivity;
import com.dormefen.android.apps.ui.listings.SearchResultActivity;
import com.dormefen.android.apps.util.MapUtils;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The results map and the points of interest map, each given a stand-in for the map Play services would draw. */
@RunWith(RobolectricTestRunner.class)
public class ResultsMapTest {

    /** Puts a map showing the region into the fragment; the markers it is given go to the map, with their icons. */
    static void giveMap(BaseMapFragment fragment, LatLngBounds region, Map<IMapMarker, Integer> markers) throws Exception {
        // These are the four corners of a north-up rectangle: the near side is the south edge and
        // the far side the north edge, so the VisibleRegion matches the bounds exactly.
        LatLng sw = region.southwest, ne = region.northeast;
        VisibleRegion visible = new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude),
                new LatLng(ne.latitude, sw.longitude), ne, region);
        Field field = BaseMapFragment.class.getDeclaredField("mMap");
        field.setAccessible(true);
        field.set(fragment, Proxy.newProxyInstance(IMapView.class.getClassLoader(), new Class[]{IMapView.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getCenter": return region.getCenter();
                        case "getVisibleRegion": return visible;
                        case "getVisibleRadius": return MapUtils.getVisibleRadius(visible);
                        // addMarker's first two arguments are taken as the marker and its icon
                        // resource; put returns the previous icon for that marker, or null.
                        case "addMarker": return markers.put((IMapMarker) args[0], (Integer) args[1]);
                        case "clear": markers.clear(); return null;
                        // Methods returning boolean get false, since a null could not be unboxed
                        // to the primitive result.
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                }));
    }

    @Test
    public void resultsMapSearchesTheVisibleRegion() throws Exception {
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        AppHost host = new AppHost();
        SearchResultActivity results = (SearchResultActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(),
                SearchResultActivity.class).putExtra(SearchResultActivity.EXTRA_SEARCH_CRITERIA, SearchCriteria.newResidential()));
        // The map switch as it goes where Play services are there (here the app's own check refuses it).
        Class<?> mode = Class.forName(ListMapSwitchActivity.class.getName() + "$Mode");
        Method toggle = ListMapSwitchActivity.class.getDeclaredMethod("toggleMode", mode);
        toggle.setAccessible(true);
        // Index 1 is the second declared Mode constant; reordering that enum would change which
        // mode this switches to.
        toggle.invoke(results, mode.getEnumConstants()[1]);
        host.pump();
        SearchResultMapFragment map = (SearchResultMapFragment) results.getSupportFragmentManager()
                .findFragmentById(R.id.map_container);

        // South Jakarta, about 6 km square: two condo listings and two houses for sale lie in its circle.
        LatLngBounds region = new LatLngBounds(new LatLng(-6.28, 106.77), new LatLng(-6.22, 106.82));
        Map<IMapMarker, Integer> markers = new LinkedHashMap<>();
        giveMap(map, region, markers);
        map.onMapReady();
        map.onCameraChange();
        host.pump();
        SearchCriteria criteria = results.getSearchCriteria(null);
        // This is the centre of the bounds: latitude (-6.28 + -6.22) / 2 = -6.25. The search
        // follows the camera once onCameraChange has run and the host has pumped.
        assertEquals(-6.25, criteria.getCenterLatitude(), 1e-9);
        // The search distance is the region's own radius from MapUtils.getRadius, stored in the
        // criteria as a string.
        assertEquals(MapUtils.getRadius(region), Double.parseDouble(criteria.getDistance()), 1e-9);
        assertEquals("4 results", ((TextView) map.getView().findViewById(R.id.header_title)).getText().toString());
        // Only the condo listings become markers: the houses have no property to be grouped under.
        List<String> ids = new ArrayList<>();
        for (IMapMarker marker : markers.keySet()) {
            ids.add(marker.getId());
        }
        // LinkedHashMap keeps the order in which markers were added, so the ids show that order,
        // 30001 before 30003.
        assertEquals("[30001, 30003]", ids.toString());

        // Tapping the first marker, 30001, returns true and shows that listing's title in the
        // results screen.
        assertTrue(map.handleMarkerClick(markers.keySet().iterator().next()));
        host.pump();
        assertTrue(AppHost.visibleTexts(results).contains("Kemang Park Residence 1 BR"));
    }

    @Test
    public void pointsOfInterestBecomeMarkers() throws Exception {
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        AppHost host = new AppHost();
        PropertyPoiMapActivity activity = (PropertyPoiMapActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(),
                PropertyPoiMapActivity.class).putExtra(PropertyPoiMapActivity.EXTRA_PROPERTY,
                new PropertyPoiMapFragment.PropertyMapInfo(1002, "Senayan Sky Tower", "Jl. Senayan No. 9", -6.229, 106.799)));
        PropertyPoiMapFragment poi = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Keeps the last PropertyPoiMapFragment among the fragments; if there is none, poi
            // stays null and giveMap fails when it sets the field.
            poi = f instanceof PropertyPoiMapFragment ? (PropertyPoiMapFragment) f : poi;
        }
        Map<IMapMarker, Integer> markers = new LinkedHashMap<>();
        giveMap(poi, new LatLngBounds(new LatLng(-6.25, 106.78), new LatLng(-6.21, 106.82)), markers);
        // The map comes first, then the fragment asks for the points (as when it is created).
        poi.onMapReady();
        poi.onActivityCreated(null);
        host.pump();
        // There are ten markers in all, the first being the property itself, as the next
        // assertions show.
        assertEquals(10, markers.size());
        Map<String, String> byTitle = new LinkedHashMap<>();
        for (Map.Entry<IMapMarker, Integer> m : markers.entrySet()) {
            // Each value is keyed by title and joins the marker's id and icon; for these markers
            // the id carries the address or the distance text, as the expected strings show.
            byTitle.put(m.getKey().getMarkerTitle(), m.getKey().getId() + " " + m.getValue());
        }
        // The first inserted entry is the property, drawn with condo_selected and carrying its
        // address.
        assertEquals("Jl. Senayan No. 9 " + R.drawable.condo_selected, byTitle.values().iterator().next());
        assertEquals("0.72 km " + R.drawable.school, byTitle.get("SD Al-Azhar Kebayoran"));
        assertEquals("0.4 km " + R.drawable.supermarket, byTitle.get("Plaza Senayan"));
    }
}
