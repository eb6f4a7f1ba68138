/*
 * Both fields are public and non-final; item is an untyped Object that receivers must cast.
 */
package jp.solvolor.player.model.event;

/**
 * topicを自動スクロールしているのか、ユーザースワイプによりスクロールしているのかを判断するイベント
 */

public class TopicBannerScrollEvent {

    public Object item;
    public boolean isAuto;

    public TopicBannerScrollEvent(Object item, boolean isAuto) {
        this.item = item;
        this.isAuto = isAuto;
    }

}
