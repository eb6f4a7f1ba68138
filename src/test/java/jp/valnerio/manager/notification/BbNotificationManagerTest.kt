/*
 * Checks how the contents of an entered beacon become notifications and what tapping one opens.
 * enterStationBeacon starts the SDK and monitoring, sets a location and delivers one scan result,
 * then returns every posted notification. The first test replays a notification's tap by passing
 * its saved intent extras to showLocalContent. The second builds rich-content extras by hand. The
 * third feeds a certificate error to the rich-content screen's WebViewClient and records how the
 * handler is answered after the user confirms the warning.
 */
package jp.valnerio.manager.notification

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.webkit.SslErrorHandler
import android.webkit.WebView
import app.config.ViewIds
import app.geo.LocationTracker
import app.valnerio.core.BeaconTestSupport
import jp.valnerio.activity.BbRichPushActivity
import jp.valnerio.receiver.BleScanBroadcastReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class BbNotificationManagerTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = BeaconTestSupport.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun enterStationBeacon(): List<android.app.Notification> {
        val app = RuntimeEnvironment.getApplication()
        val manager = BeaconTestSupport.startSdk(BeaconTestSupport.RecordingListener())
        BeaconTestSupport.startMonitoring(manager)
        // The device stands by the shop the conditional content is about.
        LocationTracker.getInstance(app).updateLocation(Location("fused").apply {
            latitude = 35.6813; longitude = 139.7670; accuracy = 10f; time = System.currentTimeMillis()
        })
        BleScanBroadcastReceiver().onReceive(app, BeaconTestSupport.scanIntent("B9407F30-F5F8-466E-AFF9-25556B57FE6D", 100, 1, -60))
        BeaconTestSupport.idle()
        val nm = app.getSystemService(NotificationManager::class.java)
        // The list comes from the shadow NotificationManager and holds every notification posted
        // so far.
        return shadowOf(nm).allNotifications
    }

    @Test
    fun anEnteredBeaconsContentsArePostedAndATapOpensTheBrowser() {
        val app = RuntimeEnvironment.getApplication()
        val posted = enterStationBeacon()

        // "android.title" is the extras key under which the platform's notification builder stores
        // the title.
        val titles = posted.map { it.extras.getString("android.title") }
        // 501 is sent on enter, 502 only on exit, 503 once the server finds its condition met.
        assertEquals(setOf("駅前キャンペーン", "店舗の近くにいます"), titles.toSet())
        assertTrue(posted.all { it.channelId == "bb_notifications" })

        val campaign = posted.first { it.extras.getString("android.title") == "駅前キャンペーン" }
        // savedIntent is the intent wrapped in the PendingIntent. Passing its extras to
        // showLocalContent does what a tap would do, with no real tap.
        val tapped = shadowOf(campaign.contentIntent).savedIntent
        BbNotificationManager.getInstance(app).showLocalContent(tapped.extras!!)
        // The activity that showLocalContent starts is read from the shadow application.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/campaign", opened.dataString)
    }

    @Test
    fun aTappedRichContentOpensTheWebViewScreen() {
        val app = RuntimeEnvironment.getApplication()
        BeaconTestSupport.startSdk(BeaconTestSupport.RecordingListener())
        // A hand-made content with a rich URL. It is expected to open BbRichPushActivity rather
        // than a browser.
        val info = jp.valnerio.model.ContentInfo(502, richUrl = "https://example.org/rich", title = "リッチなお知らせ")
        val extras = android.os.Bundle().apply {
            putParcelable("BB_Content", info)
            putParcelable("BB_NotificationCreator", jp.valnerio.model.PendingIntentHolder.createBroadcast(app))
        }
        BbNotificationManager.getInstance(app).showLocalContent(extras)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(BbRichPushActivity::class.java.name, opened.component!!.className)
        assertEquals("https://example.org/rich", opened.getStringExtra(BbRichPushActivity.Companion.IntentKey.CONTENT_RICH_URL.key))
    }

    @Test
    fun aCertificateErrorOnTheRichContentIsNotProceededPast() {
        BeaconTestSupport.startSdk(BeaconTestSupport.RecordingListener())
        val intent = Intent(RuntimeEnvironment.getApplication(), BbRichPushActivity::class.java)
            .putExtra(BbRichPushActivity.Companion.IntentKey.CONTENT_RICH_URL.key, "https://example.org/rich")
        val activity = Robolectric.buildActivity(BbRichPushActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(ViewIds.webView)
        val answers = mutableListOf<String>()
        // The handler only records whether the client answered proceed or cancel.
        val handler = object : SslErrorHandler() {
            override fun proceed() { answers.add("proceed") }
            override fun cancel() { answers.add("cancel") }
        }
        // The error argument itself is passed as null.
        shadowOf(webView).webViewClient.onReceivedSslError(webView, handler, null)
        BeaconTestSupport.idle()

        // The user taps OK on the certificate warning.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        BeaconTestSupport.idle()
        // The positive button still leads to cancel, and proceed is never called.
        assertEquals(listOf("cancel"), answers)
    }
}
