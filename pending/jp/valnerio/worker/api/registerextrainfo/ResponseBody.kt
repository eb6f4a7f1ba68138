/*
 * Builds a ResponseBody from a JSON reply, reading status and message through the string helper
 * and setting data to an empty string.
 */
package jp.valnerio.worker.api.registerextrainfo

import org.json.JSONObject
import unnamed.AppUtils

data class ResponseBody(val status: String, val message: String?, val data: String?) {
    companion object {
        fun fromJson(json: JSONObject?): ResponseBody? {
            return try {
                json?.run {
                    ResponseBody(
                        status = AppUtils.stringHelper.jsonString("status", this),
                        message = AppUtils.stringHelper.jsonString("message", this),
                        data = ""
                    )
                }
            } catch (e: Exception) {
                // A null input or any exception while reading fields yields null.
                null
            }
        }
    }
}
