/*
 * Keeps a cache of custom-template native ads fetched by a single AdLoader that is built in the
 * constructor. loadAds empties the cache and starts a request. Each delivered ad is timestamped,
 * cached and reported to the callback, and then another fill is attempted. getAd drains entries,
 * drops any older than an hour, and tries to refill after each removal. mRequesting limits loading
 * to one request at a time, and a boolean resource can disable loading entirely.
 */
package com.obrolio.android.analytics;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class DfpNativeAdProvider implements
        NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener,
        NativeAdProvider {

    /**
     * One hour in milliseconds (3,600,000), measured on the uptime clock, which does not advance
     * during deep sleep.
     */
    private static final long MAX_CACHED_AD_AGE = 3600000;
    /**
     * With a size of 1, fillCache only requests an ad when the cache is empty.
     */
    private static final int CACHE_SIZE = 1;

    private final List<DfpAd> mCache = new LinkedList<>();
    private final String mTestDevice;

    protected AdLoader mAdLoader;
    /**
     * When false, mAdLoader stays null, and fillCache never reaches it because it checks this
     * flag.
     */
    protected boolean mEnabled;

    private Callback mCallback;
    /**
     * True while a request is outstanding. A delivered ad or a failed load clears it, so at most one request
     * runs at a time.
     */
    private boolean mRequesting;

    public DfpNativeAdProvider(Context context, String adUnitId, String[] templateIds) {
        mTestDevice = context.getResources().getString(R.string.test_device_hash);

        mEnabled = context.getResources().getBoolean(R.bool.native_ad_enabled);
        if (!mEnabled) {
            mAdLoader = null;
        } else {
            Gurulytics.log("Load native ad " + adUnitId + " - template " + Arrays.toString(templateIds));

            // Image assets come back as URLs, which DfpAd.getImageUri reads through getUri.
            NativeAdOptions options = new NativeAdOptions.Builder()
                    .setReturnUrlsForImageAssets(true)
                    .build();

            AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId).withNativeAdOptions(options);
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Gurulytics.log("Native ad failed to load: " + errorCode);
                    // Without this reset, no later fillCache could ever start another request
                    // after a failure.
                    mRequesting = false;
                }
            });

            // This object is registered as the loaded listener for every non-empty template id,
            // with no click listener.
            for (String id : templateIds) {
                if (!TextUtils.isEmpty(id)) {
                    builder.forCustomTemplateAd(id, this, null);
                }
            }

            mAdLoader = builder.build();
        }
    }

    @Override
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void loadAds() {
        // Clearing first makes the size check in fillCache pass, so a request starts unless one is
        // already outstanding.
        clearCache();
        fillCache();
    }

    @Override
    public NativeAd getAd() {
        NativeAd result = null;
        long now = SystemClock.uptimeMillis();

        Iterator<DfpAd> iterator = mCache.iterator();
        while (iterator.hasNext()) {
            DfpAd ad = iterator.next();
            iterator.remove();
            fillCache();

            if (now - ad.mTimestamp < MAX_CACHED_AD_AGE) {
                result = ad;
                break;
            }
        }

        return result;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    private void clearCache() {
        mCache.clear();
    }

    private void fillCache() {
        // Requests only when nothing is outstanding, the cache is below size and loading is
        // enabled.
        if (!mRequesting && mCache.size() < CACHE_SIZE && mEnabled) {
            mRequesting = true;

            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

            if (!TextUtils.isEmpty(mTestDevice)) {
                builder.addTestDevice(mTestDevice);
            }

            mAdLoader.loadAd(builder.build());
        }
    }

    @Override
    public void onCustomTemplateAdLoaded(NativeCustomTemplateAd nativeCustomTemplateAd) {
        // Cleared before the final fillCache so a further request can start if the cache is still
        // below size.
        mRequesting = false;

        mCache.add(new DfpAd(nativeCustomTemplateAd));

        if (mCallback != null) {
            mCallback.onLoadedAd();
        }

        fillCache();
    }

    private static class DfpAd implements NativeAd {
        private final NativeCustomTemplateAd mNativeAd;
        /**
         * Uptime at creation, which getAd compares against the maximum age.
         */
        final long mTimestamp;

        public DfpAd(NativeCustomTemplateAd nativeAd) {
            mNativeAd = nativeAd;
            mTimestamp = SystemClock.uptimeMillis();
        }

        @Override
        public String getTypeId() {
            return mNativeAd.getCustomTemplateId();
        }

        @Override
        public CharSequence getText(String id) {
            return mNativeAd.getText(id);
        }

        @Override
        public Uri getImageUri(String id) {
            com.google.android.gms.ads.formats.NativeAd.Image image = mNativeAd.getImage(id);
            // An asset missing from the ad yields a null Uri instead of an exception.
            return image == null ? null : image.getUri();
        }

        @Override
        public void recordImpression() {
            mNativeAd.recordImpression();
        }

        @Override
        public void click(String assetName) {
            mNativeAd.performClick(assetName);
        }
    }
}
