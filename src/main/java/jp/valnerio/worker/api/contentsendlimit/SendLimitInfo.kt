/*
 * Builds one send-limit entry from content_id and limit_exceeded through LibraryUtil, returning
 * null for null input or an exception. ResponseData.fromJson then leaves that entry out of its
 * list.
 */
package jp.valnerio.worker.api.contentsendlimit

import org.json.JSONObject
import app.util.LibraryUtil

data class SendLimitInfo(
        val contentId:Long,
        val limitEexceeded:Boolean
) {

    companion object {

        fun fromJson(json: JSONObject?): SendLimitInfo? {

            if (json == null) {
                return null
            }

            try {
                return SendLimitInfo(
                        LibraryUtil.optLong(json, "content_id"),
                        LibraryUtil.optBoolean(json, "limit_exceeded")
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
    }
}
