package jp.solvolor.LibUtil;

import java.io.InputStream;

/**
 * Reads a response body itself instead of letting {@link HTTPClient} buffer it.
 * content_length is -1 when the server sent none. Returns the data that getHTTP hands back,
 * or null on failure.
 */
public interface HTTPClientReceiver {
	byte[] onHTTPClientStream(CancelChecker checker, InputStream in, int content_length);
}
