/*
 * Supplies the player service with app-specific resource ids, strings and endpoint URLs, and runs
 * an area authentication step before playback. getString and the static URL helpers build
 * addresses from the static ServerConfig, so prepare_config must run before any config-based key
 * is read. The authentication runs in order. AreaAuth_start obtains the connectivity and location
 * managers. AreaAuth_step records the connected network types and a best location into
 * extra_header. AreaAuth_end unregisters listeners and drops the managers. Location fixes reach
 * the listener on the handler thread, pass through a blocking queue to the worker, and are
 * filtered by isValidLocation and then ranked by accuracy.
 */
package jp.solvolor.Player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.LibBase.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.LibService.SolvolorMeta;
import jp.solvolor.LibService.SolvolorServiceBase;
import jp.solvolor.LibService.SolvolorStation;
import jp.solvolor.LibService.SolvolorStationLogo;
import jp.solvolor.LibService.Util;
import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.ConfigurationFileSP;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.WorkerBase;
import jp.solvolor.k.k;

import org.json.JSONObject;

/**
 * Implements the SolvolorMeta callbacks. The location, header and option fields below are shared
 * between the worker thread running AreaAuth_step, the handler thread and the command entry point.
 */
public class SolvolorMeta1 extends SolvolorMeta {
	
	static final LogCategory log = new LogCategory("RkMeta1");

	static final boolean debug = true; 
	static final boolean external_conf_enabled = false;

	/**
	 * Set by prepare_config and nulled by clearConfig. Every config-based getString case and the
	 * static URL helpers dereference it, so they throw NullPointerException while it is null.
	 */
	static ServerConfig config;
	
	/**
	 * The constructor ignores its context, so the values in use are always the field initializers
	 * below.
	 */
	static class ServerConfig{
		
		/**
		 * activity_package and activity_name form the component in createNotificationIntent, and
		 * getString(5) returns alarm_action.
		 */
		String activity_name    ="jp.solvolor.Player.ActRoot",
		    activity_package        ="jp.solvolor.Player",
		    service_action          ="jp.solvolor.Player.Solvolor2Service",
		    alarm_action            ="jp.solvolor.Player.Solvolor2Service.alarm";
			
		/**
		 * getString(100) returns app_id, and getAreaFeedURL embeds it as a path segment.
		 */
		String
		key_file="k20120408_155342_aSmartPhone4.jpg",
		app_id="YOUR_APP_ID"; 
		
		boolean use_extra_key=false;
		
		// エリア選択画面があるか
		boolean is_area_select=false;

		/**
		 * host_ssl serves the auth and API paths, host_http serves the feeds and lists, and the
		 * two log hosts serve the beacon images.
		 */
		String
		host_ssl                ="https://solvolor.jp",			
		host_http               ="http://solvolor.jp",
		host_log                ="http://log.solvolor.jp",
		host_log2               ="http://log2.solvolor.jp";
		
		/**
		 * This is computed once at field initialization from the host_http value present then, so
		 * it does not follow later changes to host_http.
		 */
		String noa_missing_url=host_http+"/noa_smh/android/";
		/**
		 * getStationSelectURL fills the %1$s placeholder with the area id.
		 */
		String station_select_url=host_http+"/v2/station_select/%1$s.xml";

		public ServerConfig(Context context){
		}

		/**
		 * Returns defval when the key is absent. It also returns defval when any Throwable occurs,
		 * including a null root, after printing the stack trace.
		 */
		public static String read_conf_string(String defval,JSONObject root,String key){
			String v;
			try{
				v = root.has(key) ?  root.getString(key) : null;
				if(v == null) v = defval;
			}catch(Throwable ex){
				ex.printStackTrace();
				v = defval;
			}
			return v;
		}
		/**
		 * getBoolean throws JSONException for a value it cannot read as a boolean, and that case
		 * also falls back to defval.
		 */
		public static boolean read_conf_boolean(boolean defval,JSONObject root,String key){
			boolean v;
			try{
				v = root.has(key) ? root.getBoolean(key) : defval;
			}catch(Throwable ex){
				ex.printStackTrace();
				v = defval;
			}
			return v;
		}
		/**
		 * Each byte is written with Integer.toHexString without zero padding, so 0x0A becomes "a"
		 * while 0xFF becomes "ff". The result can therefore be shorter than 32 characters. It
		 * returns "" only when the MD5 algorithm is unavailable.
		 */
		public static String md5(String s){

			try {
				// Create MD5 Hash
				MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
				// getBytes uses the platform default charset, so the hash depends on that charset
				// for non-ASCII input.
				digest.update(s.getBytes());
				byte messageDigest[] = digest.digest();
				
				// Create Hex String
				StringBuffer hexString = new StringBuffer();
				for (int i=0; i<messageDigest.length; i++)
					hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
				return hexString.toString();
				
			} catch (NoSuchAlgorithmException ex) {
				ex.printStackTrace();
			}
			return "";
		}
	}


	/**
	 * Provides the context, resources, handler, density and resource string lookup used
	 * throughout.
	 */
	final HelperEnv env;
	
	public SolvolorMeta1(HelperEnv _env){
		env = _env;
		
	}
	
	/**
	 * Maps service keys to resource ids. Key 21 returns the literal 1 rather than an id. Any
	 * unmapped key throws a RuntimeException naming the key, which also ends the default branch of
	 * getString.
	 */
	@Override public int getResID(int id){
		switch(id){
		case 1: return R.string.AppName;
		case 20: return R.drawable.ic_status23_solvolor;
		case 21: return 1;
		case 23: return R.string.N_Playing;
		case 30: return R.string.N_PlayStart;
		case 41: return R.string.N_RestartSession;
		case 32: return R.string.N_ErrorAudio;
		case 31: return R.string.N_ErrorDecoder;
		case 33: return R.string.N_ErrorSession;
		case 34: return R.string.N_SleepTimer;
		case 35: return R.string.N_PlayStop;
		case 40 : return R.string.buffer_underrun;
		case 42 : return R.string.service_configupdate;
			
		default:
			throw new RuntimeException(String.format("missing resource id for key=%d",id));
		}
	}
	/**
	 * Keys not listed here fall to getResID, so they must be mapped there or the call throws. Most
	 * URL keys return format patterns that callers fill in, for example 109 with two strings and a
	 * three-digit number.
	 */
	@Override public String getString(int id){
		switch(id){
		default:
			return env.getString(getResID(id));
			
		case 101:
			try{
				// Reads the versionName of this app's own package.
				PackageInfo pi = env.context.getPackageManager().getPackageInfo(env.context.getPackageName(), PackageManager.GET_META_DATA);
				return pi.versionName;
			}catch(PackageManager.NameNotFoundException ex){
				return "???";
			}
		case 24:
			// Combines the app name resolved through key 1 with the version from key 101, giving
			// for example "<AppName> version:1.2".
			return String.format("%s version:%s",getString(1),getString(101));
		case 20: return "image-%s.png";
		case 18: return "feedicon-%s-%s-%s.png";
			
		case 21 : return "";
		case 3: return getDeviceName();
			
		case 100: return config.app_id;
		
		case 102: return config.host_ssl + "/v2/api/auth1";
		case 103: return config.host_ssl + "/v2/api/auth2";
		case 104 : return config.host_ssl + "/v2/api/auth_check";
		// %03d zero-pads the sequence number, so 7 becomes "007".
		case 109 : return config.host_http + "/v2/station/feed/%s/%s_%03d.xml";
		case 105: return config.host_http + "/v2/station/list/%s.xml";
		// Takes a string path segment and an integer for the query parameter l.
		case 106 : return config.host_ssl + "/v2/api/playlist_create/%s?l=%d";
		case 120 : return config.host_ssl + "/v2/api/program/now?area_id=%1$s";
		
		case 111: return config.host_http +"/v2/feed-icon/%dx%d/%s.png";
		case 140:  return config.noa_missing_url;
		case 141:  return config.host_ssl+"/contact_app1";
		case 142:  return config.host_ssl+"/contact_app3";

		case 107: return config.host_http + "/v2/appinfo/%s.txt";
		case 108 : return config.host_http+"/v2/information/%s.xml";

		case 36 : return "初期化中です…";
		// Keys 115, 116 and 117 use host_log, while key 130 uses host_log2.
		case 115 : return config.host_log+"/view.gif";
		case 130 : return config.host_log2 + "/tet.gif";
		case 116 : return config.host_log+"/click.gif";
		case 117 : return config.host_log+"/access.gif";
			
		case 5 : return config.alarm_action;
		
		case 110 : return config.host_http+"/v2/areafeed/%s/%s.xml";

		case 144: return config.host_http;
		case 145: return config.host_ssl;

		}
	}

	/**
	 * Generates the install id once and stores it under "install_id", so later calls return the
	 * same value. Any Throwable, including an InterruptedException from the sleep, makes it return
	 * null.
	 */
	@Override public String getUserID(){
		try{
			ConfigurationFileSP pref = SolvolorPref.getConfig(env.context);
			String install_id = pref.getString("install_id",null);
			if( install_id == null ){
				// collect timing values for about 111ms and hash them into the id
				Random r = new Random();
				StringBuilder sb = new StringBuilder();
				
				// The sampling window runs 111 ms, and the Random is seeded with the deadline
				// timestamp.
				long up = SystemClock.uptimeMillis();
				long limit = up + 111;
				r.setSeed( limit );
				// Each pass appends uptime, wall-clock time and a random long, then sleeps 10 ms,
				// giving about a dozen samples before uptime reaches the deadline.
				for(;;){
					up = SystemClock.uptimeMillis();
					sb.append(up);
					sb.append(System.currentTimeMillis());
					sb.append(r.nextLong());
					// The exit test comes after the appends, so at least one sample is always
					// collected.
					if( up >= limit ) break;
					Thread.sleep(10);
				}
				install_id = Util.digestMD5(sb.toString());
			
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("install_id",install_id);
				// commit writes synchronously, so the id is persisted before it is returned.
				edit.commit();
			}
			return install_id;
		}catch(Throwable ex){
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Takes the first of MODEL, PRODUCT and DEVICE that still has at least two characters after
	 * normalization, falling back to a fixed word. The result is prefixed with the SDK level, so
	 * SDK 19 with "xyz" gives "19.xyz".
	 */
	private static String getDeviceName(){
		final String known = "nazo";
		String candidates[]={
			Build.MODEL,
			Build.PRODUCT,
			Build.DEVICE
		};
		String dn= null;
		for(String s : candidates){
			if(s == null ) continue;
			s = Util.normalizeDeviceName(s);
			if( s.length() >= 2 ){
				dn = s;
				break;
			}
		}
		if( dn == null ) dn = known;

		String dv = String.format("%d.%s",Build.VERSION.SDK_INT,dn);
		// Caps the result at 32 characters.
		if(dv.length()>32) dv=dv.substring(0,32);
		return dv;
	}
	
	@Override public void onEvent(int type){
		// Event type 10 is excluded from the debug log.
		if(type!=10) log.d("service_event %d %s",type,SolvolorEventListener.getEventName(type));
	}

	/**
	 * Builds a launcher-style intent aimed at the configured activity. FLAG_ACTIVITY_NEW_TASK is
	 * needed because starting an activity from a non-activity context requires it.
	 */
	@Override public Intent createNotificationIntent(){
		Intent it = new Intent();
		it.setAction(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		it.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setComponent(new ComponentName( config.activity_package, config.activity_name ) );
		return it;
	}
	
	@Override public byte[] getAPIPartialKey(int srcPos, int length) {
		// Passes a new buffer of the requested length, together with the offset, to the native
		// routine and returns its result.
		return k.getKeyNative2( new byte[length] , srcPos, length);
	}

	@Override public String[] getAPIAuthHeader(){
		// Returns the array stored by the last AreaAuth_step that returned 0, or null before any
		// such run.
		return extra_header;
	}
	
	/**
	 * Rejects a fix older than location_expire (24 h) and one with no accuracy or accuracy above
	 * 3500 m. When bPriorGPS is set and a mobile network is connected, it also rejects any
	 * provider other than GPS. For example, a network fix of 50 m taken 2 h ago passes when
	 * bPriorGPS is false.
	 */
	public boolean isValidLocation(Location l,long now,boolean bConnected3G){
		long lt = l.getTime();
		long old_msec = now - lt;
		// A fix time ahead of the device clock is treated as zero age instead of a negative one.
		if( old_msec < 0 ) old_msec = 0;
		
		float acc = l.getAccuracy();
		boolean hasAccuracy = l.hasAccuracy();
		
        // The age is logged in hours. Without an accuracy value, -1 is shown.
        log.d("location acc=%.2f old=%.2fh %s", hasAccuracy ? acc : -1f , old_msec / (3600*1000f) , l.getProvider() );
        
		boolean bStoreTarget;
		if( old_msec > location_expire ){
        	log.e("too old fixtime: "+old_msec);
        	bStoreTarget = false;
        }else if( !hasAccuracy || acc > location_accuracy_limit ){
        	log.e("too low accuracy:"+acc );
        	bStoreTarget = false;
        }else if( bPriorGPS && bConnected3G && ! l.getProvider().equals(LocationManager.GPS_PROVIDER) ){
        	// GPSを優先する場合 通信中にGPSを除くすべてのlocation providerを無視する
        	log.w("ignore location from network because mobile location is enabled");
        	bStoreTarget = false;
        }else{
        	bStoreTarget = true;
        }
        return bStoreTarget;
	}

	/**
	 * Produces "lat,lng" using the default string form of the doubles, for example "35.0,139.5".
	 */
	public static String encodeLocation(Location loc){
		return String.format("%1$s,%2$s", loc.getLatitude(), loc.getLongitude());
	}
	
	/**
	 * Set from the cbPriorGPS argument of the area_option command.
	 */
	boolean bPriorGPS = false;
	
	/**
	 * The wait for a location lasts 120 s when a mobile network is connected and 15 s otherwise.
	 */
	static final long gps_timeout_short	=  15 * 1000L;
	static final long gps_timeout_long	= 120 * 1000L;
	static final long location_expire   =  24 * 60 * 60 * 1000L;
	static final float location_accuracy_limit = 3500f; 


	LocationManager lm;
	ConnectivityManager cm;
	volatile String selected_location;
	/**
	 * The GPS status listener writes these on the handler thread and the worker reads them for
	 * progress text, so they are volatile for visibility.
	 */
	volatile int satellite_count;
	volatile int satellite_snr;
	
	/**
	 * On each satellite-status event, counts the satellites and keeps the highest SNR, truncated
	 * to int.
	 */
	GpsStatus.Listener satellite_listener = new GpsStatus.Listener() {
        @Override
		public void onGpsStatusChanged(int event) {
            if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                // Copies lm into a local because AreaAuth_end may null the field between the check
                // and its use.
                LocationManager locman = lm;
                if( locman == null ) return;
                GpsStatus gpss = locman.getGpsStatus(null);
                int nSattelite = 0;
                float max_snr = 0 ;
                for (GpsSatellite s : gpss.getSatellites()) {
                    nSattelite++;
                    float snr = s.getSnr();
                    if( max_snr < snr ) max_snr = snr;
                }
                satellite_count = nSattelite;
                satellite_snr = (int)max_snr;
            }
        }
    };

	/**
	 * Unbounded, so put in the listener does not block. The worker loop drains it with poll.
	 */
	LinkedBlockingQueue<Location> queue=new LinkedBlockingQueue<Location>();
	
	/**
	 * Only enqueues each fix. All filtering happens later on the worker thread.
	 */
	LocationListener location_listener = new LocationListener() {

		@Override
		public void onLocationChanged(Location first) {
			try{
				queue.put(first);
			}catch(Throwable ex){
				log.e("onLocationChanged:"+ex.getMessage());
			}
		}
		@Override public void onProviderDisabled(String provider) { }
		@Override public void onProviderEnabled(String provider) { }

		@Override public void onStatusChanged(String provider, int status, Bundle extras) { }
	};
	/**
	 * Written only by checkTestkProvider and only ever to true, so once set, every later mock
	 * check in this object returns 23.
	 */
	boolean mock_enabled = false;
	/**
	 * These provider and registration flags are written on the handler thread or the worker and
	 * read by the other, hence volatile.
	 */
	volatile boolean hasLocationProviderGPS = false;
	volatile boolean hasLocationProviderNetwork = false;
	volatile boolean hasLocationProviderPassive = false;
	volatile boolean isRegistedGPSSatelliteStatus = false;
	volatile boolean isRegistedLocationListenerGPS = false;
	volatile boolean isRegistedLocationListenerNetwork = false;
	volatile boolean isRegistedLocationListenerPassive = false;
	
	final CellLocationDocomo docomo_location_checker = new CellLocationDocomo();
	/**
	 * AreaAuth_step waits until this becomes true, which happens only when the area_option command
	 * arrives.
	 */
	boolean bHasAreaOption = false;
	boolean bDocomoCellLocation = false;
	
	/**
	 * First feeds any cached last-known fix into the queue, so the wait loop can accept it without
	 * waiting for a new update. It then asks for updates every 1000 ms at any distance, and
	 * returns false if that request throws.
	 */
	boolean registLocationListener(LocationManager m,String provider){
		try{
			Location last = m.getLastKnownLocation(provider);
			if( last != null ){
				log.d("last known location in provider "+ provider );
				location_listener.onLocationChanged(last);
			}
		}catch(Throwable ex){
			log.e("registLocationListener:"+ex.getMessage());
		}

		try{
			m.requestLocationUpdates(provider, 1000, 0f,location_listener );
			return true;
		}catch(Throwable ex){
			log.e("registLocationListener:"+ex.getMessage());
			return false;
		}
	}
	/**
	 * A single listener serves every provider, so one removeUpdates call stops all of them.
	 */
	void removeLocationListener(LocationManager m){
		try{
			m.removeUpdates(location_listener);
		}catch(Throwable ex){
			log.e("removeLocationListener:"+ex.getMessage());
		}
	}
	/**
	 * Any exception, such as a missing provider, counts as disabled.
	 */
	boolean checkServiceEnabled(LocationManager m,String provider){
		boolean b;
		try{
			b = lm.isProviderEnabled( provider );
		}catch(Throwable ex){
			ex.printStackTrace();
			b = false;
		}
		return b;
	}
	/**
	 * Calls setTestProviderEnabled for GPS and network. Success or an IllegalArgumentException
	 * marks mock locations as enabled, while a SecurityException leaves the flag unchanged.
	 */
	void checkTestkProvider(){
		String[] test_providers = { LocationManager.GPS_PROVIDER , LocationManager.NETWORK_PROVIDER };
		for( String prov : test_providers ){
			try{
				// succeeding here means mock locations are allowed
				lm.setTestProviderEnabled(prov,false);
				log.d("setTestProviderEnabled!!");
				mock_enabled = true;
			}catch(SecurityException ex){
				;
			}catch(IllegalArgumentException ex){
				mock_enabled = true;
			}
		}
	}

	/**
	 * The posted registrations check this flag, so one that runs after the wait loop has ended
	 * registers nothing.
	 */
	volatile boolean bAreaAuthProgress = false;

	/**
	 * Must run before AreaAuth_step, which uses cm and lm. It returns 23 when mock locations are
	 * detected, 20 on any exception and 0 otherwise.
	 */
	@Override public int AreaAuth_start(  ){
		try{
			
			cm = (ConnectivityManager)env.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			lm = (LocationManager)env.context.getSystemService( Context.LOCATION_SERVICE);

	        checkTestkProvider();

	    	if( mock_enabled ){
	    		log.e("!!mock_location detected.");
	    		return 23;
	    	}


		}catch(Throwable ex){
			ex.printStackTrace();
			return 20;
		}
		return 0;
	}
	
	/**
	 * Each teardown has its own try, so a failure in one, such as lm already being null, does not
	 * skip the others.
	 */
	@Override public void AreaAuth_end(){
		try{
			lm.removeGpsStatusListener(satellite_listener);
		}catch(Throwable ex){
			;
		}

		try{
			removeLocationListener(lm);
		}catch(Throwable ex){
			;
		}
		
		try{
			lm = null;
			cm = null;
		}catch(Throwable ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Holds flat name/value pairs, for example
	 * {"X-Solvolor-Connection","wifi","X-Solvolor-Location","35.681200,139.767100,gps"}.
	 */
	String[] extra_header;
	
	/**
	 * Return codes are 0 for success, 21 for no connected network, 22 for no usable provider, 23
	 * for mock locations, 24 for a mobile connection without a fix and 19 for an exception. The
	 * local list shadows the field, and the field is assigned only just before a return of 0.
	 */
	@Override public int AreaAuth_step(AreaAuthEnv auth_env){
		ArrayList<String> extra_header = new ArrayList<String>();
		try {
			auth_env.setProgress("ネットワーク接続を確認中…");

			boolean bConnectedOtherType = false;
			boolean bConnected3G = false;
			
	        // 接続中のネットワーク種別をヘッダーに入れる
			StringBuilder sb = new StringBuilder();
			// A connected type whose name starts with "wifi" counts as other, and every other
			// connected type counts as mobile. With both "mobile" and "wifi" connected, the header
			// is "mobile,wifi" and both flags are set.
			for(NetworkInfo ni : cm.getAllNetworkInfo() ){
				if( !ni.isConnected() ) continue;
				String typename = ni.getTypeName().toLowerCase(Locale.ROOT);
				if( sb.length() > 0 ) sb.append(',');
				sb.append(typename);
				if( typename.startsWith("wifi") ){
					bConnectedOtherType = true;
				}else{
					bConnected3G = true;
				}
				
				log.d("type=%d,%s state=%s avail=%s connected=%s CoC=%s"
					, ni.getType(), typename, ni.getState(), ni.isAvailable(), ni.isConnected()
					, ni.isConnectedOrConnecting() );
			}
			extra_header.add("X-Solvolor-Connection");
			extra_header.add(sb.toString());

			if( ! bConnected3G && ! bConnectedOtherType ){
				log.e("!!missing network connection!!");
		    	return 21;
			}
			
	        // ロケーション情報
	        CancelChecker cancel_checker = auth_env.getCancelChecker();
	        // Polls once a second until the area_option command arrives or the step is cancelled.
	        for(;;){
	        	if( cancel_checker.isCancelled() || bHasAreaOption ) break;
				auth_env.setProgress("地域判定の設定を確認しています");
	        	auth_env.getWorkerThread().waitEx(1000);
	        }
	        
	        hasLocationProviderGPS = checkServiceEnabled( lm, LocationManager.GPS_PROVIDER  );
	        hasLocationProviderNetwork = checkServiceEnabled( lm, LocationManager.NETWORK_PROVIDER  );
	        // The passive provider is checked only on API level 8 (FROYO) and above.
	        hasLocationProviderPassive = android.os.Build.VERSION.SDK_INT
	        	>= android.os.Build.VERSION_CODES.FROYO ?
	        	checkServiceEnabled( lm, LocationManager.PASSIVE_PROVIDER ) : false;
	        
			// Reset before any new registration, so the progress text reflects only this run.
			isRegistedGPSSatelliteStatus  = false;
			isRegistedLocationListenerGPS =  false;
			isRegistedLocationListenerNetwork =  false;
			isRegistedLocationListenerPassive = false;

        	boolean bNormalSeq         = true; // 通常シーケンス
			// Non-short-circuit OR of the three provider flags.
			boolean bLocationLoop = hasLocationProviderGPS | hasLocationProviderNetwork  | hasLocationProviderPassive;// 位置情報ループを回す
			
			AtomicBoolean docomo_got = new AtomicBoolean(false);
			AtomicBoolean docomo_end = new AtomicBoolean(false);
			
        	if( bNormalSeq ){
    			if( !bDocomoCellLocation ){
    	        	// Without the cell-location option, at least GPS or network is required.
    	        	if( !hasLocationProviderGPS && !hasLocationProviderNetwork ) {
    		        	return 22;
        			}
        			// With GPS preferred on a mobile connection, isValidLocation would reject
        			// every non-GPS fix, so having no GPS provider leaves nothing usable.
        			if( bPriorGPS && bConnected3G && ! hasLocationProviderGPS ){
        				log.e("!!missing GPS and missing wifi.");
        	        	return 22;
        			}
    			} else {
    				// ドコモ機を使っている場合だけ基地局の情報を使って地域判定を試みる
    				new Thread(){
    					@Override public void run(){
    						docomo_got.set( docomo_location_checker.getLocation(auth_env,env) );
    						docomo_end.set(true);
    					}
    				}.start();

        			// Turning the loop off here sends control to the branch that waits only for
        			// the cell result.
        			if( bPriorGPS && bConnected3G && ! hasLocationProviderGPS ){
        				// ドコモ携帯でGPSが無かった場合 networkやpassive等を使うべきではない
        				bLocationLoop = false;
        			}
    			}
        	}
        	
			if( bNormalSeq ){
				if( bLocationLoop ){
					// Checks for mock locations again right before fixes are collected.
					checkTestkProvider();
		        	if( mock_enabled ){
			    		log.e("!!mock_location detected.");
			    		return 23;
		        	}
					
	        	    if( ! cancel_checker.isCancelled()) auth_env.setProgress("位置情報を取得します…");
	        		final long timeStart = System.currentTimeMillis();
	        		// For example, a mobile connection gives a deadline 120 s after timeStart, and
	        		// wifi alone gives 15 s.
	        		final long timeEnd = timeStart + (bConnected3G ? gps_timeout_long : gps_timeout_short );
	        		ArrayList<Location> validated_location_list = new ArrayList<Location>();
	        		
					// Must be set before posting, or the posted registrations return without
					// registering.
					bAreaAuthProgress = true;
					{
						if( hasLocationProviderGPS ){
							// The registrations are posted to env.handler because
							// requestLocationUpdates without a looper argument delivers callbacks
							// on the calling thread's looper.
							env.handler.post(new Runnable(){
								@Override public void run(){
									if(! bAreaAuthProgress ) return;
									try{
										isRegistedLocationListenerGPS =  registLocationListener( lm ,LocationManager.GPS_PROVIDER  );
							        	try {
							        		if( isRegistedLocationListenerGPS){
												// Clears the satellite figures from any earlier run
												// before listening.
												satellite_count = satellite_snr = 0;
												isRegistedGPSSatelliteStatus = lm.addGpsStatusListener(satellite_listener);
							        		}
										} catch (Throwable e) {
											log.e(e.getMessage());
											isRegistedGPSSatelliteStatus = false;
										}
									}catch(Throwable ex){
										log.e(ex.getMessage());
										isRegistedLocationListenerGPS = false;
									}
								}
							});
						}
						if( hasLocationProviderNetwork  ){
							env.handler.post(new Runnable(){
								@Override public void run(){
									if(! bAreaAuthProgress ) return;
									try{
										isRegistedLocationListenerNetwork =  registLocationListener( lm ,LocationManager.NETWORK_PROVIDER  );
									}catch(Throwable ex){
										log.e(ex.getMessage());
										isRegistedLocationListenerNetwork = false;
									}
								}
							});
						}
						if( hasLocationProviderPassive && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO  ){
							env.handler.post(new Runnable(){
								@Override public void run(){
									if(! bAreaAuthProgress ) return;
									try{
										isRegistedLocationListenerPassive =  registLocationListener( lm ,LocationManager.PASSIVE_PROVIDER  );
									}catch(Throwable ex){
										log.e(ex.getMessage());
										isRegistedLocationListenerPassive = false;
									}
								}
							});
						}
						
						log.i("(waiting location update.");
						// Exits on cancel, on a cell result (which returns 0 at once), once there
						// is at least one valid fix and 3 s have passed, or at timeEnd. The
						// continue drains every queued fix before any time check.
						for(;;){
							if( cancel_checker.isCancelled() ) break;
							if( docomo_got.get() ){
								extra_header.add("X-Solvolor-Location");
								extra_header.add(String.format("%f,%f,%s" , docomo_location_checker.lat ,docomo_location_checker.lng,"docomo-cell"));
								this.extra_header = extra_header.toArray(new String[0]);
								return 0; 
							}
							long now = System.currentTimeMillis();
					        Location l = queue.poll();
					        if( l != null ){
					        	if( isValidLocation(l,now,bConnected3G) ) validated_location_list.add(l);
					        	continue;
					        }
					        // The 3 s minimum gives slower providers a chance to supply a more
					        // accurate fix.
					        if( validated_location_list.size() > 0 && (now - timeStart ) >= 3000 ) break;
					        
					        if( cancel_checker.isCancelled() ) break;
					        
				        	if( isRegistedGPSSatelliteStatus ){
				        		auth_env.setProgress(String.format("衛星数%s(強度%s)"
				        				,satellite_count	,satellite_snr	));
				        	}else if( isRegistedLocationListenerGPS ){
				        		auth_env.setProgress(String.format("GPS位置情報を確認しています…"));
				        	}else{
				        		auth_env.setProgress(String.format("ネットワーク位置情報を確認しています…"));
				        	}

				        	// Mock locations are rechecked on every idle pass, so turning them on
				        	// mid-wait fails the step with 23.
				        	checkTestkProvider();
				        	if( mock_enabled ){
					    		log.e("!!mock_location detected.");
					    		return 23;
				        	}

					        long remain = timeEnd - System.currentTimeMillis();
					        if( remain <= 0 ) break;
					        
					        log.v("waiting location. remain="+(remain/1000));
							WorkerBase wt = auth_env.getWorkerThread();
					        // Waits at most 1 s so cancellation and progress stay responsive, and
					        // less when less time remains.
					        wt.waitEx(remain>1000?1000:remain );
						}
						// Stops the cell lookup once fix collection has ended.
						docomo_location_checker.cancel();
					}
			        log.i(")waiting location update");
			        // Cleared so that registrations still queued on the handler skip their work.
			        bAreaAuthProgress = false;
				
					Location current_location = null;
					if( validated_location_list.isEmpty() ){
					}else{
						// Sorts by ascending accuracy radius, with fixes lacking accuracy last, so
						// index 0 is the most precise. A 30 m GPS fix is chosen over an 800 m
						// network fix.
						Collections.sort(
							validated_location_list ,new Comparator<Location>(){
								@Override public int compare(Location a, Location b) {
									 // 正…左が右より大きい 
									float acc_a = a.hasAccuracy() ? a.getAccuracy() : Float.MAX_VALUE;
									float acc_b = b.hasAccuracy() ? b.getAccuracy() : Float.MAX_VALUE;
									float diff = (acc_a - acc_b );
									if( diff < 0 ){
										return -1;
									}else if( diff > 0 ){
										return +1;
									}else{
										return +0;
									}
								}
	
							}
						);
						current_location = validated_location_list.get(0);
						
						log.w("[acc=%.2f old=%.2fh %s] selected." , current_location.getAccuracy() , ( System.currentTimeMillis() - current_location.getTime() ) / (3600*1000f) , current_location.getProvider() );
			        	extra_header.add("X-Solvolor-Location");
			        	// %f prints six decimals, for example "35.681200,139.767100,gps".
			        	extra_header.add(String.format("%f,%f,%s" , current_location.getLatitude() ,current_location.getLongitude(),current_location.getProvider() ));
					}
	
					// Without a fix, a wifi-only connection continues and a mobile connection
					// fails with 24.
					if( bConnected3G && current_location == null ){
			    		log.e("cannot use IP-location, missing wireless network.");
			    		return 24;
					}
				} else if( bDocomoCellLocation )  {
					// ドコモ使ってるけどGPSがOFFとかLocationProviderがなかった場合の展開 
					for(;;){
						if( cancel_checker.isCancelled() ) break;
						if( !docomo_end.get() ){
							auth_env.getWorkerThread().waitEx(333);
							continue;
						}
						if( ! docomo_got.get() ) break;
						log.d("got cell location..");
						extra_header.add("X-Solvolor-Location");
						extra_header.add(String.format("%f,%f,%s" , docomo_location_checker.lat ,docomo_location_checker.lng,"docomo-cell"));
						this.extra_header = extra_header.toArray(new String[0]);
						return 0; 
					}
					docomo_location_checker.cancel();
				}
			}
			// A last mock check before any success return.
			checkTestkProvider();
        	if( mock_enabled ){
	    		log.e("!!mock_location detected.");
	    		return 23;
        	}

			// wifiのみの場合位置情報がない状態でも続行する
			this.extra_header = extra_header.toArray(new String[0]);
			return 0;
			
		}catch(Throwable ex){
			ex.printStackTrace();
		}
		return 19;
	}

	/**
	 * For each station and each logo spec entry, picks a density-scaled logo and downloads it on a
	 * four-thread pool, then polls every 333 ms. Returns 0 when all downloads succeed, 15 when any
	 * fail, 14 on cancel and 20 when no logo exists or on an exception.
	 */
	@Override public int prepareStationLogo(AreaAuthEnv auth_env,ArrayList<SolvolorStation> station_list){
		float density = env.resources.getDisplayMetrics().density;
		File cache_dir = env.context.getFileStreamPath("station-logo");
		cache_dir.mkdir();
		ExecutorService exec = null;
		

		try{
			auth_env.setProgress("放送局の情報を取得しています…");
			
			final AtomicInteger state_end = new AtomicInteger(0);
			final AtomicInteger state_error = new AtomicInteger(0);
			final ArrayList<HTTPClient> client_list = new ArrayList<HTTPClient>();
			
			// Fixed at four threads, with an unbounded queue holding the remaining downloads.
			exec = new ThreadPoolExecutor(4,4,333,TimeUnit.MICROSECONDS,new LinkedBlockingQueue<Runnable>());
			for( final SolvolorStation station : station_list ){
				for(int i=0;i<station_logo_spec.length;i+=3){
					final int logo_id = station_logo_spec[i];
					int width  = station_logo_spec[i+1];
					int height = station_logo_spec[i+2];
					// Adding 0.5 before truncation rounds to the nearest pixel. At density 1.5,
					// 172x40 becomes 258x60.
					final String url  = chooseLogoImage(station,(int)(0.5+width*density),(int)(0.5+height*density));
					if( url == null ){
						// Cancels the clients already created before failing the whole step.
						for(HTTPClient client :  client_list ) client.cancel();
						return 20;
					}
					int image_id = logo_id;
					final String fname = getStationLogoFileName( station.id , image_id );
					// Each download has its own client so it can be cancelled individually. All of
					// them share the step's cancel checker.
					final HTTPClient client = new HTTPClient(30 *1000,10,"station-logo",auth_env.getCancelChecker());
					client_list.add(client);

					exec.execute(new Runnable(){
						@Override public void run() {
							// The target is station-logo/<id>-<logo_id> under the app files
							// directory, inside the cache_dir created above.
							File file = client.getFile(null,new String[]{ url  }, new File( env.context.getFileStreamPath(""), fname ));
							if( file == null ){
								log.e("download failed: %s", url );
								state_error.incrementAndGet();
							}
							// Counts failures as finished too, so the wait loop still ends.
							state_end.incrementAndGet();
						}
					});
				}
			}

			for(;;){
				if( auth_env.getCancelChecker().isCancelled() ){
					for(HTTPClient client :  client_list ) client.cancel();
					return 14;
				}
				// client_list has one entry per submitted task, so this compares finished tasks
				// against submitted ones.
				if( state_end.get() >= client_list.size() ) break;
				auth_env.getWorkerThread().waitEx(333);
			}
			return state_error.get() == 0 ? 0 : 15;
		}catch( Throwable ex ){
			ex.printStackTrace();
		}finally{
			// Runs on every return, including the early ones. shutdown stops new submissions and
			// lets queued tasks finish.
			if( exec != null ) exec.shutdown();
		}
		return 20;
	}

	/**
	 * Finds the spec entry matching id, downloads that logo to the same file name
	 * prepareStationLogo uses, and decodes it. Returns null for an unknown id, no logo, a failed
	 * download or any exception.
	 */
	public Bitmap loadStationLogoForAlarmList(HTTPClient client, File cache_dir, SolvolorStation station,int id){
		
		float density = env.density;
		try{
			for(int i=0;i<station_logo_spec.length;i+=3){
				int logo_id = station_logo_spec[i];
				int width  = station_logo_spec[i+1];
				int height = station_logo_spec[i+2];
				if( id != logo_id ) continue;
				String url = chooseLogoImage(station,(int)(0.5+width*density),(int)(0.5+height*density));
				if( url == null )  return null;
				int image_id = logo_id;
		        String fname = getStationLogoFileName( station.id , image_id );
				File file =  client.getFile(null, new String[]{ url  },new File( env.context.getFileStreamPath(""), fname) );
				if( file == null ){
					log.e("download failed: %s",url);
					return null;
				}
				return BitmapFactory.decodeFile( file.getPath() );
			}
		}catch(Throwable ex){
			ex.printStackTrace();
		}
		return null;
	}
	
	// logo id, width, height
	final static int station_logo_spec[]= {
		1,172,40,
		2,112,50,
	};

	static final int abs(int a){
		return a < 0 ? -a : a; 
	}

	/**
	 * First considers only logos no larger than the target in either dimension and picks the
	 * smallest sum of width and height differences, keeping the earlier logo on ties. If none
	 * fits, it picks the closest logo of any size. For a 344x80 target, 300x70 scores 54 and loses
	 * to 340x80, which scores 4. Returns null only when the list is empty.
	 */
	static String chooseLogoImage(SolvolorStation station,int width, int height){
		
		int choosed_score=0;
		SolvolorStationLogo choosed = null;
		{
			for(SolvolorStationLogo logo : station.logo_list){
				if( logo.width > width || logo.height > height  ) continue;
				int score = abs(logo.width-width) + abs(logo.height-height);
				if( choosed == null || score < choosed_score ){
					choosed_score = score;
					choosed = logo; 
				}
			}
		}
		if( choosed == null ){
			// width/height がそれよりも大きい画像を選ぶ
			for(SolvolorStationLogo logo : station.logo_list){
				int score = abs(logo.width-width) + abs(logo.height-height);
				if( choosed == null || score < choosed_score ){
					choosed_score = score;
					choosed = logo; 
				}
			}
		}
		String logo_url;
		if( choosed == null ){
			logo_url = null;
			log.e("cannot choose size of station logo. requires size=%d,%d",width,height);
		}else{
			log.d("station logo. size=%d,%d",choosed.width,choosed.height);
			logo_url = choosed.url;
		}
		return logo_url;
	}

	/**
	 * The path is relative to the app files directory and is filled with the station id and logo
	 * id.
	 */
	public static final String station_imgfile ="station-logo/%s-%d";

	public static String getStationLogoFileName(String station_id,int image_id){
        return String.format(station_imgfile, station_id , image_id);
	}

	/**
	 * "spmode_url" reports the cell checker's value. "area_option" stores the option flags and
	 * releases the wait in AreaAuth_step. "get_extra_header" returns the last stored header array,
	 * which may be null.
	 */
	@Override public Bundle onReceiveMetaCommand(String cmd,Bundle args){
		Bundle result = new Bundle();
		if( "spmode_url".equals(cmd) ){
			result.putString("spmode_url",docomo_location_checker.spmode_url.get());
		}else if( "area_option".equals(cmd) ){
			bHasAreaOption = true;
			bDocomoCellLocation = args.getBoolean("cbDocomoCellLocation",false);
			bPriorGPS = args.getBoolean("cbPriorGPS",false);
		}
		if(  "get_extra_header".equals(cmd)  ) result.putStringArray("extra_header", extra_header );
		return result;
	}

	/**
	 * Does nothing when a config already exists, unless force is set.
	 */
	public static void prepare_config( Context context , boolean force){
		if( !force && config != null  ) return;
		log.d("prepare service configuration. context=%s force=%s",context.getClass().getSimpleName(),force);
		config = new ServerConfig( context );
	}

	public static void clearConfig() {
		if( config != null ){
			log.d("clear service configuration.");
			config = null;
		}
	}
	
	public static final String DATA_PROVIDER_AUTHORITY = "jp.solvolor.Player.Data";

	/**
	 * The area id and date are concatenated into the query without encoding.
	 */
	static public String getProgramDateURL(String areaid,String strDate){
		return config.host_ssl+"/v2/api/program/date?area_id="+areaid+"&date="+strDate;
	}
	/**
	 * Builds the same path shape as key 110, with app_id and the area id filled in.
	 */
	static public String getAreaFeedURL(String areaid){
		return config.host_http+"/v2/areafeed/"+config.app_id+"/"+areaid+".xml";

	}
	static public String getStationSelectURL(String areaid){
		return String.format(config.station_select_url, areaid );
	}

}
