/*
 * Checks two presenters that keep their data in Realm. TopicPresenter sorts topics into notices,
 * maintenance items and banners and answers the view with all three lists. A later getData(false)
 * answers from what was stored. HomePopularProgramPresenter stores an area's popular programs and
 * reports itself expired before a fetch but not after it.
 */
package jp.solvolor.presenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.solvolor.contract.HomePopularProgramContract;
import jp.solvolor.contract.TopicContract;
import jp.solvolor.player.model.topic.BannerItem;
import jp.solvolor.player.model.topic.Info;
import jp.solvolor.player.realm.RealmOperation;

import static jp.solvolor.player.MainScreenRig.waitFor;
import static jp.solvolor.presenter.ApiTestSupport.repository;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The presenters that keep their replies in Realm, where the views read them back. */
@RunWith(RobolectricTestRunner.class)
public class RealmPresentersTest {

    /**
     * Realm must be initialised for the application before any presenter or RealmOperation call in
     * these tests.
     */
    @Before
    public void setUp() {
        RealmOperation.initRealm(RuntimeEnvironment.getApplication());
    }

    @Test
    public void topicsAreSplitIntoNoticesAndMaintenanceAndKeptForTheNextTime() throws Exception {
        List<Object[]> answers = new ArrayList<>();
        TopicContract.TopicView view = (notification, maintenance, banner) -> answers.add(new Object[]{notification, maintenance, banner});
        TopicPresenter presenter = new TopicPresenter(view, repository());
        presenter.getData(true);
        waitFor("the answer", () -> !answers.isEmpty());

        List<Info> notification = (List<Info>) answers.get(0)[0];
        List<Info> maintenance = (List<Info>) answers.get(0)[1];
        List<BannerItem> banner = (List<BannerItem>) answers.get(0)[2];
        assertEquals("新機能のお知らせ", notification.get(0).getTitle());
        assertEquals(1, notification.size());
        assertEquals("メンテナンスのお知らせ", maintenance.get(0).getTitle());
        assertEquals(2, banner.size());

        // Not forced: answered at once from what was stored.
        answers.clear();
        // The maintenance-list size check below shows the stored data matches the first answer
        // rather than coming back empty.
        presenter.getData(false);
        assertEquals(1, answers.size());
        assertEquals(1, ((List<Info>) answers.get(0)[1]).size());
    }

    @Test
    public void popularProgramsAreStoredAndNotExpiredUntilTheirTime() throws Exception {
        boolean[] answered = new boolean[1];
        HomePopularProgramContract.HomePopularProgramView view = () -> answered[0] = true;
        HomePopularProgramPresenter presenter = new HomePopularProgramPresenter(view, repository());
        // A fresh presenter with nothing stored counts as expired, which is the baseline for the
        // check after the fetch.
        assertTrue(presenter.isExpired());

        presenter.getPopularPrograms("JP27");
        waitFor("the answer", () -> answered[0]);

        // JP27: ABC's two programs, MBS's one and the national NAT1's two of yesterday.
        assertEquals(5, RealmOperation.getPopularPrograms().get(0).getPopularProgramsInside().size());
        // After the fetch the stored programs are within their lifetime, so isExpired turns false.
        assertFalse(presenter.isExpired());
    }
}
