package com.ralnevio.facesdk.enums;

/**
 * Screen orientations a capture screen may use.<br>
 */
public enum ScreenOrientation {
    PORTRAIT,
    LANDSCAPE
}
