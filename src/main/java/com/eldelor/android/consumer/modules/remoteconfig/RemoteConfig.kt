/*
 * Wraps the Firebase Remote Config singleton with typed getters that return the caller's default
 * unless the value came from the remote source. Construction sets a one-hour minimum fetch
 * interval and loads XML defaults, both asynchronously. forceFetch fetches and activates values,
 * and the getters see fetched values once that task activates them.
 */
package com.eldelor.android.consumer.modules.remoteconfig

import com.eldelor.android.consumer.R
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

class RemoteConfig {
    private val MINIMUM_FETCH_INTERVAL_IN_SECONDS: Long = 3600
    private val remoteConfig: FirebaseRemoteConfig
    private val cacheExpiration: Long = MINIMUM_FETCH_INTERVAL_IN_SECONDS

    init {
        remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = cacheExpiration
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    /**
     * Returns null for values from the defaults or the static source, so the XML defaults never
     * reach callers; each getter falls back to its own defaultValue.
     */
    private fun getValue(key: String): FirebaseRemoteConfigValue? {
        return remoteConfig.getValue(key).takeIf {
            it.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
        }
    }

    fun getStringValue(key: String, defaultValue: String): String {
        return getValue(key)?.asString() ?: defaultValue
    }

    fun getLongValue(key: String, defaultValue: Long): Long {
        return getValue(key)?.asLong() ?: defaultValue
    }

    fun getIntValue(key: String, defaultValue: Int): Int {
        // Narrows from Long to Int, so a remote value outside Int range wraps, for example
        // 4294967297 becomes 1.
        return getLongValue(key, defaultValue.toLong()).toInt()
    }

    fun getBooleanValue(key: String, defaultValue: Boolean): Boolean {
        return getValue(key)?.asBoolean() ?: defaultValue
    }

    /**
     * The task's result is true when newly fetched values were activated.
     */
    fun forceFetch(): Task<Boolean> {
        return remoteConfig.fetchAndActivate()
    }
}
