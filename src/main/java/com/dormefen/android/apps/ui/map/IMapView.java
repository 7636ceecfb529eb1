package com.dormefen.android.apps.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dormefen.android.apps.models.IMapMarker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Interface for a map view. Basically a strip-down version of GoogleMaps.
 * For simplicity, this interface closely mirrors Google Maps.
 *
 */
public interface IMapView {

	/**
	 * Google Map zoom level for street view
	 */
	int ZOOM_LEVEL_STREET = 16;

	/**
	 * Lifecycle calls are forwarded from the host screen. None of them may be called after
	 * onDestroy.
	 */
	void onResume();

	void onSaveInstanceState(Bundle outState);

	void onPause();

	void onLowMemory();

	void onDestroy();

	/**
	 * Returns the radius of the visible map region
	 */
	double getVisibleRadius();

	/**
	 * Before the map is ready, the Google implementation returns (0, 0).
	 */
	LatLng getCenter();

	/**
	 * Null before the map is ready.
	 */
	VisibleRegion getVisibleRegion();

	void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener);

	void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener);

	void setOnMapClickListener(OnMapClickListener onMapClickListener);

	void setOnMapLongClickListener(OnMapLongClickListener onMapLongClickListener);

	void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener onMyLocationButtonClickListener);

	/**
	 * A zoom of 0 or less keeps the current zoom level.
	 */
	void goToLocation(double lat, double lon, int zoom, boolean animate);

	/**
	 * Always animated, keeping the current zoom.
	 */
	void goToLocation(double lat, double lon);

	void zoomToMarkers(IMapMarker[] markers, boolean animate);

	/**
	 * Padding is in pixels. Markers without both coordinates are ignored.
	 */
	void zoomToMarkers(IMapMarker[] markers, boolean animate, int padding);

	/**
	 * resId is a drawable resource used as the marker icon.
	 */
	void addMarker(IMapMarker marker, int resId);

	void clear();

	/**
	 * Toggle the "location on" icon on the map surface
	 * @param context A context to check if user has given GPS permissions to the app
	 * @param enable True to enable GPS, false to disable
	 * @return True if enabling or disabling position has been successful, false is failed
	 */
	boolean toggleMyLocation(Context context, boolean enable);

	/**
	 * The marker must have been added through addMarker and not cleared since.
	 */
	void setMarkerIcon(IMapMarker marker, int icon);

	void showInfoWindow(IMapMarker marker);

	void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter);

	void setZoomGesturesEnabled(boolean zoomGesturesEnabled);

	/**
	 * Does nothing in GoogleMapWrapper.
	 */
	void onStart();

	/**
	 * Does nothing in GoogleMapWrapper.
	 */
	void onStop();

	/**
	 * Callback when a marker is clicked
	 */
	interface OnMarkerClickListener {
		/**
		 * Called when a marker is clicked
		 * @param marker Map marker that has been clicked
		 * @return true to consume event,
		 * 			false to have default behaviour
		 */
		boolean onMarkerClick(IMapMarker marker);
	}

	/**
	 * Callback when a map region is clicked
	 */
	interface OnMapClickListener {
		/**
		 * Called when a map region is clicked
		 * @param position Position of map region clicked
		 */
		void onMapClick(LatLng position);
	}

	/**
	 * Callback when map is long clicked
	 */
	interface OnMapLongClickListener {
		/**
		 * Called when map is long clicked
		 * @param position Position of map region
		 */
		void onMapLongClick(LatLng position);
	}

	/**
	 * Callback when camera position changes
	 */
	interface OnCameraChangeListener {
		/**
		 * Called when camera position change
		 */
		void onCameraChange();
	}

	/**
	 * Callback when the my-location button is clicked.
	 */
	interface OnMyLocationButtonClickListener {
		/**
		 * Called when GPS location icon is clicked
		 * @return true to consume event,
		 * 			false to have default behaviour
		 */
		boolean onMyLocationButtonClick();
	}

	/**
	 * Info window adapter
	 */
	interface InfoWindowAdapter {
		/**
		 * The marker is null for markers not added through addMarker.
		 */
		View getInfoWindow(IMapMarker marker);

		/**
		 * Consulted only when getInfoWindow returns null.
		 */
		View getInfoContents(IMapMarker marker);
	}
}
