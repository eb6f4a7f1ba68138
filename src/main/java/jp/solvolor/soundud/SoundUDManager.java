/*
 * Drives the sound receiver from an Activity. Most methods build an Intent with an action and
 * extras and hand it to SoundUDService or PlayService through their static sendIntent helpers,
 * while stored received items are read and changed directly through SoundUDRealmOperation. Enable
 * and disable can also arrive as SoundUDSwitchingEvent on RxBus. Sync and size queries are
 * asynchronous: each call picks a key, subscribes for the service's reply events, then sends the
 * request, and only replies carrying that key reach the listener. All subscriptions live in one
 * CompositeDisposable, and after dispose() nulls the Activity every intent-sending method returns
 * early.
 */
package jp.solvolor.soundud;

import android.app.Activity;
import android.content.Intent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import jp.co.dalratix.omotenashiguidelib.exceptions.NetworkUnreachableException;
import jp.co.dalratix.omotenashiguidelib.exceptions.ResourceFetchFailedException;
import jp.co.dalratix.omotenashiguidelib.exceptions.ResourceListFetchFailedException;
import jp.solvolor.LibClient.SolvolorUIBackground;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.player.model.event.SoundUDSwitchingEvent;
import jp.solvolor.player.service.PlayService;
import jp.solvolor.soundud.realm.SoundUDRealmOperation;
import jp.solvolor.soundud.service.SoundUDService;

/**
 * サウンドFUDを処理するマネージャークラス
 *
 */
public class SoundUDManager {

    /**
     * Package-visible so SoundUDReceivedData logs through the same category.
     */
    static final LogCategory log = new LogCategory("SoundUDManager");

    /**
     * Holds the constructor's switching subscription and every pending sync or size subscription,
     * so clearing it in dispose() ends them all at once.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Null after dispose(); each method that sends an intent checks it first and does nothing when
     * it is null.
     */
    private Activity activity;
    private SolvolorUIBackground background;
    /**
     * Reflects the last enable() or disable() call on this instance, not a state confirmed by the
     * service; it starts false.
     */
    private boolean isEnable = false;
    /**
     * Last flag value sent to the service; enable() copies it into its intent so that a newly
     * enabled receiver keeps the emergency-only setting.
     */
    private boolean receiveOnlyEmergencyFlag = false;

    /**
     * Failure kinds given to SyncListener; listenSync picks one from the exception type carried by
     * the service's error event.
     */
    public enum SyncError {
        NetworkUnreachable,
        ResourceListFetchFailed,
        ResourceFetchFailed,
        Unknown
    }

    /**
     * Callbacks for sync() and updateSync(), run on the main thread; onSyncProgress may run many
     * times before at most one of onSuccess or onFailed.
     */
    public interface SyncListener {
        void onSuccess();

        void onFailed(SyncError error);

        void onSyncProgress(int totalCount, int current);
    }

    public enum DataSizeError {
        NetworkUnreachable,
        ResourceListFetchFailed,
        ResourceFetchFailed,
        Unknown
    }

    /**
     * Callbacks for the two size queries; the first reply with the request's key triggers one of
     * them and ends the subscription, so at most one call happens.
     */
    public interface DataSizeListener {
        void onSuccess(long size);

        void onFailed(DataSizeError error);
    }

    public enum ReadTypeEnum {
        All,
        Read,
        Unread
    }

    public SoundUDManager(Activity activity, SolvolorUIBackground background) {
        this.activity = activity;
        this.background = background;
        SoundUDRealmOperation.initRealm(activity.getApplicationContext());

        // ENABLE and DISABLE call enable() and disable(), other types are ignored, and errors are
        // only printed; no observeOn is applied here, unlike the sync and size listeners.
        compositeDisposable.add(RxBus.listen(SoundUDSwitchingEvent.class).subscribe(event -> {
            switch (event.getType()) {
                case ENABLE:
                    enable();
                    break;
                case DISABLE:
                    disable();
                    break;
                default:
                    break;
            }
        }, Throwable::printStackTrace));
    }

    /**
     * Goes through PlayService instead of starting SoundUDService directly; isEnable changes only
     * when enable() itself runs, for example via the ENABLE switching event.
     */
    public void requestEnable() {
        log.d("requestEnable");

        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity.getApplication(), PlayService.class);
        intent.setAction(PlayService.ACTION_REQUEST_SOUNDUD_ENABLE);

        PlayService.sendIntent(activity, intent);
    }

    /**
     * Unlike requestEnable, this turns the receiver off locally first through disable(), so
     * isEnable is already false before PlayService is told.
     */
    public void requestDisable() {
        log.d("requestDisable");

        if (activity == null) {
            return;
        }

        disable();

        Intent intent = new Intent(activity.getApplication(), PlayService.class);
        intent.setAction(PlayService.ACTION_REQUEST_SOUNDUD_DISABLE);

        PlayService.sendIntent(activity, intent);
    }

    /** サウンドFUDを有効にする */
    public void enable() {
        log.d("enable");

        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity.getApplication(), SoundUDService.class);
        intent.setAction(SoundUDService.ACTION_SOUNDUD_ENABLE);
        // Example: after receiveOnlyEmergency(true), this intent carries true, so the service
        // applies the setting even though it was chosen before enabling.
        intent.putExtra(SoundUDService.EXTRA_RECEIVE_ONLY_EMERGENCY_FLAG, receiveOnlyEmergencyFlag);

        SoundUDService.sendIntent(activity, intent);
        // Set once the intent is handed over, whether or not the service acts on it.
        isEnable = true;
    }

    /** サウンドFUDを無効にする */
    public void disable() {
        log.d("disable");

        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity.getApplication(), SoundUDService.class);
        intent.setAction(SoundUDService.ACTION_SOUNDUD_DISABLE);

        SoundUDService.sendIntent(activity, intent);
        isEnable = false;
    }

    /** サウンドFUDの状態を取得する */
    public boolean getState() {
        return this.isEnable;
    }

    /** サービスを破棄する、呼び出し後はインスタンスを生成しなおす必要がある */
    public void dispose() {
        // Order matters: disable() is sent before the service is stopped, and PlayService is
        // informed afterwards; clearing the disposables then also ends the switching subscription,
        // so bus events no longer reach this instance.
        log.d("dispose");

        if (activity != null) {
            disable();

            Intent intent = new Intent(activity.getApplication(), SoundUDService.class);
            activity.stopService(intent);

            Intent intent2 = new Intent(activity.getApplication(), PlayService.class);
            intent2.setAction(PlayService.ACTION_INFORM_SOUNDUD_DISPOSED);
            PlayService.sendIntent(activity, intent2);
        }
        // Runs even when activity was already null; pending sync and size listeners are dropped
        // without any callback.
        compositeDisposable.clear();
        activity = null;
        background = null;
    }

    /** マイクでの受信処理を開始する */
    public void startRecording() {
        if (activity == null)  { return; }

        Intent intent = new Intent(activity.getApplication(), SoundUDService.class);
        intent.setAction(SoundUDService.ACTION_SOUNDUD_START);

        SoundUDService.sendIntent(activity, intent);
    }

    /** マイクでの受信処理を停止する */
    public void stopRecording() {
        if (activity == null)  { return; }

        Intent intent = new Intent(activity.getApplication(), SoundUDService.class);
        intent.setAction(SoundUDService.ACTION_SOUNDUD_STOP);

        SoundUDService.sendIntent(activity, intent);
    }

    /** 同期データのサイズを取得する */
    public void getSyncDataSize(DataSizeListener listener) {
        if (activity == null) return;

        // The current time in milliseconds serves as the request key, and the reply event must
        // carry the same value to reach this listener.
        long uniqueKey = System.currentTimeMillis();
        // Subscribes before sending, so a quick reply cannot arrive before anyone listens.
        listenDataSize(uniqueKey, listener);

        Intent intent = new Intent(activity.getApplication(), SoundUDService.class);
        intent.setAction(SoundUDService.ACTION_SOUNDUD_GET_SIZE);
        intent.putExtra(SoundUDService.EXTRA_UNIQUE_KEY, uniqueKey);
        intent.putExtra(SoundUDService.EXTRA_IS_UPDATE, false);  // 通常同期
        SoundUDService.sendIntent(activity, intent);
    }

    /** 同期を行う */
    public void sync(SyncListener listener) {
        // Same key-then-listen-then-send sequence as getSyncDataSize, but replies come as
        // SyncEvent, which may report progress several times before finishing.
        if (activity == null) return;

        long uniqueKey = System.currentTimeMillis();
        listenSync(uniqueKey, listener);

        Intent intent = new Intent(activity.getApplication(), SoundUDService.class);
        intent.setAction(SoundUDService.ACTION_SOUNDUD_SYNC);
        intent.putExtra(SoundUDService.EXTRA_UNIQUE_KEY, uniqueKey);
        intent.putExtra(SoundUDService.EXTRA_IS_UPDATE, false);  // 通常同期
        SoundUDService.sendIntent(activity, intent);
    }

    /** アップデート同期データのサイズを取得する */
    public void getUpdateSyncDataSize(DataSizeListener listener) {
        // Differs from getSyncDataSize only in EXTRA_IS_UPDATE being true.
        if (activity == null) return;

        long uniqueKey = System.currentTimeMillis();
        listenDataSize(uniqueKey, listener);

        Intent intent = new Intent(activity.getApplication(), SoundUDService.class);
        intent.setAction(SoundUDService.ACTION_SOUNDUD_GET_SIZE);
        intent.putExtra(SoundUDService.EXTRA_UNIQUE_KEY, uniqueKey);
        intent.putExtra(SoundUDService.EXTRA_IS_UPDATE, true);  // アップデート同期
        SoundUDService.sendIntent(activity, intent);
    }

    /** アップデート同期を行う */
    public void updateSync(SyncListener listener) {
        // Differs from sync() only in EXTRA_IS_UPDATE; both share listenSync.
        if (activity == null) return;

        long uniqueKey = System.currentTimeMillis();
        listenSync(uniqueKey, listener);

        Intent intent = new Intent(activity.getApplication(), SoundUDService.class);
        intent.setAction(SoundUDService.ACTION_SOUNDUD_SYNC);
        intent.putExtra(SoundUDService.EXTRA_UNIQUE_KEY, uniqueKey);
        intent.putExtra(SoundUDService.EXTRA_IS_UPDATE, true);  // アップデート同期
        SoundUDService.sendIntent(activity, intent);
    }

    private void listenSync(long uniqueKey, SyncListener listener) {
        // Runs the listener on the main thread. The subscription ends once a completion or error
        // event with this key arrives, or when dispose() clears it.
        Disposable[] holder = new Disposable[1];
        Disposable disposable = RxBus.listen(SoundUDService.SyncEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            // 同一Key以外は処理をスキップ
            if (event.getKey() != uniqueKey) {
                return;
            }
            // Removing from the CompositeDisposable also disposes the subscription, so no later
            // event is seen; if holder[0] were still unset, removeSubscription skips the null.
            if (event.isComplete() || event.isError()) {
                removeSubscription(holder[0]);
            }

            // Completion is tested first, so an event flagged both complete and error counts as
            // success.
            if (event.isComplete()) {
                listener.onSuccess();
            } else if (event.isError()) {
                // Exception types are tested in this order, and any other type, or a null error,
                // becomes Unknown; for example an error event holding NetworkUnreachableException
                // gives onFailed(NetworkUnreachable) after the subscription is already gone.
                Throwable error = event.getError();
                if (error instanceof NetworkUnreachableException) {
                    listener.onFailed(SyncError.NetworkUnreachable);
                } else if (error instanceof ResourceListFetchFailedException) {
                    listener.onFailed(SyncError.ResourceListFetchFailed);
                } else if (error instanceof ResourceFetchFailedException) {
                    listener.onFailed(SyncError.ResourceFetchFailed);
                } else {
                    listener.onFailed(SyncError.Unknown);
                }
            } else {
                // Neither terminal flag is set, so this is progress and the subscription stays
                // active.
                listener.onSyncProgress(event.getTotalCount(), event.getCurrent());
            }
        });
        holder[0] = disposable;
        compositeDisposable.add(disposable);
    }

    /**
     * CompositeDisposable.remove also disposes what it removes, which stops the subscription.
     */
    private void removeSubscription(Disposable disposable) {
        if (disposable != null) {
            compositeDisposable.remove(disposable);
        }
    }

    private void listenDataSize(long uniqueKey, DataSizeListener listener) {
        Disposable[] holder = new Disposable[1];
        Disposable disposable = RxBus.listen(SoundUDService.GetSyncDataSizeEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            // 同一Key以外は処理をスキップ
            if (event.getKey() != uniqueKey) {
                return;
            }
            // Unlike listenSync, any reply with the key is final, so the subscription is removed
            // before the error check.
            removeSubscription(holder[0]);

            // A non-null error decides failure, and getSize() is read only when there is none.
            if (event.getError() != null) {
                Throwable error = event.getError();
                if (error instanceof NetworkUnreachableException) {
                    listener.onFailed(DataSizeError.NetworkUnreachable);
                } else if (error instanceof ResourceListFetchFailedException) {
                    listener.onFailed(DataSizeError.ResourceListFetchFailed);
                } else if (error instanceof ResourceFetchFailedException) {
                    listener.onFailed(DataSizeError.ResourceFetchFailed);
                } else {
                    listener.onFailed(DataSizeError.Unknown);
                }
            } else {
                listener.onSuccess(event.getSize());
            }
        });
        holder[0] = disposable;
        compositeDisposable.add(disposable);

    }

    /** 緊急案内のみ受信するかの設定を行う */
    public void receiveOnlyEmergency(boolean receiveOnlyEmergencyFlag) {
        if (activity == null) {
            return;
        }

        // Example: the flag starts false, so receiveOnlyEmergency(false) on a new manager sends
        // nothing, while receiveOnlyEmergency(true) sends the intent and stores true.
        if (receiveOnlyEmergencyFlag == this.receiveOnlyEmergencyFlag) {
            // 変化がなければ処理をしない
            return;
        }

        Intent intent = new Intent(activity.getApplication(), SoundUDService.class);
        intent.setAction(SoundUDService.ACTION_SOUNDUD_RECEIVE_ONLY_EMERGENCY);
        intent.putExtra(SoundUDService.EXTRA_RECEIVE_ONLY_EMERGENCY_FLAG, receiveOnlyEmergencyFlag);

        SoundUDService.sendIntent(activity, intent);
        // Stored only after sending; when activity is null the stored flag keeps its old value,
        // and a later enable() uses that value.
        this.receiveOnlyEmergencyFlag = receiveOnlyEmergencyFlag;
    }

    /** 受信したデータを格納しているリストを返す */
    public List<SoundUDReceivedData> getReceivedData(ReadTypeEnum readTypeEnum) {
        // The three Realm-backed methods have no activity check, unlike the intent-sending ones.
        return SoundUDRealmOperation.getReceivedData(readTypeEnum);
    }

    /** 受信したデータを既読に更新する */
    public void makeReadReceivedData(List<String> uuidList) {
        SoundUDRealmOperation.makeReadReceivedData(uuidList);
    }

    /** 受信したデータを削除する */
    public void deleteReceivedData(List<String> deleteUuidList) {
        SoundUDRealmOperation.deleteReceivedData(deleteUuidList);
    }

    /**
     * Hands the three values to the service as string extras, nulls included.
     */
    public void setLogItem(String advertisingId, String customId, String customData) {
        if (activity == null) return;

        Intent intent = new Intent(activity.getApplication(), SoundUDService.class);
        intent.setAction(SoundUDService.ACTION_SOUNDUD_SET_LOG_ITEM);
        intent.putExtra(SoundUDService.EXTRA_ADVERTISING_ID, advertisingId);
        intent.putExtra(SoundUDService.EXTRA_CUSTOM_ID, customId);
        intent.putExtra(SoundUDService.EXTRA_CUSTOM_DATA, customData);

        SoundUDService.sendIntent(activity, intent);
    }

    /**
     * Sends only the action; values from setLogItem travel in their own earlier intent.
     */
    public void sendLog() {
        if (activity == null) return;

        Intent intent = new Intent(activity.getApplication(), SoundUDService.class);
        intent.setAction(SoundUDService.ACTION_SOUNDUD_SEND_LOG);

        SoundUDService.sendIntent(activity, intent);
    }
}
