/*
 * Stores beacon, geofence, beacon group, user group and content records in a local SQLite
 * database, turning rows into model objects and server response objects into rows. Each public
 * method that opens the database first takes dbHelper.lock. It then opens a readable or writable
 * handle, runs its queries (writes inside one transaction) and closes the handle before the lock
 * is released. The cursorTo* builders, getContentById, getUserGroup, getBeaconGroup, the isOrphan*
 * and deleteOrphan* helpers, and saveContentSendSettings take an already open SQLiteDatabase and
 * no lock, so they must run inside one of those locked blocks. Links between tables are
 * comma-separated id strings such as group_ids, content_id_list and usergroup_id_list, which the
 * readers resolve with one query per id. Every locked method catches Exception, so a failed read
 * returns its initial value and a failed write is rolled back by endTransaction.
 */
package app.geo.dao

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import app.config.AppConfig
import app.database.DatabaseHelper
import app.beacon.model.BeaconEventType
import app.geo.mapper.BeaconGroupMapper
import app.geo.mapper.BeaconInfoMapper
import app.geo.mapper.ContentMapper
import app.geo.mapper.ContentSendSettingMapper
import app.geo.mapper.ExceededLimitMapper
import app.geo.mapper.GeofenceMapper
import app.geo.mapper.UserGroupMapper
import app.geo.model.BeaconGroup
import app.geo.model.BeaconInfo
import app.geo.model.Content2
import app.geo.model.ContentSendSetting
import app.geo.model.ExceededLimitContent
import app.geo.model.Geofence2
import app.geo.model.UserGroup
import app.util.DebugLogger
import app.util.LibraryUtil
import jp.valnerio.worker.api.Content
import jp.valnerio.worker.api.ContentSetting
import jp.valnerio.worker.api.Group
import jp.valnerio.worker.api.Usergroup
import jp.valnerio.worker.api.beacon.Beacon
import jp.valnerio.worker.api.beacon.Geofence
import jp.valnerio.worker.api.downloadgroups.DownloadGroup
import jp.valnerio.worker.api.wildcardbeacon.ResponseData
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * One shared instance is handed out by getInstance. Its only state is the DatabaseHelper
 * reference, so all coordination between callers goes through dbHelper.lock, not through this
 * object.
 */
class GeoDao {

    companion object {
        @Volatile
        private var instance: GeoDao? = null

        /**
         * Uses double-checked creation. The outer null check avoids locking once the instance
         * exists. The inner check, made under the companion's monitor, stops two threads that both
         * saw null from each creating a GeoDao.
         */
        fun getInstance(): GeoDao {
            return instance ?: synchronized(this) {
                instance ?: GeoDao().also { instance = it }
            }
        }
    }

    /**
     * Shared helper whose lock every public database method synchronizes on, and whose openHelper
     * supplies the handles those methods close when they finish.
     */
    private val dbHelper = DatabaseHelper.getInstance()

    /**
     * Builds a Content2 from the row the cursor is positioned on. It then loads that content's
     * send settings with a second query on the same db, matching ContentSendSetting.contents_id to
     * this row's _id. The caller positions the outer cursor and keeps ownership of it, and only
     * the inner cursor is closed here. A content with no settings gets an empty list.
     */
    fun cursorToContent(
        db: SQLiteDatabase,
        cursor: Cursor
    ): Content2 {
        val id: Long = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
        val csscursor = db.rawQuery(
            "SELECT * from ContentSendSetting WHERE contents_id = ?",
            arrayOf(id.toString())
        )
        val contentSendSettings = ArrayList<ContentSendSetting>()
        // Settings are collected in whatever order SQLite returns them, since the query has no
        // ORDER BY.
        while (csscursor.moveToNext()) {
            contentSendSettings.add(cursorToContentSendSetting(db, csscursor))
        }
        csscursor.close()

        return Content2(
            id,
            cursor.getString(cursor.getColumnIndexOrThrow("content_url")),
            cursor.getString(cursor.getColumnIndexOrThrow("content_rich_url")),
            cursor.getString(cursor.getColumnIndexOrThrow("content_image_url")),
            cursor.getString(cursor.getColumnIndexOrThrow("content_title")),
            cursor.getString(cursor.getColumnIndexOrThrow("content_message")),
            cursor.getString(cursor.getColumnIndexOrThrow("content_thumbnail_rect")),
            cursor.getInt(cursor.getColumnIndexOrThrow("content_popup_interval")),
            cursor.getInt(cursor.getColumnIndexOrThrow("content_popup_event")),
            cursor.getFloat(cursor.getColumnIndexOrThrow("battery_threshold")),
            cursor.getString(cursor.getColumnIndexOrThrow("content_pub_from")),
            cursor.getString(cursor.getColumnIndexOrThrow("content_pub_to")),
            cursor.getLong(cursor.getColumnIndexOrThrow("conditional_content_expires")),
            contentSendSettings
        )
    }

    /**
     * Maps the current ContentSendSetting row column by column. It runs no query and leaves the
     * cursor where it is, so the loop in cursorToContent can keep advancing it.
     */
    fun cursorToContentSendSetting(
        db: SQLiteDatabase,
        cursor: Cursor
    ): ContentSendSetting {
        return ContentSendSetting(
            cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
            cursor.getLong(cursor.getColumnIndexOrThrow("contents_id")),
            cursor.getString(cursor.getColumnIndexOrThrow("popup_day")),
            cursor.getString(cursor.getColumnIndexOrThrow("popup_start_time")),
            cursor.getString(cursor.getColumnIndexOrThrow("popup_end_time")),
            cursor.getInt(cursor.getColumnIndexOrThrow("is_nopop_natlholiday")),
            cursor.getString(cursor.getColumnIndexOrThrow("nopop_date"))
        )
    }

    /**
     * Builds a BeaconGroup from the current row and resolves its three comma-separated id columns
     * into objects, one query per id. The raw id strings are kept alongside the resolved lists.
     * The third argument is passed to getUserGroup, where it must equal UserGroup.group_id.
     * getBeaconGroup passes the group's own _id there, and getDefaultBeaconGroup passes 0.
     */
    fun cursorToBeaconGroup(
        db: SQLiteDatabase,
        cursor: Cursor,
        geofenceId: Long
    ): BeaconGroup {
        // An empty column splits to one empty string, so "" gives [""] and "3,,5" gives ["3", "",
        // "5"]. Those empty entries stay in the id lists, but getContentById and getUserGroup
        // return null for them, so they never reach the object lists.
        val contentIdList = cursor.getString(cursor.getColumnIndexOrThrow("content_id_list"))
        val contentIds = ArrayList<String>()
        for (id in contentIdList.split(",")) {
            contentIds.add(id)
        }
        val conditionalContentIdList = cursor.getString(cursor.getColumnIndexOrThrow("conditional_content_id_list"))
        val conditionalContentIds = ArrayList<String>()
        for (id in conditionalContentIdList.split(",")) {
            conditionalContentIds.add(id)
        }
        val usergroupIdList = cursor.getString(cursor.getColumnIndexOrThrow("usergroup_id_list"))
        val usergroupIds = ArrayList<String>()
        for (id in usergroupIdList.split(",")) {
            usergroupIds.add(id)
        }

        // An id with no row in Contents is dropped silently, so contentList can be shorter than
        // contentIds. For "3,9" with only content 3 stored, contentList holds one item and
        // contentIds holds two.
        val contentList = ArrayList<Content2>()
        for (id in contentIds) {
            val content = getContentById(db, id)
            if (content != null) {
                contentList.add(content)
            }
        }
        val conditionalContentList = ArrayList<Content2>()
        for (id in conditionalContentIds) {
            val content = getContentById(db, id)
            if (content != null) {
                conditionalContentList.add(content)
            }
        }
        // User groups are matched on both their own id and the group id passed in, so a UserGroup
        // row stored under another group_id is not attached to this group.
        val usergroupList = ArrayList<UserGroup>()
        for (id in usergroupIds) {
            val usergroup = getUserGroup(db, id, geofenceId)
            if (usergroup != null) {
                usergroupList.add(usergroup)
            }
        }


        return BeaconGroup(
            cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
            cursor.getString(cursor.getColumnIndexOrThrow("name")),
            cursor.getString(cursor.getColumnIndexOrThrow("type")),
            cursor.getString(cursor.getColumnIndexOrThrow("extra_info")),
            contentList,
            conditionalContentList,
            usergroupList,
            contentIds,
            conditionalContentIds,
            usergroupIds
        )
    }

    /**
     * Builds a Geofence2 from the current GeofenceInfo row and resolves group_ids into BeaconGroup
     * objects, each through getBeaconGroup and so with its contents and user groups. proximity and
     * last_detected are stored as integers and read as true only when they equal 1. priority and
     * target_beacon are read as longs, which updateGeofence can fill with its time arguments.
     */
    fun cursorToGeofence(
        db: SQLiteDatabase,
        cursor: Cursor
    ): Geofence2 {
        val groupIds = cursor.getString(cursor.getColumnIndexOrThrow("group_ids"))

        val groups = ArrayList<BeaconGroup>()
        // Empty entries and ids with no BeaconGroup row are skipped, so groups lists only existing
        // groups, while the raw group_ids string is kept unchanged in the result.
        for (groupIdString in groupIds.split(",")) {
            val group = getBeaconGroup(db, groupIdString)
            if (group != null) {
                groups.add(group)
            }
        }

        return Geofence2(
            cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
            cursor.getString(cursor.getColumnIndexOrThrow("name")),
            cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")),
            cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
            cursor.getDouble(cursor.getColumnIndexOrThrow("altitude")),
            cursor.getDouble(cursor.getColumnIndexOrThrow("address")),
            cursor.getInt(cursor.getColumnIndexOrThrow("proximity")) == 1,
            cursor.getInt(cursor.getColumnIndexOrThrow("last_detected")) == 1,
            cursor.getLong(cursor.getColumnIndexOrThrow("priority")),
            cursor.getLong(cursor.getColumnIndexOrThrow("target_beacon")),
            groupIds,
            groups
        )
    }

    /**
     * Builds a BeaconInfo from the current TargetBeaconInfo row, resolving each id in group_ids
     * through getBeaconGroup the same way cursorToGeofence does. The boolean flags
     * wildcard_detected and downloadgroup_beacon are true only when the stored integer equals 1.
     */
    fun cursorToBeacon(
        db: SQLiteDatabase,
        cursor: Cursor
    ): BeaconInfo {
        val groupIds = cursor.getString(cursor.getColumnIndexOrThrow("group_ids"))

        val groups = ArrayList<BeaconGroup>()
        for (groupIdString in groupIds.split(",")) {
            val group = getBeaconGroup(db, groupIdString)
            if (group != null) {
                groups.add(group)
            }
        }

        // last_detected holds epoch seconds, and multiplying by 1000 gives the milliseconds Date
        // expects: a stored 1000 becomes a Date at 1,000,000 ms. Zero or a negative value means
        // never detected and gives null.
        val lastDetectedEpoch = cursor.getLong(cursor.getColumnIndexOrThrow("last_detected"))
        val lastDetected = if (lastDetectedEpoch > 0)
            Date(lastDetectedEpoch * 1000)
        else null

        // group_ids is read twice: once above to resolve groups, and again here as the raw string
        // kept on the BeaconInfo, which appendGroupId later extends.
        return BeaconInfo(
            cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
            cursor.getLong(cursor.getColumnIndexOrThrow("wildcard_id")),
            cursor.getString(cursor.getColumnIndexOrThrow("name")),
            cursor.getString(cursor.getColumnIndexOrThrow("uuid")),
            cursor.getInt(cursor.getColumnIndexOrThrow("major")),
            cursor.getInt(cursor.getColumnIndexOrThrow("minor")),
            cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")),
            cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
            cursor.getDouble(cursor.getColumnIndexOrThrow("altitude")),
            cursor.getString(cursor.getColumnIndexOrThrow("address")),
            cursor.getInt(cursor.getColumnIndexOrThrow("proximity")),
            lastDetected,
            cursor.getInt(cursor.getColumnIndexOrThrow("priority")),
            cursor.getInt(cursor.getColumnIndexOrThrow("target_beacon")),
            cursor.getInt(cursor.getColumnIndexOrThrow("content_popup_ng")),
            cursor.getString(cursor.getColumnIndexOrThrow("group_ids")),
            groups,
            cursor.getString(cursor.getColumnIndexOrThrow("attributes_json")),
            cursor.getInt(cursor.getColumnIndexOrThrow("wildcard_detected")) == 1,
            cursor.getInt(cursor.getColumnIndexOrThrow("downloadgroup_beacon")) == 1
        )
    }

    // 重複削除したgroupリストを返す
    fun getUniqueGroups(beaconList: List<BeaconInfo>): List<BeaconGroup> {
        // Keeps the first group seen for each id, in beacon order and then group order. A later
        // group with the same id is dropped even if its contents differ. Beacons whose groups are
        // 1,2 and 2,3 give groups 1,2,3. Each candidate is compared with every group already kept,
        // so the cost grows with the square of the group count.
        val groups = ArrayList<BeaconGroup>()
        for (beacon in beaconList) {
            for (group in beacon.groups) {
                var isDupe = false
                for (group2 in groups) {
                    if (group.id == group2.id) {
                        isDupe = true
                    }
                }
                if (!isDupe) {
                    groups.add(group)
                }
            }
        }
        return groups
    }

    /**
     * Treats groupIds as a comma-separated list and appends groupId only when no entry equals its
     * decimal text. "" with 5 gives "5", "3,4" with 5 gives "3,4,5", and "3,4" with 4 returns
     * "3,4" unchanged. Entries are compared as strings, so "04" in the list does not count as a
     * match for 4.
     */
    fun appendGroupId(groupIds: String, groupId: Long): String {
        // 追加しようとしているgroupIdを含む場合は追加せず、含まれていない場合のみ追加する
        val existingIds = groupIds.split(",")
        if (existingIds.contains(groupId.toString())) {
            return groupIds
        } else if (groupIds.isNotEmpty()) {
            return "$groupIds,$groupId"
        }
        return groupId.toString()
    }

    /**
     * Resolves the two content id lists the same way cursorToBeaconGroup does, with no user group
     * level beneath. group_id is read as the owning BeaconGroup id. Empty entries and ids missing
     * from Contents are left out of the object lists but stay in the id lists.
     */
    fun cursorToUserGroup(
        db: SQLiteDatabase,
        cursor: Cursor
    ): UserGroup {
        val contentIdList = cursor.getString(cursor.getColumnIndexOrThrow("content_id_list"))
        val contentIds = ArrayList<String>()
        for (id in contentIdList.split(",")) {
            contentIds.add(id)
        }
        val conditionalContentIdList = cursor.getString(cursor.getColumnIndexOrThrow("conditional_content_id_list"))
        val conditionalContentIds = ArrayList<String>()
        for (id in conditionalContentIdList.split(",")) {
            conditionalContentIds.add(id)
        }

        val contentList = ArrayList<Content2>()
        for (id in contentIds) {
            val content = getContentById(db, id)
            if (content != null) {
                contentList.add(content)
            }
        }
        val conditionalContentList = ArrayList<Content2>()
        for (id in conditionalContentIds) {
            val content = getContentById(db, id)
            if (content != null) {
                conditionalContentList.add(content)
            }
        }

        return UserGroup(
            cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
            cursor.getString(cursor.getColumnIndexOrThrow("name")),
            cursor.getString(cursor.getColumnIndexOrThrow("extra_info")),
            cursor.getLong(cursor.getColumnIndexOrThrow("group_id")),
            contentList,
            conditionalContentList,
            contentIds,
            conditionalContentIds
        )
    }

    /**
     * Returns null for an empty id without querying, and also when no row matches. Only the first
     * matching row is used. It works on the caller's open db and takes no lock, so it can be
     * called recursively from the cursorTo* builders.
     */
    fun getContentById(db: SQLiteDatabase, id: String): Content2? {
        var content: Content2? = null

        if (id.isNotEmpty()) {
            val cursor = db.rawQuery(
                "SELECT * from Contents WHERE _id = ?",
                arrayOf(id)
            )
            if (cursor.count > 0) {
                cursor.moveToFirst()
                content = cursorToContent(db, cursor)
            }
            cursor.close()
        }
        return content
    }

    /**
     * Matches on both _id and group_id, so the same user group id under two groups is two separate
     * rows, each reachable only with its own group id.
     */
    fun getUserGroup(db: SQLiteDatabase, id: String, groupId: Long): UserGroup? {
        var userGroup: UserGroup? = null

        if (id.isNotEmpty()) {
            val cursor = db.rawQuery(
                "SELECT * from UserGroup WHERE _id = ? AND group_id = ?",
                arrayOf(id, groupId.toString())
            )
            if (cursor.count > 0) {
                cursor.moveToFirst()
                userGroup = cursorToUserGroup(db, cursor)
            }
            cursor.close()
        }
        return userGroup
    }

    /**
     * id.toLong() runs only after a row was found, so a non-numeric id that matches nothing
     * returns null without parsing. The parsed value becomes the group_id filter for the group's
     * user groups.
     */
    fun getBeaconGroup(db: SQLiteDatabase, id: String): BeaconGroup? {
        var group: BeaconGroup? = null

        if (id.isNotEmpty()) {
            val cursor = db.rawQuery(
                "SELECT * from BeaconGroup WHERE _id = ?",
                arrayOf(id)
            )
            if (cursor.count > 0) {
                cursor.moveToFirst()
                group = cursorToBeaconGroup(db, cursor, id.toLong())
            }
            cursor.close()
        }
        return group
    }

    /**
     * Reads the BeaconGroup row with _id 0 and resolves its user groups with group_id 0. Returns
     * null when that row is absent, which is the case after deleteDefaultGroup, or when the read
     * throws.
     */
    fun getDefaultBeaconGroup(): BeaconGroup? {
        var group: BeaconGroup? = null

        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            // Any exception, such as a missing column from getColumnIndexOrThrow, lands in the
            // catch below. The catch only builds a string and discards it, so the method returns
            // the null it started with.
            try {
                db = dbHelper.openHelper.readableDatabase
                val cursor = db.rawQuery(
                    "SELECT * from BeaconGroup WHERE _id = ?",
                    arrayOf("0")
                )
                // ビーコングループが設定されていない場合は結果0件となる
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    group = cursorToBeaconGroup(db, cursor, 0)
                }
                cursor.close()
            } catch (e: Exception) {
                "execute exception: $e"
            }
            // The handle is closed even after an exception, because this close sits outside the
            // try but still inside the lock.
            db?.close()
        }
        return group
    }

    /**
     * Returns the TargetBeaconInfo row with this _id, with its groups resolved, including a row
     * with _id 0 if one is stored. Returns null when the row is absent or the read throws.
     * updateLastDetected uses it as an existence check before writing.
     */
    fun getBeacon(id: Long): BeaconInfo? {
        var beacon: BeaconInfo? = null

        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.readableDatabase
                val cursor = db.rawQuery(
                    "SELECT * from TargetBeaconInfo WHERE _id = ?",
                    arrayOf(id.toString())
                )
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    beacon = cursorToBeacon(db, cursor)
                }
                cursor.close()
            } catch (e: Exception) {
                "execute exception: $e"
            }
            db?.close()
        }
        return beacon
    }

    /**
     * Returns the Contents row with this _id, with its send settings, or null. updateContent
     * starts from this copy and rewrites the whole row from it.
     */
    fun getContent(id: Long): Content2? {
        var content: Content2? = null

        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.readableDatabase
                val cursor = db.rawQuery(
                    "SELECT * from Contents WHERE _id = ?",
                    arrayOf(id.toString())
                )
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    content = cursorToContent(db, cursor)
                }
                cursor.close()
            } catch (e: Exception) {
                "execute exception: $e"
            }
            db?.close()
        }
        return content
    }

    /**
     * Counts every TargetBeaconInfo row by opening a cursor over all columns. Rows with _id 0,
     * wildcard rows and download group rows are all included. Returns 0 when the query fails.
     */
    fun getBeaconCount(): Int {
        var count = 0

        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.readableDatabase
                val cursor = db.rawQuery(
                    "SELECT * from TargetBeaconInfo ",
                    arrayOf()
                )
                count = cursor.count
                cursor.close()
            } catch (e: Exception) {
                "execute exception: $e"
            }
            db?.close()
        }
        return count
    }


    /**
     * Resolves a detected beacon to a stored one. With a known address it tries three steps in
     * order and stops at the first that finds anything. First, static rows (downloadgroup_beacon
     * 0) matching uuid and address. Second, static rows matching uuid, major and minor with an
     * empty address. Third, download group rows matching uuid, major and minor, merged into one.
     * With an unknown address it takes rows of either kind matching uuid, major and minor. Rows
     * with _id 0 are never returned.
     */
    fun findBeacon(uuid: String, major: Int, minor: Int, address: String, latitude: Double, longitude: Double): BeaconInfo? {
        DebugLogger.debug("GeoDao", "findBeacon $uuid $major $minor $address $latitude $longitude")
        var beacon: BeaconInfo? = null

        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.readableDatabase

                val beacons = ArrayList<BeaconInfo>()

                // 仕様
                // 対象のビーコン情報（DLグループ経由以外）が見つからない、かつ、DLグループ経由ビーコン複数の場合は、DLグループ経由の対象ビーコンの一群のビーコンを１つの群として登録ビーコン間で統合して、コンテンツ検索に用いる。
                if (address != AppConfig.unknownValue) {
                    // アドレスが取れている場合
                    // staticBeacon に該当のアドレス・uuidがある
                    var cursor = db.rawQuery(
                        "SELECT * from TargetBeaconInfo WHERE downloadgroup_beacon = 0 AND _id != 0 AND uuid = ? AND address = ?",
                        arrayOf(uuid, address)
                    )
                    // The first query ignores major and minor, so a stored row with the same uuid
                    // and address is returned even when the detected major or minor differs.
                    while (cursor.moveToNext()) {
                        // uuidとaddressで1レコードのはずだが、ループにしておく
                        beacons.add(cursorToBeacon(db, cursor))
                    }
                    cursor.close()

                    // The empty string is bound as the address argument, so only rows whose
                    // address equals "" qualify here, and rows carrying any other address are
                    // excluded.
                    if (beacons.size == 0) {
                        // 1. uuid / major / minorを元にstaticBeaconを検索する
                        cursor = db.rawQuery(
                            "SELECT * from TargetBeaconInfo WHERE downloadgroup_beacon = 0 AND _id != 0 AND uuid = ? AND major = ? AND minor = ? AND address = ?",
                            arrayOf(uuid, major.toString(), minor.toString(), "")
                        )
                        while (cursor.moveToNext()) {
                            beacons.add(cursorToBeacon(db, cursor))
                        }
                        cursor.close()
                    }

                    if (beacons.size == 0) {
                        var downloadBeacons = ArrayList<BeaconInfo>()

                        // 2. DLグループからを元にstaticBeaconを検索する
                        // uuid / major / minorだけで検索する
                        cursor = db.rawQuery(
                            "SELECT * from TargetBeaconInfo WHERE downloadgroup_beacon = 1 AND _id != 0 AND uuid = ? AND major = ? AND minor = ?",
                            arrayOf(uuid, major.toString(), minor.toString())
                        )
                        while (cursor.moveToNext()) {
                            downloadBeacons.add(cursorToBeacon(db, cursor))
                        }
                        cursor.close()
                        // Every matching download group row collapses into the first one. That row
                        // keeps its own fields, and its groups become the union of all matches'
                        // groups by id. For rows 10 (groups 1,2) and 11 (groups 2,3) the result is
                        // row 10 with groups 1,2,3. Only the in-memory object changes, and nothing
                        // is written back.
                        if (downloadBeacons.size > 0) {
                            // 見つかったビーコンのgroupを重複させずマージする
                            val tempBeacon = downloadBeacons[0]
                            tempBeacon.groups = getUniqueGroups(downloadBeacons)
                            beacons.add(tempBeacon)
                        }
                    }

                } else {
                    // アドレスが解らない場合
                    // staticBeacon に該当のuuid, major, minor があるか
                    val cursor = db.rawQuery(
                        "SELECT * from TargetBeaconInfo WHERE _id != 0 AND uuid = ? AND major = ? AND minor = ?",
                        arrayOf(uuid, major.toString(), minor.toString())
                    )
                    // Static and download group rows both qualify here and are not merged, so
                    // several rows can reach selectNearestBeacon.
                    while (cursor.moveToNext()) {
                        beacons.add(cursorToBeacon(db, cursor))
                    }
                    cursor.close()

                }

                // A single hit is returned as is. Several hits are narrowed by
                // selectNearestBeacon, which can still return null, for example when the position
                // is unknown and every candidate has an address.
                if (beacons.size > 0) {
                    if (beacons.size > 1) {
                        // 2件以上検出された場合は、コンテンツ持ち＋最寄り優遇で選択する。
                        beacon = selectNearestBeacon(beacons, latitude, longitude)
                    } else {
                        beacon = beacons[0]
                    }
                }

            } catch (e: Exception) {
                "execute exception: $e"
            }
            db?.close()
        }
        return beacon
    }

    // 　コンテンツ持ち優遇＋最寄り(lat/lngがcurrentの値であればそれを使う)
    fun selectNearestBeacon(beacons: List<BeaconInfo>, latitude: Double, longitude: Double): BeaconInfo? {
        // Beacons with at least one resolved group are preferred. Only when none has a group does
        // every beacon become a candidate. A beacon whose group_ids name only missing groups
        // counts as having none.
        var candidateBeacons = ArrayList<BeaconInfo>()
        for (beacon in beacons) {
            if (beacon.groups.size > 0) {
                candidateBeacons.add(beacon)
            }
        }
        if (candidateBeacons.size <= 0) {
            candidateBeacons = ArrayList()
            for (beacon in beacons) {
                candidateBeacons.add(beacon)
            }
        }

        var result: BeaconInfo? = null
        // The pair (-1.0, -1.0) means no position. The loop keeps the last candidate with an empty
        // address, not the first, and returns null when every candidate has an address.
        if (latitude == -1.0 && longitude == -1.0) {
            // 位置が不明な場合はアドレスなしのビーコンを選択する
            for (beacon in candidateBeacons) {
                if (beacon.address.isEmpty()) {
                    result = beacon
                }
            }
            return result
        }

        // Strict < keeps the earliest candidate when distances are equal. From a position at
        // 0.0,0.0, candidates at 0.0,1.0 and 0.0,0.5 give the second one.
        var min: Double = Double.MAX_VALUE
        for (beacon in candidateBeacons) {
            val resultDist = LibraryUtil.getHaversineDistance(latitude, longitude, beacon.latitude, beacon.longitude)
            if (resultDist < min) {
                result = beacon
                min = resultDist
            }
        }
        return result
    }

    /**
     * Looks only at rows with a non-zero wildcard_id. With a major, it first wants both uuid and
     * major to match, then falls back to uuid alone. A null major goes straight to the uuid query.
     * Of several matches only the first row returned is used, since neither query has an ORDER BY.
     */
    fun findWildcardBeacon(uuid: String, major: Int?): BeaconInfo? {
        var beacon: BeaconInfo? = null

        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.readableDatabase

                // まずmajor一致ワイルドカードビーカーがあるか確認してなければワイルドカードビーコンを検索する
                if(major != null) {
                    val cursor = db.rawQuery(
                        "SELECT * from TargetBeaconInfo WHERE wildcard_id != 0 AND uuid = ? AND major = ?",
                        arrayOf(uuid, major.toString())
                    )
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        beacon = cursorToBeacon(db, cursor)
                    }
                    cursor.close()
                }
                // beacon is still null here either because major was null or because no wildcard
                // row matched both uuid and major.
                if(beacon == null) {
                    // major一致ワイルドカードビーコンがない場合はuuidマッチのワイルドカードビーコンを取得する
                    val cursor = db.rawQuery(
                        "SELECT * from TargetBeaconInfo WHERE wildcard_id != 0 AND uuid = ?",
                        arrayOf(uuid)
                    )
                    DebugLogger.debug("GeoDao", "cursor.count: ${cursor.count}")
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        beacon = cursorToBeacon(db, cursor)
                    }
                    cursor.close()
                }
            } catch (e: Exception) {
                "execute exception: $e"
            }
            db?.close()
        }
        return beacon
    }

    /**
     * Returns the rows flagged by saveResponseBeacon (wildcard_detected 1), each with its groups
     * resolved. If a later row throws while being built, the rows already added are still
     * returned.
     */
    fun getWildcardDetectedBeacons(): List<BeaconInfo> {
        val beacons = ArrayList<BeaconInfo>()

        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.readableDatabase
                val cursor = db.rawQuery(
                    "SELECT * from TargetBeaconInfo WHERE wildcard_detected = ?",
                    arrayOf("1")
                )
                while (cursor.moveToNext()) {
                    beacons.add(cursorToBeacon(db, cursor))
                }
                cursor.close()
            } catch (e: Exception) {
                "execute exception: $e"
            }
            db?.close()
        }
        return beacons
    }

    /**
     * Loads every content with its send settings, at one extra query per content. Contents already
     * read before an exception are still returned.
     */
    fun getAllContents(): List<Content2> {
        val contents = ArrayList<Content2>()

        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.readableDatabase
                val cursor = db.rawQuery(
                    "SELECT * from Contents",
                    arrayOf()
                )
                while (cursor.moveToNext()) {
                    contents.add(cursorToContent(db, cursor))
                }
                cursor.close()
            } catch (e: Exception) {
                "execute exception: $e"
            }
            db?.close()
        }
        return contents
    }

    /**
     * Each geofence resolves its groups, and each group resolves its contents and user groups. The
     * number of queries therefore grows with geofences times groups times ids per group.
     */
    fun getAllGeofences(): List<Geofence2> {
        val geofences = ArrayList<Geofence2>()

        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.readableDatabase
                val cursor = db.rawQuery(
                    "SELECT * from GeofenceInfo",
                    arrayOf()
                )
                while (cursor.moveToNext()) {
                    geofences.add(cursorToGeofence(db, cursor))
                }
                cursor.close()
            } catch (e: Exception) {
                "execute exception: $e"
            }
            db?.close()
        }
        return geofences
    }

    /**
     * Returns the GeofenceInfo row with this _id, or null. updateGeofence modifies this snapshot,
     * and isGeofenceTriggered reads it.
     */
    fun getGeofence(id: Long): Geofence2? {
        var geofence: Geofence2? = null

        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.readableDatabase
                val cursor = db.rawQuery(
                    "SELECT * from GeofenceInfo WHERE _id = ?",
                    arrayOf(id.toString())
                )
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    geofence = cursorToGeofence(db, cursor)
                }
                cursor.close()
            } catch (e: Exception) {
                "execute exception: $e"
            }
            db?.close()
        }
        return geofence
    }

    /**
     * Deletes every Contents row that isOrphanContent reports as unreferenced. It works on the
     * caller's db and transaction, and the cursor is closed in finally when a check throws; the
     * exception then reaches the caller's catch. Because it reads BeaconGroup and UserGroup as
     * they stand, it must run after those tables are pruned, as both cleanup methods order it.
     */
    fun deleteOrphanContents(db: SQLiteDatabase) {
        DebugLogger.debug("GeoDao", "deleteOrphanContent")
        val cursor = db.rawQuery("SELECT * from Contents", arrayOf())
        try {
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                // このコンテンツがgroupに属さないことを確認する
                if (isOrphanContent(db, id)) {
                    // groupに属さないコンテントを削除
                    DebugLogger.debug("GeoDao", "deleteOrphanContent 削除 $id")
                    db.delete(
                        "Contents",
                        "_id = ?",
                        arrayOf(id.toString())
                    )
                }
            }
        } finally {
            cursor.close()
        }
    }


    /**
     * A BeaconGroup row survives only if some TargetBeaconInfo group_ids entry equals its id;
     * GeofenceInfo.group_ids is not read. It must run after beacon rows are removed, so that
     * groups only those beacons listed are deleted in the same pass.
     */
    fun deleteOrphanGroups(db: SQLiteDatabase) {
        DebugLogger.debug("GeoDao", "deleteOrphanGroup")
        val cursor = db.rawQuery("SELECT * from BeaconGroup", arrayOf())
        try {
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                // このgroupがビーコンに属さないことを確認する
                if (isOrphanGroup(db, id)) {
                    // ビーコンに属さないグループを削除
                    DebugLogger.debug("GeoDao", "deleteOrphanGroup 削除 $id")
                    db.delete(
                        "BeaconGroup",
                        "_id = ?",
                        arrayOf(id.toString())
                    )
                }
            }
        } finally {
            cursor.close()
        }
    }

    /**
     * A UserGroup row survives only if some BeaconGroup usergroup_id_list holds its _id. The row's
     * own group_id is not compared, so an id listed anywhere keeps every UserGroup row with that
     * _id, under any group.
     */
    fun deleteOrphanUserGroups(db: SQLiteDatabase) {
        DebugLogger.debug("GeoDao", "deleteOrphanUserGroup")
        val cursor = db.rawQuery("SELECT * from UserGroup", arrayOf())
        try {
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                // このUserGroupが属するGroupが存在しないことを確認する
                if (isOrphanUserGroup(db, id)) {
                    // Groupに属さないUserGroupを削除
                    DebugLogger.debug("GeoDao", "deleteOrphanUserGroup 削除 $id")
                    db.delete(
                        "UserGroup",
                        "_id = ?",
                        arrayOf(id.toString())
                    )
                }
            }
        } finally {
            cursor.close()
        }
    }



    /**
     * A content is kept when any BeaconGroup or UserGroup content_id_list holds its id. UserGroup
     * is scanned only when BeaconGroup has no match. Empty columns are skipped. Empty entries, as
     * in "4,,5", are skipped too, and every other entry is parsed with toLong.
     */
    fun isOrphanContent(db: SQLiteDatabase, contentId: Long): Boolean {
        var orphan = true

        val cursor = db.rawQuery("SELECT * from BeaconGroup", arrayOf())
        try {
            while (cursor.moveToNext()) {
                val contentIds = cursor.getString(cursor.getColumnIndexOrThrow("content_id_list"))
                if (contentIds.isNotEmpty()) {
                    // For "4,,5" the filter drops the empty middle entry and gives [4, 5]. An
                    // entry that is not a number, such as " 5" with a space, makes toLong throw
                    // NumberFormatException. That ends the caller's cleanup transaction without a
                    // commit.
                    val ids = contentIds.split(",").filter { it.isNotEmpty() }.map { it.toLong() }
                    if (ids.contains(contentId)) {
                        orphan = false
                        break
                    }
                }
            }
        } finally {
            cursor.close()
        }
        if (!orphan) {
            // 所属するグループが存在するので、削除しない
            return false
        } else {
            // validなgroupに属していないので、UserGroupから検索する
            val cursoruserGroup = db.rawQuery("SELECT * from UserGroup", arrayOf())
            try {
                while (cursoruserGroup.moveToNext()) {
                    val contentIds = cursoruserGroup.getString(cursoruserGroup.getColumnIndexOrThrow("content_id_list"))
                    if (contentIds.isNotEmpty()) {
                        val ids = contentIds.split(",").filter { it.isNotEmpty() }.map { it.toLong() }
                        if (ids.contains(contentId)) {
                            orphan = false
                            break
                        }
                    }
                }
            } finally {
                cursoruserGroup.close()
            }
        }

        return orphan
    }

    /**
     * Stops at the first BeaconGroup whose usergroup_id_list holds the id. Entries are parsed the
     * same way as in isOrphanContent, so a non-numeric entry throws to the caller.
     */
    fun isOrphanUserGroup(db: SQLiteDatabase, userGroupId: Long): Boolean {
        var orphan = true

        val cursor = db.rawQuery("SELECT * from BeaconGroup", arrayOf())
        try {
            while (cursor.moveToNext()) {
                val userGroupIds = cursor.getString(cursor.getColumnIndexOrThrow("usergroup_id_list"))
                if (userGroupIds.isNotEmpty()) {
                    val ids = userGroupIds.split(",").filter { it.isNotEmpty() }.map { it.toLong() }
                    if (ids.contains(userGroupId)) {
                        orphan = false
                        break
                    }
                }
            }
        } finally {
            cursor.close()
        }
        return orphan
    }

    /**
     * Compares group ids numerically after parsing, so "07" in group_ids keeps group 7, unlike the
     * string comparison in appendGroupId.
     */
    fun isOrphanGroup(db: SQLiteDatabase, groupId: Long): Boolean {
        var orphan = true

        val cursor = db.rawQuery("SELECT * from TargetBeaconInfo", arrayOf())
        try {
            while (cursor.moveToNext()) {
                val beaconGroupIds = cursor.getString(cursor.getColumnIndexOrThrow("group_ids"))
                if (beaconGroupIds.isNotEmpty()) {
                    val ids = beaconGroupIds.split(",").filter { it.isNotEmpty() }.map { it.toLong() }
                    if (ids.contains(groupId)) {
                        orphan = false
                        break
                    }
                }
            }
        } finally {
            cursor.close()
        }
        return orphan
    }


    /**
     * The beacon is read by getBeacon in one lock hold, then read again and rewritten in a second
     * one. An unknown
     * id does nothing. replaceOrThrow rewrites every mapped column from the object that was read.
     */
    fun updateLastDetected(beaconId: Long) {
        // getBeacon takes and releases the lock on its own, so it runs before the synchronized
        // block below, and the row can change between the two holds.
        val beacon = getBeacon(beaconId)
        if (beacon != null) {

            synchronized(dbHelper.lock) {
                var db: SQLiteDatabase? = null

                try {
                    db = dbHelper.openHelper.writableDatabase
                    db.beginTransaction()

                    val cursor = db.rawQuery(
                        "SELECT * from TargetBeaconInfo WHERE _id = ?",
                        arrayOf(beaconId.toString())
                    )
                    // Re-reading inside the transaction picks up writes made between the two lock
                    // holds. If the row vanished meanwhile, the earlier snapshot is written
                    // instead, so the replace recreates it.
                    val current = if (cursor.moveToFirst()) cursorToBeacon(db, cursor) else beacon
                    cursor.close()
                    // Date() is the current time. How it is stored is up to BeaconInfoMapper,
                    // while cursorToBeacon reads last_detected back as epoch seconds.
                    current.lastDetected = Date()
                    // Replace beacon entry
                    db.replaceOrThrow(
                        "TargetBeaconInfo",
                        null,
                        BeaconInfoMapper.toContentValues(current)
                    )

                    // Unless this call runs, endTransaction in finally rolls the replace back; an
                    // exception thrown before it skips it. Every transaction in this class follows
                    // the same pattern.
                    db.setTransactionSuccessful()
                } catch (e: Exception) {
                    "executeTransaction exception: $e"
                } finally {
                    db?.endTransaction()
                }
                db?.close()
            }
        }
    }

    /**
     * Sets conditionalExpires on the copy read by getContent and rewrites the whole Contents row
     * from it. Unlike updateLastDetected, there is no second read inside the lock. An unknown id
     * does nothing.
     */
    fun updateContent(contentId: Long, lastDetected: Long) {
        val content = getContent(contentId)
        if (content != null) {

            synchronized(dbHelper.lock) {
                var db: SQLiteDatabase? = null

                try {
                    db = dbHelper.openHelper.writableDatabase
                    db.beginTransaction()

                    content.conditionalExpires = lastDetected
                    // Replace content entry
                    db.replaceOrThrow(
                        "Contents",
                        null,
                        ContentMapper.toContentValues(content)
                    )

                    db.setTransactionSuccessful()
                } catch (e: Exception) {
                    "executeTransaction exception: $e"
                } finally {
                    db?.endTransaction()
                }
                db?.close()
            }
        }
    }
    /**
     * A null argument leaves that field as stored. priorityTime goes to priority and
     * lastDetectedTime goes to targetBeacon. An unknown geofence id does nothing.
     */
    fun updateGeofence(
        geofenceId: Long,
        proximity: Boolean? = null,
        lastDetected: Boolean? = null,
        priorityTime: Long? = null,
        lastDetectedTime: Long? = null
    ) {
        // The geofence is read in its own lock hold first. What is written is that snapshot plus
        // the non-null changes below.
        val geofence = getGeofence(geofenceId)
        if (geofence != null) {

            synchronized(dbHelper.lock) {
                var db: SQLiteDatabase? = null

                try {
                    db = dbHelper.openHelper.writableDatabase
                    db.beginTransaction()

                    // Each field changes only when its argument is non-null, so updateGeofence(id,
                    // proximity = true) rewrites the row with only proximity changed.
                    if (proximity != null) {
                        geofence.proximity = proximity
                    }
                    if (lastDetected != null) {
                        geofence.lastDetected = lastDetected
                    }
                    if (priorityTime != null) {
                        geofence.priority = priorityTime
                    }
                    if (lastDetectedTime != null) {
                        geofence.targetBeacon = lastDetectedTime
                    }

                    // Replace geofence entry
                    db.replaceOrThrow(
                        "GeofenceInfo",
                        null,
                        GeofenceMapper.toContentValues(geofence)
                    )

                    db.setTransactionSuccessful()
                } catch (e: Exception) {
                    "executeTransaction exception: $e"
                } finally {
                    db?.endTransaction()
                }
                db?.close()
            }
        }
    }

    /**
     * Reads the geofence afresh on each call. A missing geofence, or any event other than ENTER or
     * EXIT, gives false. Otherwise the result comes from Geofence2.isEnter or isExit.
     */
    fun isGeofenceTriggered(geofenceId: Long, event: BeaconEventType): Boolean {
        val geofence = getGeofence(geofenceId)

        return when (event) {
            BeaconEventType.ENTER -> geofence?.isEnter() ?: false
            BeaconEventType.EXIT -> geofence?.isExit() ?: false
            else -> false
        }
    }

    fun saveExceededLimitContents(exceededLimitContentIds: List<Long>) {
        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.writableDatabase
                db.beginTransaction()

                // 上限到達コンテンツIDリスト初期化
                db.delete(
                    "ExceededLimitContent",
                    "",
                    arrayOf()
                )

                // 上限到達コンテンツIDリスト保存
                for (contentId in exceededLimitContentIds) {
                    // Each id becomes one ExceededLimitContent row. insertOrThrow throws on a
                    // constraint failure, which also rolls back the clearing, so the previous list
                    // stays stored.
                    val exceededLimitContent = ExceededLimitContent()
                    exceededLimitContent.id = contentId
                    val limitContentsValues = ExceededLimitMapper.toContentValues(exceededLimitContent)
                    db.insertOrThrow("ExceededLimitContent", null, limitContentsValues)
                }

                db.setTransactionSuccessful()
            } catch (e: Exception) {
                "executeTransaction exception: $e"
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    // Check if the content is in exceeded limit content list -------------------------------------------------------------
    fun hasExceededLimitContent(contentId: Long): Boolean {
        // Returns true when at least one row holds this id in exceededLimitContentId, and false
        // when none does or the query fails.
        var found = false
        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.readableDatabase

                val cursor = db.rawQuery(
                    "SELECT * from ExceededLimitContent WHERE exceededLimitContentId = ?",
                    arrayOf(contentId.toString())
                )

                if (cursor.count > 0) {
                    found = true
                }

                cursor.close()
            } catch (e: Exception) {
                "execute exception: $e"
            }
            db?.close()
        }
        return found
    }

    /**
     * Upserts the beacon named in a wildcard lookup response, keyed by res.beaconId. An existing
     * row is read first so the columns not assigned below keep their stored values: wildcard_id,
     * priority and content_popup_ng. Every other field comes from the detection or the response.
     */
    fun saveResponseBeacon(findUuid: String, major: Int, minor: Int, findAddress: String, res: ResponseData) {
        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = dbHelper.openHelper.writableDatabase
                db.beginTransaction()

                val beaconId = res.beaconId
                // Starts from a blank BeaconInfo, so a first response for this id creates a new
                // row.
                var beacon = BeaconInfo()
                // _id = beaconIdで取得した既存データを上書きする
                val cursor = db.rawQuery(
                    "SELECT * from TargetBeaconInfo WHERE _id = ?",
                    arrayOf(beaconId.toString())
                )
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    beacon = cursorToBeacon(db, cursor)
                }
                cursor.close()

                // The id is set from the response even for a new row, so the replace stores it
                // under res.beaconId.
                beacon.id = beaconId
                beacon.name = res.name
                beacon.uuid = LibraryUtil.formatUuid(findUuid)
                beacon.major = major
                beacon.minor = minor
                beacon.address = findAddress
                beacon.lastDetected = Date()
                // targetBeacon is 1 when the response carries any group ids and 0 otherwise. Group
                // ids "4,7" give 1, and "" gives 0.
                beacon.targetBeacon = if (res.groupIds.isNotEmpty()) 1 else 0
                beacon.latitude = res.latitude
                beacon.longitude = res.longitude
                beacon.altitude = res.altitude
                beacon.proximity = res.proximity
                beacon.attributesJson = res.attributesJson
                // wildcard_detected 1 makes getWildcardDetectedBeacons return this row.
                // downloadgroup_beacon 0 makes it a static row, which findBeacon's address steps
                // can match and which deleteNonDetectedBeacons removes once last_detected is a day
                // old.
                beacon.wildcardDetected = true
                beacon.groupIds = res.groupIds
                beacon.downloadGroupBeacon = false

                db.replaceOrThrow(
                    "TargetBeaconInfo",
                    null,
                    BeaconInfoMapper.toContentValues(beacon)
                )

                db.setTransactionSuccessful()
            } catch (e: Exception) {
                "executeTransaction exception: $e"
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Prunes in one transaction, in this order: static beacons not detected within a day, then
     * groups no remaining beacon lists, then user groups no remaining group lists, then contents
     * that no remaining group or user group lists. Each step reads what the one before left, so
     * reordering them would keep rows whose only referrer is deleted later in the same pass.
     * Download group beacons are never deleted here.
     */
    fun deleteNonDetectedBeacons() {
        DebugLogger.debug("GeoDao", "deleteNonDetectedBeacon")
        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = dbHelper.openHelper.writableDatabase
                db.beginTransaction() // トランザクションを開始
                // 1日以上検出されていないstaticBeaconデータを削除
                val dayAgo = Calendar.getInstance()
                // The cutoff is the same local time one calendar day back, in epoch seconds. That
                // is usually now minus 86,400, but 23 or 25 hours across a daylight-saving change.
                // Rows whose last_detected equals the cutoff are deleted too.
                dayAgo.add(Calendar.DATE, -1)
                db.delete(
                    "TargetBeaconInfo",
                    "last_detected <= ? and downloadgroup_beacon = 0",
                    arrayOf((dayAgo.time.time / 1000).toString())
                )

                // どこにも紐づかないグループを削除
                deleteOrphanGroups(db)
                // どこにも紐づかないユーザーグループを削除
                deleteOrphanUserGroups(db)
                // どこにも紐づかないコンテントを削除
                deleteOrphanContents(db)
                db.setTransactionSuccessful() // トランザクションを確定
            } catch (e: Exception) {
                "executeTransaction exception: $e"
            } finally {
                db?.endTransaction() // トランザクションを終了
            }
            db?.close()
        }
    }

    /**
     * Deletes download group beacons that have no CachedBeacon row with their id, keeping those
     * still present there. It then runs the same orphan pruning, in the same order, as
     * deleteNonDetectedBeacons.
     */
    fun deleteDownloadGroupData() {
        DebugLogger.debug("GeoDao", "deleteDLGroupData")
        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = dbHelper.openHelper.writableDatabase
                db.beginTransaction() // トランザクションを開始
                // BeaconがEnter中かを判定して削除
                // enterされているCachedBeaconに存在しないbeaconを削除
                val beaconIds = arrayListOf<Long>()
                // Ids are collected and this cursor is closed before any delete, so no
                // TargetBeaconInfo row is deleted while a cursor over that table is open.
                var cursor = db.rawQuery(
                    "SELECT * from TargetBeaconInfo where downloadgroup_beacon = 1",
                    arrayOf()
                )
                while (cursor.moveToNext()) {
                    beaconIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")))
                }
                cursor.close()
                DebugLogger.debug("GeoDao", "beaconIds: ${beaconIds.size}")
                for (beaconId in beaconIds) {
                    var cursor = db.rawQuery(
                        "SELECT * from CachedBeacon where beacon_id = ?",
                        arrayOf(beaconId.toString())
                    )
                    val count = cursor.count
                    cursor.close()
                    if (count == 0) {
                        db.delete(
                            "TargetBeaconInfo",
                            "_id = ?",
                            arrayOf(beaconId.toString())
                        )
                    } else {
                        DebugLogger.debug("GeoDao", "Enter中なので削除skip beaconId:$beaconId")
                    }
                }

                // どこにも紐づかないグループを削除
                deleteOrphanGroups(db)
                // どこにも紐づかないユーザーグループを削除
                deleteOrphanUserGroups(db)
                // どこにも紐づかないコンテントを削除
                deleteOrphanContents(db)
                db.setTransactionSuccessful() // トランザクションを確定
            } catch (e: Exception) {
                "executeTransaction exception: $e"
            } finally {
                db?.endTransaction() // トランザクションを終了
            }
            db?.close()
        }
    }

    /**
     * Deletes one TargetBeaconInfo row and nothing else. Groups and contents that only this beacon
     * referenced stay until a later orphan pass. An unknown id deletes nothing.
     */
    fun deleteBeacon(beaconId: Long) {

        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.writableDatabase
                db.beginTransaction()

                // Delete beacon with beacon id
                db.delete(
                    "TargetBeaconInfo",
                    "_id = ?",
                    arrayOf(beaconId.toString())
                )

                db.setTransactionSuccessful()
            } catch (e: Exception) {
                "executeTransaction exception: $e"
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Removes the BeaconGroup row with _id 0, after which getDefaultBeaconGroup returns null.
     * UserGroup rows with group_id 0 are left in place until deleteOrphanUserGroups finds them
     * unlisted.
     */
    fun deleteDefaultGroup(){
        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.writableDatabase
                db.beginTransaction()

                // Delete group with id 0
                db.delete(
                    "BeaconGroup",
                    "_id = ?",
                    arrayOf("0")
                )

                db.setTransactionSuccessful()
            } catch (e: Exception) {
                "executeTransaction exception: $e"
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    // Save Geofences ----------------------------------------------------------------------------------------------------
    fun saveGeofences(geofenceList: List<Geofence>) {
        // Replaces the stored geofence set. Rows with proximity 0 are deleted first, then each
        // incoming geofence is upserted by id. A geofence currently in proximity keeps its row, so
        // its proximity, last_detected, priority and target_beacon survive the upsert. A geofence
        // not in proximity starts from Geofence2 defaults. Geofences in proximity but absent from
        // the list stay stored.
        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.writableDatabase
                db.beginTransaction()

                // Get all geofences with proximity false
                val cursor = db.rawQuery(
                    "SELECT * from GeofenceInfo WHERE proximity = 0",
                    arrayOf()
                )
                // Rows are deleted while a cursor over the same query is still open. All deletions
                // belong to the transaction, so they commit or roll back together with the
                // upserts.
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                    // Delete geofence with id
                    db.delete(
                        "GeofenceInfo",
                        "_id = ?",
                        arrayOf(id.toString())
                    )
                }
                cursor.close()

                // 新しく設定されたGeofenceを保存する
                for (geofence in geofenceList) {
                    val geofenceId = geofence.geofenceId
                    var geofenceRecord = Geofence2()
                    val geofenceCursor = db.rawQuery(
                        "SELECT * from GeofenceInfo WHERE _id = ?",
                        arrayOf(geofenceId.toString())
                    )
                    if (geofenceCursor.count > 0) {
                        geofenceCursor.moveToFirst()
                        // Only the name, position, radius and group ids are taken from the
                        // incoming geofence. Every other field comes from the surviving row when
                        // there is one.
                        geofenceRecord = cursorToGeofence(db, geofenceCursor)
                    }
                    geofenceCursor.close()
                    geofenceRecord.id = geofenceId
                    geofenceRecord.name = geofence.name
                    geofenceRecord.latitude = geofence.latitude
                    geofenceRecord.longitude = geofence.longitude
                    geofenceRecord.altitude = geofence.altitude
                    geofenceRecord.radius = geofence.radius
                    geofenceRecord.groupIds = geofence.groups

                    // Replace geofence entry
                    db.replaceOrThrow(
                        "GeofenceInfo",
                        null,
                        GeofenceMapper.toContentValues(geofenceRecord)
                    )
                }

                db.setTransactionSuccessful()
            } catch (e: Exception) {
                "executeTransaction exception: $e"
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    // Save Contents ----------------------------------------------------------------------------------------------------
    fun saveContents(contentList: List<Content>) {
        // Upserts each content by contentId in one transaction. The stored row is read first, so
        // fields not copied from the API, such as conditionalExpires set by updateContent, keep
        // their values. A failure here is logged through DebugLogger before the rollback, unlike
        // in the other writers.
        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.writableDatabase
                db.beginTransaction()

                for (content in contentList) {
                    DebugLogger.debug("GeoDao", "createContents contentId:${content.contentId}")
                    var contentData = Content2()
                    val cursor = db.rawQuery(
                        "SELECT * from Contents WHERE _id = ?",
                        arrayOf(content.contentId.toString())
                    )
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        contentData = cursorToContent(db, cursor)
                    }
                    cursor.close()

                    contentData.id = content.contentId
                    contentData.url = content.contentUrlAndroid
                    contentData.richUrl = content.contentRichUrlAndroid
                    contentData.imageUrl = content.contentImgUrlAndroid
                    contentData.title = content.contentTitle
                    contentData.message = content.contentMsg
                    contentData.thumbnailRect = content.contentThumbnailRectAndroid
                    contentData.popupInterval = content.contentPopupInterval
                    contentData.popupEvent = content.contentPopupEvent
                    contentData.batteryThreshold = content.contentBatteryThreshold
                    contentData.pubFrom = content.contentPubFrom
                    contentData.pubTo = content.contentPubTo


                    // Replace content entry
                    db.replaceOrThrow(
                        "Contents",
                        null,
                        ContentMapper.toContentValues(contentData)
                    )


                    // A null settings list leaves the stored settings as they are. Stored settings
                    // absent from a non-null list are not deleted.
                    val contentSettings = content.contentSettings
                    if(contentSettings != null){
                        saveContentSendSettings(db, contentSettings, content.contentId)
                    }

                }

                db.setTransactionSuccessful()
            } catch (e: Exception) {
                DebugLogger.debug("GeoDao", "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }



    /**
     * Upserts each setting by its own id on the caller's db, inside the caller's transaction and
     * lock. contentsId is always set to the given contentId, so a setting id that arrives under a
     * different content is moved to it.
     */
    fun saveContentSendSettings(db: SQLiteDatabase, contentSettings: List<ContentSetting>, contentId: Long) {
        for (contentSendSetting in contentSettings) {
            var contentSendSettingData = ContentSendSetting()
            val cursor = db.rawQuery(
                "SELECT * from ContentSendSetting WHERE _id = ?",
                arrayOf(contentSendSetting.contentSendSettingId.toString())
            )
            if (cursor.count > 0) {
                cursor.moveToFirst()
                contentSendSettingData = cursorToContentSendSetting(db, cursor)
            }
            cursor.close()

            contentSendSettingData.id = contentSendSetting.contentSendSettingId
            contentSendSettingData.contentsId = contentId
            contentSendSettingData.isNopopNatlholiday = contentSendSetting.isNopopNatlholiday
            contentSendSettingData.nopopDate = contentSendSetting.nopopDate
            contentSendSettingData.popupDay = contentSendSetting.popupDay
            contentSendSettingData.popupStartTime = contentSendSetting.popupStartTime
            contentSendSettingData.popupEndTime = contentSendSetting.popupEndTime

            // Replace content send setting entry
            db.replaceOrThrow(
                "ContentSendSetting",
                null,
                ContentSendSettingMapper.toContentValues(contentSendSettingData)
            )
        }
    }

    /**
     * Registers static beacons from the API in one transaction. A beacon is skipped when any row
     * other than _id 0 already has the same uuid, major, minor and address, whatever its id.
     * Otherwise it is upserted by beaconId, and columns of an existing row with that id that are
     * not assigned below, such as wildcard_detected, keep their values.
     */
    fun saveBeacons(beaconList: List<Beacon>) {
        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.writableDatabase
                db.beginTransaction()

                // _id = 0は除外する
                // uuid / major / minor / address が完全一致するデータがない場合のみ登録する
                for(beacon in beaconList) {
                    val beaconValues = arrayOf(beacon.uuid, beacon.major.toString(), beacon.minor.toString(), beacon.address)
                    val cursor = db.rawQuery("SELECT * from TargetBeaconInfo WHERE _id != 0 AND uuid = ? AND major = ? AND minor = ? AND address = ?", beaconValues)
                    val count = cursor.count
                    cursor.close()

                    // Suppose incoming beacon 7 has the same uuid, major, minor and address as
                    // stored row 3. Then count is 1 and nothing is written. If row 7 exists with
                    // another address, count is 0 and row 7 is overwritten.
                    if(count == 0) {
                        val beaconId = beacon.beaconId
                        DebugLogger.debug("GeoDao", "register beacon: $beaconId")
                        var beaconTable = BeaconInfo()
                        // _id = beaconIdで取得（IDの紐付け）以前にあったデータをupsert
                        val cursorOverwrite = db.rawQuery(
                            "SELECT * from TargetBeaconInfo WHERE _id = ?",
                            arrayOf(beaconId.toString())
                        )
                        if (cursorOverwrite.count > 0) {
                            cursorOverwrite.moveToFirst()
                            beaconTable = cursorToBeacon(db, cursorOverwrite)
                        }
                        cursorOverwrite.close()

                        // (1) ID(beaconId),name
                        beaconTable.id = beaconId
                        beaconTable.name = beacon.name

                        // (2) UUID: Stringに変換して登録
                        beaconTable.uuid = LibraryUtil.formatUuid(beacon.uuid)

                        // (3) Major, Minor
                        beaconTable.major = beacon.major
                        beaconTable.minor = beacon.minor

                        // (4) ローカル値
                        beaconTable.address = beacon.address
                        beaconTable.wildcardId = beacon.wildcardId

                        // (5) priority, target-beacon, latitude/longitude/altitude, proximity, is_popup_ng
                        beaconTable.priority = beacon.priority
                        beaconTable.targetBeacon = beacon.isTargetbeacon
                        beaconTable.longitude = beacon.longitude
                        beaconTable.latitude = beacon.latitude
                        beaconTable.altitude = beacon.altitude
                        beaconTable.proximity = beacon.proximity
                        beaconTable.contentPopupNg = beacon.isPopupNg

                        // (6) 属性情報
                        beaconTable.attributesJson = beacon.attributesJson

                        // (7) last_detected, group_ids, downloadgroup_beacon
                        beaconTable.lastDetected = null
                        // The group list is replaced, not merged, so group ids that
                        // saveDownloadGroups added to this row are dropped.
                        beaconTable.groupIds = beacon.groups
                        beaconTable.downloadGroupBeacon = false

                        // Replace beacon entry
                        db.replaceOrThrow(
                            "TargetBeaconInfo",
                            null,
                            BeaconInfoMapper.toContentValues(beaconTable)
                        )
                    }

                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                "executeTransaction exception: $e"
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * For each download group with a non-negative id, upserts its BeaconGroup row. It then makes
     * sure every listed beacon exists in TargetBeaconInfo and lists the group. Existing beacon
     * rows keep their fields, including the downloadgroup_beacon flag, and change only
     * target_beacon and group_ids. Missing beacons are created with only id, uuid, major and
     * minor, flagged as download group beacons.
     */
    fun saveDownloadGroups(groupList: List<DownloadGroup>) {
        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.writableDatabase
                db.beginTransaction()

                DebugLogger.debug("GeoDao", "createDownloadGroupAndBeacons groupList: ${groupList.size}")
                for (group in groupList) {
                    if(group.groupId < 0) {
                        // 負のgroup-idは除外する
                        continue
                    }
                    var groupRecord = BeaconGroup()
                    val cursor = db.rawQuery(
                        "SELECT * from BeaconGroup WHERE _id = ?",
                        arrayOf(group.groupId.toString())
                    )
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        // Reading the stored group first keeps any columns the assignments below
                        // leave alone. The resolved content and user group lists built here are
                        // not changed below.
                        groupRecord = cursorToBeaconGroup(db, cursor, group.groupId)
                    }
                    cursor.close()
                    groupRecord.id = group.groupId
                    groupRecord.name = group.name
                    groupRecord.extraInfo = group.extraInfo
                    groupRecord.type = group.groupType.toString()
                    // Splitting "3,5" gives ["3","5"], and "" gives [""]. Each incoming list
                    // replaces the stored one.
                    groupRecord.contentIds = group.contentIds.split(",")
                    groupRecord.conditionalContentIds = group.conditionalContentIds.split(",")
                    groupRecord.userGroupIds = group.usergroupIds.split(",")

                    // Replace group entry
                    db.replaceOrThrow(
                        "BeaconGroup",
                        null,
                        BeaconGroupMapper.toContentValues(groupRecord)
                    )

                    DebugLogger.debug("GeoDao", "group: ${group.groupId} beacons: ${group.beacons.size}")

                    for (beaconEntry in group.beacons) {
                        // Each entry must be id/uuid/major/minor with digit-only id, major and
                        // minor. "12/u/100/5" gives id 12, major 100 and minor 5. "12/u/-1/5" is
                        // skipped because of the minus sign, and "12/u/100" because it has three
                        // parts. The uuid part is not checked.
                        val parts = beaconEntry.split("/")
                        // ビーコンIDが正しく戻ってきているかどうかを厳密にチェック
                        if(parts.size != 4
                                || !TextUtils.isDigitsOnly(parts[0])
                                || !TextUtils.isDigitsOnly(parts[2])
                                || !TextUtils.isDigitsOnly(parts[3])) {
                            continue
                        }

                        var id: Long = parts[0].toLong()
                        val uuid = parts[1]
                        val major = parts[2].toInt()
                        val minor = parts[3].toInt()

                        var beaconTable = BeaconInfo()
                        // _id = beaconIdで取得
                        val cursorOverwrite = db.rawQuery(
                            "SELECT * from TargetBeaconInfo WHERE _id = ?",
                            arrayOf(id.toString())
                        )
                        if (cursorOverwrite.count > 0) {
                            cursorOverwrite.moveToFirst()
                            beaconTable = cursorToBeacon(db, cursorOverwrite)
                        } else {
                            // ない場合は追加する
                            beaconTable.id = id
                            // (2) UUID: Stringに変換して登録
                            beaconTable.uuid = LibraryUtil.formatUuid(uuid)

                            // (3) Major, Minor
                            beaconTable.major = major
                            beaconTable.minor = minor

                            beaconTable.downloadGroupBeacon = true
                        }
                        // From here on, new and existing rows alike get target_beacon 1 and this
                        // group added to group_ids once. A beacon listed by groups 4 and 9 ends up
                        // with "4,9".
                        cursorOverwrite.close()

                        // (7) ターゲットビーコンID (DLグループに登録れているビーコンはターゲットになっている)
                        beaconTable.targetBeacon = 1;

                        // groupidを追加する
                        beaconTable.groupIds = appendGroupId(beaconTable.groupIds, group.groupId)


                        // Replace beacon entry
                        db.replaceOrThrow(
                            "TargetBeaconInfo",
                            null,
                            BeaconInfoMapper.toContentValues(beaconTable)
                        )

                    }

                }


                db.setTransactionSuccessful()
            } catch (e: Exception) {
                "executeTransaction exception: $e"
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    // Save BeaconGroups ----------------------------------------------------------------------------------------------------
    fun saveBeaconGroups(groupList: List<Group>) {
        // Performs the same group upsert as saveDownloadGroups without touching beacons. Negative
        // ids are skipped, a stored row is read first, and the name, extra info, type and three id
        // lists are replaced by the incoming values.
        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.writableDatabase
                db.beginTransaction()

                for (group in groupList) {
                    if(group.groupId < 0) {
                        // 負のgroup-idは除外する
                        continue
                    }
                    var groupRecord = BeaconGroup()
                    val cursor = db.rawQuery(
                        "SELECT * from BeaconGroup WHERE _id = ?",
                        arrayOf(group.groupId.toString())
                    )
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        groupRecord = cursorToBeaconGroup(db, cursor, group.groupId)
                    }
                    cursor.close()
                    groupRecord.id = group.groupId
                    groupRecord.name = group.name
                    groupRecord.extraInfo = group.extraInfo
                    groupRecord.type = group.groupType.toString()
                    groupRecord.contentIds = group.contentIds.split(",")
                    groupRecord.conditionalContentIds = group.conditionalContentIds.split(",")
                    groupRecord.userGroupIds = group.usergroupIds.split(",")

                    // Replace group entry
                    db.replaceOrThrow(
                        "BeaconGroup",
                        null,
                        BeaconGroupMapper.toContentValues(groupRecord)
                    )
                }

                db.setTransactionSuccessful()
            } catch (e: Exception) {
                "executeTransaction exception: $e"
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    // Save UserGroups ----------------------------------------------------------------------------------------------------
    fun saveUserGroups(userGroupList: List<Usergroup>) {
        // Upserts user groups keyed by the pair of user group id and group id, skipping any with a
        // negative value in either. Content id lists are replaced by the incoming strings split on
        // commas, and other columns of a stored row are kept.
        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = dbHelper.openHelper.writableDatabase
                db.beginTransaction()

                for (userGroup in userGroupList) {
                    if(userGroup.groupId < 0 || userGroup.usergroupId < 0) {
                        // 負のidを持つUserGroupは除外する
                        continue
                    }

                    var userGroupRecord = UserGroup()
                    val cursor = db.rawQuery(
                        "SELECT * from UserGroup WHERE _id = ? AND group_id = ?",
                        arrayOf(userGroup.usergroupId.toString(), userGroup.groupId.toString())
                    )
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        userGroupRecord = cursorToUserGroup(db, cursor)
                    }
                    cursor.close()
                    userGroupRecord.id = userGroup.usergroupId
                    userGroupRecord.name = userGroup.name
                    userGroupRecord.extraInfo = userGroup.extraInfo
                    userGroupRecord.groupId = userGroup.groupId
                    userGroupRecord.contentIds = userGroup.contentIds.split(",")
                    userGroupRecord.conditionalContentIds = userGroup.conditionalContentIds.split(",")

                    // Replace userGroup entry
                    db.replaceOrThrow(
                        "UserGroup",
                        null,
                        UserGroupMapper.toContentValues(userGroupRecord)
                    )
                }

                db.setTransactionSuccessful()
            } catch (e: Exception) {
                "executeTransaction exception: $e"
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }
}
