// Stand-in for the hot-updater npm package's Android part (it needs React Native's real artifact):
// the JS bundle stored under the app's files dir by an update, else the bundle shipped in assets.
package com.hotupdater;

import android.content.Context;
import java.io.File;

public final class HotUpdater {
  static final String BUNDLE = "index.android.bundle";

  private HotUpdater() {}

  public static String getJSBundleFile(Context context) {
    File updated = new File(new File(context.getFilesDir(), "bundle-store"), BUNDLE);
    return updated.isFile() ? updated.getAbsolutePath() : "assets://" + BUNDLE;
  }
}
