/*
 * Tests the singleton GenreRegisterManager against Realm data seeded before each test, after both
 * the genre list and the saved selection have been cleared. The seed has four program genres with
 * index values and one personality genre. load reads the lists and the saved selection,
 * changeSelectedGenre toggles a genre, save stores the selection, and isSelectedMax applies a
 * limit per mode. In these calls the boolean passed is true for program genres and false for
 * personality genres.
 */
package jp.solvolor.player.genre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.solvolor.player.genre.GenreRegisterManager.GenreRegisterMode;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.realm.model.GenrePersonalityRealmDTO;
import jp.solvolor.player.realm.model.GenreProgramRealmDTO;

/**
 * Genres: the registration screens pick program and personality genres from Realm's lists
 * through GenreRegisterManager; the choice is saved in Realm and marked again on the next load.
 */
@RunWith(RobolectricTestRunner.class)
public class GenreRegisterManagerTest {
    /**
     * The manager is a singleton shared by every test, so each test starts by clearing Realm in
     * setUp and then calling load.
     */
    private final GenreRegisterManager m = GenreRegisterManager.getInstance();

    @Before
    public void setUp() {
        RealmOperation.deleteGenreList();
        RealmOperation.deleteSelectedGenre();
        // Each row holds id, name and index. Sorted by index, the list order is P02 (0), P01 (1),
        // P03 (2) and P04 (3).
        String[][] programs = {{"P01", "音楽", "1"}, {"P02", "スポーツ", "0"}, {"P03", "ニュース", "2"}, {"P04", "落語", "3"}};
        for (String[] p : programs) {
            GenreProgramRealmDTO dto = new GenreProgramRealmDTO();
            dto.setId(p[0]);
            dto.setName(p[1]);
            dto.setIndex(Integer.parseInt(p[2]));
            RealmOperation.insertOrUpdateProgramGenre(dto);
        }
        GenrePersonalityRealmDTO c = new GenrePersonalityRealmDTO();
        c.setId("C01");
        c.setName("芸人");
        RealmOperation.insertOrUpdatePersonalityGenre(c);
    }

    @Test
    public void theChosenGenresAreSavedAndMarkedOnTheNextLoad() {
        m.load();
        assertEquals("P02", m.getProgramGenreList().get(0).id); // in the lists' index order
        // Index 1 in the sorted list is P01, and the personality list's only entry is C01.
        m.changeSelectedGenre(m.getProgramGenreList().get(1), true);
        m.changeSelectedGenre(m.getPersonalityGenreList().get(0), false);
        m.save();

        m.load();
        // After the reload the selection comes back with the program genre first and the
        // personality genre after it.
        assertEquals(List.of("P01", "C01"), ids(m.getSelectedGenreList()));
        assertEquals("芸人", RealmOperation.getGenreWithId("C01").name);
    }

    @Test
    public void registrationTakesThreeProgramGenresAndTheChangeScreensMore() {
        m.load();
        // Selects P02 and P01, which is two program genres.
        for (int i = 0; i < 2; i++) m.changeSelectedGenre(m.getProgramGenreList().get(i), true);
        assertFalse(m.isSelectedMax(GenreRegisterMode.register, true));
        m.changeSelectedGenre(m.getProgramGenreList().get(2), true);
        // The third pick, P03, reaches the register mode's limit of three, while changeInMyPage
        // still allows more.
        assertTrue(m.isSelectedMax(GenreRegisterMode.register, true));
        assertFalse(m.isSelectedMax(GenreRegisterMode.changeInMyPage, true));
        // a second tap unselects
        m.changeSelectedGenre(m.getProgramGenreList().get(2), true);
        // The second tap removes P03, leaving P02 and P01.
        assertEquals(2, m.getSelectedProgramGenreList().size());
    }

    private static List<String> ids(List<Genre> genres) {
        List<String> ids = new ArrayList<>();
        for (Genre g : genres) ids.add(g.id);
        return ids;
    }
}
