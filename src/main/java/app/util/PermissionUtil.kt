/*
 * Maps the app's location permissions to a PermissionState. From Android 10 (Q) on, background and
 * fine location together give ALWAYS, fine alone gives USING_APP, and anything else gives NOT.
 * Before Q there is no separate background permission to check, so fine location alone gives
 * ALWAYS. Each single check goes through hasPermission, which logs its outcome.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import app.beacon.model.PermissionState

abstract class PermissionUtil {

    companion object {

        private val logTag: String = "PermissionUtil"

        /**
         * Returns true only for PERMISSION_GRANTED; every other result counts as denied.
         */
        private fun hasPermission(context: Context, permission: String): Boolean {
            val func = "checkLocationPermission"
            DebugLogger.logInfo(logTag, func)
            val result =
                ActivityCompat.checkSelfPermission(
                    context,
                    permission
                )
            return if (result != PackageManager.PERMISSION_GRANTED) {
                DebugLogger.logInfo(logTag, "権限なし(" + permission + ")")
                false
            } else {
                DebugLogger.logInfo(logTag, "権限あり(" + permission + ")")
                true
            }
        }

        fun getLocationPermission(context: Context): PermissionState {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val bg = hasPermission(
                    context,
                    "android.permission.ACCESS_BACKGROUND_LOCATION"
                )
                val fg = hasPermission(
                    context,
                    "android.permission.ACCESS_FINE_LOCATION"
                )
                // Background granted without fine falls to the fg check below and so yields NOT.
                val permitted = bg && fg
                if (permitted) {
                    PermissionState.ALWAYS
                } else {
                    if (fg) {
                        PermissionState.USING_APP
                    } else {
                        PermissionState.NOT
                    }
                }
            } else {
                // Granted fine location means location is available at all times on these
                // versions, hence ALWAYS.
                if (hasPermission(
                        context,
                        "android.permission.ACCESS_FINE_LOCATION"
                    )
                ) {
                    PermissionState.ALWAYS
                } else {
                    PermissionState.NOT
                }
            }
        }
    }
}
