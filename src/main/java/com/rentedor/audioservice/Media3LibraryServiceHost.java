/*
 * Hosts a Media3 library service whose session logic is plugged in through three static
 * registrations: a SessionHook, the SessionCreator it supplies and the SessionHandler that creator
 * builds. updateSessionState reconciles this instance's adopted objects with those registrations,
 * and onGetSession hands controllers the handler's session only once all three match.
 * refreshSessionOwnership keeps the held session in step with MediaControllerRegistry, while
 * updateNotification posts notification 1124 itself or falls back to Media3's default. stopService
 * and onDestroy tear this down, and the stopping flag turns later notification updates into
 * removals.
 */
package com.rentedor.audioservice;

import androidx.media3.session.MediaNotification;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;
import androidx.media3.session.MediaStyleNotificationHelper;
import androidx.media3.session.MediaLibraryService;

import app.session.AutoConnectionTracker;
import app.session.CallbackHolder;
import app.session.NotificationData;
import app.session.NotificationDataHolder;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import androidx.media3.common.Player;

public final class Media3LibraryServiceHost extends MediaLibraryService {
    /**
     * Set in onCreate and cleared early in onDestroy; each static helper reads it once into a
     * local and does nothing while it is null.
     */
    public static volatile Media3LibraryServiceHost instance;
    /**
     * Process-wide registrations; the current fields below hold what this instance last adopted,
     * and isFullyActive compares the two by identity.
     */
    public static volatile SessionCreator sessionCreator;
    public static volatile SessionHandler sessionHandler;
    public static volatile SessionHook sessionHook;
    /**
     * True only between a startForeground call in updateNotification and the next
     * stopForegroundCompat; it decides between leaving foreground and a plain cancel of
     * notification 1124.
     */
    public boolean foregroundShown;
    /**
     * Set by stopService so later notification updates only remove the notification; onGetSession
     * resets it once ServiceState reports the service is no longer alive.
     */
    public boolean stopping;
    public MediaNotification.Provider listener;
    public SessionHook currentHook;
    public SessionCreator currentCreator;
    public SessionHandler currentHandler;
    public boolean sessionStarted;
    /**
     * True only when this instance registered the creator its hook made, so onDestroy unregisters
     * only a creator it put there.
     */
    public boolean ownsCreator;
    public boolean wasActive;
    public MediaLibraryService.MediaLibrarySession currentSession;

    public static void setSessionCreator(SessionCreator creator) {
        sessionCreator = creator;
    }

    /**
     * The identity check lets an owner clear only its own registration, leaving a newer one set
     * elsewhere in place; the other clear methods follow the same rule.
     */
    public static void clearSessionCreator(SessionCreator creator) {
        if (sessionCreator == creator) {
            sessionCreator = null;
        }
    }

    public static void setSessionHandler(SessionHandler handler) {
        sessionHandler = handler;
    }

    public static void clearSessionHandler(SessionHandler handler) {
        if (sessionHandler == handler) {
            sessionHandler = null;
        }
    }

    /**
     * Unlike the other setters this reconciles the live instance at once, so a new hook takes
     * effect without waiting for onCreate; clearing a hook does not do this.
     */
    public static void setSessionHook(SessionHook hook) {
        sessionHook = hook;
        Media3LibraryServiceHost current = instance;
        if (current != null) {
            current.updateSessionState();
        }
    }

    public static void clearSessionHook(SessionHook hook) {
        if (sessionHook == hook) {
            sessionHook = null;
        }
    }

    public static boolean isActiveHook(SessionHook hook) {
        return sessionHook == hook;
    }

    public static boolean isSessionActiveForCurrent() {
        Media3LibraryServiceHost current = instance;
        return current != null && current.isSessionActiveFor(current.currentSession);
    }

    public static boolean isMediaSessionActive() {
        Media3LibraryServiceHost current = instance;
        return current != null && current.isOwnedSessionActive();
    }

    public static Context getAppContext() {
        Media3LibraryServiceHost current = instance;
        return current != null ? current.getApplicationContext() : null;
    }

    public static void notifyChildrenLoaded(MediaItemMessage parentMediaItem,
                                            List<MediaItemMessage> children,
                                            AudioService.PlaybackSnapshot snapshot) {
        SessionHandler active = sessionHandler;
        if (active != null) {
            active.onLoadChildren(parentMediaItem, children, snapshot);
        }
    }

    public static void notifyError(AudioService.PlaybackSnapshot snapshot) {
        SessionHandler active = sessionHandler;
        if (active != null) {
            active.onError(snapshot);
        }
    }

    public static void requestStop() {
        Media3LibraryServiceHost current = instance;
        if (current != null) {
            current.stopService();
        }
    }

    public static void refreshSession() {
        Media3LibraryServiceHost current = instance;
        if (current != null) {
            current.refreshSessionOwnership();
        }
    }

    /** Asks Media3 to refresh the notification of each session this service holds. */
    final void triggerNotificationUpdate() {
        for (MediaSession session : getSessions()) {
            // Passing false asks only for a refresh, so updateNotification posts or updates the
            // notification without entering foreground.
            onUpdateNotification(session, false);
        }
    }

    public static void onPlayerUpdated() {
        Media3LibraryServiceHost current = instance;
        if (current != null) {
            current.triggerNotificationUpdate();
        }
    }

    @Override
    public MediaLibraryService.MediaLibrarySession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        // A new bind after the service is no longer alive clears a leftover stopping flag, which
        // would otherwise turn every notification update into a removal.
        if (!ServiceState.isAlive()) {
            stopping = false;
        }
        AutoConnectionTracker.recordActivity(
                controllerInfo != null ? controllerInfo.getPackageName() : null,
                "Media3LibraryServiceHost.onGetSession");
        SessionHandler handler = currentHandler;
        boolean hasHandler = handler != null;
        boolean isCurrentHandler = handler == sessionHandler;
        // The controller gets a session only while the adopted handler is still the registered one
        // and the whole chain is active; returning null makes Media3 reject the connection.
        if (hasHandler && isCurrentHandler && isFullyActive()) {
            return handler.getSession(controllerInfo);
        }
        return null;
    }

    @Override
    public void onUpdateNotification(MediaSession session, boolean startInForegroundRequired) {
        // The service's own notification path runs first; a false result means it declined, and
        // Media3's default provider handles the update.
        if (updateNotification(session, startInForegroundRequired)) {
            return;
        }
        super.onUpdateNotification(session, startInForegroundRequired);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        currentHook = null;
        currentCreator = null;
        currentHandler = null;
        sessionStarted = false;
        ownsCreator = false;
        wasActive = false;
        currentSession = null;
        // Runs after the fields are reset so that a hook registered before the service started is
        // attached right away.
        updateSessionState();
    }

    public void setListener(MediaNotification.Provider listener) {
        this.listener = listener;
        // The provider also gates isSessionActiveFor, which returns false while listener is null.
        setMediaNotificationProvider(listener);
    }

    /**
     * Returns early when already started with a matching handler and hook. Traced from onCreate
     * with only hook H registered: H makes creator C, which is registered and marked owned; H and
     * C are adopted and onSessionAttached runs; C makes handler D, which is registered and adopted
     * with onHostConnected; with all three matching, onHostStopped runs, sessionStarted is set and
     * session ownership is refreshed.
     */
    public final void updateSessionState() {
        if (sessionStarted && currentHandler != null && currentHandler == sessionHandler
                && currentHook == sessionHook) {
            return;
        }

        SessionCreator creator = sessionCreator;
        SessionHook hook = sessionHook;

        if (creator == null && hook != null) {
            SessionCreator hookCreator = hook.createSessionCreator(this);
            if (hookCreator != null) {
                setSessionCreator(hookCreator);
                currentHook = hook;
                currentCreator = hookCreator;
                ownsCreator = true;
                creator = hookCreator;
            }
        }
        if (creator != null && hook != null) {
            if (currentHook == null && sessionHook == hook) {
                currentHook = hook;
            }
            if (currentCreator == null) {
                currentCreator = creator;
            }
            if (currentHook != null) {
                currentHook.onSessionAttached(this, creator);
            }
        }
        boolean hookReplaced = false;
        // The adopted hook is no longer the registered one, so its creator is unregistered and
        // everything taken from it is dropped; the flag requests the second pass at the end.
        if (creator != null && currentHook != null && currentHook != sessionHook) {
            clearSessionCreator(creator);
            currentCreator = null;
            currentHook = null;
            ownsCreator = false;
            creator = null;
            hookReplaced = true;
        }

        // A creator with no adopted hook is unregistered rather than used, and the two handler
        // checks below apply the same rule to the handler.
        if (creator != null && currentHook == null) {
            clearSessionCreator(creator);
            creator = null;
        }

        SessionHandler handler = sessionHandler;
        if (handler != null && currentHook != null && currentHook != sessionHook) {
            clearSessionHandler(handler);
            handler = null;
        }

        if (handler != null && currentHook == null) {
            clearSessionHandler(handler);
            handler = null;
        }

        if (creator != null && handler == null && currentHook != null && currentHook == sessionHook) {
            // A handler is built only when none is registered, and only through the creator of the
            // hook that is still current.
            SessionHandler hookHandler = creator != null ? creator.createHandler(this) : null;
            if (hookHandler != null) {
                setSessionHandler(hookHandler);
                handler = hookHandler;
            }
        }

        if (handler != null && currentHook != null && currentHook == sessionHook) {
            currentHandler = handler;
            currentHook.onHostConnected(this, handler);
        }
        // Reaching this point sets sessionStarted, which, together with the matching handler and
        // hook, makes the next call return at the top.
        if (currentHook != null && currentHook == sessionHook
                && currentCreator != null && currentCreator == sessionCreator
                && currentHandler != null && currentHandler == sessionHandler) {
            currentHook.onHostStopped(this);
            sessionStarted = true;
            refreshSessionOwnership();
        }
        // The old hook's creator and handler are gone now, so a second pass attaches the new hook.
        if (hookReplaced && sessionHook != null) {
            updateSessionState();
        }
    }

    /**
     * All three adopted objects must be non-null and identical to the current registrations, and
     * updateSessionState must have completed the chain; any replaced registration makes this
     * false.
     */
    public boolean isFullyActive() {
        if (currentHook == null || currentHook != sessionHook) {
            return false;
        }
        if (currentCreator == null || currentCreator != sessionCreator) {
            return false;
        }
        if (currentHandler == null || currentHandler != sessionHandler) {
            return false;
        }
        return sessionStarted;
    }

    @Override
    public void onDestroy() {
        // The handler is read before the fields are reset at the end, and instance is cleared
        // early so static helpers called during teardown no longer reach this service.
        SessionHandler handler = currentHandler;
        wasActive = isFullyActive();
        instance = null;
        boolean shuttingDown = AudioService.isShuttingDown();
        if (currentHook != null) {
            currentHook.onHostDisconnected(this);
        }
        if (currentSession != null && isSessionAdded(currentSession)) {
            removeSession(currentSession);
        }
        currentSession = null;
        // While AudioService reports it is shutting down, the notification is neither removed nor
        // cancelled here; only the flag is reset.
        if (foregroundShown) {
            if (!shuttingDown) {
                stopForegroundCompat(true);
            }
            foregroundShown = false;
        } else if (!shuttingDown) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1124);
        }
        if (handler != null) {
            handler.onDestroy();
            clearSessionHandler(handler);
        }
        // A creator registered elsewhere stays registered; only one this instance created through
        // its hook is cleared.
        if (ownsCreator && currentCreator != null) {
            clearSessionCreator(currentCreator);
        }
        currentHandler = null;
        sessionStarted = false;
        ownsCreator = false;
        wasActive = false;
        currentCreator = null;
        currentHook = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When AutoConnectionTracker reports a connection, removing the task leaves the service
        // running and skips the superclass call.
        if (AutoConnectionTracker.isConnected("Media3LibraryServiceHost.onTaskRemoved")) {
            return;
        }
        ServiceState.logEvent("Media3LibraryServiceHost.onTaskRemoved");
        AudioService.detachService(this);
        AudioService.MediaBrowserCallbacks callbacks = AudioService.browserCallbacks;
        if (callbacks != null) {
            callbacks.onStop();
        }
        stopService();
        super.onTaskRemoved(rootIntent);
    }

    public final void stopService() {
        // Set first so that any notification update triggered while the player stops only removes
        // the notification.
        stopping = true;
        SessionHandler handler = currentHandler;
        if (handler != null) {
            handler.onStop();
        }
        ServiceBridge.releaseCurrent();
        MediaLibraryService.MediaLibrarySession session = currentSession;
        if (session != null) {
            Player player = session.getPlayer();
            if (player != null) {
                try {
                    player.stop();
                    player.release();
                } catch (RuntimeException e) {
                    // Ignore stop/release failures to ensure the service can stop cleanly.
                }
            }
            if (isSessionAdded(session)) {
                removeSession(session);
            }
            currentSession = null;
        }
        if (foregroundShown) {
            stopForegroundCompat(true);
            foregroundShown = false;
        } else {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1124);
        }
        stopSelf();
    }

    public final void stopForegroundCompat(boolean removeNotification) {
        // Removal drops the notification along with the foreground state; detaching keeps it on
        // screen as an ordinary notification the service no longer holds in foreground.
        int flags = removeNotification
                ? STOP_FOREGROUND_REMOVE
                : STOP_FOREGROUND_DETACH;
        stopForeground(flags);
    }

    /**
     * Makes the registry's session the one held by this service. A different previous session is
     * removed, and a newly added session triggers a notification refresh. When the registry has
     * none but one was held, the notification is also refreshed.
     */
    public final void refreshSessionOwnership() {
        MediaLibraryService.MediaLibrarySession active = MediaControllerRegistry.getController();
        MediaLibraryService.MediaLibrarySession previous = currentSession;
        if (previous != null && previous != active && isSessionAdded(previous)) {
            removeSession(previous);
        }
        if (active != null && !isSessionAdded(active)) {
            addSession(active);
            triggerNotificationUpdate();
        } else if (active == null && previous != null) {
            triggerNotificationUpdate();
        }
        currentSession = active;
    }

    /**
     * Needs a notification provider and notification data. A session counts when it is the held
     * session, the registry's session and added to the service, or else when it is the
     * CallbackHolder's session and added.
     */
    public final boolean isSessionActiveFor(MediaSession session) {
        if (listener == null || NotificationDataHolder.getInstance() == null) {
            return false;
        }
        MediaLibraryService.MediaLibrarySession nativeSession = MediaControllerRegistry.getController();
        if (session != null && session == currentSession && session == nativeSession
                && isSessionAdded(nativeSession)) {
            return true;
        }
        MediaLibraryService.MediaLibrarySession callbackSession = CallbackHolder.getInstance();
        return session != null && session == callbackSession && isSessionAdded(callbackSession);
    }

    /**
     * Unlike isSessionActiveFor, this also needs sessionStarted and ignores both the
     * CallbackHolder session and the notification data.
     */
    public final boolean isOwnedSessionActive() {
        MediaLibraryService.MediaLibrarySession nativeSession = MediaControllerRegistry.getController();
        return sessionStarted
                && nativeSession != null
                && nativeSession == currentSession
                && isSessionAdded(nativeSession);
    }

    /**
     * Returns true when it handled the update itself, removals included. It returns false, leaving
     * Media3 to build the notification, for a non-library session, an inactive session or missing
     * notification data.
     */
    public final boolean updateNotification(MediaSession session, boolean startInForegroundRequired) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (stopping) {
            if (foregroundShown) {
                stopForegroundCompat(true);
                foregroundShown = false;
            } else {
                notificationManager.cancel(1124);
            }
            return true;
        }
        if (!(session instanceof MediaLibraryService.MediaLibrarySession)) {
            return false;
        }
        if (!isSessionActiveFor(session)) {
            return false;
        }
        NotificationData data = NotificationDataHolder.getInstance();
        if (data == null) {
            return false;
        }
        Player player = session.getPlayer();
        // An idle player gets no notification: a foreground one is removed with the foreground
        // state, and any other posted one is cancelled.
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            if (foregroundShown) {
                stopForegroundCompat(true);
                foregroundShown = false;
            } else {
                notificationManager.cancel(1124);
            }
            return true;
        }

        // Media3 reports an unknown duration as a negative constant, so no progress is shown for
        // it. Example: a position of -20 becomes 0, and a duration of 180000 ms with seeking
        // available shows progress from 0.
        long duration = player.getDuration();
        // Position is clamped at 0. Progress is shown only for a positive duration and when
        // the player can seek in the current item.
        long position = Math.max(0L, player.getCurrentPosition());
        boolean hasProgress = duration > 0L
                && player.isCommandAvailable(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM);

        // The media style is passed as a supplier bound to this session and built only when the
        // builder asks for it.
        Notification notification = new MediaNotificationBuilder(
                this,
                data.channelId,
                data.ongoing,
                data.showStopAction,
                data.iconResId,
                data.compactActionIndices,
                data.customActions,
                data.contentIntent,
                data.deleteIntent,
                data.mediaItem,
                data.artBitmap,
                hasProgress,
                duration,
                position,
                () -> new MediaStyleNotificationHelper.MediaStyle(session)
        ).build();

        if (hasProgress) {
            int max = notification.extras.getInt("android.progressMax");
            int current = notification.extras.getInt("android.progress");
            boolean indeterminate = notification.extras.getBoolean("android.progressIndeterminate");
        }

        // When Media3 requires foreground, the notification goes through startForeground under the
        // same id 1124 used for cancel and notify.
        if (startInForegroundRequired) {
            startForeground(1124, notification);
            foregroundShown = true;
            return true;
        }

        // Otherwise foreground state is dropped but the notification is detached, so the notify
        // below updates the same notification in place.
        if (foregroundShown) {
            stopForegroundCompat(false);
            foregroundShown = false;
        }
        notificationManager.notify(1124, notification);
        return true;
    }

    /**
     * Built by a SessionHook when no creator is registered; updateSessionState uses it only to
     * make the SessionHandler.
     */
    public interface SessionCreator {
        SessionHandler createHandler(Media3LibraryServiceHost host);
    }

    /**
     * In an uninterrupted start-up the calls arrive in this order: createSessionCreator (only if
     * no creator is registered), onSessionAttached, onHostConnected, then onHostStopped once all
     * three registrations match; onHostDisconnected comes from onDestroy.
     */
    public interface SessionHook {
        SessionCreator createSessionCreator(Media3LibraryServiceHost host);

        default void onSessionAttached(Media3LibraryServiceHost host, SessionCreator creator) {}

        default void onHostConnected(Media3LibraryServiceHost host, SessionHandler handler) {}

        void onHostStopped(Media3LibraryServiceHost host);

        void onHostDisconnected(Media3LibraryServiceHost host);
    }

    /**
     * onGetSession calls getSession, and the static notify methods deliver onLoadChildren and
     * onError. onStop comes from stopService and onDestroy from the host's onDestroy.
     */
    public interface SessionHandler {
        MediaLibraryService.MediaLibrarySession getSession(MediaSession.ControllerInfo controllerInfo);

        void onLoadChildren(MediaItemMessage parentMediaItem,
                            List<MediaItemMessage> children,
                            AudioService.PlaybackSnapshot snapshot);

        void onError(AudioService.PlaybackSnapshot snapshot);

        void onStop();

        void onDestroy();
    }
}
