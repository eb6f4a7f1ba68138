/*
 * getData takes a forceUpdate flag; the view receives notifications, maintenance items and banners
 * as three separate lists in one callback.
 */
package jp.solvolor.contract;

import java.util.List;

import jp.solvolor.player.model.topic.BannerItem;
import jp.solvolor.player.model.topic.Info;

public interface TopicContract {

    interface TopicView {
        void onGetDataSuccess(List<Info> listNotification, List<Info> listMaintenance, List<BannerItem> listBanner);
    }

    interface Presenter {
        void getData(boolean forceUpdate);
    }
}
