// Stand-in for the host platform, written from the project's calls: a named pool of worker threads.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;

public class ThreadPool {

    private final String name;
    private final ExecutorService executor;

    ThreadPool(String name, ExecutorService executor) {
        this.name = name;
        this.executor = executor;
    }
}
