/*
 * Holds one process-wide fixed pool of 21 threads, created when getInstance first loads the holder
 * class, and hands Runnables to that pool through execute.
 */
package com.hikvision.petrel.playlib.util;

import com.app.logger.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private final static int cpuCount = Runtime.getRuntime().availableProcessors(); //获取CPU核心数
    private static ExecutorService executor;

    private ThreadPoolManager() {
        Logger.log("您当前使用手机的CPU核心数：CPU_COUNT=" + cpuCount);
        executor = Executors.newFixedThreadPool(21);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static ThreadPoolManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Class initialization runs once on first access, so the constructor and its pool are built a
     * single time without explicit locking.
     */
    private static class InstanceHolder {
        private final static ThreadPoolManager instance = new ThreadPoolManager();
    }
}
