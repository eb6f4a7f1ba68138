// Stand-in for the missing beacon.BeaconType, the base of app.crash.CrashEvent: a tracking event,
// its name and its values (it reads like the KARTE SDK's Event under another name; the KARTE
// stand-in under stubs/io/karte has no event class to join).
package beacon

open class BeaconType(val name: TlsSocketFactory, val values: Map<String, Any>)
