/*
 * Robolectric tests that register DataProvider under its authority, write rows through the table
 * classes and the ContentResolver, and read them back. setUp gives each test an initialized Realm
 * with no favourite on-air songs. The first test saves an on-air clip row and runs
 * DbMigration.runMigration. It then checks that the song is in Realm and the table is empty. The
 * second test checks that failed time-free records and synchro ads are found only by the key they
 * were saved with.
 */
package jp.solvolor.player.realm;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.player.alarm.DataProvider;
import jp.solvolor.player.table.OnAirClip;
import jp.solvolor.player.table.SynchroAdHistory;
import jp.solvolor.player.table.TimefreeFailedRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The DataProvider (authority jp.solvolor.player.Data, solvolor.db) as the table classes use it
 * through the ContentResolver, and the move of the older on-air clips into the Realm my list.
 */
@RunWith(RobolectricTestRunner.class)
public class DbMigrationTest {
    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The provider is registered before any query, so ContentResolver calls on its authority
        // reach DataProvider.
        Robolectric.setupContentProvider(DataProvider.class, "jp.solvolor.player.Data");
        cr = app.getContentResolver();
        RealmOperation.initRealm(app);
        // Clears favourite on-air songs, so only a song written by the migration can satisfy the
        // lookup after runMigration.
        RealmOperation.deleteAllFavoriteNowOnAir();
    }

    @Test
    public void oldOnAirClipsMoveIntoTheMyListAndLeaveTheTable() {
        SolvolorFeed song = new SolvolorFeed();
        song.station_id = "QRR";
        song.stamp = "2026-01-10 12:00:00";
        song.itemid = "item-1";
        song.artist = "Artist";
        song.title = "Song";
        long id = OnAirClip.save(app, song);
        // A positive id shows the row is in the table before the migration runs.
        assertTrue(id > 0);

        DbMigration.runMigration(app);

        SolvolorFeed kept = RealmOperation.getFavoriteOnAirSong("item-1");
        assertNotNull(kept);
        assertEquals("Song", kept.title);
        assertEquals("Artist", kept.artist);
        // With every argument null, the query returns all rows, so a count of 0 shows the migrated
        // clip left the table.
        Cursor c = cr.query(OnAirClip.meta.content_uri, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void failedTimeFreeRecordsAndSynchroAdsAreKeptOnce() {
        long start = System.currentTimeMillis();
        long end = start + 3600_000L;
        TimefreeFailedRecord.save(cr, start, end, "QRR");
        assertTrue(TimefreeFailedRecord.contains(cr, start, end, "QRR"));
        assertFalse(TimefreeFailedRecord.contains(cr, start, end, "LFR"));

        // Records of programs that started more than two weeks ago are dropped at the next save.
        long old = start - 15L * 24 * 3600_000L;
        // old is 15 × 24 × 3,600,000 = 1,296,000,000 ms before start, a day past the two weeks,
        // and spans one hour like the first record.
        TimefreeFailedRecord.save(cr, old, old + 3600_000L, "QRR");
        // This later save is the one expected to drop the old record; start + 1 keeps its start
        // apart from the first record's.
        TimefreeFailedRecord.save(cr, start + 1, end, "QRR");
        assertFalse(TimefreeFailedRecord.contains(cr, old, old + 3600_000L, "QRR"));

        assertTrue(SynchroAdHistory.save(app, "ad-1"));
        assertTrue(SynchroAdHistory.contains(cr, "ad-1"));
        assertFalse(SynchroAdHistory.contains(cr, "ad-2"));
    }
}
