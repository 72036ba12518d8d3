package com.ralnevio.facesdk.model.results;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version of Face SDK
 */
public class FaceSDKVersion {
    /**
     * The API version is fixed in the class. Only the core values come from JSON.
     */
    private final String api = "8.2.4745";
    private final String core;
    private final String coreMode;

    private FaceSDKVersion(String core, String coreMode) {
        this.core = core;
        this.coreMode = coreMode;
    }

    /**
     * Created from json
     *
     * @param json received json
     * @return result
     */
    public static FaceSDKVersion fromJson(String json) {
        // Returns null for null input, unparsable JSON, a missing coreInfo object, or a missing
        // coreMode or coreVersion key. No exception reaches the caller.
        if (json == null) return null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            jsonObj = jsonObj.optJSONObject("coreInfo");
            if (jsonObj == null) return null;
            String coreMode = jsonObj.getString("coreMode");
            String core = jsonObj.getString("coreVersion");
            return new FaceSDKVersion(core, coreMode);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return version of API Face SDK
     */
    public String getApi() {
        return api;
    }

    /**
     * @return version of Core Face SDK
     */
    @SuppressWarnings("unused")
    public String getCore() {
        return core;
    }

    /**
     * @return mode of Core Face SDK
     */
    @SuppressWarnings("unused")
    public String getCoreMode() {
        return coreMode;
    }
}
