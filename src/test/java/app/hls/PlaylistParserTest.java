package app.hls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.playback.AdRollType;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;

/** Ad rolls found in a playlist, and played pre-roll ads left out of it on the next play. */
public class PlaylistParserTest {
    private static final String PODCAST = String.join("\n",
            "#EXTM3U",
            "#EXT-X-TARGETDURATION:6",
            "#EXT-X-DISCONTINUITY",
            "#EXT-X-PODCAST-AD-ID:ad-1",
            "#EXTINF:6.0,",
            "ad1.aac",
            "#EXT-X-DISCONTINUITY",
            "#EXT-X-PROGRAM-DATE-TIME:2024-07-29T18:40:03.010+0000",
            "#EXTINF:6.0,",
            "body1.aac",
            "#EXTINF:6.0,",
            "body2.aac",
            "#EXT-X-ENDLIST",
            "");

    @Test
    public void anAdBeforeAnyOtherTagIsAPreRollAndOneRightAfterAProgramDateAMidRoll() {
        String playlist = String.join("\n",
                "#EXTM3U",
                "#EXT-X-PODCAST-AD-ID:ad-1",
                "#EXTINF:6.0,",
                "ad1.aac",
                "#EXT-X-PROGRAM-DATE-TIME:2024-07-29T18:40:03.010+0000",
                "#EXT-X-PODCAST-AD-ID:ad-2",
                "#EXTINF:6.0,",
                "ad2.aac",
                "#EXT-X-ENDLIST",
                "");
        Map<String, AdRollType> positions = new PlaylistParser().parseAdPositions(playlist);
        assertEquals(AdRollType.PRE_ROLL, positions.get("ad-1"));
        assertEquals(AdRollType.MID_ROLL, positions.get("ad-2"));
    }

    @Test
    public void aPlayedPreRollIsLeftOutAndTheBodyKept() {
        String next = new PlaylistParser().removePlayedAds(PODCAST, 0L, 0L, Collections.singletonList("ad-1"));
        assertFalse(next.contains("ad1.aac"));
        assertTrue(next.contains("body1.aac"));
        assertTrue(next.contains("body2.aac"));
        assertTrue(next.contains("#EXT-X-ENDLIST"));
        // The kept body is dated from the start again.
        assertTrue(next.contains("#EXT-X-PROGRAM-DATE-TIME:1970-01-01T"));

        String first = new PlaylistParser().removePlayedAds(PODCAST, 0L, 0L, Arrays.asList("other"));
        assertTrue(first.contains("ad1.aac"));
        assertTrue(first.contains("body2.aac"));
    }

    @Test
    public void theEndOfAListWithoutAFinalNewlineIsKept() {
        String noFinalNewline = PODCAST.substring(0, PODCAST.length() - 1);
        String next = new PlaylistParser().removePlayedAds(noFinalNewline, 0L, 0L, Collections.singletonList("ad-1"));
        assertTrue(next.endsWith("#EXT-X-ENDLIST\n"));
    }
}
