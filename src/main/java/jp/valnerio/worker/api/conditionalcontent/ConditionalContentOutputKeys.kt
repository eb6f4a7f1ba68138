/*
 * Single output key for a failure reason, the same string used elsewhere.
 */
package jp.valnerio.worker.api.conditionalcontent

enum class ConditionalContentOutputKeys (val key: String) {
    FAILURE_REASON("key.failure_reason")
}
