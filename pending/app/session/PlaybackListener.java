package app.session;

import com.rentedor.audioservice.m_2;

import java.util.List;

/**
 * Receives media item, queue and stop events; the queue arrives as a raw List.
 */
public interface PlaybackListener {
    void onMediaItemChanged(m_2 item);
    void onQueueChanged(List queue);
    void onStop();
}
