/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Runs work off the main thread, on a pool of daemon threads. */
public final class HSPThreadPoolManager {

    private static final ExecutorService sPool = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable work) {
            Thread thread = new Thread(work, "HSPThreadPool");
            thread.setDaemon(true);
            return thread;
        }
    });

    private HSPThreadPoolManager() {
    }

    public static void execute(Runnable work) {
        sPool.execute(work);
    }
}
