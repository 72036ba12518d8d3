/*
 * Adds a DirectInstallerPackage to the React package list that MainApplication builds.
 */
package com.bratelix

import com.facebook.react.ReactPackage

object InstallerPackageProvider {
  fun addPackages(packages: MutableList<ReactPackage>) {
    packages.add(DirectInstallerPackage())
  }
}
