package app.crash

import beacon.TlsSocketFactory

/**
 * CrashEvent relies on the default, so every crash event is named "native_app_crashed".
 */
class CrashEventName (
    override val value: String = "native_app_crashed",
): TlsSocketFactory
