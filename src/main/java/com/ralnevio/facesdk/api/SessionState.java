package com.ralnevio.facesdk.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The liveness attempts of the running screen, one per transaction id.
 */
public class SessionState {
    public static final List<SessionState> sessions = new ArrayList<>();

    public final String transactionId;
    /** Detection is running for this attempt. */
    public boolean active;
    /** A verdict from the service is awaited for this attempt. */
    public boolean resultExpected;

    public SessionState(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * @return the attempt with this transaction id, or null (also for a null id)
     */
    public static SessionState find(String transactionId) {
        for (SessionState state : sessions) {
            if (transactionId != null && transactionId.equals(state.transactionId)) {
                return state;
            }
        }
        return null;
    }
}
