/*
 * Reads an area's feed from the server through SolvolorAreaFeed.readFromCache. It checks the ad
 * list, the image chosen for each ad slot, the look-and-feel values and the prepared image files.
 * It also checks that a second read within the reload time returns the same object. A second test
 * parses an area's station-select banner feed and checks its rotation period and one banner. Each
 * test gets its own server, and builds its own HTTP client.
 */
package jp.solvolor.LibClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibUtil.HTTPClient;
import server.StandInServer;

/** The area feed read as the area feed loader does: ads with the image nearest each slot, the look's images prepared, the feed kept until it expires. */
@RunWith(RobolectricTestRunner.class)
public class SolvolorAreaFeedTest {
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
    public void adsAndLookOfTheArea() {
        Application app = RuntimeEnvironment.getApplication();
        // The feed URL comes from TestMeta, so it points at this test's server, for area JP13.
        String url = new TestMeta(app, server.baseUrl()).getURL(SolvolorMeta.URL_AREA_FEED, "JP13");
        HTTPClient client = new HTTPClient(10000, 3, "areafeed", new AtomicBoolean());
        long before = System.currentTimeMillis();

        SolvolorAreaFeed feed = SolvolorAreaFeed.readFromCache(client, url);
        assertNotNull(feed);
        // The feed stays valid for at least 600000 ms, ten minutes, after the read began.
        assertTrue(feed.expire >= before + 600000);
        assertEquals(2, feed.ad_list.size());
        SolvolorAreaFeed.Ad ad = feed.ad_list.get(0);
        assertEquals(20, ad.duration);
        assertEquals(server.baseUrl() + "/app/ad/station", ad.url_click);
        // For a 600x90 slot, the 640x100 image is the one chosen.
        assertTrue(ad.chooseImage(null, 600, 90).endsWith("/ad-station_640x100.png"));
        // the choice is kept for the ad
        assertTrue(ad.chooseImage(null, 320, 50).endsWith("/ad-station_640x100.png"));
        // The second ad, asked for a 320x50 slot, chooses its 300x250 image.
        assertTrue(feed.ad_list.get(1).chooseImage(null, 320, 50).endsWith("/ad-campaign_300x250.png"));
        assertNotNull(client.getHTTP(ad.url_bitmap));
        // rcode holds the last request's status, so this shows the chosen image URL was served.
        assertEquals(200, client.rcode);

        // prepare downloads the look's images into the lookfeel folder of the app cache, under
        // names made by url2name; the loop checks that each file is non-empty.
        feed.lookfeel.prepare(null, client, app);
        assertEquals("#203040", feed.lookfeel.values.get("background.color"));
        for (String image : feed.lookfeel.getImageURLs()) {
            File file = new File(new File(app.getCacheDir(), "lookfeel"), jp.solvolor.LibUtil.TextUtil.url2name(image));
            assertTrue(image, file.length() > 0);
        }
        assertEquals(2, feed.lookfeel.getImageURLs().size());

        // within its reload time the same feed comes from the cache
        assertSame(feed, SolvolorAreaFeed.readFromCache(client, url));
    }

    @Test
    public void stationSelectBannersOfTheArea() {
        HTTPClient client = new HTTPClient(10000, 3, "station_select", new AtomicBoolean());
        // The XML is fetched directly and given to parseRoot, without the cache.
        byte[] data = client.getHTTP(String.format("%s/v2/station_select/%s.xml", server.baseUrl(), "JP14"));
        SolvolorStationSelectFeed.List list = SolvolorStationSelectFeed.parseRoot(
                jp.solvolor.LibUtil.TextUtil.xml_document(data), new jp.solvolor.LibUtil.LogCategory("test"), 60);
        // the national station and the four of Kanagawa
        assertEquals(5, list.size());
        // The rotation period of 20 seconds is read from the feed.
        assertEquals(20, list.rotate_sec);
        // The last of the five entries is YFM.
        SolvolorStationSelectFeed yfm = list.get(4);
        assertEquals("ss-YFM", yfm.evid);
        assertEquals(server.baseUrl() + "/app/station/YFM", yfm.href);
        assertNotNull(client.getHTTP(yfm.img_large));
        assertEquals(200, client.rcode);
    }
}
