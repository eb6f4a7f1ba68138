/*
 * Robolectric tests of RealmOperation's static helpers, each writing through the insert methods
 * and reading back through the matching getters. setUp initializes Realm and empties the search
 * history, the read-information ids and the last area. Favourites and the user profile are not
 * cleared there, so the tests on those either write before reading or expect lists with no saved
 * entries.
 */
package jp.solvolor.player.realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import jp.solvolor.LibBase.SolvolorInformation;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.player.model.LastAreaDTO;
import jp.solvolor.player.realm.model.MyListNoaListDTO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What the screens keep in Realm through RealmOperation: the search history of the search form,
 * the unread-information badge, the last area and the user profile.
 */
@RunWith(RobolectricTestRunner.class)
public class RealmOperationTest {

    @Before
    public void setUp() {
        RealmOperation.initRealm(RuntimeEnvironment.getApplication());
        RealmOperation.deleteSearchHistory();
        RealmOperation.deleteReadInformationId();
        RealmOperation.deleteLastArea();
    }

    @Test
    public void searchHistoryKeepsTheThreeNewestKeywordsOnceEach() {
        RealmOperation.insertSearchHistory("jazz");
        RealmOperation.insertSearchHistory("news");
        RealmOperation.insertSearchHistory("baseball");
        RealmOperation.insertSearchHistory("news");
        RealmOperation.insertSearchHistory("traffic");

        // Inserts run jazz, news, baseball, news, traffic: the repeated "news" is not stored
        // twice, the list is newest first and capped at three, so jazz falls off. It is copied
        // into an ArrayList so equals compares it element by element with Arrays.asList.
        assertEquals(Arrays.asList("traffic", "news", "baseball"), new ArrayList<>(RealmOperation.getSearchHistory().getList()));

        RealmOperation.deleteSearchHistory();
        assertTrue(RealmOperation.getSearchHistory().getList().isEmpty());
    }

    @Test
    public void unreadBadgeCountsTheNoticesNotReadYet() {
        ArrayList<SolvolorInformation> notices = notices("a", "b", "c");
        RealmOperation.updateUnreadInformationNum(notices);
        // No id is read yet, so all three notices count as unread.
        assertEquals(3, RealmOperation.getUnreadInformationNum());

        RealmOperation.insertReadInformationId("b");
        // Marking b read lowers the count without passing the list again.
        assertEquals(2, RealmOperation.getUnreadInformationNum());

        // "a" is gone from the list and "d" is new: b stays read, c and d are unread.
        RealmOperation.updateUnreadInformationNum(notices("b", "c", "d"));
        assertEquals(2, RealmOperation.getUnreadInformationNum());
        // Only "b" was ever marked read, so the read list still holds just that id.
        assertEquals(Arrays.asList("b"), new ArrayList<>(RealmOperation.getReadInformationRealmDTO().getReadInformationIdList()));

        RealmOperation.forceReadAllInformation(notices("b", "c", "d"));
        // forceReadAllInformation marks every notice given as read. With "e" added next, only that
        // one is unread.
        assertEquals(0, RealmOperation.getUnreadInformationNum());
        RealmOperation.updateUnreadInformationNum(notices("b", "c", "d", "e"));
        assertEquals(1, RealmOperation.getUnreadInformationNum());
    }

    @Test
    public void lastAreaAndProfileComeBackAsStored() {
        // setUp cleared the area, so the getter returns null rather than an empty object.
        assertNull(RealmOperation.getLastAreaDTO());
        RealmOperation.insertLastArea("JP13", true);
        // The second insert replaces the first: both the id and the flag come from this call.
        RealmOperation.insertLastArea("JP27", false);
        LastAreaDTO area = RealmOperation.getLastAreaDTO();
        assertEquals("JP27", area.lastAreaId);
        assertFalse(area.isSaveArea);
        RealmOperation.deleteLastArea();
        assertNull(RealmOperation.getLastAreaDTO());

        RealmOperation.insertOrUpdateUserProfile(2, "199004");
        // The profile is not reset in setUp, so it is written twice and the later gender and birth
        // month must win.
        RealmOperation.insertOrUpdateUserProfile(1, "198512");
        assertEquals(1, RealmOperation.getUserProfile().getGender());
        assertEquals("198512", RealmOperation.getUserProfile().getBirthMonth());
    }

    @Test
    public void favouriteListsAreEmptyBeforeAnythingIsSaved() {
        // Each callback adds its list in call order. The check at the end passes only if both
        // callbacks ran on this thread before it and found nothing saved.
        List<Object> answers = new ArrayList<>();
        RealmOperation.getFavoritePrograms(new RealmCallBack() {
            @Override public void onGetAllFavoriteProgramsSuccess(List<SolvolorProgram.Item> items) { answers.add(items); }
        });
        RealmOperation.getFavoriteOnAirSong(new RealmCallBack() {
            @Override public void onGetAllOnAirSongsSuccess(List<SolvolorFeed> feeds) { answers.add(feeds); }
        });
        assertEquals(Arrays.asList(new ArrayList<>(), new ArrayList<>()), answers);
    }

    @Test
    public void aSongSavedIntoASecondListIsKeptInThatList() {
        // This instance is held for the test and closed in finally, even when an assertion fails.
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmOperation.insertOrUpdateMyFavoriteOnAirSong(1, song("item-1"));
            RealmOperation.insertOrUpdateMyFavoriteOnAirSong(2, song("item-2"));
            MyListNoaListDTO second = RealmOperation.getMyListOnAirSongList(2);
            // item-1 went into list 1, so a single entry in list 2 shows songs are kept apart by
            // list number.
            assertEquals(1, second.getNoas().size());
            assertEquals("item-2", second.getNoas().get(0).getKey());
        } finally {
            realm.close();
        }
    }

    /**
     * Only itemid and title vary between songs; station and stamp are fixed and artist stays
     * unset.
     */
    private static SolvolorFeed song(String itemid) {
        SolvolorFeed song = new SolvolorFeed();
        song.station_id = "QRR";
        song.stamp = "2026-01-10 12:00:00";
        song.itemid = itemid;
        song.title = "Song " + itemid;
        return song;
    }

    /**
     * Notices carry only an id, kept in the order given.
     */
    private static ArrayList<SolvolorInformation> notices(String... ids) {
        ArrayList<SolvolorInformation> list = new ArrayList<>();
        for (String id : ids) {
            SolvolorInformation info = new SolvolorInformation();
            info.id = id;
            list.add(info);
        }
        return list;
    }
}
