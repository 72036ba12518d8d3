// Stand-in for React Native's ReactActivityDelegate: names the JS component the activity shows.
package com.facebook.react;

import android.app.Activity;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  protected ReactHost getReactHost() {
    return ((ReactApplication) activity.getApplication()).getReactHost();
  }
}
