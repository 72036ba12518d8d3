// Stand-in for the SDK maker's base library com.ralnevio.common (no registry serves it):
// NV21 frame helpers and the scene brightness from exposure settings.
package com.ralnevio.common.utils;

import android.graphics.Bitmap;

public final class CameraUtil {
    private CameraUtil() {
    }

    /**
     * Nearest-neighbour resize of an NV21 frame (even sizes): each luma pixel and each 2x2 block's
     * VU pair is taken from the matching source position.
     */
    public static byte[] resizeNV21(byte[] data, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        byte[] out = new byte[dstWidth * dstHeight * 3 / 2];
        for (int y = 0; y < dstHeight; y++) {
            int sy = y * srcHeight / dstHeight;
            for (int x = 0; x < dstWidth; x++) {
                out[y * dstWidth + x] = data[sy * srcWidth + x * srcWidth / dstWidth];
            }
        }
        int srcUv = srcWidth * srcHeight;
        int dstUv = dstWidth * dstHeight;
        for (int y = 0; y < dstHeight / 2; y++) {
            int sy = y * srcHeight / dstHeight;
            for (int x = 0; x < dstWidth / 2; x++) {
                int s = srcUv + sy * srcWidth + (x * srcWidth / dstWidth) * 2;
                int d = dstUv + y * dstWidth + x * 2;
                out[d] = data[s];
                out[d + 1] = data[s + 1];
            }
        }
        return out;
    }

    /** Converts an NV21 frame (full-range BT.601) to an ARGB bitmap of the same size. */
    public static Bitmap nv21toBitmap(byte[] data, int width, int height) {
        int[] argb = new int[width * height];
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = data[y * width + x] & 0xFF;
                int i = uv + (y / 2) * width + (x / 2) * 2;
                int v = (data[i] & 0xFF) - 128;
                int u = (data[i + 1] & 0xFF) - 128;
                int r = clamp(lum + (1436 * v >> 10));
                int g = clamp(lum - ((352 * u + 731 * v) >> 10));
                int b = clamp(lum + (1815 * u >> 10));
                argb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * APEX brightness value Bv = Av + Tv - Sv, with Av = log2(N^2), Tv = log2(1/t) and
     * Sv = log2(ISO / 3.125). For example f/2, 1/50 s and ISO 100 give 2 + 5.64 - 5 = 2.64.
     *
     * @return null when the aperture is unknown
     */
    public static Double getBrightnessValue(Float exposureSeconds, Integer iso, Float aperture) {
        if (aperture == null) {
            return null;
        }
        double av = log2(aperture * aperture);
        double tv = log2(1.0 / exposureSeconds);
        double sv = log2(iso / 3.125);
        return av + tv - sv;
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
