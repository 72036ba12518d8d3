/*
 * Holds an optional min and max built from zero, one or two values; both stay null when none are
 * given.
 */
package com.ralnevio.facesdk.detection.request;

import com.ralnevio.facesdk.api.NumberUtils;

public class ImageQualityRange {
    private Double min;
    private Double max;

    public ImageQualityRange(double... values) {
        if (values == null || values.length == 0) {
            return;
        }

        // Order doesn't matter and values past the second are ignored, so (0.8, 0.2) gives max
        // from 0.8 and min from 0.2.
        if (values.length >= 2) {
            max = NumberUtils.normalize(Math.max(values[0], values[1]));
            min = NumberUtils.normalize(Math.min(values[0], values[1]));
        } else {
            max = min = values[0];
        }
    }

    public Double getMax() {
        return max;
    }

    public Double getMin() {
        return min;
    }
}
