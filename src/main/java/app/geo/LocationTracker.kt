/*
 * Starts and stops fused location updates with settings read from SdkConfigDao, and feeds each
 * delivered location into the SDK's stores, the geofence check and the app's listener. Only one
 * tracker per process is built, on the application context. refresh does nothing until
 * startTracking has succeeded, since it checks isTracking. Start and stop build the PendingIntent
 * the same way, so removeLocationUpdates matches the registration that startTracking made.
 */
package app.geo

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import app.geo.dao.LogStore
import app.geo.dao.SdkConfigDao
import app.geo.dao.UserStatusDao
import app.util.DebugLogger
import app.valnerio.core.BbManager
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import geofence.GeofenceManager
import jp.valnerio.receiver.LocationUpdatesBroadcastReceiver

/**
 * Fused location updates for the SDK, delivered by PendingIntent to
 * LocationUpdatesBroadcastReceiver, which hands each location to updateLocation: it is stored in
 * the user status, written as a LocationLog row, checked against the stored geofences and passed
 * to the app's listener.
 */
internal class LocationTracker private constructor(private val context: Context) {

    var isTracking = false
        private set

    fun startTracking() {
        val config = SdkConfigDao.getInstance().getSdkConfig()
        // A config value of zero or below falls back to 60 000 ms; for example,
        // locationIntervalMillis 0 gives one-minute updates.
        val interval = if (config.locationIntervalMillis > 0) config.locationIntervalMillis else DEFAULT_INTERVAL_MS
        // Priority and fastest interval fall back in the same way when not positive. The fastest
        // interval defaults to the chosen interval, so updates come no faster than that.
        val request = LocationRequest.Builder(
            if (config.locationPriority > 0) config.locationPriority else Priority.PRIORITY_BALANCED_POWER_ACCURACY,
            interval
        )
            .setMinUpdateIntervalMillis(if (config.locationFastestIntervalMillis > 0) config.locationFastestIntervalMillis else interval)
            .setMinUpdateDistanceMeters(config.locationMinUpdateDistanceMeters.toFloat())
            .build()
        // Without location permission the request throws SecurityException, which is only logged,
        // and isTracking is not set.
        try {
            LocationServices.getFusedLocationProviderClient(context)
                .requestLocationUpdates(request, createPendingIntent())
            isTracking = true
        } catch (e: SecurityException) {
            DebugLogger.logInfo(TAG, "startTracking() no permission")
        }
    }

    /** Restarts the updates with the settings the server sent last. */
    fun refresh() {
        if (isTracking) {
            startTracking()
        }
    }

    fun stopTracking() {
        LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(createPendingIntent())
        isTracking = false
    }

    fun updateLocation(location: Location) {
        UserStatusDao.getInstance().updateUserStatus(location = location)
        // verticalAccuracyMeters exists only from API 26 (O), so older devices log 0 for it.
        val verticalAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) location.verticalAccuracyMeters else 0f
        // Both times are written in epoch seconds: the fix time from the location and the device
        // clock at the moment of storing.
        LogStore.getInstance().insertLocationLog(
            location.latitude, location.longitude, location.altitude,
            location.accuracy, verticalAccuracy,
            location.time / 1000, System.currentTimeMillis() / 1000, ""
        )
        GeofenceManager.getInstance(context).updateGeofenceStatus(location.latitude, location.longitude, location.accuracy)
        BbManager.getInstance(context).listener?.onLocationUpdate(location)
    }

    /**
     * The same receiver, action, request code 0 and FLAG_UPDATE_CURRENT give an equal
     * PendingIntent on each call, which lets stopTracking remove what startTracking registered.
     * FLAG_MUTABLE lets the location provider add the result to the intent.
     */
    private fun createPendingIntent(): PendingIntent {
        val intent = Intent(context, LocationUpdatesBroadcastReceiver::class.java)
        intent.action = ACTION_PROCESS_UPDATES
        return PendingIntent.getBroadcast(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }

    companion object {
        private const val TAG = "LocationTracker"
        private const val DEFAULT_INTERVAL_MS = 60_000L
        const val ACTION_PROCESS_UPDATES =
            "jp.valnerio.receiver.LocationUpdatesBroadcastReceiver.action.PROCESS_UPDATES"

        @Volatile
        private var instance: LocationTracker? = null

        /**
         * Double-checked locking on the volatile field builds at most one tracker even when
         * several threads call this at once.
         */
        fun getInstance(context: Context): LocationTracker =
            instance ?: synchronized(this) {
                instance ?: LocationTracker(context.applicationContext).also { instance = it }
            }
    }
}
