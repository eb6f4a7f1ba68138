/*
 * Holds which weekdays are enabled, read from JSON fields of the same names, and converts them to
 * Calendar day-of-week constants.
 */
package jp.solvolor.player.ontimer

import java.util.Calendar
import com.google.gson.annotations.SerializedName

data class WeekSetting(
    @SerializedName("monday")
    val monday: Boolean,
    @SerializedName("tuesday")
    val tuesday: Boolean,
    @SerializedName("wednesday")
    val wednesday: Boolean,
    @SerializedName("thursday")
    val thursday: Boolean,
    @SerializedName("friday")
    val friday: Boolean,
    @SerializedName("saturday")
    val saturday: Boolean,
    @SerializedName("sunday")
    val sunday: Boolean,
) {
    // Falls back to every day of the week when no day is enabled
    fun toEnabledDayOfWeekList(): List<Int> {
        // Days are added in Calendar order starting from Sunday, whatever the field order; for
        // example monday and friday true gives [MONDAY, FRIDAY], that is [2, 6].
        val list = mutableListOf<Int>().apply {
            if (sunday) add(Calendar.SUNDAY)
            if (monday) add(Calendar.MONDAY)
            if (tuesday) add(Calendar.TUESDAY)
            if (wednesday) add(Calendar.WEDNESDAY)
            if (thursday) add(Calendar.THURSDAY)
            if (friday) add(Calendar.FRIDAY)
            if (saturday) add(Calendar.SATURDAY)
        }
        // An all-false setting therefore gives the same result as an all-true one, so callers
        // cannot tell them apart.
        return if (list.isEmpty()) {
            listOf(
                Calendar.SUNDAY,
                Calendar.MONDAY,
                Calendar.TUESDAY,
                Calendar.WEDNESDAY,
                Calendar.THURSDAY,
                Calendar.FRIDAY,
                Calendar.SATURDAY
            )
        } else {
            list
        }
    }
}
