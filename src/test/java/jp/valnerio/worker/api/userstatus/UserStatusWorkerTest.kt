package jp.valnerio.worker.api.userstatus

import android.os.Looper
import app.geo.dao.BbSettingsDao
import app.geo.dao.GeoDao
import app.geo.dao.UserStatusDao
import app.valnerio.core.BeaconTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.BeaconRoutes
import server.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UserStatusWorkerTest {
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
    fun statusTokenAndDownloadGroupsReachTheDeviceAndTheServer() {
        val manager = BeaconTestSupport.startSdk(BeaconTestSupport.RecordingListener())

        assertTrue(UserStatusDao.getInstance().getUserStatus().lastCheckUserStatusTime > 0)
        assertEquals(0, UserStatusDao.getInstance().getUserStatus().userStatus)

        manager.onNewFcmToken("fcm-token-1")
        // The registration waits 5 s (WorkManager measures it on the wall clock).
        Thread.sleep(5_100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val deviceId = BbSettingsDao.getInstance().getBbSettings().userId
        assertEquals("fcm-token-1", BeaconRoutes.latest().device(deviceId).token)

        val downloaded = GeoDao.getInstance().getBeacon(3001)!!
        assertTrue(downloaded.downloadGroupBeacon)
        assertEquals("13", downloaded.groupIds)
        assertTrue(UserStatusDao.getInstance().getUserStatus().downloadgroupsExpires > System.currentTimeMillis() / 1000)
    }
}
