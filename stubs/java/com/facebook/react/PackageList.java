// Stand-in for React Native's autolinking output: the packages autolinked into this build (none).
package com.facebook.react;

import android.app.Application;
import java.util.ArrayList;

public class PackageList {
  public PackageList(Application application) {}

  /** A new mutable list each call, so the caller may add its own packages. */
  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
