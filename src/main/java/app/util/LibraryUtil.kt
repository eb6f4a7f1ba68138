/*
 * Static helpers reached as LibraryUtil.method through the companion object, grouped around beacon
 * scanning and logging. Raw scan records are sliced into UUID, major and minor, and signal
 * strength is turned into a distance estimate and then a proximity level using thresholds from
 * AppConfig. Log entries of several kinds are flattened into JSONArrays under fixed wire keys, and
 * null-tolerant readers pull typed values back out of JSONObjects. Server models are converted to
 * GroupInfo, ContentInfo and UserGroupInfo, and the two filter methods then prune their id lists
 * in place against the known contents. The only shared state is the log tag.
 */
package app.util

import androidx.core.app.NotificationManagerCompat
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.webkit.WebView
import app.config.AppConfig
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import jp.valnerio.model.ContentInfo
import jp.valnerio.model.ContentSendSettings
import jp.valnerio.model.GroupInfo
import jp.valnerio.model.UserGroupInfo
import app.geo.model.BeaconGroup
import app.geo.model.BeaconInfo
import app.geo.model.Content2
import app.geo.model.ContentsLogEntry
import app.geo.model.Geofence2
import app.geo.model.LocationLogEntry
import app.geo.model.UserAgentLog
import app.geo.model.UserGroup
import app.geo.model.BeaconLogEntry
import app.beacon.model.BeaconTargetType
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Abstract with every member in the companion object, so it is used only through static-style
 * calls and never instantiated.
 */
abstract class LibraryUtil {
    companion object {

        /**
         * Tag passed to every DebugLogger call here, so log lines from these helpers share one
         * source name.
         */
        private val tag = LibraryUtil::class.java.simpleName

        /**
         * Masks each nibble, so only the low 8 bits of raw matter. For example, 0xAB (171) gives
         * 'a' and 'b' from forDigit, which uppercase turns into "AB".
         */
        fun toHexByte(raw: Int): String {
            return String(charArrayOf(
                Character.forDigit(raw shr 4 and 0xF, 16),
                Character.forDigit(raw and 0xF, 16))
            ).uppercase(Locale.getDefault())
        }

        /**
         * Reads the 16 bytes at offsets 2 to 17 as two hex digits each and adds hyphens after the
         * 4th, 6th, 8th and 10th bytes, giving 8-4-4-4-12 hex digits. The record must be at least
         * 18 bytes long, or indexing throws.
         */
        fun getUuidFromScanRecord(scanRecord: ByteArray): String {
            return toHexByte(scanRecord[2].toInt() and 0xFF) + toHexByte(scanRecord[3].toInt() and 0xFF) +
                    toHexByte(scanRecord[4].toInt() and 0xFF) + toHexByte(scanRecord[5].toInt() and 0xFF) + "-" +
                    toHexByte(scanRecord[6].toInt() and 0xFF) + toHexByte(scanRecord[7].toInt() and 0xFF) +"-" +
                    toHexByte(scanRecord[8].toInt() and 0xFF) + toHexByte(scanRecord[9].toInt() and 0xFF) +"-" +
                    toHexByte(scanRecord[10].toInt() and 0xFF) + toHexByte(scanRecord[11].toInt() and 0xFF) +"-" +
                    toHexByte(scanRecord[12].toInt() and 0xFF) + toHexByte(scanRecord[13].toInt() and 0xFF) +
                    toHexByte(scanRecord[14].toInt() and 0xFF) + toHexByte(scanRecord[15].toInt() and 0xFF) +
                    toHexByte(scanRecord[16].toInt() and 0xFF) + toHexByte(scanRecord[17].toInt() and 0xFF)
        }

        /**
         * Big-endian 16-bit value from offsets 18 and 19. Kotlin evaluates these infix operators
         * left to right, so this is ((b18 and 0xFF) shl 8) or b19. For example, bytes 0x01 and
         * 0x02 give 258.
         */
        fun getMajor(scanRecord: ByteArray): Int {
            return (scanRecord[18].toInt() and 0xFF shl 8) or (scanRecord[19].toInt() and 0xFF)
        }

        /**
         * Same big-endian decoding as getMajor, from offsets 20 and 21; the record must be at
         * least 22 bytes.
         */
        fun getMinor(scanRecord: ByteArray): Int {
            return (scanRecord[20].toInt() and 0xFF shl 8) or (scanRecord[21].toInt() and 0xFF)
        }

        /**
         * Maps the distance estimate onto three levels by comparing it with
         * AppConfig.immediateDistance and then AppConfig.nearDistance. Every call also writes a
         * debug line with the inputs and the level label.
         */
        fun getProximity(rssi: Int, txPower: Int): Int {

            val distance = calculateDistance(rssi, txPower)
            DebugLogger.debug.logInfo(tag, String.format("rssi:%d  txPower:%d  distance:%f  [%s]", rssi, txPower, distance, getDistanceLabel(distance)))

            return when {
                distance < AppConfig.immediateDistance -> AppConfig.proximityImmediate
                distance < AppConfig.nearDistance -> AppConfig.proximityNear
                else -> AppConfig.proximityFar
            }
        }

        /**
         * The requested level works as the farthest distance accepted. proximityAny accepts any
         * signal. proximityImmediate accepts only the nearest state, proximityNear accepts the two
         * nearest, and proximityFar accepts all three. Any other requested value returns false.
         */
        fun isInRange(requestedProximity: Int, rssi: Int, txPower: Int): Boolean {

            getProximity(rssi, txPower)

            // 何かしら反応があればOK
            if (requestedProximity == AppConfig.proximityAny) return true

            // The level actually checked below; each branch accepts the computed level when it is
            // no farther than the requested one.
            val proximity = getProximity(rssi, txPower)
            if (requestedProximity == AppConfig.proximityImmediate && proximity == AppConfig.proximityImmediate) return true
            if (requestedProximity == AppConfig.proximityNear && (proximity == AppConfig.proximityImmediate || proximity == AppConfig.proximityNear)) return true
            if (requestedProximity == AppConfig.proximityFar && (proximity == AppConfig.proximityImmediate || proximity == AppConfig.proximityNear || proximity == AppConfig.proximityFar)) return true

            return false
        }

        /**
         * getDefaultAdapter returns null on devices without Bluetooth, which is reported here as
         * disabled.
         */
        fun isBluetoothEnabled(): Boolean {
            val adapter = BluetoothAdapter.getDefaultAdapter() ?: return false
            return adapter.isEnabled
        }

        /**
         * Counts status 1 or 9 from getChannelStatus as enabled.
         */
        fun isChannelEnabled(context: Context, channelId: String): Boolean {
            val channelState = getChannelStatus(context, channelId)
            return channelState == 1 || channelState == 9
        }

        fun getChannelStatus(context: Context, channelId: String): Int {

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = notificationManager.getNotificationChannel(channelId)

            // Returns 1 only when the app's notifications are enabled, the channel exists and its
            // importance is not IMPORTANCE_NONE. A channel id that was never created yields 0.
            return if (NotificationManagerCompat.from(context).areNotificationsEnabled() && channel != null && channel.importance != NotificationManager.IMPORTANCE_NONE) 1 else 0
        }

        /**
         * Log-distance estimate with exponent 20, relative to the distance at which rssi equals
         * txPower. For example, txPower -59 and rssi -79 give 10^(20/20) = 10.0, and rssi equal to
         * txPower gives 1.0.
         */
        fun calculateDistance(rssi: Int, txPower: Int): Double {
            return 10.0.pow((txPower - rssi) / 20.0)
        }

        /**
         * Uses the same two thresholds as getProximity, so the label written to the log matches
         * the level returned.
         */
        fun getDistanceLabel(distance: Double): String {
            return when {
                distance < AppConfig.immediateDistance -> "Immediate"
                distance < AppConfig.nearDistance -> "Near"
                else -> "Far"
            }
        }

        /**
         * Which client found a wildcard beacon, sent with get_wildcard_beaconinfo: this SDK on
         * Android.
         */
        val finder: String
            get() = "android"

        /**
         * Manufacturer and model joined by one space.
         */
        fun getDeviceModel(): String {
            return Build.MANUFACTURER + " " + Build.MODEL
        }

        /**
         * First entry of the configuration's locale list, which is the user's top preference;
         * getLanguage and getCountry read their codes from it.
         */
        fun getLocale(context: Context): Locale {
            return context.resources.configuration.locales.get(0)
        }

        fun getLanguage(context: Context): String {
            return getLocale(context).language
        }

        fun getCountry(context: Context): String {
            return getLocale(context).country
        }

        /**
         * Integer division drops the milliseconds, so 12,999 ms gives 12.
         */
        fun getCurrentTimeSeconds(): Long {
            return System.currentTimeMillis() / 1000
        }

        /**
         * Builds a throwaway WebView only to read its default user agent. WebView must be created
         * on the main thread.
         */
        fun getUserAgent(context: Context): String{
            return WebView(context).settings.userAgentString
        }

        /**
         * One JSONObject per entry, in input order. JSONObject.put with a null value removes the
         * key, so null fields are left out of the object.
         */
        fun toBeaconLogsJson(beaconLogs: List<BeaconLogEntry>): JSONArray {

            val jsonLogs = mutableListOf<JSONObject>()
            for(beaconLog in beaconLogs) {

                val json = JSONObject().apply {
                    put("event", beaconLog.eventKind)
                    put("date", beaconLog.detectedTime)
                    put("lat", beaconLog.latitude)
                    put("lng", beaconLog.longitude)
                    put("timezone", beaconLog.timezone)
                    put("acch", beaconLog.acch)
                    put("acca", beaconLog.acca)
                    put("alt", beaconLog.altitude)
                    put("lag", beaconLog.timelag)
                    // Always sent as an empty string for beacon logs.
                    put("debug", "")
                    put("rssi", beaconLog.rssi)
                    put("group_ids", beaconLog.groupIds)
                    put("wildcard_beacon_id", beaconLog.wildcardBeaconId)
                    put("detected_distance", beaconLog.detectedDistance)
                    put("address", beaconLog.bdaddr)

                    // Registered beacons carry their server id and notified flag. Any other
                    // logKind is identified only by its uuid, major and minor.
                    when (beaconLog.logKind) {
                        BeaconTargetType.TARGET_BEACON.value -> {
                            put("beacon_id", beaconLog.beaconId)
                            put("notified", beaconLog.noticed)
                        }
                        else -> {
                            put("uuid", beaconLog.uuid)
                            put("major", beaconLog.major)
                            put("minor", beaconLog.minor)
                        }
                    }
                }

                jsonLogs.add(json)
            }

            // Copying into a JSONArray keeps the order of the input list.
            val result = JSONArray()
            jsonLogs.forEach { result.put(it) }
            return result
        }

        /**
         * Same per-entry shape as toBeaconLogsJson. The wire keys differ from the property names,
         * for example contentsId is sent as content_id.
         */
        fun toContextLogsJson(contextsLogs: List<ContentsLogEntry>): JSONArray {

            val jsonLogs = mutableListOf<JSONObject>()
            for(contentLog in contextsLogs) {

                val json = JSONObject().apply {
                    put("log_category", contentLog.logCategory)
                    put("beacon_id", contentLog.beaconId)
                    put("timezone", contentLog.timezone)
                    put("debug", "")
                    put("date", contentLog.detectedTime)
                    put("content_id", contentLog.contentsId)
                    put("group_id", contentLog.groupId)
                    put("usergroup_id", contentLog.usergroupId)
                    put("lat", contentLog.latitude)
                    put("lng", contentLog.longitude)
                    put("alt", contentLog.altitude)
                    put("acch", contentLog.acch)
                    put("acca", contentLog.acca)
                    put("lag", contentLog.timelag)
                    put("battery_level", contentLog.batteryLevel)
                }

                jsonLogs.add(json)
            }

            val result = JSONArray()
            jsonLogs.forEach { result.put(it) }
            return result
        }

        /**
         * Unlike the other log serializers, "debug" carries the entry's own debug value instead of
         * an empty string.
         */
        fun toLocationLogsJson(locationLogs: List<LocationLogEntry>): JSONArray {

            val jsonLogs = mutableListOf<JSONObject>()
            for(loactionLog in locationLogs) {

                val json = JSONObject().apply {
                    put("event", loactionLog.eventKind)
                    put("lat", loactionLog.latitude)
                    put("lng", loactionLog.longitude)
                    put("alt", loactionLog.altitude)
                    put("acch", loactionLog.acch)
                    put("acca", loactionLog.acca)
                    put("date", loactionLog.locationDate)
                    put("local_time", loactionLog.localTime)
                    put("timezone", loactionLog.timezone)
                    put("debug", loactionLog.debug)
                }

                jsonLogs.add(json)
            }

            val result = JSONArray()
            jsonLogs.forEach { result.put(it) }
            return result
        }

        /**
         * Each entry becomes an object with a single "useragent" key.
         */
        fun toUserAgentLogsJson(useragentLogs: List<UserAgentLog>): JSONArray {

            val jsonLogs = mutableListOf<JSONObject>()
            for(useragentLog in useragentLogs) {

                val json = JSONObject().apply {
                    put("useragent", useragentLog.userAgent)
                }

                jsonLogs.add(json)
            }

            val result = JSONArray()
            jsonLogs.forEach { result.put(it) }
            return result
        }

        /**
         * Today's date in the Asia/Tokyo zone as yyyyMMdd, whatever the device zone is. Calendar
         * months are zero-based, hence the +1, so month index 2 prints as "03".
         */
        fun getDateStringJst(): String {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))
            return String.format("%04d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE))
        }

        /**
         * Follows the Calendar.DAY_OF_WEEK numbering, where Sunday is 1. Values outside 1 to 7
         * give an empty string.
         */
        fun getDayName(dayOfWeek: Int): String {
            return when(dayOfWeek){
                1 -> "Sun"
                2 -> "Mon"
                3 -> "Tue"
                4 -> "Wed"
                5 -> "Thu"
                6 -> "Fri"
                7 -> "Sat"
                else -> ""
            }
        }

        /**
         * Returns an empty string when the id is null, when limit-ad-tracking is on, or when the
         * lookup throws. getAdvertisingIdInfo blocks and throws if called on the main thread, and
         * that case also ends with an empty string.
         */
        fun getAdvertisingId(context: Context): String {
           try {
               val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
               if(adInfo.id != null && !adInfo.isLimitAdTrackingEnabled) {
                   DebugLogger.debug.logInfo(tag, "adid: ${adInfo.id}")
                   return adInfo.id!!
               } else {
                   DebugLogger.debug.logInfo(tag, "adidは許可されていないため取得できません")
               }
           }catch (e: Exception) {
               e.printStackTrace()
           }
           return ""
        }

        /**
         * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
         * latest battery intent without subscribing. The result is a fraction, for example level
         * 45 over scale 100 gives 0.45, and a missing intent gives -1f.
         */
        fun getBatteryLevel(context: Context): Float {

            val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            val intent = context.registerReceiver(null, filter)
            val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

            val batteryLevel: Float? = if (level!= null && scale!= null) {
                level.toFloat() / scale.toFloat()
            }else{
                null
            }

            return batteryLevel ?: -1f
        }

        /**
         * Haversine great-circle distance on a sphere of radius earthRadius, returned in the same
         * unit as that radius. For example, two points one degree of latitude apart on one
         * meridian give 2R·asin(sin 0.5°), about 111,319.5.
         */
        fun getHaversineDistance(
            currentLat: Double, currentLng: Double,
            destLat: Double, destLng: Double
        ):Double {

            val earthRadius = 6378137.0
            val currentLatRad = toRadians(currentLat)
            val currentLngRad = toRadians(currentLng)
            val destLatRad = toRadians(destLat)
            val destLngRad = toRadians(destLng)

            val sinHalfLatDiff = sin((currentLatRad - destLatRad) / 2)
            val sinHalfLngDiff = sin((currentLngRad - destLngRad) / 2)
            val a = sinHalfLatDiff.pow(2) + cos(currentLatRad) * cos(destLatRad) * sinHalfLngDiff.pow(
                2
            )
            val distance = 2 * earthRadius * asin(sqrt(a))
            return distance
        }

        /**
         * isNull is true both for a missing key and for JSON null, and either gives the default.
         * Any other value goes through getInt, which accepts numeric strings such as "12" and
         * throws JSONException for text like "x".
         */
        fun optInt(jsonObject: JSONObject, key: String, default: Int = 0): Int {
            return if (jsonObject.isNull(key)) default else jsonObject.getInt(key)
        }

        fun optDouble(jsonObject: JSONObject, key: String, default: Double = 0.0): Double {
            return if (jsonObject.isNull(key)) default else jsonObject.getDouble(key)
        }

        fun optLong(jsonObject: JSONObject, key: String, default: Long = 0.toLong()): Long {
            return if (jsonObject.isNull(key)) default else jsonObject.getLong(key)
        }

        /**
         * Like optInt: a missing key or JSON null gives the default, and getBoolean throws for
         * values it cannot read as a boolean.
         */
        fun optBoolean(jsonObject: JSONObject, key: String, default: Boolean = false): Boolean {
            return if (jsonObject.isNull(key)) default else jsonObject.getBoolean(key)
        }

        /**
         * getString turns any non-null value into its string form, so a number 5 comes back as
         * "5".
         */
        fun optString(jsonObject: JSONObject, key: String, default: String = ""): String {
            return if (jsonObject.isNull(key)) default else jsonObject.getString(key)
        }

        /** The value under key, or null when the key is missing or JSON null. */
        fun optStringOrNull(jsonObject: JSONObject, key: String): String? {
            return if (jsonObject.isNull(key)) null else jsonObject.optString(key)
        }

        /**
         * Unlike optInt above, the non-null path uses JSONObject.optInt, so {"a":"x"} yields 0
         * here instead of throwing.
         */
        fun optIntOrNull(jsonObject: JSONObject, key: String): Int? {
            return if (jsonObject.isNull(key)) null else jsonObject.optInt(key)
        }

        /**
         * Degrees to radians, so 180 gives π.
         */
        fun toRadians(deg: Double): Double {
            return deg * Math.PI / 180
        }

        /**
         * Mutates each group in place, keeping only the content ids found among contents and the
         * user-group ids found among userGroups, in their original order. Groups left with empty
         * lists are still returned, and the returned list is the same list that was passed in.
         */
        fun filterGroups(groups: MutableList<GroupInfo>, userGroups: MutableList<UserGroupInfo>, contents: MutableList<ContentInfo>): List<GroupInfo> {

            val contentGroupIds = mutableListOf<Long>()
            for(content in contents) {
                contentGroupIds.add(content.contentId)
            }

            val userGroupIds = mutableListOf<Long>()
            for (userGroup in userGroups) {
                userGroupIds.add(userGroup.id)
            }

            for(group in groups) {

                val filterContentIds = mutableListOf<Long>()
                for(contentId in group.contentIds) {
                    if (contentId in contentGroupIds) {
                        filterContentIds.add(contentId)
                    }
                }
                group.contentIds = filterContentIds

                val filterUserGroupIds = mutableListOf<Long>()
                for (userGroupId in group.userGroupIds) {
                    if (userGroupId in userGroupIds) {
                        filterUserGroupIds.add(userGroupId)
                    }
                }
                group.userGroupIds = filterUserGroupIds
            }

            return groups
        }

        /**
         * Prunes each user group's content ids against contents, as filterGroups does, changing
         * the input objects. It then returns a new list without the user groups that have no
         * content left. For example, ids [1,2] with contents {2} become [2] and are kept, while
         * [3] becomes empty and is dropped.
         */
        fun filterUserGroups(userGroups: MutableList<UserGroupInfo>, contents: MutableList<ContentInfo>): List<UserGroupInfo> {

            val contentGroupIds = mutableListOf<Long>()
            for(content in contents) {
                contentGroupIds.add(content.contentId)
            }

            for (userGroup in userGroups) {

                val filterContentIds = mutableListOf<Long>()
                for (contentId in userGroup.contentIds) {
                    if (contentId in contentGroupIds) {
                        filterContentIds.add(contentId)
                    }
                }
                userGroup.contentIds = filterContentIds
            }

            val filtered = mutableListOf<UserGroupInfo>()
            for(userGroup in userGroups){
                if(userGroup.contentIds.isNotEmpty()){
                    filtered.add(userGroup)
                }
            }

            return filtered
        }

        /**
         * Flattens the nested contents and user groups into lists of their ids.
         */
        fun toGroupModel(group:BeaconGroup): GroupInfo {

            return GroupInfo(
                id = group.id,
                name = group.name,
                type = group.type,
                extraInfo = group.extraInfo,
                contentIds = group.contents.map { it.id},
                userGroupIds = group.userGroups.map { it.id}
            )
        }

        /**
         * groupId and userGroupId come from the caller, not from the content, so the same content
         * can be converted once per group it belongs to. A null popupInterval becomes 0.
         */
        fun toContentModel(content:Content2, groupId:Long, userGroupId:Long): ContentInfo {

            return ContentInfo(
                contentId = content.id,
                url = content.url,
                richUrl = content.richUrl,
                imageUrl = content.imageUrl,
                title = content.title,
                message = content.message,
                thumbnailRect = content.thumbnailRect,
                popupInterval = content.popupInterval?.toInt()?:0,
                popupEvent = content.popupEvent,
                batteryThreshold = content.batteryThreshold,
                pubFrom = content.pubFrom,
                pubTo = content.pubTo,
                sendSettings = content.sendSettings.map { ContentSendSettings(
                    popupDay = it.popupDay,
                    popupStartTime = it.popupStartTime,
                    popupEndTime = it.popupEndTime,
                    isNopopNatlholiday = it.isNopopNatlholiday,
                    nopopDate = it.nopopDate,
                ) },
                groupId = groupId,
                userGroupId = userGroupId
            )
        }

        /**
         * Keeps only the ids of the nested contents.
         */
        fun toUserGroupModel(userGroup:UserGroup): UserGroupInfo {

            return UserGroupInfo(
                id = userGroup.id,
                name = userGroup.name,
                extraInfo = userGroup.extraInfo,
                groupId = userGroup.groupId,
                contentIds = userGroup.contents.map { it.id }
            )
        }

        /**
         * Comma-joined group ids with no spaces, such as "3,7". A fence with no groups gives an
         * empty string.
         */
        fun geofenceIdsToString(geofence: Geofence2): String{
            val geofenceIds = ArrayList<String>()
            for(geofenceGroup in geofence.groups){
                val geofenceId = geofenceGroup.id
                geofenceIds.add("$geofenceId")
            }
            return geofenceIds.joinToString(",")
        }

        /**
         * Same format as geofenceIdsToString, for the beacon's groups.
         */
        fun beaconGroupIdsToString(beacon: BeaconInfo): String {
            val beaconGroupIds = ArrayList<String>()
            for(beaconGroup in beacon.groups){
                beaconGroupIds.add("${beaconGroup.id}")
            }
            return beaconGroupIds.joinToString(",")
        }

        /**
         * Only a 32-character input gets hyphens. Each insert index counts the hyphens already
         * added, so 8, 13, 18 and 23 produce the 8-4-4-4-12 layout. Any other length is returned
         * uppercased but otherwise unchanged.
         */
        fun formatUuid(uuid: String): String {
            var newUuid = uuid.uppercase(Locale.getDefault())
            if(newUuid.length == 32) {
                val sb = StringBuilder(newUuid)
                sb.insert(8, "-")
                sb.insert(13, "-")
                sb.insert(18, "-")
                sb.insert(23, "-")
                newUuid = sb.toString()
            }

            return newUuid
        }

        /**
         * "09:30" gives 570. Anything without exactly one colon, or with a part that is not an
         * integer, gives -1. The ranges are not checked, so "25:99" gives 1599.
         */
        fun parseTimeToMinutes(hhmm: String): Int {

            val components = hhmm.split(":")
            if (components.size != 2) return -1

            var hour = 0
            var minute = 0
            try {
                hour = components[0].toInt()
                minute = components[1].toInt()
            } catch (e: Exception){
                return -1
            }

            return (hour * 60) + minute
        }
    }
}
