/*
 * Wraps a map of values as a tracking event named by CrashEventName.
 */
package app.crash

import io.karte.android.tracking.Event

class CrashEvent(values: Map<String, Any>) : Event(
    eventName = CrashEventName(),
    values = values,
)
