package jp.solvolor.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.player.MainScreenRig;

/**
 * The older generation's own copies of the notices and app-info screens (package
 * jp.solvolor.Player), started by name as Android would, after the old splash's area check in
 * Tokyo (OldScreensTest's device and stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
public class OldCopiesTest {
    final OldScreensTest device = new OldScreensTest();

    @Before
    public void setUp() throws Exception {
        device.setUp();
    }

    @After
    public void tearDown() throws Exception {
        device.tearDown();
    }

    /** The notices list shows the area's notices; a tap opens the notice in the detail screen. */
    @Test
    public void theNoticesListOpensANoticeInTheDetail() throws Exception {
        device.splash();
        ActInformationList list = Robolectric.buildActivity(ActInformationList.class).setup().get();
        ListView rows = list.findViewById(R.id.lvInformationList);
        MainScreenRig.waitFor("the area's notices", () -> rows.getAdapter().getCount() > 0);

        shadowOf(rows).performItemClick(0);
        Intent next = shadowOf(device.app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActInformationDetail.class.getName(), next.getComponent().getClassName());
        ActInformationDetail detail = Robolectric.buildActivity(ActInformationDetail.class, next).setup().get();
        assertEquals("メンテナンスのお知らせ", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("2026/12/01", ((TextView) detail.findViewById(R.id.tvDate)).getText().toString());
    }

    /** The app-info screen shows the app information the backend downloaded. */
    @Test
    public void theAppInfoScreenShowsTheDownloadedAppInfo() throws Exception {
        ActAreaCheck splash = device.splash();
        ActAppInfo info = Robolectric.buildActivity(ActAppInfo.class).setup().get();
        TextView desc = info.findViewById(R.id.app_desc);
        MainScreenRig.waitFor("the app info", () -> desc.getText().length() > 0);
        assertEquals(splash.env.solvolor.getInfoXML(SolvolorEventListener.DL_APP_INFO).getData(), desc.getText().toString());
    }
}
