/*
 * Builds the settings screen from R.layout.fragment_setting and hooks each row to a dialog or a
 * screen move through the env helper returned by getEnv(). onCreateView reads the login state
 * once, to label the login row and to decide whether the integration row is shown. The login row's
 * click handler reads the state again, so its choice of logout or login follows the state at click
 * time. The off timer and buffer dialogs read the current value, list the entries of a value/label
 * pair table and write the chosen value back. Both login completion and logout completion set the
 * startup URI to ActRoot.URI_DEFAULT before finishing the host activity.
 */
package jp.solvolor.Player.views.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.Player.ActRoot;
import jp.solvolor.player.DlgAreaOption;
import jp.solvolor.Player.LoginForm;
import jp.solvolor.Player.R;
import jp.solvolor.Player.activity.ActAppInfo;
import jp.solvolor.Player.ActBrowser;
import jp.solvolor.Player.activity.ActInformationList;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.views.common.AbsFragmentBase;

public class FragmentSetting extends AbsFragmentBase {

	private static final String PRIVACYPOLICY_URL = "https://service.example/rg/app/sp_pp.html";
	private static final String GUIDELINES_URL = "https://service.example/rg/app/sp_guidelines.html";
	/**
	 * URL_KEY is put on every ActBrowser intent built here, and TITLE_KEY on all of them except
	 * the integration page; they are public so other classes can use the same extra names.
	 */
	public static final String TITLE_KEY = "title";
	private static final String PRIVACYPOLICY_TITLE = "プライバシーポリシー";
	private static final String GUIDELINES_TITLE = "ご利用規約";
	public static final String URL_KEY = "url";

	/* package */ static final int[] offtimer_choice = new int[] { 0,
			R.string.OffTimerChoice0, 15 * 60,
			R.string.OffTimerChoice15, 30 * 60,
			R.string.OffTimerChoice30, 60 * 60,
			R.string.OffTimerChoice60, 90 * 60,
			R.string.OffTimerChoice90,
	};

	/* package */static final int[] buffertime_choice = new int[] {
			15,
			R.string.BufferTimeChoice15,
			30, R.string.BufferTimeChoice30, 60,
			R.string.BufferTimeChoice60, 180,
			R.string.BufferTimeChoice180, };

	/**
	 * On a successful login the startup parameter is pointed at ActRoot.URI_DEFAULT, the returned
	 * response is stored as the login account, and the host activity is finished.
	 */
	final LoginForm login_form = new LoginForm(new LoginForm.LoginFormCallback() {
		@Override
		public void onLoginComplete(final LoginAPIResponse login_response) {
			HelperEnvUISolvolor env = getEnv();
			env.solvolor.getStartupParam().setUri(ActRoot.URI_DEFAULT);
			env.solvolor.setLoginAccount(login_response);
			env.act.finish();
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_setting, null);
		layout.findViewById(R.id.setting_local_judge).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showAreaOptionDialog();
					}
				});
		layout.findViewById(R.id.setting_off_timer).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showOffTimerDialog();
					}
				});
		layout.findViewById(R.id.setting_buffa_time).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showBufferDialog();
					}
				});
		// This state is captured by the integration row's listener below, so that listener uses
		// the session held when the view was built.
		final HelperEnvUISolvolor env = getEnv();
		final LoginState ls = env.solvolor.getLoginState();

		SettingItem settingLogin = (SettingItem) layout
				.findViewById(R.id.setting_login);
		// A login_type of 1 gets the logout label and any other value gets the login label, which
		// matches the branch taken in the login row's click handler.
		settingLogin.setText(ls.login_type == 1 ? "ログアウト"
				: "ログイン");

		// 連携はログインしていないと不可。
		{
			View v = layout.findViewById(R.id.setting_sns_integration);
			// The integration row needs ls.account_data's session, so it is shown only when
			// login_type is 1 and is GONE otherwise.
			v.setVisibility(ls.login_type == 1 ? View.VISIBLE
					: View.GONE);
		}

		// 重要なお知らせがある？
		final SettingItem settingImportantNotification = (SettingItem) layout
				.findViewById(R.id.setting_important_notification);
		// The cast requires the fragment to be hosted by ActMain, or it throws ClassCastException;
		// when there is no important information, the row keeps whatever visibility the layout
		// gives it and gets no click handler.
		if (((ActMain) getActivity()).hasImportantInformation()) {
			settingImportantNotification.setVisibility(View.VISIBLE);
			settingImportantNotification
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity()
									.getApplicationContext(),
									ActInformationList.class);
							// The boolean extra asks the information list screen for important
							// items only.
							intent.putExtra(
									"KEY_ONLY_IMPORTANT",
									true);
							getEnv().moveScreen(intent);
						}
					});
		}

		layout.findViewById(R.id.setting_notification).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getEnv().moveScreen(ActInformationList.class);
					}
				});
		layout.findViewById(R.id.setting_app_info).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getEnv().moveScreen(ActAppInfo.class);
					}
				});
		layout.findViewById(R.id.setting_contact).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showContactDialog();
					}
				});
		layout.findViewById(R.id.setting_privacy).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ActBrowser.class);
						intent.putExtra(URL_KEY,
								PRIVACYPOLICY_URL);
						intent.putExtra(TITLE_KEY,
								PRIVACYPOLICY_TITLE);
						getEnv().moveScreen(intent);
					}
				});
		layout.findViewById(R.id.setting_rule).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ActBrowser.class);
						intent.putExtra(URL_KEY, GUIDELINES_URL);
						intent.putExtra(TITLE_KEY, GUIDELINES_TITLE);
						getEnv().moveScreen(intent);
					}
				});
		layout.findViewById(R.id.setting_sns_integration).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uri.encode escapes characters such as & or = in the session, so the
						// session stays a single query value after the base URL from getURL(50)
						// and the fixed path.
						String url = env.getMeta().getURL(50)
								+ "/mobile/app_sns_connect.html?solvolor_session="
								+ Uri.encode(ls.account_data.solvolor_session);
						Intent intent = env.makeNextIntent(ActBrowser.class);
						intent.putExtra(URL_KEY, url);
						env.moveScreen(intent);
					}
				});
		layout.findViewById(R.id.setting_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final HelperEnvUISolvolor env = getEnv();
						final LoginState ls = env.solvolor
								.getLoginState();
						// The state is read again here instead of reusing the captured ls, so a
						// login or logout since the view was built picks the right branch.
						if (ls.login_type == 1) {
							// ログアウト
							env.show_dialog(new AlertDialog.Builder(env.act)
									.setTitle("ログアウト")
									.setMessage(
											"ログアウトしてアプリを再起動します。よろしいですか？")
									.setPositiveButton(
											"はい",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													// Back press can cancel this progress dialog, but a
													// touch outside cannot; the cancel is passed on to
													// the logout canceller below.
													final ProgressDialog progress = new ProgressDialog(
															env.act);
													progress.setCancelable(true);
													progress.setCanceledOnTouchOutside(false);
													progress.setIndeterminate(true);
													progress.setMessage("ログアウト処理中");

													// startLogout has to run before the cancel listener
													// is set, because that listener calls the Canceller
													// it returns.
													final LoginState.Canceller canceller = ls
															.startLogout(new LoginState.LogoutUICallback() {
																@Override
																public void onCancelled() {
																	progress.dismiss();
																	env.show_toast(
																			true,
																			"中断されました");
																}

																@Override
																public void onError(
																		final String error_message) {
																	progress.dismiss();
																	env.show_toast(
																			true,
																			error_message);
																}

																@Override
																public void onComplete() {
																	// Each of the three callbacks dismisses the progress
																	// dialog first, so it never stays on screen after
																	// the logout ends, fails or is cancelled.
																	progress.dismiss();
																	// ログアウト後はログイン状態が未定となる。
																	env.solvolor
																			.setLoginAnonymous();
																	env.solvolor.getStartupParam().setUri(ActRoot.URI_DEFAULT);
																	env.act.finish();
																}
															});

													progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
														@Override
														public void onCancel(
																final DialogInterface dialog) {
															canceller.cancel();
														}
													});

													// The dialog is shown only after the cancel listener
													// is attached, so a cancel can't arrive before the
													// listener exists.
													progress.show();
												}
											})
									.setNegativeButton(
											"いいえ",
											new DialogInterface.OnClickListener() {
												// The no-op handler still lets the dialog close and
												// leaves the login state as it was.
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}));
						} else {
							// ログイン
							// ログイン画面を表示
							login_form.openLoginForm(env,
									R.layout.dlg_login_form);

						}
					}
				});
		return layout;
	}

	/**
	 * The toast appears only when the dialog reports OK; the text tells the user the area setting
	 * takes effect after the app restarts.
	 */
	private void showAreaOptionDialog() {
		getEnv().show_dialog(DlgAreaOption.create(getEnv().act, new DlgAreaOption.Callback() {
			@Override
			public void onFinish(final boolean bOK) {
				if (bOK) {
					getEnv()
							.show_toast(true, "地域判定の設定はアプリ再起動後に反映されます");
				}
			}
		}));

	}

	private void showOffTimerDialog() {

		// A negative duration is treated as 0, so the first entry (value 0) is marked as selected.
		int curval = getEnv().solvolor.getPlayStatus().getOffTimerDuration();
		if (curval < 0)
			curval = 0;
		final ArrayList<String> list = new ArrayList<String>();
		// offtimer_choice holds pairs of value and label resource: even indices hold values and
		// odd indices hold labels. For a current value of 30 * 60 = 1800, the pair at i = 4 gets
		// the "(selected)" suffix and becomes list item 2.
		for (int i = 0; i < offtimer_choice.length; i += 2) {
			String s = getString(offtimer_choice[i + 1]);
			if (curval == offtimer_choice[i])
				s += "(選択中)";
			list.add(s);
		}
		getEnv().show_dialog(
				new AlertDialog.Builder(getActivity())
						.setTitle("オフタイマー設定")
						.setNegativeButton(R.string.cancel, null)
						.setItems(list.toArray(new String[] {}),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int idx) {
										// A list index maps to the value at idx * 2; for example,
										// idx 3 writes offtimer_choice[6] = 60 * 60 = 3600.
										if (0 <= idx
												&& idx * 2 < offtimer_choice.length) {
											getEnv().solvolor
													.setOffTimerDuration(offtimer_choice[idx * 2]);
										}
									}
								}));
	}

	private void showBufferDialog() {

		// Values below the smallest choice are raised to 15, so a current value of 0 marks the
		// first entry (15) as selected.
		int curval = getEnv().solvolor.getPlayStatus().getBufferDuration();
		if (curval < 15)
			curval = 15;
		final ArrayList<String> list = new ArrayList<String>();
		// buffertime_choice uses the same value/label pairs as offtimer_choice, with 15, 30, 60
		// and 180 at indices 0, 2, 4 and 6.
		for (int i = 0; i < buffertime_choice.length; i += 2) {
			String s = getString(buffertime_choice[i + 1]);
			if (curval == buffertime_choice[i])
				s += "(選択中)";
			list.add(s);
		}
		getEnv().show_dialog(
				new AlertDialog.Builder(getActivity())
						.setTitle("バッファ時間変更")
						.setNegativeButton(R.string.cancel, null)
						.setItems(list.toArray(new String[] {}),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int idx) {
										// For example, idx 2 writes buffertime_choice[4] = 60.
										if (0 <= idx
												&& idx * 2 < buffertime_choice.length) {
											getEnv().solvolor
													.setBufferDuration(buffertime_choice[idx * 2]);
										}
									}
								}));
	}

	private void showContactDialog() {

		final HelperEnvUISolvolor env = getEnv();
		env.show_dialog(new AlertDialog.Builder(env.act)
				.setCancelable(true)
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setItems(
						new String[] { "一般のお問い合わせ", "地域判定に関するお問い合わせ" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The case values follow the order of the two strings in setItems,
								// so reordering that array requires changing the cases too.
								switch (which) {
								case 0: {
									// 一般のお問い合わせ
									Intent intent = env
											.makeNextIntent(ActBrowser.class);
									intent.putExtra(TITLE_KEY,
											"一般の\nお問い合わせ");
									// Both contact titles contain a line break, and the title_size
									// extra of 18 is sent with them.
									intent.putExtra("title_size", 18);
									intent.putExtra(URL_KEY, env.getMeta().getURL(141));
									env.moveScreen(intent);
								}
									break;
								case 1: {
									// 地域判定に関するお問い合わせ
									Intent intent = env
											.makeNextIntent(ActBrowser.class);
									intent.putExtra(TITLE_KEY,
											"地域判定に関する\nお問い合わせ");
									intent.putExtra("title_size", 18);
									intent.putExtra(URL_KEY, env.getMeta().getURL(142));
									env.moveScreen(intent);
								}
									break;
								}
							}
						}));
	}
}
