/*
 * Reads and writes int and string values in named, app-private SharedPreferences files. Each call
 * opens the file by name through getPrefs, and writes go through an editor committed with apply.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences

abstract class SharedPrefsUtil {

    companion object {

        /** Callers reach these as SharedPrefsUtil.helper as well. */
        val helper: Companion get() = this
        /**
         * Yields 0 for a missing key, so a missing key and a stored 0 cannot be told apart.
         */
        fun getInt(context: Context, fileName: String, key: String): Int {
            return getPrefs(context, fileName).getInt(key, 0)
        }

        /**
         * apply updates the in-memory preferences at once and writes to disk in the background, so
         * a getInt right after already sees the new value.
         */
        fun putInt(context: Context, fileName: String, key: String, value: Int) {
            getPrefs(
                context,
                fileName
            )
                .edit()
                .putInt(key, value)
                .apply()
        }

        fun putString(
            context: Context,
            fileName: String,
            key: String,
            value: String
        ) {


            getPrefs(
                context,
                fileName
            ).edit().putString(key, value).apply()
        }

        private fun getPrefs(context: Context, name: String): SharedPreferences {
            return context.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
    }
}
