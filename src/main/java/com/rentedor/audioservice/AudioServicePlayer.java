/*
 * Mirrors an external audio service's playback into a media3 player state that controllers can
 * read and command. Callers push snapshots and queues through updateFromState, replaceQueue,
 * updateQueue and resetState, while media3 calls the handle methods, and both paths only rewrite
 * the public fields. getState then builds an immutable State from those fields. Most mutators end
 * with refreshPosition, which stamps the time, followed by invalidateState, which makes the base
 * class read getState again. Seeks that carry a concrete position are forwarded to a SeekListener,
 * and an empty queue in the ready state is shown as one placeholder item.
 */
package com.rentedor.audioservice;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.Tracks;

public final class AudioServicePlayer extends SimpleBasePlayer {
    /**
     * Called only from handleSeek, after the seek is applied, and only when the seek carried a
     * concrete position; windowIndex is the clamped current index.
     */
    public interface SeekListener {
        void onSeek(int windowIndex, long positionMs, int seekCommand);
    }

    /**
     * Sentinel for an unknown duration or position. handleSeek and handleSetMediaItems compare
     * incoming positions against it, so a caller's unset position is recognized only when the
     * values agree.
     */
    private static final long TIME_UNSET = -9223372036854775807L;
    /**
     * Marks that no item is current; getState then reports a fixed zero position.
     */
    private static final int INDEX_UNSET = -1;
    private static final int STATE_IDLE = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;

    /**
     * Mutated in place by every queue method; it may hold only the placeholder item, which
     * updateFromState clears before reading the snapshot.
     */
    public final List<MediaItem> queue = new ArrayList<>();
    public MediaMetadata playlistMetadata;
    public Player.Commands availableCommands;
    public SeekListener seekListener;

    public PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    public int playbackState = STATE_IDLE;
    public boolean playWhenReady;
    public int repeatMode = 0;
    public boolean shuffleModeEnabled;

    /**
     * Queue mutators clamp this into the queue's range when the queue is nonempty and reset it to
     * INDEX_UNSET when they empty it.
     */
    public int currentIndex = INDEX_UNSET;
    /**
     * Position as of lastUpdateRealtimeMs; computePositionMs extrapolates from this pair while
     * playing.
     */
    public long positionMs;
    public long bufferedPositionMs;
    /**
     * Taken from elapsedRealtime rather than wall-clock time, so changes to the device clock don't
     * move the extrapolated position.
     */
    public long lastUpdateRealtimeMs;
    public long durationMs = TIME_UNSET;
    public PlaybackException playbackError;
    /**
     * Set by updateFromState and resetState; before either runs, updateQueue treats an empty queue
     * as placeholder-ready instead of idle.
     */
    public boolean started;
    public final Context context;
    /**
     * The main looper makes SimpleBasePlayer run its handle methods on the main thread. Keeping
     * the application context avoids retaining a shorter-lived context, and the initial commands
     * are only the always-available set.
     */
    public AudioServicePlayer(Context context) {
        super(Looper.getMainLooper());
        this.context = context.getApplicationContext();
        playlistMetadata = new MediaMetadata.Builder().build();
        availableCommands = buildAvailableCommands(0L);
        lastUpdateRealtimeMs = SystemClock.elapsedRealtime();
    }
    /**
     * A null snapshot is ignored without touching started or any other state.
     */
    public void updateFromState(AudioService.PlaybackSnapshot state) {
        if (state == null)
            return;
        started = true;
        availableCommands = buildAvailableCommands(state.actions);
        // Missing message or code fall back to fixed defaults; getState exposes the error only
        // while the state is idle.
        if (state.processingState == AudioService.ProcessingState.error) {
            String message = state.errorMessage != null ? state.errorMessage : "Playback error";
            int errorCode = state.errorCode != null ? state.errorCode : 1000;
            playbackError = new PlaybackException(message, null, errorCode);
        } else {
            playbackError = null;
        }

        // The placeholder is dropped first so it is never mistaken for real content; a queue
        // holding only it falls into the empty branch below.
        if (isPlaceholderQueue()) {
            queue.clear();
        }
        if (queue.isEmpty()) {
            // If the engine is idle and not playing, the player reports READY, paused, with a
            // placeholder item. Otherwise it reports IDLE with no current item.
            boolean idleAfterEngineStop = isPlaybackIdle(state);
            playbackState = idleAfterEngineStop ? STATE_READY : STATE_IDLE;
            playWhenReady = false;

            if (idleAfterEngineStop) {
                ensurePlaceholder();
            } else {
                currentIndex = INDEX_UNSET;
            }
            positionMs = 0;
            bufferedPositionMs = 0;
            durationMs = TIME_UNSET;
            playbackParameters = new PlaybackParameters(state.speed);
            repeatMode = state.repeatMode;
            shuffleModeEnabled = state.shuffleMode != 0;
            refreshPosition();
            invalidateState();
            return;
        }
        // The snapshot index is clamped: a queueIndex of 7 on a 3-item queue gives 2, and a
        // negative one gives 0. A null index keeps the current one, defaulting to 0.
        if (state.queueIndex != null) {
            currentIndex = Math.max(0, Math.min(state.queueIndex.intValue(), queue.size() - 1));
        } else if (currentIndex == INDEX_UNSET) {
            currentIndex = 0;
        }
        positionMs = Math.max(0L, state.position);
        // Buffered position never trails the playback position: position 5000 with buffered 3000
        // yields 5000.
        bufferedPositionMs = Math.max(positionMs, state.bufferedPosition);
        durationMs = getMediaDuration(queue.get(currentIndex));
        playbackParameters = new PlaybackParameters(state.speed);
        repeatMode = state.repeatMode;
        shuffleModeEnabled = state.shuffleMode != 0;
        playWhenReady = isPlaying(state);

        // The queue is known nonempty here, so the source is reported as prepared.
        playbackState = resolvePlaybackState(state, !queue.isEmpty());
        // The timestamp is taken from this snapshot's arrival, so extrapolation starts from the
        // position just stored.
        refreshPosition();
        invalidateState();
    }
    /**
     * Clears the queue and resets commands to the always-available set. Speed, repeat, shuffle and
     * any stored error are left as they were.
     */
    public void resetState() {
        started = true;
        queue.clear();
        currentIndex = INDEX_UNSET;
        positionMs = 0;
        bufferedPositionMs = 0;
        durationMs = TIME_UNSET;
        playbackState = STATE_IDLE;
        playWhenReady = false;
        availableCommands = buildAvailableCommands(0L);
        refreshPosition();
        invalidateState();
    }

    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * Unlike updateQueue, a nonempty queue here always becomes READY with playWhenReady true. The
     * index is clamped, so index 9 on 4 items gives 3.
     */
    public void replaceQueue(List<MediaItem> items, int index, long positionMs) {
        queue.clear();
        queue.addAll(items);
        if (queue.isEmpty()) {
            currentIndex = INDEX_UNSET;
            this.positionMs = 0;
            bufferedPositionMs = 0;
            durationMs = TIME_UNSET;
            playbackState = STATE_IDLE;
            playWhenReady = false;
        } else {
            currentIndex = Math.max(0, Math.min(index, queue.size() - 1));
            this.positionMs = Math.max(0L, positionMs);
            bufferedPositionMs = this.positionMs;
            durationMs = getMediaDuration(queue.get(currentIndex));
            playbackState = STATE_READY;
            playWhenReady = true;
        }
        refreshPosition();
        invalidateState();
    }

    /**
     * Keeps the current playWhenReady for a nonempty queue and only promotes IDLE to READY. An
     * empty queue becomes placeholder-ready before the first update or when already READY, and
     * otherwise drops its current item.
     */
    public void updateQueue(List<MediaItem> items, int index, long positionMs) {
        queue.clear();
        queue.addAll(items);
        if (queue.isEmpty()) {
            if (!started || playbackState == STATE_READY) {
                ensurePlaceholder();
                this.positionMs = 0;
                bufferedPositionMs = 0;
                durationMs = TIME_UNSET;
                playbackState = STATE_READY;
                playWhenReady = false;
                playbackError = null;
            } else {
                currentIndex = INDEX_UNSET;
                this.positionMs = 0;
                bufferedPositionMs = 0;
                durationMs = TIME_UNSET;
                playbackState = started ? STATE_IDLE : STATE_READY;
                playWhenReady = false;
                // The stored error is kept only when the result is IDLE, since getState shows
                // errors in no other state.
                if (playbackState != STATE_IDLE) {
                    playbackError = null;
                }
            }
        } else {
            currentIndex = Math.max(0, Math.min(index, queue.size() - 1));
            this.positionMs = Math.max(0L, positionMs);
            bufferedPositionMs = this.positionMs;
            durationMs = getMediaDuration(queue.get(currentIndex));
            if (playbackState == STATE_IDLE) {
                playbackState = STATE_READY;
            }
            if (playbackState != STATE_IDLE) {
                playbackError = null;
            }
        }
        refreshPosition();
        invalidateState();
    }

    /**
     * Can mutate the queue as a side effect: it lazily inserts the placeholder when
     * needsPlaceholder holds, so the queue can change without a queue method being called.
     */
    @Override
    public State getState() {
        if (needsPlaceholder()) {
            ensurePlaceholder();
        }

        State.Builder builder = new State.Builder()
            .setAvailableCommands(availableCommands)
            .setPlaylist(buildMediaItems())
            .setCurrentMediaItemIndex(currentIndex)
            .setPlaybackState(playbackState)
            .setPlayWhenReady(playWhenReady, 1)
            .setPlaybackSuppressionReason(0)
            .setPlaybackParameters(playbackParameters)
            .setRepeatMode(repeatMode)
            .setShuffleModeEnabled(shuffleModeEnabled)
            .setSeekBackIncrementMs(30000L)
            .setSeekForwardIncrementMs(30000L)
            .setMaxSeekToPreviousPositionMs(30000L)
            .setPlaylistMetadata(playlistMetadata)
            .setIsLoading(playbackState == STATE_BUFFERING)
            .setPlayerError(playbackState == STATE_IDLE ? playbackError : null);

        // Position is supplied as a function, so each read recomputes the extrapolated value and
        // the position advances without new invalidations.
        if (currentIndex != INDEX_UNSET) {
            builder
                .setContentPositionMs(this::computePositionMs)
                .setContentBufferedPositionMs(() -> bufferedPositionMs);
        } else {
            builder
                .setContentPositionMs(0L)
                .setContentBufferedPositionMs(() -> 0L);
        }
        return builder.build();
    }

    @Override
    public ListenableFuture<?> handleStop() {
        playWhenReady = false;
        if (queue.isEmpty()) {
            playbackState = STATE_IDLE;
        } else {
            playbackState = STATE_IDLE;
        }
        refreshPosition();
        invalidateState();
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<?> handlePrepare() {
        if (!queue.isEmpty()) {
            playbackState = STATE_BUFFERING;
            bufferedPositionMs = positionMs;
        }
        refreshPosition();
        invalidateState();
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<?> handleReplaceMediaItems(int fromIndex, int toIndex, List<MediaItem> mediaItems) {
        // Both ends are clamped to the queue and the end is never below the start, so an
        // out-of-range request shrinks to a valid, possibly empty, range.
        int clampedFrom = Math.max(0, Math.min(fromIndex, queue.size()));
        int clampedTo = Math.max(clampedFrom, Math.min(toIndex, queue.size()));
        // Removal runs from the end so earlier indices don't shift mid-loop: replacing [1,3) on 5
        // items removes index 2, then index 1.
        for (int i = clampedTo - 1; i >= clampedFrom; i--) {
            queue.remove(i);
        }
        queue.addAll(clampedFrom, mediaItems);
        if (queue.isEmpty()) {
            currentIndex = INDEX_UNSET;
            durationMs = TIME_UNSET;
            playbackState = STATE_IDLE;
            playWhenReady = false;
        } else {
            currentIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
            durationMs = getMediaDuration(queue.get(currentIndex));
        }
        invalidateState();
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<?> handleAddMediaItems(int index, List<MediaItem> mediaItems) {
        int safeIndex = Math.max(0, Math.min(index, queue.size()));
        queue.addAll(safeIndex, mediaItems);
        // When nothing was current, the first item becomes current and the player goes READY
        // without playing.
        if (currentIndex == INDEX_UNSET && !queue.isEmpty()) {
            currentIndex = 0;
            durationMs = getMediaDuration(queue.get(currentIndex));
            playbackState = STATE_READY;
        } else if (currentIndex >= safeIndex) {
            currentIndex += mediaItems.size();
        }
        invalidateState();
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<?> handleSetPlayWhenReady(boolean playWhenReady) {
        // The extrapolated position is frozen before playWhenReady changes. Pausing then stops at
        // the real point, and resuming extrapolates from it once refreshPosition restamps the
        // time.
        positionMs = computePositionMs();
        this.playWhenReady = playWhenReady;
        if (queue.isEmpty()) {
            playbackState = STATE_IDLE;
        } else if (playWhenReady && playbackState == STATE_BUFFERING) {
            playbackState = STATE_READY;
        } else if (playbackState == STATE_IDLE) {
            playbackState = STATE_READY;
        }
        refreshPosition();
        invalidateState();
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<?> handleSetPlaybackParameters(PlaybackParameters playbackParameters) {
        // Captured before the speed changes, so time already played isn't rescaled. After 4000 ms
        // at 2x, the position already holds the 8000 ms advance before a switch to 1x.
        positionMs = computePositionMs();
        // A null argument falls back to the default parameters.
        this.playbackParameters = playbackParameters == null ? PlaybackParameters.DEFAULT : playbackParameters;
        refreshPosition();
        invalidateState();
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<?> handleSeek(int mediaItemIndex, long positionMs, int seekCommand) {
        // Stays unset when the queue is empty or the caller gave no position, and in that case the
        // listener is not called.
        long seekPositionMs = TIME_UNSET;
        if (!queue.isEmpty()) {
            // An unset index keeps the current item and only moves the position within it.
            if (mediaItemIndex != INDEX_UNSET) {
                currentIndex = Math.max(0, Math.min(mediaItemIndex, queue.size() - 1));
                durationMs = getMediaDuration(queue.get(currentIndex));
            }
            if (positionMs != TIME_UNSET) {
                seekPositionMs = Math.max(0L, positionMs);
                this.positionMs = seekPositionMs;
                bufferedPositionMs = seekPositionMs;
            }
        }
        refreshPosition();
        invalidateState();
        // The listener runs after invalidateState, so the player already shows the new position
        // when the service is told.
        if (seekPositionMs != TIME_UNSET && seekListener != null) {
            seekListener.onSeek(currentIndex, seekPositionMs, seekCommand);
        }
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<?> handleSetRepeatMode(int repeatModeValue) {
        repeatMode = repeatModeValue;
        invalidateState();
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<?> handleSetShuffleModeEnabled(boolean shuffleModeEnabled) {
        this.shuffleModeEnabled = shuffleModeEnabled;
        invalidateState();
        return Futures.immediateFuture(null);
    }
    @Override
    public ListenableFuture<?> handleSetMediaItems(List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
        queue.clear();
        queue.addAll(mediaItems);
        if (queue.isEmpty()) {
            currentIndex = INDEX_UNSET;
            positionMs = 0;
            bufferedPositionMs = 0;
            durationMs = TIME_UNSET;
            playbackState = STATE_IDLE;
            playWhenReady = false;
        } else {
            currentIndex = startIndex == INDEX_UNSET
                ? Math.max(0, Math.min(currentIndex, queue.size() - 1))
                : Math.max(0, Math.min(startIndex, queue.size() - 1));
            positionMs = startPositionMs == TIME_UNSET ? 0 : Math.max(0L, startPositionMs);
            bufferedPositionMs = positionMs;
            durationMs = getMediaDuration(queue.get(currentIndex));
            // A prior READY or BUFFERING state is kept, and only IDLE is promoted.
            if (playbackState == STATE_IDLE) {
                playbackState = STATE_READY;
            }
        }
        refreshPosition();
        invalidateState();
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<?> handleRemoveMediaItems(int fromIndex, int toIndex) {
        int clampedFrom = Math.max(0, Math.min(fromIndex, queue.size()));
        int clampedTo = Math.max(clampedFrom, Math.min(toIndex, queue.size()));
        // An empty range returns without invalidating, so listeners see no change.
        if (clampedFrom == clampedTo) {
            return Futures.immediateFuture(null);
        }
        for (int i = clampedTo - 1; i >= clampedFrom; i--) {
            queue.remove(i);
        }
        if (queue.isEmpty()) {
            currentIndex = INDEX_UNSET;
            positionMs = 0;
            bufferedPositionMs = 0;
            durationMs = TIME_UNSET;
            playbackState = STATE_IDLE;
            playWhenReady = false;
        } else {
            // An item after the removed range shifts back by the removed count, and an item inside
            // the range becomes the one now at clampedFrom. With 6 items and [1,3) removed,
            // current 4 becomes 2. With [4,6) removed, current 5 becomes 4 and then clamps to 3.
            if (currentIndex >= clampedTo) {
                currentIndex -= clampedTo - clampedFrom;
            } else if (currentIndex >= clampedFrom) {
                currentIndex = clampedFrom;
            }
            currentIndex = Math.max(0, Math.min(currentIndex, queue.size() - 1));
            durationMs = getMediaDuration(queue.get(currentIndex));
        }
        invalidateState();
        return Futures.immediateFuture(null);
    }

    // An empty queue in the ready state is given a single placeholder item.
    public final void ensurePlaceholder() {
        if (isPlaceholderQueue()) {
            currentIndex = 0;
            return;
        }
        queue.clear();
        queue.add(placeholderItem());
        currentIndex = 0;
    }

    /**
     * Matches the state that updateQueue and updateFromState leave for an empty queue before the
     * placeholder is added. getState uses it to add the item lazily.
     */
    public final boolean needsPlaceholder() {
        return queue.isEmpty()
            && currentIndex == INDEX_UNSET
            && playbackState == STATE_READY
            && !playWhenReady;
    }

    public final boolean isPlaceholderQueue() {
        // Recognized by the reserved media id, and only when it is the sole item.
        return queue.size() == 1 && "__audio_service_placeholder__".equals(queue.get(0).mediaId);
    }

    /**
     * Built fresh on each call and marked neither playable nor browsable; identity is checked by
     * media id, never by reference.
     */
    public static MediaItem placeholderItem() {
        return new MediaItem.Builder()
            .setMediaId("__audio_service_placeholder__")
            .setMediaMetadata(new MediaMetadata.Builder()
                .setTitle("")
                .setIsPlayable(Boolean.FALSE)
                .setIsBrowsable(Boolean.FALSE)
                .build())
            .build();
    }

    /**
     * Uids come from the slot, not the item, so moving an item changes its uid. Durations are
     * converted to microseconds with unknown passed through, and every entry gets empty tracks and
     * a default position of 0.
     */
    public final List<MediaItemData> buildMediaItems() {
        List<MediaItemData> items = new ArrayList<>();
        for (int i = 0; i < queue.size(); i++) {
            MediaItem item = queue.get(i);
            long duration = getMediaDuration(item);
            MediaItemData.Builder builder = new MediaItemData.Builder("synthetic-" + i)
                .setUid("synthetic-" + i)
                .setMediaItem(item)
                .setMediaMetadata(item.mediaMetadata);
            if (duration != TIME_UNSET) {
                builder.setDurationUs(msToUs(duration));
            } else {
                builder.setDurationUs(TIME_UNSET);
            }
            builder.setDefaultPositionUs(msToUs(0L))
                .setTracks(Tracks.EMPTY);
            items.add(builder.build());
        }
        return items;
    }

    // Extrapolates the position from the last update while playing.
    public final long computePositionMs() {
        // Only READY with playWhenReady true advances the position; every other state returns the
        // stored value.
        if (!playWhenReady || playbackState != STATE_READY) {
            return positionMs;
        }
        long elapsed = SystemClock.elapsedRealtime() - lastUpdateRealtimeMs;
        // Clamped so a timestamp ahead of the clock can't move the position backward.
        elapsed = Math.max(0L, elapsed);
        float playbackSpeed = playbackParameters.speed;
        // Elapsed time scales by speed and is capped at a known duration. For example, 10000 plus
        // 4000 ms at 1.5x gives 16000, which a 15000 duration caps at 15000.
        long boosted = playbackSpeed == 1.0f ? elapsed : Math.round(elapsed * playbackSpeed);
        if (durationMs != TIME_UNSET) {
            return Math.min(durationMs, positionMs + boosted);
        }
        return positionMs + boosted;
    }

    /**
     * A null item, missing metadata or missing duration all yield TIME_UNSET.
     */
    public final long getMediaDuration(MediaItem item) {
        MediaMetadata metadata = item != null ? item.mediaMetadata : null;
        if (metadata != null && metadata.durationMs != null) {
            return metadata.durationMs;
        }
        return TIME_UNSET;
    }

    /**
     * Must follow every positionMs assignment and precede invalidateState; otherwise
     * computePositionMs would add time elapsed before the new position was set.
     */
    public final void refreshPosition() {
        positionMs = Math.max(0L, positionMs);
        lastUpdateRealtimeMs = SystemClock.elapsedRealtime();
    }

    public static long msToUs(long ms) {
        // The sentinel is passed through unscaled, since multiplying it by 1000 would overflow.
        // 2500 ms becomes 2500000 us.
        return ms == TIME_UNSET ? TIME_UNSET : ms * 1000L;
    }

    /**
     * The action bits only add commands to the fixed base set. Since Commands is a set,
     * overlapping bits that add the same command have no extra effect.
     */
    public final Player.Commands buildAvailableCommands(long actions) {
        Player.Commands.Builder builder = new Player.Commands.Builder();
        // Commands that are always available.
        builder.add(16);
        builder.add(17);
        builder.add(18);
        builder.add(18);
        builder.add(21);
        builder.add(22);
        builder.add(23);
        builder.add(28);
        builder.add(30);
        builder.add(31);
        builder.add(20);
        builder.add(10);
        builder.add(4);
        builder.add(15);
        builder.add(14);
        builder.add(13);
        builder.add(1);
        builder.add(2);
        if (hasAction(actions, PlaybackActions.MediaAction.STOP)) {
            builder.add(3);
        }
        if (hasAction(actions, PlaybackActions.MediaAction.SKIP_TO_NEXT)) {
            builder.add(9);
            builder.add(8);
        }
        if (hasAction(actions, PlaybackActions.MediaAction.SKIP_TO_PREVIOUS)) {
            builder.add(7);
            builder.add(6);
        }
        if (hasAction(actions, PlaybackActions.MediaAction.SEEK)) {
            builder.add(5);
        }
        if (hasAction(actions, PlaybackActions.MediaAction.FAST_FORWARD, PlaybackActions.MediaAction.SEEK_FORWARD)) {
            builder.add(12);
            builder.add(5);
        }
        if (hasAction(actions, PlaybackActions.MediaAction.REWIND, PlaybackActions.MediaAction.SEEK_BACKWARD)) {
            builder.add(11);
            builder.add(5);
        }
        return builder.build();
    }

    /**
     * Matches if any listed action's bit is set in actions; an empty list or zero actions gives
     * false.
     */
    public final boolean hasAction(long actions, PlaybackActions.MediaAction... matchesAnyOf) {
        for (PlaybackActions.MediaAction action : matchesAnyOf) {
            if ((action.toBitmask() & actions) != 0L) return true;
        }
        return false;
    }

    public static boolean isPlaying(AudioService.PlaybackSnapshot state) {
        // Passes sourcePrepared as true whatever the queue holds.
        return PlaybackActions.PlaybackStateInfo.fromPlaybackState(state, true).isPlaying();
    }

    public static int resolvePlaybackState(AudioService.PlaybackSnapshot state, boolean sourcePrepared) {
        return PlaybackActions.PlaybackStateInfo.fromPlaybackState(state, sourcePrepared).getStateCode();
    }

    /**
     * Both conditions are required: an idle engine that still reports playing is not treated as
     * idle.
     */
    public static boolean isPlaybackIdle(AudioService.PlaybackSnapshot state) {
        return state.processingState == AudioService.ProcessingState.idle && !state.playing;
    }

}
