/*
 * The presenter fetches news and clears its disposables; the view receives the whole response, a
 * selected item and load-more clicks.
 */
package jp.solvolor.contract;

import jp.solvolor.player.model.news.SolvolorNews;
import jp.solvolor.player.model.news.SolvolorNewsResponse;

public interface SolvolorNewsContract {

    interface SolvolorNewsView {
        void onGetSolvolorNewsSuccess(SolvolorNewsResponse response);

        void onNewsSelected(SolvolorNews news);

        void onLoadMoreClick();
    }

    interface Presenter {
        void getSolvolorNews();

        void clearDisposable();
    }
}
