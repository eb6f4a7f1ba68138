/*
 * Group record that is parcelled by writing every field into one Bundle and read back through the
 * Bundle constructor. Missing keys and a null bundle give defaults: 0 for the id, empty strings,
 * and empty id lists.
 */
package jp.valnerio.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

data class GroupInfo(
    val id: Long,
    val name: String,
    val type: String,
    val extraInfo: String,
    var contentIds: List<Long>,
    var userGroupIds: List<Long>
): Parcelable {
    /**
     * No class loader is passed; the bundle holds only longs, strings and long arrays.
     */
    constructor(parcel: Parcel) : this(parcel.readBundle())
    /**
     * Each missing key falls back on its own, e.g. a bundle holding only "name" gives id 0 and
     * empty lists.
     */
    constructor(bundle: Bundle?) : this(
        bundle?.getLong("id") ?: 0,
        bundle?.getString("name") ?: "",
        bundle?.getString("type") ?: "",
        bundle?.getString("extraInfo") ?: "",
        bundle?.getLongArray("contentIds")?.toList() ?: listOf(),
        bundle?.getLongArray("userGroupIds")?.toList() ?: listOf()
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The keys written here must match the ones the Bundle constructor reads.
     */
    override fun writeToParcel(outParcel: Parcel, flags: Int) {
        this.let {
            outParcel.writeBundle(
                Bundle().apply {
                    putLong("id", it.id)
                    putString("name", it.name)
                    putString("type", it.type)
                    putString("extraInfo", it.extraInfo)
                    putLongArray("contentIds", it.contentIds.toLongArray())
                    putLongArray("userGroupIds", it.userGroupIds.toLongArray())
                }
            )
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupInfo> = object : Parcelable.Creator<GroupInfo> {
            override fun createFromParcel(parcel: Parcel): GroupInfo {
                return GroupInfo(parcel)
            }

            override fun newArray(size: Int): Array<GroupInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
