package com.android.alog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * decoded data reading/acquisition class
 *
 *
 */
@SuppressWarnings("unused")
public abstract class UtilEncryptedData {
	/**
	 * Read & decrypted server_setting.dat
	 *
	 * @param context the context
	 * @param cipher  cipher for decoding data
	 * @return read & decrypted data If an error occurs, null
	 */
	public static byte[] readEncryptedBinary(Context context, Cipher cipher) {
		// Reads the whole server_setting.dat asset and decrypts it in one doFinal. cipher must
		// already be initialized for decryption. Returns null for a missing file, a read error or
		// a cipher error.
		DebugLog.logInfo("UtilEncryptedData", "start - getBinary(Context,Cipher)");
		AssetManager assetManager = context.getResources().getAssets();
		InputStream stream = null;
		try {
			stream = assetManager.open("server_setting.dat");
		} catch (IOException e) {
			// Compares the exact class name, so a subclass of FileNotFoundException is logged as a
			// general IOException.
			if (e.getClass().getName().equals("java.io.FileNotFoundException")) {
				// File does not exist.
				DebugLog.logDebug("UtilEncryptedData", "server_setting.dat Not Found");
			} else {
				DebugLog.logErrorWithThrowable("UtilEncryptedData", "IOException", e);
			}
			DebugLog.logInfo("UtilEncryptedData", "end - IOException - getBinary(Context,Cipher)");
			return null;
		}

		if (stream == null) {
		    return null;
		}

		int length;
		byte[] retBytes = null;
		try {
			// The buffer is sized by available() and filled by one read(). A result of -1 means
			// end of stream and returns null.
			byte[] bytes = new byte[stream.available()];
			length = stream.read(bytes);
			if (length < 0) {
				DebugLog.logInfo("UtilEncryptedData", "end - length 0 - getBinary(Context,Cipher)");
				return null;
			}
			// doFinal returns the cipher to its initialized state, so the same Cipher object can
			// decrypt again.
			retBytes = cipher.doFinal(bytes);
		} catch (IOException e) {
			DebugLog.logErrorWithThrowable("UtilEncryptedData", "IOException", e);
			DebugLog.logInfo("UtilEncryptedData", "end - IOException - getBinary(Context,Cipher)");
			return null;
		} catch (IllegalBlockSizeException e) {
			DebugLog.logErrorWithThrowable("UtilEncryptedData", "IllegalBlockSizeException", e);
			DebugLog.logInfo("UtilEncryptedData", "end - IllegalBlockSizeException - getBinary(Context,Cipher)");
			return null;
		} catch (BadPaddingException e) {
			DebugLog.logErrorWithThrowable("UtilEncryptedData", "IllegalBlockSizeException", e);
			DebugLog.logInfo("UtilEncryptedData", "end - BadPaddingException - getBinary(Context,Cipher)");
			return null;
		} finally {
			// Runs on every path after a successful open, including the early return on -1.
			try {
				stream.close();
			} catch (IOException e) {
				DebugLog.logErrorWithThrowable("UtilEncryptedData", "IOException", e);
			}
		}

		DebugLog.logInfo("UtilEncryptedData", "end - getBinary(Context,Cipher)");
		return retBytes;
	}

	/**
	 * Decryption key generation method
	 *
	 * @param password decryption(encryption) key
	 * @return Success cipher for decoding data<br>
	 * failure null<br>
	 */
	@SuppressLint("GetInstance")
	public static Cipher createCipher(String password) {
		// Returns null for a null password or when any JCE step fails. Otherwise returns an
		// AES/CBC cipher in decrypt mode.
		DebugLog.logInfo("UtilEncryptedData", "start - getCipher()");
		if (password == null) {
			DebugLog.logInfo("UtilEncryptedData", "end - parameter invalid - getCipher()");
			return null;
		}

		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (NoSuchAlgorithmException e) {
			DebugLog.logErrorWithThrowable("UtilEncryptedData", "NoSuchAlgorithmException", e);
			DebugLog.logInfo("UtilEncryptedData", "end - NoSuchAlgorithmException - getCipher()");
			return null;
		} catch (NoSuchPaddingException e) {
			DebugLog.logErrorWithThrowable("UtilEncryptedData", "NoSuchPaddingException", e);
			DebugLog.logInfo("UtilEncryptedData", "end - NoSuchPaddingException - getCipher()");
			return null;
		}

		MessageDigest instance;
		try {
			instance = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			DebugLog.logErrorWithThrowable("UtilEncryptedData", "NoSuchAlgorithmException", e);
			DebugLog.logInfo("UtilEncryptedData", "end - NoSuchAlgorithmException - getCipher()");
			return null;
		}

		try {
			instance.update(password.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			DebugLog.logErrorWithThrowable("UtilEncryptedData", "UnsupportedEncodingException", e);
			DebugLog.logInfo("UtilEncryptedData", "end - UnsupportedEncodingException - getCipher()");
			return null;
		}
		// MD5 always yields 16 bytes, so any password, long or empty, becomes a 128-bit AES key.
		SecretKeySpec key = new SecretKeySpec(instance.digest(), "AES");
		// 16 bytes, the AES block size. It must equal the IV used to encrypt the asset, or the
		// first decrypted block comes out wrong.
		IvParameterSpec ivSpec = new IvParameterSpec(new byte[]{(byte) 0xba, 0x0a, 0x6d, 0x71, (byte) 0xcc, (byte) 0x9f, (byte) 0xb7, (byte) 0x93, 0x42, 0x3f, (byte) 0xf2, 0x37, (byte) 0xc4, 0x24, (byte) 0x92, 0x56});
		try {
			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
		} catch (InvalidKeyException e) {
			DebugLog.logErrorWithThrowable("UtilEncryptedData", "InvalidKeyException", e);
			DebugLog.logInfo("UtilEncryptedData", "end - InvalidKeyException - getCipher()");
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			DebugLog.logErrorWithThrowable("UtilEncryptedData", "InvalidAlgorithmParameterException", e);
			DebugLog.logInfo("UtilEncryptedData", "end - InvalidAlgorithmParameterException - getCipher()");
			return null;
		}

		DebugLog.logInfo("UtilEncryptedData", "end - getCipher()");
		return cipher;
	}

	/**
	 * Get the 'lineNO' specific line in "server_setting.dat" file which has been read and decrypted.
	 *
	 * @param context the context
	 * @param lineNo  the line number to be retrieved Success specific line that has been read and<br>
	 *                decrypted.<br>
	 *                failure null<br>
	 *                @hide
	 */
	public static String getDecryptedEntry(Context context, int lineNo) {
		// Decrypts the whole file on every call. lineNo is a 0-based index and must be below the
		// number of lines.
		DebugLog.logInfo("UtilEncryptedData", "start - getData(Context,int)");
		// A run or a test on this machine names its servers in the setting "alog_server_setting"
		// (preferences "alog"), lines laid out as in the asset; otherwise the asset is read.
		String serverSetting = context.getSharedPreferences("alog", Context.MODE_PRIVATE).getString("alog_server_setting", null);
		if (serverSetting != null) {
			return serverSetting.split("\n")[lineNo];
		}
		Cipher cipher = UtilModel.getCipher3();
		if (cipher == null) {
			DebugLog.logInfo("UtilEncryptedData", "end - Cipher null - getData(Context,int)");
			return null;
		}
		byte[] binary = readEncryptedBinary(context, cipher);
		if (binary == null) {
			DebugLog.logInfo("UtilEncryptedData", "end - binary null - getData(Context,int)");
			return null;
		}
		String readString;
		try {
			readString = new String(binary, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			DebugLog.logException("UtilEncryptedData", e);
			DebugLog.logInfo("UtilEncryptedData", "end - UnsupportedEncodingException - getData(Context,int)");
			return null;
		}

		// split drops trailing empty strings and keeps any "\r". Index 1 is the server info, 2 the
		// user name, 3 the password, 4 the file URL, 5 the config URL and 6 the API key. No getter
		// reads index 0.
		String[] lines = readString.split("\n");
		DebugLog.logInfo("UtilEncryptedData", "end - getData(Context,int)");
		return lines[lineNo];
	}

	/**
	 * Read and decrypted the username from server_setting.dat<br>
	 *
	 *
	 * @param context the context
	 * @return Success Username that has been read and decrypted<br>
	 * failure null<br>
	 */
	public static String getDecryptedUserName(Context context) {
		DebugLog.logInfo("UtilEncryptedData", "start - getDecUserName(Context)");
		String ret = getDecryptedEntry(context, 2);
		DebugLog.logInfo("UtilEncryptedData", "end - getDecUserName(Context)");
		return ret;
	}

	/**
	 * Read and decrypted password from server_setting.dat<br>
	 *
	 *
	 * @param context the context
	 * @return String Returned<br>
	 * Success password that has been read and decrypted<br>
	 * failure null<br>
	 */
	public static String getDecryptedPassword(Context context) {
		DebugLog.logInfo("UtilEncryptedData", "start - getDecPassword(Context)");
		String ret = getDecryptedEntry(context, 3);
		DebugLog.logInfo("UtilEncryptedData", "end - getDecPassword(Context)");
		return ret;
	}

	/**
	 * Read and decrypt the server information from server_setting.dat<br>
	 *
	 *
	 * @param context the context
	 * @return Success server information that has been read and decrypted<br>
	 * null fail<br>
	 * @hide
	 */
	public static String getDecryptedServerInfo(Context context) {
		DebugLog.logInfo("UtilEncryptedData", "start - getDecServerInfo(Context)");
		String ret = getDecryptedEntry(context, 1);
		DebugLog.logInfo("UtilEncryptedData", "end - getDecServerInfo(Context");
		return ret;
	}

	/**
	 * Read and decrypt the file DL URL from server_setting.dat<br>
	 *
	 *
	 * @param context the context
	 * @return Success file DL URL that has been read and decrypted<br>
	 * null fail<br>
	 * @hide
	 */
	public static String getDecryptedFileUrl(Context context) {
		DebugLog.logInfo("UtilEncryptedData", "start - getDecFileDLUrl(Context)");
		String ret = getDecryptedEntry(context, 4);
		DebugLog.logInfo("UtilEncryptedData", "end - getDecFileDLUrl(Context)");
		return ret;
	}

	/**
	 * Read and decrypt the config DL URL from server_setting.dat<br>
	 *
	 *
	 * @param context the context
	 * @return Success config DL URL that has been read and decrypted<br>
	 * null fail<br>
	 * @hide
	 */
	public static String getDecryptedConfigUrl(Context context) {
		DebugLog.logInfo("UtilEncryptedData", "start - getDecConfigDLUrl(Context)");
		String ret = getDecryptedEntry(context, 5);
		DebugLog.logInfo("UtilEncryptedData", "end - getDecConfigDLUrl(Context");
		return ret;
	}

	/**
	 * Read and decrypt the config DL API key from server_setting.dat<br>
	 *
	 *
	 * @param context the context
	 * @return success read authentication information<br>
	 * null fail<br>
	 */
	public static String getDecryptedConfigApiKey(Context context) {
		DebugLog.logInfo("UtilEncryptedData", "start - getDecConfigDLAPIKey(Context)");
		String ret = getDecryptedEntry(context, 6);
		DebugLog.logInfo("UtilEncryptedData", "end - getDecConfigDLAPIKey(Context");
		return ret;
	}
}
