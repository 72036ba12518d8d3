/*
 * Holds the session-start parameters and turns them into the JSON body that
 * LivenessApiClient.startSession posts to /session.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.configuration.LivenessConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the liveness service for a new session.
 */
public class LivenessRequest {
    private final String sessionToken;
    private final String tenant;
    private final String env;
    private final int displayBrightness;
    private final int batteryPercentage;
    private final LivenessConfiguration configuration;

    public LivenessRequest(String sessionToken, String tenant, String env, int displayBrightness,
                           int batteryPercentage, LivenessConfiguration configuration) {
        this.sessionToken = sessionToken;
        this.tenant = tenant;
        this.env = env;
        this.displayBrightness = displayBrightness;
        this.batteryPercentage = batteryPercentage;
        this.configuration = configuration;
    }

    /** A null session token asks the service for a tag of its own. */
    String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Android's put with null removes the key, so a null token sends no "tag" field at all.
        json.put("tag", sessionToken);
        json.put("tenant", tenant);
        json.put("env", env);
        // Sends the type as its enum constant name.
        json.put("type", configuration.getType().name());
        // Brightness and battery go out as given, with no range check on either value.
        json.put("displayBrightness", displayBrightness);
        json.put("batteryPercentage", batteryPercentage);
        return json.toString();
    }
}
