package jp.solvolor.player

import java.util.Locale
import java.util.TimeZone

/**
 * App-wide settings of the Flutter-era code: the locale and time zone in which broadcast times
 * (on-timers) are given, those of the stations' schedules (Japan).
 */
object App {
    data class LocaleZone(val locale: Locale, val timeZone: TimeZone)

    val localeZone: LocaleZone = LocaleZone(Locale.JAPAN, TimeZone.getTimeZone("Asia/Tokyo"))
}
