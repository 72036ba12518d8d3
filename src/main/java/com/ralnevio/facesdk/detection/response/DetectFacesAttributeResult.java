package com.ralnevio.facesdk.detection.response;

import com.ralnevio.facesdk.api.NumberUtils;
import com.ralnevio.facesdk.detection.request.ImageQualityRange;
import com.ralnevio.facesdk.enums.DetectFacesAttribute;

/**
 * Wrapper class for a face parameter that was found on a face photo.<br>
 */
public class DetectFacesAttributeResult {
    /**
     * All fields are final and nothing here changes them after construction.
     */
    private final DetectFacesAttribute attribute;
    private final Double confidence;
    private final String value;
    private final ImageQualityRange range;

    /**
     * No argument is checked, so attribute, value and range may be null. Only confidence passes
     * through NumberUtils.normalize; the rest are stored as given.
     */
    public DetectFacesAttributeResult(DetectFacesAttribute attribute, String value, Double confidence, ImageQualityRange range) {
        this.attribute = attribute;
        this.confidence = NumberUtils.normalize(confidence);
        this.value = value;
        this.range = range;
    }

    /**
     * Getter for face parameter type
     *
     * @return DetectFacesAttribute parameter type to identify what does it measure
     */
    public DetectFacesAttribute getAttribute() {
        return attribute;
    }

    /**
     * Getter for a confidence that this parameter was found correctly.
     *
     * @return Double confidence
     */
    public Double getConfidence() {
        return confidence;
    }

    /**
     * Getter for a recognized range of an attribute.
     *
     * @return ImageQualityRange range of this face parameter
     */
    public ImageQualityRange getRange() {
        return range;
    }

    /**
     * Getter for face parameter value.
     *
     * @return String face parameter value
     */
    public String getValue() {
        return value;
    }
}
