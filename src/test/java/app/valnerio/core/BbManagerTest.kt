package app.valnerio.core

import app.beacon.model.BbErrorCode
import app.geo.dao.BbSettingsDao
import app.geo.dao.SdkConfigDao
import app.geo.dao.UserStatusDao
import app.geo.model.ApiKeyStatus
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
class BbManagerTest {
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
    fun initializeAuthorisesTheKeyAndStoresTheServerSettings() {
        val manager = BbManager.getInstance(RuntimeEnvironment.getApplication())
        val listener = BeaconTestSupport.RecordingListener()
        manager.listener = listener

        manager.initialize2(BeaconTestSupport.API_KEY)
        BeaconTestSupport.idle()

        assertEquals(listOf(BbErrorCode.BB_APIKEY_AUTHORIZED to ""), listener.errors)
        assertEquals(ApiKeyStatus.AUTHORIZED.code, UserStatusDao.getInstance().getUserStatus().apikeyAuthorized)
        assertTrue(BbSettingsDao.getInstance().getBbSettings().userId > 0)
        assertEquals(10, SdkConfigDao.getInstance().getSdkConfig().scanInterval)
        assertEquals(900, SdkConfigDao.getInstance().getSdkConfig().getStatusInterval)
    }

    @Test
    fun anUnknownKeyEndsInAWorkerErrorWithTheServersReason() {
        val manager = BbManager.getInstance(RuntimeEnvironment.getApplication())
        val listener = BeaconTestSupport.RecordingListener()
        manager.listener = listener

        manager.initialize2("not-a-key")
        BeaconTestSupport.idle()

        assertEquals(listOf(BbErrorCode.BB_ERROR_WORKER to "Invalid API Key."), listener.errors)
        assertEquals(ApiKeyStatus.NOT_AUTHORIZED.code, UserStatusDao.getInstance().getUserStatus().apikeyAuthorized)
    }
}
