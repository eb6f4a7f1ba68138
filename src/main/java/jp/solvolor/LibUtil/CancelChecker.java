package jp.solvolor.LibUtil;

/** Asked by long jobs (HTTP transfers, decoding) whether they should stop. */
public interface CancelChecker {
	boolean isCancelled();
}
