/*
 * Translates between the platform's PlaybackState codes and action bitmasks and the service's own
 * processing state. MediaAction gives each action a code that doubles as its bit position, so a
 * set of actions is one long with a bit per action. PlaybackStateInfo turns a platform state or an
 * AudioService snapshot into a processing state plus playing and active flags. toPlaybackStateCode
 * maps such a state back to a platform code.
 */
package com.rentedor.audioservice;

import android.media.session.PlaybackState;

public abstract class PlaybackActions {
  public enum MediaAction {
    STOP(0),
    PAUSE(1),
    PLAY(2),
    REWIND(3),
    SKIP_TO_PREVIOUS(4),
    SKIP_TO_NEXT(5),
    FAST_FORWARD(6),
    SET_RATING(7),
    SEEK(8),
    PLAY_PAUSE(9),
    PLAY_FROM_MEDIA_ID(10),
    PLAY_FROM_SEARCH(11),
    SKIP_TO_QUEUE_ITEM(12),
    PLAY_FROM_URI(13),
    PREPARE(14),
    PREPARE_FROM_MEDIA_ID(15),
    PREPARE_FROM_SEARCH(16),
    PREPARE_FROM_URI(17),
    SET_REPEAT_MODE(18),
    SET_SHUFFLE_MODE_ENABLED(19),
    SET_CAPTIONING_ENABLED(20),
    SET_SHUFFLE_MODE(21),
    SEEK_BACKWARD(22),
    SEEK_FORWARD(23),
    SET_SPEED(24),
    CUSTOM(25);

    /**
     * Bit position of the action within an actions mask; codes run from 0 to 25 without gaps, so
     * every mask fits in a long.
     */
    public final int code;

    MediaAction(int code) {
      this.code = code;
    }

    /**
     * Builds a new array in code order on each call, so a caller may modify it.
     */
    public static MediaAction[] getAll() {
      return new MediaAction[] {
        STOP,
        PAUSE,
        PLAY,
        REWIND,
        SKIP_TO_PREVIOUS,
        SKIP_TO_NEXT,
        FAST_FORWARD,
        SET_RATING,
        SEEK,
        PLAY_PAUSE,
        PLAY_FROM_MEDIA_ID,
        PLAY_FROM_SEARCH,
        SKIP_TO_QUEUE_ITEM,
        PLAY_FROM_URI,
        PREPARE,
        PREPARE_FROM_MEDIA_ID,
        PREPARE_FROM_SEARCH,
        PREPARE_FROM_URI,
        SET_REPEAT_MODE,
        SET_SHUFFLE_MODE_ENABLED,
        SET_CAPTIONING_ENABLED,
        SET_SHUFFLE_MODE,
        SEEK_BACKWARD,
        SEEK_FORWARD,
        SET_SPEED,
        CUSTOM
      };
    }

    /**
     * Example: SEEK has code 8, giving 256.
     */
    public long toBitmask() {
      return 1L << code;
    }

    public static MediaAction fromBitmask(long bitmask) {
      // Accepts only masks with exactly one bit set: 256 gives SEEK, while 3 (two bits) and 0 give
      // null. A mask with only bit 63 is negative and also gives null.
      if (bitmask <= 0 || Long.bitCount(bitmask) != 1) return null;
      return fromCode(Long.numberOfTrailingZeros(bitmask));
    }

    /**
     * Linear scan over the values; a code outside 0 to 25 gives null.
     */
    public static MediaAction fromCode(int code) {
      for (MediaAction action : values()) {
        if (action.code == code) return action;
      }
      return null;
    }
  }

  public static final class PlaybackStateInfo {
    public final AudioService.ProcessingState state;
    public final boolean playing;
    public final boolean active;

    public PlaybackStateInfo(
        AudioService.ProcessingState state,
        boolean playing,
        boolean active) {
      this.state = state;
      this.playing = playing;
      this.active = active;
    }

    /**
     * Transport states such as paused, rewinding and skipping all map to ready and not playing.
     * STATE_NONE, STATE_STOPPED and any unlisted code become idle.
     */
    public static PlaybackStateInfo fromPlayerState(int playbackState, boolean active) {
      switch (playbackState) {
        case PlaybackState.STATE_PAUSED:
        case PlaybackState.STATE_FAST_FORWARDING:
        case PlaybackState.STATE_REWINDING:
        case PlaybackState.STATE_SKIPPING_TO_PREVIOUS:
        case PlaybackState.STATE_SKIPPING_TO_NEXT:
        case PlaybackState.STATE_SKIPPING_TO_QUEUE_ITEM:
          return new PlaybackStateInfo(AudioService.ProcessingState.ready, false, active);
        case PlaybackState.STATE_PLAYING:
          return new PlaybackStateInfo(AudioService.ProcessingState.ready, true, active);
        case PlaybackState.STATE_BUFFERING:
          return new PlaybackStateInfo(AudioService.ProcessingState.buffering, false, active);
        case PlaybackState.STATE_ERROR:
          return new PlaybackStateInfo(AudioService.ProcessingState.error, false, active);
        case PlaybackState.STATE_CONNECTING:
          return new PlaybackStateInfo(AudioService.ProcessingState.loading, false, active);
        default:
          return new PlaybackStateInfo(AudioService.ProcessingState.idle, false, active);
      }
    }

    public static PlaybackStateInfo fromPlaybackState(AudioService.PlaybackSnapshot playbackState,
        boolean active) {
      // A missing snapshot is treated like STATE_NONE, giving idle and not playing.
      if (playbackState == null) {
        return fromPlayerState(PlaybackState.STATE_NONE, active);
      }
      return new PlaybackStateInfo(playbackState.processingState, playbackState.playing, active);
    }

    /**
     * Tri-state: null when neither playing nor paused, for example while loading or buffering
     * without playing.
     */
    public Boolean getPlaying() {
      if (isPlaying()) return Boolean.TRUE;
      if (isPaused()) return Boolean.FALSE;
      return null;
    }

    public boolean isPlaying() {
      return playing;
    }

    /**
     * Counts as paused only when not playing and in ready, completed, idle or error; loading and
     * buffering are neither playing nor paused.
     */
    public boolean isPaused() {
      return !playing && (state == AudioService.ProcessingState.ready
          || state == AudioService.ProcessingState.completed
          || state == AudioService.ProcessingState.idle
          || state == AudioService.ProcessingState.error);
    }

    // 1 for idle, 2 for loading or buffering, 3 otherwise
    public int getStateCode() {
      // An inactive session reports 1 whatever its processing state.
      if (!active) {
        return 1;
      }
      switch (state) {
        case loading:
        case buffering:
          return 2;
        case idle:
        case error:
          return 1;
        case ready:
        case completed:
        default:
          return 3;
      }
    }
  }

  /**
   * True when any of the five play-type bits is set; for example, a mask with only PAUSE (value 2)
   * gives false.
   */
  public static boolean hasPlayAction(long actions) {
    return (actions
            & (MediaAction.PLAY.toBitmask()
                | MediaAction.PLAY_PAUSE.toBitmask()
                | MediaAction.PLAY_FROM_MEDIA_ID.toBitmask()
                | MediaAction.PLAY_FROM_SEARCH.toBitmask()
                | MediaAction.PLAY_FROM_URI.toBitmask()))
        != 0;
  }

  /**
   * Idle becomes PAUSED rather than NONE when the actions still offer a way to start playback.
   * Ready and completed split on the playing flag.
   */
  public static int toPlaybackStateCode(AudioService.ProcessingState state, boolean playing, long actions) {
    switch (state) {
      case loading:
        return PlaybackState.STATE_CONNECTING;
      case buffering:
        return PlaybackState.STATE_BUFFERING;
      case idle:
        return hasPlayAction(actions)
            ? PlaybackState.STATE_PAUSED
            : PlaybackState.STATE_NONE;
      case error:
        return PlaybackState.STATE_ERROR;
      case ready:
      case completed:
        return playing
            ? PlaybackState.STATE_PLAYING
            : PlaybackState.STATE_PAUSED;
    }
    return PlaybackState.STATE_NONE;
  }
}
