package com.dormefen.android.apps.util;

import android.content.Context;

import com.dormefen.android.apps.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.SphericalUtil;

public class MapUtils {
    private static final double MAX_LATITUDE = 89.999;
    private static final double MIN_LATITUDE = -89.999;

    /**
     * Get distance in kilometers between two set of longitudes and latitudes on the Earth,
     * using the Haversine formula and taking the elevation difference into account.
     *
     * @param lt1   latitude of first position
     * @param lt2   latitude of second position
     * @param lg1   longitude of first position
     * @param lg2   longitude of second position
     * @param el1   elevation of first position
     * @param el2   elevation of second position
     * @return      distance in kilometers between two positions on Earth's surface
     */
    public static double distance(double lt1, double lt2, double lg1, double lg2, double el1, double el2) {
        // The Earth's mean radius, so the result is in km. Note the parameter order: both
        // latitudes come first, then both longitudes.
        Double R = 6371.0; // Radius of the earth in km
        Double dLat = deg2rad(lt2 - lt1);  // deg2rad below
        Double dLon = deg2rad(lg2 - lg1);
        Double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(deg2rad(lt1)) * Math.cos(deg2rad(lt2)) *
                                Math.sin(dLon / 2) * Math.sin(dLon / 2)
                ;
        // c is the central angle in radians, so R * c is the great-circle distance in km.
        Double c = 2 * Double.valueOf(Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
        double d = R * c;
        double height = el1 - el2;
        // Elevation difference is added by Pythagoras, so elevations must be in km for the units
        // to match. Example: 3 km apart with a 4 km height difference gives 5 km.
        return Math.sqrt(Math.pow(d, 2) + Math.pow(height, 2));
    }

    private static double deg2rad(double deg) {
        return Math.PI * deg / 180.0;
    }

    /**
     * Compute radius using visible region
     *
     * @param visibleRegion
     * @return radius
     */
    public static double getVisibleRadius(VisibleRegion visibleRegion) {
        if (visibleRegion == null) throw new IllegalArgumentException("Visible region parameter cannot be null!");
        LatLng farLeftLatLng = visibleRegion.farLeft;
        LatLng farRightLatLng = visibleRegion.farRight;
        // Half the width of the far edge of the visible region, in km, with elevation taken as 0.
        double halfDiameter = distance(farLeftLatLng.latitude, farRightLatLng.latitude, farLeftLatLng.longitude, farRightLatLng.longitude, 0, 0) / 2;
        return halfDiameter;
    }

    public static double getDefaultCenterLat(Context context) {
        // Throws NumberFormatException if the resource is not a number.
        return Double.valueOf(context.getString(R.string.MAP_DEFAULTCOUNTRY_LOCATION_CENTER_LATITUDE));
    }

    public static double getDefaultCenterLng(Context context) {
        return Double.valueOf(context.getString(R.string.MAP_DEFAULTCOUNTRY_LOCATION_CENTER_LONGITUDE));
    }

    public static int getDefaultZoomProperty(Context context) {
        return context.getResources().getInteger(R.integer.MAP_DEFAULTCOUNTRY_ZOOM_PROPERTY);
    }

    public static int getDefaultZoomLocation(Context context) {
        return context.getResources().getInteger(R.integer.MAP_DEFAULTCOUNTRY_ZOOM_CONDO_SEARCH);
    }

    public static int getDefaultZoomCondoSearch(Context context) {
        return context.getResources().getInteger(R.integer.MAP_DEFAULTCOUNTRY_ZOOM_CONDO_SEARCH);
    }

    public static int getZoomLevelCountry(Context context) {
        return context.getResources().getInteger(R.integer.map_zoom_level_country);
    }

    public static LatLngBounds getBounds(LatLng center, double radius) {
        // radius is in km but computeOffset takes metres. Example: radius 2 gives points 2000 m
        // north, east, south and west, and the bounds enclose them.
        return new LatLngBounds.Builder().include(SphericalUtil.computeOffset(center, radius * 1000, 0)).include(
                SphericalUtil.computeOffset(center, radius * 1000, 90)).include(SphericalUtil.computeOffset(center,
                radius * 1000, 180)).include(SphericalUtil.computeOffset(center, radius * 1000, 270)).build();
    }

    public static double getRadius(LatLngBounds bounds) {
        // The distance from centre to corner is half a diagonal. Dividing by √2 gives the
        // half-side in km for a square box, e.g. 1414 m gives about 1.0 km.
        double diagonal = SphericalUtil.computeDistanceBetween(bounds.getCenter(), bounds.northeast);
        return (diagonal / Math.sqrt(2) / 1000);
    }
}
