package com.brataro.adfairs.expoxxi.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared background executor for the app's Runnables (downloads, database work); results go
 * back to the screens as Otto events through BusProvider.
 */
public class ExecutorProvider {

    private static final int THREADS = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "adfairs-worker-" + mCount.incrementAndGet());
            // Workers never keep the process alive on their own.
            thread.setDaemon(true);
            return thread;
        }
    });

    private ExecutorProvider() {
    }

    public static ExecutorService getInstance() {
        return EXECUTOR;
    }

    public static void run(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
