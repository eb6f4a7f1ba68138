/*
 * Mirrors an app-side playback queue and playback snapshot onto a Media3 player and
 * MediaLibrarySession, and builds the session's custom command buttons. setQueueAndCallback
 * creates the player, session and callback bridge. setQueue, setCurrentItem and setPlaybackState
 * then update the shared queue, currentIndex, currentItem and playbackState fields. Each update
 * republishes the queue to the bridge and computes queueChanged. diffQueue then records at most
 * one incremental edit in the pending fields, and syncPlayerWithQueue applies that edit or a full
 * reset before applyPlaybackState restores position and modes. The pending fields live only
 * between diffQueue and the following sync, which clears them.
 */
package com.rentedor.audioservice;

import androidx.media3.session.CommandButton;
import androidx.media3.session.DefaultMediaNotificationProvider;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaStyleNotificationHelper;
import androidx.media3.session.MediaLibraryService;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;

/**
 * Holds one session at a time: setQueueAndCallback builds the player and session, release tears
 * them down, and the other update methods only touch the player when one exists.
 */
public final class SessionController {
    /**
     * Tracks the session-activity intent and whether it still has to be pushed to the session; see
     * MediaButtonHolder.
     */
    public final MediaButtonHolder mediaButtonHolder = new MediaButtonHolder();
    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Bridge that receives the queue, state and custom layout and serves as the session callback.
     * It starts with no service and is swapped in setQueueAndCallback when the service differs,
     * which also forces a new session because the session is built around this object.
     */
    public Media3SessionCallbackBridge queueManager = new Media3SessionCallbackBridge(null);
    public MediaLibraryService.MediaLibrarySession mediaSession;
    public Player player;
    /**
     * Read by MediaButtonHolder.getSessionIntent: while false, the holder's intent resolves to
     * null.
     */
    public boolean active;
    /**
     * App-side queue. The queue-setting methods replace this list with a fresh copy rather than
     * editing it, so a QueueSnapshot taken beforehand keeps the old contents; setCurrentItem and
     * stopAndClear do edit it in place.
     */
    public List<MediaItemMessage> queue = new ArrayList<>();
    public MediaItemMessage currentItem;
    /**
     * Position of currentItem in queue, clamped into 0..size-1 whenever a method resolves it
     * against a non-empty queue.
     */
    public int currentIndex = 0;
    /**
     * Last snapshot given to setPlaybackState. Its queueIndex, when present, overrides
     * currentIndex as the preferred position during queue updates, and its position is the start
     * position handed to the bridge.
     */
    public AudioService.PlaybackSnapshot playbackState;
    /**
     * Control descriptions and the optional compact-view order set by setCustomLayoutData; the
     * indices point into customLayout and may be null.
     */
    public List<AudioService.ControlInfo> customLayout = new ArrayList<>();
    public int[] customLayoutIndices;
    /**
     * Positions in the new queue whose items keep their place in the edit but changed in content;
     * syncPlayerWithQueue swaps those player items for fresh conversions.
     */
    public List<Integer> pendingCommandIndices;
    /**
     * Move edit found by diffQueue for same-length queues: the moved block spans
     * pendingInsertStart..pendingInsertEnd (end exclusive) in the old list and starts at
     * pendingInsertTarget in the new list.
     */
    public Integer pendingInsertStart;
    public Integer pendingInsertEnd;
    public Integer pendingInsertTarget;
    /**
     * Converted items of the moved block, taken from the old queue; syncPlayerWithQueue re-adds
     * them at the target.
     */
    public List<MediaItem> pendingInsertItems;
    /**
     * Position in the new queue and converted items that syncPlayerWithQueue adds to the player,
     * used by the block-insertion and range-replacement edits.
     */
    public Integer pendingRemoveStart;
    public List<MediaItem> pendingRemoveItems;
    /**
     * Old-list range (end exclusive) that syncPlayerWithQueue removes from the player, used by the
     * block-removal and range-replacement edits.
     */
    public Integer pendingReplaceStart;
    public Integer pendingReplaceEnd;
    /**
     * Both start true so the first sync after construction or release pushes the whole queue and
     * snapshot.
     */
    public boolean queueChanged = true;
    public boolean stateChanged = true;

    /**
     * Recorded by setPendingSessionState and reset by release.
     */
    public boolean hasPendingState;
    public int pendingState;
    public Integer reservedStart;
    public Integer reservedEnd;
    public Integer reservedExtra;

    public SessionController(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return active;
    }

    public void setSessionActivity(PendingIntent pendingIntent) {
    }

    /**
     * Refreshing the holder right away keeps the session's activity in step with the flag, since
     * an inactive controller resolves the holder's intent to null.
     */
    public void setActive(boolean active) {
        this.active = active;
        MediaButtonHolder.refreshFor(this.mediaButtonHolder);
    }

    /**
     * Returns the session's own activity when it has one, otherwise the holder's intent while
     * active, else null.
     */
    public PendingIntent getSessionActivity() {
        return MediaButtonHolder.resolveFor(this.mediaButtonHolder);
    }

    /**
     * Stores the intent and refreshes, which pushes it to the session only when it differs from
     * what resolveIntent currently reports.
     */
    public void setMediaButtonPendingIntent(PendingIntent pendingIntent) {
        MediaButtonHolder.setFor(this.mediaButtonHolder, pendingIntent);
    }

    /**
     * Builds a new notification MediaStyle bound to whatever mediaSession holds at the moment of
     * the call.
     */
    public MediaStyleNotificationHelper.MediaStyle getSessionToken() {
        return MediaButtonHolder.getSessionCompat(this.mediaButtonHolder);
    }

    /**
     * Both inputs are copied so later edits by the caller do not change the layout. Null commands
     * become an empty list, while null indices stay null, meaning no compact-view order. The
     * layout reaches the session immediately if one exists, otherwise when setQueueAndCallback
     * creates it.
     */
    public void setCustomLayoutData(List<AudioService.ControlInfo> commands, int[] indices) {
        this.customLayout = commands != null ? new ArrayList<>(commands) : new ArrayList<>();
        this.customLayoutIndices = indices != null ? Arrays.copyOf(indices, indices.length) : null;
        updateCustomLayout();
    }

    /**
     * Returns a button only for a control without a customAction whose action maps to both a
     * player command and a slot; any other control yields null and buildCustomLayout drops it. The
     * compact-view position, when the item has one, travels in the button extras under the
     * notification provider's index key.
     */
    public final CommandButton buildCommandButton(IndexedMediaItem indexedItem) {
        AudioService.ControlInfo mediaItem = IndexedMediaItem.getMediaItem(indexedItem);
        if (mediaItem != null && mediaItem.customAction == null) {
            Integer playerCommand = getPlayerCommand(mediaItem.action);
            Integer slot = getSlot(mediaItem.action);
            if (playerCommand != null && slot != null) {
                // A zero result means no resource was found, and the button then keeps the
                // builder's own icon.
                int customIconRes = getIconResource(mediaItem.icon);
                // Bundle.EMPTY is shared and never written to, so a fresh Bundle is created only
                // when an index has to be stored.
                Bundle extras = Bundle.EMPTY;
                if (IndexedMediaItem.getIndex(indexedItem) != null) {
                    extras = new Bundle();
                    extras.putInt(DefaultMediaNotificationProvider.COMMAND_KEY_COMPACT_VIEW_INDEX,
                            IndexedMediaItem.getIndex(indexedItem));
                }
                CommandButton.Builder builder = new CommandButton.Builder(0)
                        .setDisplayName(mediaItem.label)
                        .setPlayerCommand(playerCommand)
                        .setSlots(slot)
                        .setExtras(extras);
                if (customIconRes != 0) {
                    builder.setCustomIconResId(customIconRes);
                }
                return builder.build();
            }
            return null;
        }
        return null;
    }

    /**
     * Maps the action bitmask to a button slot. Play, pause and play-pause share one value, the
     * three forward actions another, the three backward actions a third, and stop a fourth.
     * Actions outside these ten, and bitmasks fromBitmask does not recognize, give null.
     */
    public final Integer getSlot(long action) {
        PlaybackActions.MediaAction mediaAction = PlaybackActions.MediaAction.fromBitmask(action);
        if (mediaAction == null) {
            return null;
        }
        switch (mediaAction) {
            case PLAY:
            case PAUSE:
            case PLAY_PAUSE:
                return 1;
            case STOP:
                return 6;
            case SKIP_TO_NEXT:
            case FAST_FORWARD:
            case SEEK_FORWARD:
                return 3;
            case SKIP_TO_PREVIOUS:
            case REWIND:
            case SEEK_BACKWARD:
                return 2;
            default:
                return null;
        }
    }

    /**
     * Same grouping as getSlot, except that skip-next and skip-previous get values of their own,
     * separate from fast-forward/seek-forward and rewind/seek-backward. A null here also
     * suppresses the button.
     */
    public final Integer getPlayerCommand(long action) {
        PlaybackActions.MediaAction mediaAction = PlaybackActions.MediaAction.fromBitmask(action);
        if (mediaAction == null) {
            return null;
        }
        switch (mediaAction) {
            case PLAY:
            case PAUSE:
            case PLAY_PAUSE:
                return 1;
            case STOP:
                return 3;
            case SKIP_TO_NEXT:
                return 8;
            case SKIP_TO_PREVIOUS:
                return 6;
            case FAST_FORWARD:
            case SEEK_FORWARD:
                return 12;
            case REWIND:
            case SEEK_BACKWARD:
                return 11;
            default:
                return null;
        }
    }

    /**
     * Expects "type/name": for example "drawable/ic_pause" is looked up as name ic_pause of type
     * drawable in the app's own package. Null, a spec without a slash, or one with more than one
     * slash such as "a/b/c" gives 0, as does any name the resources lack.
     */
    public final int getIconResource(String iconSpec) {
        if (iconSpec == null) {
            return 0;
        }
        String[] parts = iconSpec.split("/");
        if (parts.length != 2) {
            return 0;
        }
        return context.getResources().getIdentifier(parts[1], parts[0], context.getPackageName());
    }

    /**
     * No-op before the session exists; setQueueAndCallback calls this again right after building
     * the session, so earlier layout data still reaches it.
     */
    public final void updateCustomLayout() {
        MediaSession mediaSession = this.mediaSession;
        if (mediaSession == null) {
            return;
        }
        mediaSession.setCustomLayout(buildCustomLayout(this.customLayout, this.customLayoutIndices));
    }

    /**
     * Button order follows buildIndexedItems, indexed controls first and then the rest; controls
     * that cannot become buttons leave no gap in the list.
     */
    public final List<CommandButton> buildCustomLayout(List<AudioService.ControlInfo> controlInfoList, int[] indices) {
        List<IndexedMediaItem> indexedItems = buildIndexedItems(controlInfoList, indices);
        List<CommandButton> buttons = new ArrayList<>();
        for (IndexedMediaItem item : indexedItems) {
            CommandButton button = buildCommandButton(item);
            if (button != null) {
                buttons.add(button);
            }
        }
        return buttons;
    }

    /**
     * Orders controls by the indices array first, tagging each with its position in that array,
     * then appends the unused controls untagged. Out-of-range or repeated indices are skipped but
     * still consume a position. Example: controls A, B, C with indices [2, 0, 2, 5] give C tagged
     * 0, A tagged 1, then B untagged. An empty or null list gives an empty result.
     */
    public final List<IndexedMediaItem> buildIndexedItems(List<AudioService.ControlInfo> controlInfoList, int[] indices) {
        List<IndexedMediaItem> indexedItems = new ArrayList<>();
        if (controlInfoList == null || controlInfoList.isEmpty()) {
            return indexedItems;
        }
        // Marks controls already placed, so a repeated index cannot list a control twice.
        boolean[] used = new boolean[controlInfoList.size()];
        if (indices != null) {
            for (int i = 0; i < indices.length; i++) {
                int idx = indices[i];
                if (idx >= 0 && idx < controlInfoList.size() && !used[idx]) {
                    indexedItems.add(new IndexedMediaItem(controlInfoList.get(idx), Integer.valueOf(i)));
                    used[idx] = true;
                }
            }
        }
        for (int i = 0; i < controlInfoList.size(); i++) {
            if (!used[i]) {
                indexedItems.add(new IndexedMediaItem(controlInfoList.get(i), null));
            }
        }
        return indexedItems;
    }

    /**
     * Pairs a control with its optional compact-view position; a null index means the button is
     * not pinned to the compact view.
     */
    public static final class IndexedMediaItem {
        public final AudioService.ControlInfo mediaItem;
        public final Integer index;

        public IndexedMediaItem(AudioService.ControlInfo mediaItem, Integer index) {
            this.mediaItem = mediaItem;
            this.index = index;
        }

        public static Integer getIndex(IndexedMediaItem item) {
            return item.index;
        }

        public static AudioService.ControlInfo getMediaItem(IndexedMediaItem item) {
            return item.mediaItem;
        }
    }

    /**
     * Starting snapshot used when setQueueAndCallback builds a session before any state has been
     * set. It is idle and not playing, at position 0 and speed 1, and advertises only the play,
     * play-pause and play-from-id/search/uri actions. The state code is derived from those same
     * values, so the three stay consistent.
     */
    public static AudioService.PlaybackSnapshot createDefaultPlaybackState() {
        long legacyActions = PlaybackActions.MediaAction.PLAY.toBitmask()
                | PlaybackActions.MediaAction.PLAY_PAUSE.toBitmask()
                | PlaybackActions.MediaAction.PLAY_FROM_MEDIA_ID.toBitmask()
                | PlaybackActions.MediaAction.PLAY_FROM_SEARCH.toBitmask()
                | PlaybackActions.MediaAction.PLAY_FROM_URI.toBitmask();
        AudioService.ProcessingState processingState = AudioService.ProcessingState.idle;
        boolean playing = false;
        int state = PlaybackActions.toPlaybackStateCode(processingState, playing, legacyActions);
        long updateTime = 0;
        long position = 0;
        float speed = 1.0f;
        long bufferedPosition = 0;
        return new AudioService.PlaybackSnapshot(
                legacyActions,
                processingState,
                playing,
                state,
                position,
                updateTime,
                speed,
                bufferedPosition,
                null,
                null,
                null,
                null,
                0,
                0,
                false,
                new ArrayList<>()
        );
    }

    /**
     * Static accessors used by MediaButtonHolder to reach the outer controller's fields.
     */
    public static boolean isActive(SessionController controller) {
        return controller.active;
    }

    public static MediaLibraryService.MediaLibrarySession getMediaSession(SessionController controller) {
        return controller.mediaSession;
    }

    /**
     * Holds references to the list and item, not copies; callers capture it before replacing queue
     * so the old contents can be compared afterwards.
     */
    public static final class QueueSnapshot {
        public final List<MediaItemMessage> items;
        public final int index;
        public final MediaItemMessage current;

        public QueueSnapshot(List<MediaItemMessage> items, int index, MediaItemMessage current) {
            this.items = items;
            this.index = index;
            this.current = current;
        }
    }

    /**
     * Owns the intent meant as the session activity. enabled means the intent still has to be sent
     * to the session: updateIntent clears it once a session exists, and setQueueAndCallback sends
     * again only while it is set.
     */
    public final class MediaButtonHolder {
        public PendingIntent pendingIntent;
        public boolean enabled = true;

        /**
         * Each static helper below forwards to one instance method, so the outer class can call
         * them with the holder as an argument.
         */
        public static void sendIntent(MediaButtonHolder holder, PendingIntent intent) {
            holder.updateIntent(intent);
        }

        public static MediaStyleNotificationHelper.MediaStyle getSessionCompat(MediaButtonHolder holder) {
            return holder.createSessionCompat();
        }

        public static PendingIntent getPendingIntentOf(MediaButtonHolder holder) {
            return holder.getSessionIntent();
        }

        public static boolean isEnabledFor(MediaButtonHolder holder) {
            return holder.isEnabled();
        }

        public static void enableFor(MediaButtonHolder holder) {
            holder.enable();
        }

        public static void refreshFor(MediaButtonHolder holder) {
            holder.refreshIntent();
        }

        public static void clearFor(MediaButtonHolder holder) {
            holder.clearIntent();
        }

        public static PendingIntent resolveFor(MediaButtonHolder holder) {
            return holder.resolveIntent();
        }

        public static void setFor(MediaButtonHolder holder, PendingIntent intent) {
            holder.setIntent(intent);
        }

        /**
         * Does nothing without a session. A null intent leaves the session's current activity in
         * place but still clears enabled, so setQueueAndCallback will not resend until something
         * re-enables the holder.
         */
        public final void updateIntent(PendingIntent pendingIntent) {
            if (SessionController.getMediaSession(SessionController.this) == null) {
                return;
            }
            if (pendingIntent != null) {
                SessionController.getMediaSession(SessionController.this).setSessionActivity(pendingIntent);
            }
            this.enabled = false;
        }

        public final MediaStyleNotificationHelper.MediaStyle createSessionCompat() {
            return new MediaStyleNotificationHelper.MediaStyle(SessionController.getMediaSession(SessionController.this));
        }

        /**
         * Returns the stored intent only while the controller is active, null otherwise.
         */
        public final PendingIntent getSessionIntent() {
            return SessionController.isActive(SessionController.this) ? this.pendingIntent : null;
        }

        /**
         * Null-safe comparison against what resolveIntent reports now.
         */
        public final boolean differsFrom(PendingIntent other) {
            return !Objects.equals(resolveIntent(), other);
        }

        public final boolean isEnabled() {
            return this.enabled;
        }

        public final void enable() {
            this.enabled = true;
        }

        /**
         * Pushes the active intent when the session reports something else. Example: active,
         * stored intent P, session activity Q; resolved is P and resolveIntent gives Q, so enabled
         * is set and updateIntent installs P. When the session has no activity, resolveIntent
         * falls back to the same value it is compared with, so nothing is sent.
         */
        public final void refreshIntent() {
            PendingIntent resolved = getSessionIntent();
            if (differsFrom(resolved)) {
                this.enabled = true;
                updateIntent(resolved);
            }
        }

        /**
         * Forgets the intent and re-enables sending; release calls this alongside the session
         * teardown.
         */
        public final void clearIntent() {
            this.pendingIntent = null;
            this.enabled = true;
        }

        /**
         * Prefers the session's activity and falls back to this holder's own intent.
         */
        public final PendingIntent resolveIntent() {
            PendingIntent activity = null;
            if (SessionController.getMediaSession(SessionController.this) != null) {
                activity = SessionController.getMediaSession(SessionController.this).getSessionActivity();
            }
            return activity != null ? activity : getSessionIntent();
        }

        /**
         * Stores first, then refreshes, because refreshIntent reads the stored field through
         * getSessionIntent.
         */
        public final void setIntent(PendingIntent pendingIntent) {
            this.pendingIntent = pendingIntent;
            refreshIntent();
        }
    }

    /**
     * Converts a queue entry into a Media3 item. Metadata fields are copied only when set, the
     * resolved URI becomes both the playback URI and extras entries, and the id becomes the media
     * id, with null mapped to an empty id.
     */
    public final MediaItem toMediaItem(MediaItemMessage mediaItem) {
        MediaItem.Builder builder = new MediaItem.Builder();
        MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
        if (mediaItem.title != null) metadataBuilder.setTitle(mediaItem.title);
        if (mediaItem.artist != null) metadataBuilder.setArtist(mediaItem.artist);
        if (mediaItem.album != null) metadataBuilder.setAlbumTitle(mediaItem.album);
        if (mediaItem.genre != null) metadataBuilder.setGenre(mediaItem.genre);
        if (mediaItem.duration != null) metadataBuilder.setDurationMs(mediaItem.duration);
        if (mediaItem.artUri != null && !mediaItem.artUri.isEmpty()) {
            try {
                metadataBuilder.setArtworkUri(Uri.parse(mediaItem.artUri));
            } catch (RuntimeException ignored) {
                // Invalid URI passed by caller; skip artwork instead of crashing.
            }
        }
        // playable true gives a playable, non-browsable item; false or null gives a browsable,
        // non-playable one.
        boolean isPlayable = mediaItem.playable != null && mediaItem.playable;
        boolean isBrowsable = mediaItem.playable == null || !isPlayable;
        metadataBuilder.setIsPlayable(isPlayable);
        metadataBuilder.setIsBrowsable(isBrowsable);
        if (mediaItem.displayTitle != null) metadataBuilder.setDisplayTitle(mediaItem.displayTitle);
        if (mediaItem.displaySubtitle != null) metadataBuilder.setSubtitle(mediaItem.displaySubtitle);
        if (mediaItem.displayDescription != null) metadataBuilder.setDescription(mediaItem.displayDescription);

        // The caller's extras come first, and the derived keys below are added only when absent,
        // so explicit extras win. A null result from toBundle is replaced by an empty bundle.
        Bundle baseExtras = mediaItem.extras != null ? MediaItemMessage.toBundle(mediaItem.extras) : new Bundle();
        if (baseExtras == null) baseExtras = new Bundle();

        Uri resolvedUri = MediaItemMessage.getUri(mediaItem);
        if (resolvedUri != null) {
            // The URI is written under both key names, each only if the caller's extras lack it.
            if (!baseExtras.containsKey("mediaUri")) {
                baseExtras.putString("mediaUri", resolvedUri.toString());
            }
            if (!baseExtras.containsKey("uri")) {
                baseExtras.putString("uri", resolvedUri.toString());
            }
        }
        if (mediaItem.isLive != null && !baseExtras.containsKey("isLive")) {
            baseExtras.putBoolean("isLive", mediaItem.isLive);
        }
        // Only a positive duration is copied into extras: 180000 is stored under the platform
        // duration key, while 0 is set on the metadata above but not here.
        if (mediaItem.duration != null
                && mediaItem.duration > 0
                && !baseExtras.containsKey("android.media.metadata.DURATION")) {
            baseExtras.putLong("android.media.metadata.DURATION", mediaItem.duration);
        }
        // An empty bundle is not attached, leaving the metadata without extras.
        if (!baseExtras.isEmpty()) {
            metadataBuilder.setExtras(baseExtras);
        }

        MediaItem.Builder finalBuilder = builder
                .setMediaId(mediaItem.id != null ? mediaItem.id : "")
                .setMediaMetadata(metadataBuilder.build());
        if (resolvedUri != null) {
            finalBuilder.setUri(resolvedUri);
        }
        return finalBuilder.build();
    }

    /**
     * Pushes the app queue to the player. AudioServicePlayer receives the full list, clamped index
     * and snapshot position in one call. Any other player gets the single edit recorded by
     * diffQueue when its item count matches the list that edit was computed from, otherwise a full
     * reset, followed by per-index refreshes. Callers check that player is non-null first.
     */
    public void syncPlayerWithQueue() {
        if (player instanceof AudioServicePlayer) {
            List<MediaItem> items = new ArrayList<>();
            if (!queue.isEmpty()) {
                for (MediaItemMessage message : queue) {
                    items.add(toMediaItem(message));
                }
                // Clamps, for example, currentIndex 5 on a three-item queue to 2 and keeps
                // currentItem pointing at that entry.
                currentIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
                currentItem = queue.get(currentIndex);
            } else if (currentItem != null) {
                // With no queue but a current item, the player gets that single item at index 0.
                items.add(toMediaItem(currentItem));
                currentIndex = 0;
            } else {
                currentIndex = 0;
            }
            long position = 0;
            if (playbackState != null) {
                position = Math.max(0, playbackState.position);
            }
            ((AudioServicePlayer) player).updateQueue(items, currentIndex, position);
            return;
        }

        if (!queue.isEmpty()) {
            // Range replacement: the player must still hold the old list, whose length equals new
            // size minus added items plus removed ones. Example: old [a,b,c,d] to new [a,x,y,z,d]
            // removes 1..3 and adds x,y,z at 1; the check is 4 == 5 - 3 + 2.
            if (pendingReplaceStart != null && pendingReplaceEnd != null && pendingRemoveStart != null
                    && pendingRemoveItems != null
                    && player.getMediaItemCount() == queue.size()
                    - pendingRemoveItems.size()
                    + (pendingReplaceEnd - pendingReplaceStart)) {
                currentIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
                currentItem = queue.get(currentIndex);
                player.removeMediaItems(pendingReplaceStart, pendingReplaceEnd);
                if (!pendingRemoveItems.isEmpty()) {
                    player.addMediaItems(pendingRemoveStart, pendingRemoveItems);
                }
            } else if (pendingInsertStart != null && pendingInsertEnd != null && pendingInsertTarget != null
                    && pendingInsertItems != null && !pendingInsertItems.isEmpty()
                    && player.getMediaItemCount() == queue.size()) {
                // Block move, same length before and after. Example: old [a,b,c,d] to new
                // [c,a,b,d] removes 2..3 and re-adds c at 0. The target is an index in the final
                // list, so old [a,b,c,d] to [b,c,a,d] removes 0..1 and adds a at 2.
                currentIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
                currentItem = queue.get(currentIndex);
                player.removeMediaItems(pendingInsertStart, pendingInsertEnd);
                player.addMediaItems(pendingInsertTarget, pendingInsertItems);
            } else if (pendingRemoveStart != null && pendingRemoveItems != null && !pendingRemoveItems.isEmpty()
                    && player.getMediaItemCount() == queue.size() - pendingRemoveItems.size()) {
                // Block insertion: the player must hold the new size minus the added items.
                // Example: old [a,b] to new [a,x,b] adds x at 1 after checking 2 == 3 - 1.
                currentIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
                currentItem = queue.get(currentIndex);
                player.addMediaItems(pendingRemoveStart, pendingRemoveItems);
            } else if (pendingReplaceStart != null && pendingReplaceEnd != null
                    && player.getMediaItemCount() == pendingReplaceEnd) {
                // Block removal applies only when the player's count equals the range end, that
                // is, when the removed block reached the end of the old list: old [a,b,c] to [a,b]
                // removes 2..3 with count 3. With the player holding the old list, other removals
                // fail this check and take the full reset below.
                currentIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
                currentItem = queue.get(currentIndex);
                player.removeMediaItems(pendingReplaceStart, pendingReplaceEnd);
            } else {
                // Full reset: every item is rebuilt and playback restarts at the clamped index
                // from position 0. The callers then run applyPlaybackState, which seeks to the
                // snapshot position.
                List<MediaItem> items = new ArrayList<>();
                for (MediaItemMessage message : queue) {
                    items.add(toMediaItem(message));
                }
                currentIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
                currentItem = queue.get(currentIndex);
                player.setMediaItems(items, currentIndex, 0);
            }
            // Per-index refreshes run only when the player length already matches the queue, so
            // indices computed for the new list line up with the player's items.
            if (pendingCommandIndices != null && !pendingCommandIndices.isEmpty()) {
                if (player.getMediaItemCount() == queue.size()) {
                    currentIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
                    currentItem = queue.get(currentIndex);
                    for (Integer index : pendingCommandIndices) {
                        if (index != null && index >= 0 && index < queue.size()) {
                            player.replaceMediaItem(index, toMediaItem(queue.get(index)));
                        }
                    }
                }
            }
            return;
        }

        if (currentItem != null) {
            MediaItem mediaItem = toMediaItem(currentItem);
            // Single-item case: when the only pending refresh is index 0 and the player holds
            // exactly one item, that item is swapped in place. Otherwise setMediaItem replaces the
            // list without resetting the position.
            boolean replaceEmpty = pendingCommandIndices != null
                    && pendingCommandIndices.size() == 1
                    && Integer.valueOf(0).equals(pendingCommandIndices.get(0))
                    && player.getMediaItemCount() == 1;
            if (replaceEmpty) {
                player.replaceMediaItem(0, mediaItem);
            }
            if (!replaceEmpty) {
                player.setMediaItem(mediaItem, false);
            }
        } else if (queue.isEmpty() && currentItem == null) {
            // Nothing to play, so the player's list is emptied.
            currentIndex = 0;
            player.clearMediaItems();
        }
    }

    /**
     * Applies a snapshot to the player. AudioServicePlayer takes the whole snapshot. Any other
     * player is seeked, then gets speed, repeat and shuffle modes, is prepared if idle, and
     * finally gets its play-when-ready flag.
     */
    public void applyPlaybackState(AudioService.PlaybackSnapshot state) {
        if (player instanceof AudioServicePlayer) {
            ((AudioServicePlayer) player).updateFromState(state);
            return;
        }
        // Negative positions are raised to 0.
        long position = Math.max(0, state.position);
        // The value from isShuffleEnabled decides below whether an idle player is prepared; only
        // false prepares.
        boolean playing = PlaybackStateConverter.isShuffleEnabled(state);
        // A queue index in the snapshot selects the item, clamped to the queue, so index 7 on
        // three items seeks item 2. Without one, or with an empty queue, only the position within
        // the current item changes.
        if (state.queueIndex != null && !queue.isEmpty()) {
            currentIndex = Math.max(0, Math.min(state.queueIndex.intValue(), queue.size() - 1));
            currentIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
            currentItem = queue.get(currentIndex);
            player.seekTo(currentIndex, position);
        } else {
            player.seekTo(position);
        }
        player.setPlaybackParameters(new PlaybackParameters(state.speed));
        player.setRepeatMode(state.repeatMode);
        // Any non-zero shuffle mode turns shuffle on.
        boolean shuffle = state.shuffleMode != 0;
        player.setShuffleModeEnabled(shuffle);
        // Preparing needs at least one item and happens only while the player is idle, so an
        // already prepared player is not prepared again.
        if (!playing && player.getMediaItemCount() > 0) {
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                player.prepare();
            }
        }
        // A null result leaves play-when-ready unchanged.
        Boolean repeatMode = PlaybackStateConverter.getRepeatMode(state);
        if (repeatMode != null) {
            player.setPlayWhenReady(repeatMode);
        }
    }

    /**
     * Stores the snapshot and forwards it and its custom actions to the bridge. It then
     * republishes the queue with a start index and position, and decides whether the player needs
     * a queue sync, a state apply, or both.
     */
    public void setPlaybackState(AudioService.PlaybackSnapshot state) {
        AudioService.PlaybackSnapshot previousState = this.playbackState;
        this.playbackState = state;
        queueManager.updateSessionState(state);

        List<AudioService.ControlInfo> customLayoutItems = state != null ? state.customActions : null;
        boolean customLayoutChanged = queueManager.updateCustomLayout(context, customLayoutItems);

        // With an empty queue the bridge still gets the lone current item, if any, so an item set
        // through setCurrentItem stays visible.
        List<MediaItem> mediaItems = new ArrayList<>();
        if (!queue.isEmpty()) {
            for (MediaItemMessage item : queue) {
                mediaItems.add(toMediaItem(item));
            }
        } else if (currentItem != null) {
            mediaItems.add(toMediaItem(currentItem));
        }
        // Start index is the snapshot's queue index clamped to the queue, else the clamped
        // currentIndex, and 0 when the queue is empty. Example: queueIndex 10 on a four-item queue
        // gives 3.
        int startIndex = 0;
        if (!queue.isEmpty()) {
            if (state != null && state.queueIndex != null) {
                startIndex = (int) Math.max(0L, Math.min(state.queueIndex.longValue(), queue.size() - 1L));
            } else {
                startIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
            }
        }
        long startPosition = 0;
        if (state != null) {
            startPosition = Math.max(0, state.position);
        }
        queueManager.setQueue(mediaItems, startIndex, startPosition);

        // A new snapshot counts as changed only if it is a different object and differs in one of
        // the listed fields. Custom actions and buffered position are not compared, so a snapshot
        // that changes only those leaves stateChanged false.
        stateChanged = previousState != state
                && (previousState == null
                || state == null
                || previousState.processingState != state.processingState
                || previousState.actions != state.actions
                || previousState.playing != state.playing
                || previousState.position != state.position
                || previousState.updateTime != state.updateTime
                || previousState.speed != state.speed
                || !Objects.equals(previousState.queueIndex, state.queueIndex)
                || previousState.repeatMode != state.repeatMode
                || previousState.shuffleMode != state.shuffleMode);

        // Captured before the sync clears the field, so a queue sync is always followed by
        // applyPlaybackState, which puts back the index and position that a full reset drops.
        boolean queueChanged = this.queueChanged;
        // Reads as (queueChanged and a player) or (a snapshot, stateChanged and a player). Nothing
        // reaches the player while it does not exist, and queueChanged then stays set for a later
        // call.
        if (queueChanged && player != null || playbackState != null && stateChanged && player != null) {
            if (queueChanged) {
                syncPlayerWithQueue();
                // Pending edits are cleared right after use so they can never be replayed against
                // a later list.
                pendingCommandIndices = null;
                pendingInsertStart = null;
                pendingInsertEnd = null;
                pendingInsertTarget = null;
                pendingInsertItems = null;
                pendingRemoveStart = null;
                pendingRemoveItems = null;
                pendingReplaceStart = null;
                pendingReplaceEnd = null;
                this.queueChanged = false;
            }
            AudioService.PlaybackSnapshot currentState = playbackState;
            if (currentState != null) {
                if (stateChanged || queueChanged) {
                    applyPlaybackState(currentState);
                    stateChanged = false;
                }
            }
        }
        // The session is told about layout changes only when the bridge reports one.
        if (customLayoutChanged && mediaSession != null) {
            queueManager.updatePlayer(mediaSession);
        }
    }

    /**
     * Empties the app queue and the bridge's copy, and resets the player. Both flags end false
     * because the player is brought in line with the empty queue right here.
     */
    public void stopAndClear() {
        queue.clear();
        currentItem = null;
        currentIndex = 0;
        queueChanged = false;
        stateChanged = false;
        pendingCommandIndices = null;
        pendingInsertStart = null;
        pendingInsertEnd = null;
        pendingInsertTarget = null;
        pendingInsertItems = null;
        pendingRemoveStart = null;
        pendingRemoveItems = null;
        pendingReplaceStart = null;
        pendingReplaceEnd = null;
        queueManager.setQueue(new ArrayList<>(), 0, 0);
        // AudioServicePlayer has its own reset; any other player is stopped and its list cleared.
        if (player instanceof AudioServicePlayer) {
            ((AudioServicePlayer) player).resetState();
        } else if (player != null) {
            player.stop();
            player.clearMediaItems();
        }
    }

    /**
     * Unregisters and releases the session before the player it wraps, then resets every field to
     * its starting value. The new bridge is handed the custom actions before playbackState is
     * cleared below. Both flags end true and the holder is re-enabled, so the next
     * setQueueAndCallback starts from a full rebuild.
     */
    public void release() {
        if (mediaSession != null) {
            MediaControllerRegistry.clearController(mediaSession);
            mediaSession.release();
            mediaSession = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        queueManager = new Media3SessionCallbackBridge(null);
        List<AudioService.ControlInfo> customLayoutItems = playbackState != null ? playbackState.customActions : null;
        queueManager.updateCustomLayout(context, customLayoutItems);
        active = false;
        MediaButtonHolder.clearFor(mediaButtonHolder);
        active = false;
        queue = new ArrayList<>();
        currentItem = null;
        currentIndex = 0;
        playbackState = null;
        pendingCommandIndices = null;
        pendingInsertStart = null;
        pendingInsertEnd = null;
        pendingInsertTarget = null;
        pendingInsertItems = null;
        pendingRemoveStart = null;
        pendingRemoveItems = null;
        pendingReplaceStart = null;
        pendingReplaceEnd = null;
        queueChanged = true;
        stateChanged = true;
        MediaButtonHolder.enableFor(mediaButtonHolder);
        hasPendingState = false;
        reservedStart = null;
        reservedEnd = null;
        reservedExtra = null;
        queueManager.setQueue(new ArrayList<>(), 0, 0);
    }

    /**
     * Forwards a media-button intent to the service held by the bridge. The intent must carry
     * ACTION_MEDIA_BUTTON and a KeyEvent extra, but the key event itself is only checked for
     * presence. Nothing is forwarded without a player, a session and a bridge service.
     */
    public void handleMediaButton(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            return;
        }
        Bundle extras = intent.getExtras();
        KeyEvent keyEvent = null;
        if (extras != null) {
            // From API 33 the typed getParcelable overload is used; older releases only offer the
            // untyped one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                keyEvent = extras.getParcelable(Intent.EXTRA_KEY_EVENT, KeyEvent.class);
            } else {
                keyEvent = extras.getParcelable(Intent.EXTRA_KEY_EVENT);
            }
        }
        if (keyEvent == null) {
            return;
        }
        if (player != null && mediaSession != null) {
            AudioService.MediaCallback service = queueManager.service;
            if (service != null) {
                service.onMediaButtonEvent(intent);
            }
        }
    }

    /**
     * Records the state and three optional values for later; release clears them.
     */
    public void setPendingSessionState(AudioService.MediaBrowserCallbacks service, int state,
                                        Integer initialStart, Integer initialEnd, Integer initialExtra) {
        this.hasPendingState = true;
        this.pendingState = state;
        this.reservedStart = initialStart;
        this.reservedEnd = initialEnd;
        this.reservedExtra = initialExtra;
    }

    /**
     * Main setup path. It picks or creates the bridge for the service, installs the new queue and
     * resolves the current item in it. It then rebuilds the player and session (first call, after
     * release, or when the bridge changed), or else records an incremental edit through diffQueue.
     * Finally it syncs the player, sends the holder's intent and pushes the custom layout.
     */
    public void setQueueAndCallback(AudioService.MediaCallback service, List<MediaItemMessage> initialQueue) {
        // Captured before queue is replaced; the old list object stays intact because queue is
        // reassigned, not edited.
        QueueSnapshot oldState = new QueueSnapshot(queue, currentIndex, currentItem);

        // The current bridge is kept when it already serves this service; otherwise a new one is
        // made, and callbackChanged then forces a new session because the session is built around
        // the bridge.
        Media3SessionCallbackBridge nextCallback = queueManager;
        if (nextCallback == null || nextCallback.service != service) {
            nextCallback = service != null ? new Media3SessionCallbackBridge(service) : new Media3SessionCallbackBridge(null);
        }
        boolean callbackChanged = queueManager != nextCallback;
        queueManager = nextCallback;

        List<AudioService.ControlInfo> customLayoutItems = playbackState != null ? playbackState.customActions : null;
        boolean customLayoutChanged = nextCallback.updateCustomLayout(context, customLayoutItems);

        // Must be computed before the rebuild below sets player and session.
        boolean wasInit = player == null || mediaSession == null || callbackChanged;

        queue = new ArrayList<>(initialQueue);
        if (!queue.isEmpty()) {
            int desiredIndex;
            // Preferred index is the snapshot's queue index if any, else the previous
            // currentIndex, both clamped to the new queue.
            if (playbackState != null && playbackState.queueIndex != null) {
                desiredIndex = Math.max(0, Math.min(playbackState.queueIndex.intValue(), queue.size() - 1));
            } else {
                desiredIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
            }

            int baseIndex = -1;
            if (desiredIndex >= 0 && desiredIndex < queue.size()) {
                baseIndex = desiredIndex;
            }
            int resolvedIndex = -1;

            // Prefer an exact match closest to the expected index, then a match by identity.
            if (currentItem != null) {
                // Example: current X, new queue [X, Y, X] with preferred index 1. There is no
                // exact match at 1, both exact matches lie at distance 1, and the strict
                // comparison keeps the first, index 0. If X only changed its title, no exact match
                // exists and the identity checks find it by key.
                if (baseIndex >= 0 && isEqualMediaItem(currentItem, queue.get(baseIndex))) {
                    resolvedIndex = baseIndex;
                } else {
                    int bestHardDistance = Integer.MAX_VALUE;
                    int bestSoftDistance = Integer.MAX_VALUE;
                    for (int i = 0; i < queue.size(); i++) {
                        if (isEqualMediaItem(currentItem, queue.get(i))) {
                            int dist = baseIndex >= 0 ? Math.abs(i - baseIndex) : i;
                            if (resolvedIndex < 0 || dist < bestSoftDistance) {
                                resolvedIndex = i;
                                bestSoftDistance = dist;
                            }
                        }
                    }
                    if (resolvedIndex < 0
                            && baseIndex >= 0
                            && isSameMediaItem(currentItem, queue.get(baseIndex))) {
                        resolvedIndex = baseIndex;
                    }
                    if (resolvedIndex < 0) {
                        for (int i = 0; i < queue.size(); i++) {
                            if (isSameMediaItem(currentItem, queue.get(i))) {
                                int dist = baseIndex >= 0 ? Math.abs(i - baseIndex) : i;
                                if (resolvedIndex < 0 || dist < bestHardDistance) {
                                    resolvedIndex = i;
                                    bestHardDistance = dist;
                                }
                            }
                        }
                    }
                }
            }

            // When the current item is not found at all, the preferred index wins and currentItem
            // becomes whatever entry sits there.
            if (resolvedIndex >= 0) {
                currentIndex = resolvedIndex;
            } else {
                currentIndex = desiredIndex;
            }
            currentIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
            currentItem = queue.get(currentIndex);
        }

        List<MediaItem> mediaItems = new ArrayList<>();
        for (MediaItemMessage item : queue) {
            mediaItems.add(toMediaItem(item));
        }

        // The bridge's start index ignores the match above when the snapshot has a queue index;
        // for an empty queue both branches clamp to 0.
        int startIndex = 0;
        if (playbackState != null && playbackState.queueIndex != null) {
            startIndex = (int) Math.max(0L, Math.min(playbackState.queueIndex.longValue(), queue.size() - 1L));
        } else {
            startIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
        }

        long startPosition = 0;
        if (playbackState != null) {
            startPosition = Math.max(0, playbackState.position);
        }
        queueManager.setQueue(mediaItems, startIndex, startPosition);

        // Items are compared with isEqualMediaItem position by position, so metadata changes count
        // as queue changes too.
        boolean sameQueue = oldState.items.size() == queue.size();
        if (sameQueue) {
            for (int i = 0; i < oldState.items.size(); i++) {
                if (!isEqualMediaItem(oldState.items.get(i), queue.get(i))) {
                    sameQueue = false;
                    break;
                }
            }
        }
        // A rebuild always counts as a queue change, so the fresh player receives the whole list.
        this.queueChanged = wasInit
                || !sameQueue
                || oldState.index != currentIndex
                || !isEqualMediaItem(oldState.current, currentItem);
        // Rebuild: stale edits are dropped, stateChanged is forced and the holder is re-enabled so
        // its intent reaches the new session. The old session is unregistered and released before
        // the old player.
        if (wasInit) {
            pendingCommandIndices = null;
            pendingInsertStart = null;
            pendingInsertEnd = null;
            pendingInsertTarget = null;
            pendingInsertItems = null;
            pendingRemoveStart = null;
            pendingRemoveItems = null;
            pendingReplaceStart = null;
            pendingReplaceEnd = null;
            stateChanged = true;
            MediaButtonHolder.enableFor(mediaButtonHolder);
            if (mediaSession != null) {
                MediaControllerRegistry.clearController(mediaSession);
                mediaSession.release();
                mediaSession = null;
            }
            if (player != null) {
                player.release();
                player = null;
            }
            player = new AudioServicePlayer(context);
            mediaSession = new MediaLibraryService.MediaLibrarySession.Builder(context, player, queueManager)
                    .setId("audio_service_media3")
                    .build();
            MediaControllerRegistry.setController(mediaSession);
            // Applies any layout set before the session existed.
            updateCustomLayout();
            // With no snapshot yet, the default one is applied. That nested call already syncs the
            // player and clears queueChanged, so the block below then has nothing left to do.
            if (this.playbackState == null) {
                setPlaybackState(createDefaultPlaybackState());
            }
        } else {
            // Without a rebuild the player keeps its list, so diffQueue records the edit from the
            // old contents.
            diffQueue(oldState.items, oldState.current);
        }

        boolean queueChanged = this.queueChanged;
        if (queueChanged && player != null || playbackState != null && stateChanged && player != null) {
            if (queueChanged) {
                syncPlayerWithQueue();
                pendingCommandIndices = null;
                pendingInsertStart = null;
                pendingInsertEnd = null;
                pendingInsertTarget = null;
                pendingInsertItems = null;
                pendingRemoveStart = null;
                pendingRemoveItems = null;
                pendingReplaceStart = null;
                pendingReplaceEnd = null;
                this.queueChanged = false;
            }
            AudioService.PlaybackSnapshot currentState = playbackState;
            if (currentState != null) {
                if (stateChanged || queueChanged) {
                    applyPlaybackState(currentState);
                    stateChanged = false;
                }
            }
        }

        // Sends the holder's intent only while enabled; updateIntent then clears the flag so later
        // calls do not resend it. An inactive controller sends null, which leaves the session's
        // activity unchanged.
        if (MediaButtonHolder.isEnabledFor(mediaButtonHolder) && mediaSession != null) {
            MediaButtonHolder.sendIntent(
                    mediaButtonHolder,
                    MediaButtonHolder.getPendingIntentOf(mediaButtonHolder)
            );
        }
        // The bridge is handed the session after a rebuild or a layout change.
        if (wasInit || customLayoutChanged) {
            if (mediaSession != null) {
                this.queueManager.updatePlayer(mediaSession);
            }
        }
    }

    /**
     * Replaces the queue under the existing bridge and session. Otherwise it follows
     * setQueueAndCallback: resolve the current item, republish to the bridge, compare with the
     * snapshot, record an edit and sync. Without a player nothing is pushed, and the computed
     * queueChanged stays set for the next call.
     */
    public void setQueue(List<MediaItemMessage> initialQueue) {
        QueueSnapshot queueData = new QueueSnapshot(queue, currentIndex, currentItem);

        queue = new ArrayList<>(initialQueue);
        if (!queue.isEmpty()) {
            int desiredIndex;
            if (playbackState != null && playbackState.queueIndex != null) {
                desiredIndex = Math.max(0, Math.min(playbackState.queueIndex.intValue(), queue.size() - 1));
            } else {
                // Uses the index from the snapshot taken before the change, which equals
                // currentIndex at this point.
                desiredIndex = Math.max(0, Math.min(queueData.index, queue.size() - 1));
            }

            int baseIndex = -1;
            if (desiredIndex >= 0 && desiredIndex < queue.size()) {
                baseIndex = desiredIndex;
            }
            int resolvedIndex = -1;

            // Prefer an exact match closest to the expected index, then a match by identity.
            if (currentItem != null) {
                if (baseIndex >= 0 && isEqualMediaItem(currentItem, queue.get(baseIndex))) {
                    resolvedIndex = baseIndex;
                } else {
                    int bestHardDistance = Integer.MAX_VALUE;
                    int bestSoftDistance = Integer.MAX_VALUE;
                    for (int i = 0; i < queue.size(); i++) {
                        if (isEqualMediaItem(currentItem, queue.get(i))) {
                            int dist = baseIndex >= 0 ? Math.abs(i - baseIndex) : i;
                            if (resolvedIndex < 0 || dist < bestSoftDistance) {
                                resolvedIndex = i;
                                bestSoftDistance = dist;
                            }
                        }
                    }
                    if (resolvedIndex < 0
                            && baseIndex >= 0
                            && isSameMediaItem(currentItem, queue.get(baseIndex))) {
                        resolvedIndex = baseIndex;
                    }
                    if (resolvedIndex < 0) {
                        for (int i = 0; i < queue.size(); i++) {
                            if (isSameMediaItem(currentItem, queue.get(i))) {
                                int dist = baseIndex >= 0 ? Math.abs(i - baseIndex) : i;
                                if (resolvedIndex < 0 || dist < bestHardDistance) {
                                    resolvedIndex = i;
                                    bestHardDistance = dist;
                                }
                            }
                        }
                    }
                }
            }

            if (resolvedIndex >= 0) {
                currentIndex = resolvedIndex;
            } else {
                currentIndex = desiredIndex;
            }
            currentIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
            currentItem = queue.get(currentIndex);
        }

        List<MediaItem> mediaItems = new ArrayList<>();
        for (MediaItemMessage item : queue) {
            mediaItems.add(toMediaItem(item));
        }

        int startIndex = 0;
        if (playbackState != null && playbackState.queueIndex != null) {
            startIndex = (int) Math.max(0L, Math.min(playbackState.queueIndex.longValue(), queue.size() - 1L));
        } else {
            startIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
        }

        long startPosition = 0;
        if (playbackState != null) {
            startPosition = Math.max(0, playbackState.position);
        }
        queueManager.setQueue(mediaItems, startIndex, startPosition);

        // Metadata-only edits also count, since hasChangedSince compares whole items.
        this.queueChanged = hasChangedSince(queueData, queue, currentIndex, currentItem);

        // Always called; when queueChanged is false, diffQueue only clears the pending fields.
        diffQueue(queueData.items, queueData.current);

        boolean queueChanged = this.queueChanged;
        if (queueChanged && player != null || playbackState != null && stateChanged && player != null) {
            if (queueChanged) {
                syncPlayerWithQueue();
                pendingCommandIndices = null;
                pendingInsertStart = null;
                pendingInsertEnd = null;
                pendingInsertTarget = null;
                pendingInsertItems = null;
                pendingRemoveStart = null;
                pendingRemoveItems = null;
                pendingReplaceStart = null;
                pendingReplaceEnd = null;
                this.queueChanged = false;
            }
            AudioService.PlaybackSnapshot currentState = playbackState;
            if (currentState != null) {
                if (stateChanged || queueChanged) {
                    applyPlaybackState(currentState);
                    stateChanged = false;
                }
            }
        }
    }

    /**
     * Works out one player edit that turns the old list into the new queue, which must already be
     * installed with its current item resolved. It clears all pending fields first and stops there
     * unless queueChanged is set. Structural edits are found on occurrence-numbered keys, and
     * items that keep their place but changed content go into pendingCommandIndices. With no edit
     * recorded, syncPlayerWithQueue does a full reset.
     */
    public void diffQueue(List<MediaItemMessage> oldQueue, MediaItemMessage oldCurrent) {
        int[] replace = null;
        pendingCommandIndices = null;
        pendingInsertStart = null;
        pendingInsertEnd = null;
        pendingInsertTarget = null;
        pendingInsertItems = null;
        pendingRemoveStart = null;
        pendingRemoveItems = null;
        pendingReplaceStart = null;
        pendingReplaceEnd = null;
        if (queueChanged) {
            // An edit is recorded only if the current item keeps its identity; a new current item
            // leaves every pending field null, which makes the sync do a full reset.
            if (oldCurrent == null) {
                if (currentItem != null) {
                    return;
                }
            } else if (currentItem == null || !isSameMediaItem(oldCurrent, currentItem)) {
                return;
            }

            // Keys are "<key>#<occurrence>" so that repeated entries stay distinguishable.
            Map<String, Integer> oldCounts = new HashMap<>();
            // Example: [a, b, a] gives a#1, b#1, a#2. Any entry without a key nulls the whole
            // list: for a length change nothing is then recorded, and for equal lengths only the
            // per-position comparison remains.
            List<String> oldKeys = new ArrayList<>(oldQueue.size());
            for (MediaItemMessage item : oldQueue) {
                String keyBase = MediaItemMessage.getKey(item);
                if (keyBase == null || keyBase.isEmpty()) {
                    oldKeys = null;
                    break;
                }
                int count = oldCounts.containsKey(keyBase) ? oldCounts.get(keyBase) + 1 : 1;
                oldCounts.put(keyBase, count);
                oldKeys.add(keyBase + "#" + count);
            }

            Map<String, Integer> newCounts = new HashMap<>();
            List<String> newKeys = new ArrayList<>(queue.size());
            for (MediaItemMessage item : queue) {
                String keyBase = MediaItemMessage.getKey(item);
                if (keyBase == null || keyBase.isEmpty()) {
                    newKeys = null;
                    break;
                }
                int count = newCounts.containsKey(keyBase) ? newCounts.get(keyBase) + 1 : 1;
                newCounts.put(keyBase, count);
                newKeys.add(keyBase + "#" + count);
            }

            if (oldQueue.size() < queue.size()) {
                // A single contiguous block was inserted into the old queue.
                int[] insert = null;
                // Tries each start position: the keys before it must match unchanged and the keys
                // after it must match shifted by delta. Example: old [a,b,c] to new [a,x,y,b,c]
                // fails at 0 and succeeds at 1, giving the block 1..3.
                if (oldKeys != null && newKeys != null && newKeys.size() > oldKeys.size()) {
                    int delta = newKeys.size() - oldKeys.size();
                    for (int start = 0; start <= oldKeys.size(); start++) {
                        boolean ok = true;
                        for (int i = 0; i < start; i++) {
                            if (!Objects.equals(oldKeys.get(i), newKeys.get(i))) {
                                ok = false;
                                break;
                            }
                        }
                        if (!ok) {
                            continue;
                        }
                        for (int i = start; i < oldKeys.size(); i++) {
                            if (!Objects.equals(oldKeys.get(i), newKeys.get(i + delta))) {
                                ok = false;
                                break;
                            }
                        }
                        if (ok) {
                            insert = new int[]{start, start + delta};
                            break;
                        }
                    }
                }
                if (insert != null) {
                    pendingRemoveStart = insert[0];
                    List<MediaItem> added = new ArrayList<>();
                    // The inserted items are converted from the new queue.
                    for (int i = insert[0]; i < insert[1]; i++) {
                        added.add(toMediaItem(queue.get(i)));
                    }
                    pendingRemoveItems = added;
                    List<Integer> replaceIndices = new ArrayList<>();
                    int insertCount = insert[1] - insert[0];
                    // Every position outside the block is compared with its old counterpart,
                    // shifted back by the block length after the block, to catch content changes
                    // under an unchanged key.
                    for (int i = 0; i < queue.size(); i++) {
                        if ((i < insert[0] || i >= insert[1])
                                && !isEqualMediaItem(oldQueue.get(i < insert[0] ? i : i - insertCount), queue.get(i))) {
                            replaceIndices.add(i);
                        }
                    }
                    pendingCommandIndices = replaceIndices;
                }
                // Independently trims the common key prefix and suffix, keeping a range only if
                // both the old and new middles are non-empty. Example: [a,b,c,d] to [a,x,y,z,d]
                // keeps old 1..3 and new 1..4. A pure insertion leaves an empty old middle, so no
                // range is kept.
                if (oldKeys != null && newKeys != null && !oldKeys.equals(newKeys) && oldKeys.size() != newKeys.size()) {
                    int min = Math.min(oldKeys.size(), newKeys.size());
                    int prefix;
                    for (prefix = 0; prefix < min && Objects.equals(oldKeys.get(prefix), newKeys.get(prefix)); prefix++) {
                    }
                    int oldEnd = oldKeys.size();
                    int newEnd = newKeys.size();
                    while (oldEnd > prefix && newEnd > prefix
                            && Objects.equals(oldKeys.get(oldEnd - 1), newKeys.get(newEnd - 1))) {
                        oldEnd--;
                        newEnd--;
                    }
                    if (prefix < oldEnd && prefix < newEnd) {
                        replace = new int[]{prefix, oldEnd, prefix, newEnd};
                    }
                }
                // A found range overrides the insertion fields set above: old 1..3 is removed and
                // new items 1..4 are added at 1. lengthDelta, here 2 - 3 = -1, maps positions
                // after the range back to the old list, so new index 4 maps to old 3.
                if (replace != null) {
                    pendingReplaceStart = replace[0];
                    pendingReplaceEnd = replace[1];
                    pendingRemoveStart = replace[2];
                    List<MediaItem> inserted = new ArrayList<>();
                    for (int i = replace[2]; i < replace[3]; i++) {
                        inserted.add(toMediaItem(queue.get(i)));
                    }
                    pendingRemoveItems = inserted;
                    List<Integer> replaceIndices = new ArrayList<>();
                    int lengthDelta = replace[1] - replace[0] - (replace[3] - replace[2]);
                    for (int i = 0; i < queue.size(); i++) {
                        if ((i < replace[2] || i >= replace[3])
                                && !isEqualMediaItem(oldQueue.get(i < replace[2] ? i : i + lengthDelta), queue.get(i))) {
                            replaceIndices.add(i);
                        }
                    }
                    pendingCommandIndices = replaceIndices;
                }
                // Length grew: a recorded insertion or range is used, otherwise the sync resets.
                return;
            }

            if (oldQueue.size() > queue.size()) {
                // A single contiguous block was removed from the old queue.
                int[] remove = null;
                // Mirror of the insertion search with the roles swapped. Example: old [a,b,c,d] to
                // new [a,d] fails at 0 and succeeds at 1, giving the removed block 1..3.
                if (oldKeys != null && newKeys != null && oldKeys.size() > newKeys.size()) {
                    int delta = oldKeys.size() - newKeys.size();
                    for (int start = 0; start <= newKeys.size(); start++) {
                        boolean ok = true;
                        for (int i = 0; i < start; i++) {
                            if (!Objects.equals(oldKeys.get(i), newKeys.get(i))) {
                                ok = false;
                                break;
                            }
                        }
                        if (!ok) {
                            continue;
                        }
                        for (int i = start; i < newKeys.size(); i++) {
                            if (!Objects.equals(oldKeys.get(i + delta), newKeys.get(i))) {
                                ok = false;
                                break;
                            }
                        }
                        if (ok) {
                            remove = new int[]{start, start + delta};
                            break;
                        }
                    }
                }
                if (remove != null) {
                    pendingReplaceStart = remove[0];
                    pendingReplaceEnd = remove[1];
                    // After the gap, new index i corresponds to old index i plus the removed
                    // count, so new 1 maps to old 3 in the example.
                    List<Integer> replaceIndices = new ArrayList<>();
                    int removeCount = remove[1] - remove[0];
                    for (int i = 0; i < queue.size(); i++) {
                        if (!isEqualMediaItem(oldQueue.get(i < remove[0] ? i : i + removeCount), queue.get(i))) {
                            replaceIndices.add(i);
                        }
                    }
                    pendingCommandIndices = replaceIndices;
                }
                // Same prefix/suffix trim as for growth. A pure removal leaves an empty new
                // middle, so only removals with replaced content yield a range, which then
                // overrides the removal fields.
                if (oldKeys != null && newKeys != null && !oldKeys.equals(newKeys) && oldKeys.size() != newKeys.size()) {
                    int min = Math.min(oldKeys.size(), newKeys.size());
                    int prefix;
                    for (prefix = 0; prefix < min && Objects.equals(oldKeys.get(prefix), newKeys.get(prefix)); prefix++) {
                    }
                    int oldEnd = oldKeys.size();
                    int newEnd = newKeys.size();
                    while (oldEnd > prefix && newEnd > prefix
                            && Objects.equals(oldKeys.get(oldEnd - 1), newKeys.get(newEnd - 1))) {
                        oldEnd--;
                        newEnd--;
                    }
                    if (prefix < oldEnd && prefix < newEnd) {
                        replace = new int[]{prefix, oldEnd, prefix, newEnd};
                    }
                }
                if (replace != null) {
                    pendingReplaceStart = replace[0];
                    pendingReplaceEnd = replace[1];
                    pendingRemoveStart = replace[2];
                    List<MediaItem> inserted = new ArrayList<>();
                    for (int i = replace[2]; i < replace[3]; i++) {
                        inserted.add(toMediaItem(queue.get(i)));
                    }
                    pendingRemoveItems = inserted;
                    List<Integer> replaceIndices = new ArrayList<>();
                    int lengthDelta = replace[1] - replace[0] - (replace[3] - replace[2]);
                    for (int i = 0; i < queue.size(); i++) {
                        if ((i < replace[2] || i >= replace[3])
                                && !isEqualMediaItem(oldQueue.get(i < replace[2] ? i : i + lengthDelta), queue.get(i))) {
                            replaceIndices.add(i);
                        }
                    }
                    pendingCommandIndices = replaceIndices;
                }
                return;
            }

            // Same length: look for a single block moved from one position to another.
            int[] inserted = null;
            // Equal length: searches for one block moved elsewhere, trying block sizes from 1
            // upward, then each start and each target. The smallest block with the earliest start
            // and target wins, and a block as long as the whole list is never tried.
            if (oldKeys != null && newKeys != null
                    && oldKeys.size() == newKeys.size()
                    && !oldKeys.equals(newKeys)) {
                int maxBlock = 1;
                int size = oldKeys.size();
                while (maxBlock < size) {
                    for (int start = 0; start + maxBlock <= size; start++) {
                        for (int target = 0; target + maxBlock <= newKeys.size(); target++) {
                            if (start == target) {
                                continue;
                            }
                            boolean matches = true;
                            for (int i = 0; i < newKeys.size(); i++) {
                                String expected;
                                // Inside the target window the moved block is expected. When the
                                // block moved later, the neighbours between its old and new places
                                // are read maxBlock further on in the old list; when it moved
                                // earlier, they are read maxBlock back. Every other position keeps
                                // its old key.
                                if (i >= target && i < target + maxBlock) {
                                    expected = oldKeys.get(start + (i - target));
                                } else if (start < target && i >= start && i < target) {
                                    expected = oldKeys.get(i + maxBlock);
                                } else if (start > target && i >= target + maxBlock && i < start + maxBlock) {
                                    expected = oldKeys.get(i - maxBlock);
                                } else {
                                    expected = oldKeys.get(i);
                                }
                                if (!Objects.equals(expected, newKeys.get(i))) {
                                    matches = false;
                                    break;
                                }
                            }
                            if (matches) {
                                inserted = new int[]{start, start + maxBlock, target};
                                break;
                            }
                        }
                        if (inserted != null) {
                            break;
                        }
                    }
                    if (inserted != null) {
                        break;
                    }
                    maxBlock++;
                }
            }
            if (inserted != null) {
                pendingInsertStart = inserted[0];
                pendingInsertEnd = inserted[1];
                pendingInsertTarget = inserted[2];
                // Moved items are rebuilt from the old queue as they sat before the move; content
                // changes are then caught by the comparison below.
                List<MediaItem> insertItems = new ArrayList<>();
                for (int i = inserted[0]; i < inserted[1]; i++) {
                    insertItems.add(toMediaItem(oldQueue.get(i)));
                }
                pendingInsertItems = insertItems;
                List<Integer> replaceIndices = new ArrayList<>();
                int start = inserted[0];
                int end = inserted[1];
                int target = inserted[2];
                int length = end - start;
                // The same mapping as the search, applied to items, lists every position whose old
                // counterpart differs in content.
                for (int i = 0; i < queue.size(); i++) {
                    MediaItemMessage other;
                    if (i >= target && i < target + length) {
                        other = oldQueue.get(start + (i - target));
                    } else if (start < target && i >= start && i < target) {
                        other = oldQueue.get(i + length);
                    } else if (start > target && i >= target + length && i < start + length) {
                        other = oldQueue.get(i - length);
                    } else {
                        other = oldQueue.get(i);
                    }
                    if (!isEqualMediaItem(other, queue.get(i))) {
                        replaceIndices.add(i);
                    }
                }
                pendingCommandIndices = replaceIndices;
                return;
            }

            if (oldQueue.size() != queue.size()) {
                pendingCommandIndices = null;
                return;
            }
            // No structural edit found, so same-length lists are compared position by position;
            // the result is empty when only the current item or index changed.
            List<Integer> replaceIndices = new ArrayList<>();
            for (int i = 0; i < oldQueue.size(); i++) {
                if (!isEqualMediaItem(oldQueue.get(i), queue.get(i))) {
                    replaceIndices.add(i);
                }
            }
            pendingCommandIndices = replaceIndices;
        }
    }

    /**
     * True if the list differs in length or in any item's content, or if the index or current item
     * differs.
     */
    public final boolean hasChangedSince(QueueSnapshot oldQueueSnapshot, List<MediaItemMessage> newQueue,
                                         int newIndex, MediaItemMessage newCurrent) {
        boolean sameQueue = oldQueueSnapshot.items.size() == newQueue.size();
        if (sameQueue) {
            for (int i = 0; i < oldQueueSnapshot.items.size(); i++) {
                if (!isEqualMediaItem(oldQueueSnapshot.items.get(i), newQueue.get(i))) {
                    sameQueue = false;
                    break;
                }
            }
        }
        return !sameQueue || oldQueueSnapshot.index != newIndex || !isEqualMediaItem(oldQueueSnapshot.current, newCurrent);
    }

    /**
     * Content equality: null equals only null, and two items must share identity and every listed
     * field, including rating and extras.
     */
    public final boolean isEqualMediaItem(MediaItemMessage a, MediaItemMessage b) {
        if (a == null) {
            return b == null;
        }
        if (b == null) {
            return false;
        }
        return isSameMediaItem(a, b)
                && Objects.equals(a.title, b.title)
                && Objects.equals(a.album, b.album)
                && Objects.equals(a.artist, b.artist)
                && Objects.equals(a.genre, b.genre)
                && Objects.equals(a.duration, b.duration)
                && Objects.equals(a.artUri, b.artUri)
                && Objects.equals(a.playable, b.playable)
                && Objects.equals(a.displayTitle, b.displayTitle)
                && Objects.equals(a.displaySubtitle, b.displaySubtitle)
                && Objects.equals(a.displayDescription, b.displayDescription)
                && Objects.equals(a.rating, b.rating)
                && Objects.equals(a.isLive, b.isLive)
                && Objects.equals(a.extras, b.extras);
    }

    /**
     * Identity check used to follow an item across edits. When both items have a key, only the
     * keys decide, so metadata may differ; otherwise the display fields are compared, ignoring
     * rating and extras. Null on either side is never the same, unlike isEqualMediaItem, which
     * treats two nulls as equal.
     */
    public final boolean isSameMediaItem(MediaItemMessage a, MediaItemMessage b) {
        if (a == null || b == null) {
            return false;
        }
        String keyA = MediaItemMessage.getKey(a);
        String keyB = MediaItemMessage.getKey(b);
        if (keyA != null && keyB != null) {
            return keyA.equals(keyB);
        }
        return Objects.equals(a.title, b.title)
                && Objects.equals(a.album, b.album)
                && Objects.equals(a.artist, b.artist)
                && Objects.equals(a.genre, b.genre)
                && Objects.equals(a.duration, b.duration)
                && Objects.equals(a.artUri, b.artUri)
                && Objects.equals(a.playable, b.playable)
                && Objects.equals(a.displayTitle, b.displayTitle)
                && Objects.equals(a.displaySubtitle, b.displaySubtitle)
                && Objects.equals(a.displayDescription, b.displayDescription)
                && Objects.equals(a.isLive, b.isLive);
    }

    /**
     * Sets the current item and writes it into the queue at its resolved position, so queue
     * [a,b,c] at index 1 with b' sharing b's key becomes [a,b',c]. An item not found in the queue
     * overwrites the entry at the preferred index. With an empty queue it is only held as
     * currentItem.
     */
    public void setCurrentItem(MediaItemMessage item) {
        // Copied because queue.set below edits the list in place, and the old contents are needed
        // for comparison.
        List<MediaItemMessage> oldQueue = new ArrayList<>(queue);
        int oldIndex = currentIndex;
        MediaItemMessage oldCurrent = null;
        if (oldIndex >= 0 && oldIndex < oldQueue.size()) {
            oldCurrent = oldQueue.get(oldIndex);
        }
        MediaItemMessage oldActive = currentItem;
        currentItem = item;

        // With an empty queue the old index is kept as the preferred one, but baseIndex stays -1
        // and no scan finds anything.
        int desiredIndex = oldIndex;
        if (!queue.isEmpty()) {
            if (playbackState != null && playbackState.queueIndex != null) {
                desiredIndex = Math.max(0, Math.min(playbackState.queueIndex.intValue(), queue.size() - 1));
            } else {
                desiredIndex = Math.max(0, Math.min(desiredIndex, queue.size() - 1));
            }
        }
        int baseIndex = -1;
        if (desiredIndex >= 0 && desiredIndex < queue.size()) {
            baseIndex = desiredIndex;
        }
        int resolvedIndex = -1;

        // Prefer an exact match closest to the expected index, then a match by identity.
        if (item != null) {
            if (baseIndex >= 0 && isEqualMediaItem(item, queue.get(baseIndex))) {
                resolvedIndex = baseIndex;
            } else {
                int bestHardDistance = Integer.MAX_VALUE;
                int bestSoftDistance = Integer.MAX_VALUE;
                for (int i = 0; i < queue.size(); i++) {
                    if (!isEqualMediaItem(item, queue.get(i))) {
                        continue;
                    }
                    int dist = baseIndex >= 0 ? Math.abs(i - baseIndex) : i;
                    if (resolvedIndex < 0 || dist < bestSoftDistance) {
                        resolvedIndex = i;
                        bestSoftDistance = dist;
                    }
                }
                if (resolvedIndex < 0
                        && baseIndex >= 0
                        && isSameMediaItem(item, queue.get(baseIndex))) {
                    resolvedIndex = baseIndex;
                }
                if (resolvedIndex < 0) {
                    for (int i = 0; i < queue.size(); i++) {
                        if (isSameMediaItem(item, queue.get(i))) {
                            int dist = baseIndex >= 0 ? Math.abs(i - baseIndex) : i;
                            if (resolvedIndex < 0 || dist < bestHardDistance) {
                                resolvedIndex = i;
                                bestHardDistance = dist;
                            }
                        }
                    }
                }
            }
        }

        if (resolvedIndex >= 0) {
            currentIndex = resolvedIndex;
        }

        // updated marks that an entry of a non-empty queue is to be overwritten with the item.
        boolean updated = false;
        if (queue.isEmpty()) {
            currentIndex = 0;
        } else if (resolvedIndex >= 0) {
            currentIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
            updated = true;
        } else if (desiredIndex >= 0 && desiredIndex < queue.size()) {
            currentIndex = desiredIndex;
            updated = true;
        } else {
            currentIndex = 0;
        }

        // A null item never overwrites an entry; currentItem then stays null while currentIndex
        // still points into the queue.
        if (updated && item != null) {
            queue.set(currentIndex, item);
            currentIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
            currentItem = queue.get(currentIndex);
        }

        List<MediaItem> mediaItems = new ArrayList<>();
        if (!queue.isEmpty()) {
            for (MediaItemMessage queueItem : queue) {
                mediaItems.add(toMediaItem(queueItem));
            }
        } else if (currentItem != null) {
            mediaItems.add(toMediaItem(currentItem));
        }
        int startIndex = 0;
        if (!queue.isEmpty()) {
            if (playbackState != null && playbackState.queueIndex != null) {
                startIndex = (int) Math.max(0L, Math.min(playbackState.queueIndex.longValue(), queue.size() - 1L));
            } else {
                startIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
            }
        }
        long startPosition = 0;
        if (playbackState != null) {
            startPosition = Math.max(0, playbackState.position);
        }
        queueManager.setQueue(mediaItems, startIndex, startPosition);

        // newCurrent is the queue entry at currentIndex, which differs from currentItem when the
        // queue is empty or the item was null.
        MediaItemMessage newCurrent = null;
        if (currentIndex >= 0 && currentIndex < queue.size()) {
            newCurrent = queue.get(currentIndex);
        }
        boolean queueChanged = hasQueueChanged(oldQueue, oldActive, oldIndex, oldCurrent, queue, currentIndex,
                currentItem, newCurrent);
        // Overwriting the entry with different content always counts as a change.
        if (updated && !isEqualMediaItem(oldCurrent, newCurrent)) {
            queueChanged = true;
        }
        this.queueChanged = queueChanged;
        pendingCommandIndices = null;
        pendingInsertStart = null;
        pendingInsertEnd = null;
        pendingInsertTarget = null;
        pendingInsertItems = null;
        pendingRemoveStart = null;
        pendingRemoveItems = null;
        pendingReplaceStart = null;
        pendingReplaceEnd = null;
        // In-place update with the same length and index, so only that one position needs
        // refreshing. The second case is an empty queue whose active item changed, which lets the
        // sync swap the player's single item at 0 instead of replacing the list.
        if (queueChanged && updated && oldQueue.size() == queue.size() && oldIndex == currentIndex) {
            pendingCommandIndices = new ArrayList<>();
            pendingCommandIndices.add(currentIndex);
        } else if (this.queueChanged && queue.isEmpty() && isEqualMediaItem(oldCurrent, newCurrent)
                && !isEqualMediaItem(oldActive, item)) {
            pendingCommandIndices = new ArrayList<>();
            pendingCommandIndices.add(0);
        }

        if (queueChanged && player != null || playbackState != null && stateChanged && player != null) {
            if (queueChanged) {
                syncPlayerWithQueue();
                pendingCommandIndices = null;
                pendingInsertStart = null;
                pendingInsertEnd = null;
                pendingInsertTarget = null;
                pendingInsertItems = null;
                pendingRemoveStart = null;
                pendingRemoveItems = null;
                pendingReplaceStart = null;
                pendingReplaceEnd = null;
                this.queueChanged = false;
            }
            AudioService.PlaybackSnapshot currentState = playbackState;
            if (currentState != null) {
                if (stateChanged || queueChanged) {
                    applyPlaybackState(currentState);
                    stateChanged = false;
                }
            }
        }
    }

    /**
     * Reports a change if the active item, the index, the entry at the index or any queue entry
     * differs in content, or if the lengths differ.
     */
    public final boolean hasQueueChanged(List<MediaItemMessage> oldQueue, MediaItemMessage oldActive, int oldIndex,
                                         MediaItemMessage oldCurrent, List<MediaItemMessage> newQueue, int newIndex,
                                         MediaItemMessage newActive, MediaItemMessage newCurrent) {
        boolean sameQueue = oldQueue.size() == newQueue.size();
        if (sameQueue) {
            for (int i = 0; i < oldQueue.size(); i++) {
                if (!isEqualMediaItem(oldQueue.get(i), newQueue.get(i))) {
                    sameQueue = false;
                    break;
                }
            }
        }
        return !isEqualMediaItem(oldActive, newActive)
                || oldIndex != newIndex
                || !isEqualMediaItem(oldCurrent, newCurrent)
                || !sameQueue;
    }

    /**
     * Static helpers reading PlaybackStateInfo built from a snapshot with the flag true.
     * applyPlaybackState uses getRepeatMode for play-when-ready and isShuffleEnabled to decide
     * whether to prepare.
     */
    public abstract static class PlaybackStateConverter {
        public static Boolean getRepeatMode(AudioService.PlaybackSnapshot state) {
            return PlaybackActions.PlaybackStateInfo.fromPlaybackState(state, true).getPlaying();
        }

        public static boolean isShuffleEnabled(AudioService.PlaybackSnapshot state) {
            return PlaybackActions.PlaybackStateInfo.fromPlaybackState(state, true).isPaused();
        }
    }
}
