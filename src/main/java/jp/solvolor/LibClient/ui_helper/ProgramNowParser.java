/*
 * Keeps the now-playing program of the current station up to date. A single runnable reads the
 * program-now XML from the manager, parses it, and picks the entry for the playing station. It
 * then reports the entry to the callback and reschedules itself on the handler for when that
 * program ends. After a missing station, missing data or an error, it reschedules after 10 seconds
 * instead. The constructor's listener runs it at once on resume, play start or program download.
 */
package jp.solvolor.LibClient.ui_helper;

import jp.solvolor.LibClient.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.InfoDataStatus;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibUtil.LogCategory;

/**
 *  番組データを扱う
 */
public class ProgramNowParser{
	static final LogCategory log = new LogCategory("ProgramNowParser");
	
	final HelperEnvUISolvolor env;
	final Callback callback;
	public interface Callback{
		void onDataLoading(SolvolorStation station);
		void onDataLoaded(SolvolorStation station,SolvolorProgram.Item item);
		void onDataError(SolvolorStation station);
		void onMissingStation();
	}
	
	/**
	 * 番組データを取得しに行く。
	 */
	Runnable update_request_runnable = new Runnable(){
		// These fields persist between runs, so the last parsed list is reused when the text has
		// not changed.
		SolvolorProgram.StationList list;
		String last_xml;
		
		@Override
		public void run(){
			// Removing pending posts first keeps at most one run queued when events trigger extra
			// runs.
			env.handler.removeCallbacks(update_request_runnable);
			// No reschedule happens while paused; the resume event starts the cycle again.
			if(! env.isResume() ) return;
			SolvolorStation station = env.solvolor.getPlayStatus().getStation();
			if( station == null ){
				log.d("update_program: missing station");
				callback.onMissingStation();
				// 次の自動更新を10秒後に
				env.handler.postDelayed(update_request_runnable,10000);

			}else{
				InfoDataStatus status = env.solvolor.getInfoXML(SolvolorEventListener.DL_PROGRAM_NOW);
				String xml = status.getData();
				if(xml == null ){
					log.d("cannot get data: %s",status.getError());
					// A loading status and a real error are reported differently, but both retry
					// after 10 seconds.
					if( status.equals(InfoDataStatus.LOADING)){
						callback.onDataLoading(station);
					}else{
						callback.onDataError(station);
					}
					// 次の自動更新を10秒後に
					env.handler.postDelayed(update_request_runnable,10000);
				}else{
					try{
						boolean bXMLChanged = !xml.equals(last_xml);
						if( bXMLChanged ){
							list = SolvolorProgram.parseXML(xml);
						}
						// A null list from the parser throws here and falls into the catch, which
						// reports an error.
						SolvolorProgram.Station program_list = list.get(station.id);
						if( program_list == null ){
							log.d("missing station %s in program-now",station.id);
						}else{
							if(program_list.size() == 0){
								log.d("missing program in station %s in program-now",station.id);
							}else{
								SolvolorProgram.Item prog = program_list.get(0);
								SolvolorProgram.prepareDisplay(prog);
								// Playback lags real time by the play delay, so program times are
								// compared against the delayed clock. For example, now 12:00:30
								// with a 30 s delay gives 12:00:00.
								long delayed_now = System.currentTimeMillis()-env.solvolor.getPlayStatus().getDelay();
								// Example: the first entry ends at 11:59:50, the delayed clock
								// reads 12:00:00, and the second entry ends at 12:30:00. The
								// second entry is shown, and the next run is set 30 minutes later.
								if( (  program_list.size() > 1 ) && ( delayed_now >= prog.time_end ) ){
									// 番組表データの第1要素が終了していて第2要素がある場合、
									// 第2要素を使用する
									prog = program_list.get(1);
									long time_remain = prog.time_end - delayed_now;
									// A program already past its end would give a zero or negative
									// delay, so a 10 second retry is used instead.
									if( time_remain <= 0 ) time_remain = 10000;
									env.handler.postDelayed(update_request_runnable,time_remain);
								}else{
									// 番組終了時刻を計算して終了時刻のタイミングで再計算する
									long time_remain = prog.time_end - delayed_now;
									if( time_remain <= 0 ) time_remain = 10000;
									env.handler.postDelayed(update_request_runnable,time_remain);
								}
								callback.onDataLoaded(station,prog);
								return;
							}
						}
					}catch(Throwable ex){
						ex.printStackTrace();
					}
					// Reached when the station is absent from the list, has no programs, or
					// parsing threw.
					callback.onDataError(station);
					env.handler.postDelayed(update_request_runnable,10000);
				}
			}
		}
	};
	
	public ProgramNowParser(HelperEnvUISolvolor env,Callback callback){
		this.env = env;
		this.callback = callback;
		
		
		// イベントリスナーの登録
		env.solvolor.addEventListener(new SolvolorEventListener(){
			@Override
			public void onEvent(int event_type){
				switch(event_type){
				case ACTIVITY_RESUME:
				case PLAY_START:
				case DL_PROGRAM_NOW:
					// Runs synchronously on the thread that delivered the event.
					update_request_runnable.run();
					break;
				}
			}
		});
	}
}
