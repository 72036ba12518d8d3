package com.ralnevio.facesdk.api;

import com.ralnevio.core.FaceCore;

import java.nio.ByteBuffer;

/**
 * The way into the face-processing core. Calls block, so they are made on the TaskExecutor.
 */
public class ApiClient {
    public static final int VERSION = FaceCore.VERSION;
    public static final int START_SESSION = FaceCore.START_SESSION;
    public static final int PROCESS_FRAME = FaceCore.PROCESS_FRAME;
    public static final int COMPLETE_SESSION = FaceCore.COMPLETE_SESSION;
    public static final int RESTART = FaceCore.RESTART;
    public static final int ABORT = FaceCore.ABORT;

    private static ApiClient instance;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * @param frame       an NV21 frame, for PROCESS_FRAME
     * @param command     one of the command constants above
     * @param data        bytes a command takes besides the frame; none of the commands above does
     * @param requestJson the command's JSON (session config, frame metadata), or null
     */
    public SessionResponse process(ByteBuffer frame, int command, byte[] data, String requestJson) {
        StringBuilder body = new StringBuilder();
        int code = FaceCore.process(frame, command, data, requestJson, body);
        return new SessionResponse(body.length() == 0 ? null : body.toString(), code);
    }
}
