/*
 * Polls one kind of station feed on a fixed interval through the activity's LoaderManager and
 * keeps the latest parsed list for registered callbacks. startRoutine clears old state, records
 * the station and activity, then runs proc_restartLoader, which restarts the loader with this
 * object as its LoaderCallbacks and reposts itself every mInterval ms. Each finished load either
 * becomes onNotFound on a 404 or is parsed by the subclass's fromFeeds, merged or replaced into
 * feedArray, and pushed to the callbacks. clear runs before each restart so no earlier Runnable or
 * loader keeps firing.
 */
package jp.solvolor.Player.feed;

import android.os.Bundle;
import android.os.Handler;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.feed.StationFeedsManager.FeedRoutineCallback;
import jp.solvolor.Player.loader.FeedLoader;
import jp.solvolor.Player.model.FeedResult;
import jp.solvolor.Player.model.IFeed;

abstract class AbsFeedManager<T extends IFeed>
        implements LoaderManager.LoaderCallbacks<FeedResult> {

    static final LogCategory log = new LogCategory ("AbsFeedManager");

    private ArrayList<T> feedArray;
    /**
     * Subclasses turn a raw result into typed items; a null or empty return leaves feedArray empty
     * on replace and unchanged on merge.
     */
    abstract ArrayList<T> fromFeeds(FeedResult feed);
    private ArrayList<FeedRoutineCallback<T>> callbacks;
    private String stationId;

    private long    mInterval;
    private String  mFeedType;
    private int     mLoaderId;
    /**
     * True selects merge (prepend unseen items) over replace for each finished load.
     */
    private boolean mAppendable;
    AbsFeedManager(String feedType, long interval, int loaderId, boolean appendable) {
        feedArray = new ArrayList<>();
        callbacks = new ArrayList<>();
        mFeedType = feedType;
        mInterval = interval;
        mLoaderId = loaderId;
        mAppendable = appendable;
    }
    private Handler handler = new Handler ();
    private ActMain actMain;

    void startRoutine (ActMain act, String stationId) {
        clear ();
        this.stationId = stationId;
        this.actMain   = act;
        proc_restartLoader.run ();
    }
    /**
     * Stops the pending poll and destroys this manager's loader so no stale result arrives, then
     * empties the cached list; registered callbacks stay in place.
     */
    void clear () {
        handler.removeCallbacks(proc_restartLoader);
        if(actMain != null){
            actMain.getSupportLoaderManager().destroyLoader(mLoaderId);
        }
        feedArray.clear();
    }
    void addCallback (FeedRoutineCallback<T> callback) {
        if (! callbacks.contains(callback)) {
            callbacks.add (callback);
        }
        // A duplicate registration is not added twice but still gets the cached list at once, so a
        // late observer need not wait a full interval.
        if (feedArray.size() > 0) {
            // 如果已有数据就立即回调
            callback.onUpdated (stationId, feedArray);
        }
    }
    void removeCallback (FeedRoutineCallback<T> callback) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }
    @Override
    public Loader<FeedResult> onCreateLoader (int i, Bundle bundle) {
        return new FeedLoader (actMain, mFeedType, stationId);
    }
    @Override
    public void onLoaderReset (Loader<FeedResult> loader) { }
    @Override
    public void onLoadFinished (Loader<FeedResult> loader, FeedResult feeds) {
        // 错误处理
        if(feeds != null && feeds.getStatusCode() == 404) {
            // A 404 ends polling for this station: clear drops the cache and the loader before
            // observers hear onNotFound.
            clear ();
            if (callbacks != null) {
                for (FeedRoutineCallback<T> callback: callbacks) {
                    callback.onNotFound ();
                }
            }
        }else{
            // quiet is true when observers already saw data; they are then notified only if the
            // load changed the list. replace always reports a change, so non-appendable feeds
            // notify on every load.
            boolean quiet = feedArray.size() >= 1;
            boolean changed;
            if(mAppendable){
                changed = merge(feeds);
            }else {
                changed = replace(feeds);
            }

            if (callbacks != null) {
                if (! quiet || changed) {
                    for (FeedRoutineCallback<T> callback: callbacks) {
                        callback.onUpdated (stationId, feedArray);
                    }
                }
            }
        }
    }
    private boolean replace (FeedResult feeds) {
        feedArray.clear ();
        ArrayList<T> incomeFeeds = fromFeeds(feeds);
        if (incomeFeeds != null && incomeFeeds.size() > 0) {
            feedArray = incomeFeeds;
        }
        return true;
    }
    private boolean merge (FeedResult feeds) {
        boolean changed = false;
        ArrayList<T> incomeFeeds = fromFeeds (feeds);
        if (incomeFeeds != null && incomeFeeds.size() >= 1) {
            if (feedArray.size() > 0) {
                // Example: the cached list starts with id c and the incoming list is [a, b, c, d],
                // so pos becomes 2 and [a, b] are prepended. If c is absent, pos stays at the size
                // and the whole incoming list is prepended; if c is first, nothing changes.
                String id = feedArray.get(0).getItemId ();
                //合并，新条目插入到List最前面
                int pos = incomeFeeds.size();
                for (T feed : incomeFeeds) {
                    if (feed.getItemId ().equals(id)) {
                        pos = incomeFeeds.indexOf(feed);
                        break;
                    }
                }
                if (pos == 0) {
                    return false;
                }
                feedArray.addAll(0, new ArrayList<> (incomeFeeds.subList(0, pos)));
                return true;
            }else{
                feedArray = incomeFeeds;
                changed=true;
            }
        }
        return changed;
    }
    // 按mInterval间隔定期重启Loader
    final Runnable proc_restartLoader = new Runnable ()  {
        @Override
        public void run() {
            // Removing first keeps a single pending post even if run is called while another is
            // queued. Polling stops once actMain is null or finishing.
            handler.removeCallbacks(proc_restartLoader);
            if (actMain != null && ! actMain.isFinishing()) {
                actMain.getSupportLoaderManager().restartLoader(
                        mLoaderId, null, AbsFeedManager.this);
                handler.postDelayed(proc_restartLoader, mInterval);
            }
        }
    };
}
