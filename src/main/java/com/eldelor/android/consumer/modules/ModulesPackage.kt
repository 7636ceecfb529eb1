/*
 * Registers the app's seven native modules with React Native. A new instance of each is created
 * for every React context, including the context rebuilt by Application.relaunch. No custom view
 * managers are supplied.
 */
package com.eldelor.android.consumer.modules

import com.eldelor.android.consumer.modules.accounts.AccountManager
import com.eldelor.android.consumer.modules.dfp.GoogleAdManager
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class ModulesPackage : ReactPackage {
    override fun createNativeModules(
        reactContext: ReactApplicationContext,
    ): List<NativeModule> {
        return listOf(
            AccountManager(reactContext),
            Application(reactContext),
            ContactsHelper(reactContext),
            EventEmitter(reactContext),
            FeatureHelper(reactContext),
            GoogleAdManager(reactContext),
            GoogleAnalytics(reactContext)
        )
    }

    override fun createViewManagers(
        reactContext: ReactApplicationContext,
    ): List<ViewManager<*, *>> {
        // No native UI components are exposed, so the list is empty.
        return emptyList()
    }
}
