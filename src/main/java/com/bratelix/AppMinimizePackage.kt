/*
 * Registers one native module, AppMinimizeModule, built on the given React application context,
 * with React Native.
 */
package com.bratelix

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class AppMinimizePackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(AppMinimizeModule(reactContext))
}
