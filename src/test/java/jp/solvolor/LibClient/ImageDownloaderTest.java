/*
 * Checks that ImageDownloader loads an image over HTTP and, through its callback, puts it into a
 * bound ImageView once the main looper is idled. The downloader gets a main-looper handler and is
 * started before the view is bound, and it is disposed afterwards.
 */
package jp.solvolor.LibClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.solvolor.LibUtil.LogCategory;
import server.StandInServer;

/** Images: a view bound to an image URL shows the picture once it is loaded, halved until it fits the asked size. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {
	@Test
	public void aBoundViewShowsTheLoadedImageScaledToFit() throws Exception {
		StandInServer server = StandInServer.start();
		ImageDownloader images = new ImageDownloader();
		images.setHandler(new Handler(Looper.getMainLooper()));
		images.start();
		try {
			ImageView view = new ImageView(RuntimeEnvironment.getApplication());
			int[] updates = {0};
			// Each callback counts itself and applies the loaded image, so the loop below knows
			// when the load has finished.
			images.addCallback(() -> { updates[0]++; images.updateImageView(view); });
			String url = server.baseUrl() + "/station/logo/TBS/200x100.png";
			// Nothing is loaded yet, so binding returns false and leaves the view empty.
			assertFalse(images.bindImageView(view, url, 150, 150, null));
			assertNull(view.getDrawable());
			// Polls at most 100 times, 50 ms apart, and idles the main looper each time so the
			// posted callback can run.
			for (int i = 0; i < 100 && updates[0] == 0; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(view.getDrawable() instanceof BitmapDrawable);
			// A 200x100 image against a 150x150 box: the width of 200 is too big, so it is halved
			// to 100x50, which fits, giving a width of 100.
			assertEquals(100, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
			assertNull(view.getTag());
		} finally {
			// Placed in finally so the downloader and server stop even when an assertion fails.
			images.dispose(new LogCategory("test"));
			server.stop();
		}
	}
}
