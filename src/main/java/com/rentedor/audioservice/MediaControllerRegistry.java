/*
 * Keeps the current MediaLibrarySession in a volatile static field, plus one listener that is told
 * when the session is set or cleared. Clearing the session or removing the listener only takes
 * effect for the instance currently held, so an outdated owner cannot drop a newer one.
 */
package com.rentedor.audioservice;

import androidx.media3.session.MediaLibraryService;

public abstract class MediaControllerRegistry {

    public interface ControllerListener {
        void onControllerSet(MediaLibraryService.MediaLibrarySession controller);
        void onControllerCleared(MediaLibraryService.MediaLibrarySession controller);
    }

    public static volatile MediaLibraryService.MediaLibrarySession controller;
    public static volatile ControllerListener listener;

    public static MediaLibraryService.MediaLibrarySession getController() {
        return controller;
    }

    public static void setController(MediaLibraryService.MediaLibrarySession c) {
        controller = c;
        // The listener is read once into a local, so a concurrent removeListener cannot null it
        // between the check and the call. It is notified even when c is null.
        ControllerListener l = listener;
        if (l != null) l.onControllerSet(c);
    }

    public static void clearController(MediaLibraryService.MediaLibrarySession c) {
        if (controller == c) {
            controller = null;
            ControllerListener l = listener;
            if (l != null) l.onControllerCleared(c);
        }
    }

    public static void addListener(ControllerListener l) {
        // Only one listener is kept, and adding replaces any earlier one.
        listener = l;
    }

    public static void removeListener(ControllerListener l) {
        if (listener == l) listener = null;
    }
}
