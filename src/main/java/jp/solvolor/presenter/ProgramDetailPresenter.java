package jp.solvolor.presenter;

import jp.solvolor.contract.DetailProgramContract;
import jp.solvolor.repo.ApiRepository;

/** Provided by FragmentModule; no screen implements DetailProgramView, so nothing calls it. */
public class ProgramDetailPresenter extends BasePresenter<DetailProgramContract.DetailProgramView> {

    public ProgramDetailPresenter(DetailProgramContract.DetailProgramView view, ApiRepository repository) {
        super(view, repository);
    }
}
