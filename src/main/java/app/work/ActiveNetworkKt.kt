/*
 * Returns the manager's currently active network, or null when none is active.
 */
package app.work

import android.net.ConnectivityManager
import android.net.Network

fun ConnectivityManager.activeNetworkOf(): Network? {
    return activeNetwork
}
