/*
 * Holds the device-token registration reply. fromJson reads status and message, always sets data
 * to an empty string, and returns null for null input or an exception, which DeviceTokenWorker
 * treats as retry.
 */
package jp.valnerio.worker.api.devicetoken

import org.json.JSONObject
import app.util.LibraryUtil

data class ResponseBody(
        val status:String,
        val message:String,
        val data:String
) {

    companion object {

        fun fromJson(json: JSONObject?): ResponseBody? {

            if (json == null) {
                return null
            }

            try {
                return ResponseBody(
                        LibraryUtil.optString(json, "status"),
                        LibraryUtil.optString(json, "message"),
                        ""
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
    }
}
