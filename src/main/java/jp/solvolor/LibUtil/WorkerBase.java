package jp.solvolor.LibUtil;

/**
 * A worker thread that sleeps with {@link #waitEx(long)} until another thread wakes it with
 * {@link #notifyEx()}, and that is stopped by {@link #cancel()} (each worker says how).
 */
public abstract class WorkerBase extends Thread {

	public WorkerBase() {
		super();
	}

	public abstract void cancel();

	/** A wake-up sent while the worker was not waiting: its next waitEx returns at once. */
	private boolean notified;

	public void notifyEx() {
		synchronized (this) {
			notified = true;
			notify();
		}
	}

	public void waitEx(long ms) {
		synchronized (this) {
			try {
				if (ms > 0 && !notified) wait(ms);
			} catch (InterruptedException ignored) {
			}
			notified = false;
		}
	}

	/** Cancels the worker and waits until its thread has ended. */
	public void joinLoop(LogCategory log, String name) {
		cancel();
		notifyEx();
		if (Thread.currentThread() == this) return;
		for (;;) {
			try {
				join(1000L);
			} catch (InterruptedException ignored) {
			}
			if (!isAlive()) break;
			if (log != null) log.d("waiting for worker %s to end..", name);
			cancel();
			notifyEx();
		}
	}

	/** Cancels the worker and waits for its end on another thread. */
	public void joinASync(final LogCategory log, final String name) {
		cancel();
		notifyEx();
		new Thread("join-" + name) {
			@Override public void run() {
				joinLoop(log, name);
			}
		}.start();
	}
}
