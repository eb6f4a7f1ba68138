/*
 * Holds one set of popup send rules for a content item and is parceled as a list inside
 * ContentInfo. Like ContentInfo, it writes its fields into a Bundle under string keys and reads
 * them back through the Bundle constructor, so both sides must use the same key names. Equality
 * and hashing cover all five fields in declaration order.
 */
package jp.valnerio.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class ContentSendSettings(
    var popupDay: String,
    var popupStartTime: String,
    var popupEndTime: String,
    var isNopopNatlholiday: Int,
    var nopopDate: String
) : Parcelable{

    /**
     * A null bundle or a missing key gives an empty string, or 0 for isNopopNatlholiday.
     */
    constructor(bundle: Bundle?) : this (
        bundle?.getString("popupDay").orEmpty(),
        bundle?.getString("popupStartTime").orEmpty(),
        bundle?.getString("popupEndTime").orEmpty(),
        bundle?.getInt("isNopopNatlholiday") ?: 0,
        bundle?.getString("nopopDate").orEmpty()
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContentSendSettings) return false

        if (popupDay != other.popupDay) return false
        if (popupStartTime != other.popupStartTime) return false
        if (popupEndTime != other.popupEndTime) return false
        if (isNopopNatlholiday != other.isNopopNatlholiday) return false
        if (nopopDate != other.nopopDate) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the fields with result = 31 * result + hash, so two settings that hold the same
        // values in different fields usually hash differently.
        var result = popupDay.hashCode()
        result = 31 * result + popupStartTime.hashCode()
        result = 31 * result + popupEndTime.hashCode()
        result = 31 * result + isNopopNatlholiday.hashCode()
        result = 31 * result + nopopDate.hashCode()
        return result
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<ContentSendSettings> {
            override fun createFromParcel(parcel: Parcel): ContentSendSettings = ContentSendSettings(parcel)
            override fun newArray(size: Int): Array<ContentSendSettings?> = arrayOfNulls(size)
        }
    }

    /**
     * The parcel holds a single Bundle, which the Bundle constructor then unpacks.
     */
    constructor(parcel: Parcel) : this (
        parcel.readBundle()
    )

    /**
     * Wrapping the fields in a Bundle makes their write order irrelevant, since reads are by key.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBundle(Bundle().apply {
            putString("popupDay", popupDay)
            putString("popupStartTime", popupStartTime)
            putString("popupEndTime", popupEndTime)
            putInt("isNopopNatlholiday", isNopopNatlholiday)
            putString("nopopDate", nopopDate)
        })
    }

    /**
     * The label printed here is ContentSendSettingInfo, not the class name, so searching logs for
     * the class name will miss these lines.
     */
    override fun toString(): String {
        return "ContentSendSettingInfo(popupDay=$popupDay, popupStartTime=$popupStartTime, popupEndTime=$popupEndTime, isNopopNatlholiday=$isNopopNatlholiday, nopopDate=$nopopDate)"
    }
}
