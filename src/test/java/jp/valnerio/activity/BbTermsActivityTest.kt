/*
 * Opens BbTermsActivity with an API key in its intent. It checks the terms page address and what
 * agreeing or declining stores and reports to the SDK listener. It also checks that, when the
 * intent asks for it, the agree button stays disabled until the page is scrolled. Each test first
 * starts the SDK through BeaconTestSupport against the local server.
 */
package jp.valnerio.activity

import android.content.Intent
import android.webkit.WebView
import android.widget.Button
import app.beacon.model.BbErrorCode
import app.config.ViewIds
import app.geo.dao.BbSettingsDao
import app.valnerio.core.BeaconTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class BbTermsActivityTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = BeaconTestSupport.start()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * The listener's errors are cleared after the SDK starts. The later equality checks then see
     * only what the terms screen reports.
     */
    private fun open(listener: BeaconTestSupport.RecordingListener): BbTermsActivity {
        BeaconTestSupport.startSdk(listener)
        listener.errors.clear()
        val intent = Intent(RuntimeEnvironment.getApplication(), BbTermsActivity::class.java)
            .putExtra(BbTermsActivity.KEY_API_KEY, BeaconTestSupport.API_KEY)
        return Robolectric.buildActivity(BbTermsActivity::class.java, intent).setup().get()
    }

    @Test
    fun theTermsPageIsShownAndAgreeingIsStored() {
        val listener = BeaconTestSupport.RecordingListener()
        val activity = open(listener)

        // Robolectric's WebView shadow records the last URL passed to it. The test can check the
        // address built from the server base, the terms path and the key without any page being
        // loaded.
        val page = shadowOf(activity.findViewById<WebView>(ViewIds.wb_bb_terms)).lastLoadedUrl
        assertEquals(server.baseUrl() + "/bbsdkapi/v1/terms_of_use?key=" + BeaconTestSupport.API_KEY, page)

        activity.findViewById<Button>(ViewIds.btn_bb_agree).performClick()
        // Agreeing stores a time above zero. The decline test expects the timestamp to stay at 0.
        assertTrue(BbSettingsDao.getInstance().getBbSettings().agreementTimeStamp > 0)
        // The outcome reaches the listener as a code paired with an empty message, in its error
        // list.
        assertEquals(listOf(BbErrorCode.BB_TERMS_AGREED to ""), listener.errors)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun scrollingToTheBottomEnablesAgreeing() {
        // Unlike open, this test does not clear the listener, because it asserts nothing about it.
        BeaconTestSupport.startSdk(BeaconTestSupport.RecordingListener())
        val intent = Intent(RuntimeEnvironment.getApplication(), BbTermsActivity::class.java)
            .putExtra(BbTermsActivity.KEY_API_KEY, BeaconTestSupport.API_KEY)
            .putExtra(BbTermsActivity.KEY_NEED_SCROLL_TO_AGREE, true)
        val activity = Robolectric.buildActivity(BbTermsActivity::class.java, intent).setup().get()
        val agree = activity.findViewById<Button>(ViewIds.btn_bb_agree)
        assertFalse(agree.isEnabled)

        // The scroll offset is far past the page height, so the view is at its bottom whatever the
        // content.
        activity.findViewById<WebView>(ViewIds.wb_bb_terms).scrollTo(0, 10_000)
        assertTrue(agree.isEnabled)
    }

    @Test
    fun notAgreeingStoresNoAgreement() {
        val listener = BeaconTestSupport.RecordingListener()
        val activity = open(listener)

        activity.findViewById<Button>(ViewIds.btn_bb_not_agree).performClick()
        assertEquals(0L, BbSettingsDao.getInstance().getBbSettings().agreementTimeStamp)
        assertEquals(listOf(BbErrorCode.BB_TERMS_NOTAGREED to ""), listener.errors)
    }
}
