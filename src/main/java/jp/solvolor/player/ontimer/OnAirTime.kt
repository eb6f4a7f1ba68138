/*
 * Holds a broadcast start time of day and its weekday setting, read from JSON through Gson using
 * the SerializedName keys.
 */
package jp.solvolor.player.ontimer

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class OnAirTime(
    @SerializedName("hour")
    val hour: Int,

    @SerializedName("minute")
    val minute: Int,

    @SerializedName("weekSetting")
    val weekSetting: WeekSetting,
) {

    companion object {

        fun fromJson(json: String): OnAirTime = Gson().fromJson(json, OnAirTime::class.java)
    }

}
