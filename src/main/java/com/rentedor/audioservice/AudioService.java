package com.rentedor.audioservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.net.Uri;
import android.os.IBinder;
import android.view.KeyEvent;

import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import app.session.PlaybackListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The audio service: the foreground service that keeps playback alive while the app is in the
 * background. The running instance is kept in {@link #instance} so the app can stop it.
 */
public class AudioService extends Service {
    public static AudioService instance;
    /** The Dart side's handlers: playback requests go to listener, browse requests to browserCallbacks. */
    public static MediaBrowserCallbacks listener;
    public static MediaBrowserCallbacks browserCallbacks;
    private static volatile boolean shuttingDown;
    /** The Media3 session this service publishes the Dart side's queue and state to. */
    public MediaSessionApi mediaSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        shuttingDown = false;
        mediaSession = MediaSessionFactory.createSessionHandle(this);
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        mediaSession.release();
        shuttingDown = false;
        super.onDestroy();
    }

    /** True from detachService until the service is destroyed. */
    public static boolean isShuttingDown() {
        return shuttingDown;
    }

    /** The session host's task was removed: this service stops with it. */
    public static void detachService(Media3LibraryServiceHost host) {
        AudioService service = instance;
        if (service != null) {
            shuttingDown = true;
            service.stopSelf();
        }
    }

    /** The controls the Dart side shows, as the session holds them. */
    public List<ControlInfo> getQueue() {
        return ((MediaSessionFactory.MediaSessionHandle) mediaSession).delegate.controller.customLayout;
    }

    public int[] getCompactIndices() {
        return ((MediaSessionFactory.MediaSessionHandle) mediaSession).delegate.controller.customLayoutIndices;
    }

    /** The children loaded for a browse parent. */
    public List<MediaItemMessage> getChildren(String parentId) {
        return BrowserGateway.getCachedStatic(parentId);
    }

    public static ActionMapper createActionMapper() {
        return new ActionMapper();
    }

    /**
     * A callback whose media-button events go through isButtonHandled and whose other calls reach
     * the Dart side's listener (ignored while none is set).
     */
    public static MediaCallback createMediaCallback(Supplier receiverSupplier,
            MediaButtonReceiver2.MediaButtonCallback callback, Predicate<Intent> isButtonHandled) {
        return (MediaCallback) Proxy.newProxyInstance(MediaCallback.class.getClassLoader(),
                new Class<?>[] {MediaCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMediaButtonEvent")) {
                        return isButtonHandled.test((Intent) args[0]);
                    }
                    MediaBrowserCallbacks target = listener;
                    return target == null ? null : method.invoke(target, args);
                });
    }

    public static MediaButtonReceiver2 createMediaButtonHandler(MediaSessionApi session, Supplier serviceSupplier) {
        return new MediaButtonReceiver2(session, serviceSupplier);
    }

    /** A media key pressed: the Dart side's listener gets the call the key stands for. */
    public static void handleMediaButtonEvent(MediaButtonReceiver2 receiver, KeyEvent event) {
        MediaBrowserCallbacks target = listener;
        if (receiver == null || receiver.serviceSupplier.get() == null || target == null) return;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY: target.onPlay(); break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE: target.onPause(); break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Toggles by the playing state the Dart side last set on the session.
                if (AudioServicePlayer.isPlaying(((MediaSessionFactory.MediaSessionHandle) receiver.session)
                        .delegate.controller.playbackState)) target.onPause();
                else target.onPlay();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP: target.onStop(); break;
            case KeyEvent.KEYCODE_MEDIA_NEXT: target.onSkipToNext(); break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: target.onSkipToPrevious(); break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: target.onFastForward(); break;
            case KeyEvent.KEYCODE_MEDIA_REWIND: target.onRewind(); break;
            default: break;
        }
    }

    /** Media keys for one session, while the service supplier gives a service. */
    public static final class MediaButtonReceiver2 {
        public interface MediaButtonCallback {
        }

        final MediaSessionApi session;
        final Supplier serviceSupplier;

        MediaButtonReceiver2(MediaSessionApi session, Supplier serviceSupplier) {
            this.session = session;
            this.serviceSupplier = serviceSupplier;
        }
    }

    /** What the Dart side sets on the session that mirrors it (MediaSessionFactory.MediaSessionHandle). */
    public interface MediaSessionApi {
        void setQueue(List queue);
        void setCompactActions(List controls, int[] indices);
        void setActive(boolean active);
        void setExtras(MediaItemMessage mediaItem);
        void setPlaybackInfo(MediaBrowserCallbacks callbacks, int repeatMode, Integer currentIndex,
                Integer bufferedPosition, Integer updateTime);
        void setSessionActivity(android.app.PendingIntent activity);
        boolean isActive();
        void handleMediaButton(Intent intent);
        androidx.media3.session.MediaStyleNotificationHelper.MediaStyle getMediaSession();
        void setCallback(PlaybackSnapshot snapshot);
        void updateState(MediaCallback callback, List queue);
        void setMediaButtonIntent(android.app.PendingIntent intent);
        android.app.PendingIntent getSessionActivity();
        void stopSession();
        void release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The processing states the Dart side reports, by the names it sends. */
    public enum ProcessingState {
        idle,
        loading,
        buffering,
        ready,
        completed,
        error
    }

    /**
     * One playback state as the Dart side sets it. state is the framework PlaybackState code
     * derived from processingState, playing and actions; extras travel with the state unread here.
     */
    public static final class PlaybackSnapshot {
        public final long actions;
        public final ProcessingState processingState;
        public final boolean playing;
        public final int state;
        public final long position;
        public final long updateTime;
        public final float speed;
        public final long bufferedPosition;
        public final Integer errorCode;
        public final String errorMessage;
        public final Integer queueIndex;
        public final Map<?, ?> extras;
        public final int repeatMode;
        public final int shuffleMode;
        public final boolean captioningEnabled;
        public final List<ControlInfo> customActions;

        public PlaybackSnapshot(long actions, ProcessingState processingState, boolean playing,
                int state, long position, long updateTime, float speed, long bufferedPosition,
                Integer errorCode, String errorMessage, Integer queueIndex, Map<?, ?> extras,
                int repeatMode, int shuffleMode, boolean captioningEnabled,
                List<ControlInfo> customActions) {
            this.actions = actions;
            this.processingState = processingState;
            this.playing = playing;
            this.state = state;
            this.position = position;
            this.updateTime = updateTime;
            this.speed = speed;
            this.bufferedPosition = bufferedPosition;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.queueIndex = queueIndex;
            this.extras = extras;
            this.repeatMode = repeatMode;
            this.shuffleMode = shuffleMode;
            this.captioningEnabled = captioningEnabled;
            this.customActions = customActions;
        }
    }

    /**
     * A control the Dart side shows: icon is a "type/name" resource, action a single
     * PlaybackActions.MediaAction bit; a control with a customAction is sent back by name.
     */
    public static final class ControlInfo {
        public final String icon;
        public final String label;
        public final long action;
        public final CustomAction customAction;

        public ControlInfo(String icon, String label, long action, CustomAction customAction) {
            this.icon = icon;
            this.label = label;
            this.action = action;
            this.customAction = customAction;
        }
    }

    /** A custom action named by the Dart side, with its extras. */
    public static final class CustomAction {
        public final String action;
        public final String label;
        public final String icon;
        public final Map extras;

        public CustomAction(String action, String label, String icon, Map extras) {
            this.action = action;
            this.label = label;
            this.icon = icon;
            this.extras = extras;
        }
    }

    /**
     * The notification settings the Dart side configures, kept in the plugin's preferences.
     * A missing value reads as null (showBadge as false).
     */
    public static final class NotificationConfig {
        static final String PREFS = "audio_service_preferences";

        public final String channelId;
        public final String channelName;
        public final String channelDescription;
        public final boolean showBadge;
        public final String iconResourceName;
        public final String browsableRootExtras;

        public NotificationConfig(Context context) {
            SharedPreferences prefs = context.getApplicationContext()
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            channelId = prefs.getString("androidNotificationChannelId", null);
            channelName = prefs.getString("androidNotificationChannelName", null);
            channelDescription = prefs.getString("androidNotificationChannelDescription", null);
            showBadge = prefs.getBoolean("androidShowNotificationBadge", false);
            iconResourceName = prefs.getString("androidNotificationIcon", null);
            browsableRootExtras = prefs.getString("androidBrowsableRootExtras", null);
        }

        /** The browsable root's extras (stored as a JSON object), or null when none are set. */
        public Bundle toBundle() {
            if (browsableRootExtras == null) return null;
            try {
                JSONObject json = new JSONObject(browsableRootExtras);
                Bundle extras = new Bundle();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = json.get(key);
                    if (value instanceof Integer) extras.putInt(key, (Integer) value);
                    else if (value instanceof Boolean) extras.putBoolean(key, (Boolean) value);
                    else if (value instanceof Number) extras.putDouble(key, ((Number) value).doubleValue());
                    else extras.putString(key, String.valueOf(value));
                }
                return extras;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    /**
     * Maps a control's action bit to the media key that the notification's media-button intent
     * carries (also its request code); 0 for an action no key stands for.
     */
    public static final class ActionMapper {
        public int toRequestCode(long actionCode) {
            PlaybackActions.MediaAction action = PlaybackActions.MediaAction.fromBitmask(actionCode);
            if (action == null) return 0;
            switch (action) {
                case PLAY: return KeyEvent.KEYCODE_MEDIA_PLAY;
                case PAUSE: return KeyEvent.KEYCODE_MEDIA_PAUSE;
                case PLAY_PAUSE: return KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                case STOP: return KeyEvent.KEYCODE_MEDIA_STOP;
                case SKIP_TO_NEXT: return KeyEvent.KEYCODE_MEDIA_NEXT;
                case SKIP_TO_PREVIOUS: return KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                case FAST_FORWARD: return KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
                case REWIND: return KeyEvent.KEYCODE_MEDIA_REWIND;
                default: return 0;
            }
        }
    }

    /**
     * What a session controller asks of the playback (play, seek, queue edits...), passed on to
     * the Dart side's handler.
     */
    public interface MediaCallback {
        void onPlay();
        void onPause();
        void onStop();
        void onPrepare();
        void onSeekTo(long position);
        void onSkipToNext();
        void onSkipToPrevious();
        void onSkipToQueueItem(int index);
        void onFastForward();
        void onRewind();
        void onPlayFromMediaId(String mediaId, Bundle extras);
        void onPlayFromSearch(String query, Bundle extras);
        void onPlayFromUri(Uri uri, Bundle extras);
        void onPrepareFromMediaId(String mediaId, Bundle extras);
        void onPrepareFromSearch(String query, Bundle extras);
        void onPrepareFromUri(Uri uri, Bundle extras);
        void onSetRating(Map rating);
        void onSetMediaItemRating(Map rating, Bundle extras);
        void onSetRepeatMode(int repeatMode);
        void onSetShuffleMode(int shuffleMode);
        void onSetCaptioningEnabled(boolean enabled);
        void onSetSpeed(float speed);
        void onSetVolumeTo(int volume);
        void onAdjustVolume(int direction);
        void onCustomAction(String action, Bundle extras);
        boolean onMediaButtonEvent(Intent intent);
        void addQueueItem(MediaItemMessage item);
        void addQueueItemById(String mediaId);
        void insertQueueItem(MediaItemMessage item, int index);
        void insertQueueItemById(String mediaId, int index);
        void removeQueueItemAt(int index);
        void updateQueue(List<MediaItemMessage> queue);
        void updateQueueIds(List<String> mediaIds);
        void updateQueueItem(MediaItemMessage item);
    }

    /** The Dart side's browse and playback handler, as the session reaches it. */
    public interface MediaBrowserCallbacks extends MediaCallback {
        void loadChildren(String parentId, PlaybackListener result, Bundle options);
        void loadItem(String mediaId, PlaybackListener result);
        void search(String query, Bundle extras, PlaybackListener result);
    }
}
