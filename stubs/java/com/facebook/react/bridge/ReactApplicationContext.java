// Stand-in for React Native's ReactApplicationContext: the application context the modules share,
// tracking the current activity as the host resumes and pauses activities.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {
  private Activity currentActivity;

  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }

  public void onHostPause(Activity activity) {
    if (currentActivity == activity) currentActivity = null;
  }
}
