/*
 * Shows a login dialog built from a layout the caller supplies, hands the typed credentials to the
 * login state, and reports the outcome. openLoginForm must run first, because it stores the
 * environment and the two text fields that onClick and login read later. A successful login closes
 * the form and shows the unpaid-account warning, and only then calls the callback. An error or a
 * cancellation leaves the form open and shows an alert or a toast instead.
 */
package jp.solvolor.Player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.player.UnpaidWarning;

public class LoginForm implements View.OnClickListener {
	final static LogCategory log = new LogCategory("RkLoginF");

	HelperEnvUISolvolor env;

	public interface LoginFormCallback{
		void onLoginComplete(LoginAPIResponse r);
	}
	/**
	 * Receives the response only after the unpaid warning completes; it is never called on error
	 * or cancellation.
	 */
	final LoginFormCallback callback;
	public LoginForm(LoginFormCallback callback){
		this.callback=callback;
	}

	EditText etMailAddress;
	EditText etPassword;
	Dialog login_dialog;

    /**
     * Idempotent: the null check turns a repeated call, or a call before any open, into a no-op.
     */
    public void closeLoginForm() {
        if(login_dialog!=null){
			login_dialog.dismiss();
			login_dialog=null;
        }
    }

    public void openLoginForm(HelperEnvUISolvolor env, int layout_id) {
		this.env=env;
        // Dismisses a dialog left from an earlier call so only one form is live; the text-field
        // references are then replaced with the new layout's views.
        closeLoginForm();

        View root = env.inflater.inflate(layout_id, null); 

		etMailAddress=(EditText)root.findViewById(R.id.etMailAddress);
		etPassword=(EditText)root.findViewById(R.id.etPassword);

		root.findViewById(R.id.btnLogin).setOnClickListener(this);
		root.findViewById(R.id.btnForgotPassword).setOnClickListener(this);
		root.findViewById(R.id.btnDescription).setOnClickListener(this);
		root.findViewById(R.id.btnCancel).setOnClickListener(this);

		login_dialog = new Dialog(env.context);
        login_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		login_dialog.setContentView(root);
		// Outside touches do not close the form, but the back key can.
		login_dialog.setCanceledOnTouchOutside(false);
		login_dialog.setCancelable(true);
		WindowManager.LayoutParams lp = login_dialog.getWindow().getAttributes();
		// Fixes the width at 320 dp, converted to pixels for this screen's density.
		lp.width = env.dp2px(320);
		login_dialog.getWindow().setAttributes(lp);
		login_dialog.show();
		return;
    }

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnCancel:
			closeLoginForm();
			break;
		case R.id.btnDescription:
			// The base URL comes from the metadata by numeric key; open_browser expands any
			// placeholders and ignores an empty result.
			String url_desc = env.getMeta().getURL(51)+"/mobile/#howto1";
			SolvolorUIConfig.open_browser(env, url_desc);
			break;
		case R.id.btnLogin:
			login();
			break;
		case R.id.btnForgotPassword:
			String url_pass = env.getMeta().getURL(50)+"/mobile/?is_app=1#sp13";
			SolvolorUIConfig.open_browser(env, url_pass);
			break;
		}
	}
    private void login() {
		// Both fields are trimmed, so leading or trailing spaces typed into the password are
		// dropped before sending.
		final String email=etMailAddress.getText().toString().trim();
		final String password=etPassword.getText().toString().trim();

		// Created before startLogin so the callbacks can dismiss it, but shown only after the
		// canceller exists, because its cancel listener needs that reference.
		final ProgressDialog progress=new ProgressDialog(env.context);
		final LoginState.Canceller canceller=
			env.solvolor.getLoginState().startLogin(email, password, new LoginState.LoginUICallback(){

				@Override
				public void onComplete(final LoginAPIResponse r) {
					progress.dismiss();
					// The form is closed before the warning appears, and the caller's callback
					// waits for the warning to finish.
					closeLoginForm();
					UnpaidWarning.showUnpaidWarning(env, email, r, new UnpaidWarning.Callback(){
						@Override public void onComplete() {
							callback.onLoginComplete(r);
						}});
				}

				@Override
				public void onError(final LoginAPIResponse r) {
					progress.dismiss();

					AlertDialog.Builder b=new AlertDialog.Builder(env.context);
					b.setTitle("ログイン失敗");
					b.setMessage(r.error_message);
					b.setNegativeButton("閉じる",new DialogInterface.OnClickListener(){
						@Override public void onClick(DialogInterface dialog, int which) {
						}
					});
					b.setCancelable(true);
					// The button is always created and wired, but it is attached only when the
					// response has both a label and a non-empty URL; otherwise the alert shows
					// just the message and the close button.
					final Button btn=new Button(env.context);
					if(r.button_string!=null && r.url!=null && r.url.length()>0){
						log.d("set button!");
						btn.setText(r.button_string);
						int pad=env.dp2px(8);
						btn.setPadding(pad, pad, pad, pad);
						b.setView(btn);
					}
					// The dialog must exist before the listener is set, so that a tap can both
					// open the URL and dismiss the alert.
					final Dialog d=b.create();
					btn.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							SolvolorUIConfig.open_browser(env, r.url);
							d.dismiss();
						}});
					env.show_dialog(d);
				}

				@Override
				public void onCancelled() {
					progress.dismiss();
					env.show_toast(true, "ログイン処理はキャンセルされました");
				}
			});
		progress.setMessage("ログイン処理中です");	
		progress.setCancelable(true);
		progress.setIndeterminate(false);
		progress.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the progress dialog, for example with the back key, aborts the
				// pending login.
				canceller.cancel();
			}});
		progress.show();
    }
}
