/*
 * Builds a cancelable, untitled dialog that loads a given URL into a WebViewWrapper and sizes
 * itself from the screen width. The one instance made in create() listens for the close button,
 * dismiss and cancel events, and the wrapper's callbacks. On dismiss it disposes the wrapper and
 * then notifies the caller's Callback. Pages that ask to open a link are handed to the activity's
 * browser launcher.
 */
package jp.solvolor.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import io.karte.android.visualtracking.internal.VTHook;

import jp.solvolor.LibClient.ui_helper.WebViewWrapper;

public class V6DlgSynchroAd implements
	View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener,
	WebViewWrapper.Callback {

	public interface Callback {
		public void onDismiss();
	}

	ActCustomSchema act;
	Dialog dialog;
	WebViewWrapper webViewWrapper;
	Callback callback;

	public static Dialog create(ActCustomSchema act, String url, Callback callback) {
		V6DlgSynchroAd instance = new V6DlgSynchroAd();
		instance.act = act;
		instance.callback = callback;

		Dialog dlg = new Dialog(act, R.style.SynchroAdDialogTheme);
		instance.dialog = dlg;
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setCancelable(true);
		// The back key cancels the dialog, which then dismisses it and runs onDismiss. Taps
		// outside the dialog do not close it.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setOnDismissListener(instance);
		dlg.setOnCancelListener(instance);

		final View vContent = act.getLayoutInflater().inflate(R.layout.v6_dlg_synchro_ad, null, false);
		dlg.addContentView(vContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		instance.webViewWrapper = new WebViewWrapper(act.env, act.solvolor, act.getMeta(), true, vContent.findViewById(R.id.wvContent),
			"synchroAd", instance);
		instance.webViewWrapper.showPage(url);

		vContent.findViewById(R.id.btnClose).setOnClickListener(instance);

		// The width leaves a 15dp margin on each side. The height divides the width by 1.122807,
		// rounds to the nearest pixel and adds 48dp. Example: at 1080px wide, where dp2px_int(15)
		// gives 45 and dp2px_int(48) gives 144, the width is 990. Then 990/1.122807≈881.7, which
		// rounds to 882, so the height is 1026.
		final int fixed_width = act.getResources().getDisplayMetrics().widthPixels - act.env.dp2px_int(15)*2;
		final int width_webview = fixed_width;
		final int height_webview = (int)(width_webview/1.122807f + 0.5f) + act.env.dp2px_int(48);
		ViewGroup.LayoutParams webViewLayoutParams = vContent.getLayoutParams();
		webViewLayoutParams.width = width_webview;
		webViewLayoutParams.height = height_webview;
		vContent.setLayoutParams(webViewLayoutParams);
		Window window = dlg.getWindow();
		// The window gets the same size as the content view.
		window.setLayout(fixed_width, height_webview);

		return dlg;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The wrapper is disposed before the caller is notified, so it is released whether the
		// close button or the back key ended the dialog.
		webViewWrapper.dispose();
		callback.onDismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onClick(View v) {
		VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
		switch (v.getId()) {
			case R.id.btnClose:
				dialog.dismiss();
				break;
		}
	}

	@Override
	public void onRequestClosing() {
	}

	@Override
	public void updateTitle(String text) {
	}

	@Override
	public void openBrowser(String uri) {
		act.open_browser(uri);
	}
}
