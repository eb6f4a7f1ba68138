package jp.solvolor.player;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.common.api.GoogleApiClient;
import dagger.android.support.HasSupportFragmentInjector;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibBase.AreaAuthResult;
import jp.solvolor.LibBase.AreaAuthState;
import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.LibUtil.ConfigurationFileSP;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.contract.ExchangeSolvolorSessionContract;
import jp.solvolor.contract.InAppBillingContract;
import jp.solvolor.contract.LocalStationContract;
import jp.solvolor.contract.MainContract;
import jp.solvolor.contract.SessionContract;
import jp.solvolor.player.common.LocationChecker;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.player.helper.ShareType;
import jp.solvolor.player.loader.CurrentProgramInfo;
import jp.solvolor.player.model.LastAreaDTO;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.service.PlayService;
import jp.solvolor.player.util.MyListUtils;
import jp.solvolor.player.view.BlurHelper;
import jp.solvolor.presenter.InAppBillingLoginPresenter;
import jp.solvolor.presenter.MainPresenter;
import jp.solvolor.singleton.StationsByArea;

import net.openid.appauth.AuthorizationException;

public class ActCustomSchema extends BaseActivity implements HasSupportFragmentInjector, MainContract.MainView,
		ExchangeSolvolorSessionContract.SessionExchangeView, SessionContract.ActCustomSchemaSessionCallback,
		LocalStationContract.LocalStationView ,InAppBillingContract.InAppBillingView{
	static final LogCategory log = new LogCategory("RkAct");




	@Inject
    public MainPresenter presenter;

	/**
	 * Without a login this dispatches "token" at once. Otherwise it fetches user info while a
	 * progress dialog is shown. Both callbacks dismiss the dialog and mark the initial refresh
	 * finished.
	 */
	public void initRefreshToken() {
		if (!solvolor.getLoginState().isLogin()) {
			page_dispatch("token");
		} else {
			LoginState loginState = solvolor.getLoginState();
			AuthManager.getInstance().requestFetchUserInfo(new AuthManager.FetchUserInfoCallback() {
				@Override
				public void onComplete(LoginAPIResponse data, Boolean forReLogin) {
					progress.dismiss();
					loginState.setInitRefreshFinish(true);
					solvolor.setLoginAccount(data);
					solvolor.getLoginState().solvolor_session_temp = "";
					// Dispatch is delayed 333 ms after the account has been stored.
					env.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							page_dispatch("unpaid warning complete");
						}
					}, 333);
				}

				@Override
				public void onError(LoginAPIResponse errorData, AuthorizationException error) {
					progress.dismiss();
					loginState.setInitRefreshFinish(true);
					// True when no response data came back, or the status is something other than
					// 403 or 400.
					boolean e2Cocurred = errorData == null || !(errorData.status == 403 || errorData.status == 400);
					// The exit path runs only when there is no AuthorizationException and the
					// response is missing or its status is neither 400 nor 403. Any AppAuth error,
					// or a 400/403 status, takes the logout branch instead.
					if (error == null ? e2Cocurred : false) {
						env.show_toast(true, "\n" + "通信環境の良い場所でアプリを再起動してください");
						finish();
					} else {
						if (!TextUtils.isEmpty(solvolor.getLoginState().solvolor_session_temp)) {
							env.show_toast(true, getString(R.string.exchange_session_failed_dialog));
						}
						localLogout();
						page_dispatch("login permanent error ");
					}
					// The temp session is cleared only after the check above has read it to decide
					// on the exchange-failure toast, so these two steps must stay in this order.
					if (!TextUtils.isEmpty(solvolor.getLoginState().solvolor_session_temp)) {
						solvolor.getLoginState().solvolor_session_temp = "";
					}
				}
			}, 0, true);
			// The progress dialog is shown on the UI thread after the request is issued, and the
			// callbacks dismiss it.
			runOnUiThread(() -> progress.show());

		}
	}

	public SolvolorManager solvolor;
	@Inject
    public InAppBillingLoginPresenter inAppBillingLoginPresenter;
	private ProgressDialog progress;

	public boolean is_resumed;
	String userKey;

	final Runnable showRegistCompDialog;

	public HelperEnvUI env;
	String stationNew;
	String aorNew;
	int modeNew;

	private void prepareData() {
		MyListUtils.getInstance().syncOldMyListProgram(solvolor, getContentResolver());
		MyListUtils.getInstance().syncOldMyListOnAirSong();

		if (TextUtils.isEmpty(StationsByArea.getInstance().getCurrentLocationId())) {
			LastAreaDTO lastAreaDTO = RealmOperation.getLastAreaDTO();
			// The saved last area is used only for area-free users who have one. Everyone else
			// gets the local area.
			if (solvolor.getLoginState().isAreaFree() && lastAreaDTO != null) {
				StationsByArea.getInstance().setCurrentLocationId(lastAreaDTO.lastAreaId);
			} else {
				StationsByArea.getInstance().setCurrentLocationId(solvolor.getLocalArea().id);
			}
		}

		try {
			LoginAPIResponse data = LoginAPIResponse.decodeJSON(SolvolorPref.getConfig(this).getString("login_account_data", null));
			// Uses the account's sub, or the install ID when no account is stored or it has no
			// sub. If decoding throws, userKey keeps its previous value.
			userKey = data == null || data.sub == null ? solvolor.getMeta().getInstallID() : data.sub;
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean firstStart = PreferencesUtils.getBoolean(env.context, "firstStart", true);
		boolean isGenReged = solvolor.pref().getBoolean("genre_registered", false);
		// Local my-list data is wiped only on a first start before genres have been registered.
		if(firstStart&&!isGenReged){
			//初回起動前
			MyListUtils myListUtils=MyListUtils.getInstance();
			myListUtils.deleteAllLocalMyListProgram(env.context,solvolor);
			myListUtils.deleteAllLocalMyListNoa(env.context,solvolor);
		}
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		MyListUtils.getInstance().uploadLocalMyListIfNeeded(solvolor, androidId);
		inAppBillingLoginPresenter.getProductIds();
		presenter.prepareData(userKey, solvolor);

	}

	@Override
	public void setShowTopicBadge(boolean isShow) {
		if (isShow) {
			solvolor.pref().edit().putBoolean("is_show_topic_badge", true).commit();
		}
	}

	@Override
	public void onPrepareDataComplete() {
		// Polls every 10 ms with no limit until the activity is resumed, because openLiveTop and
		// the URL-scheme detail need a resumed activity.
		if (!is_resumed) {
			// retry until the activity is resumed
			new Handler().postDelayed(this::onPrepareDataComplete, 10);
			return;
		}

		openLiveTop(null, 1, 0);

		if (stationNew != null && aorNew != null && modeNew != -1) {    // URLスキーム
			CurrentProgramInfo currentProgramInfoMap = V6MinimizePlayer.getInstance().getLiveProgramMap();
			isWaitOpenLiveDetail = true;
			// If the root fragment or the live program map is not ready yet, isWaitOpenLiveDetail
			// stays true so that a later call can open the detail.
			if (getFragmentController().rootFragment() != null && currentProgramInfoMap != null && currentProgramInfoMap.size() > 0) {
				openLiveDetailFromUrlSchema(currentProgramInfoMap);
			}
		}



		try {
			ConfigurationFileSP config = SolvolorPref.getConfig(this);
			boolean isExecuted = config.getBoolean("KEY_SUPPORT_MYLIST_SORT", false);
			//初回のみ
			if (!isExecuted) {
				RealmOperation.calcFavoriteProgramsWeekDay();
				config.edit().putBoolean("KEY_SUPPORT_MYLIST_SORT", true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (page_get()!=null){
			// The default is true, so the dialog appears only when the key was stored as false. It
			// is written back as true before posting, so it shows once.
			if (!page_get().env.getSolvolor().pref().getBoolean("registration_complete_shown", true)) {
				page_get().env.getSolvolor().pref().edit().putBoolean("registration_complete_shown", true).commit();
				page_get().env.act.runOnUiThread(() -> {
					env.handler.postDelayed(showRegistCompDialog, 1000);
				});

			}
		}

		boolean firstStart = PreferencesUtils.getBoolean(env.context, "firstStart", true);
		boolean isGenReged = solvolor.pref().getBoolean("genre_registered", false);
		long firstStartTime = PreferencesUtils.getLong(env.context, "KEY_FIRST_START_TIME_MILLIS", 0);
		boolean isSaved = PreferencesUtils.getBoolean(env.context, "KEY_IS_SAVED_PROFILE", false);
		// Prompt threshold is one day after the first start: 1000 * 60 * 60 * 24 = 86,400,000 ms.
		long firstStartAddOneDay = firstStartTime + 1000L * 60 * 60 * 24;
		// Only one branch runs per call. The feature tour does not record the first-start time, so
		// the one-day clock starts on the first later launch that reaches the time check.
		if (firstStart && !isGenReged) {
			new Handler().postDelayed(() -> {
				addFragment(FragmentAppFeature.newInstance());
			}, 500);

		} else if (firstStartTime == 0) {
			PreferencesUtils.putLong(env.context, "KEY_FIRST_START_TIME_MILLIS", System.currentTimeMillis());
		} else if (!isSaved && !solvolor.getLoginState().isLogin() && System.currentTimeMillis() >= firstStartAddOneDay) {
			new Handler().postDelayed(() -> {
				addFragment(FragmentUserProfile.newInstance());
			}, 500);
		}
	}

	private void showRegistrationCompleteDialog() {
		FragmentManager fm = getSupportFragmentManager();
		String paymentMethod = solvolor.getLoginState().account_data.paymentMethod;
		// The flag is true only for "google" or "apple" payment methods.
		FragmentRegistrationCompleteDialog dialog = FragmentRegistrationCompleteDialog.newInstance(paymentMethod != null && (paymentMethod.equals("google") || paymentMethod.equals("apple")));

		// The tag check prevents stacking a second dialog. The blur started here is ended in
		// onDismiss.
		if (fm.findFragmentByTag("FragmentRegistrationCompleteDialog") == null) {
			BlurHelper blurHelper = new BlurHelper(env.act, (ViewGroup) env.act.findViewById(R.id.fragment_container));
			blurHelper.startBlur();
			dialog.show(getSupportFragmentManager(), "FragmentRegistrationCompleteDialog");
			dialog.setOnDismissListener(new FragmentRegistrationCompleteDialog.OnDismissListener() {
				@Override
				public void onDismiss() {
					blurHelper.endBlur();
				}

				@Override
				public void onDetailSelect() {
					addFragment(FragmentSelectPlan.newInstance());
				}
			});
		}

	}


	boolean isWaitOpenLiveDetail;



	public void openLiveDetailFromUrlSchema(CurrentProgramInfo ci) {
		// One-shot: the flag is cleared before any fragment is added, so repeated calls for the
		// same URL scheme add the detail at most once.
		if (stationNew != null && aorNew != null && modeNew != -1 && isWaitOpenLiveDetail) {
			isWaitOpenLiveDetail = false;

			SolvolorProgram.Item currentProgram = null;
            boolean rf = false;
            boolean rr = false;
			boolean ri = false;

			Fragment fragment = getFragmentController().currentFragment();
			currentProgram = getLiveSolvolorProgramItemOrShowError(stationNew);
			// check whether the same live program is already shown
			if (fragment instanceof V6FragmentHomeDetailProgram) {
				V6FragmentHomeDetailProgram test = (V6FragmentHomeDetailProgram) fragment;
				if (currentProgram != null) {
                    SolvolorProgram.Item ap = test.showing_program;
                    rf = currentProgram.station_id.compareTo(ap.station_id) == 0;
                    rr = rf && currentProgram.time_start == ap.time_start;
					ri = rr && test.isblue();
				}
			}
			if (currentProgram != null) {
				// A new detail page is added unless the current page shows the same station, the
				// same start time and isblue() is true.
				if (!rf || !rr || !ri) {
					V6FragmentHomeDetailProgram fragmentLive = V6FragmentHomeDetailProgram.newInstance(modeNew, stationNew, currentProgram,
							aorNew, true, true, 1,true);
					BaseFragment rootFragment = (BaseFragment) getFragmentController().rootFragment();
					rootFragment.addFragment(fragmentLive);
				}
			}
			// Runs whether or not a detail page was added, including when no live program was
			// found.
			showCampaignDialog(stationNew, "image_before_simul_play");
		}
	}




	public ShareType getCommentTarget() {
        try {
			String tmp = solvolor.pref().getString("CellProgramActionPostTarget", null);
			if (tmp != null) {
				// An unknown stored name makes valueOf throw. The throw is swallowed and null is
				// returned.
				return ShareType.valueOf(ShareType.class, tmp);
			}
        } catch (Throwable e) {
        }
        return null;
    }

	public void startCommentTargetAuth(ShareType target) {
		solvolor.pref().edit().putString("COMMENT_TARGET_AUTH_TYPE", target.name()).commit();
	}

	public boolean isStartCommentTargetAuth(ShareType target) {
		String tmp = solvolor.pref().getString("COMMENT_TARGET_AUTH_TYPE", null);
		return target.name().equals(tmp);
	}

	public void setCommentTarget(ShareType target) {
        log.d("setCommentTarget type=%s", target);
		SharedPreferences.Editor pref = solvolor.pref().edit();
		// The pending-auth marker is cleared on every call, including when the target is null.
		pref.remove("COMMENT_TARGET_AUTH_TYPE");
        if (target == null) {
            pref.remove("CellProgramActionPostTarget").commit();
        } else {
            pref.putString("CellProgramActionPostTarget", target.name()).commit();
            // Other ShareType values are stored without a toast.
            switch (target) {
                case TwitterTweet:
                    env.show_toast(false, "コメント先:Twitter");
                    break;
                case FacebookShare:
					env.show_toast(false, "コメント先:Facebook");
					break;
            }
        }
		showCommentTarget(target);
	}

	private void showCommentTarget(ShareType target) {
		SolvolorFragmentBase page = page_get();
		if (page instanceof V6FragmentHomeDetailProgram) {
			((V6FragmentHomeDetailProgram)page).showCommentTarget(target);
		}
	}

	boolean bBackgroundBootRunning;
	boolean background_start;




	/**
	 * Does nothing unless a background boot is running. It resets both flags, tells PlayService
	 * the boot ended, and stops location.
	 */
	private void cancelBackgroundBoot() {
		if (bBackgroundBootRunning) {
			log.d("cancelBackgroundBoot");
			bBackgroundBootRunning = false;
			background_start = false;
			solvolor.getBackground().setInBackgroundBoot(background_start);

			Intent i = new Intent(ActCustomSchema.this, PlayService.class);
			i.setAction("jp.solvolor.Player.ACTION_BACKGROUND_BOOT_END");
			PlayService.sendIntent(ActCustomSchema.this, i);

			endGoogleLocation();
		}
	}

	void sayBackgroundBootError(String err) {
		log.d("sayBackgroundBootError: %s", err);
		solvolor.getBackground().addSpeech(err);
	}

	boolean provider_checked;

	boolean mIsTracking;
	GoogleApiClient mGoogleApiClient;
	boolean mIsLocationListenerRegistered;

	public final Runnable proc_openAreaCheck;

	Pattern reCustomMessage;
	/**
	 * This is a polling step re-posted through proc_openAreaCheck. It stops without re-posting on
	 * a null solvolor, when finishing, or in exit mode. It ends by dispatching "area check complete"
	 * or by cancelling the background boot.
	 */
	void updateBackgroundAreaAuth() {
		if (solvolor == null) {
			log.d("updateBackgroundAreaAuth: solvolor is null");
			return;
		}
		if (isFinishing()) {
			log.d("updateBackgroundAreaAuth: isFinishing is true");
			return;
		}
		if (solvolor.isExitMode()) {
			log.d("updateBackgroundAreaAuth: isExitMode is true");
			return;
		}
		if (isDialogShown()) {
			log.d("updateBackgroundAreaAuth: isDialogShown is true.");

			env.handler.postDelayed(proc_openAreaCheck, 1000);
			return;
		}

		// The provider is checked only on the first pass. The flag is set even when the provider
		// is off, and the method carries on afterwards.
		if (!provider_checked) {
			if (!LocationChecker.isProviderEnabled(env.context)) {
				sayBackgroundBootError("位置情報が必要です。");

				cancelBackgroundBoot();
			}
			provider_checked = true;
		}

		if (mGoogleApiClient.isConnecting()) {
			log.d("mGoogleApiClient.isConnecting is true. waiting...");

			// 1 frame = 16.666 msec
			// wait 10 frame.
			env.handler.postDelayed(proc_openAreaCheck, 166);
			return;
		}
		startGoogleLocation();
		if (mIsTracking) {
			if (!mIsLocationListenerRegistered) {
				log.d("waiting google location request. waiting...");

				// 1 frame = 16.666 msec
				// wait 10 frame.
				env.handler.postDelayed(proc_openAreaCheck, 166);
				return;
			}
		}

		// The flag is reset before starting so that later polls do not start area auth again.
		if (solvolor.isAreaAuthRequired()) {
			solvolor.setAreaAuthRequired(false);
			solvolor.startAreaAuth(true);
		}

		AreaAuthResult areainfo = solvolor.getAreaAuthResult();
		// No result yet, so poll again in 500 ms.
		if (areainfo == null) {
			log.d("updateBackgroundAreaAuth: getAreaAuthResult is null");
			env.handler.postDelayed(proc_openAreaCheck, 500);
		} else {
			// State, error reason and progress are read under the result's lock, so they form one
			// snapshot against any writer holding the same lock.
			synchronized (areainfo) {
				SolvolorMeta1 meta = (SolvolorMeta1) solvolor.getMeta();
				AreaAuthState state = areainfo.getState();
				AreaAuthError error = areainfo.getErrorReason();
				String err = areainfo.getProgress();

				if (state == AreaAuthState.Complete) {
					page_dispatch("area check complete");
				} else {
					log.d("updateBackgroundAreaAuth: state is %s", state);
					CharSequence text = null;
					if (state != AreaAuthState.Progress) {
						text = meta.getText(state.getStringId(env.context));
						log.d(" %s %s", state, text);
					} else {
						log.d(" %s %s", state, err);
					}

					if (state == AreaAuthState.Progress) {
						if (SolvolorMeta1.DEVELOPER_MODE) {
							if (meta.is_area_select) {
								sayBackgroundBootError("バックグラウンド起動できません。地域選択モードです。");

								cancelBackgroundBoot();
								return;
							}
						}

						// Matches the exact progress text that signals a required update.
						if ("アップデート情報があります".equals(err)) {
							sayBackgroundBootError("バックグラウンド起動できません。radikoアプリのアップデートが必要です。");

							cancelBackgroundBoot();
							return;
						}
						// Auth is still in progress, so poll again in one second.
						env.handler.postDelayed(proc_openAreaCheck, 1000);
					} else if (state == AreaAuthState.MultiArea) {
						sayBackgroundBootError("バックグラウンド起動できません。地域選択が必要です。");

						cancelBackgroundBoot();
					} else {
						text = meta.getText(error.getStringId(env.context));
						// Falls back to a generic message when the error has no text.
						if (TextUtils.isEmpty(text)) {
							text = "不明なエラーです";
						}

						if (error == AreaAuthError.Auth1AuthError) {
							String e = areainfo.getAuth1Error();
							if (e != null && e.length() > 0) {
								Matcher m = reCustomMessage.matcher(e);
								if (m.find()) {
									text = m.replaceFirst("");
								}
							}
						} else if (error == AreaAuthError.MissingWirelessNetwork) {
							text = "位置情報を取得できませんでした";
						}
						sayBackgroundBootError(text.toString());

						cancelBackgroundBoot();
					}
				}
			}
		}
	}




}
