// Stand-in for React Native's ReactNativeApplicationEntryPoint: there are no native libraries to
// load here, so it only records that React Native was loaded.
package com.facebook.react;

import android.content.Context;

public final class ReactNativeApplicationEntryPoint {
  private static boolean loaded;

  private ReactNativeApplicationEntryPoint() {}

  public static void loadReactNative(Context context) {
    loaded = true;
  }

  public static boolean isLoaded() {
    return loaded;
  }
}
