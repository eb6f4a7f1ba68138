/*
 * Posts two input strings to the server as a form-encoded body and, on an ok reply, stores them in
 * the device registry. doWork runs its precondition checks first, each returning failure with a
 * reason under the failure-reason output key. Only after all of them pass does it post and hand
 * the JSON to onPostExecute, which picks the result.
 */
package jp.valnerio.worker.api.registerextrainfo

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.net.URLEncoder
import org.json.JSONObject
import unnamed.AlogPreferences
import unnamed.AppContextHolder
import unnamed.DeviceRegistry
import unnamed.HttpClient
import unnamed.SessionManager

class RegisterExtraInfoWorker(
    private val context: Context,
    parameters: WorkerParameters
) : Worker(context, parameters) {
    /**
     * The holder's context is assigned at construction, so it is already set when doWork reaches
     * the singletons.
     */
    init {
        AppContextHolder.appContext = context
    }

    companion object {
        const val NAME = "jp.valnerio.worker.api.apikey.RegisterExtraInfoWorker"
        private const val TAG = "RegisterExtraInfoWorker"
    }

    /**
     * A null or unparseable reply fails with EMPTY_RESPONSE, a status containing ok registers the
     * extras and succeeds, and any other status fails with the server's message, possibly null, as
     * the reason.
     */
    private fun onPostExecute(data: JSONObject?, extra1: String, extra2: String): Result {
        val response = ResponseBody.fromJson(data)
        if (response == null) {
            val output = workDataOf(
                RegisterExtraInfoOutputKeys.FAILURE_REASON.key to RegisterExtraInfoFailureReason.EMPTY_RESPONSE.key
            )
            return Result.failure(output)
        }

        // Matched as a substring, so any status text that contains ok counts as success.
        if (response.status.contains("ok")) {
            DeviceRegistry.getInstance().registerExtraInfo(
                extra1 = extra1,
                extra2 = extra2
            )

            if (SessionManager.getInstance().settings().logEnabled) {
                SessionManager.getInstance().report(extraInfo = null)
            }

            return Result.success()
        }

        return Result.failure(
            workDataOf(
                RegisterExtraInfoOutputKeys.FAILURE_REASON.key to response.message
            )
        )
    }

    override fun doWork(): Result {
        val credentials = DeviceRegistry.getInstance().credentials()
        val settings = SessionManager.getInstance().settings()
        val apiKey = credentials.apiKey
        // Checks run in a fixed order, so only the first failing one is reported; with no key and
        // no user id the reason is no_api_key.
        if (apiKey.isEmpty()) return Result.failure(
            workDataOf(RegisterExtraInfoOutputKeys.FAILURE_REASON.key to RegisterExtraInfoFailureReason.NO_API_KEY.key)
        )

        // 1 marks an authorized session
        if (settings.authStatus != 1) {
            return Result.failure(
                workDataOf(RegisterExtraInfoOutputKeys.FAILURE_REASON.key
                        to RegisterExtraInfoFailureReason.NOT_AUTHORIZED.key)
            )
        }

        val userId = credentials.userId
        if (userId == 0L) return Result.failure(workDataOf(
            RegisterExtraInfoOutputKeys.FAILURE_REASON.key
                    to RegisterExtraInfoFailureReason.NO_USER_ID.key))

        // Only a missing value is rejected here; an empty string passes and is posted.
        val extra1 = inputData.getString(RegisterExtraInfoInputKeys.EXTRA1.key)
            ?: return Result.failure(
                workDataOf(
                    RegisterExtraInfoOutputKeys.FAILURE_REASON.key
                            to RegisterExtraInfoFailureReason.EMPTY_EXTRA.key)
            )

        val extra2 = inputData.getString(RegisterExtraInfoInputKeys.EXTRA2.key)
            ?: return Result.failure(
                workDataOf(
                    RegisterExtraInfoOutputKeys.FAILURE_REASON.key
                            to RegisterExtraInfoFailureReason.EMPTY_EXTRA.key)
            )

        // Only the extras are URL-encoded: extra1 "a b&c" is sent as a+b%26c, while userId and
        // apiKey are inserted as they are.
        val params = "userdevice_id=$userId&key=$apiKey&extra1=${URLEncoder.encode(extra1, "UTF-8")}" +
                "&extra2=${URLEncoder.encode(extra2, "UTF-8")}"

        val data = HttpClient.post(AlogPreferences.baseUrl, params)
        return onPostExecute(data, extra1, extra2)
    }

}
