/*
 * Trackable point on a map with coordinates, an id, a title and a favourite flag.
 */
package com.dormefen.android.apps.models;

public interface IMapMarker extends Trackable {
    public Double getLatitude();

    public Double getLongitude();

    public String getId();

    public String getMarkerTitle();

    public boolean isFavourite();
}
