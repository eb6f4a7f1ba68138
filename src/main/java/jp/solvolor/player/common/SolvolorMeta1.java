/*
 * Supplies the player's app-specific metadata to the shared SolvolorMeta base: app name and
 * version, install and device identifiers, server hosts and URLs, resource ids and API key bytes.
 * The constructor sets the host fields in order: built-in defaults, then the service config
 * manager's URLs when one exists, then (in developer mode only) an external config file or debug
 * preferences; getURL reads the result. Area authentication and state persistence are passed to a
 * LocationChecker, and update checks to an UpdateCheckerBG. Station logos, program fallback images
 * and campaign images are downloaded on a four-thread pool while the caller's worker thread polls
 * for completion or cancellation.
 */
package jp.solvolor.player.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;

import androidx.core.app.JobIntentService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jp.solvolor.LibBase.AreaAuthEnv;
import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibBase.SolvolorCampaign;
import jp.solvolor.LibBase.SolvolorHostServerUrl;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorServiceConfig;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorStationLogo;
import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.k.k;
import jp.solvolor.player.App1;
import jp.solvolor.player.R;
import jp.solvolor.player.alarm.AlarmService;
import jp.solvolor.player.alarm.OnTimerService;
import jp.solvolor.player.service.PlayService;

import org.json.JSONException;
import org.json.JSONObject;

public class SolvolorMeta1 extends SolvolorMeta<PlayService> {
	/**
	 * Taken from the build flavor; when false the constructor skips every external override and
	 * getAPIPartialKey always asks the native key source.
	 */
	public final static boolean DEVELOPER_MODE=SolvolorBuildFlavor.DEVELOPER_MODE;


	/**
	 * Filled lazily by getInstallID while holding the lock on this, then reused for the life of
	 * the object.
	 */
	private       String install_id=null;
    private final HelperEnv env;

	static final 	LogCategory log=new LogCategory("RkMeta1");


	/**
	 * Appended to "jp.solvolor.player." to build the explicit component name used by
	 * makeCustomSchemaURL and createNotificationIntent.
	 */
	public static final String CLASS_ACTIVITY="InitTermActivity";
	public static final String CLASS_SERVICE_PLAY="PlayService";
	public static final String CLASS_SERVICE_ALARM="AlarmService";
	public static final String CLASS_SERVICE_ONTIMER="OnTimerService";

	/**
	 * Job ids handed to JobIntentService.enqueueWork; each service class is given its own id.
	 */
	private static final int JOB_ID_ALARM=1;
	private static final int JOB_ID_ONTIMER=2;



	public @Override
	String getAppName() {
		return env.context.getString(R.string.AppName);
	}


	public @Override
	String getAppID(){
		return app_id;
	}





	public @Override
	Class<PlayService> getServiceClass(){
		return PlayService.class;
	}



    public @Override
    String getPlayServiceClassName(){
        return CLASS_SERVICE_PLAY;
    }






    public @Override
    String getPlayStatusStickyActionName(){
        return "jp.solvolor.player:PLAY_STATUS";
    }




	public @Override
	boolean isDeveloperMode(){
		return DEVELOPER_MODE;
	}



	/**
	 * Set only from the external config in developer mode; a nonzero value replaces the
	 * server-supplied time in getRemainingTime/getAvailableTime, and 0 means no override.
	 */
	public int remaining_time_override=0;
	public int available_time_override=0;



	/**
	 * Parses the string as decimal and multiplies by 1000, e.g. "90" gives 90000; a nonzero
	 * override takes precedence, and null or unparseable text yields 0 because parseInt throws and
	 * the catch returns 0.
	 */
	public @Override
	int getRemainingTime(String remaining_time){
		if(remaining_time_override!=0){
			return remaining_time_override*1000;
		}
		int time_ms;
		try{
			time_ms=Integer.parseInt(remaining_time,10);
		}catch (Throwable t){
			return 0;
		}
		return time_ms*1000;
	}
	/**
	 * Same rule as getRemainingTime: override times 1000 if set, otherwise the decimal value times
	 * 1000, and 0 for null or bad text.
	 */
	public @Override
	int getAvailableTime(String available_time){
		if(available_time_override!=0){
			return available_time_override*1000;
		}
		int time_ms;
		try{
			time_ms=Integer.parseInt(available_time,10);
		}catch (Throwable t){
			return 0;
		}
		return time_ms*1000;
	}


	public @Override
	AreaAuthError checkUpdate(AreaAuthEnv env, SolvolorServiceConfig config){
		return update_checker.check(env,config);
	}

	/**
	 * Cached after the first lookup; on NameNotFoundException "???" is cached too, so the package
	 * lookup is not retried.
	 */
	private String app_version;
	public @Override
	String getAppVersion(){
		synchronized (this){
			if(app_version==null){
				try{
					String      pack_name=env.context.getPackageName();
					PackageInfo packageInfo=env.context.getPackageManager().getPackageInfo(pack_name,PackageManager.GET_META_DATA);

					app_version=packageInfo.versionName;
				}catch (PackageManager.NameNotFoundException e){
					app_version="???";
				}
			}
			return app_version;
		}
	}


	/**
	 * Maps the base class's numeric resource ids: 20 is the status icon drawable and 21 returns
	 * the literal 1; any other id throws AssertionError.
	 */
	public @Override
	int getResID(int id){
		switch (id){
			case 20:
				return R.drawable.ic_status23_solvolor;
			case 21:
				return 1;
			default:
				throw new AssertionError("SolvolorMeta.getResID() missing data for id "+id);
		}
	}
    public @Override
    String getShowCompanionBannerActionName(){
        return "jp.solvolor.player:SHOW_COMPANION_BANNER";
    }
    public @Override
    String getCloseCompanionBannerActionName(){
        return "jp.solvolor.player:CLOSE_COMPANION_BANNER";
    }

	/**
	 * Formats a string resource with the given arguments through Context.getString.
	 */
	public @Override
	String getText(int res_id,Object ...args){
		return env.context.getString(res_id,args);
	}


    /**
     * Default app id; replaced only by the "app_id" key of the developer external config.
     */
    private String app_id="YOUR_APP_ID";


	/**
	 * Static, unlike the other hosts, so the constructor or setHostServerUrl on any instance
	 * changes the value seen by every reader.
	 */
	public static String host_http ="http://service.example";



	private String host_ssl      ="https://service.example";
	private String host_ssl_v7   ="https://api.service.example";
	private String host_account  ="https://accounts.service.example";
	private String host_log      ="http://log.service.example";
	private String host_log2     ="http://log2.service.example";
	private String host_log_share="http://beacon.service.example";
	/**
	 * No assignment outside this declaration touches this field, so id 57 in getURL always returns
	 * this value.
	 */
	private String host_solvolor   ="solvolor://service.example";

	private String device_name;


    /**
     * In developer mode, use_extra_key makes getAPIPartialKey read key bytes from an external
     * file; is_area_select is reported to LocationChecker via isFreeLocationMode.
     */
    public boolean use_extra_key=false;
    public  boolean is_area_select=false;

	final public LocationChecker location_checker;
	final public UpdateCheckerBG update_checker;

    /**
     * The order matters: config-manager URLs first, developer overrides second so they win, and
     * the two final checker fields last.
     */
    public SolvolorMeta1(HelperEnv env_){
        env=env_;

	    if(App1.serviceConfigManager!=null){
		    setHostServerUrl(App1.serviceConfigManager.getHostServerUrls());
	    }
	    if(DEVELOPER_MODE){
		    try{
			    // Looks for "r-extra.conf" in the external storage root; a missing file lands in
			    // the FileNotFoundException branch, which applies debug preference domains
			    // instead.
			    File                  file= new File(Environment.getExternalStorageDirectory(),"r-extra.conf");
			    log.d("external config: %s",file.toString());
			    FileInputStream       in  =new FileInputStream(file);
			    try{
				    ByteArrayOutputStream out                =new ByteArrayOutputStream();
				    byte[]                buff               =new byte[1024];
				    for(; ; ){
					    int r=in.read(buff);
					    // read returns -1 at end of stream; stopping on 0 as well ends the copy on
					    // an empty read.
					    if(r<=0) break;
					    out.write(buff,0,r);
				    }

				    JSONObject extra_conf=new JSONObject(TextUtil.decodeUTF8(out.toByteArray()));
				    {
					    // getString throws when "extra_auth" is absent, which reaches the
					    // Throwable catch, so none of the overrides are applied.
					    String     extra_auth=extra_conf.getString("extra_auth");
					    if(extra_auth!=null){
						    // The value is hashed with md5 100 times in a chain, and only a result
						    // equal to the fixed hex digest enables the overrides below.
						    for(int i=0;i<100;i++)extra_auth=md5(extra_auth);

						    if("22201299b6f2672f9b4b4833bad1694".equals(extra_auth)){
							    log.d("external config found.");
							    // Each read_conf_* keeps the current value when the key is absent
							    // or unreadable; host_ssl_v7 is read from the "host_recommend"
							    // key, and both time overrides default to 0 rather than to their
							    // current values.
							    host_ssl       =read_conf_string(host_ssl      ,extra_conf,"host_ssl"      );
							    host_ssl_v7    =read_conf_string(host_ssl_v7   ,extra_conf,"host_recommend");
							    host_http      =read_conf_string(host_http     ,extra_conf,"host_http"     );
							    host_log       =read_conf_string(host_log      ,extra_conf,"host_log"      );
							    host_log2      =read_conf_string(host_log2     ,extra_conf,"host_log2"     );
							    host_log_share =read_conf_string(host_log_share,extra_conf,"host_log_share");

							    app_id        =read_conf_string(app_id           ,extra_conf,"app_id"           );
							    use_extra_key =read_conf_boolean(use_extra_key    ,extra_conf,"use_extra_key"    );
							    is_area_select=read_conf_boolean(is_area_select   ,extra_conf,"is_area_select"   );
							    remaining_time_override=read_conf_int(0,extra_conf,"remaining_time");
							    available_time_override=read_conf_int(0,extra_conf,"available_time");
						    }
					    }
				    }
			    }finally{
				    in.close();
			    }
		    }catch (FileNotFoundException e){
			    log.d("external config not found.");

			    {
				    String domain=PreferencesUtils.getString(env.context,"KEY_DEBUG_SELECT_DOMAIN",null);
				    if(domain!=null){
					    host_ssl="https://"+domain;
					    host_http="http://"+domain;
					    host_log="http://log."+domain;
					    host_log2="http://log2."+domain;
					    host_log_share="http://beacon."+domain;
				    }
			    }
			    {
				    String domain=PreferencesUtils.getString(env.context,"KEY_DEBUG_SELECT_API_DOMAIN",null);
				    if(domain!=null){
					    host_ssl_v7="https://"+domain;
				    }
			    }
			    {
				    String domain=PreferencesUtils.getString(env.context,"KEY_DEBUG_SELECT_ACCOUNT_DOMAIN",null);
				    if(domain!=null){
					    host_account="https://"+domain;
				    }
			    }
		    }catch (Throwable e){
			    log.d("external config read error.");
			    e.printStackTrace();
		    }
	    }
	    // The callback reads is_area_select on each call, so a later change to the field is seen
	    // by the location checker.
	    location_checker=new LocationChecker(env,new LocationChecker.Callback(){
		    public @Override boolean isFreeLocationMode(){
			    return is_area_select;
		    }
	    });
	    update_checker=new UpdateCheckerBG(env);
    }

    public final static String DATA_PROVIDER_AUTHORITY="jp.solvolor.player.Data";

    /**
     * Ids for composed API URLs, resolved by getURL before it falls back to the base class.
     */
    public final static int URL_V3_FEED     =100160;
    public final static int URL_V2_SEARCH   =100161;
    public final static int URL_V3_SNS_POST =100162;
    public final static int URL_V3_SNS_DELETE=100163;


	/**
	 * Ids 50 to 57 return the current host fields; the composed ids append paths to getURL(51) or
	 * getURL(50), so host overrides carry into them. URL_V3_FEED needs two args, e.g. "a","b"
	 * gives host_http+"/v3/feed/android/a/b.xml", and fewer throws ArrayIndexOutOfBoundsException.
	 * Id 18 returns a pattern for the caller to format, and unknown ids go to super.
	 */
	public @Override
	String getURL(int id, Object ...args) {
        switch(id){
	        case 18: return "feedicon-%s-%s-%s.png";
            case 50:return host_ssl;
	        case 55:return host_ssl_v7;
	        case 56:return host_account;
	        case 51:return host_http;
            case 52:return    host_log;
	        case 53:return    host_log2;
	        case 54:return    host_log_share;
	        case 57:return host_solvolor;
		    case URL_V3_FEED     :return getURL(51)+String.format("/v3/feed/android/%s/%s.xml",args[0],args[1]);
	        case URL_V2_SEARCH   :return getURL(50)                       +"/v2/api/program/search";  // 検索API
            case URL_V3_SNS_POST :return getURL(50)                       +"/v3/api/sns/solvolor-update";  // SNS投稿
	        case URL_V3_SNS_DELETE:return getURL(50)                       +"/v3/api/sns/solvolor-delete";  // SNS削除
        }
        return super.getURL(id,args);
    }





	/**
	 * Returns "_cache/<sub_dir_>" under the app's private files directory; mkdirs runs on each
	 * call and its result is ignored.
	 */
	public static File getCacheDir(Context context,String sub_dir_){
		File cache=new File(context.getFileStreamPath("_cache"),sub_dir_);
		cache.mkdirs();
		return cache;
	}

	/**
	 * Loads the id from the config preferences, or creates and stores one, then keeps it in
	 * memory.
	 */
	public @Override
	String getInstallID() {
		synchronized (this){
			if(install_id==null){
				try{
					SharedPreferences conf     =SolvolorPref.getConfig(env.context);
					String            i_id     =conf.getString("install_id",null);
					if(i_id==null){
						//作る
						Random rand       =new Random();
						StringBuilder sb             =new StringBuilder();
						// Seeds Random with uptime+111 and loops, appending uptime, wall-clock
						// time and a random long and sleeping 10 ms, until uptime reaches that
						// start; that is roughly 111 ms, or about a dozen rounds.
						long          start_time     =SystemClock.uptimeMillis()+111;
						rand.setSeed(start_time);
						for(;;){
							long uptimeMillis=SystemClock.uptimeMillis();
							sb.append(uptimeMillis)
									.append(System.currentTimeMillis())
									.append(rand.nextLong())
							;
							if(uptimeMillis>=start_time)break;
							Thread.sleep(10);
						}

						// The MD5 of the gathered text becomes the id; commit() writes it
						// synchronously before the value is used.
						i_id=TextUtil.digestMD5(sb.toString());
						//登録
						SharedPreferences.Editor editor=conf.edit();
						editor.putString("install_id",i_id);
						editor.commit();
						log.e("getInstallID: id generated. %s",i_id);
					}else{
						log.e("getInstallID: id loaded. %s",i_id);
					}
					install_id=i_id;
				}catch (Throwable e){
					log.e("getInstallID: failed!");
					e.printStackTrace();
					// Any failure, including an interrupted sleep, gives "unknown", which is
					// cached in memory but not stored, so a new process tries again.
					install_id="unknown";
				}
			}
			return install_id;
		}
	}

	/**
	 * Uses the first of MODEL, PRODUCT and DEVICE whose normalized form has at least 2 characters,
	 * else "nazo", and prefixes the SDK level; e.g. SDK 30 and "abc" give "30.abc". The result is
	 * cut to 32 characters and cached.
	 */
	public @Override
	String getDeviceName() {
		synchronized(this){
			if(device_name==null){
				String device_model="nazo";
				for(String m:new String[]{Build.MODEL,Build.PRODUCT,Build.DEVICE}){
					if(m==null)continue;
					m=TextUtil.normalizeDeviceName(m);
					if(m.length()>=2){
						device_model=m;
						break;
					}
				}

				String dn=String.format("%d.%s",Build.VERSION.SDK_INT,device_model);
				if(dn.length()>32) dn=dn.substring(0,32);
				device_name=dn;

			}
			return device_name;
		}
	}

	/**
	 * Events 101 and 203 are ignored quietly; any other event is logged with its name.
	 */
	public @Override
	void onEvent(int event_type,int data){
		switch (event_type){
			case 101:
				break;
			case 203:
				break;
			default:
				log.d("SolvolorMEta1: event received. %d %s",event_type,SolvolorEventListener.getEventName(event_type));
				break;
		}
	}

	// -----------------------------------------------------------------------------------

	public static void startAlarmService(Context context){
		// From API 21 the work is enqueued on AlarmService under JOB_ID_ALARM; older versions
		// start the service directly. The intent carries no extras either way.
		Intent intent=new Intent();

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			JobIntentService.enqueueWork(context,AlarmService.class,JOB_ID_ALARM,intent);
		}else{
			intent.setComponent(new ComponentName(context,AlarmService.class));
			context.startService(intent);

		}
	}
	/**
	 * Same dispatch as startAlarmService, for OnTimerService under JOB_ID_ONTIMER.
	 */
	public static void startOnTimerService(Context context){
		Intent intent=new Intent();

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			JobIntentService.enqueueWork(context,OnTimerService.class,JOB_ID_ONTIMER,intent);
		}else{
			intent.setComponent(new ComponentName(context,OnTimerService.class));
			context.startService(intent);

		}
	}

    /**
     * Targets InitTermActivity with a custom-scheme URI whose path is param_; NEW_TASK lets the
     * intent be started from a non-activity context.
     */
    public Intent makeCustomSchemaURL(String param_,boolean direct_){
        Intent intent=new Intent();
        intent.setComponent(new ComponentName(env.context.getPackageName(),"jp.solvolor.player."+CLASS_ACTIVITY));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri=Uri.parse("solvolor://service.example/"+param_);
        log.d("makeCustomSchemaURL uri=%s",uri.toString());
        intent.setData(uri);

        return intent;
    }
    /**
     * Builds a launcher-style MAIN/LAUNCHER intent for the same activity, for use when the user
     * taps the notification.
     */
    @Override
    public Intent createNotificationIntent() {
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setComponent(new ComponentName(env.context.getPackageName(),"jp.solvolor.player."+CLASS_ACTIVITY));
        return notificationIntent;
    }

	/**
	 * In developer mode with use_extra_key, returns length bytes starting at offset from
	 * "r-extra.jpg" in external storage. A missing file is ignored silently and other errors are
	 * printed; both fall through to the native key source, which fills a new array of that length.
	 */
	public @Override
	byte[] getAPIPartialKey(int offset, int length) {
        if(DEVELOPER_MODE){
            if(use_extra_key){
                try{
                    {
                        File                  file= new File(Environment.getExternalStorageDirectory(),"r-extra.jpg");
                        FileInputStream       in  =new FileInputStream(file);
                        try{
                            in   .skip(offset);
                            byte[] key = new byte[length];
                            in   . read(key,0,length);
                            return key;
                        }finally{
                            in.close();
                        }
                    }
                }catch(FileNotFoundException e){
                }catch (Throwable e){
                    e.printStackTrace();
                }

            }
        }
        return k.getKeyNative2(new byte[length],offset,length);
    }









	public @Override
	ArrayList<String> getAPIAuthHeader(){
		// Returns the checker's own header list rather than a copy.
		return location_checker.extra_header;
	}
	/**
	 * The area authentication calls and meta commands are all forwarded to location_checker, which
	 * holds their state.
	 */
	public @Override
	AreaAuthError AreaAuth_start(boolean is_in_free_area){
		return location_checker.AreaAuth_start(is_in_free_area);
	}
	public @Override
	void AreaAuth_end(){
		location_checker.AreaAuth_end();
	}
	public @Override
	AreaAuthError AreaAuth_step(AreaAuthEnv env){
		return location_checker.AreaAuth_step(env);
	}
	public @Override
	Bundle onReceiveMetaCommand(String command,Bundle param){
		return location_checker.onReceiveMetaCommand(command,param);
	}

	/**
	 * The old splash screen's area-check options (prior GPS, docomo cell location), handed to the
	 * location check as the "area_option" command; clearAreaOption hands on none.
	 */
	public void setAreaOption(SharedPreferences pref){
		Bundle b=new Bundle();
		b.putBoolean("cbPriorGPS",pref.getBoolean(jp.solvolor.LibBase.SolvolorPref.KEY_AREACHECK_PRIOR_GPS,false));
		b.putBoolean("cbDocomoCellLocation",pref.getBoolean(jp.solvolor.LibBase.SolvolorPref.KEY_AREACHECK_CELL_LOCATION_DOCOMO,false));
		onReceiveMetaCommand("area_option",b);
	}
	/**
	 * Sends "area_option" with an empty bundle.
	 */
	public void clearAreaOption(){
		onReceiveMetaCommand("area_option",new Bundle());
	}
	/**
	 * Persisted state is the location checker's state alone; decodeState restores it.
	 */
	public @Override
	JSONObject encodeState() throws JSONException{
		return location_checker.encodeState();
	}
	public @Override
	void decodeState(JSONObject x){
		location_checker.decodeState(x);
	}



	// -----------------------------------------------------------------------------------
	// stations

		
	public @Override
	AreaAuthError prepareStationLogo(AreaAuthEnv env,ArrayList<SolvolorStation> station_list,SolvolorServiceConfig config){
		// Logo sizes in station_logo_spec are scaled by screen density with rounding, e.g. 129x30
		// at density 2.0 requests 258x60.
		float density           =this.env.resources.getDisplayMetrics().density;

		// Cutting from the first "/" of "station-logo/%s-%d" gives "station-logo", created so the
		// downloads have a parent directory.
		String        root_dir_str=station_imgfile.replaceFirst("/.+$","");
		this.env.context.getFileStreamPath(root_dir_str).mkdir();

		ThreadPoolExecutor executor=null;
		try{

			env.setProgress("放送局の情報を取得しています…");
			//
			final AtomicInteger state_end  =new AtomicInteger(0);
			// state_end counts finished tasks whether or not they succeeded, and state_error
			// counts failures; each task has one client in arr_clients, so the wait compares
			// state_end with its size.
			final AtomicInteger state_error=new AtomicInteger(0);

			final ArrayList<HTTPClient>  arr_clients=new ArrayList<HTTPClient>();

			// A fixed pool of 4 threads with an unbounded queue: every download is queued first,
			// and the waiting happens afterwards.
			executor=new ThreadPoolExecutor(4,4,333,TimeUnit.MICROSECONDS,new LinkedBlockingQueue<Runnable>());


			//
			for(final SolvolorStation station: station_list){
				// The spec array is read in triples of id, width and height.
				for(int i=0;i<station_logo_spec.length;i+=3){
					//
					final int logo_id     =station_logo_spec[i];
					final int logo_width  =(int)(station_logo_spec[i+1]*density+0.5);
					final int logo_height =(int)(station_logo_spec[i+2]*density+0.5);

					final String logo_url =chooseLogoImage(station, logo_width, logo_height);
					// A station with no logo at all aborts the whole step: clients already queued
					// are cancelled and Resource is returned, and the finally block shuts the pool
					// down without waiting.
					if (logo_url == null) {
						for (HTTPClient x : arr_clients) {
							x.cancel();
						}

						return AreaAuthError.Resource;
					}

					final String fn = getStationLogoFileName(station.id, logo_id);
					// Each download gets its own client so it can be cancelled, and it shares the
					// environment's cancel checker.
					final HTTPClient client = new HTTPClient(30000, 10, "station-logo", env.getCancelChecker());
					arr_clients.add(client);


					//
					executor.execute(new Runnable(){
						public void run(){
							// The file is saved under the app's private files directory at the
							// relative name, e.g. "station-logo/<id>-1"; a null result counts as a
							// failure.
							File fo=client.getFile(null,new String[]{logo_url},new File(SolvolorMeta1.this.env.context.getFileStreamPath(""),fn));
							if(fo==null){
								log.e("download failed: %s",logo_url);
								state_error.incrementAndGet();
							}
							state_end.incrementAndGet();
						}
					});
				}

			}
			{//番組デフォルト画像取得
				String f_name;
				File np_plt_dir=this.env.context.getFileStreamPath("program-fallback");
				np_plt_dir . mkdir();
				//
				{
					f_name = getProgramImageFilenameLive();
					// A null URL list skips this image without queuing a task, so it does not
					// count toward completion.
					final String[] urls = config.get("program_default_image_live");
					if(urls != null){
						final String dest_fn = f_name;
						final HTTPClient client = new HTTPClient(30000, 10, "station-logo", env.getCancelChecker());
						arr_clients.add(client);
						executor.execute(new Runnable() {
							public void run() {
								File fo = client.getFile(null, urls, new File(SolvolorMeta1.this.env.context.getFileStreamPath(""), dest_fn));
								if(fo == null){
									log.e("download failed: %s", urls[0]);
									state_error.incrementAndGet();
								}
								state_end.incrementAndGet();
							}
						});
					}
				}
				//
				{
					f_name = getProgramImageFilenameTimeFree();
					final String[] urls = config.get("program_default_image_timefree");
					if(urls != null){
						final String dest_fn = f_name;
						final HTTPClient client = new HTTPClient(30000, 10, "station-logo", env.getCancelChecker());
						arr_clients.add(client);
						executor.execute(new Runnable() {
							public void run() {
								File fo = client.getFile(null, urls, new File(SolvolorMeta1.this.env.context.getFileStreamPath(""), dest_fn));
								if(fo == null){
									log.e("download failed: %s", urls[0]);
									state_error.incrementAndGet();
								}
								state_end.incrementAndGet();
							}
						});
					}
				}
			}

			// Polls every 333 ms; because state_end rises even on failure, the loop ends once
			// every queued task finishes or cancellation is requested.
			while(!env.getCancelChecker().get() && state_end.get()<arr_clients.size()){
				env.getWorkerThread().waitEx(333);
			}
			// Cancellation takes precedence over download errors: every client is cancelled and
			// ModuleCancelled is returned.
			if(env.getCancelChecker().get()){
				for(HTTPClient x:arr_clients){
					x.cancel();
				}
				return AreaAuthError.ModuleCancelled;
			}

			{
				// Any failed download makes the step return Network; files that did download stay
				// on disk.
				if(state_error.get()!=0){
					return AreaAuthError.Network;
				}
			}
		}catch (Throwable e){
			e.printStackTrace();
			return AreaAuthError.Resource;
		}finally{
			if( executor != null ) executor.shutdown();
		}

		return AreaAuthError.NoError;

	}


		
	/**
	 * Relative logo file name built from station id and logo id, e.g. "station-logo/ABC-2".
	 */
	static final String station_imgfile    ="station-logo/%s-%d";
	/**
	 * Sizes are in density-independent units and are multiplied by density before a logo is
	 * chosen.
	 */
	static final int[]  station_logo_spec={// id,width,height,
		1,129,30,
		2,112,50,
	};

    public @Override
    String getStationLogoFileName(String station_id,int logo_id){
        return String.format(station_imgfile,station_id,logo_id);
    }
    /**
     * Finds the spec entry matching logo_id_, downloads that one logo with the caller's client and
     * decodes it. An unknown id, a station with no logos, a failed download or any exception gives
     * null. Density comes from env.density here rather than from the display metrics.
     */
    public Bitmap loadStationLogoForAlarmList(HTTPClient client,File root_dir,SolvolorStation station,int logo_id_){
        float density=env.density;

        try{
            //
            for(int i=0;i<station_logo_spec.length;i+=3){
                //
                final int logo_id    =station_logo_spec[i];
                final int logo_width =station_logo_spec[i+1];
	            final int logo_height=station_logo_spec[i+2];

                if(logo_id!=logo_id_)continue;

                final String logo_url=chooseLogoImage(station,(int)(logo_width*density+0.5),(int)(logo_height*density+0.5));
                if(logo_url==null)return null;
                //

                final String fn=getStationLogoFileName(station.id,logo_id);


                File fo=client.getFile(null,new String[]{logo_url},new File(env.context.getFileStreamPath(""),fn));
                if(fo==null){
                    log.e("download failed: %s",logo_url);
                    return null;
                }
                return BitmapFactory.decodeFile(fo.getPath());
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }
	/**
	 * Picks the logo nearest the requested size by summed width and height difference, preferring
	 * logos that fit inside it; ties keep the earlier logo. E.g. for 258x60, logos 200x50
	 * (distance 68), 240x40 (38) and 300x70 (too large) give 240x40.
	 */
	public static String chooseLogoImage(SolvolorStation station,int width_,int height_){
		SolvolorStationLogo choiced=null;
		int choiced_dist=0;

		//原則:要求サイズ(指定サイズ)を超えないもののうち、いちばん近いものをとる。

		//超えないように選ぶ
		for(SolvolorStationLogo logo:     station.logo_list){
			if(logo.width >width_ )continue;//指定サイズを超えないもの
			if(logo.height>height_)continue;//指定サイズを超えないもの

			int dist =abs(logo.width -width_)
					+ abs(logo.height-height_);
			if(choiced==null || dist<choiced_dist){
				choiced=logo;
				choiced_dist=dist;
			}
		}

		// Used only when every logo exceeds the request; the nearest one overall is taken, and an
		// empty logo list still yields null.
		if(choiced==null){
			//超えるものも許容
			for(SolvolorStationLogo logo:station.logo_list){
				int dist=abs(logo.width -width_)
						+  abs(logo.height-height_);
				if(choiced==null || dist<choiced_dist){
					choiced=logo;
					choiced_dist=dist;
				}
			}
		}
		if(choiced==null){
			//画像なし
			log.e("cannot choose size of station logo. requires size=%d,%d",width_,height_);
			return null;
		}

		return choiced.url;
	}





    /**
     * Fallback program images are stored as "program-fallback/live" and
     * "program-fallback/timefree".
     */
    static final String program_imgfile    ="program-fallback/%s";
    public String getProgramImageFilenameLive(){
        return String.format(program_imgfile,"live");
    }
    public String getProgramImageFilenameTimeFree(){
        return String.format(program_imgfile,"timefree");
    }
    // -----------------------------------------------------------------------------------
	// campaigns

	public @Override
	AreaAuthError prepareCampaignImage(AreaAuthEnv env,SolvolorCampaign.Map cmap){
		ThreadPoolExecutor executor=null;
		try{

			final AtomicInteger state_end  =new AtomicInteger(0);
			final AtomicInteger state_error=new AtomicInteger(0);

			final ArrayList<HTTPClient>  arr_clients=new ArrayList<HTTPClient>();

			executor=new ThreadPoolExecutor(4,4,333,TimeUnit.MICROSECONDS,new LinkedBlockingQueue<Runnable>());

			for(String campaign_id:cmap.keySet()){
				// The per-campaign directory must exist before its entry files are written into
				// it; the result of mkdir is ignored.
				this.env.context.getFileStreamPath("campaign_"+ campaign_id).mkdir();//キャンペーン毎のディレクトリ

				SolvolorCampaign c=cmap.get(campaign_id);
				for(SolvolorCampaign.Entry e:c.list_entry){
					final String fn       =getCampaignImageFilename(campaign_id,e.evid);

					final String[] urls   =new String[]{e.img};
					final HTTPClient client=new HTTPClient(30000,10,"campaign",env.getCancelChecker());
					arr_clients.add(client);

					executor.execute(new Runnable(){
						public void run(){
							File fo=client.getFile(null,urls,new File(SolvolorMeta1.this.env.context.getFileStreamPath(""),fn));
							if(fo==null){
								log.e("download failed: %s",urls[0]);
								state_error.incrementAndGet();
							}
							state_end  .incrementAndGet();
						}
					});
				}
			}
			// With an empty campaign map nothing is queued, the loop is skipped, and NoError is
			// returned.
			while(!env.getCancelChecker().get() && state_end.get()<arr_clients.size()){
				env.getWorkerThread().waitEx(333);
			}
			if(env.getCancelChecker().get()){
				for(HTTPClient x:arr_clients){
					x.cancel();
				}
				return AreaAuthError.ModuleCancelled;
			}
			{
				if(state_error.get()!=0){
					return AreaAuthError.Network;
				}
			}
		}catch (Throwable e){
			e.printStackTrace();
			return AreaAuthError.Resource;
		}finally{
			if( executor != null ) executor.shutdown();
		}
		return AreaAuthError.NoError;
	}
	/**
	 * Campaign image path built from campaign id and entry evid, e.g. "campaign_7/e1".
	 */
	static final String campaign_imgfile   ="campaign_%s/%s";
	public String getCampaignImageFilename(String cid_,String evid_){
		return String.format(campaign_imgfile, cid_,evid_);
	}


	// -----------------------------------------------------------------------------------
	// 設定・汎用

	static final int abs(int x){return x<0?-x:x;}

	/**
	 * Returns the value for name, or default_value when the key is absent or getString throws (the
	 * exception is printed).
	 */
	public static String read_conf_string(String default_value,JSONObject jo,String name){
		try{
			if(jo.has(name)){
				String v=jo.getString(name);
				if(v!=null){
					return v;
				}
			}
		}catch (Throwable t){
			t.printStackTrace();
		}
		return default_value;
	}
	/**
	 * Returns the boolean for name, or default_value when the key is absent or conversion throws.
	 */
	public static boolean read_conf_boolean(boolean default_value,JSONObject jo,String name){
		try{
			if(jo.has(name)){
				return jo.getBoolean(name);
			}
		}catch (Throwable t){
			t     .printStackTrace();
		}
		return default_value;
	}
	/**
	 * Returns the int for name, or default_value when the key is absent or conversion throws.
	 */
	public static int read_conf_int(int default_value,JSONObject jo,String name){
		try{
			if(jo.has(name)){
				return jo.getInt(name);
			}
		}catch (Throwable t){
			t     .printStackTrace();
		}
		return default_value;
	}
	/**
	 * Hex MD5 of the platform-default-charset bytes; each byte goes through Integer.toHexString,
	 * so a byte below 0x10 adds one digit, e.g. 0x0a adds "a". Returns "" if MD5 is unavailable.
	 */
	public static String md5(String in){
		try{
			MessageDigest digest       =MessageDigest.getInstance("MD5");
			byte[]        defaultBytes =in.getBytes();
			digest       .update(defaultBytes);
			byte messageDigest[]=digest.digest();

			// Create Hex String
			StringBuilder hexString=new StringBuilder();
			for(int i=0;i<messageDigest.length;i++){
				int h=messageDigest[i]&0xFF;
				hexString.append(Integer.toHexString(h));
			}
			return hexString.toString();

		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Replaces every host field except host_solvolor; the constructor calls it before the
	 * developer overrides, and any later call overwrites those overrides as well.
	 */
	public void setHostServerUrl(SolvolorHostServerUrl url){
		host_ssl=url.getHost_ssl();
		host_http=url.getHost_http();
		host_log=url.getHost_log();
		host_log2=url.getHost_log2();
		host_log_share=url.getHost_log_share();
		host_ssl_v7=url.getHost_ssl_v7();
		host_account=url.getHost_account();
	}
}
