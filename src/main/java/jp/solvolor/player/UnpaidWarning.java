/*
 * Runs the checks shown after login: a double-billing screen when the user id changes, an unpaid
 * warning, and an area-free disclaimer, plus a time-free disclaimer dialog. Each check either
 * shows its UI or calls the callback at once, so a caller can start the next step from onComplete.
 * Suppression state lives in solvolor.pref() under string keys: the unpaid key holds a per-user
 * time, and the disclaimer keys hold booleans. Fragments are added on the UI thread through
 * runOnUiThread, and dialogs go through the show_dialog method of the activity or environment.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import io.karte.android.visualtracking.internal.VTHook;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.player.view.BlurHelper;

@SuppressWarnings("WeakerAccess")
public class UnpaidWarning
{
	/**
	 * Signals that a check has finished, whether or not anything was shown; the fragment forms
	 * hand it to the fragment through setCallback instead of calling it here.
	 */
	public interface Callback{
		void onComplete();
	}
	
	public static void showDoubleBilling(ActCustomSchema act, String new_user_id, String cur_user_id, Callback callback) {
		// A null new id, or one equal to the current id, means no account switch, so the callback
		// runs at once on the calling thread; for example "u1" against "u1" skips the screen.
		if(new_user_id == null || new_user_id.equals(cur_user_id)){
			callback.onComplete();
		}
		else{
			// Adding a fragment touches views, so it is posted to the UI thread; the callback is
			// not called here but passed on to the fragment.
			act.runOnUiThread(()->{
				final FragmentDoubleBilling f = FragmentDoubleBilling.newInstance();
				f.setCallback(callback);
				act.addFragment(f);
			});
		}
	}
	
	public static void showUnpaidWarning(ActCustomSchema act, String new_user_id, LoginAPIResponse res, Callback callback) {
		// Suppression is per user: the stored long is compared with System.currentTimeMillis, and
		// an absent key reads as 0, which is always in the past.
		String key = "suppress_unpaid:" + new_user_id;
		long suppress = act.solvolor.pref().getLong(key,0);
		// The warning shows only when the server marks the user unpaid, sends a non-empty message,
		// and the suppression time has passed; for example suppress=1000 with now=2000 shows it,
		// and a time beyond now goes straight to the callback.
		if(res.unpaid && res.unpaid_message != null && res.unpaid_message.length() > 0 && suppress < System.currentTimeMillis()) {
			act.runOnUiThread(()->{
				final FragmentUnpaid f = FragmentUnpaid.newInstance(new_user_id);
				f.setCallback(callback);
				f.setLoginAPIResponse(res);
				act.addFragment(f);
			});
		}
		else{
			callback.onComplete();
		}
	}

	/**
	 * The older screens' form: the same check, the warning shown as a dialog of their activity.
	 */
	public static void showUnpaidWarning(HelperEnvUISolvolor env, String new_user_id, LoginAPIResponse res, Callback callback) {
		// Same key as the fragment form, so a suppression stored for a user hides both forms.
		long suppress = env.solvolor.pref().getLong("suppress_unpaid:" + new_user_id, 0);
		if(res.unpaid && res.unpaid_message != null && res.unpaid_message.length() > 0 && suppress < System.currentTimeMillis()) {
			// The dialog cannot be cancelled, so its close button is the only way out and the only
			// place the callback fires.
			env.show_dialog(new AlertDialog.Builder(env.act)
					.setMessage(res.unpaid_message)
					.setCancelable(false)
					.setPositiveButton(R.string.close, (d, w) -> callback.onComplete()));
		}
		else{
			callback.onComplete();
		}
	}

	public static void showAreafreeDisclaimer(final ActCustomSchema act, boolean force, final LoginAPIResponse loginAPIResponse, final Callback onComplete)
	{
		// This flag is global rather than per user.
		boolean suppressed = act.solvolor.pref().getBoolean("suppress_login_ok_warning",false);
		// force shows the disclaimer even after the user opted out, but a response that is not
		// area-free never shows it.
		if(!loginAPIResponse.isAreaFree() || (!force && suppressed)) {
			// エリアフリーでない、または表示が抑止されている場合はダイアログを出さない
			if (onComplete != null) {
				onComplete.onComplete();
			}
			return;
		}
		
		final Dialog dlg = new Dialog(act, R.style.AreafreeAlertDialogTheme);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside taps are disabled, so OK is the only exit and the only path to
		// onComplete.
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		
		View r = act.getLayoutInflater().inflate(R.layout.dlg_areafree_disclaimer, null, false);
		dlg.addContentView(r, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		final CheckBox checkbox = (CheckBox) r.findViewById(R.id.checkbox);
		
		r.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener()
		{
			@SuppressWarnings("CommitPrefEdits")
			@Override
			public void onClick(View v)
			{
				VTHook.hookAction("android.view.View$OnClickListener#onClick",new Object[]{v});
				// 広告タグ
				TreasureDataManager.getInstance().sendClickEvent(act.solvolor, loginAPIResponse, "login_success", "G-2-2", "A-0-0", new HashMap<String, Object>());
				// カルテ
				KarteManager.getInstance().sendCustomEvent("login_success");
				
				// The dialog is dismissed first; the opt-out is saved only when the box is ticked,
				// so an unticked box leaves an earlier true value in place.
				dlg.dismiss();
				if(checkbox.isChecked()) {
					act.solvolor.pref().edit().putBoolean("suppress_login_ok_warning", true).commit();
				}
				if (onComplete != null) {
					onComplete.onComplete();
				}
			}
		});
		
		float dp = act.getResources().getDisplayMetrics().density;
		// The width is 300dp converted to pixels with rounding; at density 2.75, 300*2.75+0.5 =
		// 825.5, which truncates to 825.
		dlg.getWindow().setLayout((int) (300* dp + 0.5f), ViewGroup.LayoutParams.WRAP_CONTENT);
		
		act.show_dialog(dlg);
		KarteManager.getInstance().sendViewEvent("dialog_alert_to_areafree",
				"\uff08\u30c0\u30a4\u30a2\u30ed\u30b0\uff09\u30a8\u30ea\u30a2\u30d5\u30ea\u30fc\u8074\u53d6\u3067\u306e\u5e83\u544a\u6ce8\u610f\u559a\u8d77");
	}
	
	/**
	 * onDismiss is wired to every dismissal, including both buttons, while onCloseButton follows
	 * only the close button.
	 */
	public interface TimefreeDisclaimerCallback {
		void onDismiss();
		
		void onOK();
		
		void onCloseButton();
	}
	
	public static Dialog showTimefreeDisclaimer(final ActCustomSchema act, final TimefreeDisclaimerCallback callback) {
		final Dialog dialog =new Dialog(act, R.style.AreafreeAlertDialogTheme);
		// The blur starts before the dialog is built and ends in the dismiss listener, so every
		// way of closing removes it.
		final BlurHelper blurHelper = new BlurHelper(act, (ViewGroup) act.findViewById(R.id.fragment_container));
		blurHelper.startBlur();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				blurHelper.endBlur();
				callback.onDismiss();
			}
		});
		View r = act.getLayoutInflater().inflate(R.layout.dlg_timefree_disclaimer, null, false);
		dialog.addContentView(r, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The image comes from the app's assets; a failure to open it is only logged and leaves
		// the ImageView empty.
		AssetManager am = r.getResources().getAssets();
		ImageView iv = (ImageView) r.findViewById(R.id.iv_disclaimer);
		try {
			InputStream is = am.open("timefree_disclaimer.png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			iv.setImageBitmap(bitmap);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		final CheckBox checkbox = (CheckBox) r.findViewById(R.id.checkbox);
		r.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("CommitPrefEdits")
			@Override
			public void onClick(View v) {
				VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
				dialog.dismiss();
				
				if (checkbox.isChecked()) {
					// This method writes the suppression key but never reads it, so whether to
					// show the dialog at all is left to the caller.
					act.solvolor.pref().edit().putBoolean("suppress_timefree_disclaimer", true).commit();
				}
				callback.onCloseButton();
			}
		});
		r.findViewById(R.id.btnDetail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
				dialog.dismiss();
				// The detail link is appended to a base URL taken from the metadata; this path
				// dismisses without calling onCloseButton, though the dismiss listener still runs.
				String path = act.solvolor.getMeta().getURL(50) + "/rg/app-only/timefree/";
				act.open_browser(path);
			}
		});
		final WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		// getRealSize includes the system bars, so the dialog spans the full physical display
		// width.
		display.getRealSize(size);
		int with = size.x;
		dialog.getWindow().setLayout(with, ViewGroup.LayoutParams.WRAP_CONTENT);

		act.show_dialog(dialog);
		KarteManager.getInstance().sendViewEvent("dialog_tap_timefree_program",
				"\uff08\u30c0\u30a4\u30a2\u30ed\u30b0\uff09\u30bf\u30a4\u30e0\u30d5\u30ea\u30fc\u30b5\u30fc\u30d3\u30b9\u8a73\u7d30");
		// The dialog is returned, so the caller can dismiss it, and that dismissal still runs the
		// blur cleanup and onDismiss.
		return dialog;
	}
}
