/*
 * Singleton wrapper around one cached thread pool that runs each task under a thread name chosen
 * by the caller.
 */
package com.talberel.wbs.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共享线程池
 **/
public class ThreadPoolManager {

    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    /**
     * 以指定的线程名执行任务
     */
    public void submit(Runnable task, String threadName) {
        pool.execute(() -> {
            Thread thread = Thread.currentThread();
            String poolName = thread.getName();
            // The name applies only while the task runs. It is restored in finally, so a reused
            // pooled thread keeps no stale name even when the task throws.
            thread.setName(threadName);
            try {
                task.run();
            } finally {
                thread.setName(poolName);
            }
        });
    }
}
