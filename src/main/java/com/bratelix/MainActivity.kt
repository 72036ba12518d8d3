/*
 * Hosts the React Native root component BrateLix and prepares the window before the JS loads. It
 * makes the status bar transparent over app-drawn bar backgrounds and picks a dark or light native
 * theme from the system night mode. It then sets up the call activity for the Stream video library
 * and shows the splash screen.
 */
package com.bratelix

import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.streamvideo.reactnative.StreamVideoReactNative
import org.devio.rn.splashscreen.SplashScreen

class MainActivity : ReactActivity() {
  override fun getMainComponentName(): String = "BrateLix"
    override fun createReactActivityDelegate(): ReactActivityDelegate =
        DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)
    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState means the activity never restores saved state
        // when it is recreated.
        super.onCreate(null)

        // This flag is required for the statusBarColor assignment below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // Pick the native theme from the current system night mode.
        when (android.content.res.Resources.getSystem().configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
            // This reads the system-wide configuration, not the app's, so the MODE_NIGHT_NO set in
            // MainApplication does not stop DarkTheme from being chosen.
            android.content.res.Configuration.UI_MODE_NIGHT_YES -> setTheme(R.style.DarkTheme)
            // An explicit "no" and an undefined night mode both fall back to LightTheme.
            android.content.res.Configuration.UI_MODE_NIGHT_NO -> setTheme(R.style.LightTheme)
            else -> setTheme(R.style.LightTheme)
        }

        StreamVideoReactNative.setupCallActivity(this)
        SplashScreen.show(this)
    }
}
