package com.ralnevio.facesdk.api;

/**
 * The face-processing core's result codes.
 */
public class ResponseCodes {
    public static final int OK = 0;
    public static final int NO_SESSION = 2;

    /**
     * @return 1 for success, 0 for any error code
     */
    public static int toStatus(int code) {
        return code == OK ? 1 : 0;
    }
}
