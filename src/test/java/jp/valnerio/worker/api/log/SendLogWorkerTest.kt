/*
 * Stores one beacon log, one content log and one location log, then sets new extra info through
 * the SDK manager. It checks that the server received the new value and all three logs, and that
 * the local store is empty afterwards. The test therefore expects setting extras to also send
 * whatever logs are pending.
 */
package jp.valnerio.worker.api.log

import app.beacon.model.BeaconEventType
import app.beacon.model.BeaconTargetType
import app.beacon.model.LogCategory
import app.geo.dao.BbSettingsDao
import app.geo.dao.LogStore
import app.valnerio.core.BeaconTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.BeaconRoutes
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class SendLogWorkerTest {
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
    fun newExtrasSendTheStoredLogsWhichAreThenCleared() {
        val manager = BeaconTestSupport.startSdk(BeaconTestSupport.RecordingListener())
        val store = LogStore.getInstance()
        // Current time in whole epoch seconds, with milliseconds dropped. It is used as the event
        // time for every log below.
        val now = System.currentTimeMillis() / 1000
        store.insertBeaconLog(BeaconTargetType.TARGET_BEACON, BeaconEventType.ENTER, now, 1001, "00:11:22:33:44:55", 1,
            35.68, 139.76, 0.0, 5f, 3f, 2, -60, "11", 0, 1.1f)
        store.insertContentsLog(LogCategory.PUSH, 501, 1001, 11, 0, now, 35.68, 139.76, 0.0, 5f, 3f, 2, 0.8f)
        store.insertLocationLog(35.68, 139.76, 0.0, 5f, 3f, now, now, "")

        manager.setExtraInfo2("install-1", "")
        BeaconTestSupport.idle()

        // The device record is looked up by the user id the SDK stored, as in the other beacon
        // tests.
        val device = BeaconRoutes.latest().device(BbSettingsDao.getInstance().getBbSettings().userId)
        assertEquals("install-1", device.extra1)
        assertTrue(device.beaconLogs.any { it.get("beacon_id").asLong == 1001L && it.get("event").asInt == 1 })
        // Content 501 logged under the PUSH category arrives on the server with log_category 1.
        assertTrue(device.contentLogs.any { it.get("content_id").asLong == 501L && it.get("log_category").asInt == 1 })
        assertEquals(1, device.locationLogs.size)
        // Each load asks for the largest possible Long and up to 100 rows, so any log left behind
        // would come back.
        assertTrue(store.loadBeaconLogs(Long.MAX_VALUE, 100).isEmpty())
        assertTrue(store.loadContentsLogs(Long.MAX_VALUE, 100).isEmpty())
        assertTrue(store.loadLocationLogs(Long.MAX_VALUE, 100).isEmpty())
    }
}
