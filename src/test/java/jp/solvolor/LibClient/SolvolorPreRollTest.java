/*
 * Loads the jacket and movie pre-roll lists over HTTP from a test server, which is started fresh
 * before each test and stopped after it, and parses them with SolvolorPreRoll.parse. The tests
 * then check two choices. A roll between 0 and 1 picks an item by its rate. A measured line speed
 * in bits per second, stored in bps_current, picks one of an item's streams. The HTTPClient's last
 * status is read from its rcode field after a fetch.
 */
package jp.solvolor.LibClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import server.StandInServer;

/** The jacket and pre-roll movie lists loaded from the server as the program screen does, one ad drawn from each. */
@RunWith(RobolectricTestRunner.class)
public class SolvolorPreRollTest {
    private StandInServer server;
    private HTTPClient client;
    private final LogCategory log = new LogCategory("test");

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The cancel checker always answers false, so no request made through this client is ever
        // cut short by cancellation.
        client = new HTTPClient(30000, 3, "preroll", new CancelChecker() {
            @Override public boolean isCancelled() { return false; }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void jacketDrawnFromTheList() {
        SolvolorPreRoll.List list = SolvolorPreRoll.parse(client.getHTTP(server.baseUrl() + "/jacket-list.xml"), log);
        assertEquals(2, list.size());
        // two items of rate 0.5: the roll's half picks the item
        SolvolorPreRoll item = list.chooseItem(0.7f);
        assertEquals("jk-music", item.evid);
        assertEquals("今週の一曲", item.title);
        assertEquals("Solvolor Music", item.artist);
        assertEquals(server.baseUrl() + "/app/jacket/music", item.cm_url);
        // Fetching the item's image URL and then reading rcode shows that the parsed cm_img points
        // at a resource the server actually serves.
        assertNotNull(client.getHTTP(item.cm_img));
        assertEquals(200, client.rcode);
        assertEquals("jk-spring", list.chooseItem(0f).evid);
    }

    @Test
    public void movieStreamChosenByMeasuredSpeed() {
        SolvolorPreRoll.List list = SolvolorPreRoll.parse(client.getHTTP(server.baseUrl() + "/movie-list.xml"), log);
        // one item of rate 0.6: a roll past it shows no ad
        assertNull(list.chooseItem(0.8f));
        SolvolorPreRoll item = list.chooseItem(0.2f);
        assertEquals("mv-campaign", item.evid);

        // Measures wall-clock time around one download to estimate the line speed that
        // chooseStream reads from bps_current.
        long start = System.currentTimeMillis();
        byte[] test = client.getHTTP(server.baseUrl() + "/rg/bandwidth-test.gz");
        // The elapsed time is floored at 1 ms so a very fast local fetch never divides by zero;
        // for example, 1500 ms becomes 1.5 seconds.
        float seconds = Math.max(System.currentTimeMillis() - start, 1L) / 1000f;
        // Converts bytes to bits and rounds to the nearest whole bit per second; for example,
        // 500000 bytes in 1.5 s gives 4000000 / 1.5 + 0.5, truncated to 2666667.
        item.bps_current = (int) (test.length * 8 / seconds + 0.5f);
        // The local download must come out above 2000000 so that the faster 1280x720 stream is the
        // one expected below.
        assertTrue(item.bps_current > 2000000);
        SolvolorPreRoll.Stream stream = item.chooseStream();
        assertEquals(1280, stream.width);
        assertEquals(720, stream.height);
        assertTrue(stream.url.startsWith(server.baseUrl() + "/preroll/movie/"));
    }

    @Test
    public void slowOrUnknownLineTakesTheStreamItCarries() {
        // Only one item is in the movie list, so get(0) is the item the previous test drew with a
        // roll of 0.2.
        SolvolorPreRoll item = SolvolorPreRoll.parse(client.getHTTP(server.baseUrl() + "/movie-list.xml"), log).get(0);
        // The speeds 1000000, 100000 and 0, where 0 means not measured, all get the 500000 bps
        // stream; 2000000 gets the second entry of stream_list itself.
        item.bps_current = 1000000;
        assertEquals(500000, item.chooseStream().bps);
        item.bps_current = 100000;
        assertEquals(500000, item.chooseStream().bps);
        item.bps_current = 0;
        assertEquals(500000, item.chooseStream().bps);
        item.bps_current = 2000000;
        assertSame(item.stream_list.get(1), item.chooseStream());
    }
}
