/*
 * Wraps a cached thread pool whose threads are created on demand, named from a per-executor
 * counter, and marked as daemons.
 */
package com.pridalio.android.push.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A cached thread pool whose threads are named after the executor.
 */
public class NamedExecutor {

    private final ExecutorService executor;

    public NamedExecutor(final String name) {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newCachedThreadPool(runnable -> {
            // With the name "push", threads come out as push-1, push-2 and so on.
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
