/*
 * Lets JavaScript restart the React Native context, optionally with the splash screen shown over
 * the restart. relaunchAndShowSplashScreen calls show, which hides any visible splash and then
 * queues a new one on the UI queue, before relaunch queues the context rebuild. The companion's
 * onCreate is the one place that draws the splash, and it is public so other callers can use it
 * too.
 */
package com.eldelor.android.consumer.modules

import android.app.Activity
import com.eldelor.android.consumer.R
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import org.devio.rn.splashscreen.SplashScreen

@ReactModule(name = Application.REACT_CLASS)
class Application(
    private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {
    companion object {
        const val REACT_CLASS = "Application"

        fun onCreate(activity: Activity) {
            // A finishing activity is skipped, so no splash is attached to a window that is going
            // away.
            if (activity.isFinishing) return
            SplashScreen.show(activity, R.style.SplashScreenTheme, false)
        }
    }

    @ReactMethod
    fun relaunch() {
        // With no current activity, or an application that is not a ReactApplication, the call
        // returns and does nothing.
        val application = currentActivity?.application as? ReactApplication ?: return

        reactApplicationContext.runOnUiQueueThread {
            application.reactNativeHost.reactInstanceManager.recreateReactContextInBackground()
        }
    }

    @ReactMethod
    fun relaunchAndShowSplashScreen() {
        // Order matters: show runs first, so the splash request reaches the UI queue ahead of the
        // reload.
        this.show()
        this.relaunch()
    }

    private fun show() {
        this.hide()

        reactApplicationContext.runOnUiQueueThread {
            currentActivity?.also { Application.onCreate(it) }
        }
    }

    private fun hide() {
        SplashScreen.hide(currentActivity)
    }

    override fun getName(): String = REACT_CLASS
}
