/*
 * Runs as a WorkManager job that asks a server which stored contents have exceeded their send
 * limit. doWork reads the API key and user id from settings. It stops early when there are no
 * contents or the stored expiry has not yet passed, then sends the ids in batches through
 * requestCheckContentSendLimit. That method posts each batch and passes the JSON reply to
 * onPostExecute, which collects the exceeded ids and stores the new expiry. Only after every batch
 * succeeds are the collected ids saved through GeoDao. While batching runs, a shared flag makes
 * any other run fail with "updating.".
 */
package jp.valnerio.worker.api.contentsendlimit

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.config.AppConfig
import app.valnerio.core.BbManager
import app.geo.dao.BbSettingsDao
import app.geo.dao.GeoDao
import app.geo.dao.UserStatusDao
import app.database.DatabaseHelper
import jp.valnerio.manager.notification.BbNotificationManager
import org.json.JSONObject
import app.util.DebugLogger
import app.util.HttpUtil

/**
 * 指定したコンテンツが配信上限を超えているかをサーバから取得するWorker
 */
class ContentSendLimitWorker(private val context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {
    private val bbManager = BbManager.getInstance(context)
    private val notificationManager = BbNotificationManager.getInstance(context)
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var userId = 0L
    private var key = ""

    /**
     * Collects exceeded ids across every batch of one doWork run; onPostExecute fills it and
     * doWork clears it before the first request.
     */
    private var exceededLimitContentIdsTmp = mutableListOf<Long>()
    companion object {
        const val NAME = "jp.valnerio.worker.api.ContentSendLimitWorker"
        private const val TAG = "ContentSendLimitWorker"
        // Held in the companion, so it is shared by all worker instances in the process; it is set
        // true before batching and reset on batch failure or on completion.
        var isUpdatingExceededContentIds = false
    }

    init {
        // Runs when the worker is constructed, so DatabaseHelper is initialized before doWork
        // runs.
        DatabaseHelper.initialize(context)
    }

    override fun doWork(): Result {
        DebugLogger.logInfo(TAG, "配信上限情報取得開始")
        val bbSettings = BbSettingsDao.getInstance().getBbSettings()
        val key = bbSettings.apiKey
        val userId = bbSettings.userId
        // APIキー、ユーザIDが存在しない場合
        when {
            // The key is checked first, so when both values are missing the reported reason is the
            // missing API key.
            key.isEmpty() -> {
                return Result.failure(
                    workDataOf(
                        ContentSendLimitOutputKeys.FAILURE_REASON.key to "Not found API Key."
                    )

                )
            }
            userId == 0L -> {
                return Result.failure(
                    workDataOf(
                        ContentSendLimitOutputKeys.FAILURE_REASON.key to "Not found userId."
                    )
                )
            }
        }
        // データベースからすべてのコンテンツのidを取得
        val contentIds = GeoDao.getInstance().getAllContents().map {
            it.id
        }
        // コンテンツないなら返す
        if (contentIds.isEmpty()) {
            return Result.success()
        }

        // 次回受信可能な時間を過ぎていない場合処理しない
        val nextReceivableDatetime = UserStatusDao.getInstance().getUserStatus().contentSendLimitExpires
        // Dividing by 1000 gives epoch seconds, so the stored expiry is compared as seconds. For
        // example, now 1000 and expiry 1200 skips the run and still reports success.
        if ((System.currentTimeMillis() / 1000) < nextReceivableDatetime) {
            return Result.success()
        }
        // 配信上限を超えたコンテンツ一覧が取得中ならこれ以上何もしない
        if (ContentSendLimitWorker.isUpdatingExceededContentIds) {
            return Result.failure(workDataOf(ContentSendLimitOutputKeys.FAILURE_REASON.key to "updating."))
        }
        // 取得中状態にする
        ContentSendLimitWorker.isUpdatingExceededContentIds = true
        // Without this clear, a reused instance would carry ids over from an earlier run.
        exceededLimitContentIdsTmp.clear()
        // APIへリクエスト 配信上限を超えるコンテンツ一覧を取得する
        var offset = 0
        // Example with maxItems 100 and 250 ids: offsets 0, 100 and 200 give counts 100, 100 and
        // 50, and the offset then reaches 300, which ends the loop.
        while(offset < contentIds.size) {
            DebugLogger.logInfo(TAG, "offset: $offset")
            // 1回のリクエストで送信する件数
            var count = AppConfig.maxItems
            // 残りが送信件数未満の場合、残り分だけ処理
            if (offset + count > contentIds.size) {
                count = (contentIds.size - offset)
            }
            // 完了
            if (count == 0) {
                break
            }
            DebugLogger.logInfo(TAG, "count: $count")

            // subList is end-exclusive, so this takes exactly count ids starting at offset.
            val subContentIds = contentIds.subList(offset, offset + count)
            val result = requestCheckContentSendLimit(key, userId, subContentIds)
            // On failure, ids collected from earlier batches are not saved, and the flag is
            // cleared so a later run can start.
            if (result is Result.Failure) {
                // 失敗したら直ぐに失敗で返す。
                ContentSendLimitWorker.isUpdatingExceededContentIds = false
                return Result.failure(workDataOf(ContentSendLimitOutputKeys.FAILURE_REASON.key to "error. $result"))
            }
            // Adding maxItems instead of count differs only on the last, shorter batch, after
            // which offset is past the end anyway.
            offset += AppConfig.maxItems
        }
        DebugLogger.logInfo(TAG, "exceededLimitContentIdsTmp: $exceededLimitContentIdsTmp")
        // Runs only after every batch has succeeded; when no content exceeded its limit, an empty
        // list is saved.
        GeoDao.getInstance().saveExceededLimitContents(exceededLimitContentIdsTmp)
        ContentSendLimitWorker.isUpdatingExceededContentIds = false
        return Result.success()
    }

    /**
     * レスポンスをもとに処理
     */
    fun onPostExecute(result: JSONObject?): Result {
        // body is null when the reply was null or could not be parsed, and both cases give a
        // failure.
        val body = ResponseBody.fromJson(result)
        if (body == null) {
            return Result.failure(
                workDataOf(
                    ContentSendLimitOutputKeys.FAILURE_REASON.key to "response.body is null."
                )
            )
        }
        // The status is compared ignoring case, so "OK" also counts as success.
        if (body.status.equals("ok", ignoreCase = true)) {
            // If data is null, the result is still success, but the stored expiry is left
            // unchanged.
            body.data?.let { data ->
                data.sendLimits?.let { sendLimit ->
                    sendLimit.forEach { limit ->
                        if (limit.limitEexceeded) {
                            exceededLimitContentIdsTmp.add(limit.contentId)
                        }
                    }

                }
                // Each successful batch overwrites the stored expiry, so the value from the last
                // batch is the one that remains.
                UserStatusDao.getInstance().updateUserStatus(contentSendLimitExpires = data.expires.toInt())
            }
            return Result.success()
        } else {
            DebugLogger.logInfo(TAG, "$result")
            return Result.failure(
                workDataOf(ContentSendLimitOutputKeys.FAILURE_REASON.key to body.message)
            )
        }
    }
    /**
     * HTTPリクエストでサーバへAPI実行
     */
    fun requestCheckContentSendLimit(key: String, userId: Long, contentIds: List<Long>): Result {
        // Example: key "k", userId 7 and ids [3, 5] build "key=k&userdevice_id=7&content_ids=3,5".
        var param = ""
        param += "key=$key"
        param += "&userdevice_id=$userId"
        param += "&content_ids=" + contentIds.joinToString(",")
        // APIキーはログに出さない
        DebugLogger.logInfo(TAG, "requestCheckContentSendLimit param: " + param.replaceFirst("key=$key", "key=***"))
        // A null reply is handled by onPostExecute, which turns it into a failure result.
        val response = HttpUtil.postJson(AppConfig.contentSendLimitUrl, param)
        return onPostExecute(response)
    }
}
