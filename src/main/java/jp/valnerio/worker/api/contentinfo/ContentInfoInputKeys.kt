/*
 * Key for the long array of content IDs that ContentInfoWorker reads.
 */
package jp.valnerio.worker.api.contentinfo

enum class ContentInfoInputKeys(val key: String) {
    CONTENTIDS("key.content_ids")
}
