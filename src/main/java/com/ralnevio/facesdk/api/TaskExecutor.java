package com.ralnevio.facesdk.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background work (core calls, session start, file reads) in order on one
 * background thread.
 */
public class TaskExecutor {
    private final ExecutorService service = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "facesdk-tasks");
        thread.setDaemon(true);
        return thread;
    });

    public void execute(Runnable task) {
        service.execute(task);
    }
}
