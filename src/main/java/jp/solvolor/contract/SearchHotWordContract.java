/*
 * Pairs an argument-free hot-word request with a view callback that receives the words as a list
 * of strings.
 */
package jp.solvolor.contract;

import java.util.List;

public interface SearchHotWordContract {

    interface SearchHotWordView {
        void onGetSearchHotWordSuccess(List<String> words);
    }

    interface Presenter {
        void getSearchHotWord();
    }
}
