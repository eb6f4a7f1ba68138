package jp.galdenia.widget;

import android.graphics.Bitmap;

import java.util.Set;

/**
 * Base of the now-on-air panels; holds what the host activity implements for them: the image
 * downloader the panels ask for their pictures.
 */
public abstract class PanelBase {

	public interface ImageDownloaderCallback {
		void onData(Bitmap bitmap);
	}

	public interface ImageDownloader {
		/** Queues url for panel_id; callback gets the bitmap on the UI thread. */
		void request(int panel_id, String url, ImageDownloaderCallback callback);

		/** The shown panel and its neighbours are served first. */
		void setPanelState(int current_panel, Set<Integer> near_panel);
	}
}
