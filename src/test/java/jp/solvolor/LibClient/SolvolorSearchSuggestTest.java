package jp.solvolor.LibClient;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;
import server.StandInServer;

/** Suggestions for a typed key posted as the search form does, kept through its saved state. */
@RunWith(RobolectricTestRunner.class)
public class SolvolorSearchSuggestTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SolvolorSearchSuggest load(String key) throws Exception {
        HTTPClient client = new HTTPClient(30000, 3, "search-suggest", new CancelChecker() {
            @Override public boolean isCancelled() { return false; }
        });
        client.post_content = TextUtil.encodeUTF8("key=" + android.net.Uri.encode(key) + "&app_id=aSmartPhone7o&area_id=JP13");
        byte[] data = client.getHTTP(server.baseUrl() + "/v3/api/program/search/suggest");
        return SolvolorSearchSuggest.parseRoot(new JSONObject(TextUtil.decodeUTF8(data)), new LogCategory("test"));
    }

    @Test
    public void suggestionsForKeyKeptInSavedState() throws Exception {
        SolvolorSearchSuggest result = load("ニュース");
        assertEquals(2, result.data.size());
        SolvolorSearchSuggest.List saved = SolvolorSearchSuggest.List.decodeBundle(result.data.encodeBundle());
        assertEquals("ニュース", saved.get(0).key);
        assertEquals(1, saved.get(0).action_rank);
        assertEquals("ニュースワイド", saved.get(1).key);
        assertEquals(2, saved.get(1).action_rank);

        // station names are suggested too; an unknown key gets an empty list
        assertEquals("TBSラジオ", load("tbs").data.get(0).key);
        assertEquals(0, load("zzz").data.size());
    }
}
