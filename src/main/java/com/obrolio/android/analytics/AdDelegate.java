/*
 * Places a banner ad in a caller-supplied container and runs a one-at-a-time interstitial flow,
 * both through the Google Mobile Ads library. The constructor creates the banner only when the
 * ad-enabled boolean resource is true and the unit id resource is non-empty. Otherwise mAdView
 * stays null and every later call does nothing. Callers forward onResume, onPause and onDestroy,
 * and call loadAd with optional targeting extras. The nested Interstitial class uses two stored
 * flags to decide whether to request an ad, and shows the ad itself once it loads.
 */
package com.obrolio.android.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class AdDelegate {
    /**
     * Null when ads are disabled or the unit id is empty, which is why every public method checks
     * it first.
     */
    private PublisherAdView mAdView;
    /**
     * An empty value means requests are sent without a test device.
     */
    private String mTestDevice;

    /**
     * Both template ids come from string resources, and the provider skips any that are empty.
     */
    public static NativeAdProvider createNativeAdProvider(Context context, String adUnitId) {
        String[] templateIds = {
                context.getString(R.string.native_ad_template_cta),
                context.getString(R.string.native_ad_template_deep),
        };
        return new DfpNativeAdProvider(context, adUnitId, templateIds);
    }

    public AdDelegate(Context context, ViewGroup container, int adUnitResId) {
        if (!context.getResources().getBoolean(R.bool.ad_enabled)) {
            return;
        }
        String adUnitId = context.getString(adUnitResId);
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        mAdView = new PublisherAdView(context);
        mAdView.setAdSizes(AdSize.BANNER);
        mAdView.setAdUnitId(adUnitId);
        container.addView(mAdView);

        mTestDevice = context.getString(R.string.test_device_hash);
    }

    /**
     * Non-null targets are attached as AdMob adapter network extras. Null sends a plain request,
     * so loadAd() and loadAd(null) behave the same.
     */
    public void loadAd(Bundle targets) {
        if (mAdView == null) {
            return;
        }

        Gurulytics.log("Load ad " + mAdView.getAdUnitId() + " - target " + targets);

        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

        if (!TextUtils.isEmpty(mTestDevice)) {
            builder.addTestDevice(mTestDevice);
        }

        if (targets != null) {
            builder.addNetworkExtrasBundle(AdMobAdapter.class, targets);
        }

        mAdView.loadAd(builder.build());
    }

    public void loadAd() {
        loadAd(null);
    }

    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    public static class Interstitial {
        /**
         * Clearing the stored loaded flag lets the next initInterstitialAds call request an ad
         * again.
         */
        public static void reload(Context context) {
            SharedPreferencesUtil.setInterstitialAdLoaded(context, false);
        }

        /**
         * Returns null when the unit id is empty, when the onboarded flag was unset (that call
         * only sets it), or when the loaded flag is already set. For a new user, the first call
         * skips, the second requests an ad, and the third skips until reload.
         */
        public PublisherInterstitialAd initInterstitialAds(Context context, String adsUnitId) {
            PublisherInterstitialAd ad = null;
            if (!TextUtils.isEmpty(adsUnitId)) {
                if (!SharedPreferencesUtil.isInterstitialOnboarded(context)) {
                    // first time user
                    SharedPreferencesUtil.setInterstitialOnboarded(context);
                    Gurulytics.log("Skip interstitial ad: 1st time user");
                } else if (SharedPreferencesUtil.isInterstitialAdLoaded(context)) {
                    Gurulytics.log("Skip interstitial ad: already loaded");
                } else {
                    // The flag is set before the request, so it stays set whether or not the load
                    // succeeds, and later calls skip until reload clears it.
                    SharedPreferencesUtil.setInterstitialAdLoaded(context, true);

                    ad = new PublisherInterstitialAd(context);
                    ad.setAdUnitId(adsUnitId);

                    PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

                    String testDevice = context.getString(R.string.test_device_hash);
                    if (!TextUtils.isEmpty(testDevice)) {
                        builder.addTestDevice(testDevice);
                    }

                    loadAd(ad, builder.build());

                    final PublisherInterstitialAd finalAd = ad;
                    // The ad is shown from the listener as soon as it finishes loading, so callers
                    // never call show themselves. The isLoaded check guards the show call.
                    ad.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if (finalAd.isLoaded()) {
                                finalAd.show();
                            }
                        }
                    });
                }
            }

            return ad;
        }

        /**
         * Protected so a subclass can replace how the request is sent.
         */
        protected void loadAd(PublisherInterstitialAd ad, PublisherAdRequest request) {
            Gurulytics.log("Load interstitial ad " + ad.getAdUnitId());
            ad.loadAd(request);
        }
    }
}
