/*
 * Shows a waiting screen while the area authentication held by env.solvolor runs, and polls its
 * AreaAuthResult through progress_checker. Checks start from solvolor events, but only once the
 * one-time memory check passes. They also start 333 ms after any dialog shown through start_dialog
 * is dismissed, and from the checker's own 1000 ms reposts. A Complete state returns
 * RESULT_INITIALIZED to the caller and finishes. Progress updates the text and may show the update
 * or area-option dialogs, MultiArea asks the user to pick an area, and any other state ends in an
 * error dialog that exits the app. The single `dialog` field tracks the open dialog, and while it
 * shows the checker does nothing unless the state is Complete.
 */
package jp.solvolor.Player;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibBase.AreaAuthResult;
import jp.solvolor.LibBase.AreaAuthState;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.ui_helper.StoreVersionParser;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.player.DlgAreaOption;
import jp.solvolor.player.common.SolvolorMeta1;

import org.json.JSONObject;

public class ActAreaCheck extends SolvolorActivityBase {
	/**
	 * Result code passed to setResult along with a boolean "play_status" extra that holds the
	 * playback state at completion.
	 */
	static final int RESULT_INITIALIZED = 2;
	static final boolean ui_test = false;
	Button btnExit;
	TextView tvDesc;
	ImageView ivProgress;
	Animation progress_animation;
	View arealist_padding;
	ListView lvAreaList;
	AlertDialog dialog;
	AreaListAdapter adapter;
	/**
	 * Read directly by AreaListAdapter, whose getCount uses its length, so it must be set before
	 * that adapter is attached to a list.
	 */
	LocationInfo[] location_list;

	/**
	 * Each solvolor event re-runs the check, but only after the memory check has passed. While the
	 * low-memory warning is still undecided, events are ignored.
	 */
	final SolvolorEventListener solvolor_listener = new SolvolorEventListener() {
		@Override
		public void onEvent(int id) {
			if (check_memory()) {
				progress_checker.run();
			}
		}
	};

	/**
	 * The screen is kept on while the user may need to act (Progress, MultiArea) and released on
	 * Complete or on the error path.
	 */
	void setScreenOn(boolean onoff) {
		if (onoff) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@SuppressWarnings("deprecation")
	void initUI() {
		// Window features must be requested before setContentView, so this call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setScreenOn(true);
		setContentView(R.layout.act_area_check);

		// Back exits the whole app rather than returning to the calling activity.
		env.addKeyListener(new HelperEnvUI.SpecialKeyListener() {
			@Override
			public boolean handleKey(int keyCode) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					env.exit_app("back key on splash");
					return true;
				}
				return false;
			}
		});

		btnExit = (Button) findViewById(R.id.ButtonExit);
		tvDesc = (TextView) findViewById(R.id.TextView00);
		// Stays hidden until setProgress shows it, which it does only while playback is running.
		btnExit.setVisibility(View.INVISIBLE);
		ivProgress = (ImageView) findViewById(R.id.ProgressBar01);

		// If the animation fails to load, progress_animation stays null and setProgress simply
		// skips animating the spinner.
		try {
			progress_animation = AnimationUtils.loadAnimation(this, R.anim.areacheck_rotate);
		} catch (Throwable ex) {
			ex.printStackTrace();
			log.d("error catched");
		}

		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				env.exit_app("exit button on splash");
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			dumpDisplayMetrics();
			initUI();
			// The listener is added after initUI so that events only reach progress_checker once
			// the views it updates have been bound.
			env.solvolor.addEventListener(solvolor_listener);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops solvolor events from driving checks on a destroyed activity.
		env.solvolor.removeEventListener(solvolor_listener);
	}

	boolean check_memory_done = false;

	/**
	 * Returns true once the memory decision is settled and false while the warning dialog is open
	 * or has just been opened, so callers only proceed past it once. Accepting the warning calls
	 * progress_checker directly.
	 */
	boolean check_memory() {
		if (check_memory_done) {
			return true;
		}
		if (dialog != null && dialog.isShowing()) {
			return false;
		}
		// Set before measuring so the warning can appear at most once; later calls return true
		// immediately.
		check_memory_done = true;

		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(info);
		// Converts bytes to MB, e.g. availMem of 12,582,912 bytes gives 12.00 MB, which is below
		// 16 and triggers the warning, as does the system's lowMemory flag.
		float left_mb = info.availMem / (1024.0f * 1024.0f);
		if (info.lowMemory || left_mb < 16.0f) {
			start_dialog(new AlertDialog.Builder(this)//
					.setTitle(String.format("利用可能メモリ\n%.2fMB", left_mb))//
					.setMessage("メモリが少ないため安定した再生は行えませんが、続けますか？")//
					.setCancelable(false) //
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							progress_checker.run();
						}
					}) //
					.setNegativeButton("終了", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							env.exit_app("memory warning dialog on splash");
						}
					}) //
					.create()//
			);
			return false;
		}
		return true;
	}

	/**
	 * The isFinishing guard keeps a second Complete check from calling setResult and finish again.
	 */
	Runnable complete_runnable = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				Intent result_info = new Intent();
				result_info.putExtra("play_status", env.solvolor.getPlayStatus().isPlaying());
				setResult(RESULT_INITIALIZED, result_info);
				finish();
			}
		}
	};
	/**
	 * The \A anchor matches only at the very start of the input, so "msg:Please update" matches
	 * and replaceFirst leaves "Please update", while text containing "msg:" later does not match.
	 */
	Pattern reCustomMessage = Pattern.compile("\\Amsg:");

	/**
	 * Time of the last user choice in the Progress dialogs, from elapsedRealtime, which does not
	 * jump with wall-clock changes. Those dialogs are shown again only after 2000 ms have passed.
	 */
	long last_option_sent = 0;

	final Runnable progress_checker = new Runnable() {
		@Override
		public void run() {
			// Dropping any queued run first means that many triggers (events, dismissals, reposts)
			// collapse into at most one pending check.
			env.handler.removeCallbacks(progress_checker);

			if (isFinishing()) {
				return;
			}
			final AreaAuthResult result = env.solvolor.getAreaAuthResult();
			if (result == null) {
				// No result yet: nothing to show, and the next solvolor event will run the check
				// again.
				return;
			}
			// State, error reason and progress are read together while holding the result's lock.
			synchronized (result) {
				final SolvolorMeta1 app_meta = (SolvolorMeta1) env.getMeta();
				final AreaAuthState state = result.getState();
				final AreaAuthError error_reason = result.getErrorReason();
				String progress = result.getProgress();
				// Complete is handled before the open-dialog test so that a pending dialog is
				// dismissed. That dismissal posts another check, which then stops at isFinishing.
				if (state == AreaAuthState.Complete) {
					setScreenOn(false);
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					complete_runnable.run();
					return;
				}
				// Any other state waits while a dialog is open, and that dialog's dismissal
				// re-runs the check.
				if (dialog != null && dialog.isShowing()) {
					return;
				}

				if (state != AreaAuthState.Progress) {
					log.d("checkAreaAuth %s %s", state, app_meta.getText(state.getStringId(env.context)));
				}
				setProgress();

				if (true) {
					// Joins the state text, error text and progress with newlines, skipping empty
					// parts. For example, state "A", an empty error text and progress "B" give
					// "A\nB".
					StringBuilder sb = new StringBuilder();
					String s;

					s = app_meta.getText(state.getStringId(env.context));
					if (s != null && s.length() > 0) {
						sb.append(s);
					}

					s = app_meta.getText(error_reason.getStringId(env.context));
					if (s != null && s.length() > 0) {
						if (sb.length() > 0) {
							sb.append("\n");
						}
						sb.append(s);
					}

					s = progress;
					if (s != null && s.length() > 0) {
						if (sb.length() > 0) {
							sb.append("\n");
						}
						sb.append(s);
					}

					tvDesc.setText(sb.toString());
				}

				if (state == AreaAuthState.Progress) {
					setScreenOn(true);
					if ("アップデート情報があります".equals(progress)) {
						long now = SystemClock.elapsedRealtime();
						// Example: with the last choice at 10,000 ms, a check at 11,200 ms sees
						// 1,200 < 2000 and reposts in 1000 ms, and the check at 12,200 ms sees
						// 2,200 and shows the dialog.
						if (now - last_option_sent >= 2000) {
							final JSONObject info = ((SolvolorMeta1) env.solvolor.getMeta()).update_checker.update_info;
							final boolean allow_start = info.optBoolean("allow_start");
							// The button listeners are built before the dialog exists, so they
							// reach it through this reference, which is filled once the dialog is
							// created.
							final AtomicReference<Dialog> ref_dialog = new AtomicReference<Dialog>(null);
							// Shared by the cancel button and the dialog's cancel (back) path.
							final View.OnClickListener cancel_action = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ref_dialog.get().dismiss();
									last_option_sent = SystemClock.elapsedRealtime();

									// When starting is allowed, actionAfterDialog becomes 2 and
									// the dismissal re-runs the check. Otherwise it becomes 1 and
									// the app exits.
									if (allow_start) {
										((SolvolorMeta1) env.solvolor.getMeta()).update_checker.actionAfterDialog.set(2);
									} else {
										((SolvolorMeta1) env.solvolor.getMeta()).update_checker.actionAfterDialog.set(1);
										env.exit_app("update is cancelled and allow_start is false");
									}
								}
							};

							final ArrayList<CharSequence> caption_list = new ArrayList<CharSequence>();
							final ArrayList<View.OnClickListener> action_list = new ArrayList<View.OnClickListener>();

							// The do/while(false) lets break skip the OK button when either its
							// text or its link is empty.
							do {
								final String ok_text = info.optString("ok_button_text");
								final String ok_link = info.optString("ok_button_link");
								if (TextUtils.isEmpty(ok_text) || TextUtils.isEmpty(ok_link)) {
									break;
								}
								caption_list.add(ok_text);
								action_list.add(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ref_dialog.get().dismiss();
										last_option_sent = SystemClock.elapsedRealtime();
										((SolvolorMeta1) env.solvolor.getMeta()).update_checker.actionAfterDialog.set(1);
										SolvolorUIConfig.open_browser(env, ok_link);
										env.exit_app("update ok link open");
									}
								});
							} while (false);
							// The cancel button is added only when its caption is non-empty.
							do {
								final String cancel_text = info.optString("cancel_button_text");
								if (TextUtils.isEmpty(cancel_text)) {
									break;
								}
								caption_list.add(cancel_text);
								action_list.add(cancel_action);
							} while (false);

							View view = env.act.getLayoutInflater().inflate(R.layout.dlg_update_check, null, false);
							// Each block above adds at most one caption, so at most two are placed
							// here, matching the two buttons. Unused buttons are set to GONE, and
							// with no captions the user can only leave by cancelling.
							Button[] button_list = { (Button) view.findViewById(R.id.btn1), //
									(Button) view.findViewById(R.id.btn2),//
							};
							int btn_next = 0;
							for (int i = 0; i < caption_list.size(); ++i) {
								Button btn = button_list[btn_next++];
								btn.setText(caption_list.get(i));
								btn.setOnClickListener(action_list.get(i));
							}
							while (btn_next < button_list.length) {
								button_list[btn_next++].setVisibility(View.GONE);
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(env.context)//
									.setTitle(info.optString("title"))//
									.setMessage(info.optString("message"))//
									.setView(view)//
									.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											cancel_action.onClick(null);
										}
									});
							AlertDialog d = builder.create();
							// An outside touch does not cancel, so the only ways to close the
							// dialog are a button or back.
							d.setCanceledOnTouchOutside(false);
							ref_dialog.set(d);
							start_dialog(d);
							// This has to follow start_dialog, which installs a cancel listener
							// that exits the app. Setting it again here routes cancel to
							// cancel_action instead, and start_dialog has already replaced the
							// builder's listener.
							d.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									cancel_action.onClick(null);
								}
							});
							// No repost here, because the dialog's dismissal schedules the next
							// check.
							return;
						}
						env.handler.postDelayed(progress_checker, 1000);
						return;
					}
					// With "don't show" saved, the stored option is applied silently. No re-check
					// is posted here, so the next solvolor event drives progress.
					if ("地域判定の設定を確認しています".equals(progress)) {
						SharedPreferences pref = env.solvolor.pref();
						if (pref.getBoolean("areacheck_dialog_dontshow", false)) {
							((SolvolorMeta1) env.getMeta()).setAreaOption(pref);
							last_option_sent = SystemClock.elapsedRealtime();
							return;
						}
						// Uses the same 2000 ms spacing as the update dialog, and earlier checks
						// are retried after 1000 ms.
						long now = SystemClock.elapsedRealtime();
						if (now - last_option_sent >= 2000) {
							// Confirming stores the chosen area option, while cancelling it exits
							// the app.
							start_dialog((AlertDialog) DlgAreaOption.create(env.act, new DlgAreaOption.Callback() {
								@Override
								public void onFinish(boolean bOK) {
									if (bOK) {
										((SolvolorMeta1) env.getMeta()).setAreaOption(env.solvolor.pref());
										last_option_sent = SystemClock.elapsedRealtime();
									} else {
										env.exit_app("cancel area option dialog on splash");
									}
								}
							}));
							return;
						}
						env.handler.postDelayed(progress_checker, 1000);
						return;
					}
					return;
				}
				if (state == AreaAuthState.MultiArea) {
					setScreenOn(true);
					// Copies the areas into arrays so that the tapped item index maps straight to
					// its SolvolorArea.
					ArrayList<SolvolorArea> area_list = env.solvolor.getLocalAreaList();
					final int size = area_list.size();
					final SolvolorArea[] area_ids = new SolvolorArea[size];
					final String[] name_list = new String[size];
					for (int i = 0; i < size; ++i) {
						area_ids[i] = area_list.get(i);
						name_list[i] = area_ids[i].name;
					}

					start_dialog(new AlertDialog.Builder(env.context)//
							.setTitle("地域を選択してください")//
							.setItems(name_list, new DialogInterface.OnClickListener() {//
								@Override
								public void onClick(DialogInterface dialog, int item) {
									// Tapping an item dismisses the list dialog, and that
									// dismissal posts the next check. Pressing back cancels the
									// dialog through start_dialog and exits the app.
									if (item >= 0 && item <= size) {
										env.solvolor.selectArea(area_ids[item].id);
									}
								}
							})//
							.create()//
					);
					return;
				}

				// Every remaining state is treated as a failure: the spinner and any saved area
				// option are cleared before the error is shown.
				setScreenOn(false);
				clearProgress();
				((SolvolorMeta1) env.getMeta()).clearAreaOption();

				// 失敗した条件を消す
				SharedPreferences.Editor e = env.solvolor.pref().edit();
				e.putBoolean("areacheck_dialog_dontshow", false);
				// commit writes synchronously, so the cleared flag is stored before the app can
				// exit.
				e.commit();

				// Defaults to the text for error_reason. An Auth1AuthError whose detail begins
				// with "msg:" shows that custom text instead and adds an update button.
				String msg = app_meta.getText(error_reason.getStringId(env.context));
				boolean bUpdateButton = false;
				if (error_reason == AreaAuthError.Auth1AuthError) {
					String sv = result.getAuth1Error();
					if (sv != null && sv.length() > 0) {
						Matcher m = reCustomMessage.matcher(sv);
						if (m.find()) {
							msg = m.replaceFirst("");
							bUpdateButton = true;
						}
					}
				}

				AlertDialog.Builder b = new AlertDialog.Builder(env.context)//
						.setMessage(msg) //
						.setCancelable(false) //
						.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								env.exit_app("area auth error dialog");
							}
						}); //
				// The update button opens the store URL in a new task and then exits, even if
				// starting that activity failed.
				if (bUpdateButton) {
					b.setNegativeButton("アップデート", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								String update_url = StoreVersionParser.getUpdateURL(env.context);
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(update_url));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} catch (Throwable ex) {
								ex.printStackTrace();
							}
							env.exit_app("update button on area auth");
						}
					});
				}
				// The dialog is not cancelable, so the only ways out are close, which exits, or
				// update.
				start_dialog(b.create());
				return;
			}
		}
	};

	/**
	 * The Exit button is visible only while playback is running, so a user who is waiting can stop
	 * the app from here.
	 */
	void setProgress() {
		btnExit.setVisibility(env.solvolor.getPlayStatus().isPlaying() ? View.VISIBLE : View.INVISIBLE);

		tvDesc.setVisibility(View.VISIBLE);
		ivProgress.setVisibility(View.VISIBLE);
		if (progress_animation != null) {
			ivProgress.startAnimation(progress_animation);
		}

	}

	/**
	 * Each view is null-checked, so this also works before initUI has bound them.
	 */
	void clearProgress() {
		if (tvDesc != null) {
			tvDesc.setVisibility(View.INVISIBLE);
		}
		if (btnExit != null) {
			btnExit.setVisibility(View.INVISIBLE);
		}
		if (ivProgress != null) {
			ivProgress.setVisibility(View.GONE);
		}
		if (ivProgress != null) {
			ivProgress.setAnimation(null);
		}
	}

	/**
	 * Every dialog shown through this method exits the app on cancel and schedules
	 * progress_checker 333 ms after it is dismissed. Replacing `dialog` means the checker only
	 * sees the most recent one.
	 */
	void start_dialog(AlertDialog d) {
		dialog = d;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				env.exit_app("dialog cancelled on splash");
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				env.handler.postDelayed(progress_checker, 333);
			}
		});
		env.show_dialog(d);
	}

	static class ViewHolder {
		TextView tvAreaName;
	}

	/**
	 * Fills list rows from location_list, recycling row views through ViewHolder.
	 */
	class AreaListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater = (LayoutInflater) ActAreaCheck.this.getSystemService(LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return location_list.length;
		}

		@Override
		public Object getItem(int idx) {
			return location_list[idx];
		}

		@Override
		public long getItemId(int idx) {
			return idx;
		}

		@Override
		public View getView(int idx, View view, ViewGroup parent) {
			ViewHolder vh;
			// Reused row views keep their ViewHolder in the tag, so findViewById runs only when a
			// row is first inflated.
			if (view == null) {
				view = layoutInflater.inflate(R.layout.lv_arealist, null);
				vh = new ViewHolder();
				vh.tvAreaName = (TextView) view.findViewById(R.id.tvAreaName);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			vh.tvAreaName.setText(location_list[idx].name);
			return view;
		}
	}

	/**
	 * Both constructors set the coordinates, so the NaN defaults do not survive construction.
	 */
	static class LocationInfo {
		public String name;
		double _Latitude = Double.NaN;
		double _Longitude = Double.NaN;

		public LocationInfo(double lat, double lng) {
			_Latitude = lat;
			_Longitude = lng;
		}

		public LocationInfo(double lat, double lng, String name) {
			_Latitude = lat;
			_Longitude = lng;
			this.name = name;
		}

		public double getLatitude() {
			return _Latitude;
		}

		public double getLongitude() {
			return _Longitude;
		}
	}

	void freeloc_init() {
	}
}
