package com.ralnevio.facesdk.api;

import java.util.List;

/**
 * The core's answer to a session start: the far and the near oval, and the number of sectors
 * around them.
 */
public class SessionResult {
    public List<OvalArea> ovalAreas;
    public int numSectors;
}
