package app.util

import android.content.Context
import android.content.SharedPreferences
import app.config.AppConfig

/** The SDK's own settings file (AppConfig.SETTING_PREF_NAME). */
object PrefsHelper {
    fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(AppConfig.SETTING_PREF_NAME, Context.MODE_PRIVATE)
}
