/*
 * Loads a JSON file whose top-level keys are area ids, each mapped to an object of station ids,
 * and keeps a station only when its value is a nonzero integer. parseJSON reads the whole file
 * into memory, decodes it as UTF-8 and builds the map. isNonAreaFree then answers lookups from
 * that map without further I/O.
 */
package jp.solvolor.LibBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import jp.solvolor.LibUtil.TextUtil;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class SolvolorNonAreaFreeStation extends HashMap<String,HashSet<String>> {
	static public SolvolorNonAreaFreeStation parseJSON(File file) {
		try {
			FileInputStream is = new FileInputStream(file);
			try {
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				byte[] tmp = new byte[4096];
				for (;;) {
					int delta = is.read(tmp, 0, tmp.length);
					// read returns -1 at end of stream, and the chunks collected up to then form
					// the complete file.
					if (delta < 0) break;
					bao.write(tmp, 0, delta);
				}
				JSONObject src = new JSONObject(TextUtil.decodeUTF8(bao.toByteArray()));
				final SolvolorNonAreaFreeStation dst = new SolvolorNonAreaFreeStation();
				for (Iterator<String> it = src.keys(); it.hasNext();) {
					String key = it.next();
					JSONObject src2 = src.optJSONObject(key);
					// Values that are not objects are skipped, while an area whose object holds no
					// nonzero entries still gets an empty set.
					if (src2 == null) continue;
					HashSet<String> dst2 = new HashSet<>();
					dst.put(key, dst2);
					for (Iterator<String> it2 = src2.keys(); it2.hasNext();) {
						String key2 = it2.next();
						int v = src2.optInt(key2, 0);
						// optInt yields 0 for a missing or non-numeric value, so
						// {"s1":1,"s2":0,"s3":"x"} keeps only s1.
						if (v == 0) continue;
						dst2.add(key2);
					}
				}
				return dst;
			} finally {
				is.close();
			}
		} catch (Throwable ex) {
			// A missing file or malformed JSON returns null rather than an empty map, so callers
			// must check for null.
			ex.printStackTrace(); 
			return null;
		}
	}
	
	public boolean isNonAreaFree(String area_id, String station_id) {
		final HashSet<String> station_map = get(area_id);
		// An area absent from the map counts as false for every station.
		return (station_map != null && station_map.contains(station_id));
	}
}
