/*
 * Contract for program search. The presenter posts a list of key-value maps with a mode number.
 * The view gets progress show and hide calls, a bare error, or the search lists together with a
 * mode.
 */
package jp.solvolor.contract;

import java.util.HashMap;
import java.util.List;

import jp.solvolor.LibBase.SolvolorProgram;

public interface LookUpContract {

    interface LookUpSearchResultView {
        void showProgress();

        void hideProgress();

        void onError();

        void onGetSearchResultSuccess(List<SolvolorProgram.SearchList> searchLists, int mode);
    }

    /**
     * Extends IParcelable so it can be passed along in a Bundle.
     */
    interface OnSelectedItemCallBack extends IParcelable {
        void onSelectDate();

        void onSelectArea();
    }

    interface Presenter {
        void searchPrograms(List<HashMap<String, String>> postContent, int mode);

        void clearDisposable();
    }
}
