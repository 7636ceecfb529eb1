/*
 * A React Native module that loads masthead custom-format ads and exposes them to JavaScript. Each
 * loadMastheadImage call replaces the shared loader. On success it stores the ad in
 * customFormatAdList under the next index and resolves the promise with the ad's assets plus that
 * index, which JavaScript later passes back to performClick. A failed load resolves with null
 * instead of rejecting. Clicks the SDK reports are mapped from the asset key to a URL text and
 * emitted as a "masthead" event.
 */
package com.eldelor.android.consumer.modules.dfp

import com.eldelor.android.consumer.modules.EventEmitter
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap

class GoogleAdManager(val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    private lateinit var adLoader: DfpCustomFormatAdLoader
    /**
     * The counter advances only when an ad loads, so stored ads get keys 0, 1, 2 and so on.
     */
    private var index = 0

    companion object {
        private const val REACT_CLASS = "GoogleAdManager"
        private const val INDEX = "index"
    }

    /**
     * Nothing in this class removes entries, so every loaded ad stays reachable by its index.
     */
    private val customFormatAdList = LinkedHashMap<Int, CustomFormatAd>()

    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * Gives JavaScript the asset key names it must send back to performClick and receives in click
     * events.
     */
    override fun getConstants(): MutableMap<String, Any> {
        val constants: MutableMap<String, Any> = HashMap()
        constants["logo"] = "CTALogo"
        constants["description"] = "Description"
        constants["cta"] = "CalltoAction"
        constants["headline"] = "Headline"
        constants["image"] = "Image"
        constants["index"] = INDEX
        return constants
    }

    @ReactMethod
    fun loadMastheadImage(adUnitId: String, templateId: String, promise: Promise) {
        adLoader = DfpCustomFormatAdLoader(context, adUnitId, templateId)
        adLoader.setCallback(object : CustomFormatAdLoader.Callback {

            override fun onAdLoaded(ad: CustomFormatAd) {
                customFormatAdList[index] = ad
                promise.resolve(ad.toMap(index))
                // The counter is incremented after the resolve so the stored key and the returned
                // index match: the first ad is stored at 0 and the counter becomes 1.
                index++
            }

            override fun onAdFailedToLoad() {
                promise.resolve(null)
            }

            override fun onAdClicked(ad: CustomFormatAd, key: String) {
                // CTALogo, Description and CalltoAction map to the CTAURL text, Image and Headline
                // map to MastheadShowcaseURL, and any other key gives an empty string.
                val value: CharSequence? = when (key) {
                    "CTALogo" -> {
                        ad.getText("CTAURL")
                    }
                    "Description" -> {
                        ad.getText("CTAURL")
                    }
                    "CalltoAction" -> {
                        ad.getText("CTAURL")
                    }
                    "Image" -> {
                        ad.getText("MastheadShowcaseURL")
                    }
                    "Headline" -> {
                        ad.getText("MastheadShowcaseURL")
                    }
                    else -> {
                        ""
                    }
                }
                // If the asset is missing, value is null, and toString turns it into the text
                // "null".
                EventEmitter.instance?.sendNativeEvent("masthead", value.toString())
            }
        })
        adLoader.loadAd()
    }

    @ReactMethod
    fun performClick(index: Int, key: String) {
        // Runs on the UI thread of the current activity; when there is no activity, nothing
        // happens.
        currentActivity?.runOnUiThread {
            val ad: CustomFormatAd? = customFormatAdList[index]
            // An index that was never stored finds no ad, and the click is skipped.
            ad?.performClick(key)
        }
    }

    /**
     * Text assets pass through toString, so a missing text asset is sent as the string "null".
     */
    private fun CustomFormatAd.toMap(index: Int): WritableMap {
        val map = Arguments.createMap()
        map.putString("MastheadImage", getImage("MastheadImage"))
        map.putString("CTALogo", getImage("CTALogo"))
        map.putString("Description", getText("Description").toString())
        map.putString("CalltoAction", getText("CalltoAction").toString())
        map.putString("Image", getImage("Image"))
        map.putString("Headline", getText("Headline").toString())
        map.putInt(INDEX, index)
        return map
    }
}
