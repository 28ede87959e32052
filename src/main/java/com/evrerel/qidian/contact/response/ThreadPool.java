/*
 * Runs background tasks on one fixed-size pool, created once at class load with one thread per
 * available processor; further tasks wait in the pool's queue.
 */
package com.evrerel.qidian.contact.response;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPool {

    private static final int POOL_SIZE = 5;
    private static final int MAX_POOL_SIZE = 8;
    private static final int KEEP_ALIVE_TIME = 4;
    private static final ExecutorService pool;

    static {
        pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    /**
     * 线程执行
     */
    public static void runThread(Runnable r) {
        pool.execute(r);
    }

}
