/*
 * Parses a content send-limit JSON reply into a list of per-content entries plus an expires value.
 * Each array element is handed to SendLimitInfo.fromJson, and null input or any exception yields
 * null.
 */
package jp.valnerio.worker.api.contentsendlimit

import org.json.JSONObject
import app.util.LibraryUtil

data class ResponseData(
        val sendLimits:List<SendLimitInfo>?,
        val expires:Long
) {

    companion object {

        fun fromJson(json: JSONObject?): ResponseData? {

            if (json == null) {
                return null
            }

            try {
                val arraySendLimits = ArrayList<SendLimitInfo>()
                // send_limitsがnullの場合は長さ0の配列にする
                if(!json.isNull("send_limits")) {
                    // getJSONArray throws if send_limits is not an array, and getJSONObject throws
                    // on a non-object element. The catch below then returns null for the whole
                    // reply, not a partial list.
                    val jsonSendLimits = json.getJSONArray("send_limits")
                    (0 until jsonSendLimits.length()).map { jsonSendLimits.getJSONObject(it) }.forEach { limit ->
                        val limitObj = SendLimitInfo.fromJson(limit)
                        // Entries whose fromJson returns null are dropped, so the list can be
                        // shorter than the JSON array.
                        if(limitObj != null)
                            arraySendLimits.add(limitObj)
                    }
                }

                return ResponseData(
                        arraySendLimits,
                        LibraryUtil.optLong(json, "expires")
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
    }
}
