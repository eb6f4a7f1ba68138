package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import dagger.android.support.HasSupportFragmentInjector;
import io.karte.android.tracking.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;
import jp.galdenia.util.TextUtil;
import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.ImageDownloader;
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
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.player.loader.CurrentProgramInfo;
import jp.solvolor.player.loader.LiveProgramTracker;
import jp.solvolor.player.loader.ProgramListLoader;
import jp.solvolor.player.service.PlayService;
import jp.solvolor.presenter.LocalStationPresenter;
import jp.solvolor.singleton.InAppBillingManager;
import jp.solvolor.singleton.StationsByArea;
import jp.solvolor.soundud.SoundUDManager;
import org.json.JSONObject;

public class ActCustomSchema extends BaseActivity implements HasSupportFragmentInjector
        , MainContract.MainView
        , ExchangeSolvolorSessionContract.SessionExchangeView
        , SessionContract.ActCustomSchemaSessionCallback
        , LocalStationContract.LocalStationView
        , InAppBillingContract.InAppBillingView
{
	static final LogCategory log = new LogCategory("RkAct");
	
	static final ImageDownloader image_downloader = new ImageDownloader();
	
	public boolean isReboot;
	
	public SolvolorManager solvolor;
	
	public HelperEnvUI env;
	
	@Inject
	public LocalStationPresenter localStationPresenter;
	
	public LiveProgramTracker program_now_tracker;
	
	public ProgramListLoader program_list_loader;
	
	public FragmentManager mFragmentManager;
	
	GoogleApiClient mGoogleApiClient;
	
	final GoogleApiClient.OnConnectionFailedListener connection_fail_callback;
	
	final GoogleApiClient.ConnectionCallbacks connection_callback;
	
	public SolvolorMeta1 getMeta() {
		return (SolvolorMeta1) solvolor.getMeta();
	}
	
	public SoundUDManager soundudManager;
	
	public boolean is_resumed;
	
	boolean background_start;
	
	ArrayList<Uri> uri_list;
	
	
	private void onCreateAfterSuper(Bundle savedInstanceState) {
		
		loadLegalInfo();
		
		AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
			@Override
			public void onDeepLinking(DeepLinkResult deepLinkResult) {
				DeepLinkResult.Error deepLinkError;
				DeepLinkResult.Status status = deepLinkResult.getStatus();
				if (status == DeepLinkResult.Status.FOUND) {
					log.d("Deep link found");
					DeepLink deepLinkObj = deepLinkResult.getDeepLink();
					if (fragmentController.rootFragment() == null) {
						// the UI is not ready yet; retry shortly
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								// Re-enters this same method with the same result, so the
								// root-fragment check runs again; there is no retry limit, so this
								// repeats every 250 ms for as long as the root fragment stays
								// null.
								onDeepLinking(deepLinkResult);
							}
						}, 250);
						return;
					}
					
					JSONObject data = deepLinkObj.getClickEvent();
					String currentLocationId, referrerId="", referrer="";
					
					if (data.has("deep_link_sub1")) {
						referrer = deepLinkObj.getStringValue("deep_link_sub1");
					} else {
						log.d("deep_link_sub2/Referrer ID not found");
					}
					
					if (data.has("deep_link_sub2")) {
						referrerId = deepLinkObj.getStringValue("deep_link_sub2");
					} else {
						log.d("deep_link_sub2/Referrer ID not found");
					}
					
					// Both values default to "", so a missing key on either side skips the
					// local-station lookup entirely.
					if (!TextUtils.isEmpty(referrer) && !TextUtils.isEmpty(referrerId)) {
						currentLocationId = StationsByArea.getInstance().getCurrentLocationId();
						localStationPresenter.getLocalStation(currentLocationId, 0, referrer, referrerId);
					}
				} else if (status == DeepLinkResult.Status.NOT_FOUND) {
					log.d("Deep link not found");
					return;
				} else {
					deepLinkError = deepLinkResult.getError();
					log.d("There was an error getting Deep Link data: " + deepLinkError.toString());
					return;
				}
			}
		});
		
		// AppsFlyer conversion data; the first launch is tracked as an install.
		final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			@Override
			public void onConversionDataSuccess(Map<String, Object> conversionData) {
				// Compares the string form, so a Boolean true and the string "true" both count as
				// a first launch.
				if (conversionData.get("is_first_launch").toString().equals("true")) {
					Tracker.track("_appsflyer_install", new JSONObject(conversionData));
				}
			}
			
			@Override
			public void onConversionDataFail(String errorMessage) {
			}
			
			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {
			}
			
			@Override
			public void onAttributionFailure(String errorMessage) {
			}
		};
		
		AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, getApplicationContext());
		AppsFlyerLib.getInstance().start(getApplication());
		
		setContentView(R.layout.act_root);
		
		mFragmentManager = getSupportFragmentManager();
		
		env = new HelperEnvUI(this, new HelperEnvUI.Callback() {
			
			@Override
			public String getText(final int resource_id, final Object... args) {
				return getMeta().getText(resource_id, args);
			}
			
		});
		
		// A null savedInstanceState marks a fresh create rather than a restore; that flag and
		// isReboot are passed on to the backend.
		solvolor = new SolvolorManager(ActCustomSchema.this, App1.prepareBackend(ActCustomSchema.this, savedInstanceState == null, isReboot)
				, new SolvolorManager.Callback() {
			@Override
			public boolean isProgramFromShare(SolvolorStation station, long from, long to) {
				try {
					Fragment rootFragment = getFragmentController().currentFragment();
					if (rootFragment instanceof V6FragmentHomeDetailProgram) {
						return ((V6FragmentHomeDetailProgram) rootFragment).isProgramFromShare(station, from, to);
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				return false;
			}
		});
		
		image_downloader.setHandler(env.handler);
		
		// Only on a fresh create: stop playback with the splash reason, and clear the
		// banner-hidden flags so both banners can show again.
		if (savedInstanceState == null) {
			solvolor.play_stop(PlayStopReason.SplashProgress);
			solvolor.pref().edit()
					.remove("live_top_banner_hidden")
					.remove("program_detail_banner_hidden")
					.commit();
		}
		
		program_now_tracker = new LiveProgramTracker(env, new LiveProgramTracker.Callback1() {
			
			@Override
			public boolean isAppActive() {
				return is_resumed;
			}
			
			@Override
			public long getPseudoTime() {
				return solvolor.getPlayStatus().getPseudoTime();
			}
			
			@Override
			public String getProgramNowURL() {
				return getMeta().getURL(51) + "/v3/program/now/ALL.xml";
			}
		});
		
		// One-shot: the callback removes itself after the first delivery, so the minimize player
		// gets only the first current-program map.
		program_now_tracker.addCallback(new LiveProgramTracker.Callback2() {
			
			@Override
			public void showCurrentProgram(CurrentProgramInfo currentInfo, int xmlIndex) {
				V6MinimizePlayer.getInstance().setLiveProgramMap(currentInfo);
				program_now_tracker.removeCallback(this);
			}
		});
		
		program_list_loader = new ProgramListLoader(env, solvolor);
		
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(connection_callback)
				.addOnConnectionFailedListener(connection_fail_callback)
				.addApi(LocationServices.API).build();
		mGoogleApiClient.connect();
		
		
		initialize_or_restore(savedInstanceState, getIntent());
		
		// Must come after the manager is created and initialize_or_restore has run, because it
		// reads meta, the area auth result and the login account from solvolor.
		AuthManager auth = AuthManager.getInstance();
		auth.initializeAppAuth(
				solvolor.getMeta()
				, getApplicationContext()
				, solvolor.getAreaAuthResult()
				, solvolor.getLoginState().account_data
		);
		
		// On a version change, store the new version name and reset the review prompt state unless it was already shown
		String currentVersionName = solvolor.pref().getString("KEY_CURRENT_VERSION_NAME", "");
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			String currentVersionName_new = packageInfo.versionName;
			if (!currentVersionName.matches(currentVersionName_new)) {
				solvolor.pref().edit().putString("KEY_CURRENT_VERSION_NAME", currentVersionName_new).commit();
				if (!solvolor.pref().getBoolean("KEY_REVIEW_DISPLAYED_FLAG", false)) {
					solvolor.pref().edit().putBoolean("KEY_REVIEW_EXPIRED_FLAG", false).commit();
					solvolor.pref().edit().putString("KEY_REVIEW_FIRST_BOOT_DATE", "").commit();
					solvolor.pref().edit().putString("KEY_REVIEW_LAST_UPDATE_DATE", "").commit();
					solvolor.pref().edit().putInt("KEY_REVIEW_CURRENT_COUNT", 0).commit();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// InAppBilling
		InAppBillingManager.getInstance(ActCustomSchema.this).startBillingConnection();
		
		// Notification
		{
			// In exit mode the notification is not initialised, so the play service is not started
			// again while the app is shutting down.
			if (!solvolor.isExitMode()) {
				final Intent intent = new Intent(ActCustomSchema.this, PlayService.class);
				intent.setAction("init_notification");
				PlayService.sendIntent(ActCustomSchema.this, intent);
			}
		}
		
		// Passes false as the fresh-create flag, unlike the call that builds solvolor.
		soundudManager = new SoundUDManager(this, App1.prepareBackend(ActCustomSchema.this, false, isReboot));
		
		// Runs off the main thread because the advertising-ID lookup blocks, and Play Services
		// refuses it on the main thread. installID stays null when ad tracking is limited or Play
		// Services fails, and that null is still passed to setLogItem.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				String installID = null;
				try {
					
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ActCustomSchema.this);
					if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
						installID = AdvertisingIdClient.getAdvertisingIdInfo(env.context).getId();
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				}
				
				
				// Runs on the background thread, after the advertising-ID lookup has finished.
				initSolvolorManager();
				
				// These checks matter because this runs on a background thread, and
				// onDestroyAfterSuper may already have set solvolor and soundudManager to null.
				if (solvolor != null) {
					SolvolorMeta meta = solvolor.getMeta();
					if (soundudManager != null && meta != null) {
						soundudManager.setLogItem(
								installID
								, meta.getInstallID()
								, null);
					}
				}
				
				return null;
			}
		}.execute();
		
		
		try {
			ConfigurationFileSP sp = SolvolorPref.getConfig(this);
			// Town-info settings: reception is enabled first, then restricted to emergencies if
			// that option is set. If reading the config throws an IOException, neither step runs.
			if (sp.getBoolean("key_receive_town_info", false)) {
				soundudManager.requestEnable();
				soundudManager.receiveOnlyEmergency(sp.getBoolean("key_town_data_only_emergency", false));
			}
			if (sp.getBoolean("key_download_town_info_data", false)) {
				// The sync result is ignored; every listener callback is empty.
				soundudManager.updateSync(new SoundUDManager.SyncListener() {
					@Override
					public void onSuccess() {
					}
					
					@Override
					public void onFailed(SoundUDManager.SyncError error) {
					}
					
					@Override
					public void onSyncProgress(int max, int offset) {
					}
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void onDestroyAfterSuper() {
		
		// Read before solvolor is disposed and cleared below; after that the exit flag is no longer
		// available.
		boolean is_exit = solvolor.isExitMode();
		
		image_downloader.dispose(log);
		program_now_tracker.dispose();
		program_now_tracker = null;
		
		program_list_loader.dispose();
		program_list_loader = null;
		
		mFragmentManager = null;
		
		solvolor.dispose();
		solvolor = null;
		
		soundudManager.dispose();
		soundudManager = null;
		
		// The shared backend outlives a normal activity recreation and is torn down only when the
		// app is exiting.
		if (is_exit && App1.ui_backend != null) {
			App1.ui_backend.dispose();
			App1.ui_backend = null;
		}
		
		// The fallback bitmaps are recycled here, so they must not be drawn after destroy.
		if (program_fallback_live != null) {
			program_fallback_live.recycle();
			program_fallback_live = null;
		}
		
		if (program_fallback_timefree != null) {
			program_fallback_timefree.recycle();
			program_fallback_timefree = null;
		}
		
	}
	
	Bitmap program_fallback_live;
	Bitmap program_fallback_timefree;
	
	void onResumeAfterSuper() {
		
		solvolor.onActivityResume();
		
		program_now_tracker.setActivityResumed(true);
		
		image_downloader.start();
		
		env.lifecycle_manager.fire_onResume();
		
		// Order matters here: exit mode wins, then the stored error report, then normal page
		// dispatch. Once the error dialog is shown, page dispatch is skipped for this resume.
		if (solvolor.isExitMode()) {
			exit_app("onResumeAfterSuper: isExitMode() detected.");
		} else if (!background_start && reportLastError()) {
			// the error report is skipped when started in the background
			log.d("onResumeAfterSuper: reportLastError");
			
		} else {
			page_dispatch("onResumeAfterSuper");
		}
	}
	
	private void onPauseBeforeSuper() {
		
		image_downloader.stop(log);
		
		// In exit mode every fragment is removed one at a time, and pending transactions are run
		// after each removal. A failed commit skips only that fragment.
		if (solvolor.isExitMode()) {
			
			popAll();
			
			List<Fragment> list = mFragmentManager.getFragments();
			if (list != null) {
				for (Fragment fragment : list) {
					if (fragment == null) continue;
					
					log.d("onPauseBeforeSuper: trying remove fragment: %s", fragment);
					
					try {
						mFragmentManager.beginTransaction()
								.setCustomAnimations(
										R.anim.fadeout
										, R.anim.fadeout
										, R.anim.fadeout
										, R.anim.fadeout
								)
								.remove(fragment)
								.commit();
					} catch (Throwable ex) {
						ex.printStackTrace();
						continue;
					}
					
					try {
						getSupportFragmentManager().executePendingTransactions();
					} catch (Throwable ignored) {
					}
				}
			}
		}
	}
	
	/**
	 * Undoes onResumeAfterSuper in reverse order, and dismisses any open dialogs so none stay
	 * attached to a paused activity.
	 */
	void onPauseAfterSuper() {
		env.lifecycle_manager.fire_onPause();
		program_now_tracker.setActivityResumed(false);
		solvolor.onActivityPause();
		dismissAllDialog();
	}
	
	private FragmentController fragmentController;
	
	public void show_dialog(Dialog dialog) {
		env.show_dialog(dialog);
	}
	
	public void dismissAllDialog() {
		env.dialog_manager.dismiss_all_dialog();
	}
	
	/**
	 * Counts both fragment-based dialogs and those held by the env dialog manager.
	 */
	public boolean isDialogShown() {
		return fragmentController.isShowDialogFragment() || env.dialog_manager.isShowing();
	}
	
	/**
	 * Works only in developer mode. Returns true only when a dialog was actually shown; a missing
	 * file, an empty file or any read error returns false. Both buttons finish the activity. Only
	 * "discard" deletes the file, so after "send" the same report appears again on the next
	 * launch.
	 */
	boolean reportLastError(){
		if( SolvolorMeta1.DEVELOPER_MODE ){
			try{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				FileInputStream is = openFileInput("error.txt");
				try{
					// Reads 4096-byte chunks until read reports no more data, so a file of any
					// size is collected whole.
					byte[] b = new byte[ 4096 ];
					for(;;){
						int n_tread = is.read( b,0,b.length);
						if( n_tread <= 0 ) break;
						baos.write( b,0,n_tread );
					}
					final String error_msg = TextUtil.decodeUTF8( baos.toByteArray() );
					// An empty file yields no dialog and is left in place.
					if( error_msg.length() > 0 ){
						long last_modified = getFileStreamPath("error.txt").lastModified();
						final String last_error_date;
						SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss", Locale.JAPAN );
						// The file's timestamp is shown in Tokyo time whatever the device zone is,
						// matching the "Japan time" title.
						GregorianCalendar cal = new GregorianCalendar( SolvolorTime.tz_tokyo );
						cal.setTimeInMillis( last_modified );
						last_error_date = sdf.format( cal.getTime() );
						
						env.show_dialog(
							new AlertDialog.Builder(this)
								.setTitle(
									  "前回のエラー情報"
									+ "\n"
									+ "日本時間"
									+ last_error_date
								)
								.setMessage( error_msg )
								.setNegativeButton(
									  "捨てる"
									, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											deleteFile("error.txt");
											finish();
										}
									}
								)
								.setPositiveButton(
									  "送信"
									, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which){
											Intent intent = new Intent( Intent.ACTION_SEND );
											intent.setType("text/plain");
											intent.putExtra( Intent.EXTRA_TEXT, error_msg );
											startActivity(intent);
											finish();
										}
									}
								)
						);
						return true;
					}
				}finally{
					is.close();
				}
			}catch( FileNotFoundException ex ){
				// no error was recorded last time
			}catch( Throwable ex ){
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Keeps only the 10 most recent URIs. Adding an 11th drops index 0, the oldest.
	 */
	private void addIntentUri(Uri uri) {
		uri_list.add(uri);
		while (uri_list.size() > 10) {
			uri_list.remove(0);
		}
	}
	
	public void dumpDisplayMetrics(){
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		
		int d = m.densityDpi;
		String dpi_name;
		// Only the low, medium and high buckets get a name; every other density logs "?".
		switch(d){
		case DisplayMetrics.DENSITY_LOW: dpi_name = "LOW"; break;
		case DisplayMetrics.DENSITY_MEDIUM: dpi_name = "MEDIUM"; break;
		case DisplayMetrics.DENSITY_HIGH: dpi_name = "HIGH"; break;
		default: dpi_name = "?"; break;
		}
		
		log.i("%s: wh(%d,%d),dpi(%f,%f),dDPI=%d(%s),density=%.2f,sd=%.2f"
			, Build.DEVICE
			, m.widthPixels
			, m.heightPixels
			, m.xdpi
			, m.ydpi
			, m.densityDpi
			, dpi_name
			, m.density
			, m.scaledDensity
		);
		
		
		log.i("Build.VERSION.CODENAME=%s",Build.VERSION.CODENAME);
		log.i("Build.VERSION.SDK_INT=%s",Build.VERSION.SDK_INT);

		log.i("Build.BRAND=%s",Build.BRAND);
		
		// SUPPORTED_ABIS exists only from API 21. Older devices report the two legacy CPU_ABI
		// fields instead.
		if( Build.VERSION.SDK_INT >= 21 ){
			for(String abi : Build.SUPPORTED_ABIS){
				log.i("Build.SUPPORTED_ABIS[]: %s", abi );
			}
		}else{
			log.i("Build.CPU_ABI=%s",Build.CPU_ABI);
			log.i("Build.CPU_ABI2=%s",Build.CPU_ABI2);
		}
		log.i("Build.DEVICE=%s",Build.DEVICE);
		log.i("Build.DISPLAY=%s",Build.DISPLAY);
		log.i("Build.FINGERPRINT=%s",Build.FINGERPRINT);
		log.i("Build.ID=%s",Build.ID);
		log.i("Build.MANUFACTURER=%s",Build.MANUFACTURER);
		log.i("Build.MODEL=%s",Build.MODEL);
		log.i("Build.PRODUCT=%s",Build.PRODUCT);
		log.i("Build.TAGS=%s",Build.TAGS);
		log.i("Build.TYPE=%s",Build.TYPE);
		
		TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
		// 9 * 3600 * 1000 = 32,400,000 ms, the UTC+9 raw offset. An unknown zone ID resolves to
		// GMT with offset 0, so a mismatch here dumps every available zone and its offset.
		if( tz.getRawOffset() != 9 * 3600 * 1000 ){
			for(String id : TimeZone.getAvailableIDs() ){
				tz = TimeZone.getTimeZone(id);
				log.d("timezone id=%s offset=%s",id,tz.getRawOffset());
			}
		}
	}
}
