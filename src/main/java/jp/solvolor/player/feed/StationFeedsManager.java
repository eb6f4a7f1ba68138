/*
 * Runs four independent feed pollers for the current station and exposes observer registration for
 * each. Timeline, topic and on-air feeds are polled every 30 s and merged, while the extra feed is
 * polled every 5 s and replaced on each load. setCurrentStation or startRoutine restarts all four
 * with the stored activity and station; onDestroy stops them and drops the activity, after which a
 * restart passes a null activity and the pollers do not poll.
 */
package jp.solvolor.Player.feed;

import java.util.ArrayList;

import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.loader.FeedLoader;
import jp.solvolor.Player.model.FeedResult;
import jp.solvolor.Player.model.OnAir;
import jp.solvolor.Player.model.SynchroAd;
import jp.solvolor.Player.model.Timeline;
import jp.solvolor.Player.model.Topic;

/**
 *   将各个请求集成到一起..下载各种feed
 *   目的是[ 定时按特定间隔取得列表信息]
 * 按照不同的StationId区分
 * 这个类负责对外维护各种信息提供的callback,然后在内部的AbsFeedManager这个里面实现具体功能
 * 具体实现中,每种feed对应一个 LOADER_ID, 执行不同的loader
 */
public class StationFeedsManager {
    /**
     * Each feed needs its own loader id so the four loaders can coexist in the activity's single
     * LoaderManager.
     */
    private static final int LOADER_ID_TIMELINE = 25001;
    private static final int LOADER_ID_TOPIC    = 25002;
    private static final int LOADER_ID_NOA  = 25003;
    private static final int LOADER_ID_EXTRA  = 25004;
    private String stationId;
    private ActMain act;
    //这4种更新的都是不同的,需要分开操作

    private static final long FEED_INTERVAL_30s = 30 * 1000;
    private static final long FEED_INTERVAL_5s = 5 * 1000;

    // TimeLine
    private AbsFeedManager<Timeline> timelineManager = new AbsFeedManager<Timeline>(FeedLoader.FEED_TYPE_TIMELINE, FEED_INTERVAL_30s, LOADER_ID_TIMELINE, true) {
        @Override
        ArrayList<Timeline> fromFeeds(FeedResult feeds) {
            return Timeline.fromFeeds(feeds);
        }
    };

    // Topics
    private AbsFeedManager<Topic> topicsManager = new AbsFeedManager<Topic>(FeedLoader.FEED_TYPE_TOPIC, FEED_INTERVAL_30s, LOADER_ID_TOPIC, true) {
        @Override
        ArrayList<Topic> fromFeeds(FeedResult feeds) {
            return Topic.fromFeeds(feeds);
        }
    };

    // OnAir
    private AbsFeedManager<OnAir> onairManager = new AbsFeedManager<OnAir>(FeedLoader.FEED_TYPE_NOA, FEED_INTERVAL_30s, LOADER_ID_NOA, true) {
        @Override
        ArrayList<OnAir> fromFeeds(FeedResult feeds) {
            // The outer stationId is read at parse time, so results are tagged with whatever
            // station is current when the load finishes.
            return OnAir.fromFeeds(StationFeedsManager.this.stationId, feeds);
        }
    };

    // extra
    private AbsFeedManager<SynchroAd> synchroAdManager = new AbsFeedManager<SynchroAd>(FeedLoader.FEED_TYPE_EXTRA, FEED_INTERVAL_5s, LOADER_ID_EXTRA, false) {
        @Override
        ArrayList<SynchroAd> fromFeeds(FeedResult feeds) {
            return SynchroAd.fromFeeds(feeds);
        }
    };

    /**
     * act must already be set by the constructor; each manager's startRoutine clears its previous
     * loader and schedule before polling.
     */
    public void startRoutine() {
        timelineManager.startRoutine(act, stationId);
        topicsManager.startRoutine(act, stationId);
        onairManager.startRoutine(act, stationId);
        synchroAdManager.startRoutine(act, stationId);
    }
    public void setCurrentStation(String id, boolean force) {
        // Null-safe comparison: going from A to A without force does nothing, A to B or null to A
        // restarts all four pollers, and force restarts even for the same id.
        if (force || (this.stationId == null ? id != null : !this.stationId.equals(id))) {
            this.stationId = id;
            startRoutine();
        }
    }

    public void startObserveTimeline(FeedRoutineCallback<Timeline> callback) {
        timelineManager.addCallback(callback);
    }

    public void startObserveTopic(FeedRoutineCallback<Topic> callback) {
        topicsManager.addCallback(callback);
    }

    public void startObserveOnAir (FeedRoutineCallback<OnAir> callback) {
        onairManager.addCallback(callback);
    }

    public void startObserveSynchroAd (FeedRoutineCallback<SynchroAd> callback) {
        synchroAdManager.addCallback(callback);
    }

    public void stopObserveTimeline(FeedRoutineCallback<Timeline> callback) {
        timelineManager.removeCallback(callback);
    }

    public void stopObserveTopic(FeedRoutineCallback<Topic> callback) {
        topicsManager.removeCallback(callback);
    }

    public void stopObserveOnAir (FeedRoutineCallback<OnAir> callback) {
        onairManager.removeCallback(callback);
    }

    public void stopObserveSynchroAd (FeedRoutineCallback<SynchroAd> callback) {
        synchroAdManager.removeCallback(callback);
    }



    public StationFeedsManager (ActMain act) {
        this.act = act;
    }
    public void onDestroy () {
        timelineManager.clear ();
        topicsManager.clear ();
        onairManager.clear();
        synchroAdManager.clear();
        act = null;
    }

    // feed更新通知的回调接口
    public interface FeedRoutineCallback<T> {
        // 当列表更新后通知注册的回调，来使用New的List
        void onUpdated(String stationId, ArrayList<T> feeds);

        /**
         * Sent after a 404 for this feed, once its polling has already been stopped.
         */
        void onNotFound();

        void onReset();
    }

}
