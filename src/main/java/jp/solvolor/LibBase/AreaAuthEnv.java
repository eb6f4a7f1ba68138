package jp.solvolor.LibBase;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.WorkerBase;

/** What the area authentication worker offers the meta's module steps. */
public interface AreaAuthEnv {
	/** Set when the authentication is cancelled. */
	AtomicBoolean getCancelChecker();

	WorkerBase getWorkerThread();

	HTTPClient getHTTPClient();

	void setProgress(String msg);

	/** When the last authentication succeeded (ms), 0 if never. */
	long getLastSuccess();
}
