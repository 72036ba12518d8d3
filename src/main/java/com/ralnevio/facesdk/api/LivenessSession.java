package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.exception.LivenessErrorException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session the liveness service started. A session that could not be started carries only its
 * error.
 */
public class LivenessSession {
    public String transactionId;
    public String tag;
    /** The base of the core's session-start request: {"config":{...},"metadata":{...}}. */
    public String configJson;
    /** The service's camera parameters for this session, the source of the three fields below. */
    public JSONObject sessionParams;
    public int cameraMode;
    public boolean reduceFrameResolution;
    public boolean previewHidden;
    public LivenessErrorException error;

    static LivenessSession fromJson(String json) throws JSONException {
        JSONObject answer = new JSONObject(json);
        LivenessSession session = new LivenessSession();
        session.transactionId = answer.getString("transactionId");
        session.tag = answer.optString("tag", null);
        session.configJson = answer.getJSONObject("sessionConfig").toString();
        session.sessionParams = answer.getJSONObject("params");
        session.cameraMode = session.sessionParams.optInt("cameraMode");
        session.reduceFrameResolution = session.sessionParams.optBoolean("reduceFrameResolution");
        session.previewHidden = session.sessionParams.optBoolean("previewHidden");
        return session;
    }
}
