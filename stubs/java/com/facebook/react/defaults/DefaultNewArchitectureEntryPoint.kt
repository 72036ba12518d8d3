// Stand-in for React Native's DefaultNewArchitectureEntryPoint: this build enables the new renderer.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
  val fabricEnabled: Boolean = true
}
