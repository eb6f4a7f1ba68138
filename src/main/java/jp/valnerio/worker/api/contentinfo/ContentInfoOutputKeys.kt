/*
 * Key for the failure message ContentInfoWorker sets on each failed check.
 */
package jp.valnerio.worker.api.contentinfo

enum class ContentInfoOutputKeys (val key: String) {
    FAILURE_REASON("key.failure_reason")
}
