// Stand-in for the KARTE Android SDK's io.karte.android.tracking.Event (not served), the base of
// app.crash.CrashEvent: a tracking event, its name and its values.
package io.karte.android.tracking

open class Event(val eventName: EventName, val values: Map<String, Any>)
