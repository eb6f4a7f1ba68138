package jp.solvolor.LibBase;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.TextUtil;

/** Data helpers of the feeds and screens: attributes, files, cached images, the app version. */
public class DataUtil {

	public static String decodeUTF8(byte[] data) {
		return TextUtil.decodeUTF8(data);
	}

	public static int parse_int(String v, int defval) {
		return TextUtil.parse_int(v, defval);
	}

	public static String getTextContent(Node n) {
		return TextUtil.getTextContent(n);
	}

	/** The value of the current tag's attribute, or null. */
	public static String decodeAttribute(XmlPullParser parser, String name) {
		return parser.getAttributeValue(null, name);
	}

	public static byte[] loadFile(File file) throws IOException {
		return TextUtil.loadFile(file);
	}

	public static void saveFile(File file, byte[] data) throws IOException {
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(data);
		} finally {
			os.close();
		}
	}

	/**
	 * Replaces the characters that the device fonts draw wrongly or not at all with the ones they
	 * draw (the wave dash, the minus sign...). With keep_lines false, line breaks become spaces.
	 */
	public static String font_taisaku(String s, boolean keep_lines) {
		if (s == null) return null;
		s = s.replace('\u301c', '\uff5e') // WAVE DASH -> FULLWIDTH TILDE
				.replace('\u2016', '\u2225') // DOUBLE VERTICAL LINE -> PARALLEL TO
				.replace('\u2212', '\uff0d') // MINUS SIGN -> FULLWIDTH HYPHEN-MINUS
				.replace('\u00a2', '\uffe0')
				.replace('\u00a3', '\uffe1')
				.replace('\u00ac', '\uffe2');
		if (!keep_lines) s = s.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
		return s;
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The image kept under key in cache; else the one in the app's file file_name; else the one
	 * downloaded from url with client (into file_name when given). Null when none loads.
	 */
	public static Bitmap getCachedImage(HTTPClient client, Map<String, Bitmap> cache, Context context,
										String key, String file_name, String url) {
		if (cache != null && key != null) {
			synchronized (cache) {
				Bitmap b = cache.get(key);
				if (b != null) return b;
			}
		}
		Bitmap bitmap = null;
		File file = file_name == null ? null : new File(context.getFileStreamPath(""), file_name);
		if (file != null && file.isFile()) bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null && client != null && url != null) {
			if (file != null) {
				File f = client.getFile(null, new String[]{url}, file);
				if (f != null) bitmap = BitmapFactory.decodeFile(f.getPath());
			} else {
				byte[] data = client.getHTTP(url);
				if (data != null && client.rcode == 200) bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}
		if (bitmap != null && cache != null && key != null) {
			synchronized (cache) {
				cache.put(key, bitmap);
			}
		}
		return bitmap;
	}
}
