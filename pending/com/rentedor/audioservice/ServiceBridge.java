package com.rentedor.audioservice;

import C4.C_2;

import L1.F_2;
import L1.i4_2;
import L1.u3_2;
import L1.v8_2;
import L1.w8_2;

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

import v0.E_2;
import v0.L_2;
import v0.y_2;

public abstract class ServiceBridge {

    public interface Marker {
    }

    public interface ClientApi {
        void notifyEvent(String event, Bundle extras);

        void getChildren(String parentId, PlaybackListener callback, Bundle options);

        void getItem(String mediaId, PlaybackListener callback);

        void dispatchCustomAction(String action, Bundle extras);

        void sendRequest(String requestId, Bundle params, PlaybackListener callback);

        Bundle getExtras();

        String sendCommandForResult(String command, Bundle args);
    }

    public final static class SessionBinding {
        public final u3_2 mediaLibrary;
        public final u3_2.c_2 controller;
        public final ClientMessenger messenger;

        public SessionBinding(u3_2 mediaLibrary,
                              u3_2.c_2 controller,
                              ClientMessenger messenger) {
            this.mediaLibrary = mediaLibrary;
            this.controller = controller;
            this.messenger = messenger;
        }

        public ClientMessenger getMessenger() {
            return messenger;
        }

        public u3_2.c_2 getController() {
            return controller;
        }
    }

    public final static class ClientMessenger {
        public final ClientApi callbacks;

        public ClientMessenger(ClientApi callbacks) {
            this.callbacks = callbacks;
        }

        public void notifyEvent(String event, Bundle extras) {
            callbacks.notifyEvent(event, extras);
        }

        public void getChildren(String parentId, PlaybackListener callback, Bundle options) {
            callbacks.getChildren(parentId, callback, options);
        }

        public void getItem(String mediaId, PlaybackListener callback) {
            callbacks.getItem(mediaId, callback);
        }

        public void dispatchCustomAction(String action, Bundle extras) {
            callbacks.dispatchCustomAction(action, extras);
        }

        public void sendRequest(String requestId, Bundle params, PlaybackListener callback) {
            callbacks.sendRequest(requestId, params, callback);
        }

        public Bundle getExtras() {
            return callbacks.getExtras();
        }

        public String sendCommandForResult(String command, Bundle args) {
            return callbacks.sendCommandForResult(command, args);
        }
    }

    public static final class SessionBindingHolder {
        public final SessionBinding binding;

        public SessionBindingHolder(SessionBinding binding) {
            this.binding = binding;
        }

        public ClientMessenger getMessenger() {
            return binding.getMessenger();
        }

        public u3_2.c_2 getController() {
            return binding.getController();
        }
    }

    public static final class MediaSessionState {
        public final SessionBindingHolder holder;
        public final Set<String> subscriptions;
        public final Map<String, Bundle> bundles;
        public final Map<String, Bundle> cachedBundles;

        public MediaSessionState(SessionBindingHolder holder) {
            this.holder = holder;
            this.subscriptions = new HashSet<>();
            this.bundles = new HashMap<>();
            this.cachedBundles = new HashMap<>();
            // Publishes the still-empty subscription set right away, so this state is in the
            // registry from creation. The holder must be non-null here, since publishing reads the
            // controller through it.
            publishSubscriptions();
        }

        /**
         * Later puts win, so a key in options overrides the same key from the stored bundle. With
         * a stored page=1 and options page=3 the result has page=3. Returns null only when both
         * inputs are null.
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

        public u3_2.c_2 getController() {
            return holder.getController();
        }

        public ClientMessenger getMessenger() {
            return holder.getMessenger();
        }

        /**
         * Every client event republishes the subscription snapshot first, so the registry never
         * lags behind an event that was sent.
         */
        public void dispatchEvent(String event, Bundle extras) {
            // Keep the registry in sync before sending client events.
            publishSubscriptions();
            getMessenger().notifyEvent(event, extras);
        }

        /**
         * Sends an event named after the media id, carrying a copy of its stored bundle, or null
         * if none is stored.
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
         * Goes to dispatchCustomAction, not to the messenger's notifyEvent. dispatchEvent is the
         * path that uses notifyEvent.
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

        public void putCachedBundle(String parentId, Bundle bundle) {
            if (parentId != null && !parentId.isEmpty()) {
                // Stores a copy so later changes by the caller don't reach the cache. A null or
                // empty id stores nothing but is still passed to notifyEvent.
                cachedBundles.put(parentId, bundle == null ? null : new Bundle(bundle));
            }
            notifyEvent(parentId, bundle);
        }

        public Bundle getCachedBundle(String parentId) {
            Bundle bundle = parentId == null ? null : cachedBundles.get(parentId);
            if (bundle == null) {
                return null;
            }
            // Returns a copy, so callers can't change the cached entry in place.
            return new Bundle(bundle);
        }

        public void putSubscription(String mediaId, Bundle bundle) {
            if (mediaId != null && !mediaId.isEmpty()) {
                subscriptions.add(mediaId);
                // Only non-empty ids are recorded. A null bundle is stored as a null value, and
                // getBundle then returns null.
                bundles.put(mediaId, bundle == null ? null : new Bundle(bundle));
            }
            publishSubscriptions();
            resendBundle(mediaId);
        }

        public Bundle getBundle(String mediaId) {
            Bundle bundle = mediaId == null ? null : bundles.get(mediaId);
            if (bundle == null) {
                return null;
            }
            return new Bundle(bundle);
        }

        /**
         * 0 stands for "no controller" in the registry.
         */
        public final int getControllerHash() {
            u3_2.c_2 controller = getController();
            return controller == null ? 0 : System.identityHashCode(controller);
        }

        public final int getIdentityHash() {
            return System.identityHashCode(this);
        }


        public final void publishSubscriptions() {
            ServiceBridge.getRegistry().register(getIdentityHash(), getControllerHash(), subscriptions);
        }


        public void removeSubscription(String mediaId) {
            if (mediaId != null && !mediaId.isEmpty()) {
                subscriptions.remove(mediaId);
                bundles.remove(mediaId);
            }
            publishSubscriptions();
        }
    }

    public final static class ClientRegistry {

        public final Map<Integer, Integer> identityHashes;
        public final Map<Integer, Set<String>> clientSets;

        public ClientRegistry() {
            this.identityHashes = new LinkedHashMap<>();
            this.clientSets = new LinkedHashMap<>();
        }

        /**
         * Keyed by the state's identity hash, so a later publish replaces the earlier entry and
         * keeps its first insertion position. The set is copied, so changes made after this call
         * show up only on the next publish.
         */
        public synchronized void register(int identityHash, int controllerHash, Set<String> subscriptions) {
            identityHashes.put(identityHash, controllerHash);
            clientSets.put(identityHash, new LinkedHashSet<>(subscriptions));
        }

    }

    public final static ClientRegistry registry = new ClientRegistry();

    public static ClientRegistry getRegistry() {
        return registry;
    }

    public static final class StateHolder {
        public final MediaSessionState state;

        public StateHolder(MediaSessionState state) {
            this.state = state;
        }

        public MediaSessionState getState() {
            return state;
        }
    }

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
     * Media library callback: subscriptions, child loading, playback requests and media buttons
     * are forwarded to the client through the session state. Items loaded as children are
     * remembered so that empty items in later play requests can be filled in.
     */
    public final static class LibrarySessionCallback
            implements u3_2.c_2.b_2 {

        // Access-ordered map that keeps at most 256 recently loaded items.
        public final Map<String, y_2> cache = new LinkedHashMap<String, y_2>(256, 0.75f, true) {
            @Override
            public boolean removeEldestEntry(java.util.Map.Entry<String, y_2> f) {
                // Evicts the least recently accessed entry once a 257th is added. Because of
                // access order, the get in the play-request method also refreshes an entry.
                return size() > 256;
            }
        };

        public final StateProvider provider;

        public LibrarySessionCallback(StateProvider provider) {
            this.provider = provider;
        }

        @Override
        public i4_2.e_2 a(
                i4_2 session,
                i4_2.g_2 request) {
            // Starts from the default connection result and rebuilds it, swapping only the command
            // list for the filtered one. The other fields are copied over unchanged.
            i4_2.e_2 result = u3_2.c_2.b_2.super.a(session, request);
            w8_2 playlist = extractPlaylist(result);
            w8_2 filtered = filterErrors(playlist);
            i4_2.e_2.a_2 builder = new i4_2.e_2.a_2(session)
                    .c(filtered)
                    .b(result.c)
                    .g(result.f)
                    .f(result.g);
            // d is set on the builder only when the default result carries a value for it.
            if (result.d != null) {
                builder.d(result.d);
            }
            return builder.a();
        }

        @Override
        public ListenableFuture t(
                u3_2.c_2 session,
                i4_2.g_2 request,
                String mediaId,
                u3_2.b_2 controller) {
            // Records the controller's extras as this subscription's bundle, then answers with the
            // same controller.
            LibrarySessionCallback.this.getSessionState().putSubscription(mediaId, getExtras(controller));
            return completedFuture(controller);
        }

        @Override
        public ListenableFuture d(
                u3_2.c_2 session,
                i4_2.g_2 request,
                String mediaId) {
            LibrarySessionCallback.this.getSessionState().removeSubscription(mediaId);
            return completedFuture(null);
        }

        @Override
        public ListenableFuture h(
                u3_2.c_2 session,
                i4_2.g_2 request,
                String mediaId,
                u3_2.b_2 controller) {
            // Same as subscribe, but stores into the cached-bundle map, which the useCache child
            // load reads.
            LibrarySessionCallback.this.getSessionState().putCachedBundle(mediaId, getExtras(controller));
            return completedFuture(controller);
        }

        @Override
        public ListenableFuture f(
                i4_2 session,
                i4_2.g_2 request,
                List<y_2> mediaItems,
                int startIndex,
                long startPositionMs) {
            int resolvedIndex = findPlayableIndex(mediaItems, startIndex);
            y_2 candidate = resolvedIndex >= 0 ? mediaItems.get(resolvedIndex) : null;
            String mediaId = candidate != null ? candidate.a : null;

            y_2 cached = null;
            if (mediaId != null && !mediaId.isEmpty()) {
                // Both reads and writes lock the map, since an access-ordered LinkedHashMap
                // reorders itself even on get.
                synchronized (cache) {
                    cached = cache.get(mediaId);
                }
            }

            boolean candidateEmpty = isEmptyItem(candidate);
            // The cached item is used only when the requested item has no metadata and the cache
            // holds an item under the same id. Otherwise the request passes through unchanged.
            boolean useCached = candidateEmpty && cached != null;
            y_2 selected = useCached ? cached : candidate;
            List<y_2> selectedList = mediaItems;
            if (useCached && resolvedIndex >= 0) {
                // Avoid empty MediaItems reaching the player; replace when cache has metadata.
                List<y_2> replaced = new ArrayList<>(mediaItems);
                replaced.set(resolvedIndex, cached);
                selectedList = replaced;
            }

            // An index of -1 means no playable item was found. The client is not told, the queue
            // is not replaced, and the result carries -1 with the original list.
            if (resolvedIndex != -1 && mediaId != null && !mediaId.isEmpty()) {
                AudioService.MediaBrowserCallbacks callbacks = AudioService.listener;
                // Here selected is non-null because a found index implies a candidate. The extras
                // are copied so the receiver gets its own Bundle.
                Bundle extras = selected.e.K != null
                        ? new Bundle(selected.e.K)
                        : new Bundle();
                if (callbacks != null) {
                    callbacks.onPlayFromMediaId(mediaId, extras);
                } else {
                    Log2.playFromMediaId(mediaId, extras);
                }
            }

            L_2 player = session.m();
            // The queue is pushed directly only for an AudioServicePlayer and a found index. Other
            // players get the choice only through the returned result.
            if (player instanceof AudioServicePlayer) {
                if (resolvedIndex >= 0) {
                    ((AudioServicePlayer) player).replaceQueue(selectedList, resolvedIndex, startPositionMs);
                }
            }

            return Futures.immediateFuture(
                    new i4_2.i_2(
                            selectedList,
                            resolvedIndex,
                            startPositionMs));
        }

        @Override
        public ListenableFuture p(
                i4_2 session,
                i4_2.g_2 request,
                boolean shuffled) {
            // Always answers with an empty list, index -1 and position 0, whatever the shuffle
            // flag.
            return Futures.immediateFuture(
                    new i4_2.i_2(
                            Collections.emptyList(),
                            -1,
                            0L));
        }

        @Override
        public ListenableFuture s(
                u3_2.c_2 session,
                i4_2.g_2 request,
                u3_2.b_2 controller) {
            // Controller extras are added after the request's own, so they win on duplicate keys.
            Bundle combinedExtras = mergeBundles(request.b(), getExtras(controller));
            String mediaId = LibrarySessionCallback.this.getSessionState().sendCommandForResult(request.f(), combinedExtras);
            Bundle platformExtras = getSessionState().getExtras();
            return Futures.immediateFuture(
                    F_2.h(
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
        public int l(
                i4_2 session,
                i4_2.g_2 request,
                int mediaButton) {
            L_2 player = session != null ? session.m() : null;
            boolean playing = player != null && player.c0();
            AudioService.MediaBrowserCallbacks callbacks = AudioService.listener;
            // For play/pause the action handler gets the first chance and the callbacks the
            // second. If neither is present, the default handling applies. Previous, next, stop
            // and prepare check the callbacks first instead.
            if (mediaButton == 1) {
                if (playing) {
                    if (Log2.handleAction("com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_PAUSE")) {
                        return 0;
                    }
                    if (callbacks == null) {
                        return u3_2.c_2.b_2.super.l(session, request, mediaButton);
                    }
                    callbacks.onPause();
                } else {
                    if (Log2.handleAction("com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_PLAY")) {
                        return 0;
                    }
                    if (callbacks == null) {
                        return u3_2.c_2.b_2.super.l(session, request, mediaButton);
                    }
                    callbacks.onPlay();
                }
                // 0 is returned whenever the button was handled here rather than by the default.
                return 0;
            }
            if (mediaButton == 7 || mediaButton == 6 || mediaButton == 6) {
                if (callbacks != null) {
                    callbacks.onSkipToPrevious();
                    return 0;
                }
                if (Log2.handleAction("com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_PREVIOUS")) {
                    return 0;
                }
                return u3_2.c_2.b_2.super.l(session, request, mediaButton);
            }
            if (mediaButton == 9 || mediaButton == 8 || mediaButton == 8) {
                if (callbacks != null) {
                    callbacks.onSkipToNext();
                    return 0;
                }
                if (Log2.handleAction("com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_NEXT")) {
                    return 0;
                }
                return u3_2.c_2.b_2.super.l(session, request, mediaButton);
            }
            if (mediaButton == 3) {
                if (callbacks != null) {
                    callbacks.onStop();
                } else {
                    if (!Log2.handleAction("com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_STOP")) {
                        return u3_2.c_2.b_2.super.l(session, request, mediaButton);
                    }
                }
                return 0;
            }
            // Any code other than 1, 2, 3, 6–9 goes to the default handling.
            if (mediaButton != 2) {
                return u3_2.c_2.b_2.super.l(session, request, mediaButton);
            }
            if (callbacks != null) {
                callbacks.onPrepare();
            } else if (!Log2.prepare()) {
                return u3_2.c_2.b_2.super.l(session, request, mediaButton);
            }
            return 0;
        }

        @Override
        public ListenableFuture c(
                u3_2.c_2 session,
                i4_2.g_2 request,
                String parentId, int page, int pageSize,
                u3_2.b_2 controller) {
            // The "page" and "pageSize" keys overwrite the same keys in the controller extras.
            // When merged with a stored bundle, these options win again.
            Bundle options = buildPagingBundle(getExtras(controller), page, pageSize);
            // This path uses the cached bundle and sendRequest. The one below uses the
            // subscription bundle and getChildren.
            return loadChildrenAsync(parentId, options, controller, /*useCache*/true, getSessionState(), cache);
        }

        @Override
        public ListenableFuture k(
                u3_2.c_2 session,
                i4_2.g_2 request,
                String parentId, int page, int pageSize,
                u3_2.b_2 controller) {
            Bundle options = buildPagingBundle(getExtras(controller), page, pageSize);
            return loadChildrenAsync(parentId, options, controller, /*useCache*/false, getSessionState(), cache);
        }

        @Override
        public ListenableFuture m(
                u3_2.c_2 session,
                i4_2.g_2 request,
                String mediaId) {

            // No controller is available here, so the item future is built with null.
            return getItemAsync(mediaId, null, getSessionState());
        }


        public MediaSessionState getSessionState() {
            return provider.getState();
        }

        // Commands with codes 50005 and 50006 are left out of the offered commands.
        public static boolean isUnsupportedError(v8_2 error) {
            if (error == null) {
                return false;
            }
            return error.a == 50005
                    || error.a == 50006;
        }

        public static w8_2 extractPlaylist(i4_2.e_2 result) {
            // A null result or null command list yields w8_2.b, the same value filterErrors gives
            // for an empty list.
            if (result == null || result.b == null) {
                return w8_2.b;
            }
            return result.b;
        }

        public static w8_2 filterErrors(w8_2 commands) {
            if (commands == null || commands.a.isEmpty()) {
                return w8_2.b;
            }
            // Keeps the original order of the remaining entries.
            w8_2.b_2 builder = new w8_2.b_2();
            Iterator iterator = commands.a.k_4();
            while (iterator.hasNext()) {
                v8_2 error = (v8_2) iterator.next();
                if (!isUnsupportedError(error)) {
                    builder.a(error);
                }
            }
            return builder.e();
        }

        /**
         * A null controller picks F_2.j(), otherwise F_2.k(controller).
         */
        public static ListenableFuture completedFuture(u3_2.b_2 controller) {
            return Futures.immediateFuture(
                    controller == null
                            ? F_2.j()
                            : F_2.k(controller));
        }

        /**
         * The returned future completes only when the client calls one of the listener's methods.
         * If none is called, it stays pending.
         */
        public static ListenableFuture loadChildrenAsync(
                String parentId,
                Bundle options,
                u3_2.b_2 controller,
                boolean useCachedBundle,
                MediaSessionState sessionState,
                final Map<String, y_2> cache) {
            final SettableFuture future = SettableFuture.create();
            PlaybackListener callback = createCallback(future, controller, cache);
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
            // Works on a copy, so the controller's own extras Bundle is never changed.
            Bundle paging = extras == null ? new Bundle() : new Bundle(extras);
            paging.putInt("page", page);
            paging.putInt("pageSize", pageSize);
            return paging;
        }

        public static ListenableFuture getItemAsync(String mediaId,
                                                    u3_2.b_2 controller, MediaSessionState state) {
            SettableFuture future = SettableFuture.create();
            state.getItem(mediaId, MediaConverter.createErrorCallback(future, controller));
            return future;
        }

        /**
         * Null in gives null out. Otherwise the builder gets a copy of the extras.
         */
        public static u3_2.b_2 fromBundle(Bundle extras) {
            if (extras == null) {
                return null;
            }
            return new u3_2.b_2.a_2()
                    .b(new Bundle(extras))
                    .a();
        }

        /**
         * Same rule as resolveBundle: keys from second override first, and null comes back only
         * when both are null.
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

        public static Bundle getExtras(u3_2.b_2 controller) {
            if (controller == null) {
                return null;
            }
            return controller.b();
        }

        public static PlaybackListener createCallback(final SettableFuture future,
                                                      final u3_2.b_2 controller,
                                                      final Map<String, y_2> cache) {
            return new PlaybackListener() {

                @Override
                public void onQueueChanged(List<MediaItemMessage> children) {
                    // Null entries in the reply are dropped by the conversion, so the list may be
                    // shorter than the reply.
                    C_2<y_2> mappedChildren = MediaConverter.toMediaList(children);
                    synchronized (cache) {
                        Iterator iterator = mappedChildren.k_4();
                        while (iterator.hasNext()) {
                            y_2 item = (y_2) iterator.next();
                            String mediaId = item.a;
                            // Items without an id aren't cached, since lookups are made by id.
                            if (mediaId != null && !mediaId.isEmpty()) {
                                cache.put(item.a, item);
                            }
                        }
                    }
                    // The future is completed after the cache is filled, so a play request made in
                    // reaction to this reply already finds the items.
                    future.set(F_2.i(mappedChildren, controller));
                }

                @Override
                public void onStop() {
                    future.set(F_2.f(-1, controller));
                }

                @Override
                public void onMediaItemChanged(MediaItemMessage mediaItem) {
                    future.set(F_2.f(-1, controller));
                }
            };
        }

        /**
         * A null item counts as empty. Otherwise the item is empty only when all four metadata
         * fields checked are null or zero-length.
         */
        public static boolean isEmptyItem(y_2 item) {
            if (item == null) {
                return true;
            }
            E_2 metadata = item.e;
            return isBlank(metadata.a)
                    && isBlank(metadata.e)
                    && isBlank(metadata.f)
                    && isBlank(metadata.b);
        }

        public static boolean isBlank(CharSequence value) {
            return value == null || value.length() == 0;
        }

        // Searches forward from the requested index, then wraps around to the start.
        public static int findPlayableIndex(List<y_2> items, int requestedIndex) {
            if (items == null || items.isEmpty()) {
                return -1;
            }
            // Clamps the start into range. A requested index of 7 with 3 items starts at 2, and a
            // negative index starts at 0.
            int startIndex = Math.max(0, Math.min(requestedIndex, items.size() - 1));
            for (int i = startIndex; i < items.size(); i++) {
                y_2 item = items.get(i);
                // Only an explicit FALSE skips an item; null counts as playable. With flags
                // [FALSE, null, FALSE] and a request for 2, the search checks 2, wraps to 0, then
                // returns 1.
                if (!Boolean.FALSE.equals(item.e.s)) {
                    return i;
                }
            }
            for (int i = 0; i < startIndex; i++) {
                y_2 item = items.get(i);
                if (!Boolean.FALSE.equals(item.e.s)) {
                    return i;
                }
            }
            return -1;
        }
    }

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


        public u3_2.c_2 createSession(
                u3_2 mediaLibrary,
                LibrarySessionCallback callback) {
            u3_2.c_2 controller = new u3_2.c_2.a_2(mediaLibrary, sessionProvider.getPlayer(), callback)
                    .e(libraryName)
                    .d();
            // Only a session built with the default library name becomes the current controller
            // that releaseCurrent acts on.
            if ("audio_service_public_library".equals(libraryName)) {
                setCurrentController(controller);
            }
            return controller;
        }
    }

    /**
     * Converts client messages into media items and wraps client replies into futures.
     */
    public abstract static class MediaConverter {
        public static y_2 toMediaItem(MediaItemMessage msg) {
            E_2.b_2 metadataBuilder = new E_2.b_2();
            if (msg.title != null) metadataBuilder.s0(msg.title);
            if (msg.artist != null) metadataBuilder.S(msg.artist);
            if (msg.album != null) metadataBuilder.R(msg.album);
            if (msg.genre != null) metadataBuilder.e0(msg.genre);
            if (msg.duration != null) metadataBuilder.b0(msg.duration);
            byte[] iconBytes = loadIconBytes(msg);
            if (iconBytes != null) {
                metadataBuilder.T(iconBytes, 3);
            }
            if (msg.artUri != null && !msg.artUri.isEmpty()) {
                // An art URI that fails to parse is dropped and the item is still built.
                try {
                    metadataBuilder.U(Uri.parse(msg.artUri));
                } catch (RuntimeException ignored) {
                }
            }
            boolean playableHint = msg.extras != null && msg.extras.containsKey("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT");
            boolean browsableHint = msg.extras != null && msg.extras.containsKey("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT");
            // An explicit playable flag wins. Without one, the item is playable only when the
            // playable hint is present and the browsable hint is absent. With both hints present,
            // the item is browsable. Browsable is always the inverse of playable.
            boolean isPlayable = msg.playable != null ? msg.playable : playableHint && !browsableHint;
            boolean isBrowsable = !isPlayable;
            metadataBuilder.g0(isPlayable);
            metadataBuilder.f0(isBrowsable);
            if (msg.displayTitle != null) metadataBuilder.a0(msg.displayTitle);
            if (msg.displaySubtitle != null) metadataBuilder.q0(msg.displaySubtitle);
            if (msg.displayDescription != null) metadataBuilder.Y(msg.displayDescription);

            Bundle extras = msg.extras != null ? MediaItemMessage.toBundle(msg.extras) : new Bundle();
            if (extras == null) {
                extras = new Bundle();
            }
            Uri mediaUri = MediaItemMessage.getUri(msg);
            if (mediaUri != null) {
                // Keys already present in the extras are kept. The media URI is written only under
                // missing keys, possibly under both names.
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
            // A duration of 0 or less still goes into the metadata above, but is not copied into
            // the extras.
            if (msg.duration != null && msg.duration > 0
                    && !extras.containsKey(android.media.MediaMetadata.METADATA_KEY_DURATION)) {
                extras.putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, msg.duration);
            }
            // Extras are attached only when at least one key is present.
            if (!extras.isEmpty()) {
                metadataBuilder.c0(extras);
            }
            y_2.c_2 itemBuilder = new y_2.c_2()
                    .d(msg.id != null ? msg.id : "")
                    .e(metadataBuilder.L());
            if (mediaUri != null) {
                itemBuilder.j(mediaUri);
            }
            return itemBuilder.a();
        }

        // Reads the "icon" extra as "type/name" (or just "name" for a drawable) and encodes it as PNG.
        public static byte[] loadIconBytes(MediaItemMessage msg) {
            if (msg == null || msg.extras == null) {
                return null;
            }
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
            // "mipmap/ic" gives type mipmap and name ic, and "ic" gives drawable/ic. A value with
            // more than one slash is used whole as a drawable name.
            String[] parts = iconRef.split("/");
            if (parts.length == 2) {
                type = parts[0];
                name = parts[1];
            }
            int resId = context.getResources().getIdentifier(name, type, context.getPackageName());
            // getIdentifier returns 0 when no resource matches.
            if (resId == 0) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                return null;
            }
            return stream.toByteArray();
        }

        public static C_2<y_2> toMediaList(List<MediaItemMessage> raw) {
            C_2.a_2<y_2> builder = C_2.n();
            if (raw != null) {
                for (MediaItemMessage item : raw) {
                    // Null entries are skipped, so positions in the output can differ from those
                    // in the input.
                    if (item == null) {
                        continue;
                    }
                    builder.a(toMediaItem(item));
                }
            }

            return builder.m();
        }

        public static PlaybackListener createItemCallback(final SettableFuture callback, final u3_2.b_2 controller) {
            return new PlaybackListener() {

                @Override
                public void onStop() {
                    callback.set(F_2.f(-1, controller));
                }

                @Override
                public void onQueueChanged(List<MediaItemMessage> queue) {
                    callback.set(F_2.i(MediaConverter.toMediaList(queue), controller));
                }

                @Override
                public void onMediaItemChanged(MediaItemMessage mediaItem) {
                    callback.set(F_2.f(-1, controller));
                }
            };
        }

        public static PlaybackListener createErrorCallback(final SettableFuture callback, final u3_2.b_2 controller) {
            return new PlaybackListener() {

                @Override
                public void onStop() {
                    callback.set(F_2.f(-1, controller));
                }

                @Override
                public void onQueueChanged(List<MediaItemMessage> queue) {
                    callback.set(F_2.f(-1, controller));
                }

                @Override
                public void onMediaItemChanged(MediaItemMessage mediaItem) {
                    // A null item completes the future the same way as onStop.
                    if (mediaItem == null) {
                        callback.set(F_2.f(-1, controller));
                        return;
                    }
                    callback.set(F_2.h(MediaConverter.toMediaItem(mediaItem), controller));
                }
            };
        }
    }

    // Stops and clears the player before releasing the session.
    public static void release(u3_2.c_2 controller) {
        // Player exceptions are swallowed so that the session release below still runs. A throw
        // stops the remaining player calls at that point.
        L_2 player = controller.m();
        if (player != null) {
            try {
                player.a();
                player.x0();
                player.l();
                player.stop();
                player.O0();
                player.r();
            } catch (RuntimeException ignored) {
            }
        }
        controller.s();
        // Cleared only when releasing that same instance, so releasing another session leaves the
        // current one in place.
        if (currentController == controller) {
            currentController = null;
        }
    }

    public interface PlayerProvider {
        L_2 getPlayer();
    }


    /**
     * Volatile so a controller set on one thread is seen by releaseCurrent on another.
     */
    public static volatile u3_2.c_2 currentController;

    public static void setCurrentController(u3_2.c_2 controller) {
        currentController = controller;
    }

    public static void releaseCurrent() {
        // Read once into a local, so a concurrent change can't slip in between the null check and
        // the release.
        u3_2.c_2 controller = currentController;
        if (controller != null) {
            release(controller);
        }
    }

}
