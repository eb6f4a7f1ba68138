package jp.valnerio.worker.api.periodic

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.valnerio.core.BbManager

/**
 * The unique periodic work "jp.valnerio.lib.PeriodicWorker": runs BbManager's infrequent tasks
 * (key retry, pending log send, scan restart, token re-send).
 */
class PeriodicWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        BbManager.getInstance(applicationContext).performInfrequentTask()
        return Result.success()
    }
}
