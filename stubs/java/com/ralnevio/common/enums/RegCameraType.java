// Stand-in for the SDK maker's base library com.ralnevio.common (no registry serves it):
// which way a camera faces.
package com.ralnevio.common.enums;

public enum RegCameraType {
    FRONT,
    BACK
}
