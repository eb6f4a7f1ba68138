package jp.solvolor.player

import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import app.geo.dao.BbSettingsDao
import app.valnerio.core.BeaconTestSupport
import jp.valnerio.receiver.BleScanBroadcastReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.Shadows.shadowOf
import server.BeaconRoutes
import server.StandInServer

/**
 * The main screen's beacon start (ActCustomSchema.startMonitoringBbManager, from the launcher) as
 * the live SDK takes it: monitoring runs, the area's install id goes to the server with the logs,
 * a beacon heard afterwards has its content notified, and its tap opens the content through the launcher.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ActCustomSchemaBeaconStartTest {
    private lateinit var rig: TabScreensRig
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        rig = TabScreensRig()
        server = BeaconTestSupport.start()
    }

    @After
    fun tearDown() {
        server.stop()
        rig.stop()
    }

    @Test
    fun theMainScreensBeaconStartMonitorsAndNotifiesAHeardBeaconsContent() {
        val app = rig.app
        // The SDK authorised with the stand-in's key (App1's is a placeholder the stand-in does
        // not know), and the user agreed to its terms.
        val manager = BeaconTestSupport.startSdk(BeaconTestSupport.RecordingListener())
        BbSettingsDao.getInstance().updateBbSettings(agreementTimeStamp = System.currentTimeMillis())

        val act = rig.launch()
        BeaconTestSupport.idle()

        assertTrue(manager.isMonitoringRunning)
        val device = BeaconRoutes.latest().device(BbSettingsDao.getInstance().getBbSettings().userId)
        assertEquals(act.solvolor.areaAuthResult.installID, device.extra1)
        assertEquals(1, shadowOf(app.getSystemService(BluetoothManager::class.java).adapter.bluetoothLeScanner).activeScans.size)
        BleScanBroadcastReceiver().onReceive(app, BeaconTestSupport.scanIntent("B9407F30-F5F8-466E-AFF9-25556B57FE6D", 100, 1, -60))
        BeaconTestSupport.idle()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        val content = posted.first { it.channelId == "bb_notifications" }
        assertEquals("駅前キャンペーン", content.extras.getString("android.title"))
        assertEquals(R.drawable.ic_status50_solvolor, content.smallIcon.resId)

        rig.start(shadowOf(content.contentIntent).savedIntent)
        var opened: android.content.Intent? = null
        MainScreenRig.waitFor("the content") {
            opened = shadowOf(app).nextStartedActivity ?: opened
            opened?.action == android.content.Intent.ACTION_VIEW
        }
        assertEquals("https://example.org/campaign", opened!!.dataString)
    }
}
