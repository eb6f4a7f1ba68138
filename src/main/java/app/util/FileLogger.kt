/*
 * Appends timestamped lines carrying battery level and status to one log file per day under the
 * app's external documents directory. initLogDir must run before writeLog so that logDir points at
 * that directory; otherwise logDir keeps its initial value. writeLog returns at once while the
 * private enabled flag is false, which it is here.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Environment
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Locale

abstract class FileLogger {

    companion object {

        /** Callers reach the logger as FileLogger.support as well. */
        val support: Companion get() = this

        private val enabled: Boolean = false

        var logDir: String = ""

        /**
         * Leaves logDir unchanged when getExternalFilesDir returns null, as it does when shared
         * storage is unavailable.
         */
        fun initLogDir(context: Context) {
            val directory: File? = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            directory?.let {
                logDir = directory.absolutePath
            }
        }

        fun writeLog(context: Context, text: String) {
            if (!enabled) {
                return
            }

            // A new formatter is built on each call rather than shared, since SimpleDateFormat is
            // not thread-safe.
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE)

            try {
                // FileWriter opens in append mode, so each call adds one line to the day's file;
                // any exception is only printed and never reaches the caller.
                PrintWriter(
                    BufferedWriter(
                        FileWriter(
                            currentLogFile(),
                            true
                        )
                    )
                ).apply {
                    // Each line is timestamp, battery percent, status code, then the caller's
                    // text, separated by commas.
                    println("${df.format(System.currentTimeMillis())}, ${batteryInfo(context)}, $text")
                    close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun batteryInfo(context: Context): String {
            val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // Registering a null receiver for the sticky battery broadcast returns the last such
            // broadcast without subscribing to later ones.
            val batteryStatus: Intent? = context.registerReceiver(null, filter)
            val status: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
            // Battery level in percent; null when no battery status is available
            val battery: Float? = batteryStatus?.let {
                // Example: level 45 and scale 100 give 45 * 100 / 100.0 = 45.0.
                it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / it.getIntExtra(BatteryManager.EXTRA_SCALE, -1).toFloat()
            }
            // With no broadcast, both parts fall back and the result is "-1.0, -1".
            return "${battery ?: -1.0f}, $status"
        }

        /**
         * The file name is the current date in yyyy-MM-dd plus ".log", so a new file starts each
         * day.
         */
        private fun currentLogFile(): String {
            val df = SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE)
            return "${logDir}/${
                df.format(
                    System.currentTimeMillis()
                )
            }.log"
        }
    }
}
