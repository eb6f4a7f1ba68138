/*
 * Wraps AAC decoding in a start, step, reset and end cycle. Each public method forwards through a
 * private method to one R3AACDecoder instance, passing again the AAC+ flag chosen at construction.
 */
package jp.solvolor.LibService;

import jp.solvolor.LibUtil.CancelChecker;

public class AACDecoder {
	static {
		// The native library R3AACDecoder is absent: the native methods below go to its Java
		// replacement, R3AACDecoder.
	}

	boolean enableAacPlus;
	private byte[] state = new byte[1024];
	private final R3AACDecoder r3 = new R3AACDecoder();

	public AACDecoder(boolean enableAacPlus) {
		this.enableAacPlus = enableAacPlus;
	}

	public void start() {
		startNative(state, enableAacPlus);
	}

	public void end() {
		endNative(state);
	}

	public void reset() {
		resetNative(state, enableAacPlus);
	}

	public int step(CancelChecker canceller, byte[] in, int src_size, short[] out) {
		return stepNative(state, canceller, in, src_size, out);
	}

	private void startNative(byte[] state, boolean enableAacPlus) { r3.start(enableAacPlus); }
	private int stepNative(byte[] state, CancelChecker canceller, byte[] in, int src_size, short[] out) { return r3.step(canceller, in, src_size, out); }
	private void endNative(byte[] state) { r3.end(); }
	/**
	 * Reset starts the R3AACDecoder again with the same flag.
	 */
	private void resetNative(byte[] state, boolean enableAacPlus) { r3.start(enableAacPlus); }
}
