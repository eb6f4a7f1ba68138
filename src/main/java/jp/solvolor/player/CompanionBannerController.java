/*
 * Loads the banner bitmap in the background, puts it in place of the program image while a CM
 * plays, and sends tracking requests through one lazily built OkHttp client with 2-second
 * timeouts. createImageBitmap may run before or after show. Whichever finishes second puts the
 * image on the view: show sets an already loaded bitmap, and the task's onPostExecute sets it when
 * the banner is visible. onDismiss undoes show and tells the callback whether the player should
 * close.
 */
package jp.solvolor.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import jp.solvolor.LibBase.CompanionBannerData;
import jp.solvolor.LibUtil.OkHttpManager;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The CM companion banner inside the full-screen player: while a CM with an image plays, the
 * banner takes the place of the program image. Impression URLs are sent once when it is shown, and
 * click URLs when the banner is tapped (as V6DlgCompanionBanner does for the old dialog).
 */
public class CompanionBannerController implements View.OnClickListener {

	public interface Callback {
		/** @param isShowBanner true: the player dialog was opened for the banner and is closed */
		void onDismiss(boolean isShowBanner);
	}

	private ActCustomSchema act;
	private ImageView ivBanner;
	private ImageView ivProgram;
	private CompanionBannerData data;
	private boolean isClosePlayerAfterCM;
	private Callback callback;

	private Bitmap bitmap;
	private ImageGetTask imageTask;
	/**
	 * isShown is set once and is not cleared in this class, so impressions go out once per
	 * controller even if show runs for several CMs.
	 */
	private boolean isShown;// 多重にインプレッションを送信しないため
	private OkHttpClient okHttpClient;

	/** バナー画像のBitmapを作成する。表示中であれば取得後にバナーへ設定する。 */
	public void createImageBitmap(String url) {
		if (imageTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so an older download can no longer write
			// its bitmap over the new one.
			imageTask.cancel(true);
		}
		// Cleared so that a show before the new image arrives does not display the previous CM's
		// bitmap.
		bitmap = null;
		imageTask = new ImageGetTask();
		imageTask.execute(url);
	}

	public void show(ActCustomSchema act, ImageView ivBanner, ImageView ivProgram, CompanionBannerData data,
					 boolean isClosePlayerAfterCM, Callback callback) {
		this.act = act;
		this.ivBanner = ivBanner;
		this.ivProgram = ivProgram;
		this.data = data;
		this.isClosePlayerAfterCM = isClosePlayerAfterCM;
		this.callback = callback;

		if (bitmap != null) {
			ivBanner.setImageBitmap(bitmap);
		}
		ivBanner.setOnClickListener(this);
		ivBanner.setVisibility(View.VISIBLE);
		ivProgram.setVisibility(View.INVISIBLE);

		if (!isShown) {
			isShown = true;
			sendImpressionEvent();
		}
	}

	/**
	 * CM終了時。別のCMのバナーが続く間(cmStacking かつ画像無しCMでない)はそのまま。
	 */
	public void onDismiss(boolean cmStacking, boolean isNoBannerCM) {
		// A following banner CM keeps the banner up. For cmStacking=true and isNoBannerCM=false
		// nothing changes. For cmStacking=true and isNoBannerCM=true the banner is removed and the
		// callback gets false.
		if (cmStacking && !isNoBannerCM) {
			return;
		}
		if (imageTask != null) {
			imageTask.cancel(true);
		}
		if (ivBanner != null) {
			ivBanner.setOnClickListener(null);
			ivBanner.setImageDrawable(null);
			ivBanner.setVisibility(View.GONE);
		}
		if (ivProgram != null) {
			ivProgram.setVisibility(View.VISIBLE);
		}
		if (callback != null) {
			// For example, isClosePlayerAfterCM=true and cmStacking=false gives true.
			callback.onDismiss(isClosePlayerAfterCM && !cmStacking);
		}
	}

	@Override
	public void onClick(View v) {
		// The link opens only when there is one, but the click tracking below is sent either way.
		if (act != null && data != null && data.imgLinkUrl != null) {
			act.open_browser(data.imgLinkUrl);
		}
		sendClickEvent();
	}

	private class ImageGetTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap img = null;
			// On an IOException, or data BitmapFactory cannot decode, the result is null.
			// onPostExecute then stores null and clears a visible banner.
			try (InputStream is = new URL(params[0]).openStream()) {
				img = BitmapFactory.decodeStream(is);
			} catch (IOException e) {
			}
			return img;
		}

		@Override
		protected void onPostExecute(Bitmap resource) {
			bitmap = resource;
			// If the banner is not visible yet, the bitmap is only stored, and show applies it
			// later.
			if (ivBanner != null && ivBanner.getVisibility() == View.VISIBLE) {
				ivBanner.setImageBitmap(resource);
			}
		}
	}

	private OkHttpClient client() {
		if (okHttpClient == null) {
			okHttpClient = OkHttpManager.getInstance().createCustomClient()
					.readTimeout(2, TimeUnit.SECONDS)
					.writeTimeout(2, TimeUnit.SECONDS)
					.connectTimeout(2, TimeUnit.SECONDS)
					.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
					.build();
		}
		return okHttpClient;
	}

	private void sendImpressionEvent() {
		if (data == null) return;
		// imgTrackingUrls and clickTrackingUrls are iterated without a null check, so they must be
		// non-null lists. Empty lists send nothing.
		for (String imgImpUrl : data.imgTrackingUrls) {
			OkHttpManager.getInstance().requestTetAsync(client(), imgImpUrl);
		}
		if (data.tetCreativeViewUrl != null) {
			OkHttpManager.getInstance().requestTetAsync(client(), data.tetCreativeViewUrl);
		}
	}

	private void sendClickEvent() {
		if (data == null) return;
		if (data.tetClickUrl != null) {
			OkHttpManager.getInstance().requestTetAsync(client(), data.tetClickUrl);
		}
		if (data.tetClickTrackingUrl != null) {
			OkHttpManager.getInstance().requestTetAsync(client(), data.tetClickTrackingUrl);
		}
		for (String clickUrl : data.clickTrackingUrls) {
			OkHttpManager.getInstance().requestTetAsync(client(), clickUrl);
		}
	}
}
