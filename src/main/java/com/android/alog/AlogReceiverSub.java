package com.android.alog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs a single Runnable on a worker thread that is interrupted after a timeout.
 */
class AlogReceiverSub {
    private static final String TAG = "AlogReceiverSub";

    private ExecutorService mTimedExecutorService;
    private Runnable mRunnable;

    /**
     * @param runnable the task to run
     */
    AlogReceiverSub(Runnable runnable) {
        this.mRunnable = runnable;
    }

    /**
     * Starts the task on a new timed executor.
     *
     * @return true if the task was handed to the executor
     */
    boolean runRunnable() {
        DebugLog.debugLog(TAG, "start - runRunnable()");

        boolean ret = false;

        try {
            // A new executor is built on every call. Once afterExecute() has cleared mRunnable, a
            // later call hands null to execute(), which throws a NullPointerException, so this
            // returns false.
            if (mTimedExecutorService != null) {
                mTimedExecutorService.shutdown();
            }
            mTimedExecutorService = new TimedExecutorService();
            mTimedExecutorService.execute(mRunnable);
            ret = true;
        } catch (RejectedExecutionException rejectedExecutionException) {
            DebugLog.debugLog(TAG, "RejectedExecutionException");
        } catch (NullPointerException nullPointerException) {
            DebugLog.debugLog(TAG, "NullPointerException");
        } catch (Exception exception) {
            DebugLog.debugLog(TAG, "Exception");
        }

        DebugLog.debugLog(TAG, "end - runRunnable() ret = " + ret);
        return ret;
    }

    /**
     * Stops the executor and releases the task.
     */
    void finish() {
        if (mTimedExecutorService != null) {
            // Interrupts a running task; afterExecute() still runs and shuts down the timeout
            // executor.
            mTimedExecutorService.shutdownNow();
            mTimedExecutorService = null;
        }

        if (mRunnable != null) {
            mRunnable = null;
        }
    }

    /**
     * Single-thread executor whose worker thread is interrupted 7 seconds after a task starts.
     * The interruption is scheduled in beforeExecute() on a separate scheduled executor,
     * which is shut down in afterExecute() once the task has finished.
     */
    private class TimedExecutorService extends ThreadPoolExecutor {
        private Thread mThread;
        private ScheduledExecutorService mInterruptionThread;

        private TimedExecutorService() {
            // One worker thread and a one-slot queue, so one task runs while at most one more
            // waits; any further execute() is rejected.
            super(1, 1, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(1));
        }

        /**
         * Schedules the timeout interruption of the worker thread.
         *
         * @param thread The thread to run the task
         * @param runnable The task that will be executed.
         */
        @Override
        protected void beforeExecute(Thread thread, Runnable runnable) {
            DebugLog.debugLog(TAG, "start - beforeExecute()");
            mThread = thread;

            try {
                mInterruptionThread = Executors.newSingleThreadScheduledExecutor();
                mInterruptionThread.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // mRunnable may already have been cleared by afterExecute() or finish(),
                        // so it is checked before logging its name.
                        if (AlogReceiverSub.this.mRunnable != null) {
                            DebugLog.debugLog(TAG, AlogReceiverSub.this.mRunnable.getClass().getSimpleName() + " time out!!!!!!!!!!!!!");
                        }
                        // Interruption only stops a task that blocks or checks its interrupted
                        // status.
                        mThread.interrupt();
                    }
                }, TimeUnit.SECONDS.toMillis(7L), TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException rejectedExecutionException) {
                DebugLog.debugLog(TAG, "RejectedExecutionException");
                // If the timeout cannot be scheduled, the worker is interrupted at once rather
                // than left to run without a limit.
                mThread.interrupt();
            } catch (NullPointerException nullPointerException) {
                DebugLog.debugLog(TAG, "NullPointerException");
                mThread.interrupt();
            } catch (Exception exception) {
                DebugLog.debugLog(TAG, "Exception");
                mThread.interrupt();
            }

            DebugLog.debugLog(TAG, "end - beforeExecute()");
        }

        /**
         * Cancels the timeout and releases the task.
         *
         * @param runnable The task that has completed.
         * @param throwable The exception that caused termination, or null.
         */
        @Override
        protected void afterExecute(Runnable runnable, Throwable throwable) {
            DebugLog.debugLog(TAG, "start - afterExecute()");
            super.afterExecute(runnable, throwable);

            if ((runnable != null) && (mRunnable != null)) {
                DebugLog.debugLog(TAG, mRunnable.getClass().getSimpleName() + " finish");
            }

            if (mInterruptionThread != null) {
                // Cancels the pending timeout, so the worker thread, which stays alive after the
                // task, is not interrupted later.
                mInterruptionThread.shutdownNow();
                mInterruptionThread = null;
            }

            if (throwable != null) {
                DebugLog.errorLog(TAG, "afterExecute()", throwable);
            }
            mThread = null;
            // This clears the outer mRunnable, since this class declares no field of that name.
            mRunnable = null;

            DebugLog.debugLog(TAG, "end - afterExecute()");
        }
    }
}
