package com.ralnevio.facesdk.api;

/**
 * The stage of a liveness attempt: Normal fits the face into the first oval, Near into the
 * second, larger one, where the head turns towards the target sectors.
 */
public enum ProcessingStage {
    eFL_ProcessingStage_Normal,
    eFL_ProcessingStage_Near
}
