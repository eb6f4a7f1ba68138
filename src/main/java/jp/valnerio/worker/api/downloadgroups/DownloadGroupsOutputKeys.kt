/*
 * Holds the output Data key under which failure reasons are reported.
 */
package jp.valnerio.worker.api.downloadgroups

enum class DownloadGroupsOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason")
}
