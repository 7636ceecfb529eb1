/*
 * Map screen for one property and its points of interest. onAttach reads a PropertyMapInfo from
 * the arguments and uses its name as the title, onCreateView wraps the MapView, and each lifecycle
 * callback is passed on to that wrapper. When the map is ready it centers on the property and adds
 * the property marker. After the activity is created, a property with a positive id triggers a
 * request whose results each add a POI marker.
 */
package com.dormefen.android.apps.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.PropertyPoiRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.PropertyPoi;
import com.dormefen.android.apps.util.MapUtils;
import com.google.android.gms.maps.MapView;

public class PropertyPoiMapFragment extends BaseMapFragment implements GoogleMapWrapper.MapReadyCallback {

    public static final String EXTRA_PROPERTY = "com.dormefen.android.apps.extras.EXTRA_PROPERTY";

    PropertyMapInfo mPropertyInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws rather than showing a map with no property, because every later step reads
        // mPropertyInfo.
        if (getArguments() == null || getArguments().getParcelable(EXTRA_PROPERTY) == null) {
            throw new IllegalArgumentException("Property info cannot be null");
        }

        mPropertyInfo = getArguments().getParcelable(EXTRA_PROPERTY);
        setTitle(mPropertyInfo.name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.poi_map_fragment, container, false);
        // The wrapper gets this fragment as its ready callback, so onMapReady runs once the map
        // can be used.
        mMap = createMapView((MapView) view.findViewById(R.id.map_view));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null or non-positive id skips the request, leaving only the property marker on the
        // map.
        if (mPropertyInfo.id != null && mPropertyInfo.id > 0) {
            fetchPoi();
        }
    }

    private void fetchPoi() {
        // The request is queued through the base activity with no error listener, so only a
        // successful response adds markers.
        getBaseActivity().addNewRequest(PropertyPoiRequest.createInstance(getActivity(), mPropertyInfo.id, new Response.Listener<PropertyPoi[]>() {
            @Override
            public void onResponse(PropertyPoi[] result) {
                // A null or empty result leaves the map unchanged, and POIs lacking a latitude or
                // a longitude are skipped.
                if (result == null || result.length == 0) {
                    return;
                }
                for (final PropertyPoi item : result) {
                    if (item.getLatitude() != null && item.getLongitude() != null) {
                        addPoiMarkers(item);
                    }
                }
            }
        }, null));
    }

    /**
     * Starting callbacks call super first and then the map; the stopping ones below call the map
     * first and then super, the reverse order.
     */
    @Override
    public void onStart() {
        super.onStart();
        mMap.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMap.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mMap.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mMap.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapReady() {
        // Centers the camera on the property at the default property zoom, then adds the
        // selected-condo marker, whose id is the address.
        mMap.goToLocation(mPropertyInfo.latitude, mPropertyInfo.longitude, MapUtils.getDefaultZoomProperty(getActivity()), true);
        mMap.addMarker(new SimpleMapMarker() {
            @Override
            public String getId() {
                return mPropertyInfo.address;
            }

            @Override
            public Double getLatitude() {
                return mPropertyInfo.latitude;
            }

            @Override
            public Double getLongitude() {
                return mPropertyInfo.longitude;
            }
        }, R.drawable.condo_selected);
    }

    protected IMapView createMapView(MapView mapView) {
        return new GoogleMapWrapper(getActivity(), mapView, this, true);
    }

    void addPoiMarkers(PropertyPoi propertyPoi) {
        int drawableResId;
        // Chooses the marker icon from the POI type code; MALL shares the supermarket icon, and
        // any other code falls back to condo_unselected.
        switch (propertyPoi.getTypeCode()) {
            case SCH:
                drawableResId = R.drawable.school;
                break;
            case MRT:
                drawableResId = R.drawable.mrt;
                break;
            case SUP:
                drawableResId = R.drawable.supermarket;
                break;
            case MALL:
                drawableResId = R.drawable.supermarket;
                break;
            case KDG:
                drawableResId = R.drawable.kindergarten;
                break;
            default:
                drawableResId = R.drawable.condo_unselected;
                break;
        }

        mMap.addMarker(new SimpleMapMarker() {
            @Override
            public String getId() {
                // The marker id is the formatted distance text, and the title is the name with
                // HTML markup removed by Html.fromHtml(...).toString().
                return getString(R.string.ANDROID_DISTANCE_KM, propertyPoi.getDistKm());
            }

            @Override
            public String getMarkerTitle() {
                return Html.fromHtml(propertyPoi.getName()).toString();
            }

            @Override
            public Double getLatitude() {
                return propertyPoi.getLatitude();
            }

            @Override
            public Double getLongitude() {
                return propertyPoi.getLongitude();
            }
        }, drawableResId);
    }

    /**
     * Parcelable carrier for the property shown on the map; the public constructor rejects null
     * coordinates, but the id, name and address may be null.
     */
    public static class PropertyMapInfo implements Parcelable {

        Integer id;
        String name;
        private String address;
        Double latitude;
        Double longitude;

        PropertyMapInfo(Parcel source) {
            // Boxed fields use readValue, so nulls written with writeValue come back as null; the
            // read order matches writeToParcel.
            id = (Integer) source.readValue(Integer.class.getClassLoader());
            name = source.readString();
            address = source.readString();
            latitude = (Double) source.readValue(Double.class.getClassLoader());
            longitude = (Double) source.readValue(Double.class.getClassLoader());
        }

        public PropertyMapInfo(Integer id, String name, String address, Double latitude, Double longitude) {
            if (latitude == null || longitude == null) {
                throw new IllegalArgumentException("Latitude and longitude cannot be null");
            }
            this.id = id;
            this.name = name;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the Parcel constructor's read order.
            dest.writeValue(id);
            dest.writeString(name);
            dest.writeString(address);
            dest.writeValue(latitude);
            dest.writeValue(longitude);
        }

        public static final Creator<PropertyMapInfo> CREATOR = new Creator<PropertyMapInfo>() {
            @Override
            public PropertyMapInfo createFromParcel(Parcel source) {
                return new PropertyMapInfo(source);
            }

            @Override
            public PropertyMapInfo[] newArray(int size) {
                return new PropertyMapInfo[size];
            }
        };
    }
}
