// Stand-in for the missing beacon.TlsSocketFactory, which app.crash.CrashEventName implements: an
// event's name (despite the name, no socket factory; it reads like the KARTE SDK's EventName).
package beacon

interface TlsSocketFactory {
    val value: String
}
