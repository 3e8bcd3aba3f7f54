/*
 * Stands in for the maker's shared library (publib): RunPostDelayOnlyFirst, a run-once callback
 * posted through a Handler.
 */
package tw.com.albert.publib;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The first runNoError() posts the runnable to the handler; later calls do nothing. Safe to call
 * from any thread. An exception from the runnable is logged.
 */
public class RunPostDelayOnlyFirst {
    private final Handler handler;
    private final Runnable runnable;
    private final AtomicBoolean called = new AtomicBoolean(false);

    public RunPostDelayOnlyFirst(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }

    public void runNoError() {
        if (!called.compareAndSet(false, true)) {
            return;
        }
        handler.post(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                PubTool.handleException(e);
            }
        });
    }
}
