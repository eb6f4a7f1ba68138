package jp.galdenia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtil {

	/** Decodes a cached image file; null when the file is missing or no image. */
	public static Bitmap decodePurgeableBitmap(File file){
		if(file == null || !file.isFile()) return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
