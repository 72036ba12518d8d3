/*
 * Builds the React host lazily from the autolinked packages plus the minimize and installer
 * packages. It loads the JS bundle from the path HotUpdater supplies. onCreate registers two
 * custom fonts, forces AppCompat night mode off and then starts React Native.
 */
package com.bratelix

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost
import com.facebook.react.views.text.ReactFontManager
import com.hotupdater.HotUpdater

class MainApplication : Application(), ReactApplication {

  /**
   * Built on first access, so the package list and bundle path are resolved only when React first
   * asks for the host.
   */
  override val reactHost: ReactHost by lazy {
    val context = applicationContext
    val packages =
        PackageList(this).packages.apply {
          add(AppMinimizePackage())
          InstallerPackageProvider.addPackages(this)
        }

    getDefaultReactHost(
        context,
        packageList = packages,
        jsMainModulePath = "index",
        jsBundleFilePath = HotUpdater.getJSBundleFile(context)
    )
  }

  override fun onCreate() {
    super.onCreate()

    val context: Context = this
    // Fonts are registered before React Native loads, so these family names resolve from the first
    // render.
    ReactFontManager.getInstance().addCustomFont(context, "SF Pro Display", R.font.sfprodisplay)
    ReactFontManager.getInstance().addCustomFont(context, "SF Pro Text", R.font.sfprotext)

    // Forces light mode for AppCompat whatever the system setting is.
    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    ReactNativeApplicationEntryPoint.loadReactNative(context)

  }
}
