package app.auth;

import java.io.UnsupportedEncodingException;

/**
 * Provider of HTTP Basic Authentication headers for use with an HTTP client.
 */
public abstract class BasicAuthHeaders {

    /**
     * Returns the value of an HTTP Basic Authentication header.
     *
     * @param usr
     *            identifies the principal performing a request
     * @param pass
     *            is the object proving authority of the caller
     */
    public static String createBasicAuthHeader(String usr, String pass) {
        try {
            // Latin-1 bytes of "usr:pass" are Base64-encoded. For example, "a" and "b" give "Basic
            // YTpi".
            return "Basic " + okio.ByteString.of((usr + ":" + pass).getBytes("ISO-8859-1")).base64();
        } catch (UnsupportedEncodingException ex) {
            throw new AssertionError(); // ISO-8859-1 should always exist
        }
    }
}
