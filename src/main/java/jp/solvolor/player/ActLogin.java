/*
 * Lets the user either continue anonymously or log in before playback. Anonymous use records that
 * choice and finishes at once, while the description and login-form buttons both open the
 * LoginForm dialog. A completed login stores the returned account and then finishes. Back exits
 * the app.
 */
package jp.solvolor.Player;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.LogCategory;

public class ActLogin extends SolvolorActivityBase implements View.OnClickListener {
	final static LogCategory log = new LogCategory("RkAct");
	Button btnDescription;
	Button btnAnonymous;
	Button btnLogin;

	/**
	 * Runs when the form reports success. The account is stored before finish so that whatever
	 * resumes next already sees the logged-in state.
	 */
	final LoginForm login_form = new LoginForm(new LoginForm.LoginFormCallback() {
		@Override
		public void onLoginComplete(LoginAPIResponse response) {
			env.solvolor.setLoginAccount(response);
			finish();
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI() {
		setContentView(R.layout.act_login);
		findViewById(R.id.btnDescription).setOnClickListener(this);
		findViewById(R.id.btnAnonymous).setOnClickListener(this);
		findViewById(R.id.btnLoginForm).setOnClickListener(this);
		env.addKeyListener(new HelperEnvUI.SpecialKeyListener() {
			@Override
			public boolean handleKey(int keyCode) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					env.exit_app("back key detected at ActLogin");
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAnonymous:
			env.solvolor.setLoginAnonymous();
			finish();
			break;
		// Both buttons fall through to the same login form dialog.
		case R.id.btnLoginForm:
		case R.id.btnDescription:
			login_form.openLoginForm(env, R.layout.dlg_login_form);
			break;
		}
	}

}
