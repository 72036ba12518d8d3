package com.ralnevio.facesdk.api;

/**
 * The controller's processing state: while stopped no frame reaches the core; the core's answer
 * to the last session start.
 */
public class ControllerState {
    public volatile boolean stopped;
    public volatile boolean sessionStarting;
    public volatile SessionResponse response;

    public void setResponse(SessionResponse response) {
        this.response = response;
    }
}
