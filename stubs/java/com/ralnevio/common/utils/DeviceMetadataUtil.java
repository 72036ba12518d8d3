// Stand-in for the SDK maker's base library com.ralnevio.common (no registry serves it):
// the device facts a session reports (screen brightness, battery, model, OS, camera).
package com.ralnevio.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceMetadataUtil {
    /** The id of the camera in use, as the screen last set it. */
    public static String CURRENT_CAMERA;

    private DeviceMetadataUtil() {
    }

    /** @return the screen brightness setting (0..255), or -1 when the system has none */
    public static int getDisplayBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    /** @return the battery charge in percent from the sticky battery broadcast, or -1 when unknown */
    public static int getBatteryPercentage(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    /**
     * Fills metadata with the device, OS, SDK version, brightness, battery and camera. Nothing is
     * added when the user has not allowed metadata.
     */
    public static JSONObject getDeviceMetadata(int displayBrightness, int batteryPercentage, JSONObject metadata,
                                               Object sdkVersion, boolean metadataAllowed) throws JSONException {
        if (!metadataAllowed) {
            return metadata;
        }
        metadata.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        metadata.put("os", "Android " + Build.VERSION.RELEASE);
        metadata.put("apiLevel", Build.VERSION.SDK_INT);
        metadata.put("sdkVersion", sdkVersion);
        metadata.put("displayBrightness", displayBrightness);
        metadata.put("batteryPercentage", batteryPercentage);
        metadata.put("cameraId", CURRENT_CAMERA);
        return metadata;
    }

    /** The device metadata of this moment, without an SDK version. */
    public static JSONObject getMetadataInfo(Context context) {
        JSONObject metadata = new JSONObject();
        try {
            getDeviceMetadata(getDisplayBrightness(context), getBatteryPercentage(context), metadata, null, true);
        } catch (JSONException ignored) {
            // only a NaN number throws, and these are ints and strings
        }
        return metadata;
    }
}
