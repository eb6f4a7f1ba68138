/*
 * Event name for crash tracking, defaulting to native_app_crashed but overridable.
 */
package app.crash

import io.karte.android.tracking.EventName

class CrashEventName (
    override val value: String = "native_app_crashed",
): EventName
