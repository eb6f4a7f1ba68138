/*
 * Runs one Runnable on a fresh single-thread pool and interrupts it if it is still running after 7
 * seconds. runRunnable2 replaces any earlier pool and submits the task. The pool's beforeExecute
 * starts a timer that interrupts the worker, and afterExecute cancels that timer and clears the
 * shared runnable field. Because the field is cleared after a run, a later runRunnable2 call
 * passes null to execute and returns false. shutdown stops the current pool at once.
 */
package com.android.alog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RunnableRunner {
    public Runnable runnable;
    public ExecutorService executor;

    public RunnableRunner(Runnable runnable2) {
        this.runnable = runnable2;
    }

    /**
     * Returns true once the task is accepted, not when it finishes. Any exception while
     * submitting, including a null runnable, gives false.
     */
    public boolean runRunnable2() {
        DebugLog.logInfo("AlogReceiverSub", "start - runRunnable()");
        boolean exe = true;
        try {
            if (this.executor != null) {
                // shutdown lets a task still running on the old pool finish, and that task's own
                // timeout still applies.
                this.executor.shutdown();
            }
            TimeoutThreadPool toPool = new TimeoutThreadPool();
            this.executor = toPool;
            toPool.execute(this.runnable);
        } catch (RejectedExecutionException e) {
            exe = false;
            DebugLog.logInfo("AlogReceiverSub", "RejectedExecutionException");
        } catch (NullPointerException e) {
            exe = false;
            DebugLog.logInfo("AlogReceiverSub", "NullPointerException");
        } catch (Exception e) {
            exe = false;
            DebugLog.logInfo("AlogReceiverSub", "Exception");
        }
        DebugLog.logInfo("AlogReceiverSub", "end - runRunnable() ret = " + exe);
        return exe;
    }

    /**
     * As an inner class, it reads and later clears the runnable field of the enclosing
     * RunnableRunner.
     */
    public class TimeoutThreadPool extends ThreadPoolExecutor {
        public Thread thread;
        public ScheduledExecutorService timeoutScheduler;

        /**
         * One core thread, one maximum thread and a queue of capacity 1, so tasks run one at a
         * time.
         */
        public TimeoutThreadPool() {
            super(1, 1, 0, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(1));
        }

        @Override
        public void afterExecute(Runnable r, Throwable t) {
            DebugLog.logInfo("AlogReceiverSub", "start - afterExecute()");
            super.afterExecute(r, t);
            if (!(r == null || RunnableRunner.this.runnable == null)) {
                DebugLog.logInfo("AlogReceiverSub", RunnableRunner.this.runnable.getClass().getSimpleName() + " finish");
            }
            if (this.timeoutScheduler != null) {
                // shutdownNow cancels the pending timeout, so a finished task's thread is not
                // interrupted later.
                this.timeoutScheduler.shutdownNow();
                this.timeoutScheduler = null;
            }
            // For a task run through execute, t is the exception the task threw, or null if it
            // returned normally.
            if (t != null) {
                DebugLog.logErrorWithThrowable("AlogReceiverSub", "afterExecute()", t);
            }
            this.thread = null;
            RunnableRunner.this.runnable = null;
            DebugLog.logInfo("AlogReceiverSub", "end - afterExecute()");
        }

        @Override
        public void beforeExecute(Thread t, Runnable r) {
            DebugLog.logInfo("AlogReceiverSub", "start - beforeExecute()");
            this.thread = t;
            try {
                // Interrupts the worker thread if the task is still running after 7 seconds
                this.timeoutScheduler = Executors.newSingleThreadScheduledExecutor();
                this.timeoutScheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (RunnableRunner.this.runnable != null) {
                            DebugLog.logInfo("AlogReceiverSub", RunnableRunner.this.runnable.getClass().getSimpleName() + " time out!!!!!!!!!!!!!");
                        }
                        // An interrupt only stops a task that checks its interrupt status or is
                        // blocked in an interruptible call.
                        TimeoutThreadPool.this.thread.interrupt();
                    }
                }, TimeUnit.SECONDS.toMillis(7), TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                DebugLog.logInfo("AlogReceiverSub", "RejectedExecutionException");
                // If the timer cannot be set up, the worker is interrupted at once, so the task
                // starts with its interrupt flag set.
                this.thread.interrupt();
            } catch (NullPointerException e) {
                DebugLog.logInfo("AlogReceiverSub", "NullPointerException");
                this.thread.interrupt();
            } catch (Exception e) {
                DebugLog.logInfo("AlogReceiverSub", "Exception");
                this.thread.interrupt();
            }
            DebugLog.logInfo("AlogReceiverSub", "end - beforeExecute()");
        }
    }

    public void shutdown() {
        if (this.executor != null) {
            // shutdownNow interrupts a running task and drops any queued one.
            this.executor.shutdownNow();
            this.executor = null;
        }
        if (this.runnable != null) {
            this.runnable = null;
        }
    }
}
