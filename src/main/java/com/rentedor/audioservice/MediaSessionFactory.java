/*
 * Builds the AudioService.MediaSessionApi implementation and the media button filtering. Each
 * MediaSessionHandle creates one SessionController from the application context and shares it
 * between two helpers. SessionDelegate carries the playback, queue, layout and lifecycle calls,
 * and SessionPendingIntents carries the session token and session activity. Every handle method is
 * one forward through a static helper on either class, so the actual behaviour lives in
 * SessionController. Media button intents only reach AudioService.handleMediaButtonEvent when they
 * hold a key-down event.
 */
package com.rentedor.audioservice;

import androidx.media3.session.MediaStyleNotificationHelper;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public abstract class MediaSessionFactory {
    /**
     * Several interface names differ from their targets. setExtras sets the current item,
     * setCallback sets the playback state and setMediaButtonIntent sets the controller's media
     * button pending intent. setSessionActivity and getSessionActivity go through
     * SessionPendingIntents, and getMediaSession returns the controller's session token.
     */
    public static final class MediaSessionHandle implements AudioService.MediaSessionApi {
        public final SessionDelegate delegate;
        public final SessionPendingIntents pendingIntents;

        /**
         * Both helpers hold the same controller, so a value set through one is seen through the
         * other.
         */
        public MediaSessionHandle(AudioService service) {
            SessionController controller = new SessionController(service.getApplicationContext());
            delegate = new SessionDelegate(controller);
            pendingIntents = new SessionPendingIntents(service, controller);
        }

        @Override
        public void setQueue(List queue) {
            SessionDelegate.setQueue(delegate, queue);
        }

        @Override
        public void setCompactActions(List controls, int[] indices) {
            SessionDelegate.setCustomLayoutData(delegate, controls, indices);
        }

        @Override
        public void setActive(boolean active) {
            SessionDelegate.setActive(delegate, active);
        }

        @Override
        public void setExtras(MediaItemMessage mediaItem) {
            SessionDelegate.setCurrentItem(delegate, mediaItem);
        }

        @Override
        public void setPlaybackInfo(
            AudioService.MediaBrowserCallbacks callbacks,
            int repeatMode,
            Integer currentIndex,
            Integer bufferedPosition,
            Integer updateTime
        ) {
            SessionDelegate.setPendingSessionState(
                delegate,
                callbacks,
                repeatMode,
                currentIndex,
                bufferedPosition,
                updateTime
            );
        }

        @Override
        public void setSessionActivity(PendingIntent activity) {
            SessionPendingIntents.setSessionActivity(pendingIntents, activity);
        }

        @Override
        public boolean isActive() {
            // Reports whether the controller is connected; after release this is false.
            return SessionDelegate.isActive(delegate);
        }

        @Override
        public void handleMediaButton(Intent intent) {
            SessionDelegate.handleMediaButton(delegate, intent);
        }

        @Override
        public MediaStyleNotificationHelper.MediaStyle getMediaSession() {
            return SessionPendingIntents.getSessionToken(pendingIntents);
        }

        @Override
        public void setCallback(AudioService.PlaybackSnapshot snapshot) {
            SessionDelegate.setPlaybackState(delegate, snapshot);
        }

        @Override
        public void updateState(AudioService.MediaCallback callback, List queue) {
            SessionDelegate.setQueueAndCallback(delegate, callback, queue);
        }

        @Override
        public void setMediaButtonIntent(PendingIntent intent) {
            // Sets the controller's media button pending intent; the session activity itself goes
            // through setSessionActivity above.
            SessionDelegate.setSessionActivity(delegate, intent);
        }

        @Override
        public PendingIntent getSessionActivity() {
            return SessionPendingIntents.getSessionActivity(pendingIntents);
        }

        @Override
        public void stopSession() {
            SessionDelegate.stopSession(delegate);
        }

        /**
         * Call this last. It releases and nulls the delegate's controller, and afterwards every
         * delegate method except isActive and release dereferences null. SessionPendingIntents
         * keeps its own reference, which release does not clear.
         */
        @Override
        public void release() {
            SessionDelegate.release(delegate);
        }
    }

    /**
     * Each call builds a new handle with its own SessionController.
     */
    public static AudioService.MediaSessionApi createSessionHandle(AudioService service) {
        return new MediaSessionHandle(service);
    }

    /**
     * The filter returns false, leaving the intent unhandled, when the service supplier yields
     * null, the intent has no key event, or the event is not a key-down. Otherwise it passes the
     * event to AudioService.handleMediaButtonEvent with the current receiver and returns true.
     */
    public static AudioService.MediaCallback createMediaButtonReceiver(
        Supplier serviceSupplier,
        Supplier receiverSupplier,
        AudioService.MediaButtonReceiver2.MediaButtonCallback callback
    ) {
        return AudioService.createMediaCallback(
            receiverSupplier,
            callback,
            (Predicate<Intent>) intent -> {
                if (serviceSupplier.get() == null) return false;
                KeyEvent keyEvent = getKeyEvent(intent);
                if (keyEvent == null) return false;
                // One press arrives as a down and an up event; ignoring the up means it is handled
                // once.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) return false;
                // receiverSupplier is read when the event arrives, so it must then yield an
                // AudioService.MediaButtonReceiver2 or the cast throws.
                AudioService.handleMediaButtonEvent((AudioService.MediaButtonReceiver2)receiverSupplier.get(), keyEvent);
                return true;
            }
        );
    }

    public static AudioService.ActionMapper getServiceState() {
        return AudioService.createActionMapper();
    }

    public static AudioService.MediaButtonReceiver2 createMediaButtonHandler(
        AudioService.MediaSessionApi session,
        Supplier serviceSupplier
    ) {
        return AudioService.createMediaButtonHandler(session, serviceSupplier);
    }

    /**
     * Needs a non-null intent. Returns null when the intent has no extras or nothing under
     * Intent.EXTRA_KEY_EVENT.
     */
    public static KeyEvent getKeyEvent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return null;
        // API 33 and later use the typed getParcelable overload; older releases only have the
        // untyped one, hence the cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return extras.getParcelable(Intent.EXTRA_KEY_EVENT, KeyEvent.class);
        } else {
            return (KeyEvent)extras.getParcelable(Intent.EXTRA_KEY_EVENT);
        }
    }

    /**
     * Reads and sets the shared controller's session token and session activity; each static
     * method calls the matching instance method on the holder it is given.
     */
    public static final class SessionPendingIntents {
        public final AudioService service;
        public final SessionController controller;

        public SessionPendingIntents(AudioService service, SessionController controller) {
            this.service = service;
            this.controller = controller;
        }

        public final MediaStyleNotificationHelper.MediaStyle sessionToken() {
            return controller.getSessionToken();
        }

        public final PendingIntent sessionActivity() {
            return controller.getSessionActivity();
        }

        public final void setActivity(PendingIntent activity) {
            controller.setSessionActivity(activity);
        }

        public static MediaStyleNotificationHelper.MediaStyle getSessionToken(SessionPendingIntents pendingIntents) {
            return pendingIntents.sessionToken();
        }

        public static PendingIntent getSessionActivity(SessionPendingIntents pendingIntents) {
            return pendingIntents.sessionActivity();
        }

        public static void setSessionActivity(SessionPendingIntents pendingIntents, PendingIntent activity) {
            pendingIntents.setActivity(activity);
        }
    }

    /**
     * Forwards session calls to a controller that release sets to null. Each static method calls
     * the matching instance method on the delegate passed in, and MediaSessionHandle uses only
     * these static forms.
     */
    public static final class SessionDelegate {
        /**
         * Not final, because release clears it.
         */
        public SessionController controller;

        public SessionDelegate(SessionController controller) {
            this.controller = controller;
        }

        public final boolean isConnected() {
            // The null check keeps this callable after release, where it answers false.
            return controller != null && controller.isConnected();
        }

        /**
         * A second call finds controller already null and does nothing.
         */
        public final void release() {
            if (controller != null) {
                controller.release();
                controller = null;
            }
        }

        public final void setPlaybackState(AudioService.PlaybackSnapshot snapshot) {
            // This and the other setters below do not check for null, so they throw
            // NullPointerException after release.
            controller.setPlaybackState(snapshot);
        }

        public final void setQueue(List queue) {
            controller.setQueue(queue);
        }

        public final void setQueueAndCallback(AudioService.MediaCallback callback, List queue) {
            controller.setQueueAndCallback(callback, queue);
        }

        public final void setCustomLayoutData(List controls, int[] indices) {
            controller.setCustomLayoutData(controls, indices);
        }

        public final void setActive(boolean active) {
            controller.setActive(active);
        }

        public final void setCurrentItem(MediaItemMessage mediaItem) {
            controller.setCurrentItem(mediaItem);
        }

        public final void stopSession() {
            controller.stopAndClear();
        }

        public final void handleMediaButton(Intent intent) {
            controller.handleMediaButton(intent);
        }

        public final void setPendingSessionState(
            AudioService.MediaBrowserCallbacks callbacks,
            int repeatMode,
            Integer currentIndex,
            Integer bufferedPosition,
            Integer updateTime
        ) {
            controller.setPendingSessionState(
                callbacks,
                repeatMode,
                currentIndex,
                bufferedPosition,
                updateTime
            );
        }

        public final void setSessionActivity(PendingIntent intent) {
            // Despite this method's name, it sets the media button pending intent.
            controller.setMediaButtonPendingIntent(intent);
        }

        /**
         * For this delegate, active means the controller exists and is connected.
         */
        public static boolean isActive(SessionDelegate delegate) {
            return delegate.isConnected();
        }

        public static void setQueue(SessionDelegate delegate, List queue) {
            delegate.setQueue(queue);
        }

        public static void setQueueAndCallback(SessionDelegate delegate, AudioService.MediaCallback callback, List queue) {
            delegate.setQueueAndCallback(callback, queue);
        }

        public static void setPendingSessionState(
            SessionDelegate delegate,
            AudioService.MediaBrowserCallbacks callbacks,
            int repeatMode,
            Integer currentIndex,
            Integer bufferedPosition,
            Integer updateTime
        ) {
            delegate.setPendingSessionState(
                callbacks,
                repeatMode,
                currentIndex,
                bufferedPosition,
                updateTime
            );
        }

        public static void setCustomLayoutData(SessionDelegate delegate, List controls, int[] indices) {
            delegate.setCustomLayoutData(controls, indices);
        }

        public static void setActive(SessionDelegate delegate, boolean active) {
            delegate.setActive(active);
        }

        public static void setCurrentItem(SessionDelegate delegate, MediaItemMessage mediaItem) {
            delegate.setCurrentItem(mediaItem);
        }

        public static void setPlaybackState(SessionDelegate delegate, AudioService.PlaybackSnapshot snapshot) {
            delegate.setPlaybackState(snapshot);
        }

        public static void setSessionActivity(SessionDelegate delegate, PendingIntent intent) {
            delegate.setSessionActivity(intent);
        }

        public static void stopSession(SessionDelegate delegate) {
            delegate.stopSession();
        }

        public static void handleMediaButton(SessionDelegate delegate, Intent intent) {
            delegate.handleMediaButton(intent);
        }

        public static void release(SessionDelegate delegate) {
            delegate.release();
        }
    }
}
