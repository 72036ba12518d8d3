// Stand-in for the SDK maker's base library com.ralnevio.common (no registry serves it):
// whether the system ignores an app's orientation lock.
package com.ralnevio.common.utils.orientation;

import android.content.Context;
import android.os.Build;

public final class OrientationLockChecker {
    private OrientationLockChecker() {
    }

    /**
     * Android 16 (API 36) ignores the orientation requests of apps that target it on large screens
     * (smallest width of 600 dp or more).
     */
    public static boolean isOrientationLockIgnored(Context context) {
        return Build.VERSION.SDK_INT >= 36
                && context.getApplicationInfo().targetSdkVersion >= 36
                && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
