/*
 * Adds a station feed item as one tab-separated line at the top of a UTF-8 memo file in the app's
 * files directory. encodeItem builds the line from a timestamp key, a formatted date and the
 * item's fields. add reads the existing file, puts the new line with CRLF in front of it and
 * writes everything to a temporary file. It then renames that file over the original and returns
 * OK or ERROR_IO.
 */
package jp.solvolor.LibClient;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.solvolor.LibBase.DataUtil;
import jp.solvolor.LibUtil.LogCategory;

public class SolvolorMemo {
	static final LogCategory log = new LogCategory("RkBookmark");

    public static final int OK = 1;
    public static final int ERROR_SDCard = 2;
    public static final int ERROR_IO = 3;

	static final boolean debug = true;

	public static final String FILENAME = "solvolor_memo.txt";

	public static final String BROAD_TYPE_NON = "---";
	
	static String encodeItem(
			SolvolorStationFeed.Item item, Date key_date) {
		String time = "??:??";
		// Characters 11 to 15 of the stamp are taken as the time, and a stamp shorter than 16
		// characters leaves "??:??".
		if (item.stamp != null && item.stamp.length() >= 16) {
			time = item.stamp.substring(11, 16);
		}
		String key = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE).format(key_date);
		ArrayList<String> cols = new ArrayList<String>();
		cols.add(key);
		// The 14-digit key is sliced at 0-4, 4-6 and 6-8 to give the year, month and day for the
		// second column.
		cols.add(String.format("%s年%s月%s日", key.substring(0,4), key.substring(4,6), key.substring(6,8)));
		
		// item.type must be non-null. Music items use their title for both the Title and Memo
		// columns, and other items use desc.
		boolean bMusicType = item.type.equals("music");

		cols.add(item.type);			// Type
		cols.add(bMusicType?item.title:item.desc);		// Title
		cols.add(item.artist);			// Artist

		cols.add(bMusicType?item.title:item.desc);		// Memo
		
		cols.add(time);					// Time
		
		cols.add(item.href);				// HREF
		
		StringBuffer sb = new StringBuffer();
		int n = 0;
		for (String s : cols) {
			// The separator is added before the null check, so a null column still leaves an empty
			// field and later columns keep their positions.
			if (n++ != 0) {
				sb.append("\t");
			}
			if (s == null) continue;
			// Control characters, including tabs and line breaks, become spaces so a value cannot
			// split a column or a line.
			s = s.replaceAll("[\\x00-\\x1f]", " ");
			s = s.trim();
			sb.append(s);
		}
		if (debug) {
			Log.d("bookmark", sb.toString());
		}
		return sb.toString();
	}
	
	
	public static int add(Context context,
			SolvolorStationFeed.Item item) {
		try {
			final File datafile = context.getFileStreamPath(FILENAME);
			final File tempfile = context.getFileStreamPath(FILENAME + ".tmp");
			
			String data = "";
			if (datafile.exists()) {
				data = DataUtil.decodeUTF8(DataUtil.loadFile(datafile));
			}
			
			StringBuffer sb = new StringBuffer();
			sb.append(encodeItem(item, new Date()));
			sb.append("\r\n");
			// The existing content follows the new line, so the newest entry is always first.
			sb.append(data);
			data = sb.toString();
			
			if (tempfile.exists()) {
				// A leftover temporary file from an earlier failed attempt is removed before
				// writing.
				tempfile.delete();
			}
			DataUtil.saveFile(tempfile, data.getBytes("UTF-8"));
			// If the rename fails, the data file keeps its previous contents.
			if (tempfile.renameTo(datafile)) {
				return OK;
			} else {
				log.e("rename failed.");
				return ERROR_IO;
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			return ERROR_IO;
		}
	}
}
