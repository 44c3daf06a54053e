/*
 * Gives the process one shared thread pool, created by the holder class on the first getInstance
 * call; it runs the Runnables it is given and ignores null ones.
 */
package com.news.juhe.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LgExecutorService {
    /**
     * Ten core threads take tasks first, and later tasks queue up to 512. Only a full queue starts
     * extra threads, up to Integer.MAX_VALUE, which stop after 20 idle seconds.
     */
    private ExecutorService executorService = new ThreadPoolExecutor(10, Integer.MAX_VALUE, 20, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(512), Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.AbortPolicy());

    private LgExecutorService() {
    }

    public static LgExecutorService getInstance() {
        return InnerExecutorService.INSTANCE;
    }

    final static class InnerExecutorService {
        private final static LgExecutorService INSTANCE = new LgExecutorService();

        private InnerExecutorService() {
        }
    }

    public final void execute(Runnable runnable) {
        if (runnable != null) {
            executorService.execute(runnable);
        }
    }
}
