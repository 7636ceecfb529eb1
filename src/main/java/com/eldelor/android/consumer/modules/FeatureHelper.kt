/*
 * Passes Remote Config to JavaScript through a RemoteConfig instance owned by this module.
 * fetchAndActivate forces a fetch; the getters read values with the caller's default passed along.
 */
package com.eldelor.android.consumer.modules

import com.eldelor.android.consumer.modules.remoteconfig.RemoteConfig
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class FeatureHelper(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    private val remoteConfig = RemoteConfig()

    @ReactMethod
    fun fetchAndActivate(promise: Promise) {
        // Resolves with true or false for success and never rejects. A failed fetch just gives
        // false.
        remoteConfig.forceFetch().addOnCompleteListener { promise.resolve(it.isSuccessful) }
    }

    @ReactMethod
    fun getStringValue(key: String, defaultValue: String, promise: Promise) {
        // Resolves at once with whatever RemoteConfig returns, with no fetch first.
        promise.resolve(remoteConfig.getStringValue(key, defaultValue))
    }

    @ReactMethod
    fun getBooleanValue(key: String, defaultValue: Boolean, promise: Promise) {
        promise.resolve(remoteConfig.getBooleanValue(key, defaultValue))
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    companion object {
        private const val REACT_CLASS = "FeatureHelper"
    }
}
