/*
 * User-group record that is parcelled as a single Bundle and rebuilt through the Bundle
 * constructor, keyed by its field names. Missing keys or a null bundle give 0 for id and groupId,
 * empty strings, and an empty contentIds list.
 */
package jp.valnerio.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

data class UserGroupInfo(
    val id: Long,
    val name: String,
    val extraInfo: String,
    val groupId: Long,
    var contentIds: List<Long>
): Parcelable {
    /**
     * No class loader is passed; the bundle holds only longs, strings and a long array.
     */
    constructor(parcel: Parcel) : this(parcel.readBundle())
    /**
     * A missing groupId becomes 0, the same as a missing id.
     */
    constructor(bundle: Bundle?) : this(
        bundle?.getLong("id") ?: 0,
        bundle?.getString("name") ?: "",
        bundle?.getString("extraInfo") ?: "",
        bundle?.getLong("groupId") ?: 0,
        bundle?.getLongArray("contentIds")?.toList() ?: listOf()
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
                    putString("extraInfo", it.extraInfo)
                    putLong("groupId", it.groupId)
                    putLongArray("contentIds", it.contentIds.toLongArray())
                }
            )
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserGroupInfo> = object : Parcelable.Creator<UserGroupInfo> {
            override fun createFromParcel(parcel: Parcel): UserGroupInfo {
                return UserGroupInfo(parcel)
            }

            override fun newArray(size: Int): Array<UserGroupInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
