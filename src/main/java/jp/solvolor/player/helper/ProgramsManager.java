/*
 * Keeps the area's full program data from a ProgramListLoader and tells observers about new data
 * and about which program is airing on the playing station. Two runnables on env.handler act as
 * timers: proc_reload restarts the loader once next_program_load is reached, and
 * proc_checkCurrentProgram finds the airing program and re-posts itself for when it ends.
 * onLoadFinished sets next_program_load from the result's ttl and runs proc_reload again, closing
 * the loop. Resume and play start run both timers; pause and onDestroy cancel them.
 */
package jp.solvolor.Player.helper;

import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.loader.ProgramListLoader;
import jp.solvolor.Player.model.Program;

public class ProgramsManager implements LoaderManager.LoaderCallbacks<ProgramListLoader.Result> {
	private static final int LOADER_ID = 78501;
	private static final int INTERVAL_RETRY = 10000; // リトライのインターバル(万一読み込みが失敗・異常にはやい場合の足切り用)

	static final LogCategory log = new LogCategory("ProgramsManager");

	private ArrayList<PlayingProgramCallback> mPlayingProgramCallbacks = new ArrayList<>();
	private ArrayList<ProgramsCallback> mProgramsCallbacks = new ArrayList<>();
	/**
	 * Latest loader result: null before the first load and after an area change, which makes
	 * onLoadFinished treat the next result as a first load.
	 */
	private ProgramListLoader.Result mResult=null;
	private Program mPlayingProgram = null;

	final ActMain mActMain;
	final HelperEnvUISolvolor env;

	private String area_id;

	SolvolorEventListener solvolor_listener = new SolvolorEventListener(){
		@Override
		public void onEvent(int event_id) {
			switch(event_id) {
			// Activity resume and play start start the check and reload timers; activity pause
			// cancels both.
			case SolvolorEventListener.ACTIVITY_RESUME: case SolvolorEventListener.PLAY_START:
				// 現在再生中の番組を調べる
				proc_checkCurrentProgram.run();
				// 全日の番組表再読み込み注文
				proc_reload.run();
				break;
			case SolvolorEventListener.ACTIVITY_PAUSE:
				env.handler.removeCallbacks(proc_checkCurrentProgram);
				env.handler.removeCallbacks(proc_reload);
				break;
			}
		}
	};


	/**
	 * Registers for player events at once; onDestroy removes the listener, the timers and the
	 * loader.
	 */
	public ProgramsManager(ActMain actMain) {
		mActMain = actMain;
		env = mActMain.getEnv();

		env.solvolor.addEventListener(solvolor_listener);
	}
	
	public void onDestroy() {
		env.solvolor.removeEventListener(solvolor_listener);
		env.handler.removeCallbacks(proc_checkCurrentProgram);
		env.handler.removeCallbacks(proc_reload);
		mProgramsCallbacks.clear();
		mPlayingProgramCallbacks.clear();
		mActMain.getSupportLoaderManager().destroyLoader(LOADER_ID);
	}

	public interface PlayingProgramCallback {
		void onCurrentProgramChanged(Program program);
	}
	public interface ProgramsCallback {
		void onProgramsChanged(ProgramListLoader.Result result, String area_id);
	}
	/**
	 * A new observer gets the known airing program at once, or triggers a check if none is known
	 * yet; null and duplicates are ignored.
	 */
	public void addPlayingProgramObserver(PlayingProgramCallback callback) {
		if(callback!=null&&! mPlayingProgramCallbacks.contains(callback)) {
			mPlayingProgramCallbacks.add(callback);
			if(mPlayingProgram!=null){
				callback.onCurrentProgramChanged(mPlayingProgram);
			} else {
				proc_checkCurrentProgram.run();
			}
		}
	}
	public void removePlayingProgramObserver(PlayingProgramCallback callback) {
		if(callback != null&& mPlayingProgramCallbacks.contains(callback)) {
			mPlayingProgramCallbacks.remove(callback);
		}
	}
	/**
	 * A new observer gets the current result immediately if one is loaded.
	 */
	public void addProgramsObserver(ProgramsCallback callback) {
		if(callback != null && ! mProgramsCallbacks.contains(callback)) {
			mProgramsCallbacks.add(callback);
			if( mResult != null ) {
				callback.onProgramsChanged(mResult, area_id);
			}
		}
	}
	public void removeProgramsObserver(ProgramsCallback callback) {
		if(callback != null && mProgramsCallbacks.contains(callback)) {
			mProgramsCallbacks.remove(callback);
		}
	}

	// 今すぐ手動で確認させる
	public void forceCheckCurrentProgram() {
		log.d("forceCheckCurrentProgram");
		proc_checkCurrentProgram.run();
	}
	/**
	 * Nothing is sent while no program has been found.
	 */
	private void firePlayingProgramChanged() {
		if (mPlayingProgram != null) {
			for(PlayingProgramCallback c:mPlayingProgramCallbacks) {
				c.onCurrentProgramChanged(mPlayingProgram);
			}
		}
	}

	// 現在局の放送中番組を調べ、番組終了時刻までタイマーを送る。
	// 放送中番組が見つかればイベント通知する。見つからなければ約10秒後に再確認
	final Runnable proc_checkCurrentProgram = new Runnable() {
		public void run(){
			env.handler.removeCallbacks(proc_checkCurrentProgram); // 次回、アラームを再セットする
			if (env.isFinishing()){
				log.d("proc_checkCurrentProgram: activity was finished.");
			} else if(! env.isResume()){
				log.d("proc_checkCurrentProgram: activity not resumed.");
			} else if(mResult==null){
				// These cases post nothing, so checking stops until a resume, play start, new
				// observer, area change or first load runs it again.
				log.d("proc_checkCurrentProgram: missing program data.");
			} else {
				// Default re-check after 10 s when the station, its data or an airing program is
				// missing.
				long remain = INTERVAL_RETRY;
				SolvolorStation station = mActMain.env.solvolor.getPlayStatus().getStation();  
				if( station == null ) {
					log.d("proc_checkCurrentProgram: missing current station.");
				} else {
					ProgramListLoader.Station stationInfo = mResult.findStation(station.id);
					if (stationInfo == null) {
						log.d("proc_checkCurrentProgram: missing program data for current station.");
					} else {
						// Wall clock minus the playback delay, so the program chosen is the one
						// being heard, judged on a Tokyo calendar.
						long delayed_now = System.currentTimeMillis() - env.solvolor.getPlayStatus().getDelay();
						GregorianCalendar cal = new GregorianCalendar(SolvolorTime.tz_tokyo);
						cal.setTimeInMillis(delayed_now);
						// Every matching program fires the observers; if more than one matches,
						// the last one decides the delay.
						for (Program program : stationInfo.programs) {
							if(program.isOnAir(cal)){
								// 放送中の番組
								mPlayingProgram = program;
								firePlayingProgramChanged();
								// Wakes when the program ends: an end at 12:00:00 with delayed
								// time 11:59:30 gives 30000 ms. An end already past falls back to
								// 10 s.
								remain = program.time_end - delayed_now;
								if( remain < 0 ) {
									remain = INTERVAL_RETRY;
									log.d("too fast next reload. fixed..");
								}
							}
						}
					}
				}
				log.d("postDelayed proc_checkCurrentProgram delay=%s",remain);
				env.handler.postDelayed(proc_checkCurrentProgram,remain);
			}
		}
	};
	/**
	 * Wall time at which the loader should run again; 0 means at once.
	 */
	long next_program_load = 0;

	// 再読み込みタイマー
	final Runnable proc_reload = new Runnable() {
		public void run() {
			env.handler.removeCallbacks(proc_reload); // 次回、アラームを再セットする
			if(env.isFinishing()){
				log.d("proc_reload: activity finished.");
			}else if(! env.isResume()){
				log.d("proc_reload: activity not resumed.");
			}else {
				long now = System.currentTimeMillis();
				long remain = next_program_load - now;
				if (remain > 0) {
					// Long waits are split into hops of at most an hour: with 2 h remaining it
					// waits 1 h, then this runs again and waits the rest.
					if (remain > 3600000) remain = 3600000;
					log.d("proc_reload: wait %s second..", remain / 1000);
					env.handler.postDelayed(proc_reload, remain);
				} else {
					// 番組表を読み込み直す
					log.d("proc_reload: restart loader.");
					// restartLoader discards any earlier load, and its result arrives in
					// onLoadFinished.
					mActMain.getSupportLoaderManager().restartLoader(LOADER_ID, null, ProgramsManager.this);
				}
			}
		}
	};




	// エリア切替に伴う処理
	// ・現在の放送状態が変更になるためtimerのアラームを再セット
	public void setArea(String area_id) {
		// A new area drops the loader and the old data and zeroes next_program_load, so
		// proc_reload restarts the loader at once when resumed. The check that follows finds no
		// data and waits for the first load. The same area or null only re-checks the airing
		// program.
		if(area_id != null && !area_id.equals(this.area_id)) {
			mActMain.getSupportLoaderManager().destroyLoader(LOADER_ID);
			mResult = null;
			this.area_id = area_id;
			next_program_load = 0;
			proc_reload.run();
			proc_checkCurrentProgram.run();
		} else {
			forceCheckCurrentProgram();
		}
	}


	@Override
	public void onLoaderReset(final Loader<ProgramListLoader.Result> loader) {
		// With the loader gone, the schedule is cleared and the pending reload cancelled.
		next_program_load = 0;
		env.handler.removeCallbacks(proc_reload);
	}
	@Override
	public Loader<ProgramListLoader.Result> onCreateLoader(int id, Bundle args) {
		// The loader is built with the area_id in effect when it is created.
		return new ProgramListLoader(mActMain.getApplicationContext(),mActMain.env,area_id);
	}
	@Override
	public void onLoadFinished(Loader<ProgramListLoader.Result> loader, ProgramListLoader.Result result) {
		if (mActMain != null) {
			// On a null result the next load is tried after 10 s; otherwise after the result's ttl
			// in seconds, so ttl 600 waits 600000 ms.
			long delay = INTERVAL_RETRY; // 失敗時のリトライ用足切りタイマー
			if (result != null) {
				boolean first_load = mResult == null;
				mResult = result;
				for(ProgramsCallback c:mProgramsCallbacks) {
					c.onProgramsChanged(mResult, area_id);
				}
				if (first_load) {
					// The first data for an area starts the airing check, which found nothing
					// before.
					proc_checkCurrentProgram.run();
				}
				delay = result.ttl * 1000;
			}
			next_program_load = System.currentTimeMillis() + delay;
			proc_reload.run();
		}
	}
}
