/*
 * Turns each SDK model into ContentValues keyed by its table's column names, with one object per
 * model, so the DAOs can insert or update rows. Most mappers copy fields as the model holds them.
 * The exceptions are lists, which are stored as comma-joined text, and BeaconInfo's Date, which is
 * stored as epoch seconds. Readers must split and scale these back. The detected-beacon and log
 * mappers leave _id out when it is not positive, while every other mapper writes _id as the model
 * gives it.
 */
package app.geo.mapper

import android.content.ContentValues
import app.geo.model.AgreementInfo
import app.geo.model.BeaconEntity
import app.geo.model.BeaconGroup
import app.geo.model.BeaconInfo
import app.geo.model.BeaconLogEntry
import app.geo.model.Content2
import app.geo.model.ContentSendSetting
import app.geo.model.ContentsLogEntry
import app.geo.model.ExceededLimitContent
import app.geo.model.Geofence2
import app.geo.model.HolidayEntity
import app.geo.model.LocationLogEntry
import app.geo.model.ScanConfig
import app.geo.model.UserGroup
import app.geo.model.UserStatus

/** The row each model is written as; the columns are those of BbDbHelper.onCreate. */
object BbSettingsMapper {
    /**
     * _id comes straight from the model instead of being left out, so the caller picks which row
     * these values stand for.
     */
    fun toContentValues(s: AgreementInfo) = ContentValues().apply {
        put("_id", s.id)
        put("apiKey", s.apiKey)
        put("agreementTimeStamp", s.agreementTimeStamp)
        put("userId", s.userId)
        put("extra1", s.extra1)
        put("extra2", s.extra2)
        put("realmDataMigrated", s.realmDataMigrated)
    }
}

object UserStatusTable {
    /**
     * The last known location, the scan and request timestamps, counters and flags all go into one
     * row. Each value is copied with no unit change.
     */
    fun toContentValues(s: UserStatus) = ContentValues().apply {
        put("_id", s.id)
        put("last_lon", s.lastLon)
        put("last_lat", s.lastLat)
        put("last_alt", s.lastAlt)
        put("last_accuracy", s.lastAccuracy)
        put("location_time", s.locationTime)
        put("range_id", s.rangeId)
        put("beacon_update_lon", s.beaconUpdateLon)
        put("beacon_update_lat", s.beaconUpdateLat)
        put("last_location_request_time", s.lastLocationRequestTime)
        put("last_scan_start_time", s.lastScanStartTime)
        put("last_check_exit_time", s.lastCheckExitTime)
        put("last_check_user_status_time", s.lastCheckUserStatusTime)
        put("last_beacon_list_update_time", s.lastBeaconListUpdateTime)
        put("user_status", s.userStatus)
        put("apikey_authorized", s.apikeyAuthorized)
        put("last_verticalAccuracy", s.lastVerticalAccuracy)
        put("last_send_logs_time", s.lastSendLogsTime)
        put("location_distance_threshold", s.locationDistanceThreshold)
        put("mask_beacon_id", s.maskBeaconId)
        put("mask_rssi", s.maskRssi)
        put("location_digits", s.locationDigits)
        put("attribute_params", s.attributeParams)
        put("updating_beaconlist", s.updatingBeaconlist)
        put("last_sdk_version", s.lastSdkVersion)
        put("last_geofence_start_time", s.lastGeofenceStartTime)
        put("sendlog_error_count", s.sendlogErrorCount)
        put("appset_id", s.appsetId)
        put("changed_extra", s.changedExtra)
        put("downloadgroups_expires", s.downloadgroupsExpires)
        put("content_send_limit_expires", s.contentSendLimitExpires)
    }
}

object SdkConfigMapper {
    /**
     * Named toValues, unlike the other mappers' toContentValues. Some columns differ from their
     * property names: correctImmediately goes to correct_imm, locationLogInterval goes to
     * locationlog_interval, and the beacon list is stored as raw JSON text in beacon_list_json.
     */
    fun toValues(c: ScanConfig) = ContentValues().apply {
        put("_id", c._id)
        put("is_security_mode", c.isSecurityMode)
        put("is_detect_shared_beacon", c.isDetectSharedBeacon)
        put("is_terms_agreed", c.isTermsAgreed)
        put("is_agreement_not_required", c.isAgreementNotRequired)
        put("disable_behavior_log", c.disableBehaviorLog)
        put("scan_duration", c.scanDuration)
        put("scan_interval", c.scanInterval)
        put("geofence_duration", c.geofenceDuration)
        put("geofence_interval", c.geofenceInterval)
        put("locationlog_interval", c.locationLogInterval)
        put("correct_imm", c.correctImmediately)
        put("correct_near", c.correctNear)
        put("scan_by_distance_interval", c.scanByDistanceInterval)
        put("get_status_interval", c.getStatusInterval)
        put("disable_realtime_sendlogs", c.disableRealtimeSendLogs)
        put("max_number_of_logs", c.maxNumberOfLogs)
        put("disable_location_on_exitlog", c.disableLocationOnExitLog)
        put("ble_scan_mode", c.bleScanMode)
        put("location_priority", c.locationPriority)
        put("location_interval_millis", c.locationIntervalMillis)
        put("location_fastest_interval_millis", c.locationFastestIntervalMillis)
        put("send_logs_interval", c.sendLogsInterval)
        put("update_beacons_interval", c.updateBeaconsInterval)
        put("disable_unlisted_beacon_inquiries", c.disableUnlistedBeaconInquiries)
        put("conditional_content_request_interval", c.conditionalContentRequestInterval)
        put("conditional_content_location_valid_period", c.conditionalContentLocationValidPeriod)
        put("enable_debug_mode", c.enableDebugMode)
        put("beacon_list_json", c.beaconListJson)
        put("location_min_update_distance_meters", c.locationMinUpdateDistanceMeters)
        put("record_useragent_flg", c.recordUseragentFlg)
    }
}

object BeaconInfoMapper {
    /**
     * A null lastDetected is stored as 0. Otherwise the milliseconds are divided down with integer
     * division, so 5 500 ms becomes 5.
     */
    fun toContentValues(b: BeaconInfo) = ContentValues().apply {
        put("_id", b.id)
        put("wildcard_id", b.wildcardId)
        put("name", b.name)
        put("uuid", b.uuid)
        put("major", b.major)
        put("minor", b.minor)
        put("latitude", b.latitude)
        put("longitude", b.longitude)
        put("altitude", b.altitude)
        put("address", b.address)
        put("proximity", b.proximity)
        // Read back by GeoDao.cursorToBeacon as epoch seconds.
        put("last_detected", (b.lastDetected?.time ?: 0L) / 1000)
        put("priority", b.priority)
        put("target_beacon", b.targetBeacon)
        put("content_popup_ng", b.contentPopupNg)
        put("group_ids", b.groupIds)
        put("attributes_json", b.attributesJson)
        put("wildcard_detected", b.wildcardDetected)
        put("downloadgroup_beacon", b.downloadGroupBeacon)
    }
}

object GeofenceMapper {
    /**
     * lastDetected is copied unchanged here, unlike in BeaconInfoMapper, where a Date is turned
     * into seconds.
     */
    fun toContentValues(g: Geofence2) = ContentValues().apply {
        put("_id", g.id)
        put("name", g.name)
        put("latitude", g.latitude)
        put("longitude", g.longitude)
        put("altitude", g.altitude)
        put("address", g.address)
        put("proximity", g.proximity)
        put("last_detected", g.lastDetected)
        put("priority", g.priority)
        put("target_beacon", g.targetBeacon)
        put("group_ids", g.groupIds)
    }
}

object BeaconGroupMapper {
    /**
     * The three id lists are joined with commas and no spaces, so ids 3, 7 and 12 become "3,7,12"
     * and an empty list becomes an empty string. Readers must split on commas to get the lists
     * back.
     */
    fun toContentValues(g: BeaconGroup) = ContentValues().apply {
        put("_id", g.id)
        put("name", g.name)
        put("type", g.type)
        put("extra_info", g.extraInfo)
        put("content_id_list", g.contentIds.joinToString(","))
        put("usergroup_id_list", g.userGroupIds.joinToString(","))
        put("conditional_content_id_list", g.conditionalContentIds.joinToString(","))
    }
}

object UserGroupMapper {
    /**
     * The two id lists use the same comma-joined format as BeaconGroupMapper.
     */
    fun toContentValues(g: UserGroup) = ContentValues().apply {
        put("_id", g.id)
        put("name", g.name)
        put("extra_info", g.extraInfo)
        put("group_id", g.groupId)
        put("content_id_list", g.contentIds.joinToString(","))
        put("conditional_content_id_list", g.conditionalContentIds.joinToString(","))
    }
}

object ContentMapper {
    /**
     * The property names drop the content_ prefix that most columns carry. battery_threshold and
     * conditional_content_expires have no such prefix.
     */
    fun toContentValues(c: Content2) = ContentValues().apply {
        put("_id", c.id)
        put("content_url", c.url)
        put("content_rich_url", c.richUrl)
        put("content_image_url", c.imageUrl)
        put("content_title", c.title)
        put("content_message", c.message)
        put("content_thumbnail_rect", c.thumbnailRect)
        put("content_popup_interval", c.popupInterval)
        put("content_popup_event", c.popupEvent)
        put("battery_threshold", c.batteryThreshold)
        put("content_pub_from", c.pubFrom)
        put("content_pub_to", c.pubTo)
        put("conditional_content_expires", c.conditionalExpires)
    }
}

object ContentSendSettingMapper {
    /**
     * The popup day, the time window and the no-popup fields are copied as they are, with no
     * conversion.
     */
    fun toContentValues(s: ContentSendSetting) = ContentValues().apply {
        put("_id", s.id)
        put("contents_id", s.contentsId)
        put("popup_day", s.popupDay)
        put("popup_start_time", s.popupStartTime)
        put("popup_end_time", s.popupEndTime)
        put("is_nopop_natlholiday", s.isNopopNatlholiday)
        put("nopop_date", s.nopopDate)
    }
}

object ExceededLimitMapper {
    /**
     * This row has only one column, and the model's id goes into exceededLimitContentId, not _id.
     */
    fun toContentValues(e: ExceededLimitContent) = ContentValues().apply {
        put("exceededLimitContentId", e.id)
    }
}

object BeaconMapper {
    /**
     * _id is put only when positive. An id of 0 or below leaves the column out of the values, so
     * the write does not set it, while a positive id names that exact row.
     */
    fun toContentValues(b: BeaconEntity) = ContentValues().apply {
        if (b.id > 0) put("_id", b.id)
        put("uuid", b.uuid)
        put("major", b.major)
        put("minor", b.minor)
        put("address", b.address)
        put("last_detected", b.lastDetected)
        put("rssi", b.rssi)
        put("latitude", b.latitude)
        put("longitude", b.longitude)
        put("altitude", b.altitude)
        put("accuracy", b.accuracy)
        put("vertical_accuracy", b.verticalAccuracy)
        put("timelag", b.timelag)
        put("detected_distance", b.detectedDistance)
        put("beacon_id", b.beaconId)
    }
}

object HolidayMapper {
    fun toContentValues(h: HolidayEntity) = ContentValues().apply {
        // Only the date is written, so a holiday row holds nothing but its date value.
        put("date", h.date)
    }
}

object BeaconLogValues {
    fun toContentValues(l: BeaconLogEntry) = ContentValues().apply {
        // Same _id rule as BeaconMapper. Several columns are renamed: detectedTime goes to
        // date_time, bdaddr to address, and acch and acca to accuracy_horizontal and
        // accuracy_vertical.
        if (l.id > 0) put("_id", l.id)
        put("log_kind", l.logKind)
        put("event_kind", l.eventKind)
        put("date_time", l.detectedTime)
        put("beacon_id", l.beaconId)
        put("noticed", l.noticed)
        put("latitude", l.latitude)
        put("longitude", l.longitude)
        put("accuracy_horizontal", l.acch)
        put("accuracy_vertical", l.acca)
        put("timelag", l.timelag)
        put("uuid", l.uuid)
        put("major", l.major)
        put("minor", l.minor)
        put("address", l.bdaddr)
        put("altitude", l.altitude)
        put("timezone", l.timezone)
        put("rssi", l.rssi)
        put("group_ids", l.groupIds)
        put("debug", l.debug)
        put("wildcard_beacon_id", l.wildcardBeaconId)
        put("detected_distance", l.detectedDistance)
    }
}

object ContentsLogValues {
    /**
     * Same _id rule as the beacon log. acch and acca again go to the accuracy_horizontal and
     * accuracy_vertical columns.
     */
    fun toContentValues(l: ContentsLogEntry) = ContentValues().apply {
        if (l.id > 0) put("_id", l.id)
        put("log_category", l.logCategory)
        put("contents_id", l.contentsId)
        put("beacon_id", l.beaconId)
        put("group_id", l.groupId)
        put("usergroup_id", l.usergroupId)
        put("detected_time", l.detectedTime)
        put("timezone", l.timezone)
        put("latitude", l.latitude)
        put("longitude", l.longitude)
        put("altitude", l.altitude)
        put("accuracy_horizontal", l.acch)
        put("accuracy_vertical", l.acca)
        put("timelag", l.timelag)
        put("battery_level", l.batteryLevel)
    }
}

object LocationLogValues {
    /**
     * Same _id rule as the other logs. Here, though, the accuracy columns keep the short names
     * acch and acca, so queries must use names that differ between the log tables.
     */
    fun toContentValues(l: LocationLogEntry) = ContentValues().apply {
        if (l.id > 0) put("_id", l.id)
        put("event_kind", l.eventKind)
        put("latitude", l.latitude)
        put("longitude", l.longitude)
        put("altitude", l.altitude)
        put("acch", l.acch)
        put("acca", l.acca)
        put("location_date", l.locationDate)
        put("local_time", l.localTime)
        put("timezone", l.timezone)
        put("debug", l.debug)
    }
}
