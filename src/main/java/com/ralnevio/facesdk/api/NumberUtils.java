package com.ralnevio.facesdk.api;

/**
 * The rounding every result value goes through, so equal measurements compare equal.
 */
public class NumberUtils {
    private static final double SCALE = 100.0;

    /**
     * Rounds half up to two decimals; null stays null.
     */
    public static Double normalize(Double value) {
        if (value == null) return null;
        return Math.round(value * SCALE) / SCALE;
    }
}
