// Stand-in for Google Tag Manager: play-services-analytics 8.4.0, the only served version, cannot
// link against the Play services base 17 that maps and ads need. It loads no container.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public class TagManager {
    private static TagManager instance;
    private final DataLayer dataLayer = new DataLayer();

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        return PendingResults.immediatePendingResult(new ContainerHolder(new Container(containerId), Status.RESULT_SUCCESS));
    }
}
