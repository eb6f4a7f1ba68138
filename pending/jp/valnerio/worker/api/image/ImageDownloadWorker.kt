/*
 * Reads every stored entry through the database DAO and, for each entry with a URL, builds an
 * image-type download request carrying the entry id and encoded URL and hands it to the work
 * scheduler, so this worker downloads nothing itself.
 */
package jp.valnerio.worker.api.image

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import unnamed.AppDatabase
import unnamed.AppUtils
import unnamed.DownloadRequest
import unnamed.HttpClient
import unnamed.WorkScheduler

class ImageDownloadWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : Worker(context, workerParameters) {
    companion object {
        const val NAME = "jp.valnerio.worker.api.image.ImageDownloadWorker"
        private const val TAG = "ImageDownloadWorker"
    }

    override fun doWork(): Result {
        val entries = AppDatabase.instance.dao().getAll()

        entries.forEach {
            // Entries whose url is null or empty are skipped without error, so an empty table or
            // all-blank URLs still end in success.
            if (!it.url.isNullOrEmpty()) {
                val downloadRequest = DownloadRequest(
                    HttpClient.imageRequestType,
                    it.id,
                    AppUtils.stringHelper.encode(it.url)
                )
                WorkScheduler.enqueue(context, downloadRequest, true)
            }
        }
        return Result.success()
    }
}
