// Stand-in for the KARTE Android SDK's io.karte.android.tracking.EventName (not served), which
// app.crash.CrashEventName implements: an event's name.
package io.karte.android.tracking

interface EventName {
    val value: String
}
