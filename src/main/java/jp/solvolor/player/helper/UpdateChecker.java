/*
 * Checks for a newer app release while the activity is resumed. Each onResume starts a Worker
 * under lock, and onPause joins it. The worker builds a version XML URL from two meta strings,
 * then loops: it waits until five minutes after last_check, then fetches and parses the list. For
 * the first complete item whose store package is installed and whose version code exceeds the
 * running one, it posts onUpdateFound to the handler. last_check belongs to the checker, so it
 * spans workers and a quick pause and resume does not refetch.
 */
package jp.solvolor.Player.helper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.LifeCycleListener;
import jp.solvolor.LibClient.SolvolorVersionProvider;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.WorkerBase;
import jp.solvolor.Player.SolvolorMeta1;

import org.w3c.dom.Element;

public class UpdateChecker{
    static final LogCategory log = new LogCategory("UpdateChecker");

    final long check_interval = 5 * 60 * 1000;
    final Callback callback;
    final HelperEnvUI env;
    final PackageManager pm;
    final Object lock = new Object();
    /**
     * Starts at 0, so the first pass of the first worker fetches at once.
     */
    long last_check = 0;
    Worker worker;
    
    public interface Callback{
        void onUpdateFound(String update_desc,String update_url);
    }
	public UpdateChecker(HelperEnvUI _env, Callback _callback) {
		env = _env;
		callback = _callback;
		pm = env.context.getPackageManager();
		
	    // Activityイベントを受け取る
		env.lifecycle_manager.add(new LifeCycleListener() {
	        @Override public void onResume() {
	            super.onResume();
	            synchronized(lock){
		            worker =new Worker();
		            worker.start();
	            	
	            }
	        }
	        @Override public void onPause() {
	            super.onPause();
	            synchronized(lock){
		            if(worker!=null)worker.joinASync(log,"version_checker");
	            }
	        }
	    });

	}
	
	/**
	 * True only for non-null text that has a non-space character; "  " gives false.
	 */
	static boolean dnl(String s){
		return s!=null && s.trim().length()>0;
	}

	class Worker extends WorkerBase{
		AtomicBoolean bCancelled = new AtomicBoolean(false);
		HTTPClient client = new HTTPClient(10000,10,"version checker",bCancelled);
		@Override public void cancel() {
			bCancelled.set(true);
			client.cancel();
			notifyEx();
		}
		@Override public void run() {
			File cache_dir = env.context.getFileStreamPath("version_checker");
			SolvolorMeta1 meta = new SolvolorMeta1(env);

			// メタ情報からバージョン情報の取得先URLを作る
			String url = String.format("%s/res/app/store_version/%s.xml"
				,meta.getString(144)
				,meta.getString(100)
			);

			while(!bCancelled.get()){
				final long now = System.currentTimeMillis();
				
				long wait;
				synchronized(lock){
					if(bCancelled.get()) return;
					// Example: last_check 1,000,000 and now 1,100,000 give 1,000,000 + 300,000 -
					// 1,100,000 = 200,000 ms to wait.
					wait = last_check + check_interval - now;
				}
				if(wait>0){
					// The one-day cap only matters when now is earlier than last_check, such as
					// after the clock is set back.
					if(wait>24 * 60 * 60 * 1000) wait = 24 * 60 * 60 * 1000;
					waitEx( wait );
					continue;
				}
				// Stamped before the fetch, so a failed fetch or parse also waits the full
				// interval.
				last_check = now;

				Element root = client.getXML(cache_dir,new String[]{url});
				if(root==null)continue;
				
		        // 	App version information
		    	//		
		    	// 		The API server has App version information.
		    	// 		If your app want to check its own version, you can get its information via solvolor API server.
		    	
				SolvolorVersionProvider list = SolvolorVersionProvider.parse(log,root);
				if(list==null) continue;

		        for(SolvolorVersionProvider.Item item : list){
		        	try{
		        		if( ! dnl(item.name) ) continue;
		        		if( ! dnl(item.store_id) ) continue;
		        		if( ! dnl(item.version_name) ) continue;
		        		if( ! dnl(item.version_code) ) continue;
		        		if( ! dnl(item.url) ) continue;

		        		// このストアがインストールされているか
		        		try{
		        			// NameNotFoundException means that store app is not installed, so its
		        			// item is skipped.
		        			pm.getPackageInfo(item.store_id, 0);
		        		}catch(PackageManager.NameNotFoundException ex){
		        			continue;
		        		}
		        		
		        		// 現在実行中のバージョンを調べる
		        		PackageInfo pi = pm.getPackageInfo(env.context.getPackageName(),0);
		        		// A non-numeric version_code makes parseInt throw here, and the catch
		        		// below skips just that item.
		        		log.d("store=%s version=%d,%d"
		        			,item.store_id
		        			,Integer.parseInt( item.version_code )
		        			,pi.versionCode
		    			);
		        	
		        		// 新しいバージョンがあれば通知する
		        		if( Integer.parseInt( item.version_code ) > pi.versionCode){
				        	final String update_desc = item.getDesc();
				        	final String update_url = item.url;
				        	env.handler.post(new Runnable(){
					        	@Override public void run(){
					        		// Checked again on the handler thread, so no update is
					        		// reported after the worker has been cancelled.
					        		if(bCancelled.get()) return;
					        		callback.onUpdateFound(update_desc,update_url);
					        	}
				        	});
		        			break;
		        		}
		        	}catch(Throwable ex){
		        		ex.printStackTrace();
		        	}
		        }
			}
		}
	}
}
