package com.dormefen.android.apps.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.PropertyDetails;
import com.dormefen.android.apps.ui.GuruActivity;
import com.dormefen.android.apps.ui.map.NearbyMapActivity;
import com.dormefen.android.apps.ui.map.NearbyMapFragment;
import com.dormefen.android.apps.ui.map.PropertyPoiMapActivity;
import com.dormefen.android.apps.ui.map.PropertyPoiMapFragment;

/**
 * A property location component showing a map image and the address.
 */
public class ListingDetailLocation extends LinearLayoutCompat {

    ImageView mapImage;
    TextView addressText;
    TextView addressLabel;
    TextView viewAmenitiesButton;

    public ListingDetailLocation(Context context) {
        super(context);
        init();
    }

    public ListingDetailLocation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListingDetailLocation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The tap opens the POI map only when map prerequisites are met and getPropertyIdPg() is
     * non-zero; otherwise the tap does nothing.
     */
    public void bindPropertyDetails(final GuruActivity context, final PropertyDetails details) {
        bind(context, details.getLatitude(), details.getLongitude(), details.getFullAddress(), new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (context.hasMapPrerequisites()) {
                    if (details.getPropertyIdPg() != 0) {
                        PropertyPoiMapFragment.PropertyMapInfo condoMapInfo = new PropertyPoiMapFragment.PropertyMapInfo(details.getPropertyIdPg(), details.getPropertyName(), details.getFullAddress(), details.getLatitude(), details.getLongitude());
                        Intent intent = new Intent(context, PropertyPoiMapActivity.class);
                        intent.putExtra("com.dormefen.android.apps.extras.EXTRA_PROPERTY", condoMapInfo);
                        context.startActivityWithNoTransition(intent);
                    }
                }
            }
        });
    }

    /**
     * Binds the parameters provided to the UI.
     * @param activity activity for any UI resources required (to retrieve string, load images, etc). Must not be null.
     * @param latitude the latitude. If null, no map is displayed.
     * @param longitude the longitude. If null, no map is displayed.
     * @param address the property address to display.
     * @param shouldShowNearbyLandmarks whether the nearby map should show landmarks.
     */
    public void bind(final GuruActivity activity, final Double latitude, final Double longitude, final String address, final boolean shouldShowNearbyLandmarks) {
        bind(activity, latitude, longitude, address, new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activity.hasMapPrerequisites()) {
                    Intent intent = new Intent(activity, NearbyMapActivity.class);
                    // Unboxing cannot hit null here, because the private bind attaches this
                    // listener only when both latitude and longitude are non-null.
                    NearbyMapFragment.NearbyMapInfo nearbyMapInfo = new NearbyMapFragment.NearbyMapInfo(latitude.doubleValue(), longitude.doubleValue(), shouldShowNearbyLandmarks);
                    intent.putExtra(NearbyMapActivity.EXTRA_INFO, nearbyMapInfo);
                    activity.startActivityWithNoTransition(intent);
                }
            }
        });
    }

    /**
     * The component becomes visible if it has coordinates, a non-empty address, or both. With
     * neither, it stays GONE. The map image and the amenities button share one click listener.
     */
    private void bind(GuruActivity activity, Double latitude, Double longitude, String address, OnClickListener mapClickListener) {
        boolean hasLocation = false;

        /* if it has location, show the location. */
        if (latitude != null && longitude != null) {
            hasLocation = true;

            /* show map image that opens the map screen */
            mapImage.setVisibility(View.VISIBLE);
            mapImage.setOnClickListener(mapClickListener);
            viewAmenitiesButton.setVisibility(View.VISIBLE);
            viewAmenitiesButton.setOnClickListener(mapClickListener);

            // The map string resource is formatted with latitude first, then longitude, so its
            // format arguments must take them in that order.
            activity.getAnimUtils().fadeInImage(activity, mapImage, activity.getString(R.string.static_google_maps_red, latitude, longitude));
        }

        /* if it has address, show the address. */
        if (!TextUtils.isEmpty(address)) {
            hasLocation = true;
            addressText.setText(address);
            addressText.setVisibility(View.VISIBLE);
            addressLabel.setVisibility(View.VISIBLE);
        }

        /* decide how the component should be shown based on whether we have location or not. */
        int visibility = hasLocation ? View.VISIBLE : View.GONE;
        setVisibility(visibility);
    }

    private void init() {
        // initially hide until binding finished.
        setVisibility(View.GONE);

        setOrientation(LinearLayoutCompat.VERTICAL);
        // inflate attaches the layout to this view, so root is this view and the lookups below
        // search its children.
        View root = inflate(getContext(), R.layout.listing_detail_location, this);

        mapImage = (ImageView) root.findViewById(R.id.map_view);
        addressLabel = (TextView) root.findViewById(R.id.listing_location_title);
        addressText = (TextView) root.findViewById(R.id.listing_address);
        viewAmenitiesButton = (TextView) root.findViewById(R.id.nearby_amenities);
    }
}
