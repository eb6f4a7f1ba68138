/*
 * Models one content item that can travel between Android components. Writing to a Parcel packs
 * every field into a Bundle under fixed string keys, and reading back goes through the Bundle
 * constructor, which looks up those same keys. The fields therefore survive a round trip only
 * while both key lists stay in step. fromJson builds an instance from a server JSON string,
 * filling only the id, URL, text and group fields and leaving the rest at their defaults. Equality
 * and hashing cover all fifteen fields.
 */
package jp.valnerio.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.util.LibraryUtil
import kotlin.jvm.JvmField
import org.json.JSONObject

class ContentInfo : Parcelable {
    var contentId: Long = 0
    var url = ""
    var richUrl = ""
    var imageUrl = ""
    var title = ""
    var message = ""
    var thumbnailRect = ""
    var popupInterval = 0
    var popupEvent = 0
    var batteryThreshold = 0f
    var pubFrom = ""
    var pubTo = ""
    /**
     * The elements are parcelable too and are written as a nested ArrayList inside the same
     * Bundle.
     */
    var sendSettings = listOf<ContentSendSettings>()
    var groupId: Long = 0
    var userGroupId: Long = 0

    /**
     * A null bundle gives all defaults: id 0, empty strings, zero numbers and an empty list. A
     * missing key gives the same default for its field.
     */
    constructor(bundle: Bundle?) : this(
        bundle?.getLong("id") ?: 0L,
        bundle?.getString("url").orEmpty(),
        bundle?.getString("richUrl").orEmpty(),
        bundle?.getString("imageUrl").orEmpty(),
        bundle?.getString("title").orEmpty(),
        bundle?.getString("message").orEmpty(),
        bundle?.getString("thumbnailRect").orEmpty(),
        bundle?.getInt("popupInterval") ?: 0,
        bundle?.getInt("popupEvent") ?: 0,
        bundle?.getFloat("batteryThreshold") ?: 0f,
        bundle?.getString("pubFrom").orEmpty(),
        bundle?.getString("pubTo").orEmpty(),
        bundle?.getParcelableArrayList<ContentSendSettings>("sendSettings") ?: listOf(),
        bundle?.getLong("groupId") ?: 0L,
        bundle?.getLong("userGroupId") ?: 0L
    )

    /**
     * Only contentId is required, so callers such as fromJson can name just the fields they have.
     */
    constructor(
        contentId: Long,
        url: String = "",
        richUrl: String = "",
        imageUrl: String = "",
        title: String = "",
        message: String = "",
        thumbnailRect: String = "",
        popupInterval: Int = 0,
        popupEvent: Int = 0,
        batteryThreshold: Float = 0f,
        pubFrom: String = "",
        pubTo: String = "",
        sendSettings: List<ContentSendSettings> = listOf(),
        groupId: Long = 0,
        userGroupId: Long = 0
    ) {
        this.contentId = contentId
        this.url = url
        this.richUrl = richUrl
        this.imageUrl = imageUrl
        this.title = title
        this.message = message
        this.thumbnailRect = thumbnailRect
        this.popupInterval = popupInterval
        this.popupEvent = popupEvent
        this.batteryThreshold = batteryThreshold
        this.pubFrom = pubFrom
        this.pubTo = pubTo
        this.sendSettings = sendSettings
        this.groupId = groupId
        this.userGroupId = userGroupId
    }

    /**
     * Reading the Bundle with the companion's class loader lets the nested ContentSendSettings
     * entries be unparceled when the Bundle constructor reads them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readBundle(Companion.javaClass.classLoader)
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContentInfo) return false

        if (contentId != other.contentId) return false
        if (url != other.url) return false
        if (richUrl != other.richUrl) return false
        if (imageUrl != other.imageUrl) return false
        if (title != other.title) return false
        if (message != other.message) return false
        if (thumbnailRect != other.thumbnailRect) return false
        if (popupInterval != other.popupInterval) return false
        if (popupEvent != other.popupEvent) return false
        // compareTo orders every float value, NaN included, so two instances holding NaN still
        // compare equal and stay consistent with batteryThreshold.hashCode.
        if (batteryThreshold.compareTo(other.batteryThreshold) != 0) return false
        if (pubFrom != other.pubFrom) return false
        if (pubTo != other.pubTo) return false
        if (sendSettings != other.sendSettings) return false
        if (groupId != other.groupId) return false
        if (userGroupId != other.userGroupId) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from contentId and folds in each field with result = 31 * result + hash. For
        // example, after the first field, result is 31 * contentId.hashCode() + url.hashCode().
        // The ints popupInterval and popupEvent are added as they are.
        var result = contentId.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + richUrl.hashCode()
        result = 31 * result + imageUrl.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + thumbnailRect.hashCode()
        result = 31 * result + popupInterval
        result = 31 * result + popupEvent
        result = 31 * result + batteryThreshold.hashCode()
        result = 31 * result + pubFrom.hashCode()
        result = 31 * result + pubTo.hashCode()
        result = 31 * result + sendSettings.hashCode()
        result = 31 * result + groupId.hashCode()
        result = 31 * result + userGroupId.hashCode()
        return result
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<ContentInfo> {
            override fun createFromParcel(source: Parcel): ContentInfo = ContentInfo(source)
            override fun newArray(size: Int): Array<ContentInfo?> = arrayOfNulls(size)
        }

        /**
         * Any exception, such as a malformed string or a missing content object, is swallowed and
         * gives null.
         */
        fun fromJson(jsonString: String): ContentInfo? {
            try {
                val json = JSONObject(jsonString)
                // Only the user group id sits at the top level; every other value comes from the
                // nested content object.
                val userGroupId = LibraryUtil.optLong(json, "usergroup_id")
                // getJSONObject throws when the key is absent, which makes the whole parse return
                // null instead of an empty item.
                val content = json.getJSONObject("content")
                val contentId = LibraryUtil.optLong(content, "content_id")
                val contentUrl = LibraryUtil.optString(content, "content_url_android")
                val contentRichUrl = LibraryUtil.optString(content, "content_rich_url_android")
                val title = LibraryUtil.optString(content, "content_title")
                val message = LibraryUtil.optString(content, "content_msg")
                val imageUrl = LibraryUtil.optString(content, "content_img_url_android")
                val thumbnailRect = LibraryUtil.optString(content, "content_thumbnail_rect_android")
                return ContentInfo(
                    contentId = contentId,
                    url = contentUrl,
                    richUrl = contentRichUrl,
                    imageUrl = imageUrl,
                    title = title,
                    message = message,
                    thumbnailRect = thumbnailRect,
                    userGroupId = userGroupId
                )
            } catch (e: Exception) {
            }
            return null
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The keys written here must match the ones read in the Bundle constructor. For example,
     * contentId is stored under id, not contentId.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBundle(Bundle().apply {
            putLong("id", contentId)
            putString("url", url)
            putString("richUrl", richUrl)
            putString("imageUrl", imageUrl)
            putString("title", title)
            putString("message", message)
            putString("thumbnailRect", thumbnailRect)
            putInt("popupInterval", popupInterval)
            putInt("popupEvent", popupEvent)
            putFloat("batteryThreshold", batteryThreshold)
            putString("pubFrom", pubFrom)
            putString("pubTo", pubTo)
            // The list is copied into an ArrayList because putParcelableArrayList needs that type.
            putParcelableArrayList("sendSettings", ArrayList(sendSettings))
            putLong("groupId", groupId)
            putLong("userGroupId", userGroupId)
        })
    }

    override fun toString(): String {
        return "ContentInfo(id=$contentId, url=$url, richUrl=$richUrl, imageUrl=$imageUrl, title=$title, message=$message, thumbnailRect=$thumbnailRect, popupInterval=$popupInterval, popupEvent=$popupEvent, batteryThreshold=$batteryThreshold, pubFrom=$pubFrom, pubTo=$pubTo, sendSettings=$sendSettings, groupId=$groupId, userGroupId=$userGroupId)"
    }
}
