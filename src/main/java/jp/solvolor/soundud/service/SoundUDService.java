/*
 * Runs an Android service that drives the OmotenashiGuide sound-trigger library. Callers pass
 * action intents to the static sendIntent, which either starts the service or calls onStartCommand
 * on the live instance found through a static weak reference. onStartCommand sends each action to
 * detection, sync, size, log or receiver setup. Two local broadcast receivers take library content
 * and errors: content is stored and forwarded, and ContentNotFound triggers a download. Slow
 * library calls run on the RxJava io scheduler, publish SyncEvent, GetSyncDataSizeEvent or
 * SUDError on RxBus, and are held in one CompositeDisposable that onDestroy clears.
 */
package jp.solvolor.soundud.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import jp.co.dalratix.omotenashiguidelib.Configuration;
import jp.co.dalratix.omotenashiguidelib.CustomLogInfo;
import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.SUDContentReceivedErrorEnum;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.SUDNotificationEnum;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDAnnounce;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDEmergencyAnnounce;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDMeta;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDSpot;
import jp.co.dalratix.omotenashiguidelib.exceptions.NetworkUnreachableException;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.UIUtil;
import jp.solvolor.Player.R;
import jp.solvolor.player.ActCustomSchema;
import jp.solvolor.player.service.NotificationHelper;
import jp.solvolor.soundud.SoundUDEventSender;
import jp.solvolor.soundud.SoundUDReceivedData;
import jp.solvolor.soundud.model.event.SUDError;
import jp.solvolor.soundud.realm.SoundUDRealmOperation;

public class SoundUDService extends Service {
    /**
     * Handed to the library Configuration in initSoundUD, before any other library call the
     * service makes.
     */
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * Action strings that onStartCommand's switch dispatches on. ENABLE and DISABLE also decide
     * the foreground handling in sendIntent.
     */
    public static final String ACTION_SOUNDUD_START = "jp.solvolor.soundud.service.SoundUDService.ACTION_SOUNDUD_START";
    public static final String ACTION_SOUNDUD_STOP = "jp.solvolor.soundud.service.SoundUDService.ACTION_SOUNDUD_STOP";
    public static final String ACTION_SOUNDUD_SYNC = "jp.solvolor.soundud.service.SoundUDService.ACTION_SOUNDUD_SYNC";
    public static final String ACTION_SOUNDUD_GET_SIZE = "jp.solvolor.soundud.service.SoundUDService.ACTION_SOUNDUD_GET_SIZE";
    public static final String ACTION_SOUNDUD_ENABLE = "jp.solvolor.soundud.service.SoundUDService.ACTION_SOUNDUD_ENABLE";
    public static final String ACTION_SOUNDUD_DISABLE = "jp.solvolor.soundud.service.SoundUDService.ACTION_SOUNDUD_DISABLE";
    public static final String ACTION_SOUNDUD_RECEIVE_ONLY_EMERGENCY = "jp.solvolor.soundud.service.SoundUDService.ACTION_SOUNDUD_RECEIVE_ONLY_EMERGENCY";
    public static final String ACTION_SOUNDUD_SET_LOG_ITEM = "jp.solvolor.soundud.service.SoundUDService.ACTION_SOUNDUD_SET_LOG_ITEM";
    public static final String ACTION_SOUNDUD_SEND_LOG = "jp.solvolor.soundud.service.SoundUDService.ACTION_SOUNDUD_SEND_LOG";
    /**
     * Copied into every SyncEvent and GetSyncDataSizeEvent so subscribers can match results to
     * their request. It reads as 0 when the extra is absent.
     */
    public static final String EXTRA_UNIQUE_KEY = "extra_unique_key";
    public static final String EXTRA_IS_UPDATE = "extra_is_update";
    public static final String EXTRA_RECEIVE_ONLY_EMERGENCY_FLAG = "extra_receive_only_emergency";
    public static final String EXTRA_ADVERTISING_ID = "extra_advertising_id";
    public static final String EXTRA_CUSTOM_ID = "extra_custom_id";
    public static final String EXTRA_CUSTOM_DATA = "extra_custom_data";

    private static final LogCategory log = new LogCategory("SoundUDService");
    /**
     * Set in onCreate and read by the static sendIntent to reach the running instance. Because it
     * is weak, get() can return null, and sendIntent treats that like no running service.
     */
    private static WeakReference<Service> refService;

    private SoundUDEventSender soundudEventSender;
    /**
     * Holds the sync, size, download and sendLog subscriptions, so clearing it in onDestroy
     * disposes any of them still running.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Changed only in sendIntent on the main thread. It is set when a foreground start is
     * requested, which is before the service itself calls startForeground.
     */
    private static boolean isForeground = false;

    /**
     * Receives spot, announcement and emergency-announcement broadcasts, limited to the actions in
     * the filter built by registerReceiver.
     */
    private BroadcastReceiver soundudReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.d("SoundUDトリガー受信:" + intent);
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // Extras are read inside the action, so deserializing and the database insert both
            // happen on an io thread. A missing or wrongly typed Spot drops the broadcast, while
            // Meta is optional and passed on as null.
            Completable
                    .fromAction(() -> {
                        Serializable extra = intent.getSerializableExtra("Spot");
                        if (!(extra instanceof SUDSpot)) {
                            return;
                        }
                        SUDSpot spot = (SUDSpot) extra;

                        extra = intent.getSerializableExtra("Meta");
                        SUDMeta meta = null;
                        if (extra instanceof SUDMeta) {
                            meta = (SUDMeta) extra;
                        }

                        SoundUDReceivedData data = new SoundUDReceivedData(getApplicationContext(), spot, meta);
                        // Content must match the action: for example, an announce action whose
                        // Content is not a SUDAnnounce returns before anything is stored. Any
                        // other action, such as SpotContentReceived, stores spot and meta without
                        // content.
                        extra = intent.getSerializableExtra("Content");
                        if (SUDNotificationEnum.AnnounceContentReceived.toString().equals(action)) {
                            if (!(extra instanceof SUDAnnounce)) {
                                return;
                            }
                            data.setAnnounceData(getApplicationContext(), (SUDAnnounce) extra);
                        } else if (SUDNotificationEnum.EmergencyAnnounceContentReceived.toString().equals(action)) {
                            if (!(extra instanceof SUDEmergencyAnnounce)) {
                                return;
                            }
                            data.setEmergencyAnnounceData(getApplicationContext(), (SUDEmergencyAnnounce) extra);
                        }
                        // The record is inserted before sendTriggerReceived runs on the same
                        // thread, and both happen only after every type check has passed.
                        SoundUDRealmOperation.insertReceivedData(data);
                        soundudEventSender.sendTriggerReceived(data);
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    };

    /**
     * Handles ContentReceivedError broadcasts. The Error extra is turned into a
     * SUDContentReceivedErrorEnum with valueOf.
     */
    private BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.d("SoundUDエラー受信:" + intent);

            String action = intent != null ? intent.getAction() : null;
            if (SUDNotificationEnum.ContentReceivedError.toString().equals(action)) {
                String error = intent.getStringExtra("Error");
                String encryptedTriggerCode = intent.getStringExtra("ContentId");
                // A download starts only for ContentNotFound with a ContentId. Other errors, and
                // ContentNotFound without an id, go to sendErrorReceived.
                if (SUDContentReceivedErrorEnum.valueOf(error) == SUDContentReceivedErrorEnum.ContentNotFound
                        && encryptedTriggerCode != null) {
                    // ContentNotFoundエラーが発生した場合はContentDownloadを呼び出す
                    Disposable downloadDisposable = Completable
                            .fromAction(
                                    () -> OmotenashiGuide.getInstance().contentDownload(encryptedTriggerCode))
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                    () -> {
                                    },
                                    e -> {
                                        // A successful download publishes nothing. A failure
                                        // publishes NetworkUnreachable when it is a
                                        // NetworkUnreachableException, and ContentNotFound for any
                                        // other throwable.
                                        if (e instanceof NetworkUnreachableException) {
                                            RxBus.publish(new SUDError(SUDError.Type.NetworkUnreachable));
                                        } else {
                                            RxBus.publish(new SUDError(SUDError.Type.ContentNotFound));
                                        }
                                    }
                            );
                    // Tracked so that onDestroy disposes a download that is still in flight.
                    compositeDisposable.add(downloadDisposable);
                    log.d("call contentDownload:encryptedTriggerCode=" + encryptedTriggerCode);

                } else {
                    soundudEventSender.sendErrorReceived(SUDContentReceivedErrorEnum.valueOf(error));
                }
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // 使用しない
        return null;
    }

    /**
     * The weak reference is set before initSoundUD, so sendIntent can reach this instance as soon
     * as it exists.
     */
    @Override
    public void onCreate() {
        log.d("onCreate()");
        super.onCreate();
        refService = new WeakReference<>(this);
        soundudEventSender = new SoundUDEventSender();
        // errorReceiver is registered here and again on each ENABLE action, while soundudReceiver
        // is registered only after an ENABLE or RECEIVE_ONLY_EMERGENCY action.
        initSoundUD();
    }

    /**
     * Subscriptions are disposed first. exitSoundUD then unregisters both receivers, turns off log
     * saving and stops detection.
     */
    @Override
    public void onDestroy() {
        log.d("onDestroy()");
        super.onDestroy();
        compositeDisposable.clear();
        exitSoundUD();
    }

    /**
     * Called by the system and also directly from sendIntent, with flags and startId of 0.
     * Returning START_STICKY lets the system recreate the service with a null intent, which takes
     * the early return. Actions missing from the switch are ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            log.d("onStartCommand(): Action = null");
            return START_STICKY;
        }

        // Foreground changes are applied before the action runs, so an ENABLE delivered through
        // startForegroundService posts its notification before detection starts.
        if (intent.getBooleanExtra("AddForeground", false)) {
            startForegroundNotification();
        }
        if (intent.getBooleanExtra("RemoveForeground", false)) {
            stopForegroundNotification();
        }

        log.d("onStartCommand(): Action = " + action);

        boolean onlyEmergencyFlag;
        switch (action) {
            // errorReceiver is unregistered and then registered again, so it stays registered
            // exactly once after initSoundUD or an earlier ENABLE. The content receiver, detection
            // and log saving are then set up with the same emergency flag.
            case ACTION_SOUNDUD_ENABLE : {
                onlyEmergencyFlag = intent.getBooleanExtra(EXTRA_RECEIVE_ONLY_EMERGENCY_FLAG, false);
                LocalBroadcastManager.getInstance(this).unregisterReceiver(errorReceiver);
                LocalBroadcastManager.getInstance(this).registerReceiver(errorReceiver,
                        new IntentFilter(SUDNotificationEnum.ContentReceivedError.toString()));
                registerReceiver(onlyEmergencyFlag);
                startSoundUD(onlyEmergencyFlag);
                startLog(onlyEmergencyFlag);
                break;
            }
            // Removes receivers, log saving and detection, but the service keeps running.
            case ACTION_SOUNDUD_DISABLE: {
                exitSoundUD();
                break;
            }
            // Restarts detection only. Receivers and log settings keep whatever state they had.
            case ACTION_SOUNDUD_START: {
                onlyEmergencyFlag = intent.getBooleanExtra(EXTRA_RECEIVE_ONLY_EMERGENCY_FLAG, false);
                startSoundUD(onlyEmergencyFlag);
                break;
            }
            case ACTION_SOUNDUD_STOP: {
                stopSoundUD();
                break;
            }
            case ACTION_SOUNDUD_SYNC: {
                syncSoundUD(intent);
                break;
            }
            case ACTION_SOUNDUD_GET_SIZE: {
                getSyncDataSize(intent);
                break;
            }
            // Switches the content filter and the set of saved log items between emergency-only
            // and all content, without touching detection.
            case ACTION_SOUNDUD_RECEIVE_ONLY_EMERGENCY: {
                onlyEmergencyFlag = intent.getBooleanExtra(EXTRA_RECEIVE_ONLY_EMERGENCY_FLAG, false);
                receiveOnlyEmergency(onlyEmergencyFlag);
                break;
            }
            case ACTION_SOUNDUD_SET_LOG_ITEM: {
                setLogItem(intent);
                break;
            }
            case ACTION_SOUNDUD_SEND_LOG: {
                sendLog();
                break;
            }
        }
        return START_STICKY;
    }

    /**
     * Sets the library configuration first, then fixes the language code to "ja" on the configured
     * instance, then registers errorReceiver for ContentReceivedError.
     */
    private void initSoundUD() {
        Configuration config = new Configuration(APP_ID, SECRET_KEY);
        OmotenashiGuide.setConfiguration(this, config);
        log.d("言語設定:ja");
        OmotenashiGuide.getInstance().setLanguageCode("ja");

        IntentFilter filter = new IntentFilter();
        filter.addAction(SUDNotificationEnum.ContentReceivedError.toString());
        LocalBroadcastManager.getInstance(this).registerReceiver(errorReceiver, filter);
    }

    /**
     * Shared by onDestroy and DISABLE. soundudReceiver may never have been registered, and
     * LocalBroadcastManager.unregisterReceiver ignores a receiver it does not hold.
     */
    private void exitSoundUD() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(soundudReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(errorReceiver);
        OmotenashiGuide.getInstance().disableLogSave();
        stopSoundUD();
    }

    /**
     * Acts only on API 26 and above, matching startForegroundService's fallback to startService
     * below that. The notification uses the "SoundUD" channel from NotificationHelper and the
     * fixed id 9999, and tapping it opens ActCustomSchema through an immutable PendingIntent.
     */
    private void startForegroundNotification() {
        if ( Build.VERSION_CODES.O <= Build.VERSION.SDK_INT ) {
            log.d("Serviceをフォアグラウンドモードにし、通知を表示します。");
            Intent checkInIntent = new Intent(this, ActCustomSchema.class);
            PendingIntent mStartIntent = PendingIntent
                    .getActivity(this, 1, checkInIntent,
                            PendingIntent.FLAG_IMMUTABLE);
            NotificationHelper nh = new NotificationHelper(this, "SoundUD", "SoundUD", NotificationManager.IMPORTANCE_DEFAULT);
            Notification notification = nh.getNotification()
                    .setContentIntent(mStartIntent)
                    .setContentTitle("solvolor")
                    .setContentText("“街の情報”の受信待機中です")
                    .setSmallIcon(R.drawable.ic_status50_solvolor)
                    .build();
            startForeground(9999, notification);
        }
    }

    /**
     * stopForeground(true) removes the notification along with foreground status. Below API 26 no
     * notification was posted, so nothing is done.
     */
    private void stopForegroundNotification() {
        if ( Build.VERSION_CODES.O <= Build.VERSION.SDK_INT ) {
            log.d("Serviceのフォアグラウンドモードを解除し、通知を消します。");
            stopForeground(true);
        }
    }
    
    /**
     * Public, but reached here through onStartCommand for ENABLE and START. It starts detection
     * with the microphone as the only sensor mode.
     */
    public void startSoundUD(boolean onlyEmergencyFlag) {
        EnumSet<OmotenashiGuide.SensorModeEnum> sensorModes = EnumSet.of(
                OmotenashiGuide.SensorModeEnum.Mic
        );
        OmotenashiGuide.getInstance().start(sensorModes);
        log.d("SoundUD録音スタート");
        
        // 最後にContentPollingを取り止めして終了
        OmotenashiGuide.getInstance().stopPolling();
    }
    /**
     * Reached from STOP and from exitSoundUD, so DISABLE and onDestroy also end detection.
     */
    public void stopSoundUD() {
        // すべてのSensorModeの検知をストップするためnullを引数とする
        OmotenashiGuide.getInstance().stop(null);
        log.d("SoundUD録音ストップ");
        
    }
    /**
     * isUpdate chooses updateSync over a full TextFull sync. Each (total, current) progress
     * callback becomes a progress SyncEvent, normal return becomes a completion SyncEvent, and a
     * throw becomes an error SyncEvent, all carrying the request key.
     */
    private void syncSoundUD(Intent intent) {
        OmotenashiGuide omGuide = OmotenashiGuide.getInstance();
        log.d("SoundUD syncを開始します。");

        long key = intent.getLongExtra(EXTRA_UNIQUE_KEY, 0);
        boolean isUpdate = intent.getBooleanExtra(EXTRA_IS_UPDATE, false);
        // Observable.create is untyped here, so items arrive as Object and are cast back to Pair.
        // For example, progress total 10 and current 3 becomes SyncEvent(key, 10, 3).
        Disposable disposable = Observable
                .create(emitter -> {
                    if (isUpdate) {
                        log.d("call updateSync");
                        omGuide.updateSync((totalCount, current) -> {
                            emitter.onNext(Pair.create(totalCount, current));
                        });
                    } else {
                        log.d("call sync");
                        omGuide.sync(OmotenashiGuide.SyncTypeEnum.TextFull, (totalCount, current) -> emitter.onNext(Pair.create(totalCount, current)));
                    }
                    // The language code is applied again after the sync returns and before
                    // onComplete, so a completion subscriber runs after it has been set.
                    OmotenashiGuide.getInstance().setLanguageCode("ja");
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .subscribe(
                        totalAndCurrent -> RxBus.publish(new SyncEvent(key, ((Pair<Integer, Integer>)totalAndCurrent).first, ((Pair<Integer, Integer>)totalAndCurrent).second)),
                        e -> RxBus.publish(new SyncEvent(key, e)),
                        () -> RxBus.publish(new SyncEvent(key))
                );
        // Held so that onDestroy disposes a sync that is still running.
        compositeDisposable.add(disposable);
    }

    /**
     * Emits one size or one error. isUpdate selects the update-sync size, and otherwise the
     * TextFull full-sync size is used. An error event reports a size of 0.
     */
    private void getSyncDataSize(Intent intent) {
        OmotenashiGuide omGuide = OmotenashiGuide.getInstance();
        log.d("SoundUD getSyncDataSizeを開始します。");

        long key = intent.getLongExtra(EXTRA_UNIQUE_KEY, 0);
        boolean isUpdate = intent.getBooleanExtra(EXTRA_IS_UPDATE, false);
        Disposable disposable = Single
                .<Long>create(emitter -> {
                    long size;
                    if (isUpdate) {
                        log.d("call getUpdateSyncDataSize");
                        size = omGuide.getUpdateSyncDataSize();
                    } else {
                        log.d("call getSyncDataSize");
                        size = omGuide.getSyncDataSize(OmotenashiGuide.SyncTypeEnum.TextFull);
                    }

                    emitter.onSuccess(size);
                })
                .subscribeOn(Schedulers.io())
                .subscribe(
                        size -> RxBus.publish(new GetSyncDataSizeEvent(key, size)),
                        e -> RxBus.publish(new GetSyncDataSizeEvent(key, e)));
        compositeDisposable.add(disposable);
    }

    /**
     * Emergency announcements are always logged. With the flag false, announcements and spots are
     * added, matching the actions in registerReceiver's filter.
     */
    private void startLog(boolean onlyEmergencyFlag) {
        Set<String> set = new HashSet<>();
        set.add(SUDNotificationEnum.EmergencyAnnounceContentReceived.toString());
        if (!onlyEmergencyFlag) {
            set.add(SUDNotificationEnum.AnnounceContentReceived.toString());
            set.add(SUDNotificationEnum.SpotContentReceived.toString());
        }
        log.d("startLog:set=" + set);
        OmotenashiGuide.getInstance().activateLogSave(set);
    }

    /**
     * Applies the flag to both the receiver filter and the saved-log set, so the two stay in step.
     */
    private void receiveOnlyEmergency(boolean onlyEmergencyFlag) {
        registerReceiver(onlyEmergencyFlag);
        startLog(onlyEmergencyFlag);
    }

    /**
     * Any missing extra reaches CustomLogInfo as null.
     */
    private void setLogItem(Intent intent) {
        String advertisingId = intent.getStringExtra(EXTRA_ADVERTISING_ID);
        String customId = intent.getStringExtra(EXTRA_CUSTOM_ID);
        String customData = intent.getStringExtra(EXTRA_CUSTOM_DATA);
        CustomLogInfo logInfo = new CustomLogInfo(advertisingId, customId, customData);
        OmotenashiGuide.getInstance().setCustomLogInfo(logInfo);
    }

    /**
     * The result is only written to the log. Nothing is published for callers.
     */
    private void sendLog() {
        Disposable disposable = Completable
                .fromAction(() -> OmotenashiGuide.getInstance().sendLog())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        () -> log.d("sendLog:成功"),
                        e -> log.d("sendLog:失敗 e=" + e)
                );
        compositeDisposable.add(disposable);
    }

    /**
     * Unregistering first keeps a single registration with the newest filter. Otherwise,
     * successive calls with different flags would each add another registration to
     * LocalBroadcastManager.
     */
    private void registerReceiver(boolean onlyEmergencyFlag) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(soundudReceiver);

        IntentFilter filter = new IntentFilter();
        filter.addAction(SUDNotificationEnum.EmergencyAnnounceContentReceived.toString());
        if (!onlyEmergencyFlag) {
            filter.addAction(SUDNotificationEnum.AnnounceContentReceived.toString());
            filter.addAction(SUDNotificationEnum.SpotContentReceived.toString());
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(soundudReceiver, filter);
    }

    /**
     * Posts itself to the main handler when called off the main thread, so refService and
     * isForeground are only read and changed on one thread. The checks run in order: with no live
     * service, any action but ENABLE goes through a plain startService; ENABLE with no live
     * service or while not foreground goes through startForegroundService with AddForeground set;
     * DISABLE while foreground is delivered directly with RemoveForeground set; everything else
     * calls onStartCommand directly on the running instance with flags and startId of 0.
     */
    public static void sendIntent(final Context context, final Intent intent) {
        // The repost runs later on the main looper, so an off-main caller returns before the
        // intent is handled.
        if (!UIUtil.isMainThread()) {
            UIUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    sendIntent(context, intent);
                }
            });
            return;
        }

        Service service = refService == null ? null : refService.get();
        String action = intent == null ? "" : intent.getAction();
        if (service == null
                && !action.equals(ACTION_SOUNDUD_ENABLE)) {
            startService(context, intent);
            return;
        }
        // For example, ENABLE while the service runs but isForeground is false still goes through
        // the system, so onStartCommand sees AddForeground and posts the notification.
        if ((service == null || !isForeground) && action.equals(ACTION_SOUNDUD_ENABLE)) {
            intent.putExtra("AddForeground", true);
            isForeground = true;
            startForegroundService(context, intent);
            return;
        }
        if (isForeground
                && action.equals(ACTION_SOUNDUD_DISABLE)) {
            intent.putExtra("RemoveForeground", true);
            isForeground = false;
            service.onStartCommand(intent, 0, 0);
            return;
        }

        // Runs synchronously on the main thread, and the START_STICKY return value is discarded.
        service.onStartCommand(intent, 0, 0);
    }

    /**
     * Any failure, such as the IllegalStateException Android raises for background starts on API
     * 26 and above, is printed and swallowed, so the intent is dropped.
     */
    private static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Below API 26 this falls back to startService. Unlike startService, any failure is rethrown
     * as a RuntimeException to the caller of sendIntent.
     */
    private static void startForegroundService(final Context context, final Intent intent) {
        try {
            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable e) {
            throw new RuntimeException("sendIntent failed", e);
        }
    }

    /**
     * Takes one of three shapes: progress with counts; error with counts 0 and isComplete false;
     * or completion with counts 0 and no error. A progress event is one where isComplete is false
     * and error is null.
     */
    public static class SyncEvent {
        private final long key;
        private final int totalCount;
        private final int current;
        private final boolean isComplete;
        private final Throwable error;

        SyncEvent(long key, int totalCount, int current) {
            this.key = key;
            this.totalCount = totalCount;
            this.current = current;
            this.isComplete = false;
            this.error = null;
        }

        SyncEvent(long key, Throwable error) {
            this.key = key;
            this.totalCount = 0;
            this.current = 0;
            this.isComplete = false;
            this.error = error;
        }

        SyncEvent(long key) {
            this.key = key;
            this.totalCount = 0;
            this.current = 0;
            this.isComplete = true;
            this.error = null;
        }

        public long getKey() {
            return key;
        }
        public int getTotalCount() {
            return totalCount;
        }
        public int getCurrent() {
            return current;
        }
        public boolean isComplete() {
            return isComplete;
        }
        public Throwable getError() {
            return error;
        }
        public boolean isError() {
            return error != null;
        }
    }
    /**
     * Holds either a size with no error, or an error with size 0. There is no isError, so callers
     * check getError for null.
     */
    public static class GetSyncDataSizeEvent {
        private final long key;
        private final long size;
        private final Throwable error;

        GetSyncDataSizeEvent(long key, long size) {
            this.key = key;
            this.size = size;
            this.error = null;
        }

        GetSyncDataSizeEvent(long key, Throwable error) {
            this.key = key;
            this.size = 0;
            this.error = error;
        }

        public long getKey() {
            return key;
        }
        public long getSize() {
            return size;
        }
        public Throwable getError() {
            return error;
        }
    }
}
