/*
 * Serves as the library's single entry point. setConfiguration must store the application context
 * and Configuration before getInstance is called; otherwise getInstance throws, and if they are
 * set it lazily builds the one instance. Construction opens or resets the Realm database, builds
 * the OmotenashiGuideService, makes sure a persistent unique ID exists and registers the default
 * command with the CommandDispatcher. Public methods delegate to SensorManager2 for sensors and
 * check-in, to SyncManager for syncs and size estimates, and to AppSettings for logging and sync
 * state. Content lookups turn trigger codes, channels or nearby spots into Events posted to
 * eventObserver, some from background threads.
 */
package jp.co.dalratix.omotenashiguidelib;

import android.content.Context;
import android.os.Vibrator;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.annotations.RealmModule;
import io.realm.exceptions.RealmFileException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import audio.signal.detector.core.SignalDetector;
import jp.co.dalratix.omotenashiguidelib.checkin.AdHocCheckinManager;
import jp.co.dalratix.omotenashiguidelib.checkin.CheckinManager;
import jp.co.dalratix.omotenashiguidelib.contents.ISpot;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.DefaultCommand;
import jp.co.dalratix.omotenashiguidelib.defaultcommand.contents.SUDSpot;
import jp.co.dalratix.omotenashiguidelib.event.CommandDispatcher;
import jp.co.dalratix.omotenashiguidelib.event.DefaultEventObserver;
import jp.co.dalratix.omotenashiguidelib.event.Event;
import jp.co.dalratix.omotenashiguidelib.event.EventObserver;
import jp.co.dalratix.omotenashiguidelib.event.SensorController;
import jp.co.dalratix.omotenashiguidelib.event.TheaterManager;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.exceptions.NetworkUnreachableException;
import jp.co.dalratix.omotenashiguidelib.exceptions.ResourceFetchFailedException;
import jp.co.dalratix.omotenashiguidelib.exceptions.ResourceListFetchFailedException;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.NearSpotDecorator;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.SpotDecorator;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.TriggerPayloadDecorator;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.UserLanguageDecorator;
import jp.co.dalratix.omotenashiguidelib.resources.AnnounceTemplate;
import jp.co.dalratix.omotenashiguidelib.resources.Asset;
import jp.co.dalratix.omotenashiguidelib.resources.Channel;
import jp.co.dalratix.omotenashiguidelib.resources.ChannelCategory;
import jp.co.dalratix.omotenashiguidelib.resources.Content;
import jp.co.dalratix.omotenashiguidelib.resources.ContentLanguage;
import jp.co.dalratix.omotenashiguidelib.resources.IResource;
import jp.co.dalratix.omotenashiguidelib.resources.IconInformation;
import jp.co.dalratix.omotenashiguidelib.resources.Preset;
import jp.co.dalratix.omotenashiguidelib.resources.PresetTemplate;
import jp.co.dalratix.omotenashiguidelib.resources.ResourceInfo;
import jp.co.dalratix.omotenashiguidelib.resources.Routing;
import jp.co.dalratix.omotenashiguidelib.resources.SupportStatus;
import jp.co.dalratix.omotenashiguidelib.resources.TriggerPayload;
import jp.co.dalratix.omotenashiguidelib.resources.UpdateGroupVersion;
import jp.co.dalratix.omotenashiguidelib.resources.UserLanguage;
import jp.co.dalratix.omotenashiguidelib.resources.UserPreset;
import jp.co.dalratix.omotenashiguidelib.service.OmotenashiGuideService;
import jp.co.dalratix.omotenashiguidelib.utils.LogSender;
import jp.co.dalratix.omotenashiguidelib.utils.TripAdvisorContentProvider;

/**
 * 「おもてなしガイドライブラリenterprise」の機能を開始・停止するクラスです。
 */

public class OmotenashiGuide {

    /**
     * Events from the sensor manager and from contentDownload, getSUDContent, getDefaultContent
     * and getNearSpots all go through this one observer.
     */
    public final EventObserver eventObserver = new DefaultEventObserver();
    /**
     * Shared mapper set so that JSON carrying properties the target class lacks still deserializes
     * instead of failing.
     */
    public static final ObjectMapper objectMapper = new ObjectMapper().configure(
            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * Set only by setConfiguration; getInstance refuses to build the instance while it is null,
     * and the constructor, getAppId and getTripAdvisorContent read it.
     */
    private static Configuration configuration;
    /**
     * Holds the application context, not the one passed in, and is used by Realm.init, the
     * service, sendLog and vibrate.
     */
    private static Context appContext;
    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still produce
     * one instance.
     */
    private static OmotenashiGuide instance = null;
    /**
     * The guide's servers: a setting. When set (e.g. to the stand-in on 127.0.0.1), the API and
     * cache servers are its /oguide/api/ and /oguide/cache/; when null, the R strings name them.
     */
    public static String serverBaseUrl = null;
    private final RealmManager realmManager;
    private final OmotenashiGuideService service;
    private final SensorManager2 sensorManager = new SensorManager2();
    /**
     * Package-private and static because TriggerCode.getIdentifierLength reads it directly; null
     * makes TriggerCode fall back to its built-in width table.
     */
    static TriggerPayloadDecorator triggerPayloadDecorator;
    /**
     * Null until setLanguageCode finds a match, and afterwards only ever replaced by non-null
     * values; getDefaultContent and getNearSpots do nothing while it is null.
     */
    private UserLanguageDecorator currentLanguage;

    /**
     * コンストラクター
     * <p>
     * SDKに関わる一部のクラスのインスタンス化を行います。
     */
    private OmotenashiGuide() {

        // Wires sensor events to the shared observer before anything else in the instance is set
        // up.
        sensorManager.setEventObserver(eventObserver);

        // Realm.init needs appContext, which is why setConfiguration has to run first.
        Realm.init(appContext);
        // The schema version and migration go together: a change to any model class listed in the
        // RealmModule below needs a higher version and matching steps in RealmMigration2.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name("OmotenashiGuideLib.realm")
                .modules(new OmotenashiGuideLibRealmModule())
                .schemaVersion(2)
                .migration(new RealmMigration2())
                .build();
        realmManager = new RealmManager(realmConfiguration);

        // Opening and closing a Realm once probes the database file. A RealmFileException triggers
        // a reset; if the reset also fails it is only logged and construction continues.
        try {
            realmManager.getRealm().close();
        } catch (RealmFileException exception) {
            try {
                realmManager.reset();
            } catch (RealmManager.RealmResetException e) {
                Logger2.exception(e);
            }
        }

        // serverBaseUrl is read once here, during construction, so it has to be set before the
        // first getInstance to take effect; configuration is non-null because getInstance checked
        // it.
        service = new OmotenashiGuideService(
                appContext,
                serverBaseUrl != null ? serverBaseUrl + "/oguide/api/" : appContext.getResources().getString(R.string.api_server_url),
                serverBaseUrl != null ? serverBaseUrl + "/oguide/cache/" : appContext.getResources().getString(R.string.cache_server_url),
                AppSettings.getInstance(),
                configuration.getAppId(),
                configuration.getAppSecretKey()
        );

        // The ID is generated only when none is stored, so it stays the same across instances and
        // restarts once AppSettings has persisted it.
        if (AppSettings.getInstance().getUniqueId() == null) {
            AppSettings.getInstance().setUniqueId(UUID.randomUUID().toString());
        }

        // Registered once per instance, which with the singleton means once per process unless the
        // instance is rebuilt.
        registerObserver(new DefaultCommand(this));
    }

    /**
     * observer（コマンド）の登録
     *
     * @param command 登録したいコマンド
     */
    private void registerObserver(Command command) {
        CommandDispatcher.getInstance().register(command);
    }

    /**
     * 言語設定を行います。
     *
     * @param language 言語設定
     */
    private void setCurrentLanguage(UserLanguageDecorator language) {
        currentLanguage = language;
    }

    /**
     * context取得
     *
     * @return context
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * シングルトンインスタンスを返します。
     *
     * @return シングルトンインスタンス
     */
    public static synchronized OmotenashiGuide getInstance() {
        if (configuration == null) {
            throw new RuntimeException("Do not set configuration.");
        }
        if (instance == null) {
            instance = new OmotenashiGuide();
            // The stored trigger payload is applied right after construction so that TriggerCode
            // sees the decorator before any code is parsed through this instance.
            instance.setTriggerPayload(TriggerPayload.get());
        }

        return instance;
    }

    /**
     * 同期種別のenumをoguide-enterpriseの同期種別に変換する。
     *
     * @param syncTypeEnum OmotenashiGuide.getSyncTypeの戻り値と同じ同期種別enum
     * @return oguide-enterpriseの同期種別。変換できない場合はnull
     */
    static public String getSyncTypeOfSyncManager(SyncTypeEnum syncTypeEnum) {
        // Returns null when SyncType.of has no counterpart for the given value, so callers must
        // handle a null string.
        SyncManager.SyncType syncType = SyncManager.SyncType.of(syncTypeEnum);
        return syncType != null ? syncType.toString() : null;
    }

    /**
     * 引数で渡したapplication contextおよびconfigurationの設定。<br />
     * アプリでOmotenashiGuideを初期化の前にして呼び出し必須
     *
     * @param c             contextのapplication context （アプリのApplicationクラスがあれば、そこから取得可能）
     * @param configuration 設定情報
     */
    public static void setConfiguration(Context c, Configuration configuration) {
        // Storing getApplicationContext rather than the caller's context keeps the static field
        // from holding an Activity alive.
        appContext = c.getApplicationContext();
        OmotenashiGuide.configuration = configuration;
    }

    /**
     * アプリケーション毎のログジャンル機能（任意指定）をON
     *
     * @param logGenre ログジャンル
     */
    public void activateLogSave(Set<String> logGenre) {
        // Enables saving and replaces the stored genre set in one go; disableLogSave turns saving
        // off without clearing the genres.
        AppSettings.getInstance().setLogEnabled(true);
        AppSettings.getInstance().setLogGenres(logGenre);
    }

    /**
     * 指定のIDのサムネイル画像を事前キャッシュ
     *
     * @param id       キャッシュを行いたいアセットID
     * @param listener 成功/失敗のコールバック
     */
    public void cacheImageData(final String id, final CacheCallback listener) {
        // The cache work runs on a new thread, and the listener is called from whatever thread
        // ImageCacheManager uses: true on onCached, false on onError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The language is read when the thread runs, so a language chosen between the call
                // and the thread start is the one used.
                ImageCacheManager.getInstance().cache(id, getCurrentLanguage(), new ImageCacheManager.ImageCacheListener() {
                    @Override
                    public void onCached(File file) {
                        listener.onComplete(true);
                    }

                    @Override
                    public void onError(Exception e) {
                        listener.onComplete(false);
                    }
                });
            }
        }).start();
    }

    /**
     * 指定のスポットコードでチェックアウト
     *
     * @param code QR/バーコードから読み込んだコード、または自身でパースした任意のコード
     */
    public void checkout(String code) {
        CheckinManager checkinManager = this.sensorManager.getCheckinManager();
        // Without a check-in manager the call is a silent no-op; nothing reports that the checkout
        // did not happen.
        if (checkinManager == null) {
            return;
        }
        checkinManager.checkout(code);
    }

    /**
     * 指定のエントランス用スポットコードでチェックアウト
     *
     * @param code QR/バーコードから読み込んだコード、または自身でパースした任意のコード
     */
    public void checkoutAdHocSpot(String code) {
        // Same no-op rule as checkout, applied to the entrance-spot check-in manager.
        AdHocCheckinManager adHocCheckinManager = this.sensorManager.getAdHocCheckinManager();
        if (adHocCheckinManager == null) {
            return;
        }
        adHocCheckinManager.checkout(code);
    }

    /**
     * Last Sync Date をnullにする。
     */
    public void clearLastSyncDate() {
        // Clearing the date here changes what getLastSyncDate returns; whether the next sync uses
        // it is up to SyncManager.
        AppSettings.getInstance().setLastSyncDate(null);
    }

    /**
     * トリガコードをクリア
     */
    public void clearSensor() {
        // Both the sensor manager and the SensorController singleton hold trigger state, so both
        // are cleared.
        sensorManager.clear();
        SensorController.getInstance().clear();
    }

    /**
     * トリガーコードを渡し、そのコンテンツのダウンロードを行う
     *
     * @param encryptedTriggerCode 暗号化されたトリガーコード
     * @throws NetworkUnreachableException      ネットワークにつながらない
     * @throws ResourceListFetchFailedException リソースのリストの取得に失敗
     * @throws ResourceFetchFailedException     アセットの取得に失敗
     */
    public void contentDownload(String encryptedTriggerCode) throws NetworkUnreachableException,
            ResourceListFetchFailedException, ResourceFetchFailedException {

        TriggerCode triggerCode = TriggerCode.createFromEncryptedTriggerCode(encryptedTriggerCode);
        // A code that cannot be decoded or parsed is dropped silently, without syncing or posting
        // anything.
        if (triggerCode == null) {
            return;
        }

        // Syncing by the identifier (modifier bits zeroed) fetches the data shared by every code
        // with that identifier. If the sync throws, the event below is never posted.
        SyncManager.getInstance().partialSync(triggerCode.parseIdentifier(), null);

        // The event is built from the full code, modifier included, after the sync so its content
        // is already local.
        Event event = Event.fromTriggerCode(triggerCode);
        eventObserver.post(event, false);
    }

    /**
     * ログ保存無効に変更する
     */
    public void disableLogSave() {
        AppSettings.getInstance().setLogEnabled(false);
    }

    /**
     * エントランス用スポットコードのチェックイン状態を取得
     *
     * @return チェックイン状態のコード一覧
     */
    public List<String> getAdHocSpotCheckinState() {
        AdHocCheckinManager adHocCheckinManager = sensorManager.getAdHocCheckinManager();
        if (adHocCheckinManager == null) {
            // Returns an immutable empty list when there is no check-in manager, so callers must
            // not add to the result.
            return Collections.emptyList();
        }
        return adHocCheckinManager.getCheckinState();
    }

    /**
     * アプリIDを取得します。
     *
     * @return アプリID
     */
    public String getAppId() {
        return configuration.getAppId();
    }

    /**
     * チェックイン状態のコードを取得
     *
     * @return チェックイン状態のコード一覧
     */
    public List<String> getCheckinState() {
        CheckinManager checkinManager = sensorManager.getCheckinManager();
        if (checkinManager == null) {
            // Same empty-list rule as getAdHocSpotCheckinState.
            return Collections.emptyList();
        }
        return checkinManager.getCheckinState();
    }

    /**
     * 設定した言語を返す
     *
     * @return 設定した言語
     */
    public UserLanguageDecorator getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * 指定IDのチャンネルのデフォルトのコンテンツをイベントとして通知する
     *
     * @param contentId チャンネルのID
     * @return 通知を開始したならtrue
     */
    public boolean getDefaultContent(String contentId) {

        // The method returns false when no language is set, when the UUID does not resolve to a
        // Channel (a null resource fails instanceof too) or when SpotDecorator yields no spot.
        if (getCurrentLanguage() == null) {
            return false;
        }

        IResource resource = ResourceRepository.getInstance().getByUuid(contentId);
        if (resource instanceof Channel) {
            final ISpot spot = SpotDecorator.instantiate((Channel) resource);
            if (spot != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Event event = new Event(spot);
                        eventObserver.post(event, false);
                    }
                }).start();
                // True means the posting thread was started, not that the event has already been
                // delivered.
                return true;
            }
        }

        return false;
    }

    /**
     * Last Sync Date を取得する。
     *
     * @return 最新の同期日時。
     */
    public Date getLastSyncDate() {
        return AppSettings.getInstance().getLastSyncDate();
    }

    /**
     * ログ保存が有効かどうか
     *
     * @return 有効ならtrue
     */
    public boolean getLogEnabled() {
        return AppSettings.getInstance().isLogEnabled();
    }

    /**
     * 指定位置の近くにあるスポットを取得し、イベントとして通知する。
     *
     * @param homeLat 緯度
     * @param homeLon 経度
     */
    public void getNearSpots(final double homeLat, final double homeLon) {
        if (getCurrentLanguage() == null) {
            return;
        }

        // The range is read on the caller's thread before the worker starts; the language is read
        // again inside the worker and is non-null there because currentLanguage never goes back to
        // null.
        final int gpsRange = sensorManager.getGpsRange();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NearSpotDecorator> result = service.getNearSpotsSync(
                        gpsRange, homeLat, homeLon, getCurrentLanguage().getCode());
                // A null or empty result posts nothing, so observers hear nothing when no spot is
                // near.
                if (result == null || result.isEmpty()) {
                    return;
                }
                Event event = new Event(result);
                eventObserver.post(event, false);
            }
        }).start();
    }

    public RealmManager getRealmManager() {
        return realmManager;
    }

    /**
     * SUDアセットを取得。
     *
     * @param encryptedTriggerCode 暗号化されたトリガーコード
     */
    public void getSUDContent(String encryptedTriggerCode) {
        // Unlike contentDownload this posts the event without any sync first, so it relies on
        // content already stored locally.
        TriggerCode code = TriggerCode.createFromEncryptedTriggerCode(encryptedTriggerCode);
        if (code == null) {
            return;
        }

        Event event = Event.fromTriggerCode(code);
        // Event.fromTriggerCode can return null here, and in that case nothing is posted.
        if (event == null) {
            return;
        }
        eventObserver.post(event, false);
    }

    /**
     * センサーマネージャを取得
     *
     * @return sensorManager
     */
    public SensorManager2 getSensorManager() {
        return sensorManager;
    }

    /**
     * センサーの状態を確認する
     *
     * @param mode どのセンサーを確認するか
     * @return センサーの状態
     */
    public boolean getSensorState(SensorModeEnum mode) {
        return sensorManager.isSensorStarted(mode);
    }
    public OmotenashiGuideService getService() {
        return service;
    }

    /**
     * 音響信号のレベルを取得する
     *
     * @return 信号レベル
     */
    public float getSignalLevel() {
        return SignalDetector.getInstance().getSignalLevel();
    }

    /**
     * 同期種別に応じて必要な同期データの容量を計算する。
     *
     * @param syncType 同期種別
     * @return 同期データの容量
     * @throws NetworkUnreachableException      ネットワークにつながらない
     * @throws ResourceListFetchFailedException リソースの取得に失敗
     * @throws ResourceFetchFailedException     アセットの取得に失敗
     */
    synchronized public long getSyncDataSize(SyncTypeEnum syncType) throws NetworkUnreachableException,
            ResourceListFetchFailedException, ResourceFetchFailedException {

        // The overloads without isResetLastSync pass false for it.
        return getSyncDataSize(syncType, false);
    }

    /**
     * 同期種別に応じて必要な同期データの容量を計算する。
     *
     * @param syncType         同期種別
     * @param isResetLastSync  LastSyncをリセットして判定するか
     * @return 同期データの容量
     */
    synchronized public long getSyncDataSize(SyncTypeEnum syncType, boolean isResetLastSync) throws NetworkUnreachableException,
            ResourceListFetchFailedException, ResourceFetchFailedException {
        // The middle argument is false for a sync by type; only the update variants pass true,
        // together with a null type.
        return SyncManager.getInstance().getSyncDataSize(SyncManager.SyncType.of(syncType), false, isResetLastSync);
    }

    /**
     * 同期種別を取得する
     *
     * @return 前回同期した時の同期種別を返す。それまでに同期がされていなければNeverを返す。
     */
    public SyncTypeEnum getSyncType() {
        // A missing or unparseable stored type gives Never, as does any enum value that the switch
        // does not list.
        SyncManager.SyncType type = SyncManager.SyncType.parse(AppSettings.getInstance().getSyncType());
        if (type == null) return SyncTypeEnum.Never;

        switch (type) {
            case Minimal:
                return SyncTypeEnum.Minimal;
            case Emergency:
                return SyncTypeEnum.Emergency;
            case TextFull:
                return SyncTypeEnum.TextFull;
            case Full:
                return SyncTypeEnum.Full;
            default:
                return SyncTypeEnum.Never;
        }
    }

    /**
     * TripAdvisorリスト、TripAdvisor詳細ページのContentUrlを取得する
     *
     * @return TripAdvisorのリストを返す
     */
    public Map<String, String> getTripAdvisorContent(
            double latitude,
            double longitude,
            SUDSpot.TripAdvisorContentType type
    ) {
        // The current language can be null here; the call passes it on as it is.
        return TripAdvisorContentProvider.getContent(
                latitude, longitude, type, configuration.getAppId(), getCurrentLanguage());
    }

    /**
     * 再同期時に必要な同期データの容量を計算する。
     *
     * @return 同期データの容量
     * @throws NetworkUnreachableException      ネットワークにつながらない
     * @throws ResourceListFetchFailedException リソースの取得に失敗
     * @throws ResourceFetchFailedException     アセットの取得に失敗
     */
    synchronized public long getUpdateSyncDataSize() throws NetworkUnreachableException,
            ResourceListFetchFailedException, ResourceFetchFailedException {

        // A null type with the middle flag true is the same combination that updateSync uses.
        return SyncManager.getInstance().getSyncDataSize(null, true, false);
    }

    /**
     * センサーマネージャの状態を確認します。
     *
     * @return センサの状態を返します。
     */
    public Boolean isStarted() {

        // Only Mic, Beacon and Gps are checked; All is a request value for start and stop, not a
        // sensor of its own.
        if (sensorManager.isSensorStarted(SensorModeEnum.Mic) || sensorManager.isSensorStarted(SensorModeEnum.Beacon)
                || sensorManager.isSensorStarted(SensorModeEnum.Gps)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 劇場モードの動作状態を返す
     *
     * @return 稼働中ならtrue
     */
    public boolean isTheaterStarted() {
        return TheaterManager.getInstance().isStarted();
    }

    /**
     * アプリが保持してるログを送信する。
     */
    public void sendLog() {
        // Nothing is sent while log saving is disabled, even if logs were collected earlier.
        if (!AppSettings.getInstance().isLogEnabled()) return;
        LogSender.getInstance().send(appContext);
    }

    /**
     * ログデータに設定したい任意の情報を保持する<br>
     * 広告IDもついでに設定する（null可）<br>
     * 両方とも設定しなくても良い
     */
    public boolean setCustomLogInfo(CustomLogInfo customLogInfo) {
        // Limits are in UTF-8 bytes, not characters: 100 Japanese characters at 3 bytes each make
        // 300 bytes, which exceeds 256 and returns false.
        if (customLogInfo.getCustomId() != null &&
                customLogInfo.getCustomId().getBytes(StandardCharsets.UTF_8).length > 256) {
            //切り捨てではなく、受け付けないようにする
            return false;
        }

        // Both checks run before any setter, so a rejected call leaves all three stored values
        // unchanged; the advertising ID has no size limit.
        if (customLogInfo.getCustomData() != null &&
                customLogInfo.getCustomData().getBytes(StandardCharsets.UTF_8).length > 1024) {
            //切り捨てではなく、受け付けないようにする
            return false;
        }
        // The three values are stored as given, nulls included, replacing any previous values.
        AppSettings.getInstance().setAdvertisingId(customLogInfo.getAdvertisingId());
        AppSettings.getInstance().setCustomId(customLogInfo.getCustomId());
        AppSettings.getInstance().setCustomData(customLogInfo.getCustomData());

        return true;
    }

    /**
     * GPSセンサーのインターバルを設定する
     *
     * @param interval GPSセンサーのインターバルに設定したい数値を渡す
     */
    public void setGpsSensorInterval(int interval) {

        sensorManager.setGpsInterval(interval);
    }

    /**
     * GPSセンサー範囲を設定する
     *
     * @param range GPSセンサー範囲に設定したい数値を渡す
     */
    public void setGpsSensorRange(int range) {

        sensorManager.setGpsRange(range);
    }

    /**
     * 言語設定を行います。
     *
     * @param code 言語コード
     */
    public void setLanguageCode(String code) {
        // An unknown code is logged at info level and the previous language stays in effect.
        UserLanguageDecorator userLanguage = UserLanguageDecorator.findByLanguageCode(code);
        if (userLanguage == null) {
            Logger2.info("userLanguage is null.");
            return;
        }
        setCurrentLanguage(userLanguage);
    }

    /**
     * ログのモードを設定する
     *
     * @param mode 設定するモード
     */
    public void setLogMode(LogModeEnum mode) {
        Logger2.setLogMode(mode);
    }

    /**
     * TriggerPayloadを適用する
     *
     * @param payload TriggerPayload
     */
    public void setTriggerPayload(TriggerPayload payload) {
        // A null payload or a decorator that fails to initialise both leave the static decorator
        // null, so TriggerCode uses its built-in width table.
        if (payload == null) {
            triggerPayloadDecorator = null;
            return;
        }

        try {
            triggerPayloadDecorator = new TriggerPayloadDecorator(payload);
        } catch (InitializeFailException e) {
            triggerPayloadDecorator = null;
        }
    }

    /**
     * 2つ目のマイクを使うかを設定する
     *
     * @param use true : 使う， false ： 使わない
     */
    public void setUseSecondMic(boolean use) {

        sensorManager.setUseSecondMic(use);
    }

    /**
     * マイク、GPS、ビーコンのセンサー機器のうち、指定したものを起動する
     *
     * @param sensorModes 起動するセンサー
     */
    public void start(EnumSet<SensorModeEnum> sensorModes) {

        sensorManager.start(sensorModes);
    }

    /**
     * マイク、GPS、ビーコンのセンサー機器のうち、指定したものを停止する
     *
     * @param sensorModes 停止するセンサー。nullの場合はAllとして扱う。
     *                    すべてのセンサーが停止されたら同時に保持しているトリガコードなどをクリアする
     */
    public void stop(EnumSet<SensorModeEnum> sensorModes) {

        // A null set is treated as All before the started state is sampled.
        if (sensorModes == null) sensorModes = EnumSet.of(SensorModeEnum.All);

        // The state is captured before stopping so that sensor data is cleared only when this call
        // takes the last running sensor down; stopping sensors that are already idle clears
        // nothing.
        boolean started = isStarted();

        sensorManager.stop(sensorModes);

        // 処理前は起動していて、処理後にすべてのセンサーが停止された場合
        if (started && !isStarted()) {
            clearSensor();
        }
    }

    /**
     * ビーコンポーリングを停止する。
     */
    public void stopPolling() {
        sensorManager.stopPolling();
    }

    /**
     * 同期の停止
     */
    public void stopSync() {
        // Only sets the request flag on the SyncManager singleton and returns at once.
        SyncManager.getInstance().setStopRequested(true);
    }

    /**
     * 指定した同期種別で同期を行う
     *
     * @param type 同期種別
     */
    synchronized public void sync(SyncTypeEnum type, SyncProgressChangeListener progressChangeListener) throws NetworkUnreachableException, ResourceListFetchFailedException, ResourceFetchFailedException {
        // sync, updateSync and both getSyncDataSize overloads are synchronized on this instance,
        // so they run one at a time; syncSpotData and contentDownload are not synchronized.
        sync(type, progressChangeListener, false);
    }

    /**
     * 指定した同期種別で同期を行う
     *
     * @param type        同期種別
     * @param isResetLastSync  LastSyncをリセットして同期するか
     */
    synchronized public void sync(SyncTypeEnum type, SyncProgressChangeListener progressChangeListener, boolean isResetLastSync)
            throws NetworkUnreachableException, ResourceListFetchFailedException, ResourceFetchFailedException {

        // Sync results are reported through progressChangeListener, and failures come back as the
        // declared exceptions.
        SyncManager.getInstance().sync(SyncManager.SyncType.of(type), false, isResetLastSync, progressChangeListener);
    }

    /**
     * 指定したアセットIDのデータを同期する
     *
     * @param assetId アセットID
     */
    public void syncSpotData(String assetId) throws NetworkUnreachableException,
            ResourceListFetchFailedException, ResourceFetchFailedException {
        // A one-element ordered set; passing a null identifier asks partialSync to sync by asset
        // ID only.
        LinkedHashSet<String> assetIds = new LinkedHashSet<>(1);
        assetIds.add(assetId);
        SyncManager.getInstance().partialSync(null, assetIds);
    }

    /**
     * 更新分の同期を行う
     */
    synchronized public void updateSync(SyncProgressChangeListener progressChangeListener) throws NetworkUnreachableException,
            ResourceListFetchFailedException, ResourceFetchFailedException {

        // A null type with the update flag true, the same pair that getUpdateSyncDataSize uses for
        // its estimate.
        SyncManager.getInstance().sync(null, true, false, progressChangeListener);
    }

    /**
     * vibrate実行
     */
    public void vibrate() {
        // Uses the stored application context; the vibration lasts 500 milliseconds.
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }

    /**
     * log表示のモード
     */
    public enum LogModeEnum {
        User,
        Developer
    }

    /**
     * log表示のログレベル
     */
    public enum LogLevelEnum {
        Debug,
        Info,
        Warning,
        Error,
        Fatal
    }

    /**
     * 有効/無効状態を表す
     */
    public enum StateEnum {
        Active,
        Inactive
    }

    /**
     * センサーの種類
     */
    public enum SensorModeEnum {

        /*
        マイクセンサー
         */
        Mic,

        /*
        ビーコン
         */
        Beacon,

        /*
        GPSセンサー
         */
        Gps,

        /*
        すべてのセンサー
         */
        All
    }

    /**
     * 同期種別
     */
    public enum SyncTypeEnum {

        /**
         * getSyncType maps each stored SyncManager type to the constant of the same name.
         */
        Minimal,

        Emergency,

        TextFull,

        Full,

        /**
         * Reported by getSyncType when no sync type has been stored yet.
         */
        Never
    }

    /**
     * Only the classes listed here belong to this Realm configuration's schema, so a new model
     * class must be added here to be stored; library = true marks it as a library module.
     */
    @RealmModule(classes = {Asset.class, Channel.class, Content.class, Preset.class, Routing.class,
            UserLanguage.class, ContentLanguage.class, AnnounceTemplate.class, PresetTemplate.class,
            UserPreset.class, ChannelCategory.class, SupportStatus.class, ResourceInfo.class,
            UpdateGroupVersion.class, TriggerPayload.class, IconInformation.class }, library = true
    )
    private static class OmotenashiGuideLibRealmModule {
    }
}
