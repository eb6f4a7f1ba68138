/*
 * Holds the current media library session in a volatile static field so that updates are visible
 * across threads.
 */
package app.session;

import androidx.media3.session.MediaLibraryService;

public abstract class CallbackHolder {
    public static volatile MediaLibraryService.MediaLibrarySession instance;

    public static MediaLibraryService.MediaLibrarySession getInstance() {
        return instance;
    }

    public static void clearIfCurrent(MediaLibraryService.MediaLibrarySession candidate) {
        // Compares by reference, so a session being torn down cannot clear a newer session that
        // has already replaced it.
        if (instance == candidate) {
            instance = null;
        }
    }

    public static void setInstance(MediaLibraryService.MediaLibrarySession value) {
        instance = value;
    }
}
