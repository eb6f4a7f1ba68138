package jp.valnerio.worker.api.wildcardbeacon

/** Keys of WildcardBeaconWorker's output data. */
enum class WildcardBeaconOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason"),
    SUCCESS_BEACON_ID("key.success_beacon_id")
}
