/*
 * Checks that CondoSearchRequest.Builder turns one parsed auto-suggest item into the query
 * parameter its object type calls for. The search helper parses a JSON suggestion with Gson and
 * hands it to a fresh builder. It stores the position the builder returns in the caller's one-slot
 * array, then parses the built URL so the test can read single parameters from it.
 */
package com.dormefen.android.apps.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.dormefen.android.apps.models.AutoSuggestItem;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each kind of condo suggestion narrows the condo search by its own parameter. */
@RunWith(RobolectricTestRunner.class)
public class CondoSearchRequestTest {

    /**
     * The poi array is an out parameter, and slot 0 is overwritten on every call. Each assertion
     * on it must therefore follow the search it belongs to.
     */
    private static Uri search(String suggestion, LatLng[] poi) {
        AutoSuggestItem item = new Gson().fromJson(suggestion, AutoSuggestItem.class);
        CondoSearchRequest.Builder builder = new CondoSearchRequest.Builder(RuntimeEnvironment.getApplication());
        poi[0] = builder.setAutoSuggestData(item);
        // Both arguments to createRequest are null; the test reads only the parameters the
        // suggestion sets.
        return Uri.parse(builder.createRequest(null, null).url);
    }

    @Test
    public void suggestionTypesPickTheirParameter() {
        LatLng[] poi = new LatLng[1];
        assertEquals("IDJK01", search("{objectType:DISTRICT,objectId:IDJK01}", poi).getQueryParameter("districtCode"));
        assertEquals("IDJK", search("{objectType:REGION,objectId:IDJK}", poi).getQueryParameter("regionCode"));
        assertEquals("IDJK0102", search("{objectType:AREA,objectId:IDJK0102}", poi).getQueryParameter("areaCode"));
        Uri street = search("{objectType:STREET,objectId:9,displayText:'Jl. Kemang'}", poi);
        assertEquals("Jl. Kemang", street.getQueryParameter("streetName1"));
        // For the street, setAutoSuggestData returned null, replacing whatever the area search had
        // left in poi[0].
        assertNull(poi[0]);
        // a station is searched around its position, which the map marks
        Uri mrt = search("{objectType:MRT_STATION,objectId:7,properties:{latitude:-6.2,longitude:106.8}}", poi);
        // The station's latitude of -6.2 from its properties goes out as the text "-6.2", and its
        // longitude 106.8 comes back through poi[0].
        assertEquals("-6.2", mrt.getQueryParameter("latitude"));
        assertEquals(106.8, poi[0].longitude, 0);
        // Indonesia's condos are asked for without a type group
        assertNull(mrt.getQueryParameter("typeGroup"));
    }
}
