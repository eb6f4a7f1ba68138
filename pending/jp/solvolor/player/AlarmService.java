/*
 * Rebuilds the alarm schedule whenever an intent arrives: it reloads every stored alarm through
 * the content resolver and collects each one's next firing times. It then sorts them and walks the
 * list in order. Entries already due are gathered and posted as notifications on env's handler.
 * Entries overdue by more than a day are dismissed silently, and the first entry not yet due sets
 * the single wake-up broadcast. The worker thread then sleeps for screen_lock_time so the posted
 * notification work and its timed wake lock can run before the service finishes.
 */
package jp.solvolor.Player;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Collections;

import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.Player.helper.NotificationHelper10;
import jp.solvolor.Player.helper.NotificationHelper11;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class AlarmService extends IntentService{
	static final LogCategory log = new LogCategory("RRAlarmService");
	AlarmManager alarmManager;
	NotificationManager notificationManager;
	HelperEnv env;
	static final long screen_lock_time = 8000L; // アラーム通知時に画面ロックを保持する時間

	/// required constructor
	public AlarmService(String name) {
		super(name);
	}
	/// required constructor
	public AlarmService() {
		// name of worker thread
		super("RRAlarmService");
	}
	@Override public void onCreate(){
		super.onCreate();
		this.init();
	}
	void init(){
		this.env = new HelperEnv(this);
		this.notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		this.alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	}
	@Override protected void onHandleIntent(Intent intent){
		log.d( "onHandleIntent");

		boolean bPost = false;
		try{
			
			ContentResolver cr = this.getContentResolver();
			Thread.sleep(1000);

			final long now =System.currentTimeMillis();
			final ArrayList<AlarmData.AlarmNext> list = new ArrayList<AlarmData.AlarmNext>();
			// アラームのリストをこの時点で読み直す
			for(final AlarmData data : AlarmData.loadAll(cr)){
				data.calcNextAlarm(this,now,list);
			}
			Collections.sort(list);
			// Due times older than this are dropped: an entry due 30 hours ago is below now minus
			// 24 hours, so it is dismissed at old_limit without any notification.
			final long old_limit =now - 86400000L; // 24時間前

			final ArrayList<AlarmData.AlarmNext> queue = new ArrayList<AlarmData.AlarmNext>();

			for(final AlarmData.AlarmNext an : list){
				final AlarmData data = an.data;
				// アラームの時刻を過ぎている場合
				if( an.next <= now ) {
					// アラームの時刻が古すぎる場合は通知せずに解除する
					if( an.next < old_limit ) {
						log.d( "ignore old data %s %s", DateUtils.formatDateTime( this, an.next, DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE ), data.title );
						data.dismiss(this,old_limit);
						continue;
					}
					queue.add(an);
				}else{
					// The wake-up is set no later than 24 hours ahead; an alarm due in 72 hours
					// still schedules the broadcast at now plus 24 hours.
					final long next = Math.min(an.next, now + 86400000L);
					// アラーム再登録
					final Intent alarm_intent = new Intent( this, AlarmReceiver.class );
					final PendingIntent sender = PendingIntent.getBroadcast( this, 0,alarm_intent,PendingIntent.FLAG_UPDATE_CURRENT );
					// The same request code and target give the same PendingIntent, so cancel
					// followed by set keeps one pending broadcast, moved to the new time.
					alarmManager.cancel(sender);
					alarmManager.set(AlarmManager.RTC_WAKEUP,next,sender);

					log.d( "次のアラームは  %s (%.3fs)"
							, DateUtils.formatDateTime( this, next, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE )
							, (next % 60000L) / 1000f
					);
					// Only the first entry not yet due is scheduled and the loop ends there; this
					// relies on the sort placing earlier times first, so later entries are neither
					// queued nor scheduled.
					break;
				}
			}

			if (queue.size() > 0) {
				log.d("通知を行います");
				bPost = true;
				// Notifications are built on env's handler rather than on this worker thread;
				// bPost tells the code below to keep the worker alive while that runs.
				env.handler.post(new Runnable(){
					@Override public void run(){
						send_notification(queue);
					}
				});
			}
		}catch(Throwable ex){
			ex.printStackTrace();
		}
		if( bPost ){
			try{
				// 通知用のpostをする分の時間だけ待つ
				Thread.sleep(screen_lock_time);
			}catch(Throwable ex){
				ex.printStackTrace();
			}
		}
	}
	Intent makeNotificationIntent(final AlarmData data){
		final Intent intent = new Intent(this,ActCustomSchema.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		final Uri uri = Uri.parse("solvolor://solvolor.jp/" + data.station_id);
		log.d( "makeNotificationIntent uri=%s",uri.toString());
		intent.setData( uri );
		return intent;
	}
	/**
	 * Takes a full wake lock that turns the screen on and releases itself after screen_lock_time.
	 * For each queued alarm it builds a notification that opens ActCustomSchema for the alarm's
	 * station, then dismisses the alarm at now.
	 */
	void send_notification(final ArrayList<AlarmData.AlarmNext> process_list) {
		final long now = System.currentTimeMillis();
		
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		final PowerManager.WakeLock wake_lock = pm.newWakeLock(
			PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
			"radiru_alarm"
		);
		wake_lock.acquire(screen_lock_time);
	
		for(final AlarmData.AlarmNext an : process_list){
			final AlarmData data = an.data;
	
			final PendingIntent pi = PendingIntent.getActivity( AlarmService.this, 0, makeNotificationIntent(data), 0 );
			final String ticker = getString(R.string.alarm_ticker,data.station_name,data.title,data.hour,data.minute);
			final String msg = getString(R.string.alarm_message,data.station_name,data.title);
			
			final Notification notification;
			// The shown time is the alarm time plus data.prior minutes: next at 07:00 with prior 5
			// shows 07:05.
			if( Build.VERSION.SDK_INT <= 10){
				notification = NotificationHelper10.makeNotification(
					env
					, an.next + data.prior * 60000
					, pi
					, R.drawable.ic_status23_alarm
					, ticker
					, env.getString(R.string.AppName)
					, msg
				);
			}else{
				notification = NotificationHelper11.makeNotification(
					env
					, an.next + data.prior * 60000
					, pi
					, R.drawable.ic_status30_alarm
					, R.drawable.ic_launcher_alarm
					, ticker
					, env.getString(R.string.AppName)
					, msg
				);
			}
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// Clearing defaults means only the sound and vibration set below take effect.
			notification.defaults = 0;

			if(data.sound!= null){
				// data.sound is split on slashes. The first column names a SoundName whose
				// non-zero resid becomes a resource sound URI, and any second column, whatever its
				// value, turns on the fixed four-pulse vibration.
				final String[] cols = data.sound.split("/");
				if( cols !=null && cols.length >= 1 ){
					final SoundName se = SoundName.find(cols[0]);
					if( se!=null ){
						if( se.resid !=0 ){
							notification.sound = Uri.parse("android.resource://"+getPackageName()+"/"+se.resid);
						}
					}
					if( cols.length >= 2 ){
						notification.vibrate = new long[]{
							 0,  // wait
							 200,// active
							 200,// rest
							 200,// active
							 200,// rest
							 200,// active
							 200,// rest
							 200,// active
							 200// rest
						};
					}
				}
			}
			
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				// With msg as tag and id 1, a later alarm with the same message replaces the shown
				// notification, while different messages appear side by side.
				notificationManager.notify(msg,1, notification );
			}else{
				notificationManager.notify( 0x9a, notification );
			}

			data.dismiss(this,now);
		}
	}
}
