/*
 * Contract for loading native ads and handing one out, with a callback that fires on load;
 * NativeAd exposes named assets and records impressions and clicks.
 */
package com.obrolio.android.analytics;

import android.net.Uri;

public interface NativeAdProvider {

    boolean isEnabled();

    void loadAds();

    void setCallback(Callback callback);

    NativeAd getAd();

    interface NativeAd {
        String getTypeId();
        CharSequence getText(String assetName);
        Uri getImageUri(String assetName);
        void recordImpression();
        void click(String assetName);
    }

    interface Callback {
        void onLoadedAd();
    }
}
