package com.ralnevio.facesdk.detection.request;

/**
 * Configuration of a detect-faces request that names no scenario. It carries no settings yet, so
 * such a request is processed with the defaults.
 */
public class DetectFacesConfiguration {
}
