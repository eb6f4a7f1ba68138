/*
 * Holds the image download's output-data key for a failure reason.
 */
package jp.valnerio.worker.api.image

enum class ImageDownloadOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason")
}
