/*
 * Follows the beacon scan path from BLE scan deliveries to stored beacons, server logs and
 * listener callbacks. Tests start the SDK and monitoring through BeaconTestSupport. They hand scan
 * intents straight to BleScanBroadcastReceiver.onReceive and then idle. An exit is forced by
 * backdating last_detected in the CachedBeacon table and zeroing BeaconManager's private
 * lastCacheCleanTime. An empty scan delivery then lets the cache be cleaned. Other tests cover the
 * beacon attribute map, a scan restart after Bluetooth is switched back on, and that repeated
 * send-limit requests add no LiveData observers to WorkManager's database.
 */
package jp.valnerio.receiver

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.impl.WorkManagerImpl
import app.beacon.model.BeaconEventType
import app.beacon.scan.BeaconManager
import app.database.DatabaseHelper
import app.geo.dao.BbSettingsDao
import app.geo.dao.GeoDao
import app.geo.dao.LogStore
import app.geo.dao.CachedBeaconDao
import app.valnerio.core.BeaconTestSupport
import jp.valnerio.model.UserGroupInfo
import jp.valnerio.worker.api.contentsendlimit.ContentSendLimitWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BeaconRoutes
import server.StandInServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BleScanBroadcastReceiverTest {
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
    fun aRegisteredBeaconEntersAndExitsAndAnUnknownOneIsAskedAbout() {
        val app = RuntimeEnvironment.getApplication()
        val listener = BeaconTestSupport.RecordingListener()
        val manager = BeaconTestSupport.startSdk(listener)
        BeaconTestSupport.startMonitoring(manager)

        val scanner = app.getSystemService(BluetoothManager::class.java).adapter.bluetoothLeScanner
        // Monitoring must have registered exactly one scan that delivers through a PendingIntent.
        // single() fails on none or on several.
        val scan = shadowOf(scanner).activeScans.single()
        assertNotNull(scan.pendingIntent())
        // The one scan filter matches on manufacturer data, so only the manufacturer id and the
        // first two data bytes are checked.
        val filter = scan.scanFilters().single()
        assertEquals(0x4C, filter.manufacturerId)
        assertEquals(listOf<Byte>(0x02, 0x15), filter.manufacturerData!!.take(2))

        BleScanBroadcastReceiver().onReceive(app, BeaconTestSupport.scanIntent("B9407F30-F5F8-466E-AFF9-25556B57FE6D", 100, 1, -60))
        BeaconTestSupport.idle()

        // BeaconRoutes.latest() holds what the server received. The device record is found by the
        // user id the SDK keeps in its settings.
        val device = BeaconRoutes.latest().device(BbSettingsDao.getInstance().getBbSettings().userId)
        // Event 1 logged for beacon 1001, the id the server's beacon list gives this UUID, is the
        // enter record.
        assertTrue(device.beaconLogs.any { it.get("event").asInt == 1 && it.get("beacon_id").asLong == 1001L })
        assertEquals(listOf(1001L), listener.enters)

        // A second beacon with its own address. The checks below expect it stored as beacon 2001
        // and flagged as found by wildcard.
        BleScanBroadcastReceiver().onReceive(app, BeaconTestSupport.scanIntent("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", 7, 9, -70, "00:11:22:33:44:66"))
        BeaconTestSupport.idle()
        val shared = GeoDao.getInstance().getBeacon(2001)!!
        assertTrue(shared.wildcardDetected)
        assertEquals("12", shared.groupIds)

        // A minute and more without hearing the beacon: the next scan delivery lets it exit.
        DatabaseHelper.getInstance().openHelper.writableDatabase
            .execSQL("UPDATE CachedBeacon SET last_detected = ?", arrayOf<Any>(System.currentTimeMillis() - 120_000))
        // A lastCacheCleanTime of 0 puts the previous clean at the epoch. The time since the last
        // clean then cannot hold back the next one.
        BeaconManager::class.java.getDeclaredField("lastCacheCleanTime")
            .apply { isAccessible = true }.setLong(BeaconManager.getOrCreate(app), 0L)
        // An empty result list means no beacon is heard. The delivery only gives the receiver a
        // chance to clean the cache.
        BleScanBroadcastReceiver().onReceive(app, BeaconTestSupport.scanIntent(arrayListOf()))
        BeaconTestSupport.idle()
        // Event 2 for beacon 1001 is the exit record, matching the exit the listener sees below.
        assertTrue(device.beaconLogs.any { it.get("event").asInt == 2 && it.get("beacon_id").asLong == 1001L })
        assertTrue(listener.exits.contains(1001L))
    }

    @Test
    fun anEnteredBeaconReportsItsUserGroupWithTheContentNotified() {
        val app = RuntimeEnvironment.getApplication()
        val listener = BeaconTestSupport.RecordingListener()
        BeaconTestSupport.startMonitoring(BeaconTestSupport.startSdk(listener))

        BleScanBroadcastReceiver().onReceive(app, BeaconTestSupport.scanIntent("B9407F30-F5F8-466E-AFF9-25556B57FE6D", 100, 1, -60))
        BeaconTestSupport.idle()

        // Beacon 1001's group 11 has user group 31, which holds content 501.
        val userGroups = listener.userGroups.map { it as UserGroupInfo }
        // One user group, 31, holding the single content 501.
        assertEquals(listOf(31L to listOf(501L)), userGroups.map { it.id to it.contentIds })
    }

    @Test
    fun anUnknownBeaconThatExitsLeavesAnotherUnknownOneInRange() {
        val app = RuntimeEnvironment.getApplication()
        BeaconTestSupport.startMonitoring(BeaconTestSupport.startSdk(BeaconTestSupport.RecordingListener()))
        val uuid = "11111111-2222-3333-4444-555555555555"
        // Both scans share the UUID and differ in the third argument, which the SQL below matches
        // as minor, and in address. Both are delivered before a single idle.
        BleScanBroadcastReceiver().onReceive(app, BeaconTestSupport.scanIntent(uuid, 1, 1, -60, "00:11:22:33:44:01"))
        BleScanBroadcastReceiver().onReceive(app, BeaconTestSupport.scanIntent(uuid, 1, 2, -60, "00:11:22:33:44:02"))
        BeaconTestSupport.idle()

        // Only the first one has not been heard for two minutes.
        DatabaseHelper.getInstance().openHelper.writableDatabase
            .execSQL("UPDATE CachedBeacon SET last_detected = ? WHERE minor = 1", arrayOf<Any>(System.currentTimeMillis() - 120_000))
        BeaconManager::class.java.getDeclaredField("lastCacheCleanTime")
            .apply { isAccessible = true }.setLong(BeaconManager.getOrCreate(app), 0L)
        BleScanBroadcastReceiver().onReceive(app, BeaconTestSupport.scanIntent(arrayListOf()))
        BeaconTestSupport.idle()
        // Only minor 2 remains, so cleaning removed the stale entry alone and not every beacon
        // with that UUID.
        assertEquals(listOf(2), CachedBeaconDao.getInstance().allBeacons.map { it.minor })
    }

    @Test
    fun theAttributesAskedForCarryTheBeaconsPosition() {
        // Named arguments set only the position, and every other field keeps its default.
        val beacon = app.geo.model.BeaconInfo(latitude = 35.6812, longitude = 139.7671, altitude = 12.5)
        val attributes = BeaconManager.getOrCreate(RuntimeEnvironment.getApplication())
            .createBeaconAttributesMap(beacon, "latitude,longitude,altitude")
        // Each name in the comma-separated list maps to that field's value as a string, so
        // altitude 12.5 becomes "12.5".
        assertEquals(mapOf("latitude" to "35.6812", "longitude" to "139.7671", "altitude" to "12.5"), attributes)
    }

    @Test
    fun scanningStartsAgainWhenBluetoothIsSwitchedBackOn() {
        val app = RuntimeEnvironment.getApplication()
        BeaconTestSupport.startMonitoring(BeaconTestSupport.startSdk(BeaconTestSupport.RecordingListener()))
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        val leScanner = adapter.bluetoothLeScanner
        val scanner = shadowOf(leScanner)

        // The user switches Bluetooth off: the platform ends the scan with the radio.
        leScanner.stopScan(scanner.activeScans.single().pendingIntent())
        shadowOf(adapter).setEnabled(false)
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF)
        // The state change is delivered by calling the receiver directly, after the shadow adapter
        // has been put in the matching state.
        BluetoothBroadcastReceiver().onReceive(app, Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
            .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))

        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        BluetoothBroadcastReceiver().onReceive(app, Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
            .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        // Exactly one active scan afterwards means scanning restarted once, not twice.
        assertEquals(1, scanner.activeScans.size)
    }

    @Test
    fun enterEventsWhileASendLimitCheckIsPendingLeaveNoObserversBehind() {
        val app = RuntimeEnvironment.getApplication()
        BeaconTestSupport.startMonitoring(BeaconTestSupport.startSdk(BeaconTestSupport.RecordingListener()))
        // A send-limit check that has not run yet; KEEP ignores the requests made meanwhile.
        val workManager = WorkManagerImpl.getInstance(app)
        // KEEP only applies to work with the same unique name, so this name has to be the one the
        // manager's requests use. The one-hour delay keeps the work pending for the whole test.
        workManager.enqueueUniqueWork("jp.valnerio.worker.api.ContentSendLimitWorker", ExistingWorkPolicy.KEEP,
            OneTimeWorkRequest.Builder(ContentSendLimitWorker::class.java).setInitialDelay(1, TimeUnit.HOURS).build())
        BeaconTestSupport.idle()
        // The WorkInfo LiveData that have an observer.
        val tracker = workManager.workDatabase.invalidationTracker
        // Reads Room's private invalidation tracker fields by reflection. getDeclaredField throws
        // if those private names differ.
        val container = tracker.javaClass.getDeclaredField("mInvalidationLiveDataContainer").apply { isAccessible = true }.get(tracker)
        val observed = container.javaClass.getDeclaredField("mLiveDataSet").apply { isAccessible = true }.get(container) as Set<*>
        // The count is taken after the pending work exists, so only observers added by the calls
        // below can change it.
        val before = observed.size

        // Three requests that KEEP ignores. If each left an observer behind, the set would grow by
        // three.
        repeat(3) {
            BeaconManager.getOrCreate(app).enqueueContentSendLimitAndPushNotify(BeaconEventType.ENTER, emptyList(),
                1001L, -60, emptyList(), emptyList(), emptyMap())
        }
        BeaconTestSupport.idle()
        assertEquals(before, observed.size)
    }
}
