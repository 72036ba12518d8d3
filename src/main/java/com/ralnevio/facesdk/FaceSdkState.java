package com.ralnevio.facesdk;

/**
 * The state a running capture screen shares with the SDK entry point.
 */
public abstract class FaceSdkState {
}
