/*
 * Input keys for latitude, longitude and time lag values.
 */
package jp.valnerio.worker.api.conditionalcontent

enum class ConditionalContentInputKeys (val key: String) {
    LATITUDE("key.latitude"),
    LONGITUDE("key.longitude"),
    TIMELAG("key.timelag")
}
