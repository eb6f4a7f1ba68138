package jp.solvolor.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.appsflyer.AppsFlyerLib;
import dagger.android.support.HasSupportFragmentInjector;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.PlayStatusReceiver;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.contract.ExchangeSolvolorSessionContract;
import jp.solvolor.contract.InAppBillingContract;
import jp.solvolor.contract.LocalStationContract;
import jp.solvolor.contract.MainContract;
import jp.solvolor.contract.SessionContract;
import jp.solvolor.player.expansion.MaximizePlayerDialog;
import jp.solvolor.player.service.PlayService;
import jp.solvolor.player.view.BlurHelper;
import jp.solvolor.player.view.MainDirectionalMenu;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.internal.Logger;

import org.json.JSONException;

public class ActCustomSchema
	extends BaseActivity 
	implements 
		HasSupportFragmentInjector,
		MainContract.MainView,
		ExchangeSolvolorSessionContract.SessionExchangeView,
		SessionContract.ActCustomSchemaSessionCallback,
		LocalStationContract.LocalStationView,
    	InAppBillingContract.InAppBillingView
{
	static final LogCategory log = new LogCategory("RkAct");
	
    public HelperEnvUI env;
	private FragmentController fragmentController;
	public SolvolorManager solvolor;
	public static V6MainMenuDirectionalFragment mainMenuDirectionalFragment;
	public boolean is_resumed;
	private AuthorizationRequest mAuthRequest;
	final AuthManager.AuthorizationCallback authorizationCallback;

	public void trackTutorialNonCompleteBack(int index) {
		Map<String, Object> aParameters = new HashMap<>();
		// The index becomes part of the event name, e.g. 2 gives "tutorial_non_complete_back_2".
		AppsFlyerLib.getInstance().logEvent(env.act.getApplicationContext(), "tutorial_non_complete_back_" + index, aParameters);
	}

	private void track_sub(String eventName, String sid) {
		Map<String, Object> eventValues = new HashMap<>();
		// The solvolor_id value is omitted when sid is null.
		if (sid != null) {
			eventValues.put("solvolor_id", sid);
		}
		AppsFlyerLib.getInstance().logEvent(env.act.getApplicationContext(), eventName, eventValues);
	}

	/**
	 * Clears cached program extras and stops playback with AppExit, and sets exit mode before
	 * finishing.
	 */
	public void exit_app(String reason) {
		log.d("exit_app reason=%s", reason);

		V6FragmentHomeDetailProgram.extra_map.clear();

		solvolor.play_stop(PlayStopReason.AppExit);
		solvolor.setExitMode();

		finish();
	}
	
	public void exit_dialog() {
		env.handler.post(new Runnable() {
			@Override
			public void run() {
				// Item indexes follow the array order: with background play disabled Exit is 0;
				// otherwise Background is 0 and Exit is 1.
				if (solvolor.isBackgroundPlayDisabled()){
					env.show_dialog(
						new AlertDialog.Builder(env.act)
							.setTitle(
								getString(R.string.ExitDialog_Confirm))
							.setCancelable(true)
							.setNegativeButton(R.string.ExitDialog_Cancel, null)
							.setItems(new String[] {
								getString(R.string.ExitDialog_Exit)
								},
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case 0:
											exit_app("exit dialog");
											break;
										}
									}
								})
							.create()
					);
				}
				else{
					env.show_dialog(
							new AlertDialog.Builder(env.act)
									.setTitle(
											getString(R.string.ExitDialog_Confirm))
									.setCancelable(true)
									.setNegativeButton(R.string.ExitDialog_Cancel, null)
									.setItems(new String[] {
													getString(R.string.ExitDialog_Background),
													getString(R.string.ExitDialog_Exit)
											},
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													switch (which) {
														case 0:
															env.act.moveTaskToBack(true);
															break;
														case 1:
															exit_app("exit dialog");
															break;
													}
												}
											})
									.create()
					);
				}
			}
		});
	}
	
	final static String share_url_hosts[] = {
		"solvolor.jp",
			"rastg.net","alliance.rastg.net", "dev.rastg.net", "ts.rastg.net", "rastg.smartstream.ne.jp"
	};
	
	final static Pattern reSharePath = Pattern.compile("\\A/share/?\\z");
	
	/**
	 * The trailing ? makes only the last character optional, so /move_screen/topic and
	 * /move_screen/topics both match; \A and \z require the whole path to match.
	 */
	final static Pattern reMoveTopicsPath = Pattern.compile("\\A/move_screen/topics?\\z");
	final static Pattern reMoveYouPath = Pattern.compile("\\A/move_screen/you?\\z");
	final static Pattern reMovePopularProgramPath = Pattern.compile("\\A/move_screen/popular_program?\\z");
	final static Pattern reMoveSearchPath = Pattern.compile("\\A/move_screen/search?\\z");
	final static Pattern reMoveHistoryProgramPath = Pattern.compile("\\A/move_screen/history_program?\\z");
	final static Pattern reMoveAreaSelectPath = Pattern.compile("\\A/move_screen/area_select?\\z");
	final static Pattern reMoveMyListProgramPath = Pattern.compile("\\A/move_screen/mylist_program?\\z");
	final static Pattern reMoveMyListMusicPath = Pattern.compile("\\A/move_screen/mylist_music?\\z");

	final static Pattern reUpdatedPasswordPath = Pattern.compile("\\A/password_updated?\\z");
	final static Pattern reUpdatedUserinfoPath = Pattern.compile("\\A/userinfo_updated?\\z");
	final static Pattern reOidcCallback = Pattern.compile("\\A/oidc_login/callback?\\z");

	final static Pattern reLivePath1 = Pattern.compile("\\A/([\\w\\-]+)\\z");
	final static Pattern reLiveFragment = Pattern.compile("\\A([\\w\\-]+)\\z");

	/**
	 * Returns whether the URL is handled. With peek true it only reports that, and each branch
	 * returns before any side effect; the do/while(false) blocks let a break skip ahead to the
	 * next group of checks.
	 */
	private boolean dispatch_url(final Uri url, boolean peek) {
		final List<String> segs = url.getPathSegments();
		
		do{
			if (segs == null || segs.size() < 2) break;
			if (!"player_control".equals(segs.get(0))) break;
			
			String segs1 = segs.get(1);

			if ("play".equals(segs1)) {
				if (peek) return true;

				// station_id
				SharedPreferences pref = solvolor.pref();
				String station_id = url.getQueryParameter("station_id");
				if (!TextUtils.isEmpty(station_id)) {
					Pattern re = null;

					// Station ids matching these patterns are replaced by the first station in
					// local-area list order whose id matches the second pattern. If none matches,
					// the id is kept.
					re = Pattern.compile("NHK.*1");
					if (re.matcher(station_id).find()) {
						for (SolvolorStation it: solvolor.getStationList(solvolor.getLocalArea().id)) {
							re = Pattern.compile("JO.*K");
							if (re.matcher(it.id).find()) {
								station_id = it.id;
								break;
							}
						}
					}

					re = Pattern.compile("NHK.*FM");
					if (re.matcher(station_id).find()) {
						for (SolvolorStation it: solvolor.getStationList(solvolor.getLocalArea().id)) {
							re = Pattern.compile("JO.*K-FM");
							if (re.matcher(it.id).find()) {
								station_id = it.id;
								break;
							}
						}
					}

					// Unless the login allows any area, the station must be in the local area
					// list; otherwise nothing plays and false is returned.
					if (!solvolor.getLoginState().isAreaFree())
					{
						SolvolorStation.List stations = solvolor.getStationList(solvolor.getLocalArea().id);
						if (stations.findStation(station_id) == null) {
							// local で対応するエリアがない
							log.d("missing station %s in area %s", station_id, solvolor.getLocalArea().id);
							return false;
						}
					}
					return dispatch_url_live(station_id, null, peek, true, false);
				}

				// ライブ
				int header_thumb_mode=pref.getInt("header_thumb_mode", -1);

				if (header_thumb_mode == 1) {

					String header_last_live_station_id =
							pref.getString("header_last_live_station_id", null);
					String header_last_live_area_id =
							pref.getString("header_last_live_area_id", null);
					if (header_last_live_station_id != null) {
						return
								dispatch_url_live(header_last_live_station_id, header_last_live_area_id, peek, true, false);
					}
					return false;
				}
				// タイムフリー
				else if (header_thumb_mode == 2) {
					String header_last_timeshift_station_id =
							pref.getString("header_last_timeshift_station_id", null);
					long header_last_timeshift_time_seek =
							pref.getLong("header_last_timeshift_time_seek", 0);
					// A seek time of 0 counts as no saved timeshift position.
					if (header_last_timeshift_station_id != null &&
							header_last_timeshift_time_seek != 0) {

						// 同じ番組をタイムフリー再生中?
						PlayStatusReceiver lps = solvolor.getPlayStatus();
						// If the same station is already playing in timeshift and the saved seek
						// lies in [program start, program end), playback resumes from the current
						// stream time rather than the older saved position.
						if (lps.isTimeShift() && header_last_timeshift_station_id.equals(lps.getStation().id)
								&& lps.getProgramStart() <= header_last_timeshift_time_seek
								&& header_last_timeshift_time_seek < lps.getProgramEnd()) {
							header_last_timeshift_time_seek = lps.getFallbackStreamTime();
						}
						dispatch_url_timeshift(header_last_timeshift_station_id, header_last_timeshift_time_seek, true, null);
					}
					else {
						return false;
					}
				}
				// ランダム
				else {
					return dispatch_url_live_random(false, true);
				}
			}
			else if ("stop".equals(segs1)) {
				final PlayStatusReceiver lps = solvolor.getPlayStatus();
				// After stopping, the same station is dispatched again: at the current stream time
				// for timeshift, or with its area or region id for live. Nothing happens when
				// nothing is playing.
				if (lps.isPlaying()) {
					solvolor.play_stop(PlayStopReason.UserControl);

					final SolvolorStation station = lps.getStation();
					if (station != null) {
						if (lps.isTimeShift()) {
							dispatch_url_timeshift(
								station.id, 
								lps.getFallbackStreamTime(),
								false,
								null
							);
						}
						else {
							dispatch_url_live(
								station.id, 
								lps.getAreaOrRegionId(),
								peek,
								false,
								false
							);
						}
					}
				}
			}
			else if ("station_next".equals(segs1)) {
				return dispatch_url_live_delta(1);
			}
			else if ("station_prev".equals(segs1)) {
				return dispatch_url_live_delta(-1);
			}
		}while (false);

		do{
			// Recognised either by host or by a second path segment of "reg", both compared
			// without case.
			if ("reg.solvolor.jp".equalsIgnoreCase(url.getHost()) || (segs.size() >= 2 && "reg".equalsIgnoreCase(segs.get(1)))) {
				log.d("dispatch_url: alarm url? %s", url);
				
				// This runs before the peek check, so a registration URL reports false, even when
				// peeking, while the activity is not resumed.
				if (!is_resumed) {
					log.e("can't dispatch alarm url because activity is not resumed.");
					return false;
				}

				try {
					final Bundle params = new Bundle();
					// Decoding also runs when peeking, so an invalid registration URL reports
					// false without a toast.
					final SolvolorProgram.Item item = solvolor.decodeRegistUrl(url, params);
					
					if (!peek) { // ここから
						if(page_get() instanceof V6FragmentAreaCheck){
							openLiveTop(item.station_id, 1, 0);
						}
						// Switching tabs and then waiting 1000 ms gives the favorites fragment
						// time to become current. Without the menu fragment, it waits 3000 ms
						// first, so the editor opens about 4 s later. If another fragment is
						// current by then, nothing opens.
						if(	mainMenuDirectionalFragment != null) {
							mainMenuDirectionalFragment.setSelectedTab(MainDirectionalMenu.MenuItem.MY_FAVORITE);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									Fragment fragment = fragmentController.currentFragment();

									if (fragment instanceof V6FragmentMyFavorite) {
										((V6FragmentMyFavorite) fragment).openSchemeProgramEdit(item, params, url);
									}
								}
							}, 1000);
						}
						else {
							new Handler().postDelayed(new Runnable() {
								public void run() {
									//TODO: ここの処理はフラグメント扱う時にどうなる？
									mainMenuDirectionalFragment.setSelectedTab(MainDirectionalMenu.MenuItem.MY_FAVORITE);
									new Handler().postDelayed(
											new Runnable() {
												public void run() {
													Fragment fragment = fragmentController.currentFragment();

													if (fragment instanceof V6FragmentMyFavorite) {
														((V6FragmentMyFavorite) fragment).openSchemeProgramEdit(item, params, url);
													}
												}
											},
											1000
									);
								}
							}, 3000);
						}

					} // ここまで
				}
				catch (SolvolorManager.InvalidParameterException e) {
					if (!peek) {
						env.show_toast(true, e.getMessage());
					}
					return false;
				}
				
				return true;
			}

			// Host must equal one of the listed names exactly, ignoring case; subdomains not
			// listed do not match.
			for (String it : share_url_hosts){
				if (it.equalsIgnoreCase(url.getHost())) {
					final String path = url.getPath();
					
					if (reSharePath.matcher(path).find()) {
						log.d("dispatch_url: share url? %s", url);
						if (peek) return true;
						
						try {
							// sid
							String sid = url.getQueryParameter("sid");

							// Stays 0 when the t parameter is absent or empty.
							long seek_by_time = 0;

							// time
							String sTime = url.getQueryParameter("t");

							if (!TextUtils.isEmpty(sTime)) {
								seek_by_time = SolvolorTime.parseTSTimeSpec(sTime);
							}

							return dispatch_url_timeshift(sid, seek_by_time, false, url.toString());								
						}
						catch (Throwable e) {
							env.show_toast(true,
									"\u30b7\u30a7\u30a2URL\u306e\u518d\u751f\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
							return false;
						}
					}

					if (reMoveTopicsPath.matcher(path).find()) {
						if (peek) return true;
						// Peeking reports these screens as handled even when not resumed; the real
						// dispatch needs the activity resumed.
						if (is_resumed) {
							openTopics();
							return true;
						}
						return false;
					}

					if (reMoveYouPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							openToYou();
							return true;
						}
						return false;
					}

					if (reMovePopularProgramPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							openPopularProgram();
							return true;
						}
						return false;
					}

					if (reMoveSearchPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							openSearch();
							return true;
						}
						return false;
					}

					if (reMoveHistoryProgramPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							openHistoryProgram();
							return true;
						}
						return false;
					}

					if (reMoveAreaSelectPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							openAriaSelect();
							return true;
						}
						return false;
					}

					if (reMoveMyListProgramPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							openMyListProgram();
							return true;
						}
						return false;
					}

					if (reMoveMyListMusicPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							openMyListMusic();
							return true;
						}
						return false;
					}

					if (reUpdatedPasswordPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							FragmentManager manager = getSupportFragmentManager();
							FragmentPasswordChangeCompletionDialog dialog = FragmentPasswordChangeCompletionDialog.newInstance();
							Fragment f = manager.findFragmentByTag("FragmentPasswordChangeCompletionDialog");
							// The dialog is shown only when no fragment with this tag exists. Blur
							// starts before showing and ends in the close listener.
							if(f == null){
								BlurHelper blurHelper = new BlurHelper(this, (ViewGroup)findViewById(R.id.fragment_container));
								blurHelper.startBlur();
								dialog.show(manager, "V6FragmentDialogRequestRegister");
								dialog.setOnLoginListener(() -> {
									startLogin(null);
								});
								dialog.setOnCloseListener(() -> {
									blurHelper.endBlur();
								});
							}
							return true;
						}
						return false;
					}

					if (reUpdatedUserinfoPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							updateMemberInfo();
							return true;
						}
						return false;
					}

					if (reOidcCallback.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							handleAuthorization(url);
							return true;
						}
						return false;
					}
					
				}
			}
			
			// Exact string match, so extra query or trailing characters skip this branch.
			if (url.toString().equals("solvolor://solvolor.jp/play_last")) {
				if (peek) return true;
				
				Intent intent = new Intent(this, PlayService.class);
				intent.setAction("play_restart");
				PlayService.sendIntent(this, intent);

				return true;
			}

			if (
				"solvolor.jp".equalsIgnoreCase(url.getHost()) && "solvolor".equals(url.getScheme())
			) {
				String path = url.getPath();

				String station = null;

				if (!TextUtils.isEmpty(path)) {
					if (path.equals("/treasuredata")) {
						setTDEventEnable(url);
					} else if (path.equals("/karte")) {
						setKarteEventEnable(url);
					} else {
						// A single segment of word characters or hyphens, e.g. "/ABC-1", gives
						// station "ABC-1". A bare "/" takes the station from the fragment instead;
						// otherwise station stays null and is still dispatched.
						Matcher m = reLivePath1.matcher(path);
						if (m.find()) {
							station = m.group(1);
						} else if (path.equals("/")) {
							String fragment = url.getFragment();
							if (!TextUtils.isEmpty(fragment)) {
								m = reLiveFragment.matcher(fragment);
								if (m.find()) {
									log.d("dispatch_url: live url? fragment=%s", fragment);
									station = m.group(1);
								}
							}
						}
					}
				}

				// Every path on this scheme and host counts as handled when peeking.
				if (peek) return true;

				return dispatch_url_live(station, url.getQueryParameter("area"), peek, true, false);
			}
			// Reported as handled with no action taken.
			if ("solvolor.onelink.me".equals(url.getHost())) {
				return true;
			}
			
		}while (false);
		
		// Unknown URLs are logged only on a real dispatch.
		if (!peek) {
			log.d("dispatch_url: unknown type: %s", url);
		}
		return false;
	}

	/**
	 * Handles the authorization response, if available.
	 */
	private void handleAuthorization(Uri url) {
		Intent response = extractResponseData(url);
		if (response == null) {
			// TODO: Handle no auth
			Log.e("ActCustomSchema", "Failed to extract OAuth2 response from redirect");
			return;
		}

		// The redirect URI is attached to the response intent before the code exchange.
		response.setData(url);

		// プレイヤーダイアログが開いていれば閉じる
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		// Only the first maximized player dialog found is dismissed.
		for(Fragment f : fragments){
			if(f instanceof MaximizePlayerDialog){
				((MaximizePlayerDialog) f).dismiss();
				break;
			}
		}

		final boolean isTrial = solvolor.getLoginState().account_data.isIntermMembersTrial;
		AuthManager.getInstance().exchangeAuthCode(response, isTrial, authorizationCallback);
	}

	/**
	 * Extracts the saved {@link AuthorizationRequest} from the {@link Bundle}.
	 */
	private void extractState(Bundle state) {
		try {
			// A missing key leaves mAuthRequest null; malformed JSON becomes an
			// IllegalStateException.
			String authRequestJson = state.getString("authRequest", null);
			mAuthRequest = authRequestJson != null
				 ? AuthorizationRequest.jsonDeserialize(authRequestJson)
				 : null;
		} catch (JSONException ex) {
			throw new IllegalStateException("Unable to deserialize authorization request", ex);
		}
	}

	private Intent extractResponseData(Uri url) {
		Intent responseData;
		// An error parameter in the redirect turns the whole response into an exception intent.
		if (url.getQueryParameterNames().contains("error")) {
			responseData = AuthorizationException.fromOAuthRedirect(url)
					.toIntent();
		} else {
			AuthorizationResponse response =
					new AuthorizationResponse.Builder(mAuthRequest)
							.fromUri(url)
							.build();

			// Both states null passes. A null request state with a non-null response state fails,
			// as does any inequality. mAuthRequest must already be set here, since its state is
			// read.
			if ((mAuthRequest.state == null && response.state != null)
					|| mAuthRequest.state != null && !mAuthRequest.state.equals(response.state)) {
				Logger.warn(
						"State returned in authorization response (%s) does not match state "
								+ "from request (%s) - discarding response",
						response.state,
						mAuthRequest.state);
				responseData = AuthorizationException.AuthorizationRequestErrors.STATE_MISMATCH
						.toIntent();
			} else {
				responseData = response.toIntent();
			}
		}
		return responseData;
	}
}
