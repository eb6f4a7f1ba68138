/*
 * Watches store version data for a newer build of this app and reports one to a callback. The
 * constructor registers a listener. Each resume or store-version download event runs checkUpdate,
 * which reads the latest XML and parses it on a background thread. Any match is kept in
 * last_result, and back on the UI thread onUpdateDetected is called while a match is held.
 * getUpdateURL separately picks the store link to open for this package.
 */
package jp.solvolor.LibClient.ui_helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.solvolor.LibBase.DataUtil;
import jp.solvolor.LibBase.SolvolorStoreVersion;
import jp.solvolor.LibClient.InfoDataStatus;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibUtil.LogCategory;

public class StoreVersionParser{
	static final LogCategory log = new LogCategory("StoreVersionParser");
	final HelperEnvUISolvolor env;
	final Callback callback;

	/**
	 * Runs checkUpdate for both the resume event and the store-version download event; other event
	 * ids are ignored.
	 */
	final SolvolorEventListener solvolor_listener = new SolvolorEventListener(){
		@Override
		public void onEvent(int event_id)
		{
			switch(event_id)
			{
			case ACTIVITY_RESUME:
			case DL_STORE_VERSION:
				checkUpdate();
				break;

			}
		}

	};

	/**
	 * XML text of the last fully checked download; receiving the same text again skips parsing.
	 */
	String last_xml;
	/**
	 * Entry matched by the last check, or null when none matched; read on the UI thread through
	 * getUpdateInfo and onPostExecute.
	 */
	final AtomicReference<SolvolorStoreVersion> last_result = new AtomicReference<SolvolorStoreVersion>();

	public interface Callback{
		/**
		 * 更新が見つかった時
		 * 
		 */
		void onUpdateDetected();

	}

	public StoreVersionParser(HelperEnvUISolvolor env,Callback callback){
		this.env=env;
		this.callback=callback;

		// Registration happens here, so checks begin with the first event after construction.
		env.solvolor.addEventListener(solvolor_listener);
	}

	/**
	 * 更新が見つかっている時は値を返す
	 */
	public SolvolorStoreVersion getUpdateInfo(){
		return last_result.get();

	}

	void checkUpdate(){
		final InfoDataStatus status = env.solvolor.getInfoXML(SolvolorEventListener.DL_STORE_VERSION);
		final String xml=status.getData();
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {

				// With no data, or the same XML as last time, the earlier result stays as it is,
				// so onPostExecute still fires the callback if a match was kept before.
				if(xml==null){
					return "no data";
				}
				if(xml.equals(last_xml)==true){
					return "not changed";
				}

				SolvolorStoreVersion.List list = SolvolorStoreVersion.parseXml(log,xml);
				// A failed parse returns early without touching last_xml or last_result, so the
				// same XML is parsed again on the next event.
				if(list==null){
					return null;
				}

				//自分のパッケージ名とバージョン番号を取得
				String my_pkg = env.context.getPackageName();
				int my_version = DataUtil.getVersionCode(env.context);
				PackageManager pm=env.context.getPackageManager();

				for(SolvolorStoreVersion item:list){
					// An entry matches only if it names this package and its version_code is
					// strictly greater than the installed one, e.g. 12 matches against an
					// installed 11 but 11 does not.
					if(
							item.version_code>my_version 
							&&my_pkg.equals(item.id)
							){
						//	found
						try{
							//	ストアのパッケージ名が存在するかチェック
							pm.getPackageInfo(item.store_id, 0);
						}catch(Throwable ex){
							log.d("store app is not installed. %s", item.store_id);
							//ストアアプリがない場合は条件マッチしない
							continue;
						}
						last_xml=xml;
						last_result.set(item);
						return "FOUND";
					}
				}

				//	not found
				last_xml=xml;
				// Clearing here withdraws an earlier match when the new XML no longer offers one.
				last_result.set(null);
				return "not found";
			}
			@Override
			protected void onPostExecute(String result){
				// The string result is not used; whether the callback fires depends only on
				// last_result.
				SolvolorStoreVersion item=last_result.get();
				if(item!=null){
					callback.onUpdateDetected();

				}

			}
		}.execute();

	}

	/**
	 * 自分のパッケージについて
	 * アップデート先のURLを調べる
	 * GooglePlayStore→AmazonStore→見つからなければGooglePlayStoreのURL
	 */
	public static String getUpdateURL(Context context){
		String pkg = context.getPackageName();
		PackageManager pm = context.getPackageManager();

		//	for Google Store
		try{
			//ストアアプリを経由
			String url="market://details?id="+pkg;
			Intent intent = new Intent( Intent.ACTION_VIEW ,  Uri.parse(url) );
			List<ResolveInfo> list_ri = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			if(list_ri!=null){
				for(ResolveInfo ri:list_ri){
					// The market link is returned only if the Play Store app itself handles it,
					// not merely any activity that resolves the scheme.
					if("com.android.vending".equals(ri.activityInfo.packageName)){
						return url;
					}
				}
			}
		}catch(Throwable ex){
			ex.printStackTrace();
		}

		//	for Amazon Store
		try{
			String url="amzn://apps/android?p="+pkg;
			Intent intent = new Intent( Intent.ACTION_VIEW ,  Uri.parse(url) );
			List<ResolveInfo> list_ri = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			if(list_ri!=null){
				for(ResolveInfo ri:list_ri){
					if("com.amazon.venezia".equals(ri.activityInfo.packageName)){
						return url;
					}
				}
			}
		}catch(Throwable ex){
			ex.printStackTrace();
		}
		// When neither store app resolves its link, the market link is returned anyway.
		return "market://details?id="+pkg;
	}


}
