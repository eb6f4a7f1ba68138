/*
 * Holds the output-data key under which a failure reason is reported.
 */
package jp.valnerio.worker.api.devicetoken

enum class DeviceTokenOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason")
}
