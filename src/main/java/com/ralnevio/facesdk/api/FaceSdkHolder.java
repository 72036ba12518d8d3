package com.ralnevio.facesdk.api;

/**
 * Process-wide objects shared by every capture activity.
 */
public class FaceSdkHolder {
    public static TaskExecutor taskExecutor;
}
