package app.valnerio.core

import android.location.Location
import app.beacon.model.BbErrorCode

/**
 * What the app gets from the SDK (the host's EventLogger implements it): a beacon entered
 * (onEvent: beacon id, rssi, its groups, user groups, contents and attributes), a beacon exited
 * (onEventBatch), a status or error code (onError) and a new location (onLocationUpdate).
 */
interface BbListener {
    fun onEvent(
        timestamp: Long,
        eventType: Int,
        groups: List<Any?>,
        userGroups: List<Any?>,
        contents: List<Any?>,
        attributes: Map<String, Any?>,
    )

    fun onEventBatch(
        timestamp: Long,
        groups: List<Any?>,
        userGroups: List<Any?>,
        contents: List<Any?>,
    )

    fun onError(code: BbErrorCode, message: String)

    fun onLocationUpdate(location: Location)
}
