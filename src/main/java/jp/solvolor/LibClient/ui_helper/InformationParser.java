/*
 * Parses the information XML for one download type in the background and keeps the latest parsed
 * list. The constructor registers a listener with the manager. Each activity resume, or each event
 * matching this parser's download type, calls checkUpdate, which reads the current XML and parses
 * it on an AsyncTask only when the text differs from the last parsed one. The result sits in an
 * atomic reference read by getInformation and getUnreadList. Read marks are stored through the
 * manager under a fixed prefix plus the item id.
 */
package jp.solvolor.LibClient.ui_helper;

import android.os.AsyncTask;

import java.util.concurrent.atomic.AtomicReference;

import jp.solvolor.LibBase.SolvolorInformation;
import jp.solvolor.LibClient.InfoDataStatus;
import jp.solvolor.LibClient.SolvolorEventListener;

/**
 * インフォメーションのデータ読み込み
 */
public class InformationParser{
	
	public interface Callback{
		/** UIスレッドで発生する。画面を更新する必要がある。 */
		void onDataLoaded();
	}
	
	private static final String PREFIX_KEY = "info-";
	final HelperEnvUISolvolor env;
	final int dl_type;
	final Callback callback;
	final SolvolorEventListener solvolor_listener = new SolvolorEventListener(){
		@Override public void onEvent(int event_type){
			// Reloads on ACTIVITY_RESUME or on this parser's own download type.
			if( event_type == ACTIVITY_RESUME || event_type == dl_type ){
				checkUpdate();
			}
		}
	};

	public InformationParser(HelperEnvUISolvolor env,int dl_type,Callback callback){
		this.env = env;
		this.dl_type = dl_type;
		this.callback = callback;
		// Once registered, resume and download events can trigger checkUpdate as soon as
		// construction finishes.
		env.solvolor.addEventListener(solvolor_listener);
	}
	
	String last_xml;
	final AtomicReference<SolvolorInformation.List> last_result = new AtomicReference<SolvolorInformation.List>();
		
	public SolvolorInformation.List getInformation(){
		return last_result.get();
	}

	// タスク実行中に呼ばないこと
	void checkUpdate(){
		// The status is read on the calling thread, and the captured text is what the task
		// compares and parses.
		final InfoDataStatus status = env.solvolor.getInfoXML(dl_type);
		final String xml = status.getData(); 

		new AsyncTask<Void,Void,String>(){
			@Override
			protected String doInBackground(Void... params){
				// The returned strings only label the outcome; onPostExecute does not look at
				// them.
				if( xml == null ) return "no data";
				if( xml.equals(last_xml) ) return "not changed";
				SolvolorInformation.List list = SolvolorInformation.parseXML(xml);
				// A failed parse leaves last_xml unchanged, so the same text is parsed again on
				// the next check.
				if( list == null ) return null;
				last_xml = xml;
				last_result.set(list);
				return "OK";
			}
			
			@Override protected void onPostExecute(String _result){
				// 解析結果がある場合のみcallbackを呼び出す
				if(last_result.get() != null ){
					callback.onDataLoaded();
				}
			}
		}.execute();
	}



	public static void setReadMark(HelperEnvUISolvolor env,SolvolorInformation item){
		// For an item with id 12, the mark key is "info-12", the same key getUnreadList checks.
		env.solvolor.setArticleReadMark(PREFIX_KEY+item.id);
	}

	/**
	 * 未読のインフォメーションの一覧を返す
	 */
	public SolvolorInformation.List getUnreadList(){
		SolvolorInformation.List src_list = last_result.get();
		if(src_list != null ){
			// 未読の抽出
			SolvolorInformation.List list = new SolvolorInformation.List();
			for(SolvolorInformation item : src_list ){
				if(! env.solvolor.hasArticleReadMark(PREFIX_KEY+item.id)){
					list.add(item);
				}
			}
			// An empty unread list returns null, just like having no data yet, so callers only
			// need to test for null.
			if( list.size() > 0) return list;
		}
		return null;
	}
}
