/*
 * Runs as a WorkManager job that asks a server whether conditional notices should be delivered. It
 * covers the beacons and geofences the device is in, plus the nationwide geofence group. doWork
 * validates stored settings and input data and copies the API key, user ID and location into
 * fields. It then walks cached beacons, entered geofences and the default group; each check gets
 * candidate contents from BbNotificationManager and passes them to fireConditionalContent. That
 * method queries only contents whose cached expiry has passed, and getConditionalContent posts the
 * query, registers a notification when allowed and stores the new expiry.
 */
package jp.valnerio.worker.api.conditionalcontent

import android.content.Context
import androidx.work.WorkerParameters
import androidx.work.Worker
import androidx.work.workDataOf
import app.config.AppConfig
import app.valnerio.core.BbManager
import app.database.DatabaseHelper
import app.geo.dao.BbSettingsDao
import app.geo.dao.CachedBeaconDao
import app.geo.dao.GeoDao
import app.geo.dao.SdkConfigDao
import app.geo.dao.UserStatusDao
import app.geo.model.BeaconInfo
import app.geo.model.Geofence2
import app.util.DebugLogger
import app.util.HttpUtil
import app.util.LibraryUtil
import jp.valnerio.manager.notification.BbNotificationManager
import app.beacon.model.BeaconEventType
import jp.valnerio.model.ContentInfo
import jp.valnerio.model.ContentSendSettings
import jp.valnerio.model.GroupInfo
import jp.valnerio.model.UserGroupInfo
import jp.valnerio.worker.api.Content

/**
 * 条件付きのコンテンツを取得するためのバッググラウンド処理
 */
class ConditionalContentWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {

    companion object {

        /** ConditionalContentWorkerの識別子 */
        const val NAME = "jp.valnerio.worker.api.apikey.ConditionalContentWorker"

        private const val TAG = "ConditionalContentWorker"
    }

    /** BbManagerのインスタンス */
    private val bbManager: BbManager = BbManager.getInstance(context)

    /** BbNotificationManagerのインスタンス */
    private val notificationManager: BbNotificationManager = BbNotificationManager.getInstance(context)

    /** APIキー */
    private var key: String = ""

    /** 緯度 */
    private var latitude: Double =  0.0

    /** 経度 */
    private var longitude: Double = 0.0

    /** ユーザーID */
    private var userId: Long = 0

    init {
        // Runs at construction, so DatabaseHelper is initialized with this context before doWork
        // reaches the DAO singletons.
        DatabaseHelper.initialize(context)
    }

    /**
     * ビーコンに入った時の条件付きお知らせをチェック。
     * @param beacon チェック対象のビーコン。
     */
    private fun checkConditionalContentOnBeacon(beacon: BeaconInfo) {
        // Sends all of the beacon's groups, plus the user groups of every group flattened into one
        // list, to fireConditionalContent. A user group listed under two groups appears twice.
        DebugLogger.debug.log(TAG, "checkConditionalContentOnBeacon beacon:${beacon.id}")

        // ビーコンに入った時の条件付きお知らせを検索
        val contents = notificationManager.extractConditionalContentInfosToNotify(
            beacon, BeaconEventType.ENTER)

        // ビーコンの所属グループを取得
        val groups = beacon.groups.map{LibraryUtil.toGroupModel(it)}

        // ビーコンが所属するグループのユーザーグループを取得
        val userGroups = beacon.groups.map{it.userGroups.map{ug-> LibraryUtil.toUserGroupModel(ug)}}.flatten()

        // 条件付きお知らせを配信
        fireConditionalContent(contents, beacon.id, groups, userGroups)
    }

    /**
     * ジオフェンスに入った時の条件付きお知らせをチェック。
     * @param geofence チェック対象のジオフェンス。
     */
    private fun checkConditionalContentOnGeofence(geofence: Geofence2) {
        // Works like the beacon check but keyed by geofence ID. doWork calls it only for geofences
        // that are entered and not exited.
        DebugLogger.debug.log(TAG, "checkConditionalContentOnGeofence geofence:${geofence.id}")

        // ジオフェンスに入った時の条件付きお知らせを検索。
        val contents = notificationManager.extractConditionalContentInfosToNotify(
            geofence, BeaconEventType.ENTER
        )

        // ジオフェンスの所属グループを取得
        val groups = geofence.groups.map{LibraryUtil.toGroupModel(it)}

        // ジオフェンスが所属するグループのユーザーグループを取得
        val userGroups = geofence.groups.map{it.userGroups.map{ug-> LibraryUtil.toUserGroupModel(ug)}}.flatten()

        // 条件付きお知らせを配信
        fireConditionalContent(contents, geofence.id, groups, userGroups)
    }

    /**
     * 全国配信ジオグループの「ジオフェンスに入った時」の条件付きお知らせをチェック。
     */
    private fun checkConditionalContentOnWholeGeofenceGroup() {
        DebugLogger.debug.log(TAG, "checkConditionalContentOnWholeGeofenceGroup")

        // With no default group nothing is checked, and the nationwide step ends quietly.
        val bbGroup = GeoDao.getInstance().getDefaultBeaconGroup() ?: return

        "全国配信ジオフェンスグループ $bbGroup"

        // 全国配信ジオグループの条件付きお知らせを検索。
        val contents = notificationManager.extractConditionalContentInfosToNotifyOnWholeGeofenceGroup()

        // ビーコンのグループ情報を作成
        val groups = listOf(LibraryUtil.toGroupModel(bbGroup))

        // ビーコンが所属するグループのユーザーグループを取得
        val userGroups = bbGroup.userGroups.map{LibraryUtil.toUserGroupModel(it)}

        // 条件付きお知らせを配信
        fireConditionalContent(contents, 0, groups, userGroups)
    }

    /**
     * 条件付きお知らせの配信処理。
     * @param contents 配信するコンテンツのリスト。
     * @param beaconId ビーコンID・ジオフェンスIDまたは0(全国配信ジオフェンスの場合)。
     * @param groups 所属するグループ情報のセット。
     * @param userGroups 所属するユーザーグループ情報のセット。
     */
    private fun fireConditionalContent(contents: List<ContentInfo>, beaconId: Long, groups: List<GroupInfo>, userGroups: List<UserGroupInfo>) {
        // Seconds, to match the cached conditionalExpires that it is compared against.
        val now = System.currentTimeMillis() / 1000

        // Each content is handled on its own; one that is missing from the cache or not yet
        // expired does not stop the rest.
        contents.forEach { content ->

            // キャッシュされたコンテンツ情報を取得
            val cacheContent = (GeoDao.getInstance().getContent(content.contentId)
                ?: return@forEach)

            // The test is strict: with conditionalExpires 1000, now 1001 queries the server and
            // now 1000 skips it.
            if (now > cacheContent.conditionalExpires) {
                getConditionalContent(content.contentId, beaconId, content.groupId, content.userGroupId, groups, userGroups)
            } else {
                DebugLogger.debug.log(TAG, "有効期限前なので問い合わせskip contentId:${content.contentId}")
            }
        }
    }

    /**
     * 条件付きお知らせのチェック情報取得
     * @param contentId 条件付きお知らせのID。
     * @param beaconId ビーコンID・ジオフェンスIDまたは0(全国配信ジオフェンスの場合)。
     * @param groupId ビーコンが所属するビーコンまたはジオフェンスのグループID。コンテンツの配信制限にてグループ指定されている場合にこの値がチェックされる。
     * @param userGroupId ビーコンが所属するユーザーグループID。コンテンツの配信制限にてユーザーグループ指定されている場合にこの値がチェックされる。
     * @param groups 所属するグループ情報のセット。
     * @param userGroups 所属するユーザーグループ情報のセット。
     */
    private fun getConditionalContent(contentId: Long, beaconId: Long, groupId: Long, userGroupId: Long, groups: List<GroupInfo>, userGroups: List<UserGroupInfo>) {
        // Reads key, userId, latitude and longitude from the fields that doWork fills before any
        // check runs.
        val params = "key=$key&userdevice_id=$userId&lat=$latitude&lng=$longitude&content_id=$contentId"
        // A null or malformed response makes ResponseBody.fromJson return null, so the method
        // returns with nothing changed.
        val response = HttpUtil.postJson(AppConfig.conditionalContentUrl, params)

        // レスポンス検証
        val responseBody = ResponseBody.fromJson(response) ?: return

        // The status is matched without regard to case, so "OK" and "ok" both count as success.
        if(responseBody.status.equals("ok", ignoreCase = true)) {
            val data = responseBody.data
            DebugLogger.debug.log(TAG, "onPostExecute data:$data")
            if (data == null) {
                // The stored expiry is left alone here, so the content is queried again on the
                // next run.
                return
            }

            // 処理の継続確認
            if (!data.conditionSatisfied){
                // Returning here also skips the expiry update, so an unsatisfied condition is
                // asked about again each run.
                return
            }

            // 条件付きお知らせ情報
            val contentInfo = data.content?.let {
                // Null when the response has no content or the content is not cached locally;
                // either way no notification is sent and the expiry is not updated.
                getContentInfo(it, groupId, userGroupId)
            } ?: return

            // 通知ON設定の場合、お知らせの配信処理を実行
            if (bbManager.started && LibraryUtil.isChannelEnabled(context, notificationManager.channelId)) {
                // Only the notification depends on the manager being started and the channel being
                // enabled. The status preload and expiry update below run either way.
                notificationManager.registerBeaconContentNotification(beaconId, contentInfo)
            }

            // アプリ状態の更新
            UserStatusDao.getInstance().preload()

            // コンテンツ有効期限の更新
            GeoDao.getInstance().updateContent(contentId, data.expires)

        } else {
            // 異常レスポンスのログ出力
            DebugLogger.debug.log(TAG, "$response")
        }
    }

    /**
     * キャッシュされたコンテンツ情報の取得。
     * @param content APIレスポンスから取得したコンテンツ構造体。
     * @param groupId ビーコンが所属するビーコンまたはジオフェンスのグループID。コンテンツの配信制限にてグループ指定されている場合にこの値がチェックされる。
     * @param userGroupId ビーコンが所属するユーザーグループID。コンテンツの配信制限にてユーザーグループ指定されている場合にこの値がチェックされる。
     */
    private fun getContentInfo(content: Content, groupId: Long, userGroupId: Long): ContentInfo? {

        // The send settings come only from the cached entry, so a content the cache no longer
        // holds yields null.
        val cacheContent = GeoDao.getInstance().getContent(content.contentId)
            ?: return null

        val contentId = content.contentId
        val imgUrl = content.contentImgUrlAndroid
        val message = content.contentMsg
        val title = content.contentTitle
        val url = content.contentUrlAndroid
        val richUrl = content.contentRichUrlAndroid
        val thumbnailRect = content.contentThumbnailRectAndroid
        // A missing popup interval becomes 0; the other fields are passed through as the response
        // gave them.
        val popupInterval = content.contentPopupInterval ?: 0
        val popupEvent = content.contentPopupEvent
        val batteryThreshold = content.contentBatteryThreshold
        val displayDateFrom = content.contentPubFrom
        val displayDateTo = content.contentPubTo

        // キャッシュされたコンテンツを送信条件に変換
        val cacheContentSendSettings = cacheContent.sendSettings
        // Each cached send setting is copied field by field into a ContentSendSettings, keeping
        // the cache order.
        val contentSendSettings = cacheContentSendSettings.map{ContentSendSettings(it.popupDay, it.popupStartTime, it.popupEndTime, it.isNopopNatlholiday, it.nopopDate)}

        // コンテンツ情報を作成
        return ContentInfo(
            contentId, url, richUrl,imgUrl, title,
            message, thumbnailRect, popupInterval, popupEvent, batteryThreshold,
            displayDateFrom, displayDateTo, contentSendSettings, groupId, userGroupId
        )
    }

    /**
     * 条件付きコンテンツ情報の取得処理。
     */
    override fun doWork(): Result {

        // Checks run in a fixed order: API key, authorization, user ID, terms, then location age.
        // The first one that fails returns a failure with its reason and sends no query.
        DebugLogger.debug.log(TAG, "条件付きコンテンツ情報取得開始")

        // 問い合わせ前処理
        val bbSettings = BbSettingsDao.getInstance().getBbSettings()
        val appStatus = UserStatusDao.getInstance().getUserStatus()
        val config = SdkConfigDao.getInstance().getSdkConfig()

        // 変数の初期化
        key = bbSettings.apiKey
        userId = bbSettings.userId
        // A missing latitude or longitude defaults to 0.0, which is then sent to the server as is.
        latitude = inputData.getDouble(ConditionalContentInputKeys.LATITUDE.key, 0.0)
        longitude = inputData.getDouble(ConditionalContentInputKeys.LONGITUDE.key, 0.0)
        // A missing time lag defaults to 0, which always passes the age check below.
        val locationTime = inputData.getLong(ConditionalContentInputKeys.TIMELAG.key, 0L)

        // 入力チェック
        if (key.isEmpty()) return Result.failure(workDataOf(ConditionalContentOutputKeys.FAILURE_REASON.key to "Not found API Key." ))
        // Authorization counts only when the stored flag is exactly 1.
        if (appStatus.apikeyAuthorized != 1) return Result.failure(workDataOf(ConditionalContentOutputKeys.FAILURE_REASON.key to "Not authrised." ))
        if (userId == 0L) return Result.failure(workDataOf(ConditionalContentOutputKeys.FAILURE_REASON.key to "Not found userId."))
        // Either a nonzero agreement timestamp or the config's terms flag is enough to pass.
        if (bbSettings.agreementTimeStamp == 0L && !config.isTermsAgreed) return Result.failure(workDataOf(ConditionalContentOutputKeys.FAILURE_REASON.key to "Not agree to the terms."))
        // The comparison is strict: with a valid period of 300, a lag of 300 passes and a lag of
        // 301 fails.
        if (locationTime > config.conditionalContentLocationValidPeriod) return Result.failure(workDataOf(ConditionalContentOutputKeys.FAILURE_REASON.key to "Location is too old."))

        // 検索済みビーコンをすべてチェック
        CachedBeaconDao.getInstance().allBeacons.forEach{ cacheBeacon ->

            // ビーコンが存在しない場合は飛ばす
            val beacon = GeoDao.getInstance().getBeacon(cacheBeacon.beaconId)  ?: return@forEach

            // ビーコンに入った時のコンテンツ配信条件付きお知らせの配信処理を実行
            checkConditionalContentOnBeacon(beacon)
        }

        // 検索済みジオフェンスをすべてチェック
        GeoDao.getInstance().getAllGeofences().forEach{ geofence ->

            // 無効なジオフェンスは飛ばす
            if (geofence.isExit() ||  !geofence.isEnter()) {
                // Only geofences that are entered and not exited go on to the check.
                return@forEach
            }

            // ジオフェンスに入った時のコンテンツ配信条件付きお知らせの配信処理を実行
            checkConditionalContentOnGeofence(geofence)
        }

        // 全国配信ジオフェンスの条件付きお知らせを配信
        checkConditionalContentOnWholeGeofenceGroup()

        // Success is returned once the checks pass, even if no query was sent or every query came
        // back negative.
        return Result.success()
    }
}
