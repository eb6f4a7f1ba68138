/*
 * Declares an enum for input-data keys that has no constants.
 */
package jp.valnerio.worker.api.contentsendlimit

enum class ContentSendLimitInputKeys(val key: String) {
}
