package app.crash

import beacon.BeaconType

/**
 * The name always comes from CrashEventName's default value.
 */
class CrashEvent(values: Map<String, Any>) : BeaconType(
    name = CrashEventName(),
    values = values,
)
