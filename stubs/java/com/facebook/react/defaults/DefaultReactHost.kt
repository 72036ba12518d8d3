// Stand-in for React Native's DefaultReactHost: builds the stand-in React host.
package com.facebook.react.defaults

import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage

object DefaultReactHost {
  fun getDefaultReactHost(
      context: Context,
      packageList: List<ReactPackage>,
      jsMainModulePath: String = "index",
      jsBundleFilePath: String? = null,
  ): ReactHost = ReactHost(context, packageList, jsMainModulePath, jsBundleFilePath)
}
