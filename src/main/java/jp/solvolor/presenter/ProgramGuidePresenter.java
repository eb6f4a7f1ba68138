package jp.solvolor.presenter;

import jp.solvolor.contract.ProgramGuideContract;
import jp.solvolor.player.util.TimeUtils;
import jp.solvolor.repo.ApiRepository;
import jp.solvolor.singleton.Timer;

public class ProgramGuidePresenter extends BasePresenter<ProgramGuideContract.ProgramGuideView> implements ProgramGuideContract.Presenter {

    public ProgramGuidePresenter(ProgramGuideContract.ProgramGuideView view, ApiRepository repository) {
        super(view, repository);
    }

    /**
     * date is yyyyMMdd. A new station scrolls its list to the top. The reply's ttl (seconds) sets
     * the guide's refresh period. A load still running is dropped: its reply would land on the
     * page of the station now selected.
     */
    @Override
    public void getPrograms(String stationId, String date, boolean stationChanged) {
        clearDisposable();
        call(repository.getProgramGuide(stationId, date), guide -> {
            view.onGetProgramsSuccess(ApiRepository.programsOf(guide), TimeUtils.parseDate(date, "yyyyMMdd"), stationChanged);
            if (guide.getTtl() > 0) {
                Timer.programGuideTTL = guide.getTtl() * 1000;
                view.onGetProgramGuideTimerSuccess();
            }
        }, Throwable::printStackTrace);
    }
}
