package jp.valnerio.worker.api.userstatus

/** Keys of UserStatusWorker's output data. */
enum class UserStatusOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason")
}
