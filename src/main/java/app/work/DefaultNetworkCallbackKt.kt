/*
 * Registers a callback for the system default network by passing it straight to the platform
 * method.
 */
package app.work

import android.net.ConnectivityManager

fun ConnectivityManager.registerDefaultCallback(networkCallback: ConnectivityManager.NetworkCallback) {
    return registerDefaultNetworkCallback(networkCallback)
}
