/*
 * Runs due on-timers and keeps one wake-up alarm armed for the next one. Each run loads every
 * enabled OnTimer and collects its next trigger times, then sorts them. Entries at or before now
 * are queued, unless they are more than a day old, in which case they are dismissed. The first
 * future entry in sorted order gets an exact RTC_WAKEUP alarm, capped at ten days ahead. Queued
 * timers are posted to env.handler, where startOnTimer wakes the screen and starts playback. init,
 * called from onCreate, must fill the manager fields before onHandleWork uses them.
 */
package jp.solvolor.player.alarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.format.DateUtils;

import androidx.core.app.JobIntentService;

import java.util.ArrayList;
import java.util.Collections;

import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.player.common.SolvolorMeta1;

public class OnTimerService extends JobIntentService {
	
	// スクリーンオンの時間
	static final long screen_lock_time = 1000 * 8 ;
	
	@Override public void onCreate() {
		super.onCreate();
		init();
	}

	
	/**
	 * Any Throwable inside the try is only printed, so a failed run neither sets a new alarm nor
	 * rethrows.
	 */
	@Override protected void onHandleWork(Intent intent) {
		log.d( "onHandleWork" );
		
		boolean screen_on = false;
		try{
			// 少し待つ
			Thread.sleep(1000);
			
			ContentResolver content_resolver = getContentResolver();
			
			long now_millis = System.currentTimeMillis();
			ArrayList< OnTimerNext > list = new ArrayList<>();
			for(OnTimer ot : OnTimer.loadAll(content_resolver)) {
				// calcOntimerNext appends this timer's trigger entries to list; disabled timers
				// add nothing.
				if(! ot.enabled) continue;
				ot.calcOntimerNext(now_millis,list);
			}
			Collections.sort(list);
			// 1日前
			long gate = now_millis - AlarmManager.INTERVAL_DAY;

			final ArrayList< OnTimerNext > queue = new ArrayList<>();

			for(OnTimerNext next : list){
				OnTimer ot = next.data;
				
				// トリガー時刻と現在時刻を比較する
				if(next.next <= now_millis) {
					// アラーム作動
					if(next.next < gate){
						// 古すぎるので無視
						log.d("ignore old data %s %s",
							DateUtils.formatDateTime(this,next.next,DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_TIME),
							ot.title
						);
						// An entry older than gate is dismissed with gate as the time rather than
						// played: for example, a trigger 30 hours ago is skipped when now is
						// 10:00, because gate is 10:00 the previous day.
						ot.dismiss(this,gate);
						continue;
					}
					
					// queue is final because the Runnable posted below reads it after this method
					// continues.
					queue.add( next );
				} else {
					// アラーム再設定
					
					// 次回起床時刻を制限
					long next_time = next.next;
					// Example: a trigger 30 days out arms the alarm 10 days from now, and that
					// wake-up runs this method again to recompute.
					long time_max = now_millis + AlarmManager.INTERVAL_DAY *10 ;
					if(next_time > time_max){
						// The second value is the seconds within the minute: for 125500 ms, 125500
						// % 60000 = 5500, which logs as 5.500.
						log.d("次のアラームは  %s:%.3fs // max interval"
							,SolvolorTime.formatLong(time_max)
							,(time_max % 60000)/1000f
						);
						next_time = time_max;
					}else{
						log.d(
							"次のアラームは  %s:%.3fs // id=%s,title=%s"
							,SolvolorTime.formatLong(next_time)
							,(next_time % 60000)/1000f
							,ot.id
							,ot.title
						);
					}
					// 前回のアラームを解除
					@SuppressLint("UnspecifiedImmutableFlag")
					PendingIntent pending_intent = PendingIntent.getBroadcast(
						this, 1, new Intent(this,AlarmReceiver.class)
						,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE
					);
					// Request code 1 and the same explicit intent are used on every run, so this
					// cancels the single on-timer alarm set earlier and only one is ever pending.
					// The my-list alarm (AlarmService) keeps request code 0, so neither cancels the
					// other's wake-up.
					alarm_manager.cancel( pending_intent );
					
					// 次のアラーム設定
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						// From M this fires even in idle mode; KitKat needs setExact because set
						// became inexact there; older releases fall to plain set, which is exact.
						alarm_manager.setExactAndAllowWhileIdle(
							AlarmManager.RTC_WAKEUP
							,next_time
							,pending_intent
						);
					}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
						alarm_manager.setExact(
							AlarmManager.RTC_WAKEUP
							,next_time
							,pending_intent
						);
					}else{
						alarm_manager.set(
							AlarmManager.RTC_WAKEUP
							,next_time
							,pending_intent
						);
					}

					// 1つだけ次のアラームをセットしたら抜ける
					break;
				}
			}
			if(queue.size() > 0){

				// Marks that the thread must sleep after the try block, keeping the job alive
				// while the screen is held on.
				screen_on = true;
				log.d("オンタイマーを発動します");
				
				// Handing the queue to env.handler moves startOnTimer off this worker thread; the
				// queue is not changed after posting.
				env.handler.post(
					new Runnable(){
						@Override public void run(){
							startOnTimer(queue);
						}
					}
				);
			}
		}catch(Throwable ex){
			ex.printStackTrace();
		}
		if(screen_on) {
			try{
				// スクリーンオン状態を維持するために sleep する
				Thread.sleep(screen_lock_time);
			}catch(Throwable ex){
				ex.printStackTrace();
			}
		}
	}

	///////////////////////////////////////////////////////////////////
	
	HelperEnv env;
	/**
	 * Set in init; stays null if onCreate has not run.
	 */
	NotificationManager notification_manager;
	AlarmManager alarm_manager;
	static final LogCategory log = new LogCategory("OnTimerService");

	SolvolorMeta1 app_meta;
	/** 初期化 */ void init(){
		// Creates the helper environment first because SolvolorMeta1 below takes it.
		env = new HelperEnv( this );
		notification_manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		alarm_manager = (AlarmManager)getSystemService(ALARM_SERVICE) ;
		app_meta = new SolvolorMeta1(env);
	}
	
	/** オンタイマーを実行始動 */
	void startOnTimer( ArrayList< OnTimerNext > queue ){

		// A single timestamp is taken before the loop and is used to dismiss every queued timer.
		long now = System.currentTimeMillis();

		@SuppressLint("InvalidWakeLockTag")
		PowerManager.WakeLock lock =	((PowerManager)getSystemService(POWER_SERVICE))
			.newWakeLock(
				PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE
				, "jp.solvolor.player:alarm"
			);
		// The timeout releases the lock by itself after screen_lock_time; ON_AFTER_RELEASE keeps
		// the screen on a little longer after that.
		lock.acquire(screen_lock_time);

		boolean first = true;
		for(OnTimerNext next : queue){
			OnTimer ot = next.data;

			// Only the first queued entry starts playback; the others are dismissed without being
			// played.
			if(first){
				first = false;

				// アプリ制御Activityを起動
				Uri uri = Uri.parse(
					"solvolor://solvolor.jp/player_control/play?station_id="
						+ Uri.encode(ot.station_id)
				);
				// The station id is URL-encoded into the data URI's query. The component is named
				// explicitly so that the intent reaches InitTermActivity in this package.
				Intent intent = new Intent();
				intent.setComponent( new ComponentName(getPackageName(),"jp.solvolor.player.InitTermActivity") );
				// NEW_TASK is needed because a Service context has no task to start an activity
				// in.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(uri);
				startActivity(intent);
			}
			// Every queued timer is dismissed at now, whether or not it started playback.
			ot.dismiss(this,now);
		}
	}
}
