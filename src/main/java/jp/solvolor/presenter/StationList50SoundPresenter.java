/*
 * Loads all stations and arranges them for a list indexed by kana row.
 */
package jp.solvolor.presenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.solvolor.contract.StationList50SoundContract;
import jp.solvolor.player.helper.HiraganaHelper;
import jp.solvolor.player.model.station.Station;
import jp.solvolor.repo.ApiRepository;

public class StationList50SoundPresenter extends BasePresenter<StationList50SoundContract.StationList50SoundView> implements StationList50SoundContract.Presenter {

    public StationList50SoundPresenter(StationList50SoundContract.StationList50SoundView view, ApiRepository repository) {
        super(view, repository);
    }

    /** All stations in kana order of their reading, with a heading before each kana row. */
    @Override
    @SuppressWarnings("unchecked")
    public void getAllStations() {
        view.showProgress();
        call(repository.getAllStations(), stations -> {
            // Sorted in a copy, so the reply's own list keeps its order.
            List<Station> sorted = new ArrayList<>(stations);
            // Uses plain String order of the ruby reading; every station needs a non-null ruby, as
            // compareTo is called on it.
            Collections.sort(sorted, (a, b) -> a.getRuby().compareTo(b.getRuby()));
            HashMap<Integer, Object> indexed = HiraganaHelper.returnMapIndexs(sorted);
            view.hideProgress();
            // With no index built, the view gets empty data rather than no call.
            if (indexed == null) {
                view.onGetAllStationsSuccess(new ArrayList<>(), new HashMap<>());
            } else {
                // Key 1 holds the list to show, and key 2 a String to Integer map.
                view.onGetAllStationsSuccess((List<Object>) indexed.get(1), (HashMap<String, Integer>) indexed.get(2));
            }
        }, e -> {
            e.printStackTrace();
            // A failure hides progress but tells the view nothing else.
            view.hideProgress();
        });
    }
}
