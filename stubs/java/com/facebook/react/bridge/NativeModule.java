// Stand-in for React Native's NativeModule (React Native is not served by any registry here).
package com.facebook.react.bridge;

/** A native module, found by JS under its name. */
public interface NativeModule {
  String getName();
}
