// Stand-in for the guide SDK's missing asset handed to the app: the cached image file of an asset.
package jp.co.dalratix.omotenashiguidelib.defaultcommand.contents;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.Serializable;

public class SUDAsset implements Serializable {
    private final String path;

    public SUDAsset(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** The image, or null when the file is not cached or is no image. */
    public Bitmap getImage() {
        if (path == null || !new File(path).exists()) return null;
        return BitmapFactory.decodeFile(path);
    }
}
