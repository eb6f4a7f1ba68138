/*
 * Reads one send rule from a JSONObject through LibraryUtil's opt helpers, mapping the snake_case
 * keys onto the camelCase fields. A null object gives null.
 */
package jp.valnerio.worker.api

import app.util.LibraryUtil
import org.json.JSONObject

/** One send rule of a content: weekdays, time window, holidays and dates without popups. */
data class ContentSetting(
    val contentSendSettingId: Long,
    val popupDay: String,
    val popupStartTime: String,
    val popupEndTime: String,
    val isNopopNatlholiday: Int,
    val nopopDate: String
) {
    companion object {
        fun fromJson(json: JSONObject?): ContentSetting? {
            json ?: return null
            return try {
                ContentSetting(
                    LibraryUtil.optLong(json, "content_send_setting_id"),
                    LibraryUtil.optString(json, "popup_day"),
                    LibraryUtil.optString(json, "popup_start_time"),
                    LibraryUtil.optString(json, "popup_end_time"),
                    LibraryUtil.optInt(json, "is_nopop_natlholiday"),
                    LibraryUtil.optString(json, "nopop_date")
                )
            } catch (e: Exception) {
                // Any exception while reading is printed and turned into null, so parseList drops
                // this entry instead of failing the whole list.
                e.printStackTrace()
                null
            }
        }
    }
}
