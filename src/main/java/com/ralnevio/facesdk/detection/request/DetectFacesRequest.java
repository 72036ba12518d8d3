/*
 * Holds one face detection request: a required bitmap, plus either a named scenario or a
 * configuration, and an optional tag. Each factory method binds one scenario constant and leaves
 * the configuration null. The public constructors leave the scenario null, so a request built
 * through these paths never carries both. Every path funnels into the private constructor, which
 * checks the image for null. getBase64Image turns the stored bitmap into the text form of the
 * image.
 */
package com.ralnevio.facesdk.detection.request;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class DetectFacesRequest {
    /**
     * Scenario names passed to the private constructor by the matching factory methods;
     * getScenario returns them as these exact strings.
     */
    private static final String ATTRIBUTES_ALL = "AttributesAll";
    private static final String CROP_ALL_FACES = "CropAllFaces";
    private static final String CROP_CENTRAL_FACE = "CropCentralFace";
    private static final String QUALITY_FULL = "QualityFull";
    private static final String QUALITY_ICAO = "QualityICAO";
    private static final String QUALITY_VISA_SCHENGEN = "QualityVisaSchengen";
    private static final String QUALITY_VISA_USA = "QualityVisaUSA";
    private static final String THUMBNAIL = "Thumbnail";

    private final DetectFacesConfiguration configuration;
    private final Bitmap image;
    private final String scenario;
    /**
     * Only mutable field, so setTag can relabel a request after it is built; image, scenario and
     * configuration are fixed at construction.
     */
    private String tag;

    public DetectFacesRequest(Bitmap image) {
        this(image, null);
    }

    public DetectFacesRequest(Bitmap image, DetectFacesConfiguration configuration) {
        this(image, configuration, null);
    }

    public DetectFacesRequest(Bitmap image, DetectFacesConfiguration configuration, String tag) {
        // The public constructors always pass a null scenario; a scenario is only set through the
        // static factory methods.
        this(image, null, configuration, tag);
    }

    private DetectFacesRequest(Bitmap image, String scenario, DetectFacesConfiguration configuration, String tag) {
        // Every constructor and factory method reaches this check, so a null bitmap fails here
        // with IllegalArgumentException before any field is set.
        if (image == null) {
            throw new IllegalArgumentException();
        }
        this.image = image;
        this.scenario = scenario;
        this.configuration = configuration;
        this.tag = tag;
    }

    /**
     * Each one-argument factory delegates to its two-argument overload with a null tag, e.g.
     * thumbnailRequestForImage(img) yields scenario "Thumbnail", a null configuration and a null
     * tag.
     */
    public static DetectFacesRequest allAttributesRequestForImage(Bitmap image) {
        return allAttributesRequestForImage(image, null);
    }

    public static DetectFacesRequest allAttributesRequestForImage(Bitmap image, String tag) {
        return new DetectFacesRequest(image, ATTRIBUTES_ALL, null, tag);
    }

    public static DetectFacesRequest cropAllFacesRequestForImage(Bitmap image) {
        return cropAllFacesRequestForImage(image, null);
    }

    public static DetectFacesRequest cropAllFacesRequestForImage(Bitmap image, String tag) {
        return new DetectFacesRequest(image, CROP_ALL_FACES, null, tag);
    }

    public static DetectFacesRequest cropCentralFaceRequestForImage(Bitmap image) {
        return cropCentralFaceRequestForImage(image, null);
    }

    public static DetectFacesRequest cropCentralFaceRequestForImage(Bitmap image, String tag) {
        return new DetectFacesRequest(image, CROP_CENTRAL_FACE, null, tag);
    }

    public static DetectFacesRequest qualityFullRequestForImage(Bitmap image) {
        return qualityFullRequestForImage(image, null);
    }

    public static DetectFacesRequest qualityFullRequestForImage(Bitmap image, String tag) {
        return new DetectFacesRequest(image, QUALITY_FULL, null, tag);
    }

    public static DetectFacesRequest qualityICAORequestForImage(Bitmap image) {
        return qualityICAORequestForImage(image, null);
    }

    public static DetectFacesRequest qualityICAORequestForImage(Bitmap image, String tag) {
        return new DetectFacesRequest(image, QUALITY_ICAO, null, tag);
    }

    public static DetectFacesRequest qualityVisaSchengenRequestForImage(Bitmap image) {
        return qualityVisaSchengenRequestForImage(image, null);
    }

    public static DetectFacesRequest qualityVisaSchengenRequestForImage(Bitmap image, String tag) {
        return new DetectFacesRequest(image, QUALITY_VISA_SCHENGEN, null, tag);
    }

    public static DetectFacesRequest qualityVisaUSARequestForImage(Bitmap image) {
        return qualityVisaUSARequestForImage(image, null);
    }

    public static DetectFacesRequest qualityVisaUSARequestForImage(Bitmap image, String tag) {
        return new DetectFacesRequest(image, QUALITY_VISA_USA, null, tag);
    }

    public static DetectFacesRequest thumbnailRequestForImage(Bitmap image) {
        return thumbnailRequestForImage(image, null);
    }

    public static DetectFacesRequest thumbnailRequestForImage(Bitmap image, String tag) {
        return new DetectFacesRequest(image, THUMBNAIL, null, tag);
    }

    /**
     * The bitmap is recompressed on every call and the result is not cached, so repeated calls
     * repeat the JPEG encoding.
     */
    public String getBase64Image() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting, but JPEG is still lossy, so the encoded bytes
        // are not the bitmap's exact pixels.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArrayImage = baos.toByteArray();
        // NO_WRAP keeps the Base64 output on a single line with no inserted line breaks.
        return Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);
    }

    public DetectFacesConfiguration getConfiguration() {
        return configuration;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getScenario() {
        return scenario;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
