package jp.solvolor.player;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import dagger.android.support.HasSupportFragmentInjector;
import java.util.ArrayList;
import java.util.Date;
import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.OIDCToken;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.contract.ExchangeSolvolorSessionContract;
import jp.solvolor.contract.InAppBillingContract;
import jp.solvolor.contract.LocalStationContract;
import jp.solvolor.contract.MainContract;
import jp.solvolor.contract.SessionContract;
import jp.solvolor.player.model.event.FetchUserInfoFailedForbiddenEvent;
import jp.solvolor.player.model.event.RefreshTokenInvalidEvent;
import jp.solvolor.player.model.iap.ProductsId;
import jp.solvolor.player.model.station.LocalStation;
import jp.solvolor.player.model.station.LocalStations;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.view.BlurHelper;
import jp.solvolor.singleton.InAppBillingManager;
import jp.solvolor.singleton.StationsByArea;

import net.openid.appauth.AuthorizationException;

import okhttp3.ResponseBody;

/**
 * Activity that receives session exchange, login, logout, billing and local station callbacks;
 * most success and failure paths end by posting proc_openAreaCheck so the area check runs on the
 * updated login state.
 */
public class ActCustomSchema extends BaseActivity
		implements HasSupportFragmentInjector, MainContract.MainView, ExchangeSolvolorSessionContract.SessionExchangeView,
				   SessionContract.ActCustomSchemaSessionCallback, LocalStationContract.LocalStationView,
				   InAppBillingContract.InAppBillingView {
	public SolvolorManager solvolor;
	public HelperEnvUI env;


	private ProgressDialog progress;

	boolean state_permission_requesting;

	static final LogCategory log = new LogCategory("RkAct");

	private FragmentController fragmentController;
	public boolean is_resumed;

	private boolean isRequiredExchangeSolvolorSession;

	public final Runnable proc_openAreaCheck;

	public void exchangeRefreshToken() {

		AuthManager.getInstance().requestFetchUserInfo(new AuthManager.FetchUserInfoCallback() {
			@Override
			public void onComplete(LoginAPIResponse loginAPIResponse, Boolean userInfoDidNotChange) {
				if (progress.isShowing())
					progress.dismiss();
				solvolor.setLoginAccount(loginAPIResponse);
				// ログイン・購読状況変わったので再度エリアチェックを行う。
				solvolor.getLoginState().setSolvolorSessionIap("");
				env.handler.post(proc_openAreaCheck);
			}

			@Override
			public void onError(LoginAPIResponse loginAPIResponse, AuthorizationException exception) {
				// Cleared so the next area check does not try the IAP session exchange again.
				if (!TextUtils.isEmpty(solvolor.getLoginState().getSolvolorSessionIap())) {
					solvolor.getLoginState().setSolvolorSessionIap("");
				}
				onExchangeError(new Throwable());
			}
		}, 0, true);
	}

	@Override
	public void onExchangeSuccess(OIDCToken oidcToken) {
		AuthManager.getInstance().verifyToken(oidcToken.getIdToken(), new AuthManager.VerifyTokenFinish() {
			@Override
			public void onFinish(LoginAPIResponse loginAPIResponse) {
				// 有効期限追加
				oidcToken.setExpiredDate(new Date(System.currentTimeMillis() + oidcToken.getExpires_in() * 1000));
				// The stored token is replaced only when one already exists; otherwise the new
				// token is not kept.
				if (AuthManager.getInstance() != null && AuthManager.getInstance().getOidcToken() != null) {
					AuthManager.getInstance().setOidcToken(oidcToken);
				}
				solvolor.setLoginAccount(loginAPIResponse);
				// A regular session takes precedence over the IAP session. With neither set, no
				// area check is posted from here.
				if (!TextUtils.isEmpty(solvolor.getLoginState().getSolvolorSession())) {
					solvolor.getLoginState().setAppStartSessionUpdateRequired(true);
					env.handler.post(proc_openAreaCheck);
				} else if (!TextUtils.isEmpty(solvolor.getLoginState().getSolvolorSessionIap())) {
					exchangeRefreshToken();
				}
			}

			@Override
			public void onError() {
				onExchangeError(new Throwable());
			}
		});
	}

	@Override
	public void onExchangeError(Throwable error) {
		if (progress.isShowing())
			progress.dismiss();
		env.show_toast(true, getString(R.string.exchange_session_failed_dialog));
		// Logout comes before the area check is posted so the check runs against the cleared
		// state.
		localLogout();
		env.handler.post(proc_openAreaCheck);
	}

	@Override
	public void onGetLocalStationSuccess(LocalStations localStations, String freePlay, String timeshift) {
		// ローカル一覧の最初の局を開く。一覧が空なら引数の局を開く
		String stationId = freePlay;
		// A null or empty list falls back to freePlay.
		if (localStations.getStationList()!=null&&localStations.getStationList().size()>0) {
			stationId = ((LocalStation) localStations.getStationList().get(0)).getStationID();
		}
		openTimeShiftDetailFromSchema(10, stationId, null, SolvolorTime.parseTSTimeSpec(timeshift), true, "");
	}

	/**
	 * Same reset as the anonymous branch of onLogoutSuccess, but the area check is restarted
	 * through the current page instead of the reboot flags.
	 */
	private void localLogout() {
		AuthManager.getInstance().initializeAuthState();
		RealmOperation.deleteLastArea();
		StationsByArea.getInstance().setCurrentLocationId("");
		StationsByArea.getInstance().getStations().clear();

		SharedPreferences.Editor editor = solvolor.pref().edit();
		editor.remove("areafree_disclaimer_shown").remove("suppress_login_ok_warning");
		editor.apply();

		// シーク等をリセット
		solvolor.setLoginAnonymous();

		// 連携情報の変化・エリア情報をクリアするのでエリアチェックをしなおす
		if (page_get() != null) {
			page_get().env.restartAreaCheck();
		}
	}

	@Override
	public void onLogoutSuccess(ResponseBody body, boolean isLoginAnonymous) {
		// Auth state is reset on every successful logout; area, station and preference data are
		// cleared only when isLoginAnonymous.
		AuthManager.getInstance().initializeAuthState();

		if (isLoginAnonymous) {
			RealmOperation.deleteLastArea();
			StationsByArea.getInstance().setCurrentLocationId("");
			StationsByArea.getInstance().getStations().clear();

			SharedPreferences.Editor editor = solvolor.pref().edit();
			editor.remove("areafree_disclaimer_shown").remove("suppress_login_ok_warning");
			editor.apply();

			// シーク等をリセット
			solvolor.setLoginAnonymous();

			// 連携情報の変化・エリア情報をクリアするのでエリアチェックをしなおす
			isReboot = true;
			stationNew = null;
			aorNew = null;
			modeNew = -1;
			isWaitOpenLiveDetail = false;
			// Marking the result as LoginStateChanged makes the area check treat the current
			// result as invalid.
			solvolor.getAreaAuthResult().setState_Error(AreaAuthError.LoginStateChanged, true);
			App1.ui_backend.area_auth.setReboot(true);
			App1.getHandler().post(proc_openAreaCheck);
		}
	}

	@Override
	public void onLogoutError(Throwable error) {
		env.show_toast(true, getString(R.string.logout_error));
	}

	@Override
	public void onLodgingSuccess(String nonce, boolean isRegistration, String state) {

		// The first provider is used as the acquisition route, or null when there is none.
		String acquisitionRoute = solvolor.getLoginState().account_data.providers.isEmpty() ?
				null : solvolor.getLoginState().account_data.providers.first();
		boolean isIntermMembers = solvolor.getLoginState().account_data.isIntermMembersTrial;
		AuthManager.getInstance().initializeAuthRequest(nonce, acquisitionRoute, isIntermMembers, state);

		// The auth request must already hold the nonce and state before either flow starts.
		if (isRegistration) {
			startRegistrationOidc();
		} else {
			startLoginOidc();
		}
	}

	@Override
	public void onLodgingError(Throwable error) {
		error.printStackTrace();
	}

	@Override
	public void onLoginWithReceiptSuccess(LoginAPIResponse loginAPIResponse, Purchase purchase, boolean isRestore) {
		// Only two combinations count as an active purchase. A session with no login means
		// is_billing_trial; no session with a login means missing_region. A session with a login,
		// or neither, shows the billing error and skips acknowledgement.
		boolean is_billing_trial = loginAPIResponse.solvolor_session != null && !solvolor.getLoginState().isLogin();
		boolean missing_region = loginAPIResponse.solvolor_session == null && solvolor.getLoginState().isLogin();

		// アクティブ判定
		final boolean is_purchased = is_billing_trial || missing_region;
		if(!is_purchased){
			showBillingErrorDialog();
			return;
		}

		// Final copy so the acknowledge callback can read it.
		final boolean isIntermMembersLogin = is_billing_trial;

		// InAppProcessing（Acknowledge処理）
		InAppBillingManager.getInstance(getApplicationContext()).acknowledgePurchase(new InAppBillingManager.BillingResultListener() {
			/**
			 * 成功時
			 */
			@Override
			public void onResultOk(BillingResult billingResult, Purchase purchase) {
				if (isIntermMembersLogin) {
					solvolor.getLoginState().setSolvolorSessionIap(loginAPIResponse.solvolor_session);
					// This is a field, not a local, because the dialog listener reads it later
					// when the dialog closes.
					isRequiredExchangeSolvolorSession = true;
				} else {
					isRequiredExchangeSolvolorSession = false;
				}
				// A restore skips the completion dialog and continues at once.
				if (!isRestore) {
					FragmentBillingCompleteDialog fragmentBillingComplete = FragmentBillingCompleteDialog.newInstance();
					BlurHelper blurHelper = new BlurHelper(env.act,
							(ViewGroup) env.act.findViewById(R.id.fragment_container));
					fragmentBillingComplete.setListener(() -> {
						blurHelper.endBlur();
						if (isRequiredExchangeSolvolorSession) {
							env.handler.post(proc_openAreaCheck);
						} else {
							billingAfterFetchUserInfo();
						}
					});
					// The acknowledge result may arrive off the UI thread, so the dialog and the
					// blur are shown on it.
					runOnUiThread(() -> {
						progress.dismiss();
						blurHelper.startBlur();
						fragmentBillingComplete.show(getSupportFragmentManager(), fragmentBillingComplete.getTag());
					});
				} else {
					if (isRequiredExchangeSolvolorSession) {
						env.handler.post(proc_openAreaCheck);
					} else {
						billingAfterFetchUserInfo();
					}
				}
			}

			/**
			 * エラー時
			 */
			@Override
			public void onResultError(BillingResult billingResult) {
				progress.dismiss();
				// 決済アクティブ化失敗
				showBillingErrorDialog();
			}
		}, purchase);

	}

	@Override
	public void onLoginWithReceiptError(Throwable e) {
		progress.dismiss();
		showBillingErrorDialog();
		e.printStackTrace();
	}

	/**
	 * 決済エラーダイアログを表示
	 */
	private void showBillingErrorDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle);
		builder.setTitle(R.string.dialog_billing_error);
		builder.setMessage(getString(R.string.dialog_billing_error_text));
		builder.setPositiveButton(R.string.dialog_billing_error_positive_button,
				(dialog, which) -> open_browser("https://faq.support.example/faq/show/639"));
		builder.setNegativeButton(R.string.close, null);
		env.show_dialog(builder);
	}

	/**
	 * 決済完了後のfetchUserInfoのリトライ回数
	 */
	private final int MAX_RETRY_COUNT = 3;

	/**
	 * 決済完了後にfetchUserInfoを実行する
	 */
	private void billingAfterFetchUserInfo() {
		billingAfterFetchUserInfo(0);
	}

	/**
	 * retryCount starts at 0 and only non-200 responses retry. With MAX_RETRY_COUNT 3 that is
	 * calls 0, 1, 2 and 3, so four requests before the error dialog.
	 */
	private void billingAfterFetchUserInfo(int retryCount) {
		AuthManager.getInstance().requestFetchUserInfo(new AuthManager.FetchUserInfoCallback() {
			@Override
			public void onComplete(LoginAPIResponse loginAPIResponse, Boolean userInfoDidNotChange) {
				if (progress.isShowing()) {
					runOnUiThread(() -> progress.dismiss());
				}
				solvolor.setLoginAccount(loginAPIResponse);
				env.handler.post(proc_openAreaCheck);
			}

			@Override
			public void onError(LoginAPIResponse loginAPIResponse, AuthorizationException exception) {
				if (loginAPIResponse != null) {
					Log.e("ActCustomSchema", "billingAfterFetchUserInfo onError. HttpStatusCode:" + loginAPIResponse.status);
				}
				// The exception is checked before the status. A 403 is published as an event and
				// never retried. No exception with a null response or status 200 falls through to
				// the area check.
				if (exception != null) {
					// リフレッシュトークンが無効
					RxBus.publish(new RefreshTokenInvalidEvent());
				} else if (loginAPIResponse != null && loginAPIResponse.status == 403) {
					// fetchUserInfoが403を返した
					RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
				} else if (loginAPIResponse != null && loginAPIResponse.status != 200) {
					// 最大回数までリトライし、超えたらエラーを表示
					if (retryCount >= MAX_RETRY_COUNT) {
						billingAfterFetchUserInfoAnymoreError();
					} else {
						billingAfterFetchUserInfo(retryCount+1);
					}
				} else {
					env.handler.post(proc_openAreaCheck);
				}
			}
		}, 0, true);
	}

	/**
	 * fetchUserInfoのリトライが上限を超えた場合にエラーを表示
	 */
	private void billingAfterFetchUserInfoAnymoreError() {
		// Callbacks may arrive off the UI thread; the dialog must be built and shown on it.
		runOnUiThread(() -> {
			env.show_dialog(new AlertDialog.Builder(env.act)
					// ユーザー情報取得に失敗
					.setMessage(R.string.billing_fetch_user_info_failed_dialog)
					.setPositiveButton("OK", null)
					.setCancelable(false)
					.create());
		});
	}

	@Override
	public void onGetProductIdsSuccess(ProductsId productsId) {
		InAppBillingManager.getInstance(getApplicationContext()).setProductsId(productsId.getId());
		InAppBillingManager.getInstance(getApplicationContext()).queryProductDetails();
	}

	public int getStatusBarHeight() {
		Rect r = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		return r.top;
	}

	boolean checkAppPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			ArrayList<String> needAskPermissions = new ArrayList<>();
			// A denied FINE is skipped, and a denied COARSE requests both together. If COARSE is
			// granted while FINE is denied, FINE is not requested.
			for (String p : permission_list) {
				// FINEが未許可の場合はCOARSEの判定でまとめて要求する
				if (p.equals(Manifest.permission.ACCESS_FINE_LOCATION) &&
						PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, p)) {
					continue;
				}
				if (p.equals(Manifest.permission.ACCESS_COARSE_LOCATION) &&
					PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, p)) {
					needAskPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
					needAskPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
					continue;
				}
				if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
					log.d("checkAppPermission: %s", p);
					needAskPermissions.add(p);
				}
			}
			// Returns false whenever something is missing, even when no request is made: one
			// already pending, a reason screen showing, or the activity not resumed.
			if (!needAskPermissions.isEmpty()) {
				if (state_permission_requesting) {
					log.d("checkAppPermission: already requesting app permission.");
				} else if(fragmentController.fullScreenFragment() instanceof FragmentBluetoothPermissionReason){
					log.d("checkAppPermission: reason app permission.");
				} else if(fragmentController.fullScreenFragment() instanceof FragmentLocationPermissionReason){
					log.d("checkAppPermission: reason app permission.");
				} else {
					if (!is_resumed) {
						log.d("checkAppPermission: need some permission. but activity is not resumed.");
					} else {
						log.d("checkAppPermission: start requestPermissions..");
						// Set before requesting so repeated calls do not stack requests; request
						// code 1.
						state_permission_requesting = true;
						ActivityCompat.requestPermissions(this,
														  needAskPermissions.toArray(new String[needAskPermissions.size()]),
														  1);
					}
				}
				return false;
			}
		} else {
			// Below M the reason dialog is shown only once. commit() writes the flag synchronously
			// before the dialog, and every later call returns true.
			if(!solvolor.pref().getBoolean("is_show_location_permission_reason", false)){
				solvolor.pref().edit().putBoolean("is_show_location_permission_reason", true).commit();

				DialogLocationPermissionReason dialog = DialogLocationPermissionReason.newInstance();
				dialog.setClickListener(v -> {
					env.handler.post(proc_openAreaCheck);
				});
				fragmentController.showDialogFragment(dialog);
				return false;
			}
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// 以下の全画面フラグメント表示中は戻る操作を無効にする
		Fragment fragment = fragmentController.fullScreenFragment();
		// Back is ignored while any of these full-screen fragments is shown.
		if (!(fragment instanceof FragmentGenreRegisterResult)
				&& !(fragment instanceof FragmentLocationPermissionReason)
				&& !(fragment instanceof FragmentBluetoothPermissionReason)
				&& !(fragment instanceof FragmentAppFeature)
				&& !(fragment instanceof FragmentUnpaid)) {
			fragmentController.popFragment();
		}
	}

	/**
	 * requestWindowFeature must be called before content is set, so this runs before
	 * super.onCreate.
	 */
	private void onCreateBeforeSuper() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A failure to set the format is only logged so startup continues.
		try {
			getWindow().setFormat(PixelFormat.RGBA_8888);
		} catch (Throwable e) {
			log.e("cannot set pixel format %s", e.getMessage());
		}
	}

	boolean isWaitOpenLiveDetail;
	int modeNew;
	String stationNew;
	String aorNew;
	public boolean isReboot;
}
