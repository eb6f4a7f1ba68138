/*
 * Checks that LocalStationPresenter.getLocalStation fetches an area's stations and passes them to
 * the view along with its last two arguments, unchanged. The view is a lambda that stores each
 * call's three arguments as one array, so answers.get(0) holds the stations, the free-play value
 * and the time string in that order.
 */
package jp.solvolor.presenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.solvolor.contract.LocalStationContract;
import jp.solvolor.player.model.station.LocalStation;
import jp.solvolor.player.model.station.LocalStations;

import static jp.solvolor.player.MainScreenRig.waitFor;
import static jp.solvolor.presenter.ApiTestSupport.repository;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocalStationPresenterTest {

    @Test
    public void theAreasLocalStationsComeBackWithTheLinksStationAndTime() throws Exception {
        List<Object[]> answers = new ArrayList<>();
        LocalStationContract.LocalStationView view = (localStations, freePlay, timeshift) -> answers.add(new Object[]{localStations, freePlay, timeshift});
        new LocalStationPresenter(view, repository()).getLocalStation("JP27", 0, "QRR", "20260110050000");
        waitFor("the answer", () -> !answers.isEmpty());

        LocalStations stations = (LocalStations) answers.get(0)[0];
        assertEquals(3, stations.getStationList().size());
        assertEquals("ABC", ((LocalStation) stations.getStationList().get(0)).getStationID());
        // The station id and time string given to getLocalStation come back as freePlay and
        // timeshift, so the presenter passes them through untouched.
        assertEquals("QRR", answers.get(0)[1]);
        assertEquals("20260110050000", answers.get(0)[2]);
    }
}
