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
                // getJSONObject throws when "data" is missing or is not an object, so the whole
                // body becomes null and ResponseData.fromJson never gets null here.
                ResponseBody(
                    LibraryUtil.optString(json, "status"),
                    LibraryUtil.optString(json, "message"),
                    ResponseData.fromJson(json.getJSONObject("data"))
                )
            }catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
