/*
 * Callbacks for a changed current item, a changed queue, and playback stopping.
 */
package app.session;

import com.rentedor.audioservice.MediaItemMessage;

import java.util.List;

public interface PlaybackListener {
    void onMediaItemChanged(MediaItemMessage item);
    void onQueueChanged(List<MediaItemMessage> queue);
    void onStop();
}
