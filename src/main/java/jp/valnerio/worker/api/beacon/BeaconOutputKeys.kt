/*
 * Single output key that carries a failure reason message.
 */
package jp.valnerio.worker.api.beacon

enum class BeaconOutputKeys (val key: String) {
    FAILURE_REASON("key.failure_reason")
}
