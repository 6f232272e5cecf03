/*
 * Runs submitted work on one shared fixed-size thread pool that the first getInstance call
 * creates; null tasks are dropped.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static TaskExecutor instance;

    private LinkedBlockingQueue<Runnable> queue;

    private ExecutorService executor;

    private TaskExecutor() {
        this.queue = new LinkedBlockingQueue<>();
        // Core and maximum sizes are both 15, so the pool keeps 15 threads and the unbounded queue
        // holds every extra task.
        this.executor = new ThreadPoolExecutor(15, 15, 30L, TimeUnit.SECONDS, queue);


        Executors.newSingleThreadExecutor().shutdown();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        executor.execute(runnable);
    }

}
