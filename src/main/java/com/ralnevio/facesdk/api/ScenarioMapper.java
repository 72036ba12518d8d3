package com.ralnevio.facesdk.api;

/**
 * Maps a screen's scenario number to the core's scenario name.
 */
public class ScenarioMapper {
    /**
     * @return "active" for 1, "passive" for 3, "capture" otherwise
     */
    public static String toScenario(int scenario) {
        switch (scenario) {
            case 1:
                return "active";
            case 3:
                return "passive";
            default:
                return "capture";
        }
    }
}
