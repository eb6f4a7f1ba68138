/*
 * Keys under which callers put the worker's input data, each a "key."-prefixed string.
 */
package jp.valnerio.worker.api.content

enum class NotifiedContentInputKeys(val key: String) {
    SEND_CATEGORY("key.send_category"),
    PAGE("key.page"),
    PAGE_SIZE("key.page_size"),
    FROM("key.from"),
    TO("key.to"),
    USER_ID_TYPE("key.user_id_type"),
    EXTRA("key.extra"),
}
