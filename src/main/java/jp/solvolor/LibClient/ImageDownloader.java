/*
 * Downloads images on one background worker thread, decodes them scaled down to a requested
 * maximum size, and keeps the bitmaps in memory keyed by URL. peek and bindImageView return a
 * cached bitmap, or queue a request and wake the worker. The worker fetches, decodes and stores
 * the result, then posts to the UI handler so registered callbacks can call updateImageView on
 * views whose tag still holds the URL. Failed loads are cached with a null bitmap, so they are not
 * retried until a sweep removes them. setHandler and start() must come before loading, and stop or
 * dispose end the worker.
 */
package jp.solvolor.LibClient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.WorkerBase;

final public class ImageDownloader {
    final static LogCategory log = new LogCategory("ImageDownloader");

    /**
     * Listeners run on the UI handler after each successful decode; null and duplicate entries are
     * refused.
     */
    final ArrayList<Callback> callback_list = new ArrayList<>();
    final LinkedBlockingQueue<RequestItem> requests = new LinkedBlockingQueue<>();
    /**
     * An entry with a null bitmap records a failed or undecodable download and blocks new requests
     * for that URL for as long as it stays.
     */
    final ConcurrentHashMap<String, CacheItem> image_cache = new ConcurrentHashMap<>();
    /**
     * When the queue runs empty and the cache holds more than SWEEP_LIMIT entries, the worker
     * trims it down to at most SWEEP_MAX.
     */
    static final int SWEEP_LIMIT = 100;
    static final int SWEEP_MAX = 70;
    /**
     * A sweep removes failed entries once they are older than 300000 ms, that is 5 minutes; after
     * that the URL can be requested again.
     */
    static final long ERROR_CACHE_EXPIRE = 300000L;

    public interface Callback {
        void onUpdate();
    }

    public void addCallback(Callback caller) {
        if (caller != null && callback_list.contains(caller) == false)
            callback_list.add(caller);
        // Adding a callback also drops every request still queued; a URL that is asked for again
        // through peek is queued anew.
        requests.clear();
    }

    public void removeCallback(Callback caller) {
        if (caller != null)
            callback_list.remove(caller);
    }

    public synchronized Bitmap peek(String url) {
        return peek(url, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * A cache hit returns at once, and getBitmap refreshes its use time. A miss queues a request
     * even if the same URL is already queued, because the worker skips any URL that is cached by
     * the time it reaches it.
     */
    public synchronized Bitmap peek(String url, int w_max, int h_max) {
        if (TextUtils.isEmpty(url))
            return null;

        final CacheItem ci = image_cache.get(url);
        if (ci != null)
            return ci.getBitmap();

        try {
            RequestItem i = new RequestItem();
            i.url = url;
            i.w_max = w_max;
            i.h_max = h_max;
            requests.put(i);
            // Read once into a local because stop() can set the field to null; with no worker
            // running, the request waits in the queue.
            final Worker w = worker;
            if (w != null)
                w.notifyEx();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs in two passes: the first removes entries that recycleIf accepts, the second trims by
     * last use. With threshold 0, as the worker passes it, the first pass recycles no loaded
     * bitmap and removes only failed entries older than ERROR_CACHE_EXPIRE.
     */
    public synchronized void sweepCache(long threshold) {
        // Enumerate all cache items
        final int count_before = image_cache.size();
        final long time_now = System.currentTimeMillis();
        {
            for (Iterator<java.util.Map.Entry<String, CacheItem>> it = image_cache.entrySet().iterator(); it.hasNext(); ) {
                java.util.Map.Entry<String, CacheItem> entry = it.next();
                CacheItem ci = entry.getValue();
                if (ci == null) {
                    continue;
                }
                if (ci.recycleIf(time_now, threshold)) {
                    it.remove();
                }
            }
        }

        {
            ArrayList<CacheItem> list = new ArrayList<>();
            list.addAll(image_cache.values());

            // Sorting newest-used first puts the least recently used entries at the tail. The loop
            // removes from the tail down to index SWEEP_MAX, so 120 entries become 70 by removing
            // the 50 oldest.
            Collections.sort(list, Collections.reverseOrder(comparator));

            for (int i = list.size() - 1; i >= SWEEP_MAX; i--) {
                CacheItem ci = list.get(i);
                image_cache.remove(ci.url);
            }

            list.clear();
        }
        final int count_after = image_cache.size();
        log.d("sweepCache: %s=>%s", count_before, count_after);
    }

    /**
     * Orders by time_used ascending, oldest first.
     */
    final static Comparator<CacheItem> comparator = new Comparator<CacheItem>() {
        @Override
        public int compare(CacheItem a, CacheItem b) {
            if (a.time_used < b.time_used)
                return -1;
            if (a.time_used > b.time_used)
                return +1;
            return 0;
        }
    };

    Handler ui_handler;

    public void setHandler(Handler handler) {
        ui_handler = handler;
    }

    /**
     * Ends the worker and empties the queue and the cache; the handler is cleared too, so a new
     * one must be set before loading again.
     */
    public void dispose(LogCategory cat_caller) {
        stop(cat_caller);
        requests.clear();
        image_cache.clear();
        ui_handler = null;
    }

    Worker worker;

    /**
     * Each call makes a new Worker, which shares this downloader's queue and cache.
     */
    public void start() {
        worker = new Worker();
        worker.start();
    }

    public void stop(LogCategory cat_caller) {
        Worker w = worker;
        if (w != null) {
            w.joinASync(cat_caller, "image_dl");
            worker = null;
        }
    }

    public boolean bindImageView(ImageView image_view, String url, final Drawable default_drawable) {
        return bindImageView(image_view, url, Integer.MAX_VALUE, Integer.MAX_VALUE, default_drawable);
    }

    /**
     * On a miss, the default drawable is shown and the URL is stored as the view's tag for
     * updateImageView. On a hit, the tag is cleared so a later update leaves the view alone.
     */
    public boolean bindImageView(ImageView image_view, String url, int w_max, int h_max, final Drawable default_drawable) {
        if (image_view != null) {
            Bitmap b = peek(url, w_max, h_max);
            if (b != null) {
                image_view.setImageBitmap(b);
                image_view.setTag(null);
                return true;
            } else {
                image_view.setImageDrawable(default_drawable);
                image_view.setTag(url);
            }
        }
        return false;
    }

    public boolean updateImageView(ImageView image_view) {
        if (image_view != null) {
            Object oTag = image_view.getTag();
            if (oTag instanceof String) {
                String url = (String) oTag;
                if (TextUtils.isEmpty(url) == false) {
                    // If the image is still missing, peek queues it again, this time with no size
                    // limit.
                    Bitmap b = peek(url);
                    if (b != null) {
                        Drawable d = new BitmapDrawable(image_view.getResources(), b);

                        image_view.setImageDrawable(d);
                        image_view.setTag(null);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    class Worker extends WorkerBase implements CancelChecker {
        volatile boolean bCancelled = false;
        HTTPClient client = new HTTPClient(10000, 10, "image_dl", this);

        @Override
        public void cancel() {
            // Interrupting and notifying both wake the thread from waitEx, so the loop sees
            // bCancelled and exits; cancelling the client stops a download in progress.
            bCancelled = true;
            client.cancel();
            interrupt();
            notifyEx();
        }

        @Override
        public boolean isCancelled() {
            return bCancelled;
        }

        @Override
        public void run() {
            while (!bCancelled) {
                final RequestItem i = requests.poll();
                if (i == null) {
                    // Only an idle worker sweeps, so trimming never runs between queued loads.
                    if (image_cache.size() > SWEEP_LIMIT) {
                        sweepCache(0);
                    }
                    // Waits up to 86400000 ms, one day, unless peek or cancel notifies it first.
                    waitEx(86400000);
                    continue;
                }

                // A URL that is already cached, even as a failure, is not fetched again; its use
                // time is refreshed so the trim keeps it longer.
                final CacheItem ci = image_cache.get(i.url);
                if (ci != null) {
                    ci.time_used = System.currentTimeMillis();
                    continue;
                }

                try {
                    load(i);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        private void load(RequestItem i) {
            boolean bUpdated = false;
            CacheItem ci = new CacheItem();
            ci.url = i.url;
            ci.time_create = ci.time_used = System.currentTimeMillis();
            try {
                byte[] data = client.getHTTP(i.url);
                if (data != null) {
                    // This first decode reads only the bounds, so w and h hold the full image size
                    // without allocating any pixels.
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inDither = true;
                    o.inJustDecodeBounds = true;
                    o.inScaled = false;
                    o.inSampleSize = 1;
                    BitmapFactory.decodeByteArray(data, 0, data.length, o);

                    int w = o.outWidth;
                    int h = o.outHeight;
                    if (w <= 0 || h <= 0) {
                        bUpdated = false;
                    } else {
                        // 最大サイズ未満になるまで縮小率を上げる
                        int div_n = 0;
                        // Halves until both sides are under the maximum. A 1000x500 image with a
                        // 300x300 limit halves twice to 250x125, giving inSampleSize 4. A side
                        // exactly equal to the limit still halves.
                        while (w >= i.w_max || h >= i.h_max) {
                            div_n++;
                            w >>= 1;
                            h >>= 1;
                        }
                        o.inJustDecodeBounds = false;
                        o.inSampleSize = 1 << div_n;
                        ci.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, o);
                        bUpdated = (ci.bitmap != null);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Stored in finally so that a failed download or decode still leaves an entry,
                // with a null bitmap, which suppresses retries until it is swept.
                image_cache.put(ci.url, ci);
            }

            if (bUpdated) {
                // Callbacks run on the UI handler's thread, and a callback that throws does not
                // stop the others.
                ui_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A worker cancelled after posting skips the notification.
                        if (isCancelled())
                            return;
                        for (Callback caller : callback_list) {
                            try {
                                caller.onUpdate();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    static class RequestItem {
        String url;
        int w_max;
        int h_max;
    }

    static class CacheItem {
        private volatile Bitmap bitmap;
        volatile String url;
        volatile long time_create;
        volatile long time_used;

        /**
         * Reading a non-null bitmap counts as a use and moves the entry toward the kept end of the
         * trim order.
         */
        synchronized Bitmap getBitmap() {
            if (bitmap != null)
                time_used = System.currentTimeMillis();
            return bitmap;
        }

        /**
         * Returns true when the entry should leave the cache. That is a failed entry more than
         * ERROR_CACHE_EXPIRE past its creation, or a loaded one last used before a positive
         * threshold, whose bitmap is recycled first. A threshold of zero or less keeps every
         * loaded bitmap.
         */
        synchronized boolean recycleIf(long time_now, long threshold) {
            if (bitmap == null) {
                if (time_now - time_create > ERROR_CACHE_EXPIRE)
                    return true;
            } else {
                if (threshold > 0 && time_used < threshold) {
                    bitmap.recycle();
                    bitmap = null;
                    return true;
                }
            }
            return false;
        }
    }
}
