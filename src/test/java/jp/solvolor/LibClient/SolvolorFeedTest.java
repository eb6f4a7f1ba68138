/*
 * Fetches the Tokyo station feed XML from the server into a temporary file and parses it with
 * SolvolorFeed.parseRoot. It checks the entries, then copies one through MyListAPINoaDTO and back.
 * The round trip must keep the item id, title and stamp.
 */
package jp.solvolor.LibClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.player.realm.model.MyListAPINoaDTO;
import server.StandInServer;

/** The station feed loaded from the server, parsed, and kept as a my-list song. */
@RunWith(RobolectricTestRunner.class)
public class SolvolorFeedTest {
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
    public void stationFeedParsedAndSongKeptInMyList() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/v3/feed/station/JP13.xml").openConnection();
        // The feed is saved to a file first so that xml_document can parse it from there.
        File file = File.createTempFile("feed", ".xml");
        try (InputStream in = c.getInputStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // 1234L is handed in as the list's last-modified time, and the list keeps it as given.
        SolvolorFeed.List list = SolvolorFeed.parseRoot(TextUtil.xml_document(file), 1234L, new LogCategory("test"));

        // the national station, then TBS, QRR and LFR of Tokyo
        assertEquals(4, list.size());
        assertEquals(1234L, list.last_modified);
        // Index 1 is used because index 0 holds the national station.
        SolvolorFeed first = list.get(1);
        assertEquals("TBS", first.station_id);
        // The event id is built from the item id with an "ev-" prefix.
        assertEquals("ev-" + first.itemid, first.evid);
        assertEquals("info", first.type);
        assertEquals("", first.amazon);
        // This feed has no synchro ad.
        assertNull(list.findSynchroAd());

        MyListAPINoaDTO dto = new MyListAPINoaDTO();
        // copy takes the feed's fields into the DTO, and toSolvolorFeed builds a new feed from
        // them.
        dto.copy(first);
        SolvolorFeed back = dto.toSolvolorFeed();
        assertEquals(first.itemid, back.itemid);
        assertEquals(first.title, back.title);
        assertEquals(first.stamp, back.stamp);
    }
}
