package jp.solvolor.LibClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import server.StandInServer;

/** The help loaded into the cache as the help screen does, its pages read back after a trip through the fragment arguments. */
@RunWith(RobolectricTestRunner.class)
public class SolvolorHowtoTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void helpPagesLoadedAndRebuiltFromArguments() {
        HTTPClient client = new HTTPClient(30000, 3, "howto", new CancelChecker() {
            @Override public boolean isCancelled() { return false; }
        });
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "howto");
        File xml = client.getFile(dir, new String[]{server.baseUrl() + "/howto/howto.xml"}, null);
        assertNotNull(xml);

        SolvolorHowto.Map map = SolvolorHowto.decodeMap(SolvolorHowto.parse(xml).encodeBundle());

        SolvolorHowto root = map.get("root");
        assertEquals("使い方", root.title);
        assertFalse(root.hasImage());
        assertEquals(3, root.list_entry.size());
        assertEquals(null, root.list_entry.get(0).id);
        assertEquals("はじめての方へ", root.list_entry.get(0).title);
        assertEquals("play", root.list_entry.get(1).id);

        SolvolorHowto play = map.get(root.list_entry.get(1).id);
        assertTrue(play.hasImage());
        assertEquals(2, play.list_image.size());
        assertNotNull(client.getHTTP(play.list_image.get(0)));
        assertEquals(200, client.rcode);
    }
}
