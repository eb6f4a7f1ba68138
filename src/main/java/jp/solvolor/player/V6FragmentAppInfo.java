/*
 * Shows the app information screen: the view is inflated, the header and the version and
 * last-updated texts are set, and the description and licence texts are filled later by
 * proc_show_desc. That runnable is posted with a 333 ms delay from onResume, and again whenever
 * the event listener receives reason 301. The listener is added in onViewStateRestored and removed
 * in onDestroyView, so it is only active while a view exists. In developer mode the licence text
 * is replaced by a dump of the meta configuration.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.InfoDataStatus;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.player.common.SolvolorMeta1;

public class V6FragmentAppInfo extends SolvolorFragmentBase{
	
	TextView tvAppDesc;
	TextView tvAppVersion;
	TextView tvOSSLicence;
	TextView tvDate;

	/**
	 * Arguments are an empty Bundle so the framework can rebuild the fragment through its
	 * no-argument constructor.
	 */
	public static V6FragmentAppInfo create(){
		Bundle args = new Bundle();
		V6FragmentAppInfo f = new V6FragmentAppInfo();
		f.setArguments(args);
		return f;
	}
	
	@Override public void onResume(){
		super.onResume();

		// The post is delayed, so the fragment may have been paused before it runs; proc_show_desc
		// checks isResumed for that case.
		env.handler.postDelayed(proc_show_desc,333);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState
	){
		return inflater.inflate( R.layout.v6_frag_app_info, container, false );
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		// 背景・ヘッダ
		V6Styler.updateHeaderClose(env,view,true,"アプリ情報"  ,1);

		tvAppDesc = view.findViewById( R.id.tvAppDesc );
		tvAppVersion = view.findViewById( R.id.tvAppVersion );
		tvOSSLicence = view.findViewById( R.id.tvOSSLicence );
		tvDate = view.findViewById( R.id.tvDate );
		
		// The version name is inserted into the format held by the AppVersionHeader string
		// resource.
		tvAppVersion.setText(String.format(getString(R.string.AppVersionHeader), DataUtil.getVersionName(env.context)));
		tvDate.setText("Last updated: "+ getUpdateTime());

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState){
		// The listener added here is removed in onDestroyView, so registration follows the view's
		// lifetime rather than the fragment's.
		super.onViewStateRestored(savedInstanceState);

		// radikoイベントリスナの登録
		env.getSolvolor().addEventListener(solvolor_listener);
		
	}
	
	@Override
	public void onDestroyView(){
		// The header is disposed before super.onDestroyView, while getView still returns the view.
		V6Styler.disposeHeaderClose(getView());
		// radikoイベントリスナの解除
		env.getSolvolor().removeEventListener(solvolor_listener);
		
		super.onDestroyView();
	}

	SolvolorEventListener solvolor_listener = new SolvolorEventListener(){
		@Override public void onEvent(int reason){
			switch(reason){
			// Only reason 301 is handled, which is the same code used with getInfoXML; it re-posts
			// the refresh with the same delay as onResume.
			case 301:
				env.handler.postDelayed(proc_show_desc,333);
				break;
			}
		}
	};
	

	final Runnable proc_show_desc = new Runnable(){
		@Override public void run(){
			// The runnable can fire after a pause or after the view is gone, so it does nothing
			// unless the fragment is resumed.
			if( !isResumed() ) return;
			InfoDataStatus s = env.getSolvolor().getInfoXML( 301 );
			String data = s.getData();
			// A null result leaves whatever text was shown before.
			if(data != null) tvAppDesc.setText(data);
			// Any Throwable from reading the meta or setting the text is printed, and the licence
			// text keeps its previous value.
			try {
				if( SolvolorMeta1.DEVELOPER_MODE ){
					SolvolorMeta1 meta = env.getMeta();

					String log = String.format(
						  "External key enabled.\n"
						+ "host_ssl=%s\n"
						+ "host_http=%s\n"
						+ "host_log=%s\n"
						+ "host_log2=%s\n"
						+ "app_id=%s\n"
						+ "use_extra_key=%s\n"
						+ "is_area_select=%s\n"
						+ "noa_missing_url=%s\n"
						+ "station_select_url=%s\n"
						+ "remaining_time_override=%s\n"
						+ "available_time_override=%s\n"
						, meta.getURL(50),meta.getURL(51), meta.getURL(52), meta.getURL(53)
						, meta.getAppID() , meta.use_extra_key, meta.is_area_select
						, meta.getURL(140), meta.getURL(152, "(area_id)")
						, meta.remaining_time_override, meta.available_time_override
					);

					tvOSSLicence.setText(log);
				}else{
					tvOSSLicence.setText( env.act.legal_info);
				}
			}catch(Throwable ex){
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * Returns the update date as year/month/day text, or "?" when any exception is thrown.
	 */
	public String getUpdateTime(){
		try {
			String lastUpdate = "2018/8/8";
			
			if( lastUpdate == null || lastUpdate.equals("") ){
				File f = new File(env.act.getApplicationInfo().sourceDir);
				ZipFile zip = new ZipFile(f);
				try {
					ZipEntry ze = zip.getEntry("META-INF/MANIFEST.MF");
					long time = ze.getTime();
					Calendar c = GregorianCalendar.getInstance(SolvolorTime.tz_tokyo);

					c.setTimeInMillis(time);
					// Calendar.MONTH is zero-based, so 1 is added; a timestamp in January gives
					// month 0 and is printed as "1".
					lastUpdate = String.format(
						"%s/%s/%s"
						, c.get(Calendar.YEAR)
						, c.get(Calendar.MONTH) + 1
						, c.get(Calendar.DATE)
					);
				} finally {
					// The archive is closed even when getEntry returns null and getTime throws.
					zip.close();
				}
			}
			return lastUpdate;
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				return "?";
			} catch (Exception e) {
				return "?";
			}
		}
	}

}
