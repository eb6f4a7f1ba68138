package jp.valnerio.worker.api.wildcardbeacon

/** Keys of WildcardBeaconWorker's input data: the unknown beacon and where it was seen. */
enum class WildcardBeaconInputKeys(val key: String) {
    UUID("key.uuid"),
    MAJOR("key.major"),
    MINOR("key.minor"),
    RSSI("key.rssi"),
    LATITUDE("key.latitude"),
    LONGITUDE("key.longitude"),
    ALTITUDE("key.altitude"),
    ADDRESS("key.address"),
    ACCURACY_HORIZONTAL("key.accuracy_horizontal"),
    ACCURACY_ALTITUDE("key.accuracy_altitude"),
    TIMELAG("key.timelag"),
    DETECTED_DISTANCE("key.detected_distance")
}
