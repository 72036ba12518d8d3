// Stand-in for React Native's ReactActivity (an AppCompatActivity, as React Native's is): it reports
// its resume and pause to the React host, so modules see the current activity.
package com.facebook.react;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

public abstract class ReactActivity extends AppCompatActivity {
  private ReactActivityDelegate delegate;

  protected String getMainComponentName() {
    return null;
  }

  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }

  public ReactActivityDelegate getReactActivityDelegate() {
    return delegate;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delegate = createReactActivityDelegate();
  }

  @Override
  protected void onResume() {
    super.onResume();
    delegate.getReactHost().onHostResume(this);
  }

  @Override
  protected void onPause() {
    delegate.getReactHost().onHostPause(this);
    super.onPause();
  }
}
