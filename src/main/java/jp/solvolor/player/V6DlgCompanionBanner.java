/*
 * Builds a dialog that shows a remotely loaded banner image, opens a link when the image is
 * tapped, and reports impressions and clicks by sending tracking requests. create must be called
 * first: it stores the URLs and callback, inflates the layout, sizes the window, starts the image
 * download and builds the OkHttp client used by the send methods. Showing the dialog sends
 * impression requests once per create call. Tapping the image opens linkUrl and sends click
 * requests, and any dismissal, including through the close button, reaches the Callback.
 */
package jp.solvolor.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibUtil.OkHttpManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class V6DlgCompanionBanner implements View.OnClickListener, DialogInterface.OnDismissListener,
		DialogInterface.OnCancelListener, DialogInterface.OnShowListener {

	Dialog dialog;
	ActCustomSchema act;
	private OkHttpClient okHttpClient;
	private boolean isShown;// 多重にインプレッションを送信しないため

	Callback callback;

	/**
	 * Static, so one flag is shared by every instance; create resets it to false, and a downloaded
	 * image is only applied while it stays false.
	 */
	private static AtomicBoolean bCancelled = new AtomicBoolean(false);

	private List<String> imgTrackingUrls; //imgタグのTrackingeventのURLリスト
	private String linkUrl; //画像クリックしたときに開くリンク先のURL
	private String tetCreativeViewUrl; //画像インプレッション時に送信するTET用のURL
	private String tetClickTrackingUrl; //バナーのClickTrackingに送信するTET用のURL
	private String tetClickUrl; //バナーをクリックしたときに送信するTET用のURL
	private List<String> clickTrackingUrls; //バナーをクリックしたときに送信するURLリスト

	private ImageGetTask imageTask;

	public interface Callback {
		void onDismiss();
	}


	public Dialog create(ActCustomSchema act, String imgResource, List<String> trackingList, String link, String creativeViewUrl,
						 String tetClickUrl, List<String> clickTrackingUrls, String tetClickTrackingUrl, Callback callback) {
		this.act = act;
		this.callback = callback;

		this.linkUrl = link;
		this.tetCreativeViewUrl = creativeViewUrl;
		this.tetClickUrl = tetClickUrl;
		this.imgTrackingUrls = trackingList;                 //imgタグのTracking URLリスト
		this.clickTrackingUrls = clickTrackingUrls;
		this.tetClickTrackingUrl = tetClickTrackingUrl;

		// バナー画像の取得をキャンセル済みにしない
		bCancelled.set(false);

		dialog = new Dialog(act, R.style.SynchroAdDialogTheme);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(this);
		dialog.setOnCancelListener(this);
		dialog.setOnShowListener(this);
		LayoutInflater inflater = act.getLayoutInflater();
		View view = inflater.inflate(R.layout.v6_dlg_companion_banner, null, false);
		dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageView ivContents = view.findViewById(R.id.ivContents);
		imageTask = new ImageGetTask(ivContents);
		imageTask.execute(imgResource);
		ivContents.setOnClickListener(this);
		view.findViewById(R.id.btnClose).setOnClickListener(this);

		// viewのサイズを画面幅にあうようにする。
		Resources res = act.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();

		// For example, with widthPixels 1080 and dp2px_int(15) returning 45, barW is 990; 990 /
		// 1.122807 is about 881.7, which the added 0.5f rounds to 882, and if dp2px_int(48)
		// returns 144, barH is 1026.
		int barW = metrics.widthPixels - act.env.dp2px_int(15) * 2;
		float ratio = 1.122807f;
		int barH = (int) (barW / ratio + 0.5f) + act.env.dp2px_int(48);


		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = barW;
		params.height = barH;
		view.setLayoutParams(params);
		dialog.getWindow().setLayout(barW, barH);

		isShown = false;
		// Read, write and connect timeouts are all two seconds, so a tracking request waits no
		// longer than that at each stage; logging is set to NONE.
		OkHttpClient.Builder builder = OkHttpManager.getInstance().createCustomClient();
		builder.readTimeout(2, TimeUnit.SECONDS)
				.writeTimeout(2, TimeUnit.SECONDS)
				.connectTimeout(2, TimeUnit.SECONDS)
				.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE));
		okHttpClient = builder.build();
		return dialog;
	}

	private class ImageGetTask extends AsyncTask<String, Void, Bitmap> {

		private ImageView image;

		ImageGetTask(ImageView img) {
			image = img;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Any IOException, including a malformed URL, leaves img null, so onPostExecute may
			// set a null bitmap on the ImageView.
			Bitmap img = null;
			InputStream is = null;
			try {
				URL imageURL = new URL(params[0]);
				is = imageURL.openStream();
				img = BitmapFactory.decodeStream(is);
			} catch (IOException e) {
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
			return img;
		}

		@Override
		protected void onPostExecute(Bitmap resource) {
			if (!bCancelled.get()) {
				image.setImageBitmap(resource);
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * Cancelling the dialog with the back key also dismisses it, so the callback runs here for
	 * both the close button and back, while onCancel itself does nothing.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (callback != null)
			callback.onDismiss();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.ivContents:
				act.open_browser(linkUrl);
				sendClickEvent();
				break;
			case R.id.btnClose:
				dialog.dismiss();
				break;
		}
	}

	// インプレッション送信
	@Override
	public void onShow(DialogInterface dialogInterface) {
		// isShown stays true until the next create, so showing the same dialog again does not
		// resend impressions.
		if (isShown) {
			return;
		}
		isShown = true;
		sendImpressionEvent();
	}

	private void sendImpressionEvent() {
		if (okHttpClient == null) {
			return;
		}
		// trackingList is iterated directly, so create needs a non-null list here; the
		// creative-view URL goes out after all image tracking URLs.
		for (String imgImpUrl : imgTrackingUrls) {
			OkHttpManager.getInstance().requestTetAsync(okHttpClient, imgImpUrl);
		}
		OkHttpManager.getInstance().requestTetAsync(okHttpClient, tetCreativeViewUrl);
	}

	private void sendClickEvent() {
		if (okHttpClient == null) {
			return;
		}

		// Each click URL is optional: a null single URL and a null or empty list are skipped.
		if (tetClickUrl != null) {
			OkHttpManager.getInstance().requestTetAsync(okHttpClient, tetClickUrl);
		}
		if (tetClickTrackingUrl != null) {
			OkHttpManager.getInstance().requestTetAsync(okHttpClient, tetClickTrackingUrl);
		}
		if (clickTrackingUrls != null && clickTrackingUrls.size() > 0) {
			for (String clickUrl : clickTrackingUrls) {
				OkHttpManager.getInstance().requestTetAsync(okHttpClient, clickUrl);
			}
		}
	}


}
