/*
 * Enumerates output keys, each carrying a fixed string identifier; one exists.
 */
package jp.valnerio.worker.api.apikey

enum class ApiKeyOutputKeys(
    val key: String
) {
    FAILURE_REASON("key.failure_reason")
}
