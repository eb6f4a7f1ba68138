/*
 * Keeps the popular programs of an area in Realm. isExpired judges the stored copy, and
 * getPopularPrograms replaces it.
 */
package jp.solvolor.presenter;

import java.util.Date;
import java.util.List;

import jp.solvolor.contract.HomePopularProgramContract;
import jp.solvolor.player.model.PopularProgramResponse;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.util.TimeUtils;
import jp.solvolor.repo.ApiRepository;

public class HomePopularProgramPresenter extends BasePresenter<HomePopularProgramContract.HomePopularProgramView> implements HomePopularProgramContract.Presenter {

    public HomePopularProgramPresenter(HomePopularProgramContract.HomePopularProgramView view, ApiRepository repository) {
        super(view, repository);
    }

    /** Stores the reply, which the view then reads back from Realm. */
    @Override
    public void getPopularPrograms(String areaId) {
        call(repository.getPopularPrograms(areaId), response -> {
            // Stored before the view is told, so its read-back sees the new list; a failure leaves
            // the old list and tells the view nothing.
            RealmOperation.insertOrUpdatePopularPrograms(response);
            view.onGetPopularProgramsSuccess();
        }, Throwable::printStackTrace);
    }

    /** True when nothing is stored or the stored list's expires_at (Tokyo time) has passed. */
    @Override
    public boolean isExpired() {
        List<PopularProgramResponse> stored = RealmOperation.getPopularPrograms();
        // Only the first stored entry's expiry is checked, and a missing expiry counts as expired.
        if (stored.isEmpty() || stored.get(0).getExpire() == null) {
            return true;
        }
        Date expire = TimeUtils.getDateFromUTC(stored.get(0).getExpire());
        // An unparsable date counts as expired, and so does an expiry equal to now: with expiry
        // 12:00 and now 12:00, after is false and the result is true.
        return expire == null || !expire.after(TimeUtils.getCurrentJapanTime());
    }
}
