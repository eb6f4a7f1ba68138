package jp.solvolor.LibService;

import jp.solvolor.LibUtil.CancelChecker;

public class AACDecoder {
	static {
		// Loaded in the static initializer so the native methods are bound before any instance
		// exists.
		System.loadLibrary("R3AACDecoder");
	}

	boolean enableAacPlus;
	/**
	 * Every native call receives this same buffer, so it carries one decoder's state from start
	 * through step and reset to end.
	 */
	private byte[] state = new byte[1024];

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

	private native void startNative(byte[] state, boolean enableAacPlus);
	private native int stepNative(byte[] state, CancelChecker canceller, byte[] in, int src_size, short[] out);
	private native void endNative(byte[] state);
	private native void resetNative(byte[] state, boolean enableAacPlus);
}
