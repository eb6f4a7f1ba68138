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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/**
 * The main screen's beacon start (ActCustomSchema.startMonitoringBbManager) as the live SDK takes
 * it: monitoring runs, and a beacon heard afterwards has its content notified. The whole activity
 * does not start under Robolectric yet, so the method is called on it the way its start does.
 */
@RunWith(RobolectricTestRunner::class)
class ActCustomSchemaBeaconStartTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = BeaconTestSupport.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun theMainScreensBeaconStartMonitorsAndNotifiesAHeardBeaconsContent() {
        val app = RuntimeEnvironment.getApplication()
        val manager = BeaconTestSupport.startSdk(BeaconTestSupport.RecordingListener())
        // The app's launcher, which the SDK's notifications open; the user agreed to the terms.
        val launcher = android.content.ComponentName(app.packageName, InitTermActivity::class.java.name)
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
            android.content.IntentFilter(android.content.Intent.ACTION_MAIN).apply { addCategory(android.content.Intent.CATEGORY_LAUNCHER) })
        BbSettingsDao.getInstance().updateBbSettings(agreementTimeStamp = System.currentTimeMillis())

        val activity = Robolectric.buildActivity(ActCustomSchema::class.java).get()
        ActCustomSchema::class.java.getDeclaredMethod("startMonitoringBbManager")
            .apply { isAccessible = true }.invoke(activity)
        BeaconTestSupport.idle()

        assertTrue(manager.isMonitoringRunning)
        assertEquals(1, shadowOf(app.getSystemService(BluetoothManager::class.java).adapter.bluetoothLeScanner).activeScans.size)
        BleScanBroadcastReceiver().onReceive(app, BeaconTestSupport.scanIntent("B9407F30-F5F8-466E-AFF9-25556B57FE6D", 100, 1, -60))
        BeaconTestSupport.idle()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertTrue(posted.any { it.extras.getString("android.title") == "駅前キャンペーン" && it.channelId == "bb_notifications" })
        assertEquals(R.drawable.ic_status50_solvolor, posted.first().smallIcon.resId)
    }
}
