/*
 * Builds the application and its main activity under Robolectric, then prints what the started
 * screen holds: the application class and React Native load state, the main component, theme and
 * status bar colours, lock-screen flags, whether the splash dialog shows, the React host's paths
 * and native modules, and the activity the React context sees. It prints and asserts nothing, so
 * it reports values without failing on them.
 */
package com.bratelix

import android.app.KeyguardManager
import android.util.TypedValue
import com.facebook.react.ReactNativeApplicationEntryPoint
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app in its host (Robolectric) as Android does and prints what the started screen holds.
 * Not part of the test run: `mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    // The keyguard is locked before the activity is built, because the activity's start runs
    // against that state.
    shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Resolving with references followed leaves the colour's resource id in resourceId, which the
    // background line reads with getColor.
    val theme = TypedValue().also { activity.theme.resolveAttribute(android.R.attr.windowBackground, it, true) }
    println("Application: ${app.javaClass.name}, React Native loaded: ${ReactNativeApplicationEntryPoint.isLoaded()}")
    println("Screen: ${activity.javaClass.name}, component ${activity.reactActivityDelegate.mainComponentName}")
    // %08X prints all four ARGB bytes, so white shows as FFFFFFFF.
    println("Theme window background: #%08X".format(activity.getColor(theme.resourceId)))
    println("Status bar colour: #%08X".format(activity.window.statusBarColor))
    println("Show when locked: ${shadowOf(activity).showWhenLocked}, turn screen on: ${shadowOf(activity).turnScreenOn}")
    // With no dialog shown, the safe call gives null and the comparison prints false instead of
    // throwing.
    println("Splash shown: ${ShadowDialog.getLatestDialog()?.isShowing == true}")
    println("JS main module: ${app.reactHost.jsMainModulePath}, bundle: ${app.reactHost.jsBundleFilePath}")
    println("Native modules: ${app.reactHost.nativeModules.keys.joinToString()}")
    println("Current activity: ${app.reactHost.reactContext.currentActivity?.javaClass?.simpleName}")
  }
}
