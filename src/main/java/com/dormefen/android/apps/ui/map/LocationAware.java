package com.dormefen.android.apps.ui.map;

import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Told the region a map shows after the user moved it; null clears the location.
 */
public interface LocationAware {
    void onLocationChanged(VisibleRegion visibleRegion);
}
