package com.ralnevio.facesdk.api;

/**
 * An answer of the face-processing core: its JSON body (null when it wrote none) and its code.
 */
public class SessionResponse {
    public final String body;
    public final int code;

    public SessionResponse(String body, int code) {
        this.body = body;
        this.code = code;
    }

    @Override
    public String toString() {
        return "SessionResponse{code=" + code + ", body=" + body + "}";
    }
}
