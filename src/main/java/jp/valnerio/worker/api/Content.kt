/*
 * Holds one content record decoded from a JSONObject, with separate Android and iOS URL fields and
 * an optional list of nested settings. The companion fromJson builds it by reading each field
 * through the LibraryUtil opt helpers and decoding the content_settings array element by element
 * with ContentSetting.fromJson. Any exception thrown while parsing becomes a null result.
 */
package jp.valnerio.worker.api

import app.util.LibraryUtil
import org.json.JSONObject

data class Content(
    val contentId: Long,
    val contentTitle: String,
    val contentMsg: String,
    val contentUrlAndroid: String,
    val contentUrlIos: String,
    val contentRichUrlAndroid: String,
    val contentRichUrlIos: String,
    val contentImgUrlAndroid: String,
    val contentImgUrlIos: String,
    val contentMovieUrlIos: String,
    val contentAudioUrlIos: String,
    val contentThumbnailRectAndroid: String,
    val contentThumbnailRectIos: String,
    val contentPopupInterval: Int?,
    val contentPopupEvent: Int,
    val contentBatteryThreshold: Float,
    val contentPubFrom: String,
    val contentPubTo: String,
    val contentSettings: List<ContentSetting>?,
) {
    companion object {
        /**
         * Returns null both for a null argument and when parsing throws, so callers cannot tell
         * those two cases apart.
         */
        fun fromJson(json: JSONObject?): Content? {
            json ?: return null

            return try {
                val settings = mutableListOf<ContentSetting>().apply {
                    // isNull is true for an absent key or a JSON null, and either case leaves
                    // settings as an empty list, never null; return@apply leaves only this apply
                    // block.
                    if(json.isNull("content_settings")) return@apply

                    // For an empty array the range is 0..-1, which is empty, so nothing is added.
                    with(json.getJSONArray("content_settings")) {
                        (0..length() - 1).map { this.getJSONObject(it) }
                    }.forEach {
                        // Entries that ContentSetting.fromJson turns into null are dropped, so the
                        // list can be shorter than the array.
                        ContentSetting.fromJson(it)?.let { setting -> this.add(setting) }
                    }
                }

                // Arguments are positional and must follow the constructor order; the battery
                // threshold comes from the key battery_threshold, without the content_ prefix, and
                // is narrowed from Double to Float.
                Content(
                    LibraryUtil.optLong(json, "content_id"),
                    LibraryUtil.optString(json, "content_title"),
                    LibraryUtil.optString(json, "content_msg"),
                    LibraryUtil.optString(json, "content_url_android"),
                    LibraryUtil.optString(json, "content_url_ios"),
                    LibraryUtil.optString(json, "content_rich_url_android"),
                    LibraryUtil.optString(json, "content_rich_url_ios"),
                    LibraryUtil.optString(json, "content_img_url_android"),
                    LibraryUtil.optString(json, "content_img_url_ios"),
                    LibraryUtil.optString(json, "content_movie_url_ios"),
                    LibraryUtil.optString(json, "content_audio_url_ios"),
                    LibraryUtil.optString(json, "content_thumbnail_rect_android"),
                    LibraryUtil.optString(json, "content_thumbnail_rect_ios"),
                    LibraryUtil.optInt(json, "content_popup_interval"),
                    LibraryUtil.optInt(json, "content_popup_event"),
                    LibraryUtil.optDouble(json, "battery_threshold").toFloat(),
                    LibraryUtil.optString(json, "content_pub_from"),
                    LibraryUtil.optString(json, "content_pub_to"),
                    settings
                )
            } catch (e: Exception) {
                // Errors such as a non-object element in content_settings, which makes
                // getJSONObject throw, end up here.
                e.printStackTrace()
                return null
            }
        }
    }
}
