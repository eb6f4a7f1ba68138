package jp.solvolor.LibUtil;

/** Base64 (RFC 4648, with padding, no line breaks). */
public class RkBase64 {
	public static String encodeBytes(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
