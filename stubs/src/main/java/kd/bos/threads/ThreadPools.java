// Stand-in for the host platform, written from the project's calls: named pools of plain JDK executors
// whose threads are daemons, so they never keep the process alive.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    /** Runs the task once on a fresh daemon thread named after the pool. */
    public static void executeOnce(String poolName, Runnable task) {
        daemons(poolName).newThread(task).start();
    }

    public static ExecutorService newExecutorService(String poolName, int threads) {
        return Executors.newFixedThreadPool(threads, daemons(poolName));
    }

    public static ThreadPool newFixedThreadPool(String poolName, int threads) {
        return new ThreadPool(poolName, newExecutorService(poolName, threads));
    }

    private static ThreadFactory daemons(String poolName) {
        AtomicInteger count = new AtomicInteger();
        return task -> {
            Thread thread = new Thread(task, poolName + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
