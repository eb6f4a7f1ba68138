/*
 * Models the send-limit API reply as a status, an optional message and an optional data object,
 * built from JSON by fromJson. A null input or any exception while reading gives null, which
 * ContentSendLimitWorker treats as a failed response.
 */
package jp.valnerio.worker.api.contentsendlimit

import org.json.JSONObject
import app.util.LibraryUtil

/**
 * 配信上限取得APIのレスポンス定義
 */
data class ResponseBody(
    val status: String,
    val message: String?,
    val data: ResponseData?
) {
    companion object {
        /**
         * JSONからオブジェクトに変換する
         */
        fun fromJson(json: JSONObject?): ResponseBody? {
            if (json == null) {
                return null
            }
            return try {
                // A missing or non-object "data" gives null data; the status and message are kept.
                ResponseBody(
                    LibraryUtil.optString(json, "status"),
                    LibraryUtil.optString(json, "message"),
                    ResponseData.fromJson(json.optJSONObject("data"))
                )
            }catch (e: Exception) {
                // Because the exception is only printed, callers see nothing but the null result.
                e.printStackTrace()
                null
            }
        }
    }
}
