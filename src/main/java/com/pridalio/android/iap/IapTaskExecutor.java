/*
 * Queues IapTasks on a single worker thread, so they run in submission order and each callback
 * runs on that thread, not the UI thread.
 */
package com.pridalio.android.iap;

import com.pridalio.android.function.BiConsumer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs tasks one after another on a background thread, off the UI thread. */
public class IapTaskExecutor {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public <T> void execute(final IapTask<T> task, final BiConsumer<IapResult, T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.execute(callback);
            }
        });
    }

    /**
     * Interrupts the running task and drops queued ones, whose callbacks then never run; after
     * this, execute calls are rejected by the executor.
     */
    public void shutdownNow() {
        executor.shutdownNow();
    }
}
