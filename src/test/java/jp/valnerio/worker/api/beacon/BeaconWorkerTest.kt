/*
 * Starts the SDK and checks that, once its key is authorised, the server's beacon list, groups,
 * geofence, holidays and location update interval are stored locally. It also checks that
 * BeaconWorker's periodic work is left enqueued. Every expected value is what the local server
 * returns.
 */
package jp.valnerio.worker.api.beacon

import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.config.AppConfig
import app.geo.dao.GeoDao
import app.geo.dao.HolidayDao
import app.util.SharedPrefsUtil
import app.valnerio.core.BeaconTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class BeaconWorkerTest {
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
    fun afterTheKeyIsAuthorisedTheBeaconListIsStoredAndRefreshedPeriodically() {
        BeaconTestSupport.startSdk(BeaconTestSupport.RecordingListener())
        val app = RuntimeEnvironment.getApplication()

        val beacon = GeoDao.getInstance().getBeacon(1001)!!
        assertEquals("B9407F30-F5F8-466E-AFF9-25556B57FE6D", beacon.uuid)
        assertEquals(listOf(11L), beacon.groups.map { it.id })
        // Beacon 1001 has one group, 11, whose contents come back in the order 501 then 502.
        assertEquals(listOf(501L, 502L), beacon.groups[0].contents.map { it.id })
        assertEquals(listOf(31L), beacon.groups[0].userGroups.map { it.id })
        val geofence = GeoDao.getInstance().getAllGeofences().single()
        assertEquals(71L, geofence.id)
        // A delta of 0.0 demands the exact radius.
        assertEquals(200.0, geofence.radius, 0.0)
        assertTrue(HolidayDao.getInstance().isHoliday("2026-01-01"))
        // The location update interval sent by the server is stored in shared preferences as 3600.
        assertEquals(3600, SharedPrefsUtil.getInt(app, AppConfig.locationPrefName, AppConfig.locationUpdateIntervalKey))

        // The periodic work is found by tag, using the worker's class name. ENQUEUED means it is
        // scheduled and not running.
        val periodic = WorkManager.getInstance(app).getWorkInfosByTag(BeaconWorker::class.java.name).get()
        assertTrue(periodic.any { it.state == WorkInfo.State.ENQUEUED })
    }
}
