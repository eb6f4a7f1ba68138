/*
 * Holds the output-data key under which log sending reports a failure reason.
 */
package jp.valnerio.worker.api.log

enum class SendLogOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason")
}
