/*
 * getData either serves the topic lists stored in Realm, or fetches information and banners
 * together, stores both and serves the fetched lists. Both paths end in deliver, which splits
 * information by category before the view gets notices, maintenance and banners.
 */
package jp.solvolor.presenter;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import jp.solvolor.contract.TopicContract;
import jp.solvolor.player.model.topic.BannerItem;
import jp.solvolor.player.model.topic.Info;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.realm.model.TopicBannerRealmDTO;
import jp.solvolor.player.realm.model.TopicInformationRealmDTO;
import jp.solvolor.repo.ApiRepository;

/**
 * The topic tab: information (split into notices and maintenance by category) and banners, as
 * stored at start; fetched again when forced or when nothing is stored.
 */
public class TopicPresenter extends BasePresenter<TopicContract.TopicView> implements TopicContract.Presenter {
    /**
     * Compared exactly, case included, with each item's category id.
     */
    static final String CATEGORY_MAINTENANCE = "maintenance";

    public TopicPresenter(TopicContract.TopicView view, ApiRepository repository) {
        super(view, repository);
    }

    @Override
    public void getData(boolean forceUpdate) {
        List<Info> storedInfo = RealmOperation.getTopicInformation();
        List<BannerItem> storedBanner = RealmOperation.getTopicBanner();
        // Stored data is served unless forced or both lists are empty: 3 stored items with no
        // banners are still served without a fetch.
        if (!forceUpdate && !(storedInfo.isEmpty() && storedBanner.isEmpty())) {
            deliver(storedInfo, storedBanner);
            return;
        }
        // zip pairs the first reply of each request, so nothing is stored or shown unless both
        // succeed; a failure of either is only printed.
        call(Observable.zip(repository.getTopicInformation(), repository.getTopicBanner(), (info, banner) -> {
            List<TopicInformationRealmDTO> infoDtos = new ArrayList<>();
            for (Info item : info) {
                TopicInformationRealmDTO dto = new TopicInformationRealmDTO();
                dto.copy(item);
                infoDtos.add(dto);
            }
            RealmOperation.insertOrUpdateTopicInformation(infoDtos);
            List<TopicBannerRealmDTO> bannerDtos = new ArrayList<>();
            for (BannerItem item : banner) {
                TopicBannerRealmDTO dto = new TopicBannerRealmDTO();
                dto.copy(item);
                bannerDtos.add(dto);
            }
            RealmOperation.insertOrUpdateTopicBanner(bannerDtos);
            // The fetched lists, not the DTOs, are passed on, packed in an array that the next
            // line casts back.
            return new Object[]{info, banner};
        }), pair -> deliver((List<Info>) pair[0], (List<BannerItem>) pair[1]), Throwable::printStackTrace);
    }

    private void deliver(List<Info> info, List<BannerItem> banner) {
        List<Info> notification = new ArrayList<>();
        List<Info> maintenance = new ArrayList<>();
        for (Info item : info) {
            // Putting the constant first sends an item with a null category to the notices instead
            // of throwing.
            if (CATEGORY_MAINTENANCE.equals(item.getCategoryId())) {
                maintenance.add(item);
            } else {
                notification.add(item);
            }
        }
        view.onGetDataSuccess(notification, maintenance, banner);
    }
}
