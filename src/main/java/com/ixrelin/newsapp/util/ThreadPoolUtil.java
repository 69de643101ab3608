/*
 * Holds one fixed thread pool per priority level in a static map. add creates a level's pool on
 * first use, or again after that pool was shut down, then submits the task. shutdown stops one
 * level or every level, leaving the map entries in place.
 */
package com.ixrelin.newsapp.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池 按级别区分，每个级别一个线程池：<br>
 * 默认级别【LEVEL_NOMARL】：普通线程池<br>
 * 图片下载【LEVEL_IMAGE_DOWNLOAD】<br>
 * 数据库批量更新【LEVEL_SQL_BATCH_UPDATE】<br>
 */
public class ThreadPoolUtil {

    // 普通线程池
    public static final Integer LEVEL_NOMARL = 0;
    // 图片下载
    public static final Integer LEVEL_IMAGE_DOWNLOAD = 1;

    // 数据库批量更新
    public static final Integer LEVEL_SQL_BATCH_UPDATE = 2;

    /**
     * Entries are never removed; a shut-down pool stays until add replaces it.
     */
    private static ConcurrentHashMap<Integer, ExecutorService> threadPools = new ConcurrentHashMap<Integer, ExecutorService>();

    /**
     * 每个线程池2个线程
     */
    private static final int POOL_SIZE = 2;

    private ThreadPoolUtil() {
    }

    /**
     * 在普通级别下执行线程池
     */
    public static void add(Runnable runnable) {
        add(LEVEL_NOMARL, runnable);
    }

    /**
     * synchronized so concurrent callers cannot both find no pool and create two; failures while
     * submitting are printed, not rethrown.
     */
    public static synchronized void add(Integer level, Runnable runnable) {
        try {
            ExecutorService pool = threadPools.get(level);
            // 关闭后的线程池不再接收任务，换一个新的
            if (pool == null || pool.isShutdown()) {
                // Any Integer works as a level, e.g. 7 gets its own two-thread pool.
                pool = Executors.newFixedThreadPool(POOL_SIZE);
                threadPools.put(level, pool);
            }
            pool.submit(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭对应级别的线程池
     */
    public static void shutdown(Integer level) {
        ExecutorService pool = threadPools.get(level);
        if (pool != null) {
            // Already submitted tasks still run, and a later add for this level gets a fresh pool.
            pool.shutdown();
        }
    }

    public static void shutdown() {
        for (Map.Entry<Integer, ExecutorService> entry : threadPools.entrySet()) {
            entry.getValue().shutdown();
        }
    }
}
