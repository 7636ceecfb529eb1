/*
 * The factory flattens the origin and all destinations into query parameters. CachableRequest
 * keeps the answer for DEFAULT_MAX_AGE_DAYS_LONG. parseJson reads only the first row, the single
 * origin, and keeps each element's text in destination order. The private classes mirror just the
 * JSON fields Gson needs to fill.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.Pair;

import com.dormefen.android.apps.ObroLioApplication;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.NearbyDistance;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Distance Matrix from one origin to several destinations. The i-th distance of the answer
 * belongs to the i-th destination.
 */
public class NearbyDistanceRequest extends CachableRequest<List<NearbyDistance>> {

    private static final String QUERY_ORIGINS = "origins";
    private static final String QUERY_DESTINATIONS = "destinations";
    private static final String QUERY_MODE = "mode";
    private static final String QUERY_KEY = "key";

    public static NearbyDistanceRequest createInstance(double latitude, double longitude,
            List<Pair<Double, Double>> destinations, String travelMode,
            Response.Listener<List<NearbyDistance>> listener, Response.ErrorListener errorListener) {
        // Resource strings come from the application instance rather than from a caller's context.
        Context context = ObroLioApplication.getInstance();
        StringBuilder destinationsValue = new StringBuilder();
        // A bar is placed only between entries. For example, [(1.3, 103.8), (1.31, 103.9)] gives
        // "1.3,103.8|1.31,103.9", and an empty list sends an empty value.
        for (Pair<Double, Double> destination : destinations) {
            if (destinationsValue.length() > 0) {
                destinationsValue.append('|');
            }
            destinationsValue.append(destination.first).append(',').append(destination.second);
        }
        final Uri.Builder builder = Uri.parse(context.getString(R.string.GOOGLE_MAPS_API_HOST)
                + context.getString(R.string.API_GOOGLE_DISTANCE_MATRIX)).buildUpon();
        builder.appendQueryParameter(QUERY_ORIGINS, latitude + "," + longitude);
        builder.appendQueryParameter(QUERY_DESTINATIONS, destinationsValue.toString());
        // The travel mode is sent exactly as given.
        builder.appendQueryParameter(QUERY_MODE, travelMode);
        builder.appendQueryParameter(QUERY_KEY, "YOUR_GOOGLE_PLACES_API_KEY");
        return new NearbyDistanceRequest(builder.build().toString(), listener, errorListener);
    }

    private NearbyDistanceRequest(String url, Response.Listener<List<NearbyDistance>> listener,
            Response.ErrorListener errorListener) {
        // No class is passed because parseJson binds to DistanceMatrix itself.
        super(url, null, listener, errorListener, DEFAULT_MAX_AGE_DAYS_LONG);
    }

    @Override
    protected List<NearbyDistance> parseJson(String json) throws IOException {
        DistanceMatrix matrix = gson.fromJson(json, DistanceMatrix.class);
        List<NearbyDistance> distances = new ArrayList<>();
        // A body without rows or elements gives an empty list, never null.
        if (matrix != null && matrix.rows != null && matrix.rows.length > 0
                && matrix.rows[0].elements != null) {
            // The element at position i belongs to destination i. A missing duration or distance
            // leaves that text null in the NearbyDistance.
            for (Element element : matrix.rows[0].elements) {
                distances.add(new NearbyDistance(
                        element.duration != null ? element.duration.text : null,
                        element.distance != null ? element.distance.text : null));
            }
        }
        return distances;
    }

    /**
     * Gson fills these fields by name, so the path read is rows[0].elements[i].distance.text and
     * rows[0].elements[i].duration.text. Renaming a field stops it from being filled.
     */
    private static class DistanceMatrix {
        Row[] rows;
    }

    private static class Row {
        Element[] elements;
    }

    private static class Element {
        Value distance;
        Value duration;
    }

    private static class Value {
        String text;
    }
}
