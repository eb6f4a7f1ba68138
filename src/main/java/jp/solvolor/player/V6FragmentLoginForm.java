/*
 * Shows the login form, checks credentials through the login state's startLogin, and on success
 * stores the session before running the post-login dialogs. onViewCreated wires the views and
 * prefills the mail address. The login button runs login, which hides the keyboard, starts the
 * request and shows a cancellable progress dialog. The request ends in one of three callbacks,
 * each of which dismisses that dialog first. If the account differs from the one last saved, the
 * user is asked to confirm and favorites are deleted. The session is then committed, and the
 * unpaid warning and area-free disclaimer run in order before the account is set.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.IOException;
import java.util.HashMap;

import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.LibClient.ReproEventManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.player.realm.RealmOperation;

public class V6FragmentLoginForm extends SolvolorFragmentBase implements View.OnClickListener {
    /**
     * The key under which create stores the pop animation value; newInstance sets no arguments at
     * all.
     */
    private static final String ARGS_POP_ANIMATION = "pop_animation";
    private static final LogCategory log = new LogCategory("RkLoginF");
    /**
     * Filled by the ButterKnife binding in onViewCreated, unlike the three fields below, which are
     * looked up by hand.
     */
    @BindView(R.id.tv_header_title)
    public TextView tvHeaderTitle;
    CheckBox cbSaveMailAddress;
    private EditText etMailAddress;
    private EditText etPassword;

    public V6FragmentLoginForm() {
    }

    /**
     * Stores popAnimation in the arguments bundle, which the fragment keeps across recreation.
     */
    public static V6FragmentLoginForm create(int popAnimation) {
        Bundle args = new Bundle();
        args.putInt(ARGS_POP_ANIMATION, popAnimation);
        V6FragmentLoginForm fragment = new V6FragmentLoginForm();
        fragment.setArguments(args);
        return fragment;
    }

    public static V6FragmentLoginForm newInstance() {
        return new V6FragmentLoginForm();
    }

    @Override
    public void onClick(View v) {
        // Only the login and forgot-password buttons are routed here; the close icon goes through
        // the ButterKnife handler instead.
        switch (v.getId()) {
            case R.id.btnForgotPassword:
                // The reset page address is the meta URL for key 51 with this path appended, and
                // it opens in a browser through the activity.
                String url = this.env.getMeta().getURL(51);
                url += "/rg/member/remind/password_page/";
                this.env.act.open_browser(url);
                break;
            case R.id.btnLogin:
                login();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_login_form, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // This must run before tvHeaderTitle is used on the next line, since the binding sets that
        // field; it also wires the close icon.
        ButterKnife.bind(this, v);
        tvHeaderTitle.setText("ログイン");

        this.etMailAddress = v.findViewById(R.id.etMailAddress);
        this.etPassword = v.findViewById(R.id.etPassword);
        this.cbSaveMailAddress = v.findViewById(R.id.cbSaveMailAddress);

        // This fragment handles both buttons through its onClick switch on the view id.
        v.findViewById(R.id.btnLogin).setOnClickListener(this);
        v.findViewById(R.id.btnForgotPassword).setOnClickListener(this);

        // Prefills only on a fresh view, so on restore the restored input and checkbox state are
        // not overwritten.
        if (savedInstanceState == null) {
            String last_mail_address = env.getSolvolor().pref().getString("last_login_mail_address", null);
            // A saved address ticks the checkbox, so leaving it ticked saves the address again on
            // the next successful login; with none saved the box starts unticked.
            if (TextUtils.isEmpty(last_mail_address)) {
                cbSaveMailAddress.setChecked(false);
            } else {
                cbSaveMailAddress.setChecked(true);
                etMailAddress.setText(last_mail_address.trim());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the menu_login event on every resume, not just the first display.
        ReproEventManager.getInstance().trackEvent(env.getSolvolor(), "menu_login", new HashMap<>());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick(R.id.imv_icon_close)
    public void onCloseScreenClick(View v) {
        env.act.onBackPressed();
    }

    private void login() {
        TreasureDataManager
                .getInstance()
                .sendClickEvent(env.act.solvolor, "login", "G-2-0", "A-0-0", new HashMap<>());
        InputMethodManager manager =
                (InputMethodManager) env.act.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(etMailAddress.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Both inputs are trimmed, so leading or trailing spaces in the password are dropped too.
        final String mail_address = etMailAddress.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();

        // Created before startLogin so the callbacks can dismiss it, but configured and shown only
        // afterwards, because its cancel listener needs the canceller that startLogin returns.
        ProgressDialog dialog = new ProgressDialog(env.context);

        // startLogin receives the trimmed values as they are; this method makes no empty-field
        // check.
        final LoginState.Canceller canceller =
                env.getSolvolor().getLoginState().startLogin(
                        mail_address,
                        password,
                        new LoginState.LoginUICallback() {

                            @Override
                            public void onError(final LoginAPIResponse lr) {
                                // 401 and 403 show a dialog with the response's buttons. Any other
                                // status shows a toast.
                                dialog.dismiss();
                                if (lr.status == 401 || lr.status == 403) {
                                    new AlertDialog.Builder(env.context, R.style.MyAlertDialogStyle)
                                            .setMessage(lr.error_message)
                                            .setTitle("")
                                            .setCancelable(true)
                                            .setPositiveButton(lr.button_string, (di, i) -> {
                                                // The event's second screen id stays empty when the
                                                // response carries a URL to open, and is the login
                                                // screen id otherwise.
                                                String tdScreenId = "";
                                                if (!TextUtils.isEmpty(lr.url)) {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lr.url));
                                                    // This is the fragment's own startActivity, so the
                                                    // fragment must still be attached when the button is
                                                    // pressed.
                                                    startActivity(intent);
                                                } else {
                                                    tdScreenId = "G-2-0";
                                                }
                                                // The action is picked by lr.cause: login_attempt
                                                // and auth each have a name, and any other cause
                                                // sends an empty action.
                                                String action = "";
                                                if (lr.cause.equals("login_attempt")) {
                                                    action = "login_lock_reissue";
                                                } else if (lr.cause.equals("auth")) {
                                                    action = "login_error_reinput";
                                                }
                                                TreasureDataManager
                                                        .getInstance()
                                                        .sendClickEvent(env.act.solvolor, action, "G-2-0", tdScreenId, new HashMap<>());
                                            })
                                            .setNegativeButton("閉じる", ((dialogInterface, i) -> {
                                                // Uses the same cause mapping as the positive
                                                // button, with cancel action names; both screen ids
                                                // are the login screen's.
                                                String action = "";
                                                if (lr.cause.equals("login_attempt")) {
                                                    action = "login_lock_cancel";
                                                } else if (lr.cause.equals("auth")) {
                                                    action = "login_error_cancel";
                                                }
                                                TreasureDataManager
                                                        .getInstance()
                                                        .sendClickEvent(env.act.solvolor, action, "G-2-0", "G-2-0", new HashMap<>());
                                                // Dismisses the alert explicitly after the cancel
                                                // event is sent.
                                                dialogInterface.dismiss();
                                            }))
                                            .show();

                                } else {
                                    // Falls back to a fixed failure message when the response has
                                    // none.
                                    env.show_toast(true, TextUtils.isEmpty(lr.error_message)
                                            ? "ログインに失敗しました" : lr.error_message);
                                }


                            }


                            @Override
                            public void onComplete(
                                    final LoginAPIResponse lr) {

                                // The progress dialog is dismissed before any follow-up dialog
                                // appears.
                                dialog.dismiss();
                                // Paid membership is passed as the string 1 or 0.
                                env.act.trackLogin(env.getSolvolor().getAreaAuthResult().getInstallID(),
                                        (lr.paid_member) ? "1" : "0");

                                String old_member_ukey = null;
                                // A failed read leaves the previous key null, which is handled
                                // like having no earlier account.
                                try {
                                    old_member_ukey = SolvolorPref.getConfig(env.context).getString("last_login_account_user_key", null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // Confirmation is asked only when a previous key exists and
                                // differs. A saved key A with response key B shows the dialog,
                                // while no saved key or the same key commits straight away.
                                if (old_member_ukey != null && !(old_member_ukey.equals(lr.member_ukey))) {
                                    env.show_dialog(
                                            new AlertDialog.Builder(env.act)
                                                    .setCancelable(true)
                                                    .setMessage(R.string.dialog_mylist_delete_confirmation_message)
                                                    .setNegativeButton("キャンセル", (di, i) -> {
                                                        // Cancelling skips the deletion and every preference
                                                        // write below.
                                                        env.show_toast(true, "ログイン処理はキャンセルされました");
                                                    })
                                                    .setPositiveButton("続行", (di, i) -> {
                                                        // Both favorite lists are removed here; the
                                                        // same-account branch below keeps them.
                                                        RealmOperation.deleteAllFavoriteProgram();
                                                        RealmOperation.deleteAllFavoriteNowOnAir();
                                                        // commit login session
                                                        SharedPreferences.Editor config =
                                                                env.getSolvolor().pref().edit();
                                                        // The two removals and the mail-address change go
                                                        // out with the first commit; the user key is added
                                                        // afterwards and saved by the second commit.
                                                        config
                                                                .remove("areafree_disclaimer_shown")
                                                                .remove("suppress_login_ok_warning");
                                                        if (cbSaveMailAddress.isChecked()) {
                                                            config.putString("last_login_mail_address", mail_address).commit();
                                                        } else {
                                                            config.remove("last_login_mail_address").commit();
                                                        }
                                                        config.putString("last_login_account_user_key", lr.member_ukey);
                                                        config.commit();
                                                        // The unpaid warning runs first. Its callback shows
                                                        // the area-free disclaimer, and only that callback
                                                        // sets the login account and restarts the area
                                                        // check.
                                                        UnpaidWarning.showUnpaidWarning(
                                                                env.act,
                                                                mail_address, lr, new UnpaidWarning.Callback() {
                                                                    @Override
                                                                    public void onComplete() {
                                                                        UnpaidWarning.showAreafreeDisclaimer(env.act,
                                                                                false, lr, new UnpaidWarning.Callback() {
                                                                                    @Override
                                                                                    public void onComplete() {
                                                                                        // The manager is reinitialised if it is gone by the
                                                                                        // time the dialogs finish, since setLoginAccount is
                                                                                        // called on it.
                                                                                        if (env.getSolvolor()
                                                                                                == null) {
                                                                                            env.act.initSolvolorManager();
                                                                                        }
                                                                                        env.getSolvolor()
                                                                                                .setLoginAccount(lr);
                                                                                        env.restartAreaCheck();
                                                                                    }
                                                                                });
                                                                    }
                                                                }
                                                        );
                                                    })
                                                    .create());
                                } else {
                                    // commit login session
                                    SharedPreferences.Editor config =
                                            env.getSolvolor().pref().edit();
                                    // The same session commit as the confirmed branch, without
                                    // deleting favorites.
                                    config.remove("areafree_disclaimer_shown").remove("suppress_login_ok_warning");
                                    if (cbSaveMailAddress.isChecked()) {
                                        config.putString("last_login_mail_address", mail_address).commit();
                                    } else {
                                        config.remove("last_login_mail_address").commit();
                                    }
                                    config.putString("last_login_account_user_key", lr.member_ukey);
                                    config.commit();
                                    UnpaidWarning.showUnpaidWarning(
                                            env.act,
                                            mail_address, lr, new UnpaidWarning.Callback() {
                                                @Override
                                                public void onComplete() {
                                                    UnpaidWarning.showAreafreeDisclaimer(env.act,
                                                            false, lr, new UnpaidWarning.Callback() {
                                                                @Override
                                                                public void onComplete() {
                                                                    // Unlike the other branch, this path does not
                                                                    // reinitialise the manager if it is null.
                                                                    env.getSolvolor()
                                                                            .setLoginAccount(lr);
                                                                    env.restartAreaCheck();
                                                                }
                                                            });
                                                }
                                            }
                                    );
                                }
                            }


                            @Override
                            public void onCancelled() {
                                dialog.dismiss();
                                env.show_toast(true, "ログイン処理はキャンセルされました");
                            }

                        });

        dialog.setMessage("ログイン処理中です");
        dialog.setCancelable(true);
        dialog.setIndeterminate(false);
        // Backing out of the progress dialog cancels the running login through the canceller.
        dialog.setOnCancelListener(d -> canceller.cancel());
        dialog.show();
    }
}
