package com.rentedor.audioservice;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import app.session.PlaybackListener;

import java.util.List;
import java.util.function.Supplier;

/**
 * The audio service's log and the small lookups its browse and session paths share: the running
 * service, the Dart side's callbacks, the seek just sent to Dart (so a controller's repeat of it
 * is not sent twice) and the session callback of the public library.
 */
public final class Log2 {
    static final String TAG = "AudioService";
    private static final long SEEK_WINDOW_MS = 500L;
    private static long lastSeekPosition = -1L;
    private static long lastSeekAt;
    private static boolean lastSeekFromController;

    private Log2() {
    }

    public static void logEvent(Context context, String event) {
        Log.d(TAG, event);
    }

    public static String serviceKey() {
        return AudioService.class.getName();
    }

    public static String diagnosticKey() {
        return "browse";
    }

    public static String readyKey() {
        return "ready";
    }

    public static void traceBrowse(Context context) {
        Log.d(TAG, "browse waits for the Dart side's callbacks");
    }

    /** The running service, if any; the warm-up passes when it is there. */
    public static Supplier<AudioService> pendingWarmUp() {
        return () -> AudioService.instance;
    }

    public static PlaybackListener noopListener() {
        return new PlaybackListener() {
            @Override public void onMediaItemChanged(MediaItemMessage item) { }
            @Override public void onQueueChanged(List<MediaItemMessage> queue) { }
            @Override public void onStop() { }
        };
    }

    /** Passes the Dart side's answers on to listener, logging each. */
    public static PlaybackListener wrapCallback(PlaybackListener listener) {
        return new PlaybackListener() {
            @Override public void onMediaItemChanged(MediaItemMessage item) {
                Log.d(TAG, "item " + (item == null ? null : item.id));
                listener.onMediaItemChanged(item);
            }
            @Override public void onQueueChanged(List<MediaItemMessage> queue) {
                Log.d(TAG, "children " + (queue == null ? 0 : queue.size()));
                listener.onQueueChanged(queue);
            }
            @Override public void onStop() {
                Log.d(TAG, "no children");
                listener.onStop();
            }
        };
    }

    public static void playFromMediaId(String mediaId, Bundle extras) {
        Log.d(TAG, "playFromMediaId " + mediaId + " with no Dart listener");
    }

    /** No action handler stands beside the Dart listener here: the caller's default applies. */
    public static boolean handleAction(String action) {
        Log.d(TAG, "action " + action);
        return false;
    }

    public static boolean prepare() {
        Log.d(TAG, "prepare with no Dart listener");
        return false;
    }

    public static void recordPosition(long position) {
        Log.d(TAG, "seek " + position);
    }

    /** True when the same seek was just sent from the same side. */
    public static synchronized boolean isRecentSeek(boolean fromController, long position) {
        return lastSeekFromController == fromController && lastSeekPosition == position
                && SystemClock.elapsedRealtime() - lastSeekAt < SEEK_WINDOW_MS;
    }

    public static synchronized void markSeek(boolean fromController, long position) {
        lastSeekFromController = fromController;
        lastSeekPosition = position;
        lastSeekAt = SystemClock.elapsedRealtime();
    }

    /** The callback of the public library session, answering browse requests through client. */
    public static ServiceBridge.LibrarySessionCallback libraryName(ServiceBridge.ClientApi client) {
        ServiceBridge.SessionBinding binding =
                new ServiceBridge.SessionBinding(null, null, new ServiceBridge.ClientMessenger(client));
        return new ServiceBridge.LibrarySessionCallback(new ServiceBridge.StateProvider(
                new ServiceBridge.StateHolder(new ServiceBridge.MediaSessionState(
                        new ServiceBridge.SessionBindingHolder(binding)))));
    }

    public static final class ServiceLookup {
        public static AudioService find(String key) {
            AudioService service = AudioService.instance;
            return service != null && service.getClass().getName().equals(key) ? service : null;
        }
    }

    public static final class Diagnostics {
        /** Without browse callbacks, the Dart side's playback listener answers browsing. */
        public static AudioService.MediaBrowserCallbacks resolveCallbacks(String key, String reason) {
            Log.d(TAG, key + ": " + reason);
            return AudioService.listener;
        }

        public static void warmUp(String key) {
            Log.d(TAG, key + " warm-up");
        }
    }

    public static final class Sync {
        public static void pass(String key) {
            Log.d(TAG, key);
        }
    }
}
