/*
 * Runs GeofenceManager against the SDK that BeaconTestSupport starts, with a server that setUp
 * starts and tearDown stops. The single test reports the same coordinates twice through
 * updateGeofenceStatus. It checks that geofence 71 is entered only after its stored priority time
 * is made 11 s old, and that a notification is posted. It then checks that onExit marks the
 * geofence as exited and writes a log row for it.
 */
package geofence

import android.app.NotificationManager
import app.geo.dao.GeoDao
import app.geo.dao.LogStore
import app.valnerio.core.BeaconTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class GeofenceManagerTest {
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
    fun stayingInsideTheParkEntersItsGeofenceAndLeavingItExits() {
        val app = RuntimeEnvironment.getApplication()
        val manager = BeaconTestSupport.startSdk(BeaconTestSupport.RecordingListener())
        BeaconTestSupport.startMonitoring(manager)
        val geofences = GeofenceManager.getInstance(app)

        // First reading inside: only remembered. Once it has been inside for longer than the
        // wait (the first reading is made 11 s old), the next reading enters.
        geofences.updateGeofenceStatus(35.6852, 139.7528, 10f)
        // After the first reading inside, geofence 71 is only remembered, not entered.
        assertTrue(!GeoDao.getInstance().getGeofence(71)!!.isEnter())
        // Back-dates priorityTime by 11 000 ms instead of waiting, so the next reading counts as a
        // stay longer than the wait.
        GeoDao.getInstance().updateGeofence(71, priorityTime = System.currentTimeMillis() - 11_000)
        geofences.updateGeofenceStatus(35.6852, 139.7528, 10f)
        // Runs the work the enter queued, including posting the notification.
        BeaconTestSupport.idle()

        assertTrue(GeoDao.getInstance().getGeofence(71)!!.isEnter())
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // distinct() lets the check pass even if the same title is posted more than once.
        assertEquals(listOf("駅前キャンペーン"), posted.map { it.extras.getString("android.title") }.distinct())

        // The receiver's path for a Play-services exit of the same geofence.
        geofences.onExit("71")
        assertTrue(GeoDao.getInstance().getGeofence(71)!!.isExit())
        val logs = LogStore.getInstance().loadBeaconLogs(Long.MAX_VALUE, 100)
        // The exit must leave a log row for id 71 with event kind 2 and group ids "12".
        assertTrue(logs.any { it.beaconId == 71L && it.eventKind == 2 && it.groupIds == "12" })
    }
}
