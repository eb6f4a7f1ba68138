/*
 * A WorkManager worker that checks the stored user, auth and terms records, then asks the
 * notification manager to update content info for each content ID in its input data. Each failed
 * check returns a failure result whose FAILURE_REASON entry holds a short message, and the checks
 * run in a fixed order, so only the first failure is reported. After the loop it returns success
 * without looking at what the updates return.
 */
package jp.valnerio.worker.api.contentinfo

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import jp.valnerio.manager.notification.BbNotificationManager

import unnamed.AppServices
import unnamed.ContextHolder
import unnamed.TaskRunner

/**
 * コンテンツ詳細取得ワーカー
 */
class ContentInfoWorker(private val context: Context, workerParams: WorkerParameters): Worker(context, workerParams) {
    companion object {
        const val NAME = "jp.valnerio.worker.api.contentinfo.ContentInfoWorker"

        private const val TAG = "ContentInfoWorker"
    }

    /**
     * Puts this worker's context into the shared holder when the worker is constructed, before
     * doWork runs.
     */
    init {
        ContextHolder.context = context
    }

    override fun doWork(): Result {
        val userInfo = AppServices.userStore.userInfoDao().getUserInfo()
        val authInfo = TaskRunner.authStore.authInfoDao().getAuthInfo()
        val termsInfo = AppServices.termsStore.termsInfoDao().getTermsInfo()

        if (userInfo.apiKey.isEmpty()) {
            return Result.failure(workDataOf(ContentInfoOutputKeys.FAILURE_REASON.key to "Not found API Key."))
        }
        // Only an auth status of exactly 1 passes; any other value fails.
        if (authInfo.authStatus != 1) {
            return Result.failure(workDataOf(ContentInfoOutputKeys.FAILURE_REASON.key to "Not authrised."))
        }
        if (userInfo.userId == 0L) {
            return Result.failure(workDataOf(ContentInfoOutputKeys.FAILURE_REASON.key to "Not found userId."))
        }
        // Fails only when both signs are missing: either a nonzero agreement time or an agreed
        // flag in the terms store is enough.
        if (userInfo.termsAgreedAt == 0L && !termsInfo.isAgreed) {
            return Result.failure(workDataOf(ContentInfoOutputKeys.FAILURE_REASON.key to "Not agree to the terms."))
        }

        // A missing ID array gives null, so the loop is skipped and the worker still succeeds; the
        // IDs are updated one at a time in array order.
        val contentIds = inputData.getLongArray(ContentInfoInputKeys.CONTENTIDS.key)
        contentIds?.forEach {
            BbNotificationManager.getInstance(context).updateContentInfo(userInfo.apiKey, userInfo.userId, it)
        }

        return Result.success()
    }
}
