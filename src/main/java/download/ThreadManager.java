/*
 * Shares one cached thread pool, created when the class loads, with every caller of getThreadPool.
 */
package download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    private static ExecutorService mThreadPool = Executors.newCachedThreadPool();//共用线程池

    public static ExecutorService getThreadPool() {
        return mThreadPool;
    }
}
