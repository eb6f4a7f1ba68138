/*
 * Input-data keys from which RegisterExtraInfoWorker reads its two required extra strings.
 */
package jp.valnerio.worker.api.registerextrainfo

enum class RegisterExtraInfoInputKeys(val key: String) {
    EXTRA1("key.extra1"),
    EXTRA2("key.extra2")
}
