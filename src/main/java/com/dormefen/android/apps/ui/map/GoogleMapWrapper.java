/*
 * Adapts a Google Maps MapView to IMapView: the constructor forwards onCreate, requests the
 * GoogleMap asynchronously, configures it when it arrives and then notifies the caller. Until
 * then, and after onDestroy, mMap is null, so map operations silently do nothing or return
 * defaults. Two SimpleArrayMaps link the app's IMapMarker objects with the Google Marker objects
 * in both directions. The click and info window callbacks use them to hand back app markers, and
 * setMarkerIcon and showInfoWindow use them to reach the Google marker. The lifecycle methods
 * forward to the MapView.
 */
package com.dormefen.android.apps.ui.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dormefen.android.apps.BaseObroLioApplication;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.IMapMarker;
import com.dormefen.android.apps.util.MapUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Simple wrapper class for Google Map. Also encapsulates some map utility functions.
 *
 */
public class GoogleMapWrapper implements IMapView {

	/**
	 * Fired once the GoogleMap is configured; listener setters and marker calls should wait for
	 * it, since they do nothing while mMap is null.
	 */
	public interface MapReadyCallback {
		void onMapReady();
	}

	/**
	 * Assigned only inside the getMapAsync callback and reset to null in onDestroy; every map
	 * operation checks it first.
	 */
	GoogleMap mMap;

	/**
	 * Reverse lookup from Google Marker to app marker, used by the marker click and info window
	 * callbacks; SimpleArrayMap.get yields null for markers not added through addMarker.
	 */
	final SimpleArrayMap<Marker, IMapMarker> mGoogleMarkerMap = new SimpleArrayMap<>();
	/**
	 * Filled and cleared together with mGoogleMarkerMap, in addMarker and clear.
	 */
	private final SimpleArrayMap<IMapMarker, Marker> mMarkerMap = new SimpleArrayMap<>();

	private MapView mMapView;

	public GoogleMapWrapper(final Context context, MapView mapView, final MapReadyCallback mapReadyCallback, final boolean hasInfoWindow) {
		MapsInitializer.initialize(context);
		mMapView = mapView;
		// Passing null restores no saved map state; the MapView must get onCreate before it can
		// deliver the map.
		mMapView.onCreate(null);

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// This callback runs later, so mMap is still null when the constructor returns.
		mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				mMap = googleMap;
				mMap.getUiSettings().setRotateGesturesEnabled(false);

				// The location layer is switched on only when both the coarse and fine permissions
				// are granted.
				if (hasLocationPermissions(context)) {
					mMap.setMyLocationEnabled(true);
					mMap.getUiSettings().setMyLocationButtonEnabled(true);
				}

				if (!hasInfoWindow) {
					// Inflated once and shared by every marker's info window.
					final View emptyInfoWindow = inflater.inflate(R.layout.empty_info_window, null);

					mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
						@Override
						public View getInfoWindow(Marker marker) {
							// A non-null view from getInfoWindow replaces the whole window, so a
							// tapped marker shows this layout instead of its title and snippet.
							return emptyInfoWindow;
						}

						@Override
						public View getInfoContents(Marker marker) {
							return null;
						}
					});
				}
				// Called last, so the caller sees a map with these settings already applied.
				mapReadyCallback.onMapReady();
			}
		});
		// Runs synchronously on the children the MapView has at this moment; children added later
		// are not made transparent.
		setMapTransparent(mMapView);
	}

	/**
	 * Requires both permissions; each check is delegated to the application singleton.
	 */
	public static boolean hasLocationPermissions(Context context) {
		// TODO: Check if this is the right way to check for coarse and fine permissions
		return hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")
				&& hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
	}

	private static boolean hasPermission(Context context, String permission) {
		BaseObroLioApplication app = BaseObroLioApplication.getInstance();
		return app.hasPermission(context, permission);
	}


	@Override
	public double getVisibleRadius() {
		if (mMap == null) {
			// Before the map is ready the radius is reported as 0.
			return 0;
		}
		VisibleRegion r = mMap.getProjection().getVisibleRegion();
		return MapUtils.getVisibleRadius(r);
	}

	@Override
	public void setOnCameraChangeListener(final OnCameraChangeListener onCameraChangeListener) {
		if (mMap != null) {
			// The CameraPosition is dropped, so the listener has to query getCenter or
			// getVisibleRegion itself.
			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition cameraPosition) {
					onCameraChangeListener.onCameraChange();
				}
			});
		}
	}

	@Override
	public void setOnMarkerClickListener(final OnMarkerClickListener onMarkerClickListener) {
		if (mMap != null) {
			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					// The info window is shown before delegating; the listener's return value then
					// decides whether the map's default click handling also runs.
					marker.showInfoWindow();
					return onMarkerClickListener.onMarkerClick(mGoogleMarkerMap.get(marker));
				}
			});
		}
	}

	@Override
	public void setOnMapClickListener(final OnMapClickListener onMapClickListener) {
		if (mMap != null) {
			mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {
					onMapClickListener.onMapClick(latLng);
				}
			});
		}
	}

	@Override
	public void setOnMapLongClickListener(final OnMapLongClickListener onMapLongClickListener) {
		if (mMap != null) {
			mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
				@Override
				public void onMapLongClick(LatLng latLng) {
					onMapLongClickListener.onMapLongClick(latLng);
				}
			});
		}
	}

	@Override
	public void setOnMyLocationButtonClickListener(final OnMyLocationButtonClickListener onMyLocationButtonClickListener) {
		if (mMap != null) {
			mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

				@Override
				public boolean onMyLocationButtonClick() {
					return onMyLocationButtonClickListener.onMyLocationButtonClick();
				}
			});
		}
	}

	@Override
	public void clear() {
		if (mMap != null) {
			// The map clear removes all Google markers, so both lookup maps are emptied too; they
			// are emptied even if the map is not ready.
			mMap.clear();
		}
		mGoogleMarkerMap.clear();
		mMarkerMap.clear();
	}

	@Override
	public void goToLocation(double lat, double lon, int zoom, boolean animate) {
		if (mMap != null) {
			CameraUpdate camera = createCameraUpdate(lat, lon, zoom);
			if (animate) {
				mMap.animateCamera(camera);
			} else {
				mMap.moveCamera(camera);
			}
		}
	}

	@Override
	public void goToLocation(double lat, double lon) {
		if (mMap != null) {
			// Passing -1 keeps the current zoom, and this overload always animates.
			CameraUpdate camera = createCameraUpdate(lat, lon, -1);
			mMap.animateCamera(camera);
		}
	}

	@Override
	public void zoomToMarkers(IMapMarker[] markers, boolean animate) {
		// Fits the markers with no extra padding.
		zoomToMarkers(markers, animate, 0);
	}

	@Override
	public void zoomToMarkers(IMapMarker[] markers, boolean animate, int padding) {
		// A null or empty array, or a map that is not ready, leaves the camera unchanged.
		if (mMap != null && markers != null && markers.length != 0) {
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

			int validMarkers = 0;
			for (IMapMarker marker : markers) {
				// Markers lacking either coordinate are skipped; for example, from three markers
				// where one has a null latitude, the bounds cover the other two.
				if (marker.getLatitude() != null && marker.getLongitude() != null) {
					validMarkers++;
					boundsBuilder.include(new LatLng(marker.getLatitude(), marker.getLongitude()));
				}
			}

			// LatLngBounds.Builder.build throws when no point was included, so when every marker
			// lacks coordinates the camera stays put.
			if (validMarkers != 0) { // Prevent crash
				LatLngBounds bounds = boundsBuilder.build();
				CameraUpdate camera = createCameraUpdate(bounds, padding);
				if (animate) {
					mMap.animateCamera(camera);
				} else {
					mMap.moveCamera(camera);
				}
			}
		}
	}

	@Override
	public void addMarker(IMapMarker markerOriginal, int resId) {
		// Markers without coordinates are neither drawn nor recorded in the lookup maps; the
		// snippet carries the marker id.
		if (mMap != null && markerOriginal.getLatitude() != null && markerOriginal.getLongitude() != null) {
			Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(markerOriginal.getLatitude(), markerOriginal.getLongitude()))
					.icon(BitmapDescriptorFactory.fromResource(resId)).title(markerOriginal.getMarkerTitle()).snippet(markerOriginal.getId()));
			// Both directions are recorded so either object can be found from the other.
			this.mGoogleMarkerMap.put(marker, markerOriginal);
			this.mMarkerMap.put(markerOriginal, marker);
		}
	}

	@Override
	public LatLng getCenter() {
		if (mMap == null) {
			// Returns (0, 0) before the map is ready, while getVisibleRegion returns null in the
			// same case.
			return new LatLng(0, 0);
		} else {
			CameraPosition camera = mMap.getCameraPosition();
			return camera.target;
		}
	}

	@Override
	public VisibleRegion getVisibleRegion() {
		if (mMap == null) {
			return null;
		} else {
			return mMap.getProjection().getVisibleRegion();
		}
	}

	@Override
	public void onStart() {
		// TODO: Not in use, now
	}

	@Override
	public void setZoomGesturesEnabled(boolean zoomGesturesEnabled) {
		if (mMap != null) {
			mMap.getUiSettings().setZoomGesturesEnabled(zoomGesturesEnabled);
		}
	}

	@Override
	public void setMarkerIcon(IMapMarker marker, int icon) {
		// Precondition: the marker was added with addMarker and not removed by clear, otherwise
		// the lookup returns null.
		mMarkerMap.get(marker).setIcon(BitmapDescriptorFactory.fromResource(icon));
	}

	@Override
	public void showInfoWindow(IMapMarker marker) {
		Marker mapMarker = mMarkerMap.get(marker);
		// Same precondition as setMarkerIcon: the marker must still be recorded in mMarkerMap.
		mapMarker.showInfoWindow();
	}

	@Override
	public void setInfoWindowAdapter(final InfoWindowAdapter infoWindowAdapter) {
		if (mMap != null) {
			// Replaces the empty info window adapter set in the constructor; the app adapter
			// receives null for markers missing from the lookup map.
			mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
				public View getInfoWindow(Marker marker) {
					IMapMarker mapMarker = mGoogleMarkerMap.get(marker);
					return infoWindowAdapter.getInfoWindow(mapMarker);
				}

				@Override
				public View getInfoContents(Marker marker) {
					IMapMarker mapMarker = mGoogleMarkerMap.get(marker);
					return infoWindowAdapter.getInfoContents(mapMarker);
				}
			});
		}
	}

	@Override
	public boolean toggleMyLocation(Context context, boolean isEnable) {
		boolean isMyLocationEnabled = false;
		// Enabling needs a ready map and both permissions, while disabling needs only a ready map;
		// true means the setting was applied.
		if (mMap != null && (hasLocationPermissions(context) || !isEnable)) {
			mMap.setMyLocationEnabled(isEnable);
			mMap.getUiSettings().setMyLocationButtonEnabled(isEnable);
			isMyLocationEnabled = true;
		}
		return isMyLocationEnabled;
	}

	@Override
	public void onResume() {
		mMapView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle mapViewSaveState) {
		mMapView.onSaveInstanceState(mapViewSaveState);
	}

	@Override
	public void onPause() {
		mMapView.onPause();
	}

	@Override
	public void onLowMemory() {
		mMapView.onLowMemory();
	}

	@Override
	public void onStop() {
		// TODO: Not in use now
	}

	@Override
	public void onDestroy() {
		if (mMap != null) {
			// The location layer is switched off before the view is destroyed.
			mMap.setMyLocationEnabled(false);
		}
		mMapView.onDestroy();

		//TODO: Need to reinitialize map here? Else, map will be empty
		mMap = null;
		// With both references dropped, later map operations fall into the mMap null checks and do
		// nothing.
		mMapView = null;
	}

	/**
	 * Recursively gives every SurfaceView inside the map a transparent background,
	 * so that whatever lies behind the map can be seen.
	 * @param viewGroup ViewGroup of the map
	 */
	private void setMapTransparent(ViewGroup viewGroup) {
		// Walks the view tree depth-first, recursing into nested ViewGroups so every SurfaceView
		// is reached.
		final int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof ViewGroup) {
				setMapTransparent((ViewGroup) view);
			} else if (view instanceof SurfaceView) {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	/**
	 * Helper method to create a Google Map CameraUpdate.
	 * @param lat Latitude to move to
	 * @param lon Longitude to move to
	 * @param zoomLevel Zoom level of map. Values of 0 or less keep the current zoom level
	 */
	private CameraUpdate createCameraUpdate(double lat, double lon, int zoomLevel) {
		final CameraUpdate camera;
		// For example, zoom 16 (ZOOM_LEVEL_STREET) gives newLatLngZoom, while 0 or -1 gives
		// newLatLng.
		if (zoomLevel > 0) {
			camera = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoomLevel);
		} else {
			camera = CameraUpdateFactory.newLatLng(new LatLng(lat, lon));
		}
		return camera;
	}

	/**
	 * Helper method to create a Google Map CameraUpdate.
	 * @param bounds LatLngBounds to fit into the map
	 * @param padding Extra padding to include in the bounds
	 */
	private CameraUpdate createCameraUpdate(LatLngBounds bounds, int padding) {
		final CameraUpdate camera;
		// The two-argument newLatLngBounds needs the map's measured size; the fallback uses the
		// full display size instead, so the fit is approximate when the map is smaller than the
		// screen.
		if (ViewCompat.isLaidOut(mMapView)) {
			camera = CameraUpdateFactory.newLatLngBounds(bounds, padding);
		} else {
			// If map is not laid out yet, we need to provide a fixed width and height
			// which cannot be obtained from the map
			DisplayMetrics dm = mMapView.getContext().getResources().getDisplayMetrics();
			camera = CameraUpdateFactory.newLatLngBounds(bounds, dm.widthPixels, dm.heightPixels, padding);
		}
		return camera;
	}
}
