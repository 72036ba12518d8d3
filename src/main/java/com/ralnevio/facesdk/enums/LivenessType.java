package com.ralnevio.facesdk.enums;

/**
 * Kind of liveness check.<br>
 */
public enum LivenessType {
    /** The person follows hints and turns the head. */
    ACTIVE,
    /** The person only holds still. */
    PASSIVE
}
