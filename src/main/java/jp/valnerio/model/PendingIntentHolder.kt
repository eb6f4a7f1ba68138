/*
 * Wraps a PendingIntent that may be null and parcels it inside a Bundle under the key
 * "pendingIntent". Outside the parcelling methods, the only value exposed is the creator package,
 * which is an empty string when there is no intent. createBroadcast builds a holder around an
 * immutable broadcast PendingIntent.
 */
package jp.valnerio.model

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class PendingIntentHolder(
    private val pendingIntent: PendingIntent?
): Parcelable {
    /**
     * The class loader of this class is given to readBundle for unparcelling the stored
     * PendingIntent.
     */
    constructor(parcel: Parcel) : this(
        parcel.readBundle(Companion::class.java.classLoader)
    )

    constructor(bundle: Bundle?) : this(
        bundle?.getParcelable<PendingIntent>("pendingIntent")
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(outParcel: Parcel, flags: Int) {
        outParcel.writeBundle(
            Bundle().apply {
                putParcelable("pendingIntent", pendingIntent)
            }
        )
    }

    /**
     * Returns the package of the app that created the intent, or an empty string when the wrapped
     * intent is null.
     */
    @JvmName("getCreatorPackage")
    fun getCreatorPackage(): String {
        return pendingIntent?.creatorPackage ?: ""
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PendingIntentHolder> = object : Parcelable.Creator<PendingIntentHolder> {
            override fun createFromParcel(parcel: Parcel): PendingIntentHolder {
                return PendingIntentHolder(parcel)
            }

            override fun newArray(size: Int): Array<PendingIntentHolder?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The empty Intent and request code 0 are the same on every call, so repeated calls match
         * the same PendingIntent. FLAG_IMMUTABLE stops its holders from filling in the Intent.
         */
        fun createBroadcast(context: Context): PendingIntentHolder {
            return PendingIntent.getBroadcast(
                context,
                0,
                Intent(),
                PendingIntent.FLAG_IMMUTABLE
            ).let { pi ->
                PendingIntentHolder(pi)
            }
        }
    }
}
