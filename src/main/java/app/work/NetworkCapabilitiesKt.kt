/*
 * Thin wrappers over ConnectivityManager and NetworkCapabilities for looking up a network's
 * capabilities, testing one capability and unregistering a callback, each passing its arguments
 * straight through.
 */
package app.work

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

fun ConnectivityManager.capabilitiesOf(network: Network?): NetworkCapabilities? {
    return getNetworkCapabilities(network)
}

fun NetworkCapabilities.supportsCapability(capability: Int): Boolean {
    return hasCapability(capability)
}

fun ConnectivityManager.unregisterCallback(networkCallback: ConnectivityManager.NetworkCallback) {
    return unregisterNetworkCallback(networkCallback)
}
