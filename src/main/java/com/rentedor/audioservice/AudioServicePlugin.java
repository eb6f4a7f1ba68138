/*
 * Connects the Dart side to the Android audio service over two method channels and keeps one
 * static, lock-guarded FlutterEngine for every caller until it is disposed. Attaching registers
 * this plugin as the service's playback and browse handler, installs the session hook and then
 * starts the service. Dart's setQueue, setMediaItem and setState calls update the running
 * service's session, and setState is first parsed into a PlaybackSnapshot. In the other direction,
 * each callback packs its arguments into a name-to-value map. Browse calls also pass a reply that
 * turns Dart's answer into exactly one PlaybackListener call.
 */
package com.rentedor.audioservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import app.session.PlaybackListener;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio_service plugin: it owns the FlutterEngine that the UI and background playback share, so
 * one Dart isolate serves both. The engine is made on first use and kept until disposed. Attached
 * to the engine, it hooks the Media3 session host (Media3LibraryServiceHost) to the session, starts
 * the audio service and joins it to the Dart side: the Dart side sets the session's queue, item and
 * state on the handler channel, and the session's commands (the MediaBrowserCallbacks this plugin
 * is) reach the Dart side on the client channel, each by the callback's name with its arguments
 * by their names.
 */
public class AudioServicePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler,
        AudioService.MediaBrowserCallbacks {
    /**
     * Native-to-Dart direction: session commands go out on this channel, so the name must match
     * the one the Dart side listens on.
     */
    static final String CLIENT_CHANNEL = "com.rentedor.audioservice.client";
    /**
     * Dart-to-native direction: onMethodCall answers calls arriving on this channel.
     */
    static final String HANDLER_CHANNEL = "com.rentedor.audioservice.handler";
    /**
     * Read and written only inside the two synchronized static methods, so concurrent callers get
     * the same engine.
     */
    private static FlutterEngine flutterEngine;
    private static Context applicationContext;
    /**
     * Null until onAttachedToEngine runs; invoke used before then throws a NullPointerException.
     */
    private MethodChannel clientChannel;
    /** The session's callback: media keys become the callbacks below, the rest reach them as they are. */
    private final AudioService.MediaCallback sessionCallback = MediaSessionFactory.createMediaButtonReceiver(
            () -> AudioService.instance,
            () -> MediaSessionFactory.createMediaButtonHandler(AudioService.instance.mediaSession, () -> AudioService.instance),
            null);

    public static synchronized FlutterEngine getFlutterEngine(Context context) {
        // A destroyed engine is replaced as well as a missing one, so callers never get an engine
        // that has already been torn down.
        if (flutterEngine == null || flutterEngine.isDestroyed()) {
            // Built on the application context so the engine does not hold the caller's activity
            // or service.
            flutterEngine = new FlutterEngine(context.getApplicationContext());
        }
        return flutterEngine;
    }

    public static synchronized void disposeFlutterEngine() {
        if (flutterEngine != null) {
            flutterEngine.destroy();
            // Cleared so the next getFlutterEngine call builds a fresh engine instead of returning
            // the destroyed one.
            flutterEngine = null;
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        applicationContext = binding.getApplicationContext();
        // Controllers (system UI, Android Auto) reach the Media3 session host; browsing goes to
        // the Dart side's browse callbacks.
        BrowseCallback browse = new BrowseCallback(applicationContext);
        // The controller holder and the session hook are set before the service starts, so a
        // controller that binds early finds the browse path ready.
        MediaControllerHolder.setController(browse);
        Media3LibraryServiceHost.setSessionHook(new SessionHostProvider(applicationContext, browse));
        clientChannel = new MethodChannel(binding.getBinaryMessenger(), CLIENT_CHANNEL);
        new MethodChannel(binding.getBinaryMessenger(), HANDLER_CHANNEL).setMethodCallHandler(this);
        // Set before startService, so the service's session callback finds a Dart listener once it
        // runs; while listener is null, those calls are dropped.
        AudioService.listener = this;
        AudioService.browserCallbacks = this;
        applicationContext.startService(new Intent(applicationContext, AudioService.class));
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Cleared only if still this instance, so detaching an older plugin does not remove the
        // handler a newer attachment installed.
        if (AudioService.listener == this) AudioService.listener = null;
        if (AudioService.browserCallbacks == this) AudioService.browserCallbacks = null;
        applicationContext = null;
    }

    /** The Dart side's queue, item and state, to the running service's session. */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // A call made with no service running is still answered with success, so the Dart future
        // completes while the update is dropped.
        if (AudioService.instance == null) {
            // The service is not running yet (or has stopped); there is no session to update.
            result.success(null);
            return;
        }
        AudioService.MediaSessionApi session = AudioService.instance.mediaSession;
        // Each branch replies exactly once: a recognised method falls through to the single
        // success below, and an unknown one returns straight after notImplemented.
        switch (call.method) {
            case "setQueue":
                // The session is handed sessionCallback along with the queue, so controller
                // commands on that queue come back through this plugin's callbacks.
                session.updateState(sessionCallback, MediaItemMessage.fromMapList(call.argument("queue")));
                break;
            case "setMediaItem":
                session.setExtras(MediaItemMessage.fromMap(call.argument("mediaItem")));
                break;
            case "setState":
                session.setCallback(toSnapshot(call.arguments()));
                break;
            default:
                result.notImplemented();
                return;
        }
        result.success(null);
    }

    /**
     * The state by the snapshot's field names (processingState by its name; controls as icon,
     * label, action and an optional customAction); the framework state code follows from them.
     */
    static AudioService.PlaybackSnapshot toSnapshot(Map<?, ?> raw) {
        // valueOf needs the exact enum name, so a missing or unknown processingState throws and
        // the call never reaches its success reply.
        AudioService.ProcessingState processingState = AudioService.ProcessingState.valueOf((String) raw.get("processingState"));
        // Only a real true counts as playing; an absent or null value reads as false.
        boolean playing = Boolean.TRUE.equals(raw.get("playing"));
        long actions = toLong(raw.get("actions"));
        List<AudioService.ControlInfo> controls = new ArrayList<>();
        // An absent controls entry gives an empty list, not an error.
        for (Object item : raw.get("controls") == null ? new ArrayList<>() : (List<?>) raw.get("controls")) {
            Map<?, ?> control = (Map<?, ?>) item;
            Map<?, ?> custom = (Map<?, ?>) control.get("customAction");
            controls.add(new AudioService.ControlInfo((String) control.get("icon"), (String) control.get("label"),
                    toLong(control.get("action")), custom == null ? null : new AudioService.CustomAction(
                            (String) custom.get("action"), (String) custom.get("label"), (String) custom.get("icon"),
                            (Map) custom.get("extras"))));
        }
        // The framework state code is computed here from processingState, playing and actions
        // rather than sent by Dart. Absent numbers read as 0 and absent speed as 1.0, so a map
        // holding only processingState still builds a paused, position-0 snapshot.
        return new AudioService.PlaybackSnapshot(actions, processingState, playing,
                PlaybackActions.toPlaybackStateCode(processingState, playing, actions),
                toLong(raw.get("position")), toLong(raw.get("updateTime")),
                raw.get("speed") == null ? 1.0f : ((Number) raw.get("speed")).floatValue(),
                toLong(raw.get("bufferedPosition")), (Integer) raw.get("errorCode"), (String) raw.get("errorMessage"),
                (Integer) raw.get("queueIndex"), (Map<?, ?>) raw.get("extras"), (int) toLong(raw.get("repeatMode")),
                (int) toLong(raw.get("shuffleMode")), Boolean.TRUE.equals(raw.get("captioningEnabled")), controls);
    }

    private static long toLong(Object value) {
        // Accepts any Number, so a value that arrives as Integer or as Long both work; null
        // becomes 0.
        return value == null ? 0L : ((Number) value).longValue();
    }

    /** Calls the Dart side's callback method with its arguments, given as name, value pairs. */
    private void invoke(String method, Object... arguments) {
        // The null is typed as the reply, so this overload resolves to the one below and the
        // arguments array is passed through unwrapped.
        invoke(method, null, arguments);
    }

    private void invoke(String method, MethodChannel.Result reply, Object... arguments) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate name and value, for example ("position", 5000L) becomes {"position":
        // 5000}. An odd count throws, and a repeated name keeps its last value.
        for (int i = 0; i < arguments.length; i += 2) {
            map.put((String) arguments[i], arguments[i + 1]);
        }
        // A null reply sends the call without waiting for any answer from Dart.
        clientChannel.invokeMethod(method, map, reply);
    }

    /** The Dart side's answer to a browse request: a list of items, one item, or none. */
    private static MethodChannel.Result toListener(PlaybackListener listener) {
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                // Any answer that is neither a list nor a map, including null, is treated as no
                // result.
                if (result instanceof List) listener.onQueueChanged(MediaItemMessage.fromMapList((List) result));
                else if (result instanceof Map) listener.onMediaItemChanged(MediaItemMessage.fromMap((Map) result));
                else listener.onStop();
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // Errors and unimplemented handlers also end in onStop, so the listener gets
                // exactly one call for each request.
                listener.onStop();
            }

            @Override
            public void notImplemented() {
                listener.onStop();
            }
        };
    }

    private static List<Map> toMaps(List<MediaItemMessage> items) {
        List<Map> maps = new ArrayList<>();
        // Each item becomes a map in the form MediaItemMessage.toMap gives.
        for (MediaItemMessage item : items) maps.add(MediaItemMessage.toMap(item));
        return maps;
    }

    /**
     * These plain commands expect no reply, and the argument names are the keys the Dart handler
     * reads.
     */
    @Override public void onPlay() { invoke("onPlay"); }
    @Override public void onPause() { invoke("onPause"); }
    @Override public void onStop() { invoke("onStop"); }
    @Override public void onPrepare() { invoke("onPrepare"); }
    @Override public void onSeekTo(long position) { invoke("onSeekTo", "position", position); }
    @Override public void onSkipToNext() { invoke("onSkipToNext"); }
    @Override public void onSkipToPrevious() { invoke("onSkipToPrevious"); }
    @Override public void onSkipToQueueItem(int index) { invoke("onSkipToQueueItem", "index", index); }
    @Override public void onFastForward() { invoke("onFastForward"); }
    @Override public void onRewind() { invoke("onRewind"); }
    @Override public void onPlayFromMediaId(String mediaId, Bundle extras) {
        // Bundle extras are turned into a map by bundleToMap before they are sent, since the
        // channel carries maps rather than Bundles.
        invoke("onPlayFromMediaId", "mediaId", mediaId, "extras", MediaItemMessage.bundleToMap(extras));
    }
    @Override public void onPlayFromSearch(String query, Bundle extras) {
        invoke("onPlayFromSearch", "query", query, "extras", MediaItemMessage.bundleToMap(extras));
    }
    @Override public void onPlayFromUri(Uri uri, Bundle extras) {
        // The Uri is sent as its string form; a null uri becomes the text "null".
        invoke("onPlayFromUri", "uri", String.valueOf(uri), "extras", MediaItemMessage.bundleToMap(extras));
    }
    @Override public void onPrepareFromMediaId(String mediaId, Bundle extras) {
        invoke("onPrepareFromMediaId", "mediaId", mediaId, "extras", MediaItemMessage.bundleToMap(extras));
    }
    @Override public void onPrepareFromSearch(String query, Bundle extras) {
        invoke("onPrepareFromSearch", "query", query, "extras", MediaItemMessage.bundleToMap(extras));
    }
    @Override public void onPrepareFromUri(Uri uri, Bundle extras) {
        invoke("onPrepareFromUri", "uri", String.valueOf(uri), "extras", MediaItemMessage.bundleToMap(extras));
    }
    @Override public void onSetRating(Map rating) { invoke("onSetRating", "rating", rating); }
    @Override public void onSetMediaItemRating(Map rating, Bundle extras) {
        invoke("onSetMediaItemRating", "rating", rating, "extras", MediaItemMessage.bundleToMap(extras));
    }
    @Override public void onSetRepeatMode(int repeatMode) { invoke("onSetRepeatMode", "repeatMode", repeatMode); }
    @Override public void onSetShuffleMode(int shuffleMode) { invoke("onSetShuffleMode", "shuffleMode", shuffleMode); }
    @Override public void onSetCaptioningEnabled(boolean enabled) { invoke("onSetCaptioningEnabled", "enabled", enabled); }
    @Override public void onSetSpeed(float speed) { invoke("onSetSpeed", "speed", speed); }
    @Override public void onSetVolumeTo(int volume) { invoke("onSetVolumeTo", "volume", volume); }
    @Override public void onAdjustVolume(int direction) { invoke("onAdjustVolume", "direction", direction); }
    @Override public void onCustomAction(String action, Bundle extras) {
        invoke("onCustomAction", "action", action, "extras", MediaItemMessage.bundleToMap(extras));
    }
    /** Media keys reach the Dart side as onPlay, onPause... through the session's callback (sessionCallback). */
    @Override public boolean onMediaButtonEvent(Intent intent) { return false; }
    /**
     * Queue edits carry items converted with toMap, the same form the handler channel's setQueue
     * and setMediaItem read back.
     */
    @Override public void addQueueItem(MediaItemMessage item) { invoke("addQueueItem", "mediaItem", MediaItemMessage.toMap(item)); }
    @Override public void addQueueItemById(String mediaId) { invoke("addQueueItemById", "mediaId", mediaId); }
    @Override public void insertQueueItem(MediaItemMessage item, int index) {
        invoke("insertQueueItem", "mediaItem", MediaItemMessage.toMap(item), "index", index);
    }
    @Override public void insertQueueItemById(String mediaId, int index) {
        invoke("insertQueueItemById", "mediaId", mediaId, "index", index);
    }
    @Override public void removeQueueItemAt(int index) { invoke("removeQueueItemAt", "index", index); }
    @Override public void updateQueue(List<MediaItemMessage> queue) { invoke("updateQueue", "queue", toMaps(queue)); }
    @Override public void updateQueueIds(List<String> mediaIds) { invoke("updateQueueIds", "mediaIds", mediaIds); }
    @Override public void updateQueueItem(MediaItemMessage item) { invoke("updateQueueItem", "mediaItem", MediaItemMessage.toMap(item)); }
    @Override public void loadChildren(String parentId, PlaybackListener result, Bundle options) {
        // Browse calls pass a toListener reply, so the Dart side's return value drives the
        // PlaybackListener the session is waiting on.
        invoke("loadChildren", toListener(result), "parentId", parentId, "options", MediaItemMessage.bundleToMap(options));
    }
    @Override public void loadItem(String mediaId, PlaybackListener result) {
        invoke("loadItem", toListener(result), "mediaId", mediaId);
    }
    @Override public void search(String query, Bundle extras, PlaybackListener result) {
        invoke("search", toListener(result), "query", query, "extras", MediaItemMessage.bundleToMap(extras));
    }
}
