/*
 * Exposes a React Native module named AppMinimize whose minimize call moves the current activity's
 * task to the background without finishing it.
 */
package com.bratelix

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class AppMinimizeModule(
    reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "AppMinimize"

    @ReactMethod
    fun minimize() {
        // With no current activity the call returns and does nothing.
        val activity = reactApplicationContext.currentActivity ?: return

        activity.moveTaskToBack(true)
    }
}
