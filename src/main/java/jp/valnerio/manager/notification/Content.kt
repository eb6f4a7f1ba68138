/*
 * Holds one content item as Gson reads it from JSON, mapping Android-specific keys such as
 * content_url_android to shorter property names.
 */
package jp.valnerio.manager.notification

import com.google.gson.annotations.SerializedName

/**
 * sendDatetime stays a String, and nothing here parses it.
 */
data class Content (
        @SerializedName("content_id") val id: Long,
        @SerializedName("content_title") val title: String,
        @SerializedName("content_msg") val msg: String,
        @SerializedName("content_url_android") val url: String,
        @SerializedName("content_rich_url_android") val richUrl: String,
        @SerializedName("content_img_url_android") val imgUrl: String,
        @SerializedName("content_thumbnail_rect_android") val thumbnailRect: String,
        @SerializedName("content_send_datetime") val sendDatetime: String
)
