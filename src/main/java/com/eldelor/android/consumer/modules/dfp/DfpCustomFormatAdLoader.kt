/*
 * Loads ads of one custom template through the Google Mobile Ads AdLoader and passes the results
 * to a CustomFormatAdLoader.Callback. The constructor builds the loader once and registers this
 * object for both loads and clicks. setCallback must be called before loadAd, because events that
 * arrive with no callback set are dropped. Each loaded ad is wrapped in DfpCustomFormatAd before
 * it is handed on.
 */
package com.eldelor.android.consumer.modules.dfp

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

class DfpCustomFormatAdLoader(mContext: Context,adUnitId:String, templateId: String) : CustomFormatAdLoader
    , NativeCustomFormatAd.OnCustomFormatAdLoadedListener
    , NativeCustomFormatAd.OnCustomClickListener {

    private var adLoader: AdLoader
    private var callback: CustomFormatAdLoader.Callback? = null

    init {
        // Builds the loader from the application context rather than from the Context passed in.
        adLoader = AdLoader.Builder(mContext.applicationContext, adUnitId)
            .forCustomFormatAd(templateId, this, this)
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    callback?.onAdFailedToLoad();
                }
            })
            .build()
    }

    override fun onCustomClick(ad: NativeCustomFormatAd, key: String) {
        callback?.onAdClicked(DfpCustomFormatAd(ad), key)
    }

    override fun setCallback(callback: CustomFormatAdLoader.Callback) {
        this.callback = callback
    }

    override fun loadAd() {
        val request: AdManagerAdRequest = AdManagerAdRequest.Builder().build()
        adLoader.loadAd(request)
    }

    override fun onCustomFormatAdLoaded(ad: NativeCustomFormatAd) {
        callback?.onAdLoaded(DfpCustomFormatAd(ad))
        // The impression is recorded as soon as the ad loads, after the callback returns, not when
        // the ad is shown.
        ad.recordImpression()
    }
}
