package com.ralnevio.facesdk.detection.response;

import com.ralnevio.facesdk.api.NumberUtils;
import com.ralnevio.facesdk.detection.request.ImageQualityRange;
import com.ralnevio.facesdk.enums.ImageQualityCharacteristicName;
import com.ralnevio.facesdk.enums.ImageQualityGroupName;
import com.ralnevio.facesdk.enums.ImageQualityResultStatus;

/**
 * Wrapper class for an image quality characteristic that was measured.<br>
 */
public class ImageQualityResult {
    private final ImageQualityGroupName group;
    private final ImageQualityCharacteristicName name;
    private final ImageQualityResultStatus status;
    private final ImageQualityRange range;
    /**
     * A primitive, unlike the boxed bounds of ImageQualityRange, so a result always holds a value.
     */
    private final double value;

    /**
     * Constructor for ImageQualityResult class, resolves the characteristic name from its raw string.
     *
     * @param group    ImageQualityGroupName group of the characteristic
     * @param rawName  String face quality characteristic name
     * @param status   ImageQualityResultStatus status of the characteristic
     * @param range    ImageQualityRange range of the characteristic
     * @param rawValue double that was measured value of an quality characteristic
     */
    public ImageQualityResult(ImageQualityGroupName group, String rawName, ImageQualityResultStatus status, ImageQualityRange range, double rawValue) {
        // Every object argument must be non-null, otherwise IllegalArgumentException without a
        // message. rawValue is a primitive and needs no check.
        if(group == null || rawName == null || status == null || range == null)
            throw new IllegalArgumentException();

        this.group = group;
        // Only the resolved name is kept, so the raw string cannot be read back later; getName()
        // returns whatever this lookup gave.
        name = ImageQualityCharacteristicName.get(rawName);
        this.status = status;
        this.range = range;
        // getValue() returns this normalized value, not rawValue as passed in.
        value = NumberUtils.normalize(rawValue);
    }

    /**
     * Getter for ImageQualityGroupName object
     *
     * @return ImageQualityGroupName group of the characteristic
     */
    public ImageQualityGroupName getGroup() {
        return group;
    }

    /**
     * Getter for ImageQualityCharacteristicName object that corresponds to a measured face characteristic
     *
     * @return ImageQualityCharacteristicName face quality characteristic name
     */
    public ImageQualityCharacteristicName getName() {
        return name;
    }

    /**
     * Getter for ImageQualityRange object that corresponds to a measured face characteristic recognition range.
     *
     * @return ImageQualityRange range of this characteristic
     */
    public ImageQualityRange getRange() {
        return range;
    }

    /**
     * Getter for ImageQualityResultStatus object that corresponds to a measured face characteristic status.
     *
     * @return ImageQualityResultStatus status of this characteristic
     */
    public ImageQualityResultStatus getStatus() {
        return status;
    }

    /**
     * Getter for value of a measured face characteristic.
     *
     * @return double value that was measured
     */
    public double getValue() {
        return value;
    }
}
