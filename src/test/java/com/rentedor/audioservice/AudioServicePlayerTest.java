/*
 * Tests AudioServicePlayer on its own, without a session. updateQueue sets the media items;
 * updateFromState applies a PlaybackSnapshot built by state(); the player's Player getters then
 * report the current item, the play state and the commands that follow from the snapshot. Seeks go
 * out through the listener set with setSeekListener. The helpers give every item a 60 s duration
 * and every snapshot the ready processing state.
 */
package com.rentedor.audioservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Media3 player that mirrors the Dart side: the queue and a state snapshot as Dart sends
 * them; a session's controllers (notification, Android Auto) see the item, play state and only
 * the commands Dart offers; a controller's seek reaches the seek listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServicePlayerTest {

    private static MediaItem item(String id, String title) {
        return new MediaItem.Builder().setMediaId(id)
                .setMediaMetadata(new MediaMetadata.Builder().setTitle(title).setDurationMs(60_000L).build())
                .build();
    }

    /**
     * The 5_000L is the position that pausingKeepsThePlayedPosition starts from; the snapshot's
     * index selects the current item from the queue.
     */
    private static AudioService.PlaybackSnapshot state(boolean playing, long actions, int index) {
        return new AudioService.PlaybackSnapshot(actions, AudioService.ProcessingState.ready,
                playing, 0, 5_000L, 0L, 1.0f, 8_000L, null, null, index, null, 0, 0, false,
                new ArrayList<>());
    }

    @Test
    public void dartStateIsWhatControllersSeeAndSeekReachesTheListener() {
        AudioServicePlayer player = new AudioServicePlayer(RuntimeEnvironment.getApplication());
        player.updateQueue(Arrays.asList(item("a", "News"), item("b", "Music")), 0, 0L);
        // Only the PAUSE and SKIP_TO_NEXT bits are set, so the checks below expect seek-to-next
        // but neither seek-to-previous nor stop.
        long actions = PlaybackActions.MediaAction.PAUSE.toBitmask()
                | PlaybackActions.MediaAction.SKIP_TO_NEXT.toBitmask();
        // The snapshot's index 1 overrides updateQueue's index 0, so "b", titled "Music", becomes
        // current.
        player.updateFromState(state(true, actions, 1));

        assertEquals("b", player.getCurrentMediaItem().mediaId);
        assertEquals("Music", player.getMediaMetadata().title.toString());
        assertTrue(player.isPlaying());
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue(player.isCommandAvailable(Player.COMMAND_SEEK_TO_NEXT));
        assertFalse(player.isCommandAvailable(Player.COMMAND_SEEK_TO_PREVIOUS));
        assertFalse(player.isCommandAvailable(Player.COMMAND_STOP));

        long[] seek = new long[2];
        // The listener records the window index and position it receives; the reason is not used.
        player.setSeekListener((windowIndex, positionMs, reason) -> {
            seek[0] = windowIndex;
            seek[1] = positionMs;
        });
        player.seekTo(0, 12_000L);
        assertEquals(0, seek[0]);
        assertEquals(12_000L, seek[1]);

        // A later snapshot with index 0 and playing false moves back to "News" and stops playback.
        player.updateFromState(state(false, actions, 0));
        assertFalse(player.isPlaying());
        assertEquals("News", player.getMediaMetadata().title.toString());
    }

    @Test
    public void pausingKeepsThePlayedPosition() {
        AudioServicePlayer player = new AudioServicePlayer(RuntimeEnvironment.getApplication());
        player.updateQueue(Arrays.asList(item("a", "News")), 0, 0L);
        player.updateFromState(state(true, PlaybackActions.MediaAction.PAUSE.toBitmask(), 0));
        // Advances the main looper's clock by 2 s while playing, so the reported position grows
        // from 5 000 to 7 000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The pause must keep the position reached while playing, 7 000 ms, and not fall back to
        // the snapshot's 5 000 ms.
        player.pause();

        assertFalse(player.isPlaying());
        assertEquals(7_000L, player.getCurrentPosition());
    }

    @Test
    public void removingAnEarlierItemKeepsTheCurrentItem() {
        AudioServicePlayer player = new AudioServicePlayer(RuntimeEnvironment.getApplication());
        player.updateQueue(Arrays.asList(item("a", "News"), item("b", "Music"), item("c", "Talk")), 0, 0L);
        // Index 1 makes "b" the current item, with "a" before it.
        player.updateFromState(state(false, 0L, 1));

        // Removing item 0 moves "b" to index 0; keeping index 1 would point at "c", so the player
        // has to follow the item itself.
        player.removeMediaItem(0);

        assertEquals("b", player.getCurrentMediaItem().mediaId);
    }
}
