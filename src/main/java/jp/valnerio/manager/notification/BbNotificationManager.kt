/*
 * Picks which beacon or geofence contents should pop up now, posts them as system notifications,
 * and handles the tap that comes back through the app's launcher activity. The extract methods
 * walk each group and its user groups, keeping contents whose event, publish window, send
 * settings, popup interval and battery threshold all pass, and turn them into ContentInfo. The
 * register methods post the notification. Only the beacon path writes a PUSH log and the popup
 * timestamp that later interval checks read from SharedPreferences. showLocalContent then opens a
 * browser, web view or popup and logs VIEW, while the channel methods keep the persisted channelId
 * in step with the system's channels.
 */
package jp.valnerio.manager.notification

import androidx.core.app.NotificationCompat
import app.util.PrefsHelper
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import app.config.AppConfig
import app.beacon.model.BeaconEventType
import app.beacon.model.DialogStyle
import app.beacon.model.IntentExtraKey
import app.beacon.model.LogCategory
import app.geo.dao.BbSettingsDao
import app.geo.dao.GeoDao
import app.geo.dao.HolidayDao
import app.geo.dao.LogStore
import app.geo.dao.UserStatusDao
import app.util.StringPreferenceProperty
import app.geo.model.BeaconGroup
import app.geo.model.BeaconInfo
import app.geo.model.Content2
import app.geo.model.Geofence2
import jp.valnerio.activity.BbPopupActivity
import jp.valnerio.activity.BbRichPushActivity
import jp.valnerio.model.ContentInfo
import jp.valnerio.model.PendingIntentHolder
import app.util.DebugLogger
import app.util.LibraryUtil
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * Single instance per process, reached only through getInstance. The context it holds is whichever
 * one the first caller passed.
 */
internal class BbNotificationManager private constructor(private val context: Context) {
    /**
     * Shared by the posting methods and the channel create and delete methods.
     */
    internal val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val pref: SharedPreferences = PrefsHelper.getPrefs(context)
    /**
     * Delegated to StringPreferenceProperty with pref, the key and the default channel id. It is
     * written by setNotificationChannel and createNotificationChannel, and read by each
     * notification builder.
     */
    var channelId by StringPreferenceProperty(pref, PREF_KEY_NOTIFICATION_CHANNEL_ID, AppConfig.notificationsChannelId)
    /**
     * Left empty, notifications are posted without setGroup.
     */
    var notificationGroupKey = ""
    var notificationColor = 0
    /**
     * 0 makes both posting methods fall back to the application's own icon.
     */
    var smallIconResId= 0

    /**
     * A nonzero contentPopupNg suppresses every content of the beacon. Otherwise the beacon's
     * groups are searched for conditional contents.
     */
    internal fun extractConditionalContentInfosToNotify(targetBeaconInfo: BeaconInfo, event: BeaconEventType): List<ContentInfo> {
        if (targetBeaconInfo.contentPopupNg != 0) {
            DebugLogger.logInfo(TAG, "targetBeaconInfo.contentPopupNg")
            return ArrayList()
        }
        return extractConditionalContentInfosToNotify(targetBeaconInfo.groups, event)
    }

    /**
     * Unlike the beacon overload, geofences have no popup-NG flag to check.
     */
    internal fun extractConditionalContentInfosToNotify(geofenceInfo: Geofence2, event: BeaconEventType): List<ContentInfo> {
        return extractConditionalContentInfosToNotify(geofenceInfo.groups, event)
    }

    /**
     * Uses only the default beacon group with a fixed ENTER event. Returns an empty list when
     * GeoDao has no such group.
     */
    internal fun extractConditionalContentInfosToNotifyOnWholeGeofenceGroup(): List<ContentInfo> {
        val geofenceGroup = GeoDao.getInstance().getDefaultBeaconGroup()
        return if(geofenceGroup != null) {
            extractConditionalContentInfosToNotify(listOf(geofenceGroup), BeaconEventType.ENTER)
        } else {
            listOf()
        }
    }

    /**
     * The holiday flag is computed once per call from the JST date string. Each group's own
     * conditionalContents are appended first with userGroupId 0, then each user group's, tagged
     * with both ids, so result order follows group order.
     */
    private fun extractConditionalContentInfosToNotify(groups: List<BeaconGroup>, event: BeaconEventType): List<ContentInfo> {
        val contentInfos = ArrayList<ContentInfo>()
        val todayIsHoliday = HolidayDao.getInstance().isHoliday(LibraryUtil.getDateStringJst())
        for (group in groups) {
            val contents = group.conditionalContents
            val groupId = group.id
            extractContentInfosToNotifyFromContents(contentInfos, contents, event, todayIsHoliday, groupId, 0)
            for (userGroup in group.userGroups) {
                val userGroupContents = userGroup.conditionalContents
                val userGroupId = userGroup.id
                extractContentInfosToNotifyFromContents(contentInfos, userGroupContents, event, todayIsHoliday, groupId, userGroupId)
            }
        }
        return contentInfos
    }

    /**
     * Same walk as the conditional variant, but it reads each group's and user group's regular
     * contents list.
     */
    private fun extractContentInfosToNotify(groups: List<BeaconGroup>, event: BeaconEventType): List<ContentInfo> {
        val contentInfos = ArrayList<ContentInfo>()
        val todayIsHoliday = HolidayDao.getInstance().isHoliday(LibraryUtil.getDateStringJst())
        for (group in groups) {
            val contents = group.contents
            val groupId = group.id
            extractContentInfosToNotifyFromContents(contentInfos, contents, event, todayIsHoliday, groupId, 0)
            for (userGroup in group.userGroups) {
                val userGroupContents = userGroup.contents
                val userGroupId = userGroup.id
                extractContentInfosToNotifyFromContents(contentInfos, userGroupContents, event, todayIsHoliday, groupId, userGroupId)
            }
        }
        return contentInfos
    }

    /**
     * Appends to results in place. A content survives only if its popupEvent equals the event code
     * and it then passes isValidContent, checkPopupInterval and checkBatteryThreshold in that
     * order. A failing check skips the later ones for that content.
     */
    private fun extractContentInfosToNotifyFromContents(results: ArrayList<ContentInfo>, contents: List<Content2>, event: BeaconEventType, todayIsHoliday: Boolean, groupId: Long, userGroupId: Long) {
        val contentsList: MutableList<Content2> = ArrayList()
        for (content in contents) {
            if (event.getCode() == content.popupEvent) {
                // 配信期間チェック
                if (isValidContent(content, todayIsHoliday)) {
                    // ポップアップ間隔チェック
                    val contentId = content.id
                    // A null interval is treated as 0, which checkPopupInterval allows only when
                    // the content has never been logged.
                    val popupInterval = content.popupInterval ?: 0
                    if (checkPopupInterval(contentId, popupInterval)) {
                        // バッテリー残量チェック
                        val batteryThreshold = content.batteryThreshold
                        if (checkBatteryThreshold(batteryThreshold)) {
                            contentsList.add(content)
                        }
                    }
                }
            }
        }
        // Survivors are converted after filtering, keeping their original order.
        for (content in contentsList) {
            val contentInfo = LibraryUtil.toContentModel(content, groupId, userGroupId)
            results.add(contentInfo)
        }
    }

    /**
     * Same popup-NG gate as the conditional beacon overload.
     */
    internal fun extractContentInfosToNotify(targetBeaconInfo: BeaconInfo, event: BeaconEventType): List<ContentInfo> {
        if (targetBeaconInfo.contentPopupNg != 0) {
            DebugLogger.logInfo(TAG, "targetBeaconInfo.contentPopupNg")
            return ArrayList()
        }
        return extractContentInfosToNotify(targetBeaconInfo.groups, event)
    }

    internal fun extractContentInfosToNotify(geofenceInfo: Geofence2, event: BeaconEventType): List<ContentInfo> {
        return extractContentInfosToNotify(geofenceInfo.groups, event)
    }

    /**
     * True only when the publish window holds and either there are no send settings or at least
     * one setting passes every check. For example, at Tuesday 13:05 JST (nowMin 785), a Tuesday
     * setting passes if parseTimeToMinutes yields 540 and 1080 for its times and today is not
     * excluded.
     */
    internal fun isValidContent(content: Content2, todayIsHoliday: Boolean): Boolean {
        var result = false
        var isMatch: Boolean
        // 有効期間チェック
        isMatch = isMatchPubFromTo(content.pubFrom, content.pubTo)
        if (isMatch) {
            // 配信設定チェック
            if (content.sendSettings.size==0) {
                DebugLogger.logInfo(TAG, "checkContentSendSetting: no sendSettings")
                result = true
            } else {
                val logger = DebugLogger
                logger.logInfo(TAG, "checkContentSendSetting count:" + content.sendSettings.size)
                // Asia/Tokyo is fixed, so the weekday, date and minute match the JST holiday
                // lookup whatever zone the device uses.
                val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))
                val dow = calendar[Calendar.DAY_OF_WEEK]
                val year = calendar[Calendar.YEAR]
                // Calendar.MONTH is zero-based, so January becomes 1.
                val month = calendar[Calendar.MONTH] + 1
                val day = calendar[Calendar.DATE]
                val nowDate = String.format("%04d%02d%02d", year, month, day)
                // The hyphenated form is the one compared against nopopDate entries.
                val nowDateHyphen = String.format("%04d-%02d-%02d", year, month, day)
                // Minutes since midnight, e.g. 13:05 gives 13*60+5 = 785.
                val nowMin = calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]
                logger.logInfo(TAG, "dow:" + dow + " now_date:" + nowDate + " now_date_hyphen:" + nowDateHyphen + " now_min:" + nowMin)
                for (sendSetting in content.sendSettings) {
                    logger.logInfo(TAG, "popupDay: [" + sendSetting.popupDay + "]")
                    logger.logInfo(TAG, "popupStartTime: [" + sendSetting.popupStartTime + "]")
                    logger.logInfo(TAG, "popupEndTime: [" + sendSetting.popupEndTime + "]")
                    logger.logInfo(TAG, "isNopopNatlholiday: [" + sendSetting.isNopopNatlholiday + "]")
                    logger.logInfo(TAG, "nopopDate: [" + sendSetting.nopopDate + "]")
                    // Each failed check moves on to the next setting, so settings are OR-ed and
                    // the checks inside one setting are AND-ed.
                    isMatch = isMatchPopupDay(dow, sendSetting.popupDay)
                    if (!isMatch) {
                        logger.logInfo(TAG, "isMatchPopupDay -> false")
                        continue
                    }
                    val startTime = LibraryUtil.parseTimeToMinutes(sendSetting.popupStartTime)
                    val endTime = LibraryUtil.parseTimeToMinutes(sendSetting.popupEndTime)
                    // Both ends are inclusive: nowMin equal to startTime or endTime still passes.
                    if (nowMin < startTime || nowMin > endTime) {
                        logger.logInfo(TAG, "starttime/endtime -> false")
                        continue
                    }
                    // Only the value 1 enables the holiday exclusion.
                    if (sendSetting.isNopopNatlholiday == 1 && todayIsHoliday) {
                        logger.logInfo(TAG, "isHoliday -> true")
                        continue
                    }
                    if (isMatchNopopDate(nowDateHyphen, sendSetting.nopopDate)) {
                        logger.logInfo(TAG, "isMatchNopopDate -> true")
                        continue
                    }
                    // The first setting that passes every check decides, and the rest are not
                    // examined.
                    result = true
                    break
                }
            }
        }
        return result
    }

    /**
     * Both bounds use the UTC pattern yyyy-MM-dd'T'HH:mm:ss'Z', and either may be empty. An empty
     * from gives 0, meaning no lower bound, and an empty to gives 0, meaning no upper bound. A
     * parse failure rejects the content.
     */
    private fun isMatchPubFromTo(from: String, to: String): Boolean {
        val now = Date()
        val nowMilliseconds = now.time
        DebugLogger.logInfo(TAG, "isMatchPubFromTo  from:$from  to:$to")
        // A new SimpleDateFormat per call, so no formatter instance is shared between calls.
        val formatPubDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        formatPubDate.timeZone = TimeZone.getTimeZone("UTC")
        try {
            var startMilliSeconds: Long = 0
            if (from.isNotEmpty()) {
                val date = formatPubDate.parse(from)
                startMilliSeconds = date?.time ?:0
            }
            var endMilliSeconds: Long = 0
            if (to.isNotEmpty()) {
                val date = formatPubDate.parse(to)
                endMilliSeconds = date?.time ?:0
            }
            // Before start gives false. An end of 0 is open-ended. Otherwise now must not exceed
            // end, so now == end still passes.
            return if (nowMilliseconds < startMilliSeconds) false else endMilliSeconds == 0L || !(nowMilliseconds > endMilliSeconds)
        } catch (e: Exception) {
            DebugLogger.logInfo(TAG, "  parse error $e")
            return false
        }
    }

    /**
     * popupDay is a semicolon-separated list compared by exact string equality with
     * LibraryUtil.getDayName for the weekday number.
     */
    private fun isMatchPopupDay(dow: Int, popupDay: String): Boolean {
        val days = popupDay.split(";".toRegex()).toTypedArray()
        val dowName = LibraryUtil.getDayName(dow)
        for (info in days) {
            if (info == dowName) {
                return true
            }
        }
        return false
    }

    /**
     * nopopDate is a semicolon-separated list matched by exact equality against the yyyy-MM-dd
     * string.
     */
    private fun isMatchNopopDate(date: String, nopopDate: String): Boolean {
        val nopopDateArray = nopopDate.split(";".toRegex()).toTypedArray()
        for (d in nopopDateArray) {
            if (d == date) {
                return true
            }
        }
        return false
    }

    /**
     * A threshold of 0 or less disables the check. Otherwise an unknown (negative) level fails,
     * and a known level passes only at or below the threshold: threshold 30 with level 25 passes,
     * with level 40 fails.
     */
    private fun checkBatteryThreshold(batteryThreshold: Float): Boolean {
        val level = LibraryUtil.getBatteryLevel(context)
        val logger = DebugLogger
        logger.logInfo(TAG, "checkBatteryThreshold batteryThreshold:$batteryThreshold level:$level")
        return if (batteryThreshold > 0) {
            if (level < 0) {
                false
            } else {
                level <= batteryThreshold
            }
        } else true
    }

    /**
     * Reads the seconds timestamp savePopupLog stored under popup_<contentId>, e.g. popup_42, with
     * 0 meaning never shown. Interval 0 allows one showing ever, 1 once per calendar day, 2 every
     * time, and any other value never.
     */
    private fun checkPopupInterval(contentId: Long, popupInterval: Int): Boolean {
        val key = String.format(POPUP_LOG_FORMAT, contentId)
        val prevTimestampSec = pref.getInt(key, 0)
        return when(popupInterval) {
            0 -> prevTimestampSec == 0
            1 -> {
                val prevTime = Calendar.getInstance()
                // Stored as seconds in an Int, so it is widened before converting to milliseconds.
                prevTime.timeInMillis = prevTimestampSec.toLong() * 1000L

                val nowTime = Calendar.getInstance()
                // Uses the device's default time zone, not JST. A never-shown content has
                // timestamp 0, which falls on 1 January 1970, so the dates differ and this passes.
                prevTime[Calendar.DAY_OF_MONTH] != nowTime[Calendar.DAY_OF_MONTH] || prevTime[Calendar.MONTH] != nowTime[Calendar.MONTH] || prevTime[Calendar.YEAR] != nowTime[Calendar.YEAR]
            }
            2 -> true
            else -> false
        }
    }

    /**
     * Overwrites the previous timestamp for the content. apply() queues the write without
     * blocking.
     */
    internal fun savePopupLog(contentId: Long) {
        val editor = pref.edit()
        val key = String.format(POPUP_LOG_FORMAT, contentId)
        // Narrowed to Int because checkPopupInterval reads it back with getInt.
        editor.putInt(key, LibraryUtil.getCurrentTimeSeconds().toInt())
        editor.apply()
    }

    /**
     * Remote pushes arrive as JSON, and unparsable input is logged and dropped. The notification
     * is built on an AsyncTask worker because registerContentNotification downloads an image over
     * the network. The beacon id is 0, and no content log or popup timestamp is written here.
     */
    internal fun registerRemotePushContentNotification(jsonString: String) {
        val infoModel = ContentInfo.fromJson(jsonString)
        if (null == infoModel) {
            DebugLogger.logInfo(TAG, "parse faild. jsonString=$jsonString")
            return
        }
        @SuppressLint("StaticFieldLeak")
        val asyncTask: AsyncTask<Void, Void, Void?> = object : AsyncTask<Void, Void, Void?>() {
            override fun doInBackground(vararg params: Void?): Void? {
                registerContentNotification(0, infoModel)
                return null
            }
        }
        asyncTask.execute()
    }

    /**
     * Posts the notification without an image on the caller's thread, then records a PUSH log and
     * the popup timestamp so later checkPopupInterval calls see this showing.
     */
    internal fun registerBeaconContentNotification(beaconId: Long, info: ContentInfo) {
        val logger = DebugLogger
        logger.logInfo(TAG, "registerBeaconContentNotification() start")
        registerLocalContentNotification(beaconId, info)
        registerContentLog(LogCategory.PUSH, info.contentId, beaconId, info.groupId, info.userGroupId)
        savePopupLog(info.contentId)
        logger.logInfo(TAG, "registerBeaconContentNotification() end")
    }

    /**
     * displayTimeSeconds is the elapsed time since appState.locationTime, treating that value as
     * epoch milliseconds. The entry also carries the last stored location fields and the current
     * battery level.
     */
    private fun registerContentLog(logCategory: LogCategory, contentId: Long, beaconId: Long, groupId: Long, userGroupId: Long) {
        val logger = DebugLogger
        logger.logInfo(TAG, "registerContentLog() start")
        val appState = UserStatusDao.getInstance().getUserStatus()
        val displayTimeSeconds = (System.currentTimeMillis() - appState.locationTime) / 1000
        val batteryLevel = LibraryUtil.getBatteryLevel(context)
        LogStore.getInstance().insertContentsLog(
            logCategory, contentId, beaconId, groupId, userGroupId,
            LibraryUtil.getCurrentTimeSeconds(),
            appState.lastLat, appState.lastLon, appState.lastAlt, appState.lastAccuracy, appState.lastVerticalAccuracy,
            displayTimeSeconds, batteryLevel
        )
        logger.logInfo(TAG, "registerContentLog() end")
    }

    /**
     * Decodes first as UTF-8, which also turns '+' into a space, then substitutes the stored user
     * id for the placeholder. Any Throwable returns the input unchanged, undecoded.
     */
    private fun replaceUrlTemplate(urlString: String): String {
        var newUrlString = ""
        try {
            newUrlString = URLDecoder.decode(urlString, "UTF-8")
            val agreementInfo = BbSettingsDao.getInstance().getBbSettings()
            newUrlString = newUrlString.replace(AppConfig.userIdPlaceholder, agreementInfo.userId.toString())
        } catch (e: Throwable) {
            e.printStackTrace()
            return urlString
        }
        return newUrlString
    }

    private fun launchBrowser(url: String) {
        val logger = DebugLogger
        logger.logInfo(TAG, "launchBrowser() start url:$url")
        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an activity, as
        // in the other launch helpers.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
        logger.logInfo(TAG, "launchBrowser() end")
    }

    /**
     * Opens the URL inside the app's BbRichPushActivity instead of an external browser.
     */
    private fun launchWebView(url: String) {
        val logger = DebugLogger
        logger.logInfo(TAG, "launchWebView() start")
        val intent = Intent(context, BbRichPushActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(BbRichPushActivity.Companion.IntentKey.CONTENT_RICH_URL.key, url)
        context.startActivity(intent)
        logger.logInfo(TAG, "launchWebView() end")
    }

    /**
     * Shows the title and message in BbPopupActivity with the POPUP dialog style.
     */
    private fun launchPopup(title: String, message: String) {
        val logger = DebugLogger
        logger.logInfo(TAG, "launchPopup() start")
        val intent = Intent(context, BbPopupActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(BbPopupActivity.Companion.IntentKey.DIALOG_TITLE.key, title)
        intent.putExtra(BbPopupActivity.Companion.IntentKey.DIALOG_MESSAGE.key, message)
        intent.putExtra(BbPopupActivity.Companion.IntentKey.DIALOG_STYLE.key, DialogStyle.POPUP)
        context.startActivity(intent)
        logger.logInfo(TAG, "launchPopup() end")
    }

    private fun isNetworkConnected(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network at all counts as disconnected.
        val info = manager.activeNetworkInfo ?: return false
        return info.isConnected
    }

    /**
     * Current milliseconds reduced modulo Int.MAX_VALUE, so the result lies in 0 to
     * Int.MAX_VALUE-1.
     */
    private fun createUniqueId(): Int {
        return (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
    }

    /**
     * Returns the full image and a square thumbnail, or two nulls for an empty URL, no network, an
     * undecodable image, or an IO or IllegalArgument exception. rect is "left;top;width;height" as
     * fractions of the image, defaulting to 0.25;0;0.5;1. For an 800x600 image the default gives
     * 400x600 at (200,0), centred to 400x400 at (200,100).
     */
    private fun downloadImage(imageUrlStr: String?, rect: String?): Pair<Bitmap?, Bitmap?> {
        val logger = DebugLogger
        logger.logInfo(TAG, "downloadImage() start")
        if (imageUrlStr == null || imageUrlStr.isEmpty()) {
            logger.logInfo(TAG, "downloadImage() end")
            return Pair(null, null)
        }
        if (!isNetworkConnected()) {
            logger.logInfo(TAG, "downloadImage() network is disabled.")
            logger.logInfo(TAG, "downloadImage() end")
            return Pair(null, null)
        }
        try {
            val imageUrl = URL(imageUrlStr)
            val con = imageUrl.openConnection() as HttpURLConnection
            con.doInput = true
            // The stream is closed by use, and the connection is disconnected in finally whether
            // decoding succeeded or threw.
            val bigImage = try {
                con.connect()
                con.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                con.disconnect()
            }
            if (bigImage == null) {
                logger.logInfo(TAG, "downloadImage() end")
                return Pair(null, null)
            }

            // Any count other than four parts falls back to the default rect. A non-numeric part
            // throws NumberFormatException, an IllegalArgumentException, which the second catch
            // handles.
            val rectParts = if(rect!=null && rect.isNotEmpty()) rect.split(";").toTypedArray() else arrayOf()
            val rectLeft: Double
            val rectTop: Double
            val rectWidth: Double
            val rectHeight: Double
            if(rectParts.size == 4) {
                rectLeft = rectParts[0].toDouble()
                rectTop = rectParts[1].toDouble()
                rectWidth = rectParts[2].toDouble()
                rectHeight = rectParts[3].toDouble()
            } else {
                rectLeft = 0.25f.toDouble()
                rectTop = 0f.toDouble()
                rectWidth = 0.5f.toDouble()
                rectHeight = 1f.toDouble()
            }

            var left = bigImage.getWidth() * rectLeft
            var top = bigImage.getHeight() * rectTop
            var width = bigImage.getWidth() * rectWidth
            var height = bigImage.getHeight() * rectHeight

            // Trims the longer side around its centre so the crop becomes square.
            if(width<height) {
                val adjustDiff = height-width
                top += adjustDiff/2.0f
                height = width
            } else if(height<width) {
                val adjustDiff = width-height
                left += adjustDiff/2.0f
                width = height
            }

            // createBitmap throws IllegalArgumentException when the region leaves the image
            // bounds, which ends in the two-null result.
            val smallImage = Bitmap.createBitmap(bigImage, left.roundToInt(), top.roundToInt(), width.roundToInt(), height.roundToInt())
            val scale = context.resources.displayMetrics.density
            // 64 dp in pixels, e.g. 128 at density 2.
            val smallImageSize = (64 * scale).roundToInt()
            // Thumbnails smaller than 64 dp are stretched up to that size, and larger ones are
            // kept at their cropped size.
            val smallImageCorp = if(smallImageSize <= smallImage.width) { smallImage } else Bitmap.createScaledBitmap(smallImage, smallImageSize, smallImageSize, false)
            return Pair(bigImage, smallImageCorp)
        } catch (e: IOException) {
            logger.logInfo(TAG, "downloadImage end")
            return Pair(null, null)
        } catch (e: IllegalArgumentException) {
            logger.logInfo(TAG, "downloadImage end")
            return Pair(null, null)
        }
    }

    /**
     * Builds an explicit intent to the app's launcher activity carrying the beacon id, the content
     * and the creator holder, then posts the notification with an optional image. It returns
     * without posting when the package has no launch intent or component. The image download runs
     * on the calling thread.
     */
    private fun registerContentNotification(beaconId: Long, info: ContentInfo) {
        val logger = DebugLogger
        logger.logInfo(TAG, "registerContentNotification() start")
        val intent: Intent
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: run {
                // 起動用のIntentがない場合、通知できない
                logger.logInfo(TAG, "registerContentNotification() end")
                return
            }
        val startActivityClassName = launchIntent.component?.className ?: run {
            // 起動用のクラス名がない場合、通知できない
            logger.logInfo(TAG, "registerContentNotification() end")
            return
        }
        intent = Intent()
        intent.setClassName(context.packageName, startActivityClassName)
        // CLEAR_TOP reuses an existing launcher activity and removes activities above it in the
        // task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

        intent.putExtra(IntentExtraKey.BEACON_ID.getKey(), beaconId)
        intent.putExtra(IntentExtraKey.CONTENT.getKey(), info)
        // showLocalContent later accepts the tap only if this holder's getCreatorPackage equals
        // the app's package name.
        intent.putExtra(IntentExtraKey.NOTIFICATION_CREATOR.getKey(), PendingIntentHolder.createBroadcast(context))

        // 画像ダウンロード、通知
        val notificationId = createUniqueId()
        // Falls back to the application icon when no small icon was configured.
        val resId = if (smallIconResId == 0) context.applicationInfo.icon else smallIconResId
        val builder = NotificationCompat.Builder(context, channelId)
        // The request code comes from createUniqueId, separate from the notification id. The
        // intent is immutable, so the receiver gets exactly these extras.
        builder.setContentIntent(
            PendingIntent.getActivity(
                context,
                createUniqueId(),
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        )
        builder.setTicker(info.title)
        builder.setSmallIcon(resId)
        builder.setColor(notificationColor)
        builder.setContentTitle(info.title)
        builder.setContentText(info.message)
        builder.setWhen(System.currentTimeMillis())
        builder.setPriority(4)
        builder.setDefaults(Notification.DEFAULT_LIGHTS or Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
        builder.setAutoCancel(true)
        if (notificationGroupKey.length > 0) {
            builder.setGroup(notificationGroupKey)
        }
        // The image URL goes through the user-id template before download, and thumbnailRect
        // selects the thumbnail crop.
        val bitmapPair = downloadImage(replaceUrlTemplate(info.imageUrl), info.thumbnailRect)
        val bitmap = bitmapPair.first
        if (bitmap != null) {
            // Constructing the style with the builder attaches it, so the expanded notification
            // shows the image with the title and with the message as summary.
            val bigPictureStyle = NotificationCompat.BigPictureStyle(builder)
            bigPictureStyle.bigPicture(bitmap)
            bigPictureStyle.setBigContentTitle(info.title)
            bigPictureStyle.setSummaryText(info.message)
        }
        val largeIcon = bitmapPair.second
        // The square thumbnail becomes the large icon in the collapsed view.
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon)
        }
        notificationManager.notify(notificationId, builder.build())
        logger.logInfo(TAG, "registerContentNotification() end")
    }

    /**
     * Same intent and notification setup as registerContentNotification, but with no image
     * download, so it is called directly from the beacon path.
     */
    private fun registerLocalContentNotification(beaconId: Long, info: ContentInfo) {
        val logger = DebugLogger
        logger.logInfo(TAG, "registerLocalContentNotification() start")
        val intent: Intent
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: run {
                // 起動用のIntentがない場合、通知できない
                logger.logInfo(TAG, "registerContentNotification() end")
                return
            }
        val startActivityClassName = launchIntent.component?.className ?: run {
            // 起動用のクラス名がない場合、通知できない
            logger.logInfo(TAG, "registerContentNotification() end")
            return
        }
        intent = Intent()
        intent.setClassName(context.packageName, startActivityClassName)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

        intent.putExtra(IntentExtraKey.BEACON_ID.getKey(), beaconId)
        intent.putExtra(IntentExtraKey.CONTENT.getKey(), info)
        intent.putExtra(IntentExtraKey.NOTIFICATION_CREATOR.getKey(), PendingIntentHolder.createBroadcast(context))

        val notificationId = createUniqueId()
        val resId = if (smallIconResId == 0) context.applicationInfo.icon else smallIconResId
        val builder = NotificationCompat.Builder(context, channelId)
        builder.setContentIntent(
            PendingIntent.getActivity(
                context,
                createUniqueId(),
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        )
        builder.setTicker(info.title)
        builder.setSmallIcon(resId)
        builder.setColor(notificationColor)
        builder.setContentTitle(info.title)
        builder.setContentText(info.message)
        builder.setWhen(System.currentTimeMillis())
        builder.setPriority(4)
        builder.setDefaults(Notification.DEFAULT_LIGHTS or Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
        builder.setAutoCancel(true)
        if (notificationGroupKey.length > 0) {
            builder.setGroup(notificationGroupKey)
        }
        notificationManager.notify(notificationId, builder.build())
        logger.logInfo(TAG, "registerLocalContentNotification() end")
    }

    /**
     * Handles the extras that the launcher activity receives from a notification tap. It stops if
     * the creator holder is missing, comes from another package, or the content is absent. A
     * missing beacon id reads as 0.
     */
    fun showLocalContent(extras: Bundle) {
        val logger = DebugLogger
        logger.logInfo(TAG, "showLocalContent() start")
        val creatorInfo = extras.getParcelable<Parcelable>(IntentExtraKey.NOTIFICATION_CREATOR.getKey()) as? PendingIntentHolder
        if (creatorInfo == null) {
            // 通知元がない場合、何もしない.
            logger.logInfo(TAG, "creatorInfo is null")
            return
        }
        if (creatorInfo.getCreatorPackage() != context.packageName) {
            // 通知元の情報が異なる場合、処理しない
            logger.logInfo(TAG, "notification creator is different application. cratorInfo.packageName=" + creatorInfo.getCreatorPackage()
                + " context.packageName=" + context.packageName)
            return
        }

        val beaconId = extras.getLong(IntentExtraKey.BEACON_ID.getKey())
        val content = extras.getParcelable<Parcelable>(IntentExtraKey.CONTENT.getKey()) as? ContentInfo
        if (content == null) {
            logger.logInfo(TAG, "content is null")
            return
        }

        // Precedence: a non-empty url opens the browser, otherwise a non-empty richUrl opens the web
        // view, otherwise a popup is shown. A VIEW log is written after whichever launch ran.
        if (content.url.isNotEmpty()) {
            launchBrowser(replaceUrlTemplate(content.url))
        } else if (content.richUrl.isNotEmpty()) {
            launchWebView(replaceUrlTemplate(content.richUrl))
        } else {
            launchPopup(content.title, content.message)
        }
        // The VIEW log is written after whichever of the three launches ran.
        registerContentLog(LogCategory.VIEW, content.contentId, beaconId, content.groupId, content.userGroupId)
        logger.logInfo(TAG, "showLocalContent() end")
    }

    /**
     * Adopts a channel supplied by the host app and persists its id through the channelId
     * delegate. When that id differs from the default, the default channel is deleted if it
     * exists, leaving the supplied channel as the only one used.
     */
    fun setNotificationChannel(channel: NotificationChannel) {
        val logger = DebugLogger
        logger.logInfo(TAG, "setNotificationChannel() start")
        channelId = channel.id
        if (channelId != AppConfig.notificationsChannelId) {
            val defaultChannel = notificationManager.getNotificationChannel(AppConfig.notificationsChannelId)
            if (defaultChannel != null) {
                // システム生成のデフォルトチャンネルが存在したら削除
                logger.logInfo(TAG, "setNotificationChannel(): remove defualt channel")
                notificationManager.deleteNotificationChannel(AppConfig.notificationsChannelId)
            }
        }
        logger.logInfo(TAG, "setNotificationChannel() end")
    }

    /**
     * Deletes the channel with systemsChannelId if it is still registered. It runs once from init.
     */
    private fun removeOldChannel() {
        val logger = DebugLogger
        logger.logInfo(TAG, "removeOldChannel() start")
        val oldChannel = notificationManager.getNotificationChannel(AppConfig.systemsChannelId)
        if (oldChannel != null) {
            logger.logInfo(TAG, "removeOldChannel(): delete channel")
            notificationManager.deleteNotificationChannel(AppConfig.systemsChannelId)
        }
        logger.logInfo(TAG, "removeOldChannel() end")
    }

    /**
     * Registers the default channel id at high importance, named DEFAULT_CHANNEL_NAME unless a
     * name is given, and switches channelId back to the default id.
     */
    fun createNotificationChannel(channelName: String? = null) {
        val logger = DebugLogger
        logger.logInfo(TAG, "createNotificationChannel() start")

        val name = channelName ?: DEFAULT_CHANNEL_NAME
        val channel = NotificationChannel(AppConfig.notificationsChannelId, name, NotificationManager.IMPORTANCE_HIGH)
        notificationManager.createNotificationChannel(channel)
        channelId = AppConfig.notificationsChannelId
        logger.logInfo(TAG, "createNotificationChannel() end")
    }

    /**
     * Runs after the property initializers above, so notificationManager already exists when
     * removeOldChannel uses it.
     */
    init {
        val logger = DebugLogger
        logger.logInfo(TAG, "constructor start")
        removeOldChannel()
        logger.logInfo(TAG, "constructor end")
    }

    companion object {
        private const val TAG = "BbNotificationManager"
        private const val DEFAULT_CHANNEL_NAME = "BeaconBankシステム"
        private const val PREF_KEY_NOTIFICATION_CHANNEL_ID = "jp.valnerio.logic.channel.notification.channel.id"
        /**
         * Key pattern for the per-content popup timestamps.
         */
        private const val POPUP_LOG_FORMAT = "popup_%d"

        /**
         * The cached instance. Once it is set, later getInstance calls ignore the context they
         * pass.
         */
        private var INSTANCE: BbNotificationManager? = null

        /**
         * Returns the cached instance without locking. When none exists, it rechecks inside the
         * lock before constructing, so concurrent first calls build at most one instance under
         * that lock.
         */
        fun getInstance(context: Context): BbNotificationManager {
            // thread safeなシングルトンの実装(double lock)
            val instance = INSTANCE
            return if (instance == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = BbNotificationManager(context)
                    }
                    INSTANCE!!
                }
            } else instance
        }
    }
}
