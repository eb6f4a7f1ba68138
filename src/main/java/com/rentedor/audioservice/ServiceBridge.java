/*
 * Connects a Media3 library session to a client that implements ClientApi. LibrarySessionCallback
 * receives controller requests and passes browse, search, item and root queries through
 * MediaSessionState and ClientMessenger to ClientApi. Browse, search and item requests return
 * futures that complete when the client answers through the PlaybackListener it was handed.
 * MediaSessionState keeps the extras sent with subscriptions and searches, merges them into later
 * requests, and republishes its subscription set into the shared ClientRegistry after each change.
 * MediaConverter turns client MediaItemMessage objects into MediaItems, and browse replies fill a
 * 256-entry cache that onSetMediaItems uses to replace items with no metadata. SessionBuilder
 * creates the session, and the static release helpers stop the player, release the session and
 * clear currentController.
 */
package com.rentedor.audioservice;

import com.google.common.collect.ImmutableList;

import androidx.media3.session.LibraryResult;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaLibraryService;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionCommands;
import androidx.media3.session.SessionError;
import androidx.media3.session.SessionResult;

import app.session.PlaybackListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.common.MediaItem;

/**
 * Holds the nested types plus static state; registry and currentController are static, so every
 * session in the process shares them.
 */
public abstract class ServiceBridge {

    public interface Marker {
    }

    /**
     * Every call that LibrarySessionCallback forwards to the client ends in one of these methods.
     * Browse and item answers come back later through the PlaybackListener argument, not as return
     * values.
     */
    public interface ClientApi {
        void onSubscribe(String event, Bundle extras);

        void getChildren(String parentId, PlaybackListener callback, Bundle options);

        void getItem(String mediaId, PlaybackListener callback);

        void search(String action, Bundle extras);

        void getSearchResult(String requestId, Bundle params, PlaybackListener callback);

        Bundle getRootExtras();

        String getRootId(String command, Bundle args);
    }

    /**
     * Bundles the service, its library session and the messenger in final fields that are set once
     * in the constructor.
     */
    public final static class SessionBinding {
        public final MediaLibraryService mediaLibrary;
        public final MediaLibraryService.MediaLibrarySession controller;
        public final ClientMessenger messenger;

        public SessionBinding(MediaLibraryService mediaLibrary,
                              MediaLibraryService.MediaLibrarySession controller,
                              ClientMessenger messenger) {
            this.mediaLibrary = mediaLibrary;
            this.controller = controller;
            this.messenger = messenger;
        }

        public ClientMessenger getMessenger() {
            return messenger;
        }

        public MediaLibraryService.MediaLibrarySession getController() {
            return controller;
        }
    }

    /**
     * Forwards each call one-to-one to ClientApi, but the names do not match the targets:
     * dispatchCustomAction calls search and sendCommandForResult calls getRootId, so follow the
     * call rather than the name.
     */
    public final static class ClientMessenger {
        public final ClientApi callbacks;

        public ClientMessenger(ClientApi callbacks) {
            this.callbacks = callbacks;
        }

        /**
         * Reached from MediaSessionState.dispatchEvent, which subscriptions use to push their
         * stored bundle to the client.
         */
        public void notifyEvent(String event, Bundle extras) {
            callbacks.onSubscribe(event, extras);
        }

        public void getChildren(String parentId, PlaybackListener callback, Bundle options) {
            callbacks.getChildren(parentId, callback, options);
        }

        public void getItem(String mediaId, PlaybackListener callback) {
            callbacks.getItem(mediaId, callback);
        }

        /**
         * Reached from onSearch through MediaSessionState.putCachedBundle and notifyEvent, with
         * the search query as the action.
         */
        public void dispatchCustomAction(String action, Bundle extras) {
            callbacks.search(action, extras);
        }

        /**
         * Used by the search-result path; the client answers through the callback's
         * onQueueChanged, onStop or onMediaItemChanged.
         */
        public void sendRequest(String requestId, Bundle params, PlaybackListener callback) {
            callbacks.getSearchResult(requestId, params, callback);
        }

        public Bundle getExtras() {
            return callbacks.getRootExtras();
        }

        /**
         * Its result becomes the root media id in onGetLibraryRoot; a null or empty string there
         * turns into an error result.
         */
        public String sendCommandForResult(String command, Bundle args) {
            return callbacks.getRootId(command, args);
        }
    }

    /**
     * Adds one more level of indirection: both getters read through binding on each call.
     */
    public static final class SessionBindingHolder {
        public final SessionBinding binding;

        public SessionBindingHolder(SessionBinding binding) {
            this.binding = binding;
        }

        public ClientMessenger getMessenger() {
            return binding.getMessenger();
        }

        public MediaLibraryService.MediaLibrarySession getController() {
            return binding.getController();
        }
    }

    /**
     * Per-session state. subscriptions and bundles are keyed by the media ids from onSubscribe,
     * and cachedBundles is keyed by the query strings from onSearch. Stored bundles are merged
     * into later children and search-result requests.
     */
    public static final class MediaSessionState {
        public final SessionBindingHolder holder;
        /**
         * Ids currently subscribed to; a snapshot of this set is what the registry receives.
         */
        public final Set<String> subscriptions;
        /**
         * Extras given with each subscription, stored as new Bundle copies; a null value is
         * treated the same as no entry.
         */
        public final Map<String, Bundle> bundles;
        /**
         * Extras given with each search, keyed by query, read back when results for the same query
         * are requested.
         */
        public final Map<String, Bundle> cachedBundles;

        public MediaSessionState(SessionBindingHolder holder) {
            this.holder = holder;
            this.subscriptions = new HashSet<>();
            this.bundles = new HashMap<>();
            this.cachedBundles = new HashMap<>();
            // Registers with an empty subscription set as soon as it is built, so the registry has
            // an entry for this state before any subscription arrives.
            publishSubscriptions();
        }

        /**
         * Stored entries go in first and options second, so options win on shared keys. Example:
         * stored {sort:"az", page:0} and options {page:2} give {sort:"az", page:2}. When both are
         * null, it returns null rather than an empty Bundle.
         */
        public Bundle resolveBundle(String parentId, Bundle options) {
            Bundle bundle = getBundle(parentId);
            if (bundle == null && options == null) {
                return null;
            }
            Bundle combined = new Bundle();
            if (bundle != null) {
                combined.putAll(bundle);
            }
            if (options != null) {
                combined.putAll(options);
            }
            return combined;
        }

        /**
         * Same merge as resolveBundle but over the search extras; used only by the search-result
         * path in loadChildrenAsync.
         */
        public Bundle resolveCachedBundle(String parentId, Bundle options) {
            Bundle bundle = getCachedBundle(parentId);
            if (bundle == null && options == null) {
                return null;
            }
            Bundle combined = new Bundle();
            if (bundle != null) {
                combined.putAll(bundle);
            }
            if (options != null) {
                combined.putAll(options);
            }
            return combined;
        }

        public MediaLibraryService.MediaLibrarySession getController() {
            return holder.getController();
        }

        public ClientMessenger getMessenger() {
            return holder.getMessenger();
        }

        /**
         * Ends at ClientApi.onSubscribe, with the event name and extras passed through unchanged.
         */
        public void dispatchEvent(String event, Bundle extras) {
            // Keep the registry in sync before sending client events.
            publishSubscriptions();
            getMessenger().notifyEvent(event, extras);
        }

        /**
         * Sends a copy of the stored bundle for mediaId, or null when there is none, as an event
         * named mediaId. The registry is published here and again inside dispatchEvent.
         */
        public void resendBundle(String mediaId) {
            publishSubscriptions();
            dispatchEvent(mediaId, getBundle(mediaId));
        }

        public void getChildren(String parentId, PlaybackListener callback, Bundle options) {
            getMessenger().getChildren(parentId, callback, options);
        }

        public void getItem(String mediaId, PlaybackListener callback) {
            getMessenger().getItem(mediaId, callback);
        }

        /**
         * Unlike dispatchEvent, this goes to ClientApi.search through dispatchCustomAction.
         */
        public void notifyEvent(String event, Bundle extras) {
            getMessenger().dispatchCustomAction(event, extras);
        }

        public void sendRequest(String requestId, Bundle params, PlaybackListener callback) {
            getMessenger().sendRequest(requestId, params, callback);
        }

        public Bundle getExtras() {
            return getMessenger().getExtras();
        }

        public String sendCommandForResult(String command, Bundle args) {
            return getMessenger().sendCommandForResult(command, args);
        }

        /**
         * A null or empty parentId is not stored, but the client is still notified. A null bundle
         * is stored as a null mapping, which getCachedBundle treats like a missing one.
         */
        public void putCachedBundle(String parentId, Bundle bundle) {
            if (parentId != null && !parentId.isEmpty()) {
                cachedBundles.put(parentId, bundle == null ? null : new Bundle(bundle));
            }
            notifyEvent(parentId, bundle);
        }

        /**
         * Returns a new Bundle, so merging into it in resolveCachedBundle leaves the stored entry
         * unchanged.
         */
        public Bundle getCachedBundle(String parentId) {
            Bundle bundle = parentId == null ? null : cachedBundles.get(parentId);
            if (bundle == null) {
                return null;
            }
            return new Bundle(bundle);
        }

        /**
         * Storing happens before resendBundle, so the event carries the new bundle. Example:
         * onSubscribe("albums", {sort:"az"}) adds "albums" to subscriptions, stores {sort:"az"},
         * updates the registry and calls ClientApi.onSubscribe("albums", {sort:"az"}). A null or
         * empty id skips storing but still publishes and sends.
         */
        public void putSubscription(String mediaId, Bundle bundle) {
            if (mediaId != null && !mediaId.isEmpty()) {
                subscriptions.add(mediaId);
                bundles.put(mediaId, bundle == null ? null : new Bundle(bundle));
            }
            publishSubscriptions();
            resendBundle(mediaId);
        }

        /**
         * Returns a copy for the same reason as getCachedBundle; null ids and missing or null
         * entries give null.
         */
        public Bundle getBundle(String mediaId) {
            Bundle bundle = mediaId == null ? null : bundles.get(mediaId);
            if (bundle == null) {
                return null;
            }
            return new Bundle(bundle);
        }

        /**
         * Identity-based rather than equals-based; 0 stands for "no controller" when holder
         * returns null.
         */
        public final int getControllerHash() {
            MediaLibraryService.MediaLibrarySession controller = getController();
            return controller == null ? 0 : System.identityHashCode(controller);
        }

        /**
         * Registry entries are keyed by this value; System.identityHashCode is not guaranteed to
         * be unique across live objects.
         */
        public final int getIdentityHash() {
            return System.identityHashCode(this);
        }


        /**
         * Replaces this state's registry entry with the current controller hash and a copy of the
         * subscription set; each method that changes subscriptions calls it afterwards.
         */
        public final void publishSubscriptions() {
            ServiceBridge.getRegistry().register(getIdentityHash(), getControllerHash(), subscriptions);
        }


        /**
         * Drops both the id and its bundle, then republishes. Unlike putSubscription, it sends no
         * event to the client.
         */
        public void removeSubscription(String mediaId) {
            if (mediaId != null && !mediaId.isEmpty()) {
                subscriptions.remove(mediaId);
                bundles.remove(mediaId);
            }
            publishSubscriptions();
        }
    }

    /**
     * Process-wide view of each MediaSessionState's subscriptions, keyed by the state's identity
     * hash. The maps are LinkedHashMaps, so re-registering a key replaces its value but keeps its
     * original position.
     */
    public final static class ClientRegistry {

        public final Map<Integer, Integer> identityHashes;
        public final Map<Integer, Set<String>> clientSets;

        public ClientRegistry() {
            this.identityHashes = new LinkedHashMap<>();
            this.clientSets = new LinkedHashMap<>();
        }

        /**
         * Synchronized because states on different threads share this instance; the LinkedHashSet
         * copy keeps later changes to a state's HashSet from showing up here.
         */
        public synchronized void register(int identityHash, int controllerHash, Set<String> subscriptions) {
            identityHashes.put(identityHash, controllerHash);
            clientSets.put(identityHash, new LinkedHashSet<>(subscriptions));
        }

    }

    /**
     * The single instance that every MediaSessionState publishes into through getRegistry().
     */
    public final static ClientRegistry registry = new ClientRegistry();

    public static ClientRegistry getRegistry() {
        return registry;
    }

    /**
     * Indirection around the state; getState returns the same final reference each time.
     */
    public static final class StateHolder {
        public final MediaSessionState state;

        public StateHolder(MediaSessionState state) {
            this.state = state;
        }

        public MediaSessionState getState() {
            return state;
        }
    }

    /**
     * The callback reads state through this on every request, via getSessionState().
     */
    public static final class StateProvider {
        public final StateHolder stateHolder;

        public StateProvider(StateHolder stateHolder) {
            this.stateHolder = stateHolder;
        }

        public MediaSessionState getState() {
            return stateHolder.getState();
        }
    }

    /**
     * Media3 callback for the library session. Each request reads the session state through
     * provider at call time, and browse results go into cache for later use by onSetMediaItems.
     */
    public final static class LibrarySessionCallback
            implements MediaLibraryService.MediaLibrarySession.Callback {

        // Access-ordered map that keeps at most 256 recently loaded items.
        public final Map<String, MediaItem> cache = new LinkedHashMap<String, MediaItem>(256, 0.75f, true) {
            // LinkedHashMap calls this after each put. In access order, the evicted entry is the
            // one least recently read or written, so storing a 257th distinct id drops that entry.
            @Override
            public boolean removeEldestEntry(java.util.Map.Entry<String, MediaItem> f) {
                return size() > 256;
            }
        };

        public final StateProvider provider;

        public LibrarySessionCallback(StateProvider provider) {
            this.provider = provider;
        }

        /**
         * Starts from Media3's default connection result and rebuilds an accepted result with the
         * same player commands, session extras and session activity, but with the library search
         * commands removed from the session commands.
         */
        @Override
        public MediaSession.ConnectionResult onConnect(
                MediaSession session,
                MediaSession.ControllerInfo request) {
            MediaSession.ConnectionResult result = MediaLibraryService.MediaLibrarySession.Callback.super.onConnect(session, request);
            SessionCommands available = sessionCommandsOf(result);
            SessionCommands filtered = withoutLibrarySearchCommands(available);
            MediaSession.ConnectionResult.AcceptedResultBuilder builder = new MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                    .setAvailableSessionCommands(filtered)
                    .setAvailablePlayerCommands(result.availablePlayerCommands)
                    .setSessionExtras(result.sessionExtras)
                    .setSessionActivity(result.sessionActivity);
            // The custom layout is set on the builder only when the default result carries one.
            if (result.customLayout != null) {
                builder.setCustomLayout(result.customLayout);
            }
            return builder.build();
        }

        @Override
        public ListenableFuture onSubscribe(
                MediaLibraryService.MediaLibrarySession session,
                MediaSession.ControllerInfo request,
                String mediaId,
                MediaLibraryService.LibraryParams params) {
            // Records the params' extras as this subscription's bundle, then answers with the
            // same params.
            LibrarySessionCallback.this.getSessionState().putSubscription(mediaId, getExtras(params));
            return completedFuture(params);
        }

        @Override
        public ListenableFuture onUnsubscribe(
                MediaLibraryService.MediaLibrarySession session,
                MediaSession.ControllerInfo request,
                String mediaId) {
            // Removes the id and its stored bundle and republishes the registry, then completes
            // with a void result that has no params.
            LibrarySessionCallback.this.getSessionState().removeSubscription(mediaId);
            return completedFuture(null);
        }

        @Override
        public ListenableFuture onSearch(
                MediaLibraryService.MediaLibrarySession session,
                MediaSession.ControllerInfo request,
                String mediaId,
                MediaLibraryService.LibraryParams params) {
            // The query string is the key: its extras are stored in cachedBundles and sent to
            // ClientApi.search. A later onGetSearchResult with the same query merges these extras
            // back in.
            LibrarySessionCallback.this.getSessionState().putCachedBundle(mediaId, getExtras(params));
            return completedFuture(params);
        }

        @Override
        public ListenableFuture onSetMediaItems(
                MediaSession session,
                MediaSession.ControllerInfo request,
                List<MediaItem> mediaItems,
                int startIndex,
                long startPositionMs) {
            // Worked case: items [A with isPlayable FALSE, B with id "b" and empty metadata] and
            // startIndex 0 resolve to index 1. If the cache holds "b" with a title, the list is
            // copied with index 1 replaced, and the listener receives "b" with the cached item's
            // extras.
            int resolvedIndex = findPlayableIndex(mediaItems, startIndex);
            MediaItem candidate = resolvedIndex >= 0 ? mediaItems.get(resolvedIndex) : null;
            String mediaId = candidate != null ? candidate.mediaId : null;

            MediaItem cached = null;
            if (mediaId != null && !mediaId.isEmpty()) {
                // An access-ordered LinkedHashMap reorders entries on get, so reads need the same
                // lock that createCallback holds while writing.
                synchronized (cache) {
                    cached = cache.get(mediaId);
                }
            }

            boolean candidateEmpty = isEmptyItem(candidate);
            boolean useCached = candidateEmpty && cached != null;
            MediaItem selected = useCached ? cached : candidate;
            List<MediaItem> selectedList = mediaItems;
            // Replacing in a copy leaves the caller's list untouched; the original list is
            // returned when no replacement happens.
            if (useCached && resolvedIndex >= 0) {
                // Avoid empty MediaItems reaching the player; replace when cache has metadata.
                List<MediaItem> replaced = new ArrayList<>(mediaItems);
                replaced.set(resolvedIndex, cached);
                selectedList = replaced;
            }

            // The play-from-id notice is sent only when a playable index was found and its id is
            // non-empty. It carries a copy of the selected item's metadata extras, or an empty
            // Bundle.
            if (resolvedIndex != -1 && mediaId != null && !mediaId.isEmpty()) {
                AudioService.MediaBrowserCallbacks callbacks = AudioService.listener;
                Bundle extras = selected.mediaMetadata.extras != null
                        ? new Bundle(selected.mediaMetadata.extras)
                        : new Bundle();
                // AudioService.listener is read once into a local, so the null check and the call
                // see the same object.
                if (callbacks != null) {
                    callbacks.onPlayFromMediaId(mediaId, extras);
                } else {
                    Log2.playFromMediaId(mediaId, extras);
                }
            }

            // The queue is pushed only into an AudioServicePlayer and only with a valid index.
            // With any other player, nothing is queued here, but the result below still goes back
            // to Media3.
            Player player = session.getPlayer();
            if (player instanceof AudioServicePlayer) {
                if (resolvedIndex >= 0) {
                    ((AudioServicePlayer) player).replaceQueue(selectedList, resolvedIndex, startPositionMs);
                }
            }

            // The start index may be -1 when no item is playable; the list is either the caller's
            // or the copy with the cached item.
            return Futures.immediateFuture(
                    new MediaSession.MediaItemsWithStartPosition(
                            selectedList,
                            resolvedIndex,
                            startPositionMs));
        }

        /**
         * Offers nothing to resume: an empty list, index -1 and position 0.
         */
        @Override
        public ListenableFuture onPlaybackResumption(
                MediaSession session,
                MediaSession.ControllerInfo request) {
            return Futures.immediateFuture(
                    new MediaSession.MediaItemsWithStartPosition(
                            Collections.emptyList(),
                            -1,
                            0L));
        }

        @Override
        public ListenableFuture onGetLibraryRoot(
                MediaLibraryService.MediaLibrarySession session,
                MediaSession.ControllerInfo request,
                MediaLibraryService.LibraryParams params) {
            // The params' extras are added after the request's own, so they win on duplicate keys.
            Bundle combinedExtras = mergeBundles(request.getConnectionHints(), getExtras(params));
            // ClientApi.getRootId receives the controller's package name and the merged extras;
            // its answer is used as the root media id.
            String mediaId = LibrarySessionCallback.this.getSessionState().sendCommandForResult(request.getPackageName(), combinedExtras);
            // ClientApi.getRootExtras supplies the params for both the error and the success
            // result; null extras give null params through fromBundle.
            Bundle platformExtras = getSessionState().getExtras();
            if (mediaId == null || mediaId.isEmpty()) {
                return Futures.immediateFuture(LibraryResult.ofError(SessionError.ERROR_UNKNOWN, fromBundle(platformExtras)));
            }
            // The root item carries the returned id and a single Boolean.FALSE field;
            // MediaConverter adds everything else, such as the empty extras check and the URI
            // handling.
            return Futures.immediateFuture(
                    LibraryResult.ofItem(
                            MediaConverter.toMediaItem(
                                    mediaId == null || mediaId.isEmpty()
                                            ? null
                                            : new MediaItemMessage(
                                            mediaId,
                                            null,
                                            null,
                                            null,
                                            null,
                                            null,
                                            null,
                                            Boolean.FALSE,
                                            null,
                                            null,
                                            null,
                                            null,
                                            null,
                                            null)),
                            fromBundle(platformExtras)));
        }

        @Override
        public int onPlayerCommandRequest(
                MediaSession session,
                MediaSession.ControllerInfo request,
                int playerCommand) {
            // A null session or player counts as not playing, so play/pause then takes the play
            // branch.
            Player player = session != null ? session.getPlayer() : null;
            boolean playing = player != null && player.getPlayWhenReady();
            AudioService.MediaBrowserCallbacks callbacks = AudioService.listener;
            // For play/pause, Log2.handleAction is tried first. Only when it returns false is the
            // listener used, and with no listener the default handling runs. playWhenReady picks
            // between pause and play.
            if (playerCommand == Player.COMMAND_PLAY_PAUSE) {
                if (playing) {
                    if (Log2.handleAction("com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_PAUSE")) {
                        return SessionResult.RESULT_SUCCESS;
                    }
                    if (callbacks == null) {
                        return MediaLibraryService.MediaLibrarySession.Callback.super.onPlayerCommandRequest(session, request, playerCommand);
                    }
                    callbacks.onPause();
                } else {
                    if (Log2.handleAction("com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_PLAY")) {
                        return SessionResult.RESULT_SUCCESS;
                    }
                    if (callbacks == null) {
                        return MediaLibraryService.MediaLibrarySession.Callback.super.onPlayerCommandRequest(session, request, playerCommand);
                    }
                    callbacks.onPlay();
                }
                // RESULT_SUCCESS is returned whenever the command was handled here rather than by
                // the default.
                return SessionResult.RESULT_SUCCESS;
            }
            // The order here is the reverse of play/pause: the listener is tried first, then
            // Log2.handleAction, then the default handling.
            if (playerCommand == Player.COMMAND_SEEK_TO_PREVIOUS
                    || playerCommand == Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM
                    || playerCommand == Player.COMMAND_SEEK_TO_PREVIOUS_WINDOW) {
                if (callbacks != null) {
                    callbacks.onSkipToPrevious();
                    return SessionResult.RESULT_SUCCESS;
                }
                if (Log2.handleAction("com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_PREVIOUS")) {
                    return SessionResult.RESULT_SUCCESS;
                }
                return MediaLibraryService.MediaLibrarySession.Callback.super.onPlayerCommandRequest(session, request, playerCommand);
            }
            // Same order as the previous-item branch: listener, then Log2.handleAction, then the
            // default handling.
            if (playerCommand == Player.COMMAND_SEEK_TO_NEXT
                    || playerCommand == Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM
                    || playerCommand == Player.COMMAND_SEEK_TO_NEXT_WINDOW) {
                if (callbacks != null) {
                    callbacks.onSkipToNext();
                    return SessionResult.RESULT_SUCCESS;
                }
                if (Log2.handleAction("com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_NEXT")) {
                    return SessionResult.RESULT_SUCCESS;
                }
                return MediaLibraryService.MediaLibrarySession.Callback.super.onPlayerCommandRequest(session, request, playerCommand);
            }
            // With a listener, stop always succeeds. Without one, success depends on
            // Log2.handleAction returning true, and otherwise the default handling runs.
            if (playerCommand == Player.COMMAND_STOP) {
                if (callbacks != null) {
                    callbacks.onStop();
                } else {
                    if (!Log2.handleAction("com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_STOP")) {
                        return MediaLibraryService.MediaLibrarySession.Callback.super.onPlayerCommandRequest(session, request, playerCommand);
                    }
                }
                return SessionResult.RESULT_SUCCESS;
            }
            // Any command other than play/pause, prepare, stop, previous and next goes to the
            // default handling.
            if (playerCommand != Player.COMMAND_PREPARE) {
                return MediaLibraryService.MediaLibrarySession.Callback.super.onPlayerCommandRequest(session, request, playerCommand);
            }
            // Prepare follows the stop pattern, except that the fallback is Log2.prepare() rather
            // than a named action.
            if (callbacks != null) {
                callbacks.onPrepare();
            } else if (!Log2.prepare()) {
                return MediaLibraryService.MediaLibrarySession.Callback.super.onPlayerCommandRequest(session, request, playerCommand);
            }
            return SessionResult.RESULT_SUCCESS;
        }

        @Override
        public ListenableFuture onGetSearchResult(
                MediaLibraryService.MediaLibrarySession session,
                MediaSession.ControllerInfo request,
                String parentId, int page, int pageSize,
                MediaLibraryService.LibraryParams params) {
            // The "page" and "pageSize" keys overwrite the same keys in the params' extras.
            // When merged with a stored bundle, these options win again.
            Bundle options = buildPagingBundle(getExtras(params), page, pageSize);
            // Example: params extras {lang:"en", page:9}, page 2 and pageSize 20 give options
            // {lang:"en", page:2, pageSize:20}. A stored search bundle {lang:"fr", sort:"az"} then
            // merges to {lang:"en", sort:"az", page:2, pageSize:20}, which goes to
            // ClientApi.getSearchResult.
            return loadChildrenAsync(parentId, options, params, /*useCache*/true, getSessionState(), cache);
        }

        @Override
        public ListenableFuture onGetChildren(
                MediaLibraryService.MediaLibrarySession session,
                MediaSession.ControllerInfo request,
                String parentId, int page, int pageSize,
                MediaLibraryService.LibraryParams params) {
            Bundle options = buildPagingBundle(getExtras(params), page, pageSize);
            // Uses the subscription bundle from onSubscribe rather than the search bundle, and
            // ends at ClientApi.getChildren; the answer is also written into cache.
            return loadChildrenAsync(parentId, options, params, /*useCache*/false, getSessionState(), cache);
        }

        @Override
        public ListenableFuture onGetItem(
                MediaLibraryService.MediaLibrarySession session,
                MediaSession.ControllerInfo request,
                String mediaId) {

            // No params are available here, so the item future is built with null.
            return getItemAsync(mediaId, null, getSessionState());
        }


        /**
         * Reads through the provider on each call, so the callback holds no state reference of its
         * own.
         */
        public MediaSessionState getSessionState() {
            return provider.getState();
        }

        // The library search commands (search and get search result) are left out of the offered
        // commands.
        public static boolean isLibrarySearchCommand(SessionCommand command) {
            if (command == null) {
                return false;
            }
            return command.commandCode == SessionCommand.COMMAND_CODE_LIBRARY_SEARCH
                    || command.commandCode == SessionCommand.COMMAND_CODE_LIBRARY_GET_SEARCH_RESULT;
        }

        public static SessionCommands sessionCommandsOf(MediaSession.ConnectionResult result) {
            // A null result or null command list yields SessionCommands.EMPTY, the same value
            // withoutLibrarySearchCommands gives for an empty list.
            if (result == null || result.availableSessionCommands == null) {
                return SessionCommands.EMPTY;
            }
            return result.availableSessionCommands;
        }

        /**
         * Builds a new command set and keeps every command except the two search codes; the input
         * set is not modified.
         */
        public static SessionCommands withoutLibrarySearchCommands(SessionCommands commands) {
            if (commands == null || commands.commands.isEmpty()) {
                return SessionCommands.EMPTY;
            }
            SessionCommands.Builder builder = new SessionCommands.Builder();
            Iterator iterator = commands.commands.iterator();
            while (iterator.hasNext()) {
                SessionCommand command = (SessionCommand) iterator.next();
                if (!isLibrarySearchCommand(command)) {
                    builder.add(command);
                }
            }
            return builder.build();
        }

        /**
         * Null params pick LibraryResult.ofVoid(), otherwise LibraryResult.ofVoid(params).
         */
        public static ListenableFuture completedFuture(MediaLibraryService.LibraryParams params) {
            return Futures.immediateFuture(
                    params == null
                            ? LibraryResult.ofVoid()
                            : LibraryResult.ofVoid(params));
        }

        /**
         * Returns a pending future that completes only when the client calls one of the listener's
         * methods. The useCachedBundle flag picks the search path (search extras, sendRequest) or
         * the children path (subscription extras, getChildren); note the two calls take their
         * arguments in different orders.
         */
        public static ListenableFuture loadChildrenAsync(
                String parentId,
                Bundle options,
                MediaLibraryService.LibraryParams params,
                boolean useCachedBundle,
                MediaSessionState sessionState,
                final Map<String, MediaItem> cache) {
            final SettableFuture future = SettableFuture.create();
            PlaybackListener callback = createCallback(future, params, cache);
            if (useCachedBundle) {
                sessionState.sendRequest(parentId, sessionState.resolveCachedBundle(parentId, options), callback);
            } else {
                sessionState.getChildren(parentId, callback, sessionState.resolveBundle(parentId, options));
            }
            return future;
        }


        public static Bundle buildPagingBundle(Bundle extras,
                                               int page,
                                               int pageSize) {
            // Works on a copy, so the params' own extras Bundle is never changed.
            Bundle paging = extras == null ? new Bundle() : new Bundle(extras);
            paging.putInt("page", page);
            paging.putInt("pageSize", pageSize);
            return paging;
        }

        /**
         * Goes through createErrorCallback, so only onMediaItemChanged with a non-null item yields
         * an item result; a queue reply or stop gives ERROR_UNKNOWN.
         */
        public static ListenableFuture getItemAsync(String mediaId,
                                                    MediaLibraryService.LibraryParams params, MediaSessionState state) {
            SettableFuture future = SettableFuture.create();
            state.getItem(mediaId, MediaConverter.createErrorCallback(future, params));
            return future;
        }

        /**
         * Null in, null out. Otherwise it wraps a copy of the extras, so the params do not share
         * the caller's Bundle.
         */
        public static MediaLibraryService.LibraryParams fromBundle(Bundle extras) {
            if (extras == null) {
                return null;
            }
            return new MediaLibraryService.LibraryParams.Builder()
                    .setExtras(new Bundle(extras))
                    .build();
        }

        /**
         * Keys from second overwrite keys from first. Example: {a:1, b:2} and {b:3} give {a:1,
         * b:3}; both null give null, and one null gives a copy of the other.
         */
        public static Bundle mergeBundles(Bundle first,
                                          Bundle second) {
            if (first == null && second == null) {
                return null;
            }
            Bundle merged = new Bundle();
            if (first != null) {
                merged.putAll(first);
            }
            if (second != null) {
                merged.putAll(second);
            }
            return merged;
        }

        /**
         * Returns the params' own extras object, not a copy, which is why buildPagingBundle and
         * the state store copy it before changing or keeping it.
         */
        public static Bundle getExtras(MediaLibraryService.LibraryParams params) {
            if (params == null) {
                return null;
            }
            return params.extras;
        }

        /**
         * The reply listener for children and search results. Each mapped child with a non-empty
         * id is cached under the shared lock before the future completes, so onSetMediaItems can
         * find it later.
         */
        public static PlaybackListener createCallback(final SettableFuture future,
                                                      final MediaLibraryService.LibraryParams params,
                                                      final Map<String, MediaItem> cache) {
            return new PlaybackListener() {

                @Override
                public void onQueueChanged(List<MediaItemMessage> children) {
                    ImmutableList<MediaItem> mappedChildren = MediaConverter.toMediaList(children);
                    synchronized (cache) {
                        Iterator iterator = mappedChildren.iterator();
                        while (iterator.hasNext()) {
                            MediaItem item = (MediaItem) iterator.next();
                            String mediaId = item.mediaId;
                            if (mediaId != null && !mediaId.isEmpty()) {
                                cache.put(item.mediaId, item);
                            }
                        }
                    }
                    // Completes after caching, so the cache already holds the children when the
                    // future resolves. The result carries the request's params.
                    future.set(LibraryResult.ofItemList(mappedChildren, params));
                }

                @Override
                public void onStop() {
                    // A stop reply or a single-item reply is not a list answer, so both complete
                    // the future with ERROR_UNKNOWN.
                    future.set(LibraryResult.ofError(SessionError.ERROR_UNKNOWN, params));
                }

                @Override
                public void onMediaItemChanged(MediaItemMessage mediaItem) {
                    future.set(LibraryResult.ofError(SessionError.ERROR_UNKNOWN, params));
                }
            };
        }

        /**
         * Only title, display title, subtitle and artist are checked; an item with just a
         * description or artwork still counts as empty. A null item is empty.
         */
        public static boolean isEmptyItem(MediaItem item) {
            if (item == null) {
                return true;
            }
            MediaMetadata metadata = item.mediaMetadata;
            return isBlank(metadata.title)
                    && isBlank(metadata.displayTitle)
                    && isBlank(metadata.subtitle)
                    && isBlank(metadata.artist);
        }

        public static boolean isBlank(CharSequence value) {
            return value == null || value.length() == 0;
        }

        // Searches forward from the requested index, then wraps around to the start.
        public static int findPlayableIndex(List<MediaItem> items, int requestedIndex) {
            if (items == null || items.isEmpty()) {
                return -1;
            }
            // Clamps into range: with 4 items, requestedIndex 7 starts at 3 and -2 starts at 0. A
            // list that is null or empty gives -1 earlier.
            int startIndex = Math.max(0, Math.min(requestedIndex, items.size() - 1));
            for (int i = startIndex; i < items.size(); i++) {
                MediaItem item = items.get(i);
                // A null isPlayable counts as playable; only an explicit Boolean.FALSE skips the
                // item.
                if (!Boolean.FALSE.equals(item.mediaMetadata.isPlayable)) {
                    return i;
                }
            }
            for (int i = 0; i < startIndex; i++) {
                MediaItem item = items.get(i);
                if (!Boolean.FALSE.equals(item.mediaMetadata.isPlayable)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Creates the library session. Its id defaults to "audio_service_public_library", the only id
     * that createSession records as the current session.
     */
    public final static class SessionBuilder {
        public final PlayerProvider sessionProvider;
        public final String libraryName;

        public SessionBuilder(PlayerProvider sessionProvider) {
            this(sessionProvider, "audio_service_public_library");
        }

        public SessionBuilder(PlayerProvider sessionProvider, String libraryName) {
            this.sessionProvider = sessionProvider;
            this.libraryName = libraryName;
        }


        public MediaLibraryService.MediaLibrarySession createSession(
                MediaLibraryService mediaLibrary,
                LibrarySessionCallback callback) {
            // The player is taken from the provider once, when the session is built.
            MediaLibraryService.MediaLibrarySession controller = new MediaLibraryService.MediaLibrarySession.Builder(mediaLibrary, sessionProvider.getPlayer(), callback)
                    .setId(libraryName)
                    .build();
            // Sessions built under any other name are not tracked, so releaseCurrent does not
            // release them.
            if ("audio_service_public_library".equals(libraryName)) {
                setCurrentController(controller);
            }
            return controller;
        }
    }

    public abstract static class MediaConverter {
        /**
         * Copies each non-null message field into MediaMetadata, derives playable and browsable
         * flags, and adds URI, live and duration keys to the extras without overwriting keys the
         * message already has.
         */
        public static MediaItem toMediaItem(MediaItemMessage msg) {
            MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
            if (msg.title != null) metadataBuilder.setTitle(msg.title);
            if (msg.artist != null) metadataBuilder.setArtist(msg.artist);
            if (msg.album != null) metadataBuilder.setAlbumTitle(msg.album);
            if (msg.genre != null) metadataBuilder.setGenre(msg.genre);
            if (msg.duration != null) metadataBuilder.setDurationMs(msg.duration);
            byte[] iconBytes = loadIconBytes(msg);
            if (iconBytes != null) {
                metadataBuilder.setArtworkData(iconBytes, 3);
            }
            // A URI that Uri.parse rejects with a RuntimeException is ignored, and the item simply
            // has no artwork URI.
            if (msg.artUri != null && !msg.artUri.isEmpty()) {
                try {
                    metadataBuilder.setArtworkUri(Uri.parse(msg.artUri));
                } catch (RuntimeException ignored) {
                }
            }
            // Only the presence of the hint keys matters; their values are ignored.
            boolean playableHint = msg.extras != null && msg.extras.containsKey("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT");
            boolean browsableHint = msg.extras != null && msg.extras.containsKey("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT");
            // An explicit playable wins. Otherwise, with only the playable hint, the item is
            // playable and not browsable; with both hints or neither, it is browsable and not
            // playable.
            boolean isPlayable = msg.playable != null ? msg.playable : playableHint && !browsableHint;
            boolean isBrowsable = !isPlayable;
            metadataBuilder.setIsPlayable(isPlayable);
            metadataBuilder.setIsBrowsable(isBrowsable);
            if (msg.displayTitle != null) metadataBuilder.setDisplayTitle(msg.displayTitle);
            if (msg.displaySubtitle != null) metadataBuilder.setSubtitle(msg.displaySubtitle);
            if (msg.displayDescription != null) metadataBuilder.setDescription(msg.displayDescription);

            // toBundle may return null, which is replaced by an empty Bundle so the key checks
            // below can run.
            Bundle extras = msg.extras != null ? MediaItemMessage.toBundle(msg.extras) : new Bundle();
            if (extras == null) {
                extras = new Bundle();
            }
            // A media URI is written into the extras as both "mediaUri" and "uri" (each only if
            // absent) and is also set as the item's playback URI.
            Uri mediaUri = MediaItemMessage.getUri(msg);
            if (mediaUri != null) {
                if (!extras.containsKey("mediaUri")) {
                    extras.putString("mediaUri", mediaUri.toString());
                }
                if (!extras.containsKey("uri")) {
                    extras.putString("uri", mediaUri.toString());
                }
            }
            if (msg.isLive != null && !extras.containsKey("isLive")) {
                extras.putBoolean("isLive", msg.isLive);
            }
            // The duration is added to the extras only when positive, although any non-null
            // duration was already set on the metadata above.
            if (msg.duration != null && msg.duration > 0
                    && !extras.containsKey(android.media.MediaMetadata.METADATA_KEY_DURATION)) {
                extras.putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, msg.duration);
            }
            // An empty extras Bundle is not attached, so the metadata then keeps whatever the
            // builder's default extras are.
            if (!extras.isEmpty()) {
                metadataBuilder.setExtras(extras);
            }
            // A null id becomes the empty string, which onSetMediaItems and the cache treat as
            // having no id.
            MediaItem.Builder itemBuilder = new MediaItem.Builder()
                    .setMediaId(msg.id != null ? msg.id : "")
                    .setMediaMetadata(metadataBuilder.build());
            if (mediaUri != null) {
                itemBuilder.setUri(mediaUri);
            }
            return itemBuilder.build();
        }

        // Reads the "icon" extra as "type/name" (or just "name" for a drawable) and encodes it as PNG.
        public static byte[] loadIconBytes(MediaItemMessage msg) {
            if (msg == null || msg.extras == null) {
                return null;
            }
            // Only a String "icon" extra is used; any other type, or no value, means no artwork
            // data.
            Object iconValue = msg.extras.get("icon");
            if (!(iconValue instanceof String)) {
                return null;
            }
            Context context = Media3LibraryServiceHost.getAppContext();
            if (context == null) {
                return null;
            }
            String iconRef = (String) iconValue;
            String type = "drawable";
            String name = iconRef;
            // Example: "mipmap/ic_launcher" gives type "mipmap" and name "ic_launcher";
            // "ic_launcher" stays a drawable; a value with two slashes splits into three parts and
            // is used whole as a drawable name.
            String[] parts = iconRef.split("/");
            if (parts.length == 2) {
                type = parts[0];
                name = parts[1];
            }
            // getIdentifier returns 0 when no resource of that name and type exists in the app's
            // package.
            int resId = context.getResources().getIdentifier(name, type, context.getPackageName());
            if (resId == 0) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Encodes the decoded bitmap as PNG; a failed compress gives null, so no artwork data
            // is set.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                return null;
            }
            return stream.toByteArray();
        }

        /**
         * Null elements are skipped and a null list gives an empty list, so the result holds no
         * nulls.
         */
        public static ImmutableList<MediaItem> toMediaList(List<MediaItemMessage> raw) {
            ImmutableList.Builder<MediaItem> builder = ImmutableList.builder();
            if (raw != null) {
                for (MediaItemMessage item : raw) {
                    if (item == null) {
                        continue;
                    }
                    builder.add(toMediaItem(item));
                }
            }

            return builder.build();
        }

        /**
         * Like createCallback but without caching: a queue reply becomes an item list, and stop or
         * a single item gives ERROR_UNKNOWN.
         */
        public static PlaybackListener createItemCallback(final SettableFuture future, final MediaLibraryService.LibraryParams params) {
            return new PlaybackListener() {

                @Override
                public void onStop() {
                    future.set(LibraryResult.ofError(SessionError.ERROR_UNKNOWN, params));
                }

                @Override
                public void onQueueChanged(List<MediaItemMessage> queue) {
                    future.set(LibraryResult.ofItemList(MediaConverter.toMediaList(queue), params));
                }

                @Override
                public void onMediaItemChanged(MediaItemMessage mediaItem) {
                    future.set(LibraryResult.ofError(SessionError.ERROR_UNKNOWN, params));
                }
            };
        }

        /**
         * The item-reply listener: only a non-null onMediaItemChanged produces a result item; a
         * queue reply, stop or a null item give ERROR_UNKNOWN.
         */
        public static PlaybackListener createErrorCallback(final SettableFuture future, final MediaLibraryService.LibraryParams params) {
            return new PlaybackListener() {

                @Override
                public void onStop() {
                    future.set(LibraryResult.ofError(SessionError.ERROR_UNKNOWN, params));
                }

                @Override
                public void onQueueChanged(List<MediaItemMessage> queue) {
                    future.set(LibraryResult.ofError(SessionError.ERROR_UNKNOWN, params));
                }

                @Override
                public void onMediaItemChanged(MediaItemMessage mediaItem) {
                    if (mediaItem == null) {
                        future.set(LibraryResult.ofError(SessionError.ERROR_UNKNOWN, params));
                        return;
                    }
                    future.set(LibraryResult.ofItem(MediaConverter.toMediaItem(mediaItem), params));
                }
            };
        }
    }

    // Stops and clears the player before releasing the session.
    public static void release(MediaLibraryService.MediaLibrarySession controller) {
        Player player = controller.getPlayer();
        if (player != null) {
            // Runtime exceptions from the player are swallowed, so controller.release() below
            // still runs when the player fails.
            try {
                player.getPlaybackState();
                player.getCurrentMediaItem();
                player.getCurrentPosition();
                player.stop();
                player.getMediaItemCount();
                player.release();
            } catch (RuntimeException ignored) {
            }
        }
        controller.release();
        // Compared by reference, so releasing a different session leaves the tracked one in place.
        if (currentController == controller) {
            currentController = null;
        }
    }

    public interface PlayerProvider {
        Player getPlayer();
    }


    /**
     * Volatile so that a session set or cleared on one thread is seen by releaseCurrent on
     * another.
     */
    public static volatile MediaLibraryService.MediaLibrarySession currentController;

    public static void setCurrentController(MediaLibraryService.MediaLibrarySession controller) {
        currentController = controller;
    }

    public static void releaseCurrent() {
        // Read once into a local, so the null check and release act on the same session even if
        // the field changes in between.
        MediaLibraryService.MediaLibrarySession controller = currentController;
        if (controller != null) {
            release(controller);
        }
    }

}
