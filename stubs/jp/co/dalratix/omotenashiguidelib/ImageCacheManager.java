// Stand-in for the guide SDK's missing image cache: an asset's image is the file that sync stored
// under filesDir/cache; cache() reports it when present.
package jp.co.dalratix.omotenashiguidelib;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import jp.co.dalratix.omotenashiguidelib.resourcedecorators.AssetDecorator;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.UserLanguageDecorator;

public class ImageCacheManager {
    public interface ImageCacheListener {
        void onCached(File file);

        void onError(Exception e);
    }

    private static final ImageCacheManager instance = new ImageCacheManager();

    public static ImageCacheManager getInstance() {
        return instance;
    }

    private final Map<String, File> cached = new HashMap<>();

    public void cache(String id, UserLanguageDecorator language, ImageCacheListener listener) {
        File file;
        synchronized (cached) {
            file = cached.get(id);
        }
        if (file == null) {
            AssetDecorator asset = AssetDecorator.findByUuid(id);
            String path = asset == null || language == null ? null : asset.getLocalizedFile(language);
            if (path != null) file = new File(new File(OmotenashiGuide.getContext().getFilesDir(), "cache"), path);
        }
        if (file == null || !file.exists()) {
            listener.onError(new FileNotFoundException(id));
            return;
        }
        synchronized (cached) {
            cached.put(id, file);
        }
        listener.onCached(file);
    }

    public void clear() {
        synchronized (cached) {
            cached.clear();
        }
    }
}
