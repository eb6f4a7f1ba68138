/*
 * Turns one JSON object into a NotifiedContentInfo by reading thirteen values through
 * LibraryUtil's opt helpers under fixed snake_case keys. The URL, image and thumbnail fields come
 * from keys ending in "_android". A null object, or any exception thrown while reading, gives null
 * instead of an instance.
 */
package jp.valnerio.worker.api.content

import app.util.LibraryUtil
import org.json.JSONObject

/**
 * fromJson builds instances with positional arguments, so reordering these parameters would
 * silently swap values of the same type.
 */
data class NotifiedContentInfo (
    val id: Long,
    val title: String,
    val contentMsg: String,
    val contentUrl: String,
    val contentRichUrl: String,
    val contentImageUrl: String,
    val contentThumbnailRect: String,
    val contentSendCategory: Int,
    val contentSendDatetime: String,
    val contentPopupInterval: Int,
    val userDeviceId: Long,
    val extra1: String,
    val extra2: String
) {
    companion object {
        fun fromJson(json: JSONObject?): NotifiedContentInfo? {
            if (json == null) {
                return null
            }
            try {
                val id = LibraryUtil.optLong(json, "content_id")
                val contentUrl = LibraryUtil.optString(json, "content_url_android")
                val contentRichUrl = LibraryUtil.optString(json, "content_rich_url_android")
                val contentImageUrl = LibraryUtil.optString(json, "content_img_url_android")
                val title = LibraryUtil.optString(json, "content_title")
                val contentMsg = LibraryUtil.optString(json, "content_msg")
                val contentThumbnailRect = LibraryUtil.optString(json, "content_thumbnail_rect_android")
                val contentSendCategory = LibraryUtil.optInt(json, "content_send_category")
                val contentSendDatetime = LibraryUtil.optString(json, "content_send_datetime")
                val contentPopupInterval = LibraryUtil.optInt(json, "content_popup_interval")
                val userDeviceId = LibraryUtil.optLong(json, "userdevice_id")
                val extra1 = LibraryUtil.optString(json, "extra1")
                val extra2 = LibraryUtil.optString(json, "extra2")

                // Arguments follow the constructor order, not the order the values were read
                // above; for example, title comes before contentMsg here.
                return NotifiedContentInfo(
                    id, title, contentMsg, contentUrl, contentRichUrl,
                    contentImageUrl, contentThumbnailRect,
                    contentSendCategory, contentSendDatetime, contentPopupInterval,
                    userDeviceId, extra1, extra2
                )
            } catch (e: Exception) {
                // The stack trace is printed and the exception is swallowed, so control falls
                // through to the null return below.
                e.printStackTrace()
            }
            return null
        }
    }
}
