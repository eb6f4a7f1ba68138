/*
 * Holds a timer entry with a station, on-air time, label and enabled flag. It provides Gson
 * helpers for one entry or a list. next() copies the given time onto the entry's hour and minute.
 * It then looks for the first enabled weekday, first in the rest of this week and then in next
 * week, and returns null when no weekday matches.
 */
package jp.solvolor.player.ontimer

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Calendar

import jp.solvolor.player.App

data class OnTimer(
    /** OnTimer を一意に特定するID
     *
     * 未設定の場合は -1
     */
    @SerializedName("id")
    val id: Int = -1,

    @SerializedName("stationId")
    val stationId: String,

    @SerializedName("onAirTime")
    val onAirTime: OnAirTime,

    @SerializedName("label")
    val label: String,

    @SerializedName("enabled")
    val enabled: Boolean,
) {

    companion object {

        fun onTimersFromJson(json: String): List<OnTimer> =
            Gson().fromJson<List<OnTimer>>(
                json,
                object : TypeToken<List<OnTimer?>?>() {}.type
            )

        fun onTimersToJson(onTimers: List<OnTimer>): String {
            val gson = Gson()
            return gson.toJson(
                onTimers,
                object : TypeToken<List<OnTimer?>?>() {}.type
            )
        }

        fun onTimerFromJson(json: String): OnTimer {
            return Gson().fromJson<OnTimer>(
                json,
                object : TypeToken<OnTimer?>() {}.type
            )
        }
    }

    /**
     * The result is always strictly later than current, because a time equal to current counts as
     * passed. The call also changes current's time zone for the caller.
     */
    fun next(current: Calendar): Calendar? {
        val timeZone = App.localeZone
        val sdf = SimpleDateFormat("yyyyMMdd HH:mm:ss", timeZone.locale).apply {
            this.timeZone = timeZone.timeZone
        }
        current.timeZone = timeZone.timeZone
        sdf.format(current.timeInMillis)

        // These values are compared with Calendar.DAY_OF_WEEK numbers, which run from 1 (Sunday)
        // to 7 (Saturday).
        val enabledDays = onAirTime.weekSetting.toEnabledDayOfWeekList()
        val currentDayOfWeek = current[Calendar.DAY_OF_WEEK]
        // Calendar操作用
        val targetTime = (current.clone() as Calendar).apply {
            this[Calendar.HOUR_OF_DAY] = onAirTime.hour
            this[Calendar.MINUTE] = onAirTime.minute
            this[Calendar.SECOND] = 0
        }

        // 曜日一覧(1-7)で enabledDays.contains(currentDayOfWeek...7) で判定
        //*** current と targetTime の時間帯を考慮すると、等号を含む範囲が以下の通り異なる。
        // ・[currentDayOfWeek ... 7]
        // ・[1 ... currentDayOfWeek]
        var addSuccess = false // 次の日付が見つかった
        for (i in currentDayOfWeek..7) {
            // currentDayOfWeek の場合、現在のタイマーと同日の OnTimer を検査。指定の曜日が選択されてるかどうかと、指定時刻が既に過ぎているかどうかを判定
            val alreadyInTime = i == targetTime[Calendar.DAY_OF_WEEK] && current.timeInMillis >= targetTime.timeInMillis
            // 現在のタイマーをスキップ
            if (alreadyInTime == false && i in enabledDays) {
                addSuccess = true
                // 最初にぶつかった最短の曜日設定を OnTimer として採用
                targetTime.add(Calendar.DAY_OF_MONTH, i - currentDayOfWeek)
                break
            }
        }
        if (addSuccess == false) {
            // 来週にならないと一致する日付設定がない
            targetTime.add(Calendar.DAY_OF_MONTH, 7 - currentDayOfWeek)
            // The range includes today, so a timer enabled only today whose time has passed fires
            // on the same weekday 7 days later.
            for (i in 1..currentDayOfWeek) {
                // 次の週 (今日と同じ曜日なら 1 週間後) にぶつかった日付設定を採用
                if (i in enabledDays) {
                    targetTime.add(Calendar.DAY_OF_MONTH, i)
                    addSuccess = true
                    break
                }
            }
        }
        when (addSuccess) {
            true -> sdf.format(targetTime.timeInMillis)
            // 曜日設定が全て外されていた場合など、採用された日付設定がなかった時に発生
            false -> enabledDays.toString()
        }
        // This is null only when neither loop found an enabled weekday, for example when every day
        // is switched off.
        return targetTime.takeIf { addSuccess }
    }

}
