/*
 * Output-data key under which RegisterExtraInfoWorker reports why it failed.
 */
package jp.valnerio.worker.api.registerextrainfo

enum class RegisterExtraInfoOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason")
}
