/*
 * Returns true only when both the device and the app's target SDK are Android 12 or newer.
 */
package push

import android.content.Context
import android.os.Build

fun isExportFlagRequired(context: Context): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.S
