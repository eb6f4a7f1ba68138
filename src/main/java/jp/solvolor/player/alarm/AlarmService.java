/*
 * Works out which saved programs have alarms due, notifies them, and schedules the next wake-up.
 * onHandleWork posts an asynchronous Realm query for the my-list owner onto a handler. The query's
 * change listener gathers the alarm-enabled programs, from the owner's first list or else from old
 * favorites rebuilt by getOldProgram, and passes them to setupAlarm. setupAlarm sorts the computed
 * alarm times and notifies, through send_notification, those that fell due within the last day. It
 * then registers one exact alarm for the earliest future time, which broadcasts to AlarmReceiver.
 */
package jp.solvolor.player.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.player.App1;
import jp.solvolor.player.R;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.player.realm.model.FavoriteProgramRealmDTO;
import jp.solvolor.player.realm.model.MyListAPIProgramDTO;
import jp.solvolor.player.realm.model.MyListProgramDTO;
import jp.solvolor.player.realm.model.MyListProgramOwnerDTO;
import jp.solvolor.player.service.NotificationHelper;
import jp.solvolor.player.util.AlarmUtils;

/**
 * init runs in onCreate, before any work arrives, because onHandleWork and the methods it reaches
 * use env, alarmManager, app_meta and notificationManager.
 */
public class AlarmService extends JobIntentService {
    static final LogCategory log = new LogCategory("AlarmService");

    /**
     * Timeout for the screen wake lock taken in send_notification: 8 * 1000 = 8,000 ms.
     */
    static final long screen_lock_time = 8 * 1000L;
    HelperEnv env;
    AlarmManager alarmManager;
    SolvolorMeta1 app_meta;
    NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        log.d("onHandleWork");

        // Realm's asynchronous queries and change listeners deliver on a Looper thread. The work
        // therefore runs on env.handler's thread, and onHandleWork returns right after posting it.
        env.handler.post(() -> {
            Realm realm = Realm.getDefaultInstance();
            // The result is not ready yet; it arrives through the listener below. An owner that is
            // not valid or not managed, as when none was found, sends the listener to the
            // migration branch.
            MyListProgramOwnerDTO ownerDTO = realm.where(MyListProgramOwnerDTO.class).findFirstAsync();
            // The listener is removed, and the Realm closed, once the first result has been
            // handled.
            ownerDTO.addChangeListener((model, changeSet) -> {
                MyListProgramOwnerDTO listProgramOwnerDTO = (MyListProgramOwnerDTO) model;
                RealmList<MyListProgramDTO> realmList;
                RealmList<MyListAPIProgramDTO> favList = new RealmList<>();

                if (listProgramOwnerDTO.isValid() && listProgramOwnerDTO.isManaged()) {
                    // Only the programs of the list with the lowest id are used.
                    realmList = listProgramOwnerDTO.getMyLists().sort("id", Sort.ASCENDING).first().getPrograms();
                } else {
                    // Migration.
                    try {
                        realmList = getOldProgram(realm);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If migration fails, nothing is scheduled; the listener is removed and
                        // the Realm closed, as on the normal path.
                        ownerDTO.removeAllChangeListeners();
                        // Closing is posted rather than done here, so it runs after this listener
                        // callback has returned.
                        env.handler.post(realm::close);
                        return;
                    }
                }

                if (realmList != null && !realmList.isEmpty()) {
                    for (MyListProgramDTO item : realmList) {
                        MyListAPIProgramDTO itemProgram = item.getProgram();
                        if (itemProgram != null && itemProgram.isAlarmEnabled()) {

                            MyListAPIProgramDTO program;
                            // A detached copy can be changed without a write transaction, which
                            // the station name update below needs. It also stays usable after the
                            // Realm is closed.
                            if (item.getProgram().isManaged()) {
                                program = realm.copyFromRealm(item.getProgram());
                            } else {
                                program = item.getProgram();
                            }

                            if (program.getStationName() == null) {
                                // A missing name becomes the station name from the backend's
                                // station list, or an empty string when that list or the station
                                // is not available.
                                program.setStationName(findStationNameByStationId(program.getStationId()));
                            }

                            favList.add(program);
                        }
                    }

                    // When the list is null or empty, setupAlarm is skipped: nothing is notified,
                    // no alarm is registered and none already registered is cancelled. A non-empty
                    // list with no alarm-enabled programs still calls it, with an empty favList.
                    setupAlarm(favList);
                }
                // Removing the listener after the first delivery keeps later Realm changes from
                // running this again.
                ownerDTO.removeAllChangeListeners();
                env.handler.post(realm::close);
            });
        });
    }

    void init() {
        env = new HelperEnv(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        app_meta = new SolvolorMeta1(env);
    }

    /**
     * 時刻を過ぎたアラームを通知し、次のアラームを登録する。
     */
    private void setupAlarm(RealmList<MyListAPIProgramDTO> list) {
        try {
            long now = System.currentTimeMillis();

            ArrayList<AlarmNext> alarm_list = new ArrayList<>();
            for (MyListAPIProgramDTO value : list) {
                // AlarmUtils adds entries to alarm_list for each program, measured against the
                // same now used below.
                AlarmUtils.calcNextAlarm(now, alarm_list, value);
            }
            // Ascending order puts every past-due entry ahead of the future ones, so all of them
            // reach notify_list before the loop stops at the first future time.
            Collections.sort(alarm_list);

            //古すぎるものは処理をしない。
            long limit_old = now - 24 * 3600 * 1000;
            // limit_old lies 24 * 3600 * 1000 = 86,400,000 ms, one day, before now, which fits in
            // int. Due alarms newer than that are gathered here to be notified.
            ArrayList<AlarmNext> notify_list = new ArrayList<>();

            for (AlarmNext next : alarm_list) {
                MyListAPIProgramDTO program = next.program;
                long nextTime = next.next;

                //アラーム時刻がすでに過ぎている場合は通知のみ
                if (nextTime <= now) {
                    if (nextTime < limit_old) {
                        //古すぎるものは通知しない。
                        log.d("ignore old data %s %s",
                                DateUtils.formatDateTime(this, nextTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME),
                                program.getMyListTitle());

                        // Alarms older than a day are handed to AlarmUtils.dismiss with limit_old
                        // as the time, and no notification is shown for them.
                        AlarmUtils.dismiss(program, limit_old);
                        continue;
                    }
                    notify_list.add(next);
                    continue;
                }

                //アラーム時刻をnowからalarminterval以内にでっちあげる
                long max = now + 10 * 24 * 3600 * 1000;
                // The cap is 10 * 24 * 3600 * 1000 = 864,000,000 ms, ten days, which still fits in
                // int. A later alarm is registered at the cap instead, so the device wakes at most
                // ten days ahead.
                if (nextTime > max) {
                    log.d("次のアラームは  %s:%.3fs // max interval",
                            SolvolorTime.formatLong(max), (max % 60000) / 1000.0f);
                    nextTime = max;
                } else {
                    log.d("次のアラームは  %s:%.3fs // title=%s",
                            SolvolorTime.formatLong(nextTime),
                            (nextTime % 60000) / 1000.0f, program.getMyListTitle());
                }

                Intent intent = new Intent(this, AlarmReceiver.class);
                // Each run uses the same receiver intent and request code 0, so this is the same
                // PendingIntent every time. cancel therefore removes whatever alarm this code
                // registered before, and only one stays pending.
                PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                alarmManager.cancel(sender);
                // M and later use setExactAndAllowWhileIdle so the alarm also fires while the
                // device idles. KitKat and later need setExact for exact timing, and older
                // versions treat set as exact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTime, sender);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTime, sender);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, sender);
                }
                // Only the earliest future alarm is registered; the rest wait for a later run.
                break;
            }

            if (notify_list.size() > 0) {
                log.d("通知を行います");
                send_notification(notify_list);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Returns an empty string whenever the backend, its area authentication or the station list is
     * missing, or when no station id matches.
     */
    private String findStationNameByStationId(String stationId) {
        if (App1.ui_backend == null) {
            return "";
        }

        if (App1.ui_backend.area_auth == null) {
            return "";
        }

        SolvolorStation.List list = App1.ui_backend.area_auth.result.getAllStationList();
        if (list == null || list.isEmpty()) {
            return "";
        }

        for (SolvolorStation station : list) {
            if (station.id.equals(stationId)) {
                return station.name;
            }
        }
        return "";
    }

    /**
     * Rebuilds each old favorite as an unmanaged my-list entry, so the caller handles it like data
     * from the new model. For example, station S with start F gives key S_F and id 1_S_F.
     */
    private RealmList<MyListProgramDTO> getOldProgram(Realm realm) {
        ContentResolver resolver = getContentResolver();
        RealmResults<FavoriteProgramRealmDTO> results = realm.where(FavoriteProgramRealmDTO.class).findAll();

        RealmList<MyListProgramDTO> list = new RealmList<>();
        for (FavoriteProgramRealmDTO old : results) {
            String stationProgramId = old.getStation_id() + "_" + old.getFt();
            String myListId = "1_" + stationProgramId;

            MyListProgramDTO item = new MyListProgramDTO();
            item.setId(myListId);
            item.setKey(stationProgramId);

            MyListAPIProgramDTO program = new MyListAPIProgramDTO();
            program.setId(myListId);
            program.setStartTimeLabel(old.getFtl());
            program.setEndTimeLabel(old.getTol());
            program.setStartTime(old.getFt());
            program.setEndTime(old.getTo());
            program.setMyListTitle(old.getTitle());
            program.setTitle(old.getSearchTitle());
            program.setPerformer(old.getPfm());
            program.setUrl(old.getUrl());
            program.setDesc(old.getDesc());
            program.setInfo(old.getInfo());
            program.setStationId(old.getStation_id());
            program.setStatus(old.getStatus());
            program.setTimeShiftInNg(old.getTs_in_ng());
            program.setTimeShiftOutNg(old.getTs_out_ng());
            program.setImageURL(old.getImg());
            program.setAlarmEnabled(old.isAlarm_enabled());

            // When the old alarm row exists, its values win, replacing the station id and title
            // set above. Otherwise the defaults are derived from the program's start time.
            AlarmData alarmData = AlarmUtils.loadItem(resolver, old.getAlarm_id());
            if (alarmData != null) {
                program.setAlarmLast(alarmData.last);
                program.setAlarmRepeat(alarmData.repeat);
                program.setAlarmHour(alarmData.hour);
                program.setAlarmMinute(alarmData.minute);
                program.setAlarmYear(alarmData.year);
                program.setAlarmMonth(alarmData.month);
                program.setAlarmDay(alarmData.day);
                program.setAlarmWeek(alarmData.week);
                program.setStationId(alarmData.station_id);
                program.setStationName(alarmData.station_name);
                program.setMyListTitle(alarmData.title);
                program.setAlarmPrior(alarmData.prior);
                program.setAlarmSound(alarmData.sound);
                program.setAlarmAutoPlay(alarmData.autoplay);
                program.setAlarmNoise(alarmData.noise);
                program.setAlarmEnabled(alarmData.enabled);
            } else {
                Calendar start_cal = Calendar.getInstance(SolvolorTime.tz_tokyo);
                long ft = SolvolorTime.parseEPGTimeSpec(old.getFt());
                start_cal.setTimeInMillis(ft);
                // Hours before 5 o'clock count as 24-28 of the previous day
                int hour = start_cal.get(Calendar.HOUR_OF_DAY);
                if (hour < 5) {
                    // A start at 01:30 on day D becomes hour 25, minute 30 on day D-1. Adding 25
                    // hours to midnight of D-1, as AlarmData.getAlarmTime does with its own
                    // fields, lands back on D at 01:30.
                    hour += 24;
                    start_cal.add(Calendar.DAY_OF_MONTH, -1);
                }

                Random rand = new Random();
                program.setAlarmEnabled(true);
                program.setAlarmLast(System.currentTimeMillis());
                program.setAlarmRepeat(1);
                program.setAlarmHour(hour);
                program.setAlarmMinute(start_cal.get(Calendar.MINUTE));
                program.setAlarmYear(start_cal.get(Calendar.YEAR));
                program.setAlarmMonth(start_cal.get(Calendar.MONTH) + 1);
                program.setAlarmDay(start_cal.get(Calendar.DAY_OF_MONTH));
                // Stores DAY_OF_WEEK - 1 of the shifted day, from 0 for Sunday to 6 for Saturday.
                program.setAlarmWeek(start_cal.get(Calendar.DAY_OF_WEEK) - 1);
                // Notify 10 minutes before the start
                program.setAlarmPrior(10);
                // In send_notification, the part before the slash names a SoundName, and a second
                // part after the slash turns on vibration.
                program.setAlarmSound("チャイム/vibe");
                program.setAlarmAutoPlay(0);
                program.setAlarmNoise(rand.nextInt(Integer.MAX_VALUE));
                program.setStationName(findStationNameByStationId(program.getStationId()));
            }

            item.setProgram(program);

            list.add(item);
        }

        return list;
    }

    // 時刻を過ぎたアラームを通知する
    void send_notification(ArrayList<AlarmNext> notify_list) {
        // Every notified program is dismissed with this one now.
        long now = System.currentTimeMillis();

        PowerManager power_manager;
        //画面をON
        {
            power_manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Turns the screen on bright for up to screen_lock_time. The lock is not released
            // here, and ON_AFTER_RELEASE keeps the screen on briefly once it ends.
            PowerManager.WakeLock screen_wake_lock = power_manager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                    "jp.solvolor.player:alarm");
            screen_wake_lock.acquire(screen_lock_time);
        }

        for (AlarmNext next : notify_list) {
            MyListAPIProgramDTO program = next.program;

            Intent intent_start = app_meta.makeCustomSchemaURL(program.getStationId(), false);
            PendingIntent intent_solvolor = PendingIntent.getActivity(this, 0, intent_start, PendingIntent.FLAG_IMMUTABLE);

            String content_title, content_text;
            // A null name becomes empty in the message text, but the ticker gets the raw value.
            String station_name = (program.getStationName() != null ? program.getStationName() : "");
            content_title = env.getString(R.string.AppName);

            String ticker = getString(R.string.alarm_ticker,
                    program.getStationName(),
                    program.getMyListTitle(),
                    program.getAlarmHour(), program.getAlarmMinute());

            content_text = getString(R.string.alarm_message,
                    station_name,
                    program.getMyListTitle());

            // A new helper is built for each notification, always with the same channel id and
            // name at high importance.
            NotificationHelper notificationHelper = new NotificationHelper(this, "SolvolorPush", "SolvolorPush", NotificationManager.IMPORTANCE_HIGH);
            NotificationCompat.Builder builder = notificationHelper.getNotification();

            // Set timing to the notification time
            builder.setWhen(next.next + next.program.getAlarmPrior() * 60 * 1000);
            builder.setContentIntent(intent_solvolor);
            builder.setAutoCancel(true);
            builder.setDefaults(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder.setSmallIcon(R.drawable.ic_status50_alarm);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                builder.setSmallIcon(R.drawable.ic_status30_alarm);
            else
                builder.setSmallIcon(R.drawable.ic_status23_alarm);

            if (!TextUtils.isEmpty(ticker)) {
                builder.setTicker(ticker);
            }

            if (!TextUtils.isEmpty(content_title)) {
                builder.setContentTitle(content_title);
            }

            if (!TextUtils.isEmpty(content_text)) {
                builder.setContentText(content_text);
            }

            Notification nofi = builder.build();

            //タップしたら通知を消す
            nofi.flags |= Notification.FLAG_AUTO_CANCEL;
            // defaults stays 0, so the only sound and vibration are the ones set below from the
            // program's alarm sound.
            nofi.defaults = 0;

            String sound_name = next.program.getAlarmSound();
            if (sound_name != null) {
                // A name with one slash splits into two parts: the first picks the sound and
                // vibration is set. Without a slash, only the sound applies. A SoundName with
                // resid 0, or none found, leaves the sound unset.
                String[] names = sound_name.split("/");
                if (names.length >= 1) {
                    SoundName alarm_sound = SoundName.find(names[0]);
                    if (alarm_sound != null && alarm_sound.resid != 0) {
                        nofi.sound = Uri.parse("android.resource://" + getPackageName() + "/" + alarm_sound.resid);
                    }

                    if (names.length >= 2) {
                        // Starts at once, then runs four rounds of 200 ms vibration and 200 ms
                        // pause.
                        nofi.vibrate = new long[]{0, 200, 200, 200, 200, 200, 200, 200, 200};
                    }
                }
            }

            // 通知の発行
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                //2.0 eclair backword compatibility
                notificationManager.notify(content_text, 1 /*id*/, nofi);
            } else {
                notificationManager.notify(154, nofi);
            }

            //次のアラームまで無効にする
            AlarmUtils.dismiss(program, now);
        }
    }
}
