/*
 * Holds the input-data key under which a device token is passed.
 */
package jp.valnerio.worker.api.devicetoken

enum class DeviceTokenInputKeys(val key: String) {
    TOKEN("key.token")
}
