// Stand-in for the SDK maker's base library com.ralnevio.common (no registry serves it):
// the app's own texts for the screen.
package com.ralnevio.common;

public interface LocalizationCallbacks {
    /**
     * @param key the string resource's entry name
     * @return the text to show, or null to use the resource
     */
    String getLocalizedString(String key);
}
