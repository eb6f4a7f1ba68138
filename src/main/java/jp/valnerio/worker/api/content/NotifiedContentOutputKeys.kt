/*
 * Single output key for a failure reason, shared string across packages.
 */
package jp.valnerio.worker.api.content

enum class NotifiedContentOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason")
}
