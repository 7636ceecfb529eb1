/*
 * Builds a Places nearby-search URL from a coordinate, a type filter, a radius from integer
 * resources and a key, then turns the JSON reply into NearbyPlace objects. The constructor is
 * private, so createInstance is the only way to get an instance: it builds the URL and passes it,
 * with the listeners, to CachableRequest. That base class later calls parseJson with the response
 * body. parseJson reads the reply through small nested classes that mirror only the results array
 * and each result's name, types and geometry.location fields.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.NearbyPlace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Performs a Google Places nearby search request.
 */
public class NearbyPlacesRequest extends CachableRequest<List<NearbyPlace>> {

    private static final String ENDPOINT = "/maps/api/place/nearbysearch/json";

    private static final String QUERY_LOCATION = "location";
    private static final String QUERY_RADIUS = "radius";
    private static final String QUERY_TYPES = "types";
    private static final String QUERY_KEY = "key";

    
    public static NearbyPlacesRequest createInstance(Context context, double latitude, double longitude, 
            final String searchType, Response.Listener<List<NearbyPlace>> listener,
            Response.ErrorListener errorListener) 
    {
        final Uri.Builder builder = Uri.parse(context.getString(R.string.GOOGLE_MAPS_API_HOST) + ENDPOINT).buildUpon();
        // Location is sent as one "lat,lng" value built by joining the doubles as strings; for
        // example, 1.3 and 103.8 become "1.3,103.8".
        builder.appendQueryParameter(QUERY_LOCATION, latitude + "," + longitude);
        builder.appendQueryParameter(QUERY_TYPES, searchType);
        // The radius is read from an integer resource, so it is changed there rather than in this
        // class.
        builder.appendQueryParameter(QUERY_RADIUS, 
                String.valueOf(context.getResources().getInteger(R.integer.nearby_search_radius))); 
        builder.appendQueryParameter(QUERY_KEY, 
                "YOUR_GOOGLE_PLACES_API_KEY");
        final String url = builder.build().toString();

        NearbyPlacesRequest nbPlacesRequest = new NearbyPlacesRequest(url, listener, errorListener);
        return nbPlacesRequest;
    }

    private NearbyPlacesRequest(String url, Response.Listener<List<NearbyPlace>> listener,
            Response.ErrorListener errorListener) 
    {
        // No result class is given here because the parseJson override below builds the list
        // itself.
        super(url, null, listener, errorListener, 30); // cache for max 30 days
    }

    @Override
    protected List<NearbyPlace> parseJson(String json) throws IOException 
    {
        NearbySearchResponse response = gson.fromJson(json, 
                NearbySearchResponse.class);
        List<NearbyPlace> places = new ArrayList<NearbyPlace>();
        // Each result becomes one NearbyPlace, in reply order, with its coordinates, name and
        // types, and null as the last constructor argument.
        for (NearbySearchPlace place : response.results) {
            places.add(new NearbyPlace(place.geometry.location.lat, place.geometry.location.lng, place.name, place.types, null));
        }

        return places;
    }

    private static class NearbySearchResponse {
        NearbySearchPlace[] results;
    }

    private static class NearbySearchPlace {

        Geometry geometry;
        String name;
        private String place_id;
        String[] types;
    }

    private static class Geometry {
        Location location;
    }

    private static class Location {
        double lat;
        double lng;
    }
}
