package jp.valnerio.worker.api.content

import app.util.LibraryUtil
import org.json.JSONObject

data class ResponseBody (
        val status: String,
        val message: String?,
        val data: ResponseData?
    ) {
        companion object {
            /**
             * Returns null for null input, or when any read fails. A missing or non-object
             * "data" gives a null data field; any exception is dropped silently.
             */
            fun fromJson(json: JSONObject?): ResponseBody? {
                if (json == null) {
                    return null
                }
                try {
                    val status = LibraryUtil.optString(json, "status")
                    return ResponseBody(
                        status,
                        LibraryUtil.optString(json, "message"),
                        json.optJSONObject("data")?.let { ResponseData.fromJson(it) }
                    )
                } catch (e: Exception) {
                }
                return null
            }
        }
    }
