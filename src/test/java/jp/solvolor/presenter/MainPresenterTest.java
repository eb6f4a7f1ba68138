package jp.solvolor.presenter;

import static jp.solvolor.player.MainScreenRig.waitFor;
import static jp.solvolor.presenter.ApiTestSupport.repository;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import java.net.URL;
import jp.solvolor.LibBase.SolvolorServiceConfigManager;
import jp.solvolor.LibClient.SolvolorUIBackground;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.contract.MainContract;
import jp.solvolor.player.App1;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO;
import jp.solvolor.singleton.StationsByArea;

/**
 * The main screen's start load (ActCustomSchema's MainPresenter.prepareData): the area's stations,
 * its popular programs and the topics come from the server and are kept; the topic badge shows
 * when a topic is new since the last load, not again when nothing changed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPresenterTest {
    int completed;
    boolean badge;

    @Test
    public void theStartLoadKeepsStationsProgramsAndTopicsAndBadgesNewTopics() throws Exception {
        // topics last loaded with no Last-Modified known
        RealmOperation.insertOrUpdateLastModified(new TopicLastModifiedRealmDTO(new java.util.HashMap<>()));
        // the backend the main screen has built, in the area the area check found
        Application app = RuntimeEnvironment.getApplication();
        String config = ApiTestSupport.server().baseUrl() + "/res/app/config/aSmartPhone7o.xml";
        App1.ui_backend = new SolvolorUIBackground(app, new Handler(Looper.getMainLooper()), new SolvolorMeta1(new HelperEnv(app)),
                true, false, false, new SolvolorServiceConfigManager(config, new URL(config).openStream().readAllBytes()));
        StationsByArea.getInstance().setCurrentLocationId("JP13");
        MainContract.MainView view = new MainContract.MainView() {
            @Override public void setShowTopicBadge(boolean isShow) { badge = isShow; }
            @Override public void onPrepareDataComplete() { completed++; }
        };
        MainPresenter presenter = new MainPresenter(view, repository());

        presenter.prepareData("user", null);
        waitFor("the answer", () -> completed == 1);
        assertTrue(badge);
        assertFalse(StationsByArea.getInstance().getStations().isEmpty());
        assertFalse(RealmOperation.getPopularPrograms().isEmpty());
        assertFalse(RealmOperation.getTopicInformation().isEmpty());

        // done once: a second call does nothing until the view enables it; a reload finds no topic changed
        badge = false;
        presenter.prepareData("user", null);
        assertEquals(1, completed);
        presenter.setEnablePrepareData(true);
        presenter.prepareData("user", null);
        waitFor("the answer", () -> completed == 2);
        assertFalse(badge);
        App1.ui_backend = null;
    }
}
