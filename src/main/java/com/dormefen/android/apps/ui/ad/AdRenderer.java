/*
 * Contract for drawing one kind of native ad: canHandle picks a renderer for an ad, createView
 * inflates an empty item, and renderView fills a given view from an ad.
 */
package com.dormefen.android.apps.ui.ad;

import android.view.View;
import android.view.ViewGroup;

import com.obrolio.android.analytics.NativeAdProvider;

public interface AdRenderer {

    boolean canHandle(NativeAdProvider.NativeAd nativeAd);
    View createView(ViewGroup parent);
    void renderView(View view, NativeAdProvider.NativeAd ad);
}
