/*
 * Defines the output-data key the send-limit worker uses for failure reasons.
 */
package jp.valnerio.worker.api.contentsendlimit

/**
 * Output data (Worker結果)のキーの定義
 */
enum class ContentSendLimitOutputKeys(val key: String) {
    FAILURE_REASON("key.failure_reason")
}
