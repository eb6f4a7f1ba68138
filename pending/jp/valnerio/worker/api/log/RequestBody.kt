/*
 * Defines a JSON request body for Gson, where each @SerializedName maps a Kotlin property to its
 * snake_case key on the wire and the beacons, contents and locations keys carry lists of
 * SendBeaconLog, SendContentLog and SendLocationLog.
 */
package jp.valnerio.worker.api.log

import com.google.gson.annotations.SerializedName

/**
 * Flag-style fields such as termsAgreed are Int, not Boolean, so Gson writes them as JSON numbers.
 * The three log lists default to empty and are then sent as empty arrays, but because later fields
 * have no defaults, a caller omitting a list must pass those later fields by name.
 */
data class RequestBody (
        @SerializedName("key") val key: String,
        @SerializedName("device_time") val deviceTime: Long,
        @SerializedName("userdevice_id") val userDeviceId: Long,
        @SerializedName("adid") val adid: String,
        @SerializedName("manufacturer") val manufacturer: String,
        @SerializedName("model") val model: String,
        @SerializedName("os") val os: String,
        @SerializedName("sdk") val sdk: String,
        @SerializedName("language") val language: String,
        @SerializedName("country") val country: String,
        @SerializedName("terms_agreed") val termsAgreed: Int,
        @SerializedName("location_enabled") val locationEnabled: Int,
        @SerializedName("bluetooth_enabled") val bluetoothEnabled: Int,
        @SerializedName("notification_enabled") val notificationEnabled: Int,
        @SerializedName("extra1") val extra1: String,
        @SerializedName("extra2") val extra2: String,
        @SerializedName("beacons") val beaconLogs: List<SendBeaconLog> = mutableListOf(),
        @SerializedName("contents") val contentLogs: List<SendContentLog> = mutableListOf(),
        @SerializedName("locations") val locationLogs: List<SendLocationLog> = mutableListOf(),
        @SerializedName("precise_location") val preciseLocation: Int,
        @SerializedName("adid_enabled") val adidEnabled: Int,
        @SerializedName("idfv") val idfv: String
)
