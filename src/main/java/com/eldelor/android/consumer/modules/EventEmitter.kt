/*
 * Sends native events to JavaScript through RCTDeviceEventEmitter. On initialize the module saves
 * itself in the companion's instance, so native code outside the bridge can call sendNativeEvent.
 * The two overloads differ only in payload type: a map or a string.
 */
package com.eldelor.android.consumer.modules

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.util.HashMap

class EventEmitter(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return REACT_CLASS
    }

    override fun initialize() {
        super.initialize()
        // instance is null until the bridge initializes the module. It is replaced whenever a
        // newer module instance initializes.
        instance = this
    }

    override fun getConstants(): MutableMap<String, Any>? {
        val constants: MutableMap<String, Any> = HashMap()
        // Exports the event name, so JavaScript subscribes to the same string that native code
        // emits.
        constants[MASTHEAD] = MASTHEAD
        return constants
    }

    @ReactMethod
    fun addListener(eventName: String?) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    @ReactMethod
    fun removeListeners(count: Int?) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    fun sendNativeEvent(eventName: String, data: WritableMap) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, data)
    }

    fun sendNativeEvent(eventName: String, data: String) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, data)
    }

    companion object {
        private const val REACT_CLASS = "EventEmitter"
        const val MASTHEAD = "masthead"
        var instance: EventEmitter? = null
            private set
    }
}
