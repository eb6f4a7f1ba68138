/*
 * Main screen contract. The presenter prepares data for a user key, can be switched on or off, and
 * reports a disposables count. The view sets the topic badge and hears when preparation completes.
 */
package jp.solvolor.contract;

import jp.solvolor.LibClient.SolvolorManager;

public interface MainContract {

    interface MainView {
        void setShowTopicBadge(boolean isShow);

        void onPrepareDataComplete();
    }

    interface Presenter {
        void prepareData(String userKey, SolvolorManager solvolor);

        void setEnablePrepareData(boolean enable);

        int getDisposablesSize();

        void clearDisposable();
    }
}
