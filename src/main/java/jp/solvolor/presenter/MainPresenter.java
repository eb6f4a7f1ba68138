/*
 * Runs the start-up load as one chain of repository requests, each saving its reply to Realm or a
 * singleton as it arrives. The view is told when the chain ends, whether it succeeded or failed.
 * enablePrepareData is the only state: prepareData clears it, and only setEnablePrepareData sets
 * it again. After a successful load, updateTopicBadge compares the topic Last-Modified values held
 * by TopicSingleton with those stored in Realm, then stores the new ones.
 */
package jp.solvolor.presenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.contract.MainContract;
import jp.solvolor.player.genre.Genre;
import jp.solvolor.player.model.genre.GenreList;
import jp.solvolor.player.model.topic.BannerItem;
import jp.solvolor.player.model.topic.CampaignItem;
import jp.solvolor.player.model.topic.Info;
import jp.solvolor.player.model.topic.TopicLastModified;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.realm.model.GenrePersonalityRealmDTO;
import jp.solvolor.player.realm.model.GenreProgramRealmDTO;
import jp.solvolor.player.realm.model.TopicBannerRealmDTO;
import jp.solvolor.player.realm.model.TopicCampaignRealmDTO;
import jp.solvolor.player.realm.model.TopicInformationRealmDTO;
import jp.solvolor.player.realm.model.TopicLastModifiedRealmDTO;
import jp.solvolor.repo.ApiRepository;
import jp.solvolor.singleton.StationsByArea;
import jp.solvolor.singleton.TopicSingleton;

/**
 * Loads, at start, what the home tabs read back: the current area's stations and popular
 * programs, the topics (campaigns, information, banners) and the genre lists. When a topic changed since the
 * last load (its Last-Modified differs from the stored one), the view shows the topic badge.
 * From the start of a load, further prepareData calls do nothing until setEnablePrepareData(true)
 * (the view, once it shows the data, or a pause that cancelled the load).
 */
public class MainPresenter extends BasePresenter<MainContract.MainView> implements MainContract.Presenter {
    /**
     * Guards against a second load; true before the first one.
     */
    private boolean enablePrepareData = true;

    public MainPresenter(MainContract.MainView view, ApiRepository repository) {
        super(view, repository);
    }

    @Override
    public void prepareData(String userKey, SolvolorManager solvolor) {
        // Cleared before the load starts, so a call made while it runs, or after it ends, returns
        // here until setEnablePrepareData(true).
        if (!enablePrepareData) {
            return;
        }
        enablePrepareData = false;
        String areaId = StationsByArea.getInstance().getCurrentLocationId();
        // concatArray subscribes to each request only after the previous one completes, in this
        // order; stations and popular programs use the area read just above. A failure in any one
        // stops the rest, so the later lists are not saved.
        Observable<Object> load = Observable.<Object>concatArray(
                repository.getStationListArea(areaId).doOnNext(stations -> StationsByArea.getInstance().setStations(stations)),
                repository.getPopularPrograms(areaId).doOnNext(RealmOperation::insertOrUpdatePopularPrograms),
                repository.getTopicCampaign().doOnNext(this::saveCampaign),
                repository.getTopicInformation().doOnNext(this::saveInformation),
                repository.getTopicBanner().doOnNext(this::saveBanner),
                repository.getGenreList().doOnNext(this::saveGenres));
        // toList waits for every request; the values themselves are dropped, since each was
        // already saved in doOnNext.
        call(load.toList().toObservable(), done -> {
            updateTopicBadge();
            view.onPrepareDataComplete();
        }, e -> {
            e.printStackTrace();
            view.onPrepareDataComplete();
        });
    }

    /** The genre lists that registration and genre search read back, in the server's order. */
    private void saveGenres(GenreList genres) {
        // Old genres are deleted first, so genres the server no longer lists do not remain.
        RealmOperation.deleteGenreList();
        // A null program or personality list skips its loop, leaving that kind empty after the
        // delete.
        for (int i = 0; genres.getProgram() != null && i < genres.getProgram().size(); i++) {
            Genre g = genres.getProgram().get(i);
            GenreProgramRealmDTO dto = new GenreProgramRealmDTO();
            dto.setId(g.id);
            dto.setName(g.name);
            // The position in the reply becomes the index: the third program genre gets 2.
            dto.setIndex(i);
            RealmOperation.insertOrUpdateProgramGenre(dto);
        }
        for (int i = 0; genres.getPersonality() != null && i < genres.getPersonality().size(); i++) {
            Genre g = genres.getPersonality().get(i);
            GenrePersonalityRealmDTO dto = new GenrePersonalityRealmDTO();
            dto.setId(g.id);
            dto.setName(g.name);
            dto.setIndex(i);
            RealmOperation.insertOrUpdatePersonalityGenre(dto);
        }
    }

    /**
     * Copies each item into a Realm DTO and writes the list in one call; saveInformation and
     * saveBanner do the same for their types.
     */
    private void saveCampaign(List<CampaignItem> items) {
        List<TopicCampaignRealmDTO> dtos = new ArrayList<>();
        for (CampaignItem item : items) {
            TopicCampaignRealmDTO dto = new TopicCampaignRealmDTO();
            dto.copy(item);
            dtos.add(dto);
        }
        RealmOperation.insertOrUpdateTopicCampaign(dtos);
    }

    private void saveInformation(List<Info> items) {
        List<TopicInformationRealmDTO> dtos = new ArrayList<>();
        for (Info item : items) {
            TopicInformationRealmDTO dto = new TopicInformationRealmDTO();
            dto.copy(item);
            dtos.add(dto);
        }
        RealmOperation.insertOrUpdateTopicInformation(dtos);
    }

    private void saveBanner(List<BannerItem> items) {
        List<TopicBannerRealmDTO> dtos = new ArrayList<>();
        for (BannerItem item : items) {
            TopicBannerRealmDTO dto = new TopicBannerRealmDTO();
            dto.copy(item);
            dtos.add(dto);
        }
        RealmOperation.insertOrUpdateTopicBanner(dtos);
    }

    /**
     * A missing fetched value never counts as a change, but a stored null against a fetched value
     * does. Example: stored "x" and fetched "y" give true; fetched null gives false.
     */
    private static boolean changed(String stored, String fetched) {
        return fetched != null && !fetched.equals(stored);
    }

    private void updateTopicBadge() {
        Map<String, String> fetched = TopicSingleton.getInstance().getLassModifiedMap();
        TopicLastModified now = new TopicLastModified(fetched);
        TopicLastModified stored = RealmOperation.getLastModified();
        // With nothing stored, as on the first load, the badge is shown.
        if (stored == null
                || changed(stored.getCampaignLastModified(), now.getCampaignLastModified())
                || changed(stored.getInformationLastModified(), now.getInformationLastModified())
                || changed(stored.getBannerLastModified(), now.getBannerLastModified())) {
            // This method only turns the badge on, never off.
            view.setShowTopicBadge(true);
        }
        // The fetched values are stored whether or not anything changed, so the next load compares
        // against these.
        RealmOperation.insertOrUpdateLastModified(new TopicLastModifiedRealmDTO(fetched));
    }

    @Override
    public void setEnablePrepareData(boolean enable) {
        enablePrepareData = enable;
    }

    @Override
    public int getDisposablesSize() {
        return compositeDisposable.size();
    }
}
